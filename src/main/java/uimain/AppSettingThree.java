/*
 * Activity that only shows the setting_three layout; its init method has an empty body.
 */
package uimain;

import android.app.Activity;
import android.os.Bundle;

import evnevik.com.fastsales.R;

public class AppSettingThree extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_three);
        init();
    }

    public void init(){

    }
}
