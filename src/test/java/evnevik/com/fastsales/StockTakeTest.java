/*
 * Drives the stock-take screens reached from grid item 5 of the main activity under Robolectric.
 * It covers picking a depot for the count task, then scanning, deleting, editing and submitting
 * counted goods, and it covers the separate stock adjustment screen. Each test logs in through
 * home and follows the started activities. It then checks toasts, list sizes, the orders the test
 * server received and the stock figures the server holds. The quantities fit 24 single units per
 * big unit of G001: 2 big plus 3 single are sent as 51, and 9 plus 5 are stored as 221.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import java.time.Duration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import database.DatabaseDao;
import dialog.PandGoodInfo;
import model.ShowGoodsInfo;
import pandian.KcAdjust;
import pandian.KcEditDialog;
import pandian.PandCangkDialog;
import pandian.PandianTask;
import uimain.Pandian;

/** Stock-taking and stock adjustment (grid cell 5). */
public class StockTakeTest extends AppTestBase {

    /**
     * Logs in as the given user and follows the activity started by tapping grid item 5; every
     * test enters the module through this helper.
     */
    private Pandian menu(String user, String pwd) {
        MainActivity main = home(user, pwd);
        tap(main.findViewById(R.id.gridview), 5);
        return next(main, Pandian.class);
    }

    /** Picks a depot in the stock-take depot dialog (-1: none) and confirms. */
    private static Dialog pickDepot(Pandian menu, int depot) {
        // The task button opens the depot dialog, whose list may still be empty when it shows, so
        // a row is tapped only once the list has entries.
        menu.findViewById(R.id.pand_task).performClick();
        Dialog d = dialog(PandCangkDialog.class);
        ListView depots = d.findViewById(R.id.listview);
        waitFor(() -> depots.getAdapter().getCount() > 0);
        // With -1 no row is tapped, so confirming exercises the no-depot toast.
        if (depot >= 0) tap(depots, depot);
        d.findViewById(R.id.sure).performClick();
        return d;
    }

    /** Clicks item index of the swipe menu of one row of a SwipeMenuListView. */
    /** Swipes the row to the left as a finger would, then taps the revealed menu item. */
    static void swipeMenu(ListView list, int position, int index) {
        // Lets pending main-looper work, such as layout, run first so the row has its position and
        // width before touches are aimed at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt counts from the first visible row, so the adapter position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down near the right edge; a 40 px move to pass the touch slop and start the drag; a move
        // to x 10 that scrolls the row by at most its menu width; then up, which leaves the row
        // open since more than half of the menu shows.
        float[] xs = {x, x - 40, 10, 10};
        for (int i = 0; i < 4; i++) {
            // All four events share one down time and are 50 ms apart, so they form one gesture;
            // they go to the list so its own intercept and touch handling see them.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], y, 0));
        }
        // Child 0 of a row is its content, so menu item index is child 1 + index.
        assertTrue("row slid open", row.getScrollX() > 0);
        ((ViewGroup) row).getChildAt(1 + index).performClick();
    }

    @Test
    public void stockTakeCountsScansEditsAndSubmits() throws Exception {
        Pandian menu = menu("1001", "123456");
        // Confirming without a depot must be refused with a toast before any task is picked.
        pickDepot(menu, -1);
        assertEquals("没有选择仓库", toast());
        pickDepot(menu, 0);
        PandianTask t = next(menu, PandianTask.class);
        waitFor(() -> t.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        EditText q = t.findViewById(R.id.edit_query);
        // An unknown code gives the not-found toast.
        search(q, "8888");
        assertEquals("没有找到商品", toast());
        // Three scans leave two counted rows, as the assertion below requires.
        search(q, "1690123456786");
        search(q, "6901234567892");
        search(q, "6902345678903");
        ListView counted = t.findViewById(R.id.listview);
        assertEquals(2, counted.getAdapter().getCount());
        // Deletes row 0 through its first swipe-menu item; the row left is the G001 line the
        // server later receives.
        swipeMenu(counted, 0, 0);
        assertEquals(1, counted.getAdapter().getCount());
        tap(counted, 0);
        PandGoodInfo edit = dialog(PandGoodInfo.class);
        // The count field holds 1 big unit after one scan; 2 there and 3 in singlecount are sent
        // as 51 = 2 × 24 + 3.
        assertEquals("1", ((TextView) edit.findViewById(R.id.count)).getText().toString());
        ((EditText) edit.findViewById(R.id.count)).setText("2");
        ((EditText) edit.findViewById(R.id.singlecount)).setText("3");
        edit.findViewById(R.id.sure_tv).performClick();
        t.findViewById(R.id.sure).performClick();
        waitForToast("提交成功");
        // Once the server accepts, the counted list is emptied.
        assertEquals(0, counted.getAdapter().getCount());
        JSONObject line = server.orders("InventoryGds").get(0).getJSONArray("lines").getJSONObject(0);
        assertEquals("G001", line.getString("cGNo"));
        assertEquals(51, line.getDouble("cReqNum"), 0.001);
        assertEquals(1, server.orders("InventoryGds").get(0).getJSONArray("lines").length());
        // After submission the server's G001 stock in CK01 equals the counted 51.
        assertEquals(51, server.stock("G001", "", "CK01"), 0.001);
    }

    @Test
    public void unapprovedOrMissingTaskClosesTheScreen() {
        // User 1001 at depot 1 hits a task that is not approved, and user 2001 has no task at
        // depot 0; both times the task screen shows a toast and finishes itself.
        PandianTask t = pickTask(menu("1001", "123456"), 1);
        waitForToast("单据未审核");
        assertTrue(t.isFinishing());
        PandianTask none = pickTask(menu("2001", "123456"), 0);
        waitForToast("没有盘点任务");
        assertTrue(none.isFinishing());
    }

    private static PandianTask pickTask(Pandian menu, int depot) {
        pickDepot(menu, depot);
        return next(menu, PandianTask.class);
    }

    /**
     * Returns null when the menu answers with the no-permission toast instead of starting the
     * adjustment screen; the wait ends on whichever happens first.
     */
    private KcAdjust adjust(String user, String pwd) {
        Pandian menu = menu(user, pwd);
        menu.findViewById(R.id.pand_kc).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null || toast().contains("无此权限"));
        return toast().contains("无此权限") ? null : next(menu, KcAdjust.class);
    }

    private static KcEditDialog editStock(KcAdjust kc, String barcode) {
        // Searches the barcode on the adjustment screen and opens the edit dialog of the first
        // result row.
        search(kc.findViewById(R.id.query), barcode);
        ListView rows = kc.findViewById(R.id.moregoods);
        waitFor(() -> rows.getAdapter().getCount() > 1);
        // getView with a null convertView builds a fresh row outside the list, so its modify
        // button can be clicked without a layout pass; this relies on the adapter setting that
        // listener in getView.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.modify).performClick();
        return dialog(KcEditDialog.class);
    }

    @Test
    public void stockAdjustmentSavesNewStockAndUpdatesRow() {
        KcAdjust kc = adjust("1001", "123456");
        KcEditDialog d = editStock(kc, "6901234567892");
        // The dialog shows 10 big units for G001.
        assertEquals("10", ((TextView) d.findViewById(R.id.bigstock)).getText().toString());
        ((EditText) d.findViewById(R.id.bigstock)).setText("9");
        ((EditText) d.findViewById(R.id.stock)).setText("5");
        // 9 big and 5 single are stored as 221 = 9 × 24 + 5, and the row then reads 9箱5瓶, with or
        // without .0 after each number.
        d.findViewById(R.id.submit).performClick();
        waitForToast("修改成功");
        assertEquals(221.0, server.stock("G001", "", "CK01"), 0.001);
        ListView rows = kc.findViewById(R.id.moregoods);
        assertTrue(screenText(rows.getAdapter().getView(0, null, rows)).matches("(?s).*9(\\.0)?箱5(\\.0)?瓶.*"));
        // The adjustment order carries the logged-in user number 1001.
        assertEquals("1001", server.orders("StockAdju").get(0).optJSONObject("head").optString("cVerifyNo"));
    }

    @Test
    public void goodsWithoutBigUnitAdjustSingleStockAndEmptyInputIsRefused() {
        KcAdjust kc = adjust("1001", "123456");
        KcEditDialog d = editStock(kc, "6904567890125");
        EditText single = d.findViewById(R.id.stock);
        // G004 has no big unit, so only the single field is used; it starts at 50.
        assertEquals(50, Float.parseFloat(single.getText().toString()), 0.001);
        single.setText("");
        // An empty field is refused with a toast; 45 is then accepted and becomes the stored
        // stock.
        d.findViewById(R.id.submit).performClick();
        assertEquals("请输入有效数字", toast());
        single.setText("45");
        d.findViewById(R.id.submit).performClick();
        waitForToast("修改成功");
        assertEquals(45.0, server.stock("G004", "", "CK01"), 0.001);
    }

    @Test
    public void clerkWithoutAdjustPrivilegeIsRefused() {
        // User 1002 gets null because adjust saw the no-permission toast.
        assertNull(adjust("1002", "111111"));
        assertTrue(toast().contains("无此权限"));
    }

    /** The stock-take task of the first depot, once its list is downloaded. */
    private PandianTask task() {
        PandianTask t = pickTask(menu("1001", "123456"), 0);
        waitFor(() -> t.findViewById(R.id.main_ll).getVisibility() == View.VISIBLE);
        return t;
    }

    @Test
    public void countsAreKeptWhenTheTaskCannotBeFetched() {
        PandianTask t = task();
        search(t.findViewById(R.id.edit_query), "6901234567892");
        // The counted row is kept locally; a fresh task screen is then built with the server
        // stopped, so fetching the task fails.
        t.finish();
        server.stop();
        PandianTask again = Robolectric.buildActivity(PandianTask.class).setup().get();
        waitForToast("请检查网络连接");
        assertTrue(again.isFinishing());
        // After the failed fetch, the task number and the one counted row must still be stored
        // locally.
        assertEquals("PD0001", app.getSharedPreferences("pandsettings", 0).getString("panId", ""));
        assertEquals(1, new DatabaseDao(app, PandianTask.TAG).readPand().size());
    }

    @Test
    public void oneRowOnALaterSearchPageIsListedNotCounted() {
        PandianTask t = task();
        ArrayList<ShowGoodsInfo> more = new ArrayList<>();
        // Adds 15 local goods, G010 to G024, all named with the search word, so the search spans
        // more than one page.
        for (int i = 10; i < 25; i++) {
            ShowGoodsInfo g = new ShowGoodsInfo();
            g.setGoodsNo("G0" + i);
            g.setSalename("矿泉水" + i);
            more.add(g);
        }
        new DatabaseDao(app).downPand(more, false);
        search(t.findViewById(R.id.edit_query), "矿泉水");
        ListView found = t.findViewById(R.id.moregoods);
        assertEquals(16, found.getAdapter().getCount());
        // Calls the screen's scroll callbacks directly: first visible 1, 15 visible, 16 in total
        // puts the last row on screen, and going idle there loads one more row (16 to 17) without
        // adding anything to the counted list.
        t.onScroll(found, 1, 15, 16);
        t.onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(17, found.getAdapter().getCount());
        assertEquals(0, ((ListView) t.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
