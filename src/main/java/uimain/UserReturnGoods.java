/*
 * Return-goods screen that does nothing beyond the base Activity creation.
 */
package uimain;

import android.app.Activity;
import android.os.Bundle;

public class UserReturnGoods extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
