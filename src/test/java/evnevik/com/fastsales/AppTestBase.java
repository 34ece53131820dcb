package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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

    /** As waitFor, also moving the clock on so delayed posts (dialogs saving after a tap, labels, server print) run. */
    protected static void waitClock(BooleanSupplier c) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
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

    /** Types into a search box and presses the keyboard's search key. */
    protected static void search(TextView box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The newest showing dialog of a type, or null (progress spinners come and go on top of it). */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        return null;
    }

    /** The newest showing dialog of a type, once there is one. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** Posts one request to the server's HTTP API, as another device would, and returns the reply's payload. */
    protected JSONObject post(String method, JSONObject body) throws Exception {
        if (!body.has("strCompToken")) body.put("strCompToken", BaseApp.UserSession);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/datasnap/rest/ws/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONArray r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
        assertTrue(r.toString(), r.getBoolean(1));
        return new JSONObject(r.getString(0));
    }

    /** A sales order line at the given price from depot CK01. */
    protected static JSONObject line(String gNo, Object n, double price) throws Exception {
        return new JSONObject().put("cGNo", gNo).put("cStyleNo", "").put("cType", 0).put("cReqNum", n)
                .put("cQPrice", price).put("cPrice", price).put("cRebate", 1).put("cDepotNo", "CK01");
    }

    /** Stores a sales order through the server's own AddCustSale (logistics WL01); lines are cGNo, cReqNum pairs. */
    protected String sale(String cust, int status, Object... lines) throws Exception {
        JSONArray ls = new JSONArray();
        for (int i = 0; i < lines.length; i += 2) ls.put(line((String) lines[i], lines[i + 1], 1.5));
        JSONObject h = new JSONObject().put("cCustNo", cust).put("cDepNo", "D01").put("cDepotNo", "CK01").put("cMkUserNo", "1001")
            .put("cOrderStatus", status).put("cVerifyNo", "1001").put("cBillType", 1).put("cPayType", 3).put("cPay", 0)
            .put("cReduce", 0).put("cSupplyMode", 1).put("cSNo", "WL01").put("cNote", "");
        return post("AddCustSale", new JSONObject().put("jsonOrderHead", h).put("jsonOrderDetail", ls)).getString("strSaleId");
    }

    /** The newest print task at the server is for this function and bill. */
    protected void assertPrinted(String funId, String billId) throws Exception {
        JSONObject t = server.tasks().get(server.tasks().size() - 1);
        assertEquals(funId + " " + billId, t.getString("cFunId") + " " + t.getString("cBillId"));
    }

    /** Starts the next activity that the given one asked for. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** As next, once the given activity has asked for one. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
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
