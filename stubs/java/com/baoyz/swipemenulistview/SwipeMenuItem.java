// Stand-in for the swipe-menu list library (not served by any registry): one menu button (icon on a background).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    // 宽度，单位 px
    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    int getWidth() {
        return width;
    }

    ImageView createView() {
        ImageView view = new ImageView(context);
        view.setBackground(background);
        view.setScaleType(ImageView.ScaleType.CENTER);
        if (icon != 0) {
            view.setImageResource(icon);
        }
        return view;
    }
}
