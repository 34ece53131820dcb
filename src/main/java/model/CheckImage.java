/*
 * ImageView used as a checkbox: an int flag picks the empty or checked box drawable.
 */
package model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import evnevik.com.fastsales.R;

public class CheckImage extends ImageView {
    /**
     * Starts at 0, but no drawable is applied until setIsSelect is first called.
     */
    private int isSelect = 0;
    private Context context;

    public CheckImage(Context context) {
        super(context);
        this.context = context;
    }

    public CheckImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckImage(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getIsSelect() {
        return isSelect;
    }

    /**
     * 0 shows the empty box; any other value, such as 1 or -1, shows the checked box.
     */
    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
        if (isSelect == 0){
            setBackgroundResource(R.drawable.icon_box_empty);
        }else{
            setBackgroundResource(R.drawable.icon_box_checked);
        }
    }
}
