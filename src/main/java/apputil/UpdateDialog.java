/*
 * Shows update text in a dialog with cancel and update buttons. Cancel dismisses the dialog.
 * Update leaves it open and sends message 3 to the caller's handler, which decides what happens
 * next.
 */
package apputil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import evnevik.com.fastsales.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView content, update_tv, cancle_tv;
    private String updateStr;
    private Handler mHandler;

    public UpdateDialog(Context context, int themeResId, String updateStr, Handler mHandler) {
        super(context, themeResId);
        this.context = context;
        this.updateStr = updateStr;
        this.mHandler = mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appupdate);
        content = (TextView) findViewById(R.id.content);
        cancle_tv = (TextView) findViewById(R.id.cancle_tv);
        update_tv = (TextView) findViewById(R.id.update_tv);
        content.setText(updateStr);
        // Lets long update text scroll inside the TextView instead of being cut off.
        content.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
        cancle_tv.setOnClickListener(this);
        update_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_tv:
                this.dismiss();
                break;
            case R.id.update_tv:
                // The dialog stays shown here, so the handler that receives what 3 must dismiss it
                // if needed.
                mHandler.sendEmptyMessage(3);

                break;
        }
    }
}
