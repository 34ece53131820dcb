package evnevik.com.fastsales;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the replacement server for each test and points the app's login settings at it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("logininfo", 0).edit().putInt("first", 1)
                .putString("address", "127.0.0.1").putString("port", "" + server.port())
                .putString("number", "demo").commit();
        BaseApp.strHost = null;
        BaseApp.UserSession = null;
        BaseApp.LOGINNO = null;
        BaseApp.clerkNum = -1;
        MainActivity.printService = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's network replies arrive there). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> toast().contains(text));
    }

    /**
     * Logs in through the launcher screen; the server's licence answer refuses it, but the app has
     * already taken the token and user from the real EmpLogin reply, so tests go on behind it.
     */
    protected LoginActiity login(String user, String password) {
        LoginActiity login = Robolectric.buildActivity(LoginActiity.class).setup().get();
        waitFor(() -> BaseApp.strHost != null);
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.loginbtn).performClick();
        waitFor(() -> toast().contains("服务已到期") || toast().contains("错误"));
        return login;
    }

    /**
     * Logs in as the given user, stores the default depots as the settings screen would (sale
     * CK01, return CK02, delivery and local CK01) and opens the home grid.
     */
    protected MainActivity home(String user, String password) {
        login(user, password);
        app.getSharedPreferences("cksettings", 0).edit()
                .putString("outNo", "CK01").putString("outName", "总店主仓").putString("outDepNo", "D01")
                .putString("tuiNo", "CK02").putString("tuiName", "总店退货仓").putString("tuiDepNo", "D01")
                .putString("songNo", "CK01").putString("songName", "总店主仓").putString("songDepNo", "D01")
                .putString("bendiNo", "CK01").putString("bendiName", "总店主仓").putString("bendiDepNo", "D01")
                .putInt("printCount", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row or cell of a list or grid. */
    protected static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Starts the next activity that the given one asked for. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every text on the screen, for checks and for RunApp. */
    public static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
