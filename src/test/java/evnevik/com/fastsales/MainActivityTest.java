/*
 * Tests the home screen after login: its fourteen-cell grid, the privilege check behind cell taps,
 * and the settings screen that must be saved before depots are known. It also covers password
 * change and the version check. Settings are read back from the cksettings and logininfo
 * preferences, and server-side effects from the test server's records. Employee 1001 may open cell
 * 0 while 1002 may not, and 2001 belongs to a second store with its own depots.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apputil.DeviceListAcitivity;
import apputil.UpdateDialog;
import dialog.PasswordCheck;
import salelist.BaseSale;
import saleout.SaleOutInput;
import uimain.AppSettingTwo;
import uimain.ExchangeMain;
import uimain.KaidanMain;
import uimain.ResetPassWord;

public class MainActivityTest extends AppTestBase {

    @Test
    public void gridShowsFourteenCellsAndLoadsShippingCompanies() {
        MainActivity main = home("1001", "123456");
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(14, grid.getAdapter().getCount());
        // The shipping-company map fills after the home screen opens, hence the wait. WL01 is one
        // of its keys.
        waitFor(() -> BaseSale.map.size() >= 3);
        assertEquals("顺丰速运", BaseSale.map.get("WL01"));
    }

    @Test
    public void privilegeGateOpensSalesForAdminOnly() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 0);
        // The privilege answer arrives asynchronously, so the test waits for some activity to be
        // started before checking that it is KaidanMain.
        waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        next(main, KaidanMain.class);
    }

    @Test
    public void clerkWithoutPrivilegeIsRefused() {
        MainActivity main = home("1002", "111111");
        tap(main.findViewById(R.id.gridview), 0);
        waitForToast("无此权限");
    }

    @Test
    public void firstHomeAsksForDepotsAndSettingsAreSaved() {
        login("1001", "123456");
        // Building the home screen after login with no depots saved toasts a request to set them
        // and opens AppSettingTwo.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请先设置默认仓库", toast());
        AppSettingTwo s = next(main, AppSettingTwo.class);
        Spinner out = s.findViewById(R.id.out_spinner), bendi = s.findViewById(R.id.bendi_spinner);
        waitFor(() -> out.getAdapter() != null);
        // The outbound spinner has four entries and the local one three, filled from the depot
        // list the server returns for this store.
        assertEquals(4, out.getAdapter().getCount());
        assertEquals(3, bendi.getAdapter().getCount());
        s.findViewById(R.id.setting_two).performClick();
        // Saving the depot page with nothing selected is refused, and the depot panel stays
        // visible.
        assertEquals("请选择仓库...", toast());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ck_ll).getVisibility());
        int[] ids = {R.id.out_spinner, R.id.tui_spinner, R.id.song_spinner, R.id.bendi_spinner};
        // These positions give the stored depot numbers CK01, CK02, CK01 and CK01 checked further
        // down.
        int[] pos = {1, 2, 1, 1};
        for (int i = 0; i < 4; i++) ((Spinner) s.findViewById(ids[i])).setSelection(pos[i]);
        // Idling the main looper lets the spinners deliver their selection callbacks before the
        // page is saved.
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.setting_two).performClick();
        s.findViewById(R.id.dj_eleven).performClick();
        s.findViewById(R.id.setting_three).performClick();
        // This switch is behind a password dialog: 111111 is refused, and 258369 turns it on,
        // which the button text then shows.
        s.findViewById(R.id.yj_six).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof PasswordCheck);
        ((TextView) pwd.findViewById(R.id.editText)).setText("111111");
        pwd.findViewById(R.id.sure).performClick();
        assertEquals("输入密码错误", toast());
        ((TextView) pwd.findViewById(R.id.editText)).setText("258369");
        pwd.findViewById(R.id.sure).performClick();
        assertEquals("打开", ((TextView) s.findViewById(R.id.yj_six)).getText().toString());
        s.findViewById(R.id.setting_four).performClick();
        s.findViewById(R.id.print_type_one).performClick();
        // Choosing the print type also opens the device list for picking a printer.
        assertEquals(DeviceListAcitivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        ((TextView) s.findViewById(R.id.printHead)).setText("总店");
        TextView count = s.findViewById(R.id.print_count);
        count.setText("0");
        s.findViewById(R.id.save).performClick();
        // A print count of 0 is refused, and nothing is saved at all. The empty outNo shows that
        // even the depots chosen earlier were not stored.
        assertEquals("不得小于0", toast());
        SharedPreferences ck = app.getSharedPreferences("cksettings", 0);
        assertEquals("", ck.getString("outNo", ""));
        count.setText("2");
        s.findViewById(R.id.save).performClick();
        assertEquals("保存成功", toast());
        assertTrue(s.isFinishing());
        assertEquals("CK01|CK02|CK01|CK01", ck.getString("outNo", "") + "|" + ck.getString("tuiNo", "") + "|"
                + ck.getString("songNo", "") + "|" + ck.getString("bendiNo", ""));
        assertTrue(ck.getBoolean("dj_eleven", false) && ck.getBoolean("yj_six", false));
        // Clicking print_type_one stores the type 80mm, alongside the typed header and the count
        // of 2.
        assertEquals("80mm|总店|2", ck.getString("print_type", "") + "|" + ck.getString("printHead", "") + "|" + ck.getInt("printCount", 0));
        // Saving also writes the store number D01 into logininfo.
        assertEquals("D01", app.getSharedPreferences("logininfo", 0).getString("depno", ""));
        // With dj_eleven now saved, cell 10 opens the handover screen instead of toasting about
        // retail mode.
        tap(main.findViewById(R.id.gridview), 10);
        assertEquals(ExchangeMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchedAccountResetsDepotsToItsOwnStore() {
        login("1001", "123456");
        // Logging in as 1001 and then opening home as 2001 makes the app notice the changed
        // account and ask for depots again.
        MainActivity main = home("2001", "123456");
        assertEquals("账号已切换，请先设置仓库", toast());
        AppSettingTwo s = next(main, AppSettingTwo.class);
        Spinner bendi = s.findViewById(R.id.bendi_spinner);
        waitFor(() -> bendi.getAdapter() != null);
        // The local spinner now has two entries, and the one after the first is the second store's
        // depot.
        assertEquals(2, bendi.getAdapter().getCount());
        assertEquals("二分店仓", bendi.getAdapter().getItem(1));
    }

    @Test
    public void printingWithoutPrinterIsNotSaved() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 12);
        AppSettingTwo s = next(main, AppSettingTwo.class);
        waitFor(() -> ((Spinner) s.findViewById(R.id.out_spinner)).getAdapter() != null);
        s.findViewById(R.id.setting_four).performClick();
        s.findViewById(R.id.print_one).performClick();
        // Turning printing on without a chosen printer is refused, and print_one stays false.
        s.findViewById(R.id.save).performClick();
        assertEquals("请设置默认打印机...", toast());
        assertFalse(app.getSharedPreferences("cksettings", 0).getBoolean("print_one", false));
    }

    @Test
    public void passwordChangeLogsInWithNewPassword() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 11);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ResetPassWord);
        ((TextView) d.findViewById(R.id.original)).setText("000000");
        ((TextView) d.findViewById(R.id.newpsd)).setText("654321");
        ((TextView) d.findViewById(R.id.confirm)).setText("654320");
        d.findViewById(R.id.sure).performClick();
        assertEquals("两次密码输入不一致", toast());
        ((TextView) d.findViewById(R.id.confirm)).setText("654321");
        d.findViewById(R.id.sure).performClick();
        // The change is confirmed through an alert whose negative button goes ahead. A wrong
        // original password toasts and keeps the dialog open for another try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("密码错误");
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.original)).setText("123456");
        d.findViewById(R.id.sure).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("修改成功");
        // The server now holds the new password. Logging in with it reaches the licence message,
        // which shows the credentials were accepted.
        assertEquals("654321", server.employee("1001").optString("cPwd"));
        login("1001", "654321");
        assertEquals("服务已到期\n请重新购买软件", toast());
    }

    @Test
    public void updateCheckAnswersNewestOrDownloadsNewerVersion() throws Exception {
        MainActivity main = home("1001", "123456");
        GridView grid = main.findViewById(R.id.gridview);
        // Cell 13 checks for updates. With no newer version on the server, it only toasts.
        tap(grid, 13);
        waitForToast("已是最新版本");
        server.setNewestVersion(104, "V1.50.21", "修正打印");
        tap(grid, 13);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Accepting the update writes fastsales.apk into the app's external files directory. The
        // app then starts an ACTION_VIEW intent with the APK MIME type, and the test expects a
        // 1024-byte file.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_tv).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(main.getExternalFilesDir(null), "fastsales.apk");
        assertEquals(1024, apk.length());
    }

    @Test
    public void twoQuickTapsEachGetTheirOwnPrivilege() {
        MainActivity main = home("1002", "111111");
        GridView grid = main.findViewById(R.id.gridview);
        // Cell 2 and cell 0 are tapped in quick succession. The refusal for cell 0 must not stop
        // cell 2 from opening SaleOutInput, so each tap's privilege answer is matched to its own
        // cell.
        tap(grid, 2);
        tap(grid, 0);
        waitForToast("无此权限");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SaleOutInput.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
