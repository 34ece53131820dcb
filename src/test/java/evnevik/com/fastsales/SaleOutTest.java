/*
 * Robolectric tests of the sale-out flow, driven through its screens against the test server. Each
 * test reaches the number entry screen from home grid cell 2. From there it opens either an order
 * by number or a free-entry bill, scans goods, checks the bill against the order and saves through
 * the send-type and package dialogs. It then asserts on the server's bills, stock and print tasks.
 * The static helpers are shared: text() is imported by SaleQueryTest, and ship() is split into a
 * save click plus packages() so a test can change state between the two dialogs.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;

import database.DatabaseDao;
import model.OutSalelistInfo;
import model.ShowGoodsInfo;
import saleout.CheckGoodDialog;
import saleout.EditGoodsDialogOut;
import saleout.OutGoodsListMain;
import saleout.OutSendTypeDialog;
import saleout.SaleOutInput;
import saleout.SelectEmplDialog;
import saleout.ShowGoodsDialogOut;
import uimain.SaleOutMain;

public class SaleOutTest extends AppTestBase {

    /**
     * Collects all visible text under the dialog's window, so assertions can match fragments of
     * labels anywhere on it.
     */
    static String text(Dialog d) { return screenText(d.getWindow().getDecorView()); }

    static String text(Activity a) { return screenText(a.getWindow().getDecorView()); }

    /**
     * Home screen kept between helpers: input() logs in only when a test has not already set it,
     * so tests that call home() first keep their own activity.
     */
    MainActivity main;

    SaleOutInput input() {
        if (main == null) main = home("1001", "123456");
        // Grid cell 2 is the sale-out entry; the helpers below reach it the same way each time.
        tap(main.findViewById(R.id.gridview), 2);
        return started(main, SaleOutInput.class);
    }

    OutGoodsListMain openOrder(String no) {
        SaleOutInput in = input();
        ((TextView) in.findViewById(R.id.edit_query)).setText(no);
        in.findViewById(R.id.query).performClick();
        // A query that finds the order goes through SaleOutMain before reaching the goods screen,
        // so both steps are awaited in turn.
        return started(started(in, SaleOutMain.class), OutGoodsListMain.class);
    }

    /** Skips the order number and opens a free-entry bill. */
    OutGoodsListMain openFreeEntry() {
        SaleOutInput in = input();
        in.findViewById(R.id.tiaoguo).performClick();
        return next(next(in, SaleOutMain.class), OutGoodsListMain.class);
    }

    /** Saves through OutSendTypeDialog and SelectEmplDialog with the given package counts. */
    static void ship(OutSendTypeDialog send, String whole, String split) {
        send.findViewById(R.id.save).performClick();
        packages(whole, split);
    }

    /**
     * Finishes a save at the package dialog. It first waits until the delivery staff spinner has
     * an adapter and the admin staff name is offered, then keys the whole and split counts and
     * confirms.
     */
    static void packages(String whole, String split) {
        SelectEmplDialog e = dialog(SelectEmplDialog.class);
        waitFor(() -> ((Spinner) e.findViewById(R.id.send_empl)).getAdapter() != null);
        assertTrue(text(e).contains("管理员"));
        ((TextView) e.findViewById(R.id.whole_count)).setText(whole);
        ((TextView) e.findViewById(R.id.split_count)).setText(split);
        e.findViewById(R.id.sure).performClick();
    }

    @Test
    public void findsOrdersByNumber() throws Exception {
        SaleOutInput in = input();
        in.findViewById(R.id.query).performClick();
        assertEquals("输入的单号不能为空！", toast());
        // The order made with 1 as its second argument (b) is refused as unapproved below, while
        // a, made with 2, opens.
        String a = sale("HZ001", 2, "G001", 24), b = sale("HZ002", 1, "G002", 5);
        ((TextView) in.findViewById(R.id.edit_query)).setText("XS9");
        in.findViewById(R.id.query).performClick();
        waitForToast("没有找到销售订单");
        ((TextView) in.findViewById(R.id.edit_query)).setText("XS");
        in.findViewById(R.id.query).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(screenText(rows.getAdapter().getView(0, null, rows)).contains(b));
        tap(rows, 0);
        assertEquals("未审核订单...", toast());
        // A refused order starts no activity, so the entry screen stays put.
        assertNull(shadowOf(in).peekNextStartedActivity());
        tap(rows, 1);
        Intent i = shadowOf(in).getNextStartedActivity();
        // Row 1, order a, starts the next screen with action "2" and the order itself as a
        // serializable extra.
        assertEquals("2", i.getStringExtra("action"));
        assertEquals(a, ((OutSalelistInfo) i.getSerializableExtra("outsale")).getcNo());
    }

    @Test
    public void shipsOrderWithDifferencesAndOwedGoods() throws Exception {
        main = home("1001", "123456");
        // Order for 24 of G001 and 5 of G002; its number is used to open it and to look up the
        // bills later.
        String no = sale("HZ001", 2, "G001", 24, "G002", 5);
        OutGoodsListMain out = openOrder(no);
        assertEquals("导入销售订单成功", toast());
        // This code adds the G001 line as 1 box, 0 bottles. Since 1 box 1 bottle later ships as 25
        // units, a box here holds 24.
        search(out.findViewById(R.id.edit_query), "1690123456786");
        ListView bill = out.findViewById(R.id.listview);
        waitFor(() -> bill.getAdapter().getCount() == 1);
        assertTrue(text(out).contains("1.0箱0.0瓶"));
        tap(bill, 0);
        EditGoodsDialogOut edit = dialog(EditGoodsDialogOut.class);
        waitFor(() -> text(edit).contains("仓库库存:10箱0.0瓶"));
        ((TextView) edit.findViewById(R.id.four_edit)).setText("1");
        edit.findViewById(R.id.sure).performClick();
        waitFor(() -> text(out).contains("1.0箱1.0瓶"));
        out.findViewById(R.id.main_right_tv).performClick();
        // Checking against the order: G002 was never scanned, so it is missing, and G001 differs
        // at 25 against 24.
        CheckGoodDialog check = dialog(CheckGoodDialog.class);
        assertTrue(text(check).contains("缺少商品: 红烧牛肉面"));
        assertTrue(text(check).contains("数量不一致商品数: 1 个"));
        assertEquals(View.VISIBLE, out.findViewById(R.id.detail_rl).getVisibility());
        check.findViewById(R.id.submit_tv).performClick();
        OutSendTypeDialog send = dialog(OutSendTypeDialog.class);
        assertTrue(text(send).contains("顺丰速运"));
        ship(send, "1", "1");
        waitForToast("保存出库单成功");
        // The save is followed by three print-server tasks; the wait runs until all have arrived.
        waitClock(() -> server.tasks().size() == 3);
        assertEquals(215, server.stock("G001", "", "CK01"), 0);
        assertEquals(120, server.stock("G002", "", "CK01"), 0);
        assertEquals(1, server.order("Sale", no).getJSONObject("head").getInt("cCallNum"));
        JSONObject outHead = server.orders("OutDepot").get(0).getJSONObject("head");
        assertEquals(no, outHead.getString("cSaleId"));
        assertEquals(1, outHead.getInt("cSupplyMode"));
        // Outbound quantity 25 is 1 box of 24 plus 1 bottle. The 5 unshipped G002 go onto an
        // owed-goods (Delinquent) bill instead.
        assertEquals(25, server.orders("OutDepot").get(0).getJSONArray("lines").getJSONObject(0).getDouble("cReqNum"), 0);
        JSONObject owed = server.orders("Delinquent").get(0).getJSONArray("lines").getJSONObject(0);
        assertEquals("G002", owed.getString("cGNo"));
        assertEquals(5, owed.getDouble("cReqNum"), 0);
        // iCount 2 matches the 1 whole plus 1 split package keyed in.
        assertEquals(2, server.tasks().get(0).getInt("iCount"));
        assertEquals("2026", server.tasks().get(1).getString("cFunId"));
        assertEquals("2004", server.tasks().get(2).getString("cFunId"));
        // The last task points at the outbound bill's own number, not at the sale order.
        assertEquals(outHead.getString("cNo"), server.tasks().get(2).getString("cBillId"));
        waitFor(out::isFinishing);
        // A successful save leaves no local sale-out draft.
        assertTrue(new DatabaseDao(app).readSaleOutListData("all").isEmpty());
    }

    @Test
    public void draftOfAnOrderReopensWithItsDelivery() throws Exception {
        main = home("1001", "123456");
        String no = sale("HZ001", 2, "G001", 24, "G002", 5);
        OutGoodsListMain out = openOrder(no);
        search(out.findViewById(R.id.edit_query), "6902345678903");
        // One scanned line is enough for a local draft to exist when the entry screen is opened
        // again.
        waitFor(() -> ((ListView) out.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        // With a draft present, the entry screen goes to SaleOutMain, which lists it under the
        // order's customer.
        SaleOutMain drafts = started(input(), SaleOutMain.class);
        assertTrue(text(drafts).contains("华联超市"));
        tap(drafts.findViewById(R.id.listview), 0);
        OutGoodsListMain again = started(drafts, OutGoodsListMain.class);
        // The reopened draft still holds the scanned 1 bag.
        assertTrue(text(again).contains("0.0箱1.0袋"));
        again.findViewById(R.id.main_right_tv).performClick();
        CheckGoodDialog check = dialog(CheckGoodDialog.class);
        // The unscanned order line shows as missing, so the reopened draft still carries the
        // order's lines.
        assertTrue(text(check).contains("缺少商品: 矿泉水550ml"));
        check.findViewById(R.id.submit_tv).performClick();
        assertTrue(text(dialog(OutSendTypeDialog.class)).contains("顺丰速运"));
    }

    @Test
    public void owedGoodsAreShippedOnceTheUserHasLoggedInAgain() throws Exception {
        main = home("1001", "123456");
        OutGoodsListMain out = openOrder(sale("HZ001", 2, "G001", 24, "G002", 5));
        search(out.findViewById(R.id.edit_query), "6902345678903");
        waitFor(() -> ((ListView) out.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        out.findViewById(R.id.main_right_tv).performClick();
        dialog(CheckGoodDialog.class).findViewById(R.id.submit_tv).performClick();
        OutSendTypeDialog send = dialog(OutSendTypeDialog.class);
        send.findViewById(R.id.save).performClick();
        // A bad session makes this save fail with a login timeout. The real session is put back
        // afterwards so the retry can go through.
        String session = BaseApp.UserSession;
        BaseApp.UserSession = "expired";
        packages("1", "0");
        waitForToast("登录超时");
        BaseApp.UserSession = session;
        // Dismissing the send dialog and checking again restarts the save from the goods screen.
        send.dismiss();
        out.findViewById(R.id.main_right_tv).performClick();
        dialog(CheckGoodDialog.class).findViewById(R.id.submit_tv).performClick();
        ship(dialog(OutSendTypeDialog.class), "1", "0");
        waitForToast("保存出库单成功");
        // Only 1 bag of G002 was scanned and G001 not at all, so the owed bill written on the
        // retry has two lines.
        assertEquals(2, server.orders("Delinquent").get(0).getJSONArray("lines").length());
    }

    @Test
    public void freeEntryShipsAndKeepsItsDateAfterNetworkFailure() throws Exception {
        OutGoodsListMain out = openFreeEntry();
        assertTrue(text(out).contains("散客"));
        out.findViewById(R.id.main_right_tv).performClick();
        // Checking an empty bill is refused with a toast and no dialog.
        assertEquals("请选择商品", toast());
        ((Spinner) out.findViewById(R.id.searchtype)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        search(out.findViewById(R.id.edit_query), "T恤");
        ListView found = out.findViewById(R.id.moregoods);
        waitFor(() -> found.getAdapter().getCount() == 5);
        // The name search lists five goods; the first sells at 590.0.
        assertTrue(screenText(found.getAdapter().getView(0, null, found)).contains("¥590.0/"));
        tap(found, 0);
        ShowGoodsDialogOut show = dialog(ShowGoodsDialogOut.class);
        waitFor(() -> text(show).contains("仓库库存:1包0.0件"));
        assertTrue(text(show).contains("590.0元"));
        ((TextView) show.findViewById(R.id.four_edit)).setText("3");
        show.findViewById(R.id.sure).performClick();
        waitFor(() -> ((ListView) out.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        out.findViewById(R.id.main_right_tv).performClick();
        OutSendTypeDialog send = dialog(OutSendTypeDialog.class);
        // Zero whole and zero split packages are refused before anything is sent.
        ship(send, "0", "0");
        assertEquals("请输入有效数量", toast());
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there, so the next save fails with a network error.
        try (ServerSocket s = new ServerSocket(0)) {
            BaseApp.strPort = "" + s.getLocalPort();
        }
        packages("0", "1");
        waitForToast("网络状态不好");
        DatabaseDao dao = new DatabaseDao(app);
        // The draft now carries an upload time in milliseconds; first is that value and must
        // reappear in the later bill.
        long first = dao.useUploadTime(true, dao.readSaleOutListData("all").get(0).getKdno(), "outsalelist", 0);
        assertTrue(first > 0);
        BaseApp.strPort = "" + server.port();
        // Save is clicked again until the package dialog is showing.
        waitFor(() -> {
            send.findViewById(R.id.save).performClick();
            return shown(SelectEmplDialog.class) != null;
        });
        packages("0", "1");
        waitForToast("保存出库单成功");
        waitClock(() -> server.tasks().size() == 2);
        JSONObject head = server.orders("OutDepot").get(0).getJSONObject("head");
        // The order date is the failed attempt's time, not the retry's. For example, first =
        // 1700000000000 gives /Date(1700000000000+0800)/, with %013d padding to 13 digits.
        assertEquals(String.format("/Date(%013d+0800)/", first), head.getString("cOrderDt"));
        assertEquals("HZ-1", head.getString("cCustNo"));
        // G003's stock row with "01" in the depot CK01 is checked after the 3 shipped.
        assertEquals(7, server.stock("G003", "01", "CK01"), 0);
        assertEquals("2004", server.tasks().get(1).getString("cFunId"));
    }

    @Test
    public void deletingALineLeavesTheDraftTotalOfTheRest() throws Exception {
        main = home("1001", "123456");
        OutGoodsListMain out = openOrder(sale("HZ001", 2, "G001", 24, "G002", 5));
        ListView bill = out.findViewById(R.id.listview);
        search(out.findViewById(R.id.edit_query), "6902345678903");
        waitFor(() -> bill.getAdapter().getCount() == 1);
        DatabaseDao dao = new DatabaseDao(app);
        // rest is the stored draft total while the bill holds only the G002 line.
        float rest = dao.readSaleOutListData("all").get(0).getSalemoney();
        assertTrue(rest > 0);
        search(out.findViewById(R.id.edit_query), "1690123456786");
        waitFor(() -> bill.getAdapter().getCount() == 2);
        assertTrue(screenText(bill.getAdapter().getView(0, null, bill)).contains("1.0箱0.0瓶"));
        // Deleting the newly added G001 box line in row 0 must return the stored total to rest,
        // within 0.001.
        bill.getAdapter().getView(0, null, bill).findViewById(R.id.delete).performClick();
        assertEquals(rest, dao.readSaleOutListData("all").get(0).getSalemoney(), 0.001);
    }

    /** Scans a code in free entry and saves the new line's dialog with a single count. */
    static void addFree(OutGoodsListMain out, String code, String n) {
        ListView bill = out.findViewById(R.id.listview);
        int before = bill.getAdapter().getCount();
        search(out.findViewById(R.id.edit_query), code);
        ShowGoodsDialogOut show = dialog(ShowGoodsDialogOut.class);
        waitFor(() -> text(show).contains("仓库库存"));
        // The count field gets focus before its text is set, as when a user keys into it.
        show.findViewById(R.id.four_edit).requestFocus();
        ((TextView) show.findViewById(R.id.four_edit)).setText(n);
        show.findViewById(R.id.sure).performClick();
        waitFor(() -> bill.getAdapter().getCount() > before);
    }

    @Test
    public void rescannedArticleEditsItsOwnLine() throws Exception {
        OutGoodsListMain out = openFreeEntry();
        addFree(out, "6901234567892", "2");
        addFree(out, "6902345678903", "3");
        ListView bill = out.findViewById(R.id.listview);
        // Lines are listed newest first, so G001, added first, is row 1.
        assertEquals("G001", ((ShowGoodsInfo) bill.getAdapter().getItem(1)).getGoodsNo());
        // Rescanning an article already in the bill opens the edit dialog for its line instead of
        // a new-line dialog.
        search(out.findViewById(R.id.edit_query), "6901234567892");
        EditGoodsDialogOut edit = dialog(EditGoodsDialogOut.class);
        ((TextView) edit.findViewById(R.id.four_edit)).setText("5");
        edit.findViewById(R.id.sure).performClick();
        waitFor(() -> !edit.isShowing());
        ShowGoodsInfo a = (ShowGoodsInfo) bill.getAdapter().getItem(0), b = (ShowGoodsInfo) bill.getAdapter().getItem(1);
        // Editing keeps the line order, and G001's single count becomes 5, replacing the earlier 2
        // rather than adding to it.
        assertEquals("G002 G001", a.getGoodsNo() + " " + b.getGoodsNo());
        assertEquals(5, b.getEditCountSingle(), 0);
    }

    @Test
    public void discountKeepsCentsOfThePrice() throws Exception {
        OutGoodsListMain out = openFreeEntry();
        search(out.findViewById(R.id.edit_query), "6901234567892");
        ShowGoodsDialogOut show = dialog(ShowGoodsDialogOut.class);
        waitFor(() -> text(show).contains("仓库库存"));
        // G001's list price is 2.0.
        assertEquals("2.0", ((TextView) show.findViewById(R.id.one_edit)).getText().toString());
        show.findViewById(R.id.four_edit).requestFocus();
        ((TextView) show.findViewById(R.id.four_edit)).setText("2");
        show.findViewById(R.id.two_edit).requestFocus();
        ((TextView) show.findViewById(R.id.two_edit)).setText("90");
        show.findViewById(R.id.sure).performClick();
        ListView bill = out.findViewById(R.id.listview);
        waitFor(() -> bill.getAdapter().getCount() == 1);
        assertEquals(1.8, ((ShowGoodsInfo) bill.getAdapter().getItem(0)).getEditPrice(), 0.001);
    }
}
