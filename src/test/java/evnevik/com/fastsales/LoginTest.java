/*
 * Covers the login activity and the app's entry points. It checks which activity the launcher and
 * the boot broadcast open, and how the logininfo preferences are seeded and used to look up the
 * server. It also checks how login answers good and bad input. The server lookup runs when the
 * screen is set up and fills BaseApp.strHost and strPort, so most tests wait for strHost before
 * pressing the login button. Outcomes are read from toasts, BaseApp.UserSession, LOGINNO and the
 * test server's records.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import apputil.StartUpReceiver;
import apputil.UpdateDialog;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreenAndFindsServer() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent in the manifest. The test
        // therefore follows whatever entry activity is declared there.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity a = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        assertTrue(a instanceof LoginActiity);
        assertNotNull(a.findViewById(R.id.username));
        assertNotNull(a.findViewById(R.id.password));
        assertNotNull(a.findViewById(R.id.loginbtn));
        assertTrue(((TextView) a.findViewById(R.id.version)).getText().toString().contains("V1.50.20_01"));
        waitFor(() -> BaseApp.strHost != null);
        // After the lookup, the port must be the test server's own; the host is only checked to be
        // set.
        assertEquals("" + server.port(), BaseApp.strPort);
    }

    @Test
    public void firstRunSeedsSettingsShowsLogoAndKeepsSavedUser() {
        SharedPreferences sp = app.getSharedPreferences("logininfo", 0);
        // Clearing the preferences makes this a first run. Only the saved user name is kept, and
        // it must still appear in the user name field.
        sp.edit().clear().putString("username", "1001").commit();
        // created only: the seeded address is the product's own host, which no test may reach
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).create().get();
        assertEquals("psi1.server.example", sp.getString("address", ""));
        assertEquals("2810", sp.getString("port", ""));
        assertEquals("demo", sp.getString("number", ""));
        assertEquals("1001", ((TextView) a.findViewById(R.id.username)).getText().toString());
        // The logo is visible at start and hidden once two seconds of main-looper time have
        // passed.
        assertEquals(View.VISIBLE, a.showLogo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, a.showLogo.getVisibility());
    }

    @Test
    public void rightPasswordIsRefusedByLicence() {
        // The password is right, so the session token and login number are set. Even so, the
        // licence check stops the user with the expiry toast, and no update dialog is shown.
        login("1001", "123456");
        assertEquals("服务已到期\n请重新购买软件", toast());
        assertEquals("1001", BaseApp.LOGINNO);
        assertNotNull(BaseApp.UserSession);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void wrongPasswordOrCompanySaysSo() throws Exception {
        LoginActiity a = login("1001", "bad");
        assertEquals("用户名或密码错误", toast());
        // Switching to a company number the server does not know makes the same password fail with
        // the not-found toast and leaves no session.
        app.getSharedPreferences("logininfo", 0).edit().putString("number", "acme").commit();
        ((TextView) a.findViewById(R.id.password)).setText("123456");
        Thread.sleep(1600); // the button takes no second click for 1.5 s
        a.findViewById(R.id.loginbtn).performClick();
        waitForToast("未找到记录");
        assertNull(BaseApp.UserSession);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).setup().get();
        // Waiting for the host first ensures the refusal comes from the empty-field check, not
        // from an unresolved server.
        waitFor(() -> BaseApp.strHost != null);
        ((TextView) a.findViewById(R.id.username)).setText("1001");
        a.findViewById(R.id.loginbtn).performClick();
        assertEquals("用户名和密码不能为空！", toast());
        assertNull(BaseApp.UserSession);
    }

    @Test
    public void serverSettingsAreSavedAndLookedUp() {
        SharedPreferences sp = app.getSharedPreferences("logininfo", 0);
        // An unknown company number makes the lookup at start fail with the not-found toast and
        // leaves strHost null.
        sp.edit().putString("number", "nobody").commit();
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).setup().get();
        waitForToast("未找到记录");
        assertNull(BaseApp.strHost);
        a.findViewById(R.id.settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView number = d.findViewById(R.id.number);
        assertEquals("nobody", number.getText().toString());
        // An empty number is refused and the dialog stays open. A valid number closes it, is
        // saved, and starts a new lookup that resolves to the local test server.
        number.setText("");
        d.findViewById(R.id.sure).performClick();
        assertEquals("输入不正确", toast());
        number.setText("demo");
        d.findViewById(R.id.sure).performClick();
        assertFalse(d.isShowing());
        assertEquals("demo", sp.getString("number", ""));
        waitFor(() -> BaseApp.strHost != null);
        assertEquals("127.0.0.1", BaseApp.strHost);
        assertNull(BaseApp.UserSession);
    }

    @Test
    public void backTwiceEndsTheApp() {
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).setup().get();
        waitFor(() -> BaseApp.strHost != null);
        // TestApplication.terminated counts exits. The first back press only toasts; the second
        // increments the count.
        int before = TestApplication.terminated;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals("在按一次退出程序", toast());
        assertEquals(before, TestApplication.terminated);
        a.dispatchKeyEvent(back);
        assertEquals(before + 1, TestApplication.terminated);
    }

    @Test
    public void bootCompletedStartsLoginScreen() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver must be registered for the boot broadcast in the manifest, not merely
        // callable.
        assertEquals(StartUpReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new StartUpReceiver().onReceive(app, boot);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActiity.class.getName(), started.getComponent().getClassName());
        // The start comes from a receiver context, which has no task of its own, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for such a start.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void newerVersionIsOfferedAfterHostLookup() {
        // Version code 104 on the server is newer than the app's. The lookup during setup
        // therefore offers the update dialog with the new version name.
        server.setNewestVersion(104, "V1.50.21", "修正打印");
        Robolectric.buildActivity(LoginActiity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("V1.50.21"));
    }

    @Test
    public void deniedPhonePermissionAsksAgainInsteadOfCrashing() {
        // Both the permission list and the TelephonyManager shadow refuse phone state. Login must
        // answer with a toast asking for the permission and create no session, rather than
        // failing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        LoginActiity a = Robolectric.buildActivity(LoginActiity.class).setup().get();
        waitFor(() -> BaseApp.strHost != null);
        ((TextView) a.findViewById(R.id.username)).setText("1001");
        ((TextView) a.findViewById(R.id.password)).setText("123456");
        a.findViewById(R.id.loginbtn).performClick();
        assertEquals("请授予读取手机状态权限", toast());
        assertNull(BaseApp.UserSession);
    }
}
