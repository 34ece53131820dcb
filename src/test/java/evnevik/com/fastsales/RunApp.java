package evnevik.com.fastsales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host (README): the launcher activity from the manifest, pointed at the
 * replacement server through the login settings, and prints what the screen shows. Not part of
 * the test run; run it with -Dtest=RunApp while the server runs (-Dport, -Duser, -Dpassword).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("logininfo", 0).edit().putInt("first", 1)
                .putString("address", "127.0.0.1").putString("port", System.getProperty("port", "2810"))
                .putString("number", "demo").commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launch).setup().get();
        AppTestBase.waitFor(() -> BaseApp.strHost != null || !AppTestBase.toast().isEmpty());
        System.out.println("== " + type.getName() + " (server " + BaseApp.strHost + ":" + BaseApp.strPort + ")");
        System.out.println(AppTestBase.screenText(screen.getWindow().getDecorView()));
        String user = System.getProperty("user");
        if (user != null) {
            ((TextView) screen.findViewById(R.id.username)).setText(user);
            ((TextView) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.loginbtn).performClick();
            AppTestBase.waitFor(() -> !AppTestBase.toast().isEmpty());
            System.out.println("== message: " + AppTestBase.toast());
        }
    }
}
