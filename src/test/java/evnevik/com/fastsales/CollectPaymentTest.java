/*
 * Tests the payment screen reached from home grid cell 7 against the stub server. open finds a
 * customer by phone and opens a ShoukuanDialog through the swipe menu, and pay fills an amount and
 * confirms it. Each test checks the validation toasts first, then reads the customer balance, the
 * stored Receipt order and the print tasks from the server.
 */
package evnevik.com.fastsales;

import static evnevik.com.fastsales.StockTakeTest.swipeMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import shoukuan.ShoukuanDialog;
import shoukuan.ShoukuanMain;

/** Collecting payments and top-ups (grid cell 7). */
public class CollectPaymentTest extends AppTestBase {

    /** Finds a customer by phone and opens swipe-menu item index (0 collect, 1 top up) on it. */
    private ShoukuanDialog open(String phone, int index) {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 7);
        ShoukuanMain s = started(main, ShoukuanMain.class);
        EditText q = s.findViewById(R.id.edit_query);
        // An empty query is refused with a toast before the real search is sent.
        search(q, "");
        assertEquals("查询的条件不能为空！", toast());
        search(q, phone);
        ListView users = s.findViewById(R.id.userlist);
        // Waits for the search reply to fill the list with more than one row before swiping row 0.
        waitFor(() -> users.getAdapter().getCount() > 1);
        swipeMenu(users, 0, index);
        ShoukuanDialog d = dialog(ShoukuanDialog.class);
        // The owed-amount field fills once the dialog's balance reply arrives, and the tests read
        // it first.
        waitFor(() -> ((TextView) d.findViewById(R.id.qkmoney)).length() > 0);
        return d;
    }

    private static void pay(ShoukuanDialog d, String amount) {
        ((EditText) d.findViewById(R.id.skmoney)).setText(amount);
        d.findViewById(R.id.submit).performClick();
        // Submitting raises a confirmation alert. Its negative button is pressed, and idling the
        // main looper lets the posted work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner s, int position) {
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collectingLowersTheBalanceAndQueuesPrint() {
        // With dj_eighteen on, the collection goes on to a print task, which the test waits for
        // through the 打印完成 toast.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_eighteen", true).commit();
        ShoukuanDialog d = open("13800000001", 0);
        assertEquals(1200, Float.parseFloat(((TextView) d.findViewById(R.id.qkmoney)).getText().toString()), 0.001);
        // Without a pay type the payment is refused. After pay type 1 is chosen, a zero amount is
        // refused too, and then 200 is paid, so 1200 owed drops to 1000.
        pay(d, "200");
        assertEquals("没有选择付款方式", toast());
        select(d.findViewById(R.id.pay_type), 1);
        pay(d, "0");
        assertEquals("输入金额不能小于等于0", toast());
        pay(d, "200");
        waitForToast("打印完成");
        assertEquals(1000, server.customer("HZ001").optDouble("cRMoney"), 0.001);
        assertEquals(200, server.orders("Receipt").get(0).optJSONObject("head").optDouble("cPay"), 0.001);
        assertEquals("2002", server.tasks().get(0).optString("cFunId"));
    }

    @Test
    public void topUpNeedsAnEmployee() {
        ShoukuanDialog d = open("13900000002", 1);
        assertEquals("充值", ((TextView) d.findViewById(R.id.title)).getText().toString());
        Spinner empl = d.findViewById(R.id.empl_select);
        waitFor(() -> empl.getAdapter() != null);
        // Pay type position 3 ends up as cWeiXin in the stored payment, and employee position 1
        // becomes saler 1002. Until an employee is chosen, the top-up is refused.
        select(d.findViewById(R.id.pay_type), 3);
        pay(d, "100");
        assertEquals("请选择员工", toast());
        select(empl, 1);
        pay(d, "100");
        waitForToast("收款成功");
        assertEquals(-400, server.customer("HZ002").optDouble("cRMoney"), 0.001);
        org.json.JSONObject h = server.orders("Receipt").get(0).optJSONObject("head");
        assertEquals(2, h.optInt("cBillType"));
        assertEquals("1002", h.optString("cSalerId"));
        assertEquals(100, h.optJSONObject("jsonPay").optDouble("cWeiXin"), 0.001);
    }
}
