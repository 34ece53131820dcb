/*
 * Drives the purchase receipt screen opened from home grid cell 6 after logging in as 1001. It
 * checks what the replacement server records: stock, InDepot orders and queued tasks. Each helper
 * performs one user step and waits until the screen reflects it, so the tests call them in the
 * order a user would: pick a supplier, scan, enter a count, submit. Flags in the cksettings
 * preferences switch printing and price masking per test. The last two tests work on the search
 * result list instead.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import calvatec.EditGoodsDialogsprk;
import calvatec.ShowGoodsDialogsprk;
import calvatec.SprkSecond;
import dialog.EditGoodInfo;
import dialog.SelectUserDialog;

/** Purchase receipt and goods master edit (grid cell 6). */
public class PurchaseReceiptTest extends AppTestBase {

    /**
     * Logs in, taps grid cell 6 and returns the activity that tap started.
     */
    private SprkSecond open() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 6);
        return started(main, SprkSecond.class);
    }

    /** Searches "690" and returns the result list once it shows several goods. */
    private static ListView searchResults(SprkSecond s) {
        search(s.findViewById(R.id.search), "690");
        ListView found = s.findViewById(R.id.moregoods);
        // More than one row is required so callers can treat position 1 and the last row as
        // different entries.
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() > 1);
        return found;
    }

    private static void pickSupplier(SprkSecond s) {
        s.findViewById(R.id.main_left_tv).performClick();
        ListView users = dialog(SelectUserDialog.class).findViewById(R.id.userlist);
        // Waits for more than one supplier row before taking the first; the first test expects
        // that row's name in the header.
        waitFor(() -> users.getAdapter().getCount() > 1);
        tap(users, 0);
    }

    /** Scans a code and waits for the goods dialog of the given type with its price filled in. */
    private static <T extends Dialog> T scan(SprkSecond s, String code, Class<T> type) {
        ((EditText) s.findViewById(R.id.search)).setText(code);
        // Waits for the first edit field to hold a value, not just for the dialog to appear, so
        // price reads see loaded data.
        waitFor(() -> shown(type) != null && ((TextView) shown(type).findViewById(R.id.one_edit)).length() > 0);
        return shown(type);
    }

    /** Types a whole-unit count into a goods dialog and confirms it. */
    private static void count(Dialog g, String big) {
        EditText e = g.findViewById(R.id.three_edit);
        e.requestFocus();
        e.setText(big);
        g.findViewById(R.id.sure).performClick();
    }

    private static void submit(SprkSecond s) {
        s.findViewById(R.id.main_right_tv).performClick();
        // Submitting asks for confirmation in an alert; success is read as the message of the
        // newest alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "提交成功！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void purchaseReceiptRaisesStockAndQueuesPrint() throws Exception {
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_nineteen", true).commit();
        SprkSecond s = open();
        // Submitting before a supplier is chosen, and again before any goods are added, is
        // answered with a toast; the order of the checks fixes which precondition the screen tests
        // first.
        s.findViewById(R.id.main_right_tv).performClick();
        assertEquals("请选择供货商", toast());
        pickSupplier(s);
        assertEquals("康达食品厂", ((TextView) s.findViewById(R.id.main_left_tv)).getText().toString());
        s.findViewById(R.id.main_right_tv).performClick();
        assertEquals("请选择商品", toast());
        Dialog g = scan(s, "6901234567892", ShowGoodsDialogsprk.class);
        assertEquals("1.0", ((TextView) g.findViewById(R.id.one_price)).getText().toString());
        count(g, "2");
        ListView rows = s.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Two whole units come to 48 pieces at 1.0 each, so the total reads 48, and the order line
        // carries the same 48.
        assertEquals(48, Float.parseFloat(((TextView) s.findViewById(R.id.gou_money)).getText().toString()), 0.001);
        submit(s);
        assertEquals(288.0, server.stock("G001", "", "CK01"), 0.001);
        JSONObject order = server.orders("InDepot").get(0);
        assertEquals("HZ901", order.getJSONObject("head").getString("cCustNo"));
        assertEquals(48, order.getJSONArray("lines").getJSONObject(0).getDouble("cReqNum"), 0.001);
        // The print task appears after submission, so it is awaited; function 2003 points at the
        // new order's number.
        waitFor(() -> server.tasks().size() == 1);
        assertEquals("2003", server.tasks().get(0).optString("cFunId"));
        assertEquals(order.getJSONObject("head").getString("cNo"), server.tasks().get(0).optString("cBillId"));
    }

    @Test
    public void rescanEditsItsOwnRowAndPricesStayHidden() throws Exception {
        // With yj_six on, prices are masked as "*** 元" in both goods dialogs, the total and the
        // rows, and the first edit group is hidden.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("yj_six", true).commit();
        SprkSecond s = open();
        pickSupplier(s);
        Dialog g = scan(s, "6901234567892", ShowGoodsDialogsprk.class);
        assertEquals("*** 元", ((TextView) g.findViewById(R.id.one_price)).getText().toString());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.edit_group_one).getVisibility());
        count(g, "1");
        ListView rows = s.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        count(scan(s, "6902345678903", ShowGoodsDialogsprk.class), "1");
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Scanning a code already listed opens the edit dialog for that row instead of adding one.
        Dialog again = scan(s, "6902345678903", EditGoodsDialogsprk.class);
        assertEquals("*** 元", ((TextView) again.findViewById(R.id.one_price)).getText().toString());
        count(again, "3");
        waitFor(() -> shown(EditGoodsDialogsprk.class) == null);
        assertEquals("*** 元", ((TextView) s.findViewById(R.id.gou_money)).getText().toString());
        assertTrue(screenText(rows.getAdapter().getView(0, null, rows)).contains("*** 元"));
        submit(s);
        JSONArray lines = server.orders("InDepot").get(0).getJSONArray("lines");
        // The rescan replaced the count: two lines remain, G001 at 1 unit giving 24 pieces and
        // G002 at 3 units giving 36, i.e. 12 pieces per G002 unit.
        assertEquals(2, lines.length());
        assertEquals("G001", lines.getJSONObject(0).getString("cGNo"));
        assertEquals(24, lines.getJSONObject(0).getDouble("cReqNum"), 0.001);
        assertEquals("G002", lines.getJSONObject(1).getString("cGNo"));
        assertEquals(36, lines.getJSONObject(1).getDouble("cReqNum"), 0.001);
    }

    @Test
    public void goodsMasterEditRequiresNameAndSavesNewValues() throws Exception {
        SprkSecond s = open();
        ListView found = searchResults(s);
        found.getOnItemLongClickListener().onItemLongClick(found, null, 1, 1);
        EditGoodInfo e = dialog(EditGoodInfo.class);
        EditText name = e.findViewById(R.id.goodname);
        waitFor(() -> name.length() > 0);
        assertEquals("红烧牛肉面", name.getText().toString());
        // An empty name is rejected with a toast before saving.
        name.setText("");
        e.findViewById(R.id.savegoods).performClick();
        assertEquals("品名不能为空", toast());
        name.setText("红烧牛肉面(大)");
        ((EditText) e.findViewById(R.id.goodcontent)).setText("6");
        e.findViewById(R.id.savegoods).performClick();
        waitForToast("修改成功");
        // A later scan shows the saved name, and content 6 appears in the second count field.
        Dialog g = scan(s, "6902345678903", ShowGoodsDialogsprk.class);
        assertEquals("红烧牛肉面(大)", ((TextView) g.findViewById(R.id.salename)).getText().toString());
        assertEquals(6, Float.parseFloat(((TextView) g.findViewById(R.id.two_count)).getText().toString()), 0.001);
    }

    @Test
    public void tappingTheLoadingRowKeepsTheResults() throws Exception {
        SprkSecond s = open();
        ListView found = searchResults(s);
        // Sets the scroll listener into the touch-scrolling state a drag would, then taps the last
        // row; the list must stay visible.
        s.onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        tap(found, found.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, found.getVisibility());
    }
}
