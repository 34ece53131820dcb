/*
 * Routes messages to a BaseInterface: what 0 calls updateUi, what 1 calls finishUi, and any other
 * code does nothing beyond the base handling.
 */
package evnevik.com.fastsales;

import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {
    BaseInterface baseInterface;


    public BaseHandler(BaseInterface baseInterface) {
        this.baseInterface = baseInterface;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            baseInterface.updateUi();
        }else if (msg.what ==1){
            baseInterface.finishUi();
        }
    }
}
