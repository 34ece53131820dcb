/*
 * Exercises the label and barcode printing screens. Home-grid cell 8 offers two buttons, and each
 * opens the same BarcodeLabel screen under a different title. Goods are added by searching, given
 * a copy count in the PrintGoodsInfo dialog, and submitted as a print task; its type and lines are
 * read back from the test server. The older BqdySecond screen is built directly and uses its own
 * edit dialog and confirmation alerts. Totals are read from the totalNum text, which the helpers
 * poll until it matches.
 */
package evnevik.com.fastsales;

import static evnevik.com.fastsales.ReturnGoodsTest.alert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dialog.ShowGoodsDialogBqdy;
import labelprint.BarcodeLabel;
import labelprint.PrintGoodsInfo;
import uimain.BqdySecond;

public class LabelPrintTest extends AppTestBase {

    /** Opens the label screen from the home grid with the "标签打印" (positive) or "条码打印" button. */
    private BarcodeLabel labels(int button) {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 8);
        // Cell 8 shows a choice alert first. Waiting for it to close lets the button's handler run
        // before the started activity is taken.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(button).performClick();
        waitFor(() -> !choose.isShowing());
        return next(main, BarcodeLabel.class);
    }

    /**
     * Types a copy count into the current PrintGoodsInfo dialog and saves it. The dialog may
     * refuse the value, as it does with 0.
     */
    private static void copies(String n) {
        Dialog info = dialog(PrintGoodsInfo.class);
        ((TextView) info.findViewById(R.id.goods_count)).setText(n);
        info.findViewById(R.id.save).performClick();
    }

    /**
     * Polls because the total changes only after the search or dialog has been handled. It
     * compares text exactly, so the expected value must use the float format, such as "2.0".
     */
    private static void waitTotal(BarcodeLabel label, String total) {
        waitFor(() -> ((TextView) label.findViewById(R.id.totalNum)).getText().toString().equals(total));
    }

    @Test
    public void barcodeLabelsAreQueuedWithTheirCopies() throws Exception {
        BarcodeLabel label = labels(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("条码打印", ((TextView) label.findViewById(R.id.main_middle_tv)).getText().toString());
        // Submitting an empty list is refused with a toast before anything reaches the server.
        label.findViewById(R.id.main_right_tv).performClick();
        assertEquals("没有需要打印的商品", toast());
        search(label.findViewById(R.id.edit_query), "6901234567892");
        copies("2");
        waitTotal(label, "2.0");
        // Scanning the same barcode again adds one copy to the existing line without a dialog, so
        // 2 becomes 3. The submitted task then carries 3 copies.
        search(label.findViewById(R.id.edit_query), "6901234567892");
        waitTotal(label, "3.0");
        label.findViewById(R.id.main_right_tv).performClick();
        waitForToast("提交成功");
        // A successful submit clears the list, which the zero total shows.
        waitTotal(label, "0.0");
        JSONObject task = server.tasks().get(0);
        // The barcode button gives task type 2024; the label button in the next test gives 2023.
        assertEquals("2024", task.getString("cTaskType"));
        assertEquals("G001", task.getJSONArray("jsonTaskDetail").getJSONObject(0).getString("cGNo"));
        assertEquals(3, task.getJSONArray("jsonTaskDetail").getJSONObject(0).getInt("iCopies"));
    }

    @Test
    public void searchedStyleTakesOnlyPositiveCopiesAndCanBeEdited() throws Exception {
        BarcodeLabel label = labels(AlertDialog.BUTTON_POSITIVE);
        assertEquals("标签打印", ((TextView) label.findViewById(R.id.main_middle_tv)).getText().toString());
        search(label.findViewById(R.id.edit_query), "不存在");
        waitForToast("没有找到该商品");
        search(label.findViewById(R.id.edit_query), "T恤");
        ListView more = label.findViewById(R.id.moregoods);
        // A name search with several matches fills the moregoods list instead of adding a line.
        // Row 1 of its five rows is goods G003 in style 02.
        waitFor(() -> more.getVisibility() == View.VISIBLE && more.getAdapter().getCount() == 5);
        tap(more, 1);
        // Zero copies is refused with a toast, and the dialog stays usable, so the next call can
        // enter 2.
        copies("0");
        assertEquals("输入数字必须大于0", toast());
        copies("2");
        waitTotal(label, "2.0");
        // Tapping the added line reopens the dialog, and the new count replaces the old one. The
        // total therefore goes from 2.0 to 5.0, not to 7.0.
        tap(label.findViewById(R.id.listview), 0);
        copies("5");
        waitTotal(label, "5.0");
        label.findViewById(R.id.main_right_tv).performClick();
        waitForToast("提交成功");
        JSONObject line = server.tasks().get(0).getJSONArray("jsonTaskDetail").getJSONObject(0);
        assertEquals("2023", server.tasks().get(0).getString("cTaskType"));
        assertEquals("G003", line.getString("cGNo"));
        assertEquals("02", line.getString("cStyleNo"));
        assertEquals(5, line.getInt("iCopies"));
    }

    /** The older label screen, after one scan of the noodles has made its first line. */
    private BqdySecond olderScreenWithOneLine() {
        login("1001", "123456");
        BqdySecond bq = Robolectric.buildActivity(BqdySecond.class).setup().get();
        search(bq.findViewById(R.id.search_dbsq), "6902345678903");
        // tv_dbsqshj reads 1 once the scan has made a line, which callers rely on before saving or
        // tapping row 0.
        waitFor(() -> ((TextView) bq.findViewById(R.id.tv_dbsqshj)).getText().toString().equals("1"));
        return bq;
    }

    @Test
    public void olderLabelScreenReportsAcceptedTaskAsSuccess() throws Exception {
        BqdySecond bq = olderScreenWithOneLine();
        bq.findViewById(R.id.tv_dbsqssave).performClick();
        alert("确定提交？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        alert("提交成功！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(bq::isFinishing);
        // After its success alert is confirmed, the older screen finishes with result code 3.
        assertEquals(3, shadowOf(bq).getResultCode());
        assertEquals("2023", server.tasks().get(0).getString("cTaskType"));
        assertEquals("G002", server.tasks().get(0).getJSONArray("jsonTaskDetail").getJSONObject(0).getString("cGNo"));
    }

    @Test
    public void tappingTheLoadingRowBelowSearchResultsKeepsTheScreen() {
        BarcodeLabel label = labels(AlertDialog.BUTTON_POSITIVE);
        search(label.findViewById(R.id.edit_query), "T恤");
        ListView more = label.findViewById(R.id.moregoods);
        waitFor(() -> more.getVisibility() == View.VISIBLE && more.getAdapter().getCount() == 5);
        // Tapping the last row of the search list must leave the screen open. The following tap on
        // row 1 still opens the copy dialog and adds the line.
        tap(more, more.getAdapter().getCount() - 1);
        tap(more, 1);
        copies("2");
        waitTotal(label, "2.0");
    }

    @Test
    public void reopenedLabelLineKeepsItsFullCopyCount() throws Exception {
        BqdySecond bq = olderScreenWithOneLine();
        ListView rows = bq.findViewById(R.id.listview_dbsq);
        tap(rows, 0);
        Dialog edit = dialog(ShowGoodsDialogBqdy.class);
        ((TextView) edit.findViewById(R.id.four_editdbsq)).setText("30");
        edit.findViewById(R.id.tv_dbsqdsure).performClick();
        waitFor(() -> !edit.isShowing());
        tap(rows, 0);
        Dialog again = dialog(ShowGoodsDialogBqdy.class);
        // The reopened dialog must show the full 30.0 entered before. Confirming it unchanged must
        // keep 30 copies in the submitted task.
        assertEquals("30.0", ((TextView) again.findViewById(R.id.four_editdbsq)).getText().toString());
        again.findViewById(R.id.tv_dbsqdsure).performClick();
        waitFor(() -> !again.isShowing());
        bq.findViewById(R.id.tv_dbsqssave).performClick();
        alert("确定提交？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This only waits for the success alert; its button is not pressed before the task is
        // read.
        alert("提交成功！");
        assertEquals(30, server.tasks().get(0).getJSONArray("jsonTaskDetail").getJSONObject(0).getInt("iCopies"));
    }
}
