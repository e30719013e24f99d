// Stand-in for the swipe menu list library, which no registry here serves: see README.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** One button of a swipe menu: a title on a coloured background, of a given width. */
public class SwipeMenuItem {
    private final Context context;
    private int background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    TextView createView() {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        view.setTextColor(titleColor);
        view.setGravity(Gravity.CENTER);
        view.setMinimumWidth(width);
        if (background != 0) view.setBackgroundResource(background);
        return view;
    }
}
