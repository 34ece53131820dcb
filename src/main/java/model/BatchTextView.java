/*
 * TextView whose visibility and background are set from two boolean flags in the "cksettings"
 * preferences when inflated from XML.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import evnevik.com.fastsales.R;

public class BatchTextView extends TextView {
    private Context context;
    private SharedPreferences sp;
    public BatchTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor loads sp and runs init; the other two keep the default TextView look.
     */
    public BatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sp = context.getSharedPreferences("cksettings", 0);
        init();
    }

    public BatchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With both flags unset (default false), the view is GONE and uses batch_close; dj_sixteen
     * controls visibility and dj_fourteen chooses open or closed.
     */
    public void init(){
        if (sp.getBoolean("dj_sixteen",false)){
            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
        if (sp.getBoolean("dj_fourteen",false)){
            setBackgroundResource(R.drawable.batch_open);
        }else{
            setBackgroundResource(R.drawable.batch_close);
        }
    }
}
