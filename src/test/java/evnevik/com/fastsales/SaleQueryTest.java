/*
 * Robolectric tests of the sales query screen reached from home grid cell 1. They cover keyword
 * search over the server's sales, paging by fifteen, date filtering, the detail screen and
 * printing from it. Sales are created on the test server before the screen opens, and row counts
 * leave out the list's footer.
 */
package evnevik.com.fastsales;

import static evnevik.com.fastsales.SaleOutTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import salequery.SaleQuery;
import salequery.SaleQueryDetail;

public class SaleQueryTest extends AppTestBase {

    static SaleQuery open(MainActivity main) {
        tap(main.findViewById(R.id.gridview), 1);
        return next(main, SaleQuery.class);
    }

    /** Rows shown, without the footer. */
    static int rows(ListView lv) { return lv.getAdapter().getCount() - 1; }

    /**
     * DatePicker months start at 0, so month 0 day 2 of 2020 is shown as 2020-1-2. Idling lets the
     * date listener update the label before the caller reads it.
     */
    static void pick(SaleQuery sq, int id, int y, int m, int d) {
        sq.findViewById(id).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(y, m, d);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsSalesByKeywordAndPrintsOneAtTheServer() throws Exception {
        MainActivity main = home("1001", "123456");
        sale("HZ001", 2, "G001", 24);
        String no = sale("HZ002", 2, "G002", 2);
        SaleQuery sq = open(main);
        ListView lv = sq.findViewById(R.id.xscx_listview);
        waitFor(() -> rows(lv) == 2);
        // Only the second sale's customer matches this name, so one row remains.
        search(sq.findViewById(R.id.editquery), "张三");
        waitFor(() -> rows(lv) == 1);
        assertTrue(text(sq).contains(no));
        tap(lv, 0);
        SaleQueryDetail det = next(sq, SaleQueryDetail.class);
        waitFor(() -> text(det).contains("红烧牛肉面"));
        // The detail shows 2 bags totalling 3.0, so 1.5 per bag.
        assertTrue(text(det).contains("2.0袋"));
        assertTrue(text(det).contains("￥3.0"));
        det.findViewById(R.id.tv_dy_3).performClick();
        waitForToast("打印完成");
        // Printing from the detail posts task 2001 with the sale number and its depot.
        JSONObject task = server.tasks().get(0);
        assertEquals("2001", task.getString("cFunId"));
        assertEquals(no, task.getString("cBillId"));
        assertEquals("CK01", task.getString("cDepotNo"));
    }

    @Test
    public void pagesByFifteenAndFindsNothingOutsideTheDates() throws Exception {
        MainActivity main = home("1001", "123456");
        // Sixteen sales, one more than the first page of fifteen.
        for (int i = 0; i < 16; i++) sale("HZ001", 2, "G004", 1);
        SaleQuery sq = open(main);
        ListView lv = sq.findViewById(R.id.xscx_listview);
        waitFor(() -> rows(lv) == 15);
        lv.setSelection(15);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the end and reporting idle fetches the next page, which brings the 16th
        // sale and the no-more-data toast.
        sq.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("亲，没有更多数据了啊！");
        assertEquals(16, rows(lv));
        // A window of January 1–2, 2020 holds none of the sales just made, so the query empties
        // the list.
        pick(sq, R.id.startdate, 2020, 0, 1);
        pick(sq, R.id.enddate, 2020, 0, 2);
        assertEquals("2020-1-2", ((TextView) sq.findViewById(R.id.enddate)).getText().toString());
        sq.findViewById(R.id.query).performClick();
        waitForToast("没有找到订单信息...");
        assertEquals(0, rows(lv));
    }
    @Test
    public void printTappedWhenTheDetailCouldNotBeLoadedKeepsTheScreen() throws Exception {
        MainActivity main = home("1001", "123456");
        sale("HZ002", 2, "G002", 2);
        SaleQuery sq = open(main);
        ListView lv = sq.findViewById(R.id.xscx_listview);
        waitFor(() -> rows(lv) == 1);
        // With the server stopped the detail fails to load; tapping print after that must leave
        // the screen open.
        server.stop();
        tap(lv, 0);
        SaleQueryDetail det = next(sq, SaleQueryDetail.class);
        waitForToast("获取信息失败");
        det.findViewById(R.id.tv_dy_3).performClick();
        assertFalse(det.isFinishing());
    }
}
