// Stand-in for the swipe menu list library, which no registry here serves: see README.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items that a row reveals when it is swiped, for rows of one view type. */
public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
