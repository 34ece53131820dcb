/*
 * Drives the returns screen opened from home grid cell 9. It covers customer returns into the
 * return depot and vendor returns out of it, and checks the orders, tasks, stock and account
 * figures the replacement server records. Helpers each perform one user step and wait for its
 * result: pick searches a partner by name, add scans goods and saves a count through
 * ReturnGoodsInfo, payBy chooses a refund type and confirms. Unfinished returns are kept in the
 * returnSetting preferences and the local DatabaseDao tables, and the tests seed, continue and
 * delete such drafts. Alerts are read through Robolectric's latest-dialog shadow.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import database.DatabaseDao;
import dialog.SelectUserDialog;
import dialog.SelectVendorDialog;
import model.ShowGoodsInfo;
import model.UserInfo;
import returngood.CustomerReturn;
import returngood.ReturnGoodsInfo;
import returngood.ReturnTypeDialog;
import returngood.VendorReturn;
import uimain.ReturnGoods;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReturnGoodsTest extends AppTestBase {

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The newest alert dialog, once it shows a message containing the text. */
    static AlertDialog alert(String text) {
        // Checks showing state and message together, so a closed alert or one with a different
        // message is not returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Head of the first order the server stored under the given kind, for example RInDepot or
     * RPay.
     */
    private JSONObject head(String kind) throws Exception {
        return server.orders(kind).get(0).getJSONObject("head");
    }

    private static void payBy(Dialog type, int pos) {
        ((Spinner) type.findViewById(R.id.pay_type)).setSelection(pos);
        // Waits for the spinner to report the new position before confirming, so the click sees
        // the chosen refund type.
        waitFor(() -> ((Spinner) type.findViewById(R.id.pay_type)).getSelectedItemPosition() == pos);
        type.findViewById(R.id.main_right_tv).performClick();
    }

    /** Finds a partner by name in the customer or vendor picker and takes it. */
    static void pick(Dialog picker, String name) {
        ((Spinner) picker.findViewById(R.id.searchtype)).setSelection(1);
        // Search type 1 searches by name; exactly two rows are expected, and the first row's
        // company name must start with the query before it is tapped.
        search(picker.findViewById(R.id.edit_query), name);
        ListView list = picker.findViewById(R.id.userlist);
        waitFor(() -> list.getAdapter().getCount() == 2 && ((UserInfo) list.getAdapter().getItem(0)).getComName().startsWith(name));
        tap(list, 0);
    }

    /** Scans goods in a return dialog and saves the count (and vendor, if given) in ReturnGoodsInfo. */
    static void add(Dialog into, String code, String count, String vendor) {
        search(into.findViewById(R.id.edit_query), code);
        // Scanning a code opens ReturnGoodsInfo, where the count and the optional vendor are set.
        Dialog info = dialog(ReturnGoodsInfo.class);
        if (vendor != null) {
            info.findViewById(R.id.vendor_tv).performClick();
            pick(dialog(SelectVendorDialog.class), vendor);
        }
        ((TextView) info.findViewById(R.id.goods_count)).setText(count);
        info.findViewById(R.id.save).performClick();
        // Waits for the info dialog to close, so the row is saved before the next scan.
        waitFor(() -> !info.isShowing());
    }

    private ReturnGoods returns(String user, String pwd) {
        MainActivity main = home(user, pwd);
        tap(main.findViewById(R.id.gridview), 9);
        return next(main, ReturnGoods.class);
    }

    @Test
    public void customerReturnGoesBackIntoReturnDepotWithPartRefund() throws Exception {
        ReturnGoods rg = returns("1001", "123456");
        // The dj_seventeen flag is set before the return is started; with it, this test expects a
        // finished print and a 2013 task.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_seventeen", true).commit();
        rg.findViewById(R.id.user_return).performClick();
        pick(dialog(SelectUserDialog.class), "华联");
        Dialog cr = dialog(CustomerReturn.class);
        assertEquals("华联超市", text(cr, R.id.main_left_tv));
        add(cr, "6901234567892", "2", null);
        // Two pieces give a refund total of 3.0, i.e. 1.5 each; scanning the same code again
        // without the info dialog adds one piece: 3 × 1.5 = 4.5.
        waitFor(() -> text(cr, R.id.tui_money).equals("3.0"));
        search(cr.findViewById(R.id.edit_query), "6901234567892");
        waitFor(() -> text(cr, R.id.tui_money).equals("4.5"));
        cr.findViewById(R.id.main_right_tv).performClick();
        Dialog type = dialog(ReturnTypeDialog.class);
        ((TextView) type.findViewById(R.id.shitui)).setText("1.5");
        ((TextView) type.findViewById(R.id.pay_note)).setText("破损");
        // Only 1.5 of the 4.5 is paid back, using the refund type at position 1; the note 破损 ends
        // up on the receipt head.
        payBy(type, 1);
        waitForToast("打印完成");
        assertFalse(type.isShowing());
        // Tasks come in order: the first points at the RInDepot receipt, the second at the RPay
        // payment.
        assertEquals("2013", server.tasks().get(0).getString("cFunId"));
        assertEquals(head("RInDepot").getString("cNo"), server.tasks().get(0).getString("cBillId"));
        assertEquals(head("RPay").getString("cNo"), server.tasks().get(1).getString("cBillId"));
        // Stock of G001 in return depot CK02, and customer HZ001's account figure, after the 3
        // pieces and the partial refund.
        assertEquals(51.0, server.stock("G001", "", "CK02"), 0);
        assertEquals(1197.0, server.customer("HZ001").getDouble("cRMoney"), 0);
        assertEquals("破损", head("RInDepot").getString("cNote"));
        // Takes the first run of digits in cOrderDt as epoch milliseconds; for example "x123y"
        // gives 123. The value must lie within a minute of now.
        long at = Long.parseLong(head("RInDepot").getString("cOrderDt").replaceAll("\\D*(\\d+).*", "$1"));
        assertEquals(System.currentTimeMillis(), at, 60000);
        // After submit the draft is cleared: customerNo is reset to empty and the local customer
        // table is empty.
        assertEquals("", app.getSharedPreferences("returnSetting", 0).getString("customerNo", null));
        assertTrue(new DatabaseDao(app).readCustomer().isEmpty());
    }

    @Test
    public void vendorReturnSendsOneOrderPerVendor() throws Exception {
        ReturnGoods rg = returns("1001", "123456");
        rg.findViewById(R.id.vendor_return).performClick();
        Dialog vr = dialog(VendorReturn.class);
        vr.findViewById(R.id.main_right_tv).performClick();
        // Submitting an empty vendor return is answered with a toast.
        assertEquals("没有可以提交的商品", toast());
        ((Spinner) vr.findViewById(R.id.searchtype)).setSelection(1);
        // A name search for T恤 must show more than four rows, the first priced starting ¥200.0/.
        search(vr.findViewById(R.id.edit_query), "T恤");
        ListView found = vr.findViewById(R.id.moregoods);
        waitFor(() -> found.getAdapter().getCount() > 4);
        assertTrue(screenText(found.getAdapter().getView(0, null, found)).contains("¥200.0/"));
        ((Spinner) vr.findViewById(R.id.searchtype)).setSelection(0);
        add(vr, "6901234567892", "5", null);
        add(vr, "6904567890125", "2", null);
        // The third item gets vendor 新华 explicitly; the first two are added without naming a
        // vendor.
        add(vr, "6902345678903", "1", "新华");
        // The refund total over the 8 pieces is 13.5.
        waitFor(() -> text(vr, R.id.tui_money).equals("13.5"));
        vr.findViewById(R.id.main_right_tv).performClick();
        waitForToast("提交成功");
        assertFalse(vr.isShowing());
        assertEquals(2, server.orders("ROutDepot").size());
        // Lines are split by vendor into two orders: HZ902's order has two lines and the other has
        // one.
        for (JSONObject o : server.orders("ROutDepot"))
            assertEquals(o.getJSONObject("head").getString("cCustNo").equals("HZ902") ? 2 : 1, o.getJSONArray("lines").length());
        // 5 pieces of G001 leave CK02; vendor HZ901's payable and the emptied local vendor table
        // are checked afterward.
        assertEquals(43.0, server.stock("G001", "", "CK02"), 0);
        assertEquals(4995.0, server.customer("HZ901").getDouble("cPayable"), 0);
        assertEquals(0, new DatabaseDao(app).readVendorCount());
    }

    @Test
    public void vendorReturnTappedTwiceIsSentOnce() throws Exception {
        ReturnGoods rg = returns("1001", "123456");
        rg.findViewById(R.id.vendor_return).performClick();
        Dialog vr = dialog(VendorReturn.class);
        add(vr, "6901234567892", "5", null);
        vr.findViewById(R.id.main_right_tv).performClick();
        vr.findViewById(R.id.main_right_tv).performClick();
        waitForToast("提交成功");
        // After the success toast, waits one more second so a second submission would have time to
        // reach the server before orders are counted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.orders("ROutDepot").size());
    }

    @Test
    public void returnInProgressIsContinuedOnAccountAndVendorDraftDeleted() throws Exception {
        ReturnGoods rg = returns("1001", "123456");
        // Seeds a customer draft for HZ002 with one local G002 row of 4 pieces at 2.5, then stores
        // the same row as a vendor draft for HZ901.
        app.getSharedPreferences("returnSetting", 0).edit().putString("customerNo", "HZ002").putString("customerName", "张三").commit();
        ShowGoodsInfo g = new ShowGoodsInfo();
        g.setGoodsNo("G002");
        g.setEditCountSingle(4);
        g.setEditPrice(2.5f);
        DatabaseDao dao = new DatabaseDao(app);
        dao.insertCustomer(g);
        g.setVendorId("HZ901");
        dao.insertVendor(g);
        rg.findViewById(R.id.user_return).performClick();
        // The alert names the stored customer; its negative button continues the draft, whose
        // total is 4 × 2.5 = 10.0.
        alert("张三").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Dialog cr = dialog(CustomerReturn.class);
        assertEquals("10.0", text(cr, R.id.tui_money));
        cr.findViewById(R.id.main_right_tv).performClick();
        Dialog type = dialog(ReturnTypeDialog.class);
        type.findViewById(R.id.main_right_tv).performClick();
        // Confirming with no refund type selected is answered with a toast instead of submitting.
        assertEquals("没有选择退款方式", toast());
        payBy(type, 2);
        waitForToast("提交成功");
        assertEquals(-310.0, server.customer("HZ002").getDouble("cRMoney"), 0);
        // Spinner position 2 is stored as cPayType 3, and no RPay order is made for it; HZ002's
        // account ends at -310.0.
        assertEquals(3, head("RInDepot").getInt("cPayType"));
        assertTrue(server.orders("RPay").isEmpty());
        rg.findViewById(R.id.vendor_return).performClick();
        // A pending vendor draft raises its own alert, and the neutral button deletes it.
        alert("已有厂商退货单").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForToast("删除成功");
        assertEquals(0, dao.readVendorCount());
    }

    @Test
    public void clerkPicksCustomerFirstDeletesDraftAndMayNotReturnToVendors() {
        ReturnGoods rg = returns("1002", "111111");
        rg.findViewById(R.id.vendor_return).performClick();
        // User 1002 is refused vendor returns.
        waitForToast("无此权限");
        rg.findViewById(R.id.user_return).performClick();
        // Closing the customer picker with fanhui still opens CustomerReturn, with no customer
        // set.
        dialog(SelectUserDialog.class).findViewById(R.id.fanhui).performClick();
        Dialog cr = dialog(CustomerReturn.class);
        search(cr.findViewById(R.id.edit_query), "6901234567892");
        // Scanning without a customer gives a toast and shows the customer picker, which is used
        // next.
        assertEquals("请先选择客户", toast());
        pick(dialog(SelectUserDialog.class), "张三");
        add(cr, "6901234567892", "1", null);
        // One piece comes to 1.8.
        waitFor(() -> text(cr, R.id.tui_money).equals("1.8"));
        cr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key asks for confirmation; the negative button closes the dialog and keeps the
        // draft, so the next start shows the alert with the customer's name, and its neutral
        // button deletes the draft.
        alert("确定退出编辑").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !cr.isShowing());
        rg.findViewById(R.id.user_return).performClick();
        alert("张三").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForToast("删除成功");
        assertEquals("", app.getSharedPreferences("returnSetting", 0).getString("customerNo", null));
        assertTrue(new DatabaseDao(app).readCustomer().isEmpty());
    }
    @Test
    public void tappingTheLoadingRowOfTheGoodsPickerKeepsThePickerOpen() {
        ReturnGoods rg = returns("1001", "123456");
        rg.findViewById(R.id.user_return).performClick();
        pick(dialog(SelectUserDialog.class), "华联");
        Dialog cr = dialog(CustomerReturn.class);
        search(cr.findViewById(R.id.edit_query), "T恤");
        ListView found = cr.findViewById(R.id.moregoods);
        waitFor(() -> found.getAdapter().getCount() > 4);
        tap(found, found.getAdapter().getCount() - 1);
        // Tapping the last row of the goods list must leave the dialog and the list open.
        assertTrue(cr.isShowing());
        assertEquals(android.view.View.VISIBLE, found.getVisibility());
    }

    @Test
    public void failedPrintClosesTheSavedReturnSoItIsNotSentTwice() {
        ReturnGoods rg = returns("1001", "123456");
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_seventeen", true).commit();
        rg.findViewById(R.id.user_return).performClick();
        pick(dialog(SelectUserDialog.class), "华联");
        Dialog cr = dialog(CustomerReturn.class);
        add(cr, "6901234567892", "2", null);
        cr.findViewById(R.id.main_right_tv).performClick();
        Dialog type = dialog(ReturnTypeDialog.class);
        payBy(type, 1);
        // The session is replaced right after the refund type is confirmed; the test then waits
        // until the activity starts another activity.
        BaseApp.UserSession = "expired";
        waitFor(() -> shadowOf(rg).peekNextStartedActivity() != null);
        // Exactly one RInDepot order is stored and the type dialog is closed, so the saved return
        // cannot be sent again from it.
        assertEquals(1, server.orders("RInDepot").size());
        assertFalse(type.isShowing());
    }
}
