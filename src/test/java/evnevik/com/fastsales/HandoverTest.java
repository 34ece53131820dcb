/*
 * Drives the shift-handover screen against the test server. Receipts and a refund are posted
 * through the JSON API under two logins. The screen is then opened from home-grid cell 10 with the
 * handover setting on, and its per-method totals are read back as floats. Confirming the handover
 * must send exactly one Handover order and store a lasttime value. A freshly built screen must
 * then start from that time with zero totals.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uimain.ExchangeMain;

public class HandoverTest extends AppTestBase {

    /**
     * Posts one receipt for customer HZ001 under the given session token. payType picks which
     * total the amount lands in: 0 goes to moneyTotal and 6 to weixinTotal, as the first test
     * shows.
     */
    private void receipt(String token, int payType, double pay) throws Exception {
        post("AddReceipts", new JSONObject().put("strCompToken", token).put("jsonReceipts", new JSONObject()
                .put("cCustNo", "HZ001").put("cBillType", 1).put("cPayType", payType).put("cPay", pay)));
    }

    /**
     * Reads the view's text as a float, so any non-numeric text makes parseFloat throw.
     */
    private static float number(ExchangeMain ex, int id) {
        return Float.parseFloat(((TextView) ex.findViewById(id)).getText().toString());
    }

    @Test
    public void handoverShowsOwnTakingsAndRefundsThenStartsFromZero() throws Exception {
        MainActivity main = home("1001", "123456");
        receipt(BaseApp.UserSession, 0, 100);
        receipt(BaseApp.UserSession, 6, 20.5);
        post("AddRInDepot", new JSONObject().put("strCompToken", BaseApp.UserSession)
                .put("jsonInHead", new JSONObject().put("cCustNo", "HZ001").put("cDepotNo", "CK02").put("cBillType", 2).put("cPayType", 7).put("cPay", 3))
                .put("jsonInDetail", new JSONArray().put(new JSONObject().put("cGNo", "G001").put("cReqNum", 2).put("cPrice", 1.5))));
        // A second employee logs in and posts 7 in cash. The totals below leave it out, so the
        // screen counts only the current user's takings.
        String clerk = post("EmpLogin", new JSONObject().put("strCompNo", "demo").put("strLoginNo", "1002").put("strPwd", "111111")).getString("strCompToken");
        receipt(clerk, 0, 7);
        // Without this flag, cell 10 answers with the retail-mode toast instead of opening the
        // screen, as the second test shows.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_eleven", true).commit();
        tap(main.findViewById(R.id.gridview), 10);
        ExchangeMain ex = next(main, ExchangeMain.class);
        waitFor(() -> number(ex, R.id.money) > 0);
        assertEquals(100, number(ex, R.id.moneyTotal), 0);
        assertEquals(20.5, number(ex, R.id.weixinTotal), 0);
        // 120.5 is the cash 100 plus the payType 6 amount of 20.5. Counting the clerk's 7 would
        // give 127.5.
        assertEquals(120.5, number(ex, R.id.money), 0);
        // The refund is the AddRInDepot head with cPay 3 and payType 7. It appears both in its own
        // column and in the refund total.
        assertEquals(3, number(ex, R.id.aliTuiTotal), 0);
        assertEquals(3, number(ex, R.id.moneyTui), 0);
        ex.findViewById(R.id.next).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否交班?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("交接完成"));
        assertEquals(1, server.orders("Handover").size());
        String last = app.getSharedPreferences("exchangeSet", 0).getString("lasttime", "");
        ExchangeMain again = Robolectric.buildActivity(ExchangeMain.class).setup().get();
        // The new screen's start date must end with the stored lasttime, so the next shift is
        // counted from this handover.
        assertTrue(((TextView) again.findViewById(R.id.changedate)).getText().toString().endsWith(" " + last));
        waitFor(() -> ((TextView) again.findViewById(R.id.money)).getText().toString().equals("0.0"));
        assertEquals(0, number(again, R.id.moneyTotal), 0);
        assertEquals(0, number(again, R.id.moneyTui), 0);
    }

    @Test
    public void handoverNeedsRetailModeAndALiveSession() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 10);
        assertEquals("请打开零售模式", toast());
        // A token the server does not know sends the user back to the login activity, and no
        // Handover order is sent.
        BaseApp.UserSession = "expired";
        ExchangeMain ex = Robolectric.buildActivity(ExchangeMain.class).setup().get();
        waitFor(() -> shadowOf(ex).peekNextStartedActivity() != null);
        assertEquals(LoginActiity.class.getName(), shadowOf(ex).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.orders("Handover").isEmpty());
    }
}
