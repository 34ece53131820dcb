/*
 * Drives the distribution menu (home grid cell 4) through its three bills against the stub server.
 * A store at CK03 requests goods, the main store at CK01 ships them, and the receiving store books
 * the receipt. Helpers from TransferTest pick spinners, scan goods, enter box and bottle counts
 * and submit. Each test then reads the stored DistributeApply, DistributeOut or DistributeIn
 * order, stock levels, call counts and the latest print task from the server. The server is fresh
 * for each test, so orders(...).get(0) is the bill made in that test.
 */
package evnevik.com.fastsales;

import static evnevik.com.fastsales.TransferTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import html.peisong.Send_list;
import html.peisong.SendckMain;
import html.peisong.SendckSecond;
import html.peisong.SendrkMain;
import html.peisong.SendsqMain;
import uimain.PeisongMain;

/** Distribution between the stores' depots. */
public class DistributionTest extends AppTestBase {

    /** Logs in (as a new user of this device) with the given local depot and opens grid cell 4. */
    PeisongMain menu(String user, String pwd, String depot) {
        // Removing depno makes the next login act as a new user of this device. The depot and dj
        // switches are written after home but before the menu cell is tapped.
        app.getSharedPreferences("logininfo", 0).edit().remove("depno").commit();
        MainActivity main = home(user, pwd);
        app.getSharedPreferences("cksettings", 0).edit().putString("bendiNo", depot).putBoolean("dj_three", true)
                .putBoolean("dj_four", true).putBoolean("dj_nine", true).putBoolean("dj_ten", true).commit();
        tap(main.findViewById(R.id.gridview), 4);
        return next(main, PeisongMain.class);
    }

    @Test
    public void menuCachesDepotsAndGatesTheClerk() throws Exception {
        // User 1002 may request but not ship: the ship button answers with a refusal toast and
        // starts no activity, and the query button only shows a toast.
        PeisongMain m = menu("1002", "111111", "CK01");
        // The menu caches the depot list in the peisong preferences, and three depots come back.
        waitFor(() -> !app.getSharedPreferences("peisong", 0).getString("jsonDepots", "").isEmpty());
        assertEquals(3, new JSONArray(app.getSharedPreferences("peisong", 0).getString("jsonDepots", "")).length());
        m.findViewById(R.id.send_query).performClick();
        assertEquals("等待功能完善", toast());
        m.findViewById(R.id.send_output).performClick();
        waitForToast("无此权限");
        assertNull(shadowOf(m).getNextStartedActivity());
        open(m, R.id.send_req, SendsqMain.class);
    }

    @Test
    public void requestIsSubmittedAndPrinted() throws Exception {
        String no = request(menu("2001", "123456", "CK03"));
        JSONObject h = server.order("DistributeApply", no).getJSONObject("head");
        // The total of 71 is 51 bottles of water (2 boxes of 24 plus 3), 5 bags of noodles and 15
        // notebooks.
        assertEquals("CK01>CK03 D02 71", h.getString("cOutDepotNo") + ">" + h.getString("cInDepotNo") + " " + h.getString("cInDepNo") + " " + h.getInt("cTotalNum"));
        assertPrinted("2014", no);
    }

    @Test
    public void shipmentOfAnApplicationTakesStockAndCountsOnIt() throws Exception {
        String no = request(menu("2001", "123456", "CK03"));
        PeisongMain m = menu("1001", "123456", "CK01");
        SendckMain ck = open(m, R.id.send_output, SendckMain.class);
        // Picks the first entry of this spinner, then imports the request by its number.
        pick(ck, R.id.sp_psr_ck, 1);
        importOrder(ck, R.id.dbck_btn_dr, Send_list.class, no);
        SendckSecond out = second(ck, R.id.tv_dbsqnext_ck, SendckSecond.class);
        // Noodles drop from 5 to 4, so the shipment carries 51, 4 and 15. Importing the request
        // also counts one call on it.
        edit(out, "G002", "0", "4");
        submit(out);
        JSONObject o = server.orders("DistributeOut").get(0), h = o.getJSONObject("head");
        assertEquals(no + " 1001", h.getString("cApplyId") + " " + h.getString("cDeliveryNo"));
        assertEquals("{G001=51, G002=4, G004=15}", quantities(o).toString());
        assertEquals(189, server.stock("G001", "", "CK01"), 0);
        assertEquals(1, server.order("DistributeApply", no).getJSONObject("head").getInt("cCallNum"));
        assertPrinted("2015", h.getString("cNo"));
    }

    @Test
    public void receiptWithTheCheckOnBooksTheCountedQuantity() throws Exception {
        SendckMain ck = open(menu("1001", "123456", "CK01"), R.id.send_output, SendckMain.class);
        // Ships 2 boxes and 3 bottles of water without a request, choosing the first out depot and
        // the first in depot.
        pick(ck, R.id.sp_dcck_ck, 1);
        pick(ck, R.id.sp_drck_ck, 1);
        SendckSecond out = second(ck, R.id.tv_dbsqnext_ck, SendckSecond.class);
        enter(scan(out, WATER), "2", "3");
        submit(out);
        String no = server.orders("DistributeOut").get(0).getJSONObject("head").getString("cNo");
        PeisongMain m = menu("2001", "123456", "CK03");
        // dj_thirteen is switched on for the receiving store before its receipt screen opens.
        app.getSharedPreferences("cksettings", 0).edit().putBoolean("dj_thirteen", true).commit();
        SendrkMain rk = open(m, R.id.send_input, SendrkMain.class);
        importOrder(rk, R.id.btn_dbrk_dr, Send_list.class, no);
        SendckSecond in = second(rk, R.id.tv_dbsqnext_rk, SendckSecond.class);
        // Counting 2 boxes and no bottles books 48 instead of the 51 shipped; the screen shows it
        // as 48.0 before submitting.
        edit(in, "G001", "2", "0");
        assertEquals("48.0", ((TextView) in.findViewById(R.id.tv_dbsqshj)).getText().toString());
        submit(in);
        JSONObject r = server.orders("DistributeIn").get(0);
        assertEquals(no + " 48", r.getJSONObject("head").getString("cDeployOutId") + " " + r.getJSONArray("lines").getJSONObject(0).getInt("cReqNum"));
        assertEquals(168, server.stock("G001", "", "CK03"), 0);
        assertEquals(1, server.order("DistributeOut", no).getJSONObject("head").getInt("cCallNum"));
        assertPrinted("2016", r.getJSONObject("head").getString("cNo"));
    }

    /** Opens the request screen for the first depot of another store. */
    SendckSecond requestScreen(PeisongMain m) {
        SendsqMain sq = open(m, R.id.send_req, SendsqMain.class);
        pick(sq, R.id.sp_dcck, 1);
        pick(sq, R.id.sp_drck, 1);
        return second(sq, R.id.tv_dbsqnext, SendckSecond.class);
    }

    /** Requests 2 boxes and 3 bottles of water, 5 bags of noodles and 15 notebooks from the first depot of another store. */
    String request(PeisongMain m) throws Exception {
        SendckSecond s = requestScreen(m);
        enter(scan(s, WATER), "2", "3");
        enter(scan(s, NOODLES), "0", "5");
        enter(scan(s, NOTEBOOK), "0", "15");
        submit(s);
        // Reads the first stored request, which is the one just made, since each test starts a
        // fresh server.
        return server.orders("DistributeApply").get(0).getJSONObject("head").getString("cNo");
    }

    @Test
    public void footerTapAndHashKeyInTheCountKeepTheRequestScreenAlive() throws Exception {
        SendckSecond s = requestScreen(menu("2001", "123456", "CK03"));
        // Searching 690 fills the more-goods list with over two rows. Tapping its last row must
        // leave the list showing.
        search(s.findViewById(R.id.search_dbsq), "690");
        ListView found = s.findViewById(R.id.moregoods_dbsq);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() > 2);
        tap(found, found.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, found.getVisibility());
        Dialog d = scan(s, WATER);
        // A count containing # is refused with a toast, and the count dialog stays open.
        enter(d, "2#", "3");
        assertEquals("请输入有效数字", toast());
        assertTrue(d.isShowing());
    }
}
