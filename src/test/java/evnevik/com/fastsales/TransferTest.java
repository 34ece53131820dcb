/*
 * Tests the transfer module reached from grid item 3. The request screen sends DeployApply orders,
 * and the out screen sends DeployOut, either alone or imported from a request. The in screen sends
 * DeployIn from an imported out order. Static helpers drive each step: open and second move
 * between screens, pick chooses spinner depots, scan and enter fill the quantity dialog, submit
 * walks the two alert dialogs, and importOrder with back passes a chosen order back to its caller.
 * Later steps import the number the server gave an earlier order, read from server.orders. G001
 * counts 24 single units per big unit, so 2 big plus 3 single go out as 51.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calbevia.CalbeviaMain;
import calbevia.Db_list;
import calbevia.DbckMain;
import calbevia.DbckSecond;
import calbevia.DbrkMain;
import calbevia.DbsqMain;
import model.ShowGoodsInfo;

/** Transfers between the depots of one department. */
public class TransferTest extends AppTestBase {
    /**
     * Barcodes of the goods sent as G001, G002 and G004, as the lines of the orders below show.
     */
    static final String WATER = "6901234567892", NOODLES = "6902345678903", NOTEBOOK = "6904567890125";

    /**
     * Sets four cksettings switches before the module opens, using commit so they are written
     * before the screen starts.
     */
    CalbeviaMain menu(String user, String pwd) {
        MainActivity main = home(user, pwd);
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_three", true).putBoolean("dj_four", true)
                .putBoolean("dj_nine", true).putBoolean("dj_ten", true).commit();
        tap(main.findViewById(R.id.gridview), 3);
        return next(main, CalbeviaMain.class);
    }

    @Test
    public void menuRefusesUserWithoutTransferPrivileges() {
        CalbeviaMain menu = menu("2002", "222222");
        for (int id : new int[] {R.id.diaob_req, R.id.diaob_output, R.id.diaob_input}) {
            // Clears earlier toasts so that each button's own refusal is what the wait sees.
            ShadowToast.reset();
            menu.findViewById(id).performClick();
            waitForToast("无此权限");
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
    }

    @Test
    public void requestIsSubmittedAndPrinted() throws Exception {
        CalbeviaMain menu = menu("1001", "123456");
        DbsqMain sq = open(menu, R.id.diaob_req, DbsqMain.class);
        // Position 1 in both spinners picks the same depot, which the next step refuses; position
        // 2 as the in depot gives CK02, as the sent head shows.
        pick(sq, R.id.sp_dcck, 1);
        pick(sq, R.id.sp_drck, 1);
        sq.findViewById(R.id.tv_dbsqnext).performClick();
        assertEquals("两次仓库不能相同...", toast());
        pick(sq, R.id.sp_drck, 2);
        sq.findViewById(R.id.tv_dbsqnext).performClick();
        DbckSecond s = next(sq, DbckSecond.class);
        // Saving with no goods is refused with a toast.
        s.findViewById(R.id.tv_dbsqssave).performClick();
        assertEquals("请选择商品", toast());
        Dialog d = scan(s, WATER);
        // 0 big and 0 single is refused; 2 and 3 make the total 51.0.
        enter(d, "0", "0");
        assertEquals("当前没有输入数量", toast());
        enter(d, "2", "3");
        assertEquals("51.0", ((TextView) s.findViewById(R.id.tv_dbsqshj)).getText().toString());
        submit(s);
        // Hands the goods screen's result back by hand, after which the request screen finishes.
        back(sq, s);
        assertTrue(sq.isFinishing());
        JSONObject o = server.orders("DeployApply").get(0), h = o.getJSONObject("head"), l = o.getJSONArray("lines").getJSONObject(0);
        assertEquals("CK01>CK02 G001 51", h.getString("cOutDepotNo") + ">" + h.getString("cInDepotNo") + " " + l.getString("cGNo") + " " + l.getInt("cReqNum"));
        assertPrinted("2009", h.getString("cNo"));
        // A request does not move stock: G001 in CK01 stays at 240, which is 10 big units.
        assertEquals(240, server.stock("G001", "", "CK01"), 0);
    }

    @Test
    public void batchInputRequestsOneStyleOfMultiStyleGoods() throws Exception {
        CalbeviaMain menu = menu("1001", "123456");
        // With these two extra switches, the multi-style barcode opens a dialog with an expandable
        // goods list instead of the quantity dialog.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_sixteen", true).putBoolean("dj_fourteen", true).commit();
        DbckSecond s = apply(menu);
        EditText search = s.findViewById(R.id.search_dbsq);
        search.setText("6903456789021");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> dialogWith(R.id.goodsList) != null);
        Dialog d = dialogWith(R.id.goodsList);
        ExpandableListView g = d.findViewById(R.id.goodsList);
        waitFor(() -> g.getExpandableListAdapter().getGroupCount() == 2);
        // Child 1 of group 0 is the style labelled L, which the order sends as style 02 of G003.
        View red = g.getExpandableListAdapter().getChildView(0, 1, false, null, g);
        assertEquals("L", ((TextView) red.findViewById(R.id.item_item)).getText().toString());
        EditText n = red.findViewById(R.id.one_edit);
        n.setText("3");
        // Calls the field's focus-loss listener by hand, as leaving the field would on a device.
        n.getOnFocusChangeListener().onFocusChange(n, false);
        d.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        submit(s);
        JSONObject l = server.orders("DeployApply").get(0).getJSONArray("lines").getJSONObject(0);
        assertEquals("G003/02 3", l.getString("cGNo") + "/" + l.getString("cStyleNo") + " " + l.getInt("cReqNum"));
    }

    @Test
    public void transferOutOfARequestTakesStockAndMarksTheRequest() throws Exception {
        CalbeviaMain menu = menu("1001", "123456");
        DbckSecond s = apply(menu);
        // Water 2 and 3 gives 51, noodles 0 and 5 gives 5, notebooks 0 and 15 gives 15.
        enter(scan(s, WATER), "2", "3");
        enter(scan(s, NOODLES), "0", "5");
        enter(scan(s, NOTEBOOK), "0", "15");
        submit(s);
        String no = server.orders("DeployApply").get(0).getJSONObject("head").getString("cNo");
        DbckMain ck = open(menu, R.id.diaob_output, DbckMain.class);
        pick(ck, R.id.sp_psr_ck, 1);
        // Imports the request by the number the server gave it, so the out screen lists its lines.
        importOrder(ck, R.id.dbck_btn_dr, Db_list.class, no);
        DbckSecond out = second(ck, R.id.tv_dbsqnext_ck, DbckSecond.class);
        assertEquals("出库清单", ((TextView) out.findViewById(R.id.tv_db_title)).getText().toString());
        // Lowers G002 from the requested 5 to 4 before sending.
        edit(out, "G002", "0", "4");
        submit(out);
        JSONObject o = server.orders("DeployOut").get(0), h = o.getJSONObject("head");
        assertEquals(no + " 1001", h.getString("cApplyId") + " " + h.getString("cDeliveryNo"));
        // The TreeMap sorts by goods number, so the string has a fixed order; the untouched lines
        // keep 51 and 15.
        assertEquals("{G001=51, G002=4, G004=15}", quantities(o).toString());
        // Only the out order takes stock: 240 − 51 = 189 in CK01.
        assertEquals(189, server.stock("G001", "", "CK01"), 0);
        assertEquals(1, server.order("DeployApply", no).getJSONObject("head").getInt("cCallNum"));
        assertPrinted("2006", h.getString("cNo"));
        // Importing the same request again brings up the process-again question and the list
        // screen stays open, since importOrder passes a result back only when the list finishes.
        Activity again = importOrder(open(menu, R.id.diaob_output, DbckMain.class), R.id.dbck_btn_dr, Db_list.class, no);
        assertEquals("本单已经处理是否再次处理？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void transferInPutsTheShipmentIntoTheInDepot() throws Exception {
        CalbeviaMain menu = menu("1001", "123456");
        DbckMain ck = open(menu, R.id.diaob_output, DbckMain.class);
        // An out order made without a request, from CK01 to CK02.
        pick(ck, R.id.sp_dcck_ck, 1);
        pick(ck, R.id.sp_drck_ck, 2);
        DbckSecond out = second(ck, R.id.tv_dbsqnext_ck, DbckSecond.class);
        enter(scan(out, WATER), "2", "3");
        submit(out);
        String no = server.orders("DeployOut").get(0).getJSONObject("head").getString("cNo");
        // bendiNo is set to CK02, the out order's in depot, before the in screen opens.
        app.getSharedPreferences("cksettings", 0).edit().putString("bendiNo", "CK02").commit();
        DbrkMain rk = open(menu, R.id.diaob_input, DbrkMain.class);
        importOrder(rk, R.id.btn_dbrk_dr, Db_list.class, no);
        submit(second(rk, R.id.tv_dbsqnext_rk, DbckSecond.class));
        JSONObject in = server.orders("DeployIn").get(0);
        assertEquals(no, in.getJSONObject("head").getString("cDeployOutId"));
        // CK02 ends at 99 after taking in 51, so it held 48 before.
        assertEquals(99, server.stock("G001", "", "CK02"), 0);
        assertEquals(1, server.order("DeployOut", no).getJSONObject("head").getInt("cCallNum"));
        assertPrinted("2007", in.getJSONObject("head").getString("cNo"));
    }

    /** Request screen with the first depot out and the second in, then the goods screen. */
    static DbckSecond apply(CalbeviaMain menu) {
        DbsqMain sq = open(menu, R.id.diaob_req, DbsqMain.class);
        pick(sq, R.id.sp_dcck, 1);
        pick(sq, R.id.sp_drck, 2);
        return second(sq, R.id.tv_dbsqnext, DbckSecond.class);
    }

    /**
     * Clicks the button on from and returns the screen it started, typed as asked.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return started(from, type);
    }

    /** Goes on to the goods screen and waits for the lines of an imported order, if any. */
    static <T extends Activity> T second(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        T s = next(from, type);
        // Only a screen given an order number in cNo has lines to load; manual entry starts with
        // an empty list, so the wait is skipped there.
        if (s.getIntent().getStringExtra("cNo") != null)
            waitFor(() -> ((ListView) s.findViewById(R.id.listview_dbsq)).getAdapter().getCount() > 0);
        return s;
    }

    static void pick(Activity a, int id, int pos) {
        Spinner s = a.findViewById(id);
        // Depot spinners get their adapter only after loading, so the selection waits for it.
        waitFor(() -> s.getAdapter() != null);
        s.setSelection(pos);
        waitFor(() -> true);
    }

    /** Searches the order list screen for an order, taps it and hands the choice back. */
    static Activity importOrder(Activity main, int button, Class<? extends Activity> type, String no) {
        // The out screen has sp_dcck_ck and the in screen has sp_dcck_rk; whichever exists must be
        // filled before the order list is opened.
        Spinner depots = main.findViewById(main.findViewById(R.id.sp_dcck_ck) != null ? R.id.sp_dcck_ck : R.id.sp_dcck_rk);
        waitFor(() -> depots.getAdapter() != null);
        main.findViewById(button).performClick();
        Activity list = next(main, type);
        // Searches by order number and takes the first hit.
        search(list.findViewById(R.id.edit_query), no);
        ListView lv = list.findViewById(R.id.db_list_listview);
        waitFor(() -> lv.getAdapter() != null);
        tap(lv, 0);
        // The list finishes only when it hands a choice back; when it stays open, as with the
        // process-again question, no result is passed.
        if (list.isFinishing()) back(main, list);
        return list;
    }

    static void back(Activity to, Activity from) {
        // Robolectric does not deliver results between activities by itself, so the finished
        // screen's result code and intent are handed to the caller's onActivityResult, matched
        // through the intent it was started with.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static Dialog scan(Activity s, String code) {
        EditText search = s.findViewById(R.id.search_dbsq);
        search.setText(code);
        // Runs the field's editor action as pressing Done on the keyboard would, which starts the
        // search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The quantity dialog is recognised by the field that enter fills with big units.
        waitFor(() -> dialogWith(R.id.three_editdbsq) != null);
        return dialogWith(R.id.three_editdbsq);
    }

    /** Taps the listed line of a goods number and enters new quantities for it. */
    static void edit(Activity s, String gNo, String big, String small) {
        ListView lv = s.findViewById(R.id.listview_dbsq);
        // Taps every row with that goods number, so the number must be listed once for a single
        // dialog to open.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((ShowGoodsInfo) lv.getAdapter().getItem(i)).getGoodsNo().equals(gNo)) tap(lv, i);
        waitFor(() -> dialogWith(R.id.three_editdbsq) != null);
        enter(dialogWith(R.id.three_editdbsq), big, small);
    }

    /** Each sent line's goods number and quantity. */
    static Map<String, Integer> quantities(JSONObject order) throws Exception {
        Map<String, Integer> m = new TreeMap<>();
        JSONArray ls = order.getJSONArray("lines");
        // getInt drops any fractional part of a quantity, and a goods number that appears twice
        // keeps only its last line's quantity.
        for (int i = 0; i < ls.length(); i++) m.put(ls.getJSONObject(i).getString("cGNo"), ls.getJSONObject(i).getInt("cReqNum"));
        return m;
    }

    static void enter(Dialog d, String big, String small) {
        ((EditText) d.findViewById(R.id.three_editdbsq)).setText(big);
        ((EditText) d.findViewById(R.id.four_editdbsq)).setText(small);
        d.findViewById(R.id.tv_dbsqdsure).performClick();
        waitFor(() -> true);
    }

    /** Saves the goods screen, confirms, and closes the "提交成功！" dialog once the server accepted it. */
    static void submit(Activity s) {
        waitFor(() -> true);
        // Save asks for confirmation first; its positive button sends the order.
        s.findViewById(R.id.tv_dbsqssave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the latest alert reads 提交成功！; the empty-string prefix turns a null message
        // into the text null instead of throwing during the wait.
        waitFor(() -> "提交成功！".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    static Dialog dialogWith(int id) {
        // Returns the first showing dialog that holds the view id, or null when none does, so
        // callers can poll for it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    @Test
    public void transferOutNextWithoutTheDepotListAsksForADepot() {
        CalbeviaMain menu = menu("1001", "123456");
        menu.findViewById(R.id.diaob_output).performClick();
        // The server is stopped after the out screen's start is recorded but before next creates
        // it, so only that screen's own depot request fails.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        server.stop();
        DbckMain ck = next(menu, DbckMain.class);
        waitForToast("获取信息失败");
        // Without a loaded depot list, Next is refused with a toast and starts no screen.
        ck.findViewById(R.id.tv_dbsqnext_ck).performClick();
        assertEquals("请选择调出仓库...", toast());
        assertNull(shadowOf(ck).getNextStartedActivity());
    }

    @Test
    public void requestSendsTheStylePickedFromASearchWithSeveralHits() throws Exception {
        CalbeviaMain menu = menu("1001", "123456");
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_fourteen", true).commit();
        DbckSecond s = apply(menu);
        ((Spinner) s.findViewById(R.id.searchtype_dbsq)).setSelection(1);
        EditText search = s.findViewById(R.id.search_dbsq);
        search.setText("纯棉T恤");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView hits = s.findViewById(R.id.moregoods_dbsq);
        // Searching by name with spinner position 1 lists more than two hits; row 1 is the style
        // later sent as 02 of G003.
        waitFor(() -> hits.getAdapter().getCount() > 2);
        tap(hits, 1);
        waitFor(() -> dialogWith(R.id.three_editdbsq) != null);
        enter(dialogWith(R.id.three_editdbsq), "0", "3");
        submit(s);
        JSONObject l = server.orders("DeployApply").get(0).getJSONArray("lines").getJSONObject(0);
        assertEquals("G003/02 3", l.getString("cGNo") + "/" + l.getString("cStyleNo") + " " + l.getInt("cReqNum"));
    }
}
