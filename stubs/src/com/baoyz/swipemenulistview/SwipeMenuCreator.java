// Stand-in for the swipe menu list library, which no registry here serves: see README.
package com.baoyz.swipemenulistview;

/** Builds the menu of one row, chosen by the row's view type. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
