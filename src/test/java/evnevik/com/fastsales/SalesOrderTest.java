/*
 * Robolectric tests of the order screen reached from home grid cell 0, against the test server.
 * Each test logs in, may set boolean switches in the cksettings preferences, and then scans goods
 * into GoodsListMain through the quantity dialogs. It settles through whichever dialog those
 * switches lead to and checks the server's sale bill, stock, customer and print tasks. Static
 * helpers handle customer picking, line entry, payment rows and the batch dialog; the instance
 * helpers share the main field set by open().
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import database.DatabaseDao;
import dialog.AddUserDialog;
import dialog.EditGoodsDialog;
import dialog.GivingInfoDialog;
import dialog.SaleTypeDialog;
import dialog.SelectUserDialog;
import dialog.SendTypeDialog;
import dialog.ShowGoodsDialog;
import dialog.ShowGoodsPrice;
import salelist.BaseSale;
import salelist.BatchInputDialog;
import salelist.ClerkListDialog;
import salelist.GoodsListMain;
import salelist.PayMoneyEditDialog;
import salelist.SettlementDialog;
import salelist.SettlleRetailType;
import sortlistview.SortListViewMain;
import uimain.KaidanMain;

/** Sales order drafts, building and settling an order, retail checkout. */
public class SalesOrderTest extends AppTestBase {

    /**
     * Home screen set by open() and reused by kaidan() to reach the draft list again in the same
     * test.
     */
    private MainActivity main;

    /** Home grid cell 0: with no drafts KaidanMain opens the goods screen at once. */
    private GoodsListMain open(String... flags) {
        main = home("1001", "123456");
        // Each flag is written as true before the order screen opens, so settings read at start
        // take effect.
        for (String f : flags) app.getSharedPreferences("cksettings", 0).edit().putBoolean(f, true).commit();
        KaidanMain k = kaidan();
        GoodsListMain g = next(k, GoodsListMain.class);
        // The screen is ready once the customer label shows the walk-in default.
        waitFor(() -> text(g, R.id.main_left_tv).equals("散客"));
        return g;
    }

    private KaidanMain kaidan() {
        tap(main.findViewById(R.id.gridview), 0);
        return started(main, KaidanMain.class);
    }

    /** A view of an activity or a dialog. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Object in, int id) {
        // Dialogs and activities share no lookup type, so the receiver is tested and cast before
        // findViewById.
        return (V) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id));
    }

    private static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /**
     * Focus first, then text, as when a user keys into the field.
     */
    private static void set(Dialog d, int id, String s) {
        d.findViewById(id).requestFocus();
        ((TextView) d.findViewById(id)).setText(s);
    }

    private static int rows(Object in, int id) {
        return ((AdapterView<?>) view(in, id)).getAdapter().getCount();
    }

    /**
     * Passes once a toast with exactly this text has been shown, even if a later toast replaced
     * it.
     */
    private static void toastShown(String s) {
        waitFor(() -> ShadowToast.showedToast(s));
    }

    /**
     * Presses a button of the latest alert and runs the main looper so the handler's work is done
     * before the next check.
     */
    private static void alert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a code and saves the quantity dialog with big and small counts. */
    static void addLine(GoodsListMain g, String code, String big, String small) {
        int before = rows(g, R.id.listview);
        search(g.findViewById(R.id.edit_query), code);
        ShowGoodsDialog d = dialog(ShowGoodsDialog.class);
        waitFor(() -> text(d, R.id.kucun_one_one).startsWith("仓库库存"));
        set(d, R.id.three_edit, big);
        set(d, R.id.four_edit, small);
        d.findViewById(R.id.sure).performClick();
        // The new line appears only after queued work runs, so the wait advances the clock.
        waitClock(() -> rows(g, R.id.listview) > before);
    }

    /** Opens the customer picker once its first list (the walk-in customer) is in. */
    static SelectUserDialog customers(GoodsListMain g) {
        // The shared list is cleared so the wait below sees the picker's own first load, which
        // holds one walk-in row.
        BaseSale.list.clear();
        g.findViewById(R.id.main_left_tv).performClick();
        SelectUserDialog su = dialog(SelectUserDialog.class);
        waitFor(() -> BaseSale.list.size() == 1);
        return su;
    }

    /** Finds customers by name and takes the first. */
    static void choose(SelectUserDialog su, String name) {
        ((Spinner) su.findViewById(R.id.searchtype)).setSelection(1);
        // Search type 1 searches by name; idling lets the selection take effect before the query.
        shadowOf(Looper.getMainLooper()).idle();
        search(su.findViewById(R.id.edit_query), name);
        // Waits for exactly one result with this name before tapping it.
        waitFor(() -> BaseSale.list.size() == 1 && BaseSale.list.get(0).getComName().equals(name));
        tap(su.findViewById(R.id.userlist), 0);
    }

    /**
     * row is the payment method row to open; with a null amount the dialog's own value is
     * submitted.
     */
    static void pay(SettlleRetailType r, int row, String amount) {
        r.findViewById(row).performClick();
        PayMoneyEditDialog p = dialog(PayMoneyEditDialog.class);
        if (amount != null) ((TextView) p.findViewById(R.id.input_money)).setText(amount);
        p.findViewById(R.id.sub_btn).performClick();
    }

    /**
     * Sends down, two moves and up at y = 10, all with one timestamp, then idles. Equal from and
     * to make a tap at that x.
     */
    private static void swipe(ListView lv, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float[][] steps = {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2},
                {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (float[] s : steps) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) s[0], s[1], 10, 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draftIsListedReopenedAndSwipedAway() {
        GoodsListMain g = open();
        addLine(g, "6901234567892", "2", "0");
        // Back with lines asks whether to leave. The negative button closes the screen, and the
        // draft remains.
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        alert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(g.isFinishing());

        KaidanMain k = kaidan();
        shadowOf(Looper.getMainLooper()).idle();
        // With a draft present, KaidanMain lists it instead of jumping to the goods screen.
        assertNull(shadowOf(k).peekNextStartedActivity());
        String s = screenText(k.getWindow().getDecorView());
        // The draft row shows the walk-in customer, the wholesale type and 96.0, which is 2 boxes
        // of G001.
        assertTrue(s, s.contains("散客\n批发单") && s.contains("96.0"));
        ListView lv = k.findViewById(R.id.listview);
        tap(lv, 0);
        GoodsListMain again = next(k, GoodsListMain.class);
        assertEquals("散客", text(again, R.id.main_left_tv));
        assertEquals("96.0", text(again, R.id.gou_money));

        // A 100 px left swipe leaves the first row scrolled by 80 px.
        swipe(lv, 200, 100);
        assertEquals(80, lv.getChildAt(0).getScrollX());
        // A tap near the right edge of the opened row removes the draft from the list and the
        // database.
        swipe(lv, lv.getWidth() - 20, lv.getWidth() - 20);
        assertEquals(0, rows(k, R.id.listview));
        assertEquals(0, new DatabaseDao(app).readSaleListData("all").size());
    }

    @Test
    public void orderIsSettledSavedAndPrintedOnServer() throws Exception {
        GoodsListMain g = open();
        // Settling an empty bill is refused.
        g.findViewById(R.id.main_right_tv).performClick();
        assertEquals("请选择商品", toast());
        search(g.findViewById(R.id.edit_query), "999999");
        waitForToast("没有找到该商品");
        addLine(g, "6901234567892", "2", "0");
        // 2 boxes of 24 at 2.0 each come to 96.0.
        assertEquals("96.0", text(g, R.id.gou_money));

        g.findViewById(R.id.main_right_tv).performClick();
        dialog(SendTypeDialog.class).findViewById(R.id.save).performClick();
        toastShown("保存订单成功");
        // After saving, the app asks about server printing; the negative answer here is the one
        // that sends the print task.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("服务器打印"));
        alert(AlertDialog.BUTTON_NEGATIVE);
        waitForToast("打印完成");

        JSONObject sale = server.orders("Sale").get(0), head = sale.getJSONObject("head");
        assertEquals("HZ-1", head.getString("cCustNo"));
        assertEquals(96, head.getDouble("cTotalMoney"), 0.001);
        // 48 units is 2 boxes of 24, and the server's presale figure for G001 in CK01 records
        // those same 48.
        assertEquals(48, sale.getJSONArray("lines").getJSONObject(0).getDouble("cReqNum"), 0.001);
        assertEquals(48, server.preSale("G001", "", "CK01"), 0.001);
        JSONObject task = server.tasks().get(0);
        assertEquals("2001", task.getString("cFunId"));
        assertEquals(head.getString("cNo"), task.getString("cBillId"));
        // A saved order leaves an empty bill and no local draft.
        assertEquals(0, rows(g, R.id.listview));
        assertEquals(0, new DatabaseDao(app).readSaleListData("all").size());
    }

    @Test
    public void newCustomerWithRegionIsAddedAndPicked() throws Exception {
        GoodsListMain g = open();
        SelectUserDialog su = customers(g);
        su.findViewById(R.id.adduser).performClick();
        AddUserDialog au = dialog(AddUserDialog.class);
        au.findViewById(R.id.sure).performClick();
        // Saving without a name is refused.
        assertEquals("单位名称没有输入", toast());
        set(au, R.id.comname, "新客户");
        set(au, R.id.comphone, "13800000000");
        set(au, R.id.street, "中山路1号");
        // The first entry of province, city and district is chosen in turn, idling after each so
        // its selection is handled before the next spinner is set.
        for (int id : new int[] {R.id.add_sheng, R.id.add_shi, R.id.add_qu}) {
            ((Spinner) au.findViewById(id)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        au.findViewById(R.id.wuliu_tv).performClick();
        // The first logistics row is shown by name on the label and saved as WL03.
        tap(dialog(SortListViewMain.class).findViewById(R.id.sortlist), 0);
        assertEquals("德邦物流", text(au, R.id.wuliu_tv));
        au.findViewById(R.id.sure).performClick();
        waitForToast("注册成功");
        JSONObject c = server.customer("HZ003");
        // The address is province, city and district followed by the street.
        assertEquals("江苏省南京市玄武区中山路1号", c.getString("cAddress"));
        assertEquals("WL03", c.getString("cShipingNo"));

        choose(su, "新客户");
        assertEquals("新客户", text(g, R.id.main_left_tv));
        // Picking the new customer also sets the static customer number that the order uses.
        assertEquals("HZ003", GoodsListMain.userno);
    }

    @Test
    public void linesTakePriceListEditsGiftsAndStyles() {
        GoodsListMain g = open();
        search(g.findViewById(R.id.edit_query), "6902345678903");
        ShowGoodsDialog d = dialog(ShowGoodsDialog.class);
        waitFor(() -> text(d, R.id.kucun_one_one).startsWith("仓库库存"));
        // Key code 135 on the quantity dialog opens a price list of nine prices; row 6 sets the
        // price 3.5.
        d.onKeyDown(135, new KeyEvent(0, 135));
        ShowGoodsPrice p = dialog(ShowGoodsPrice.class);
        waitFor(() -> rows(p, R.id.pricelist) == 9);
        tap(p.findViewById(R.id.pricelist), 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.5", text(d, R.id.one_edit));
        set(d, R.id.four_edit, "3");
        d.findViewById(R.id.sure).performClick();
        // 3 singles at 3.5 give 10.5.
        waitClock(() -> rows(g, R.id.listview) == 1);

        tap(g.findViewById(R.id.listview), 0);
        EditGoodsDialog e = dialog(EditGoodsDialog.class);
        waitFor(() -> text(e, R.id.kucun_one_one).startsWith("仓库库存"));
        set(e, R.id.three_edit, "1");
        e.findViewById(R.id.sure).performClick();
        waitClock(() -> text(g, R.id.gou_money).equals("52.5"));

        // The menu key opens the gift dialog. A gift found there and the dialog left add a bill
        // row without changing the 52.5 total.
        g.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU));
        GivingInfoDialog gift = dialog(GivingInfoDialog.class);
        search(gift.findViewById(R.id.edit_query), "6901234567892");
        waitFor(() -> rows(gift, R.id.listview) == 1);
        gift.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        alert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(g, R.id.listview));
        assertEquals("52.5", text(g, R.id.gou_money));

        // With these two switches, the styled goods open the batch dialog.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_sixteen", true).putBoolean("dj_fourteen", true).commit();
        batch(g, "5");
        assertEquals(3, rows(g, R.id.listview));
        // The 5 keyed into one style add 295.0, reaching 347.5.
        assertEquals("347.5", text(g, R.id.gou_money));
    }

    @Test
    public void deliveryWithArrearsIsSavedWithAutoOutbound() throws Exception {
        GoodsListMain g = open("dj_one", "dj_two");
        choose(customers(g), "张三");
        addLine(g, "6901234567892", "1", "0");
        g.findViewById(R.id.main_right_tv).performClick();
        SendTypeDialog st = dialog(SendTypeDialog.class);
        ((Spinner) st.findViewById(R.id.spinner_send)).setSelection(2);
        // Send type 2 fills the chosen customer's address.
        waitFor(() -> text(st, R.id.address).equals("解放路12号"));
        ((Spinner) st.findViewById(R.id.spinner_send)).setSelection(1);
        // Send type 1 needs a carrier, so the save is refused and no settlement dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        st.findViewById(R.id.save).performClick();
        assertEquals("请选择物流", toast());
        assertNull(shown(SettlementDialog.class));
        st.findViewById(R.id.update_tv).performClick();
        // Refreshing loads three carriers; list row 1 is the one later saved as WL01.
        waitFor(() -> BaseSale.map.size() == 3);
        st.findViewById(R.id.wuliu_tv).performClick();
        tap(dialog(SortListViewMain.class).findViewById(R.id.sortlist), 1);
        st.findViewById(R.id.save).performClick();
        SettlementDialog sd = dialog(SettlementDialog.class);
        // Arrears of -300 are shown before anything is paid.
        waitFor(() -> text(sd, R.id.qkmoney).equals("-300"));
        ((Spinner) sd.findViewById(R.id.paytype)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        set(sd, R.id.sjmoney, "40");
        // 40 is paid with pay type 1.
        sd.findViewById(R.id.save).performClick();
        toastShown("保存订单成功");
        // The positive answer to the print prompt queues no print task, unlike the negative one.
        alert(AlertDialog.BUTTON_POSITIVE);

        JSONObject head = server.orders("Sale").get(0).getJSONObject("head");
        assertEquals("WL01", head.getString("cSNo"));
        assertEquals(1, head.getInt("cSupplyMode"));
        assertEquals(2, head.getInt("cOrderStatus"));
        // The sale is saved with supply mode 1 and status 2, and G001 stock is already reduced.
        assertEquals(216, server.stock("G001", "", "CK01"), 0.001);
        assertEquals(-296.8, server.customer("HZ002").getDouble("cRMoney"), 0.001);
        assertTrue(server.tasks().isEmpty());
        waitFor(() -> text(g, R.id.main_left_tv).equals("散客"));
        // After saving, the screen returns to the walk-in customer with an empty bill.
        assertEquals(0, rows(g, R.id.listview));
    }

    @Test
    public void retailCheckoutRefusesShortPaymentAndTakesPoints() throws Exception {
        GoodsListMain g = open("dj_twenty_one");
        // With dj_twenty_one set, a sale-type dialog appears first; the retail choice is taken.
        dialog(SaleTypeDialog.class).findViewById(R.id.lingshou).performClick();
        choose(customers(g), "张三");
        search(g.findViewById(R.id.edit_query), "6902345678903");
        // Scanning the same code twice gives one line counting 2, total 8.4, which is 4.2 each.
        waitClock(() -> rows(g, R.id.listview) == 1);
        search(g.findViewById(R.id.edit_query), "6902345678903");
        waitClock(() -> text(g, R.id.gou_money).equals("8.4"));

        g.findViewById(R.id.main_right_tv).performClick();
        SettlleRetailType r = dialog(SettlleRetailType.class);
        waitFor(() -> text(r, R.id.vip_remain).equals("300.0"));
        pay(r, R.id.union_rl, "50");
        // 50 by card exceeds the 8.4 due and is refused.
        assertEquals("输入金额有误", toast());
        dialog(PayMoneyEditDialog.class).findViewById(R.id.fanhui).performClick();
        pay(r, R.id.union_rl, "2");
        r.findViewById(R.id.collection).performClick();
        // With only 2 paid, collecting is refused.
        assertEquals("输入金额有误", toast());
        pay(r, R.id.jifen_rl, "30");
        pay(r, R.id.money_rl, "10");
        // After 2 by card, 6.4 is due. Change of 6.6 from 10 means 3.4 in cash, so the 30 points
        // covered 3.0.
        assertEquals("6.6", text(r, R.id.money_zl));
        r.findViewById(R.id.collection).performClick();
        alert(AlertDialog.BUTTON_NEGATIVE);
        waitForToast("打印完成");

        JSONObject head = server.orders("Sale").get(0).getJSONObject("head");
        assertEquals(1, head.getInt("cSalesType"));
        assertEquals(3.4, head.getJSONObject("jsonPay").getDouble("cCash"), 0.001);
        assertEquals(1170, server.customer("HZ002").getInt("cMPoint"));
        assertEquals(-300, server.customer("HZ002").getDouble("cRMoney"), 0.001);
        assertEquals("2043", server.tasks().get(0).getString("cFunId"));
        // The sale-type dialog opens again for the next sale.
        dialog(SaleTypeDialog.class);
        assertEquals(0, rows(g, R.id.listview));
    }

    @Test
    public void clerkCheckoutNeedsAClerkAndRecordsThem() throws Exception {
        GoodsListMain g = open("dj_eleven");
        search(g.findViewById(R.id.edit_query), "6902345678903");
        waitClock(() -> rows(g, R.id.listview) == 1);
        g.findViewById(R.id.main_right_tv).performClick();
        ClerkListDialog cl = dialog(ClerkListDialog.class);
        cl.findViewById(R.id.sure).performClick();
        // Confirming before any clerk is chosen is refused.
        assertEquals("请选择营业员", toast());
        waitFor(() -> rows(cl, R.id.listview) == 1);
        tap(cl.findViewById(R.id.listview), 0);
        SettlleRetailType r = dialog(SettlleRetailType.class);
        assertEquals("李店员", text(r, R.id.emplname));
        waitFor(() -> text(r, R.id.vip_remain).equals("0"));
        pay(r, R.id.money_rl, null);
        r.findViewById(R.id.collection).performClick();
        toastShown("保存订单成功");
        waitFor(() -> rows(g, R.id.listview) == 0);
        // The chosen clerk's number 1002 is recorded as the order's maker, not the logged-in 1001.
        assertEquals("1002", server.orders("Sale").get(0).getJSONObject("head").getString("cMkUserNo"));
    }

    @Test
    public void goodsWithoutBigUnitSellWithinStockWithoutPrompt() {
        GoodsListMain g = open();
        addLine(g, "6904567890125", "0", "5");
        // 5 singles of goods with no big unit total 30.0, which is 6.0 each.
        assertEquals("30.0", text(g, R.id.gou_money));
    }

    @Test
    public void priceKeyedWithASecondPointKeepsItsDecimals() {
        GoodsListMain g = open();
        search(g.findViewById(R.id.edit_query), "6904567890125");
        ShowGoodsDialog d = dialog(ShowGoodsDialog.class);
        waitFor(() -> text(d, R.id.kucun_one_one).startsWith("仓库库存"));
        set(d, R.id.one_edit, "3.5*");
        // The trailing * is dropped and 3.5 is kept with its decimals.
        assertEquals("3.5", text(d, R.id.one_edit));
        set(d, R.id.four_edit, "2");
        d.findViewById(R.id.sure).performClick();
        waitClock(() -> rows(g, R.id.listview) == 1);
        // 2 × 3.5 = 7.0.
        assertEquals("7.0", text(g, R.id.gou_money));
    }

    /** Keys a single count into one style of the batch dialog for the styled goods and confirms the save. */
    private static void batch(GoodsListMain g, String count) {
        search(g.findViewById(R.id.edit_query), "6903456789014");
        BatchInputDialog b = dialog(BatchInputDialog.class);
        ExpandableListView el = b.findViewById(R.id.goodsList);
        waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2);
        // Child 1 of group 1 is the style given the count. Calling its focus listener with false
        // stores the value, as leaving the field would.
        TextView single = el.getExpandableListAdapter().getChildView(1, 1, false, null, el).findViewById(R.id.one_edit);
        single.setText(count);
        single.getOnFocusChangeListener().onFocusChange(single, false);
        b.findViewById(R.id.save).performClick();
        // The save prompt is answered with its negative button.
        alert(AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void batchEditSetBackToZeroRemovesTheStagedStyle() {
        GoodsListMain g = open("dj_sixteen", "dj_fourteen");
        batch(g, "5");
        assertEquals(1, rows(g, R.id.listview));
        // Setting the same style back to 0 removes the staged row and clears the total.
        batch(g, "0");
        waitClock(() -> rows(g, R.id.listview) == 0);
        assertEquals("0.0", text(g, R.id.gou_money));
    }
}
