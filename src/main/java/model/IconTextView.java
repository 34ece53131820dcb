/*
 * TextView that resizes its left compound drawable by screen width and sets the icon padding from
 * an XML attribute.
 */
package model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import evnevik.com.fastsales.R;

/**
 * 操作菜单的TextView，左侧有一个icon
 */
public class IconTextView extends TextView {
    private Context context;
    private int imgPadding;

    public IconTextView(Context context) {
        super(context);
    }

    /**
     * Reads index 0 of the InputEditText styleable as an int padding, defaulting to 2. Only this
     * constructor runs init.
     */
    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputEditText);
        imgPadding = typedArray.getInt(0, 2);
        init();
        typedArray.recycle();
    }

    private void init() {
        // Index 0 of getCompoundDrawables is the left drawable; the layout must supply one for
        // setBounds to act on.
        Drawable drawable1 = getCompoundDrawables()[0];
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Screens narrower than 500 px get a 40x35 px icon, others 50x45 px.
        if (dm.widthPixels < 500) {
            drawable1.setBounds(0, 0, 40, 35);
        } else {
            drawable1.setBounds(0, 0, 50, 45);
        }
        // setCompoundDrawables uses the bounds set above instead of the drawable's intrinsic size.
        setCompoundDrawables(drawable1, null, null, null);
        setCompoundDrawablePadding(imgPadding);
    }

}
