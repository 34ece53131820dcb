/*
 * Keeps a shared BaseHandler and a list of activities added through addActivity; onTerminate
 * finishes each listed activity and then ends the process with System.exit.
 */
package evnevik.com.fastsales;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class BaseApplication extends Application {
    private BaseHandler handler;


    public BaseHandler getHandler() {
        return handler;
    }


    public BaseApplication setHandler(BaseHandler handler) {
        this.handler = handler;
        return this;
    }


    /**
     * Entries are only added in this class, never removed.
     */
    private ArrayList<Activity> listActivity = new ArrayList<>();


    public void addActivity(Activity activity) {
        listActivity.add(activity);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity activity : listActivity) {
            activity.finish();
        }
        System.exit(0);
    }
}
