/*
 * A Dialog subclass that creates a BaseApp instance when constructed and otherwise behaves as a
 * plain Dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import evnevik.com.fastsales.BaseApp;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        new BaseApp();
    }
}
