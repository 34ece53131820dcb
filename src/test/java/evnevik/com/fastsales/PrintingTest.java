/*
 * Checks what the app sends to a Bluetooth receipt printer. Before each test, a printer is bonded
 * in the shadow adapter, and its RFCOMM socket gets an output stream that copies every byte into
 * printed. printedText decodes those bytes as GB18030 for the assertions. Tests turn printing on
 * through the cksettings preferences and open a grid cell so the app connects. They then run a
 * sale, transfer, handover or reprint and look for expected lines on the slip. The failure cases
 * check that an absent or silent printer is reported, and that a handover still completes without
 * one.
 */
package evnevik.com.fastsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import apputil.DeviceListAcitivity;
import calbevia.DbckSecond;
import dialog.SaleTypeDialog;
import dialog.SendTypeDialog;
import salelist.GoodsListMain;
import salelist.SettlleRetailType;
import salequery.SaleQuery;
import salequery.SaleQueryDetail;
import uimain.AppSettingTwo;
import uimain.ExchangeMain;
import uimain.KaidanMain;

public class PrintingTest extends AppTestBase {
    /**
     * Address of the single bonded printer; usePrinter stores it as the default device.
     */
    private static final String ADDR = "00:11:22:33:44:55";
    /**
     * Collects every byte written to the printer socket. JUnit 4 creates a new test instance per
     * method, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** A bonded printer whose RFCOMM socket keeps every byte the app writes. */
    @Before
    public void bondPrinter() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(ADDR);
        shadowOf(printer).setName("GP-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // The shadow socket takes a PipedOutputStream. Overriding both write methods sends the
        // bytes to printed instead, so the pipe is never connected.
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }
        });
    }

    private String printedText() {
        // Control bytes in the stream decode as stray characters, so assertions only search for
        // substrings.
        return new String(printed.toByteArray(), Charset.forName("GB18030"));
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("cksettings", 0);
    }

    /**
     * Turns printing on with the bonded address, a paper width and a header line, all written to
     * cksettings.
     */
    private void usePrinter(String type) {
        settings().edit().putBoolean("print_one", true).putString("deviceAddr", ADDR)
                .putString("print_type", type).putString("printHead", "鑫源商行").commit();
    }

    /** Opens a grid cell and waits for the socket that getBtStatus opens. */
    private void openConnected(MainActivity main, int cell) {
        tap(main.findViewById(R.id.gridview), cell);
        // checkOs turning false is taken as the sign that the socket is open. The
        // unanswered-printer test shows it is true again after a failed connect.
        waitFor(() -> !MainActivity.printService.checkOs());
    }

    @Test
    public void printerIsChosenInSettingsAndConnectedFromTheGrid() {
        MainActivity main = home("1001", "123456");
        tap(main.findViewById(R.id.gridview), 12);
        AppSettingTwo set = next(main, AppSettingTwo.class);
        // Waits until the depots have been stored, so the page has finished loading before its
        // printer section is used.
        waitFor(() -> !settings().getString("jsonDepots", "").isEmpty());
        set.findViewById(R.id.setting_four).performClick();
        ((TextView) set.findViewById(R.id.print_one)).performClick();
        ((TextView) set.findViewById(R.id.printHead)).setText("鑫源商行");
        set.findViewById(R.id.save).performClick();
        // Printing turned on with a header but no device is refused.
        assertEquals("请设置默认打印机...", toast());
        set.findViewById(R.id.print_type_one).performClick();
        DeviceListAcitivity list = next(set, DeviceListAcitivity.class);
        ListView devices = list.findViewById(R.id.device_list);
        // Each device row shows the bonded name above its address.
        assertTrue(screenText(devices).contains("GP-58\n" + ADDR));
        tap(devices, 0);
        assertTrue(list.isFinishing());
        set.findViewById(R.id.save).performClick();
        assertEquals("保存成功", toast());
        assertEquals(ADDR, settings().getString("deviceAddr", ""));
        assertTrue(settings().getBoolean("print_one", false));
        assertEquals("80mm", settings().getString("print_type", ""));
        assertEquals("鑫源商行", settings().getString("printHead", ""));
        // A new home screen reads the saved settings and connects when cell 1 is tapped.
        openConnected(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
    }

    @Test
    public void saleIsReprintedFromTheQueryOn58mmPaper() throws Exception {
        MainActivity main = home("1001", "123456");
        usePrinter("58mm");
        JSONObject head = new JSONObject().put("cCustNo", "HZ001").put("cDepNo", "D01").put("cDepotNo", "CK01")
                .put("cRDepotNo", "CK02").put("cMkUserNo", "1001").put("cOrderStatus", 1).put("cBillType", 1)
                .put("cPayType", 3).put("cPay", 0).put("cReduce", 0).put("cSalesType", 0);
        // The sale is posted straight to the API with G001 at 3 × 2.5 and G002 at 2 × 4. The
        // slip's subtotals must therefore read 7.5 and 8.0, with a total of 15.5.
        String no = post("AddCustSale", new JSONObject().put("jsonOrderHead", head)
                .put("jsonOrderDetail", new JSONArray().put(line("G001", 3, 2.5)).put(line("G002", 2, 4)))).getString("strSaleId");
        openConnected(main, 1);
        SaleQuery query = next(main, SaleQuery.class);
        query.findViewById(R.id.query).performClick();
        ListView rows = query.findViewById(R.id.xscx_listview);
        // The query lists the new sale's number once loaded, and row 0 is that sale.
        waitFor(() -> screenText(rows).contains(no));
        tap(rows, 0);
        SaleQueryDetail detail = next(query, SaleQueryDetail.class);
        waitFor(() -> screenText(detail.getWindow().getDecorView()).contains("矿泉水550ml"));
        // tv_dy_3 reprints the sale, and the detail screen closes once the print is done.
        detail.findViewById(R.id.tv_dy_3).performClick();
        String text = printedText();
        assertTrue(toast(), toast().startsWith("打印完成"));
        for (String s : new String[] {"鑫源商行", "销售单", "单号：" + no, "客户：华联超市", "矿泉水550ml", "条码:6901234567892",
                "数量:3.0 单价:2.5 小计:7.5", "红烧牛肉面", "数量:2.0 单价:4.0 小计:8.0", "总计:15.5"}) {
            // The assertion message names the absent string and includes the whole decoded slip.
            assertTrue(s + " in " + text, text.contains(s));
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void saleWithABoxIsPrintedOn80mmPaper() throws Exception {
        MainActivity main = home("1001", "123456");
        usePrinter("80mm");
        openConnected(main, 0);
        GoodsListMain g = next(started(main, KaidanMain.class), GoodsListMain.class);
        // One line of G001 is added through the sales helper. The slip must show 26.0 units and a
        // subtotal of 52.0, which is 26 at 2.0 each.
        SalesOrderTest.addLine(g, "6901234567892", "1", "2");
        g.findViewById(R.id.main_right_tv).performClick();
        dialog(SendTypeDialog.class).findViewById(R.id.save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Saving the send type brings up an alert, and its negative button goes on to the printed
        // order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast("打印完成");
        String text = printedText();
        assertTrue(text, text.contains("数量: 26.0") && text.contains("小计: 52.0"));
    }

    @Test
    public void transferInSlipIsPrintedOn80mmPaper() throws Exception {
        MainActivity main = home("1001", "123456");
        usePrinter("80mm");
        settings().edit().putBoolean("dj_ten", true).commit();
        JSONObject head = new JSONObject().put("cOutDepNo", "D01").put("cOutDepotNo", "CK01").put("cInDepNo", "D01")
                .put("cInDepotNo", "CK02").put("cMkUserNo", "1001").put("cOrderStatus", 1).put("cApplyId", "");
        // An outbound transfer of five G002 from CK01 to CK02 is posted first, and the inbound
        // screen loads it by its number.
        String out = post("AddDeployOut", new JSONObject().put("jsonDeployHead", head)
                .put("jsonDeployDetail", new JSONArray().put(line("G002", 5, 3.5)))).getString("strDeployId");
        openConnected(main, 3);
        Intent intent = new Intent(app, DbckSecond.class).putExtra("type", "inDep").putExtra("intent_from", 5)
                .putExtra("cNo", out).putExtra("from", "总店主仓").putExtra("to", "总店退货仓")
                .putExtra("name_dc", "CK01").putExtra("name_dr", "CK02").putExtra("dpno_dc", "D01")
                .putExtra("dpno_dr", "D01").putExtra("note", "");
        // DbckSecond is opened directly with the extras the inbound flow reads: the outbound bill,
        // both depots and both stores.
        DbckSecond in = Robolectric.buildActivity(DbckSecond.class, intent).setup().get();
        waitFor(() -> screenText(in.getWindow().getDecorView()).contains("红烧牛肉面"));
        in.findViewById(R.id.tv_dbsqssave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("打印完成");
        // The server assigns the inbound bill number, so it is read from the recorded DeployIn
        // order before the slip is checked.
        String id = server.orders("DeployIn").get(0).getJSONObject("head").getString("cNo");
        String text = printedText();
        for (String s : new String[] {"鑫源商行\n\n调拨入库单", id, "总店主仓", "总店退货仓", "红烧牛肉面\n", "HSNRM       5.0\n", "5.0       1\n"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        // The barcode command for that number is rebuilt with the same arguments and searched for
        // in the raw output. ISO-8859-1 maps each byte to one char, so both sides keep their exact
        // bytes.
        String bar = new String(BaseApp.getCodeBarCommand(id, 73, 2, 70, 2, 0), StandardCharsets.ISO_8859_1);
        assertTrue(new String(printed.toByteArray(), StandardCharsets.ISO_8859_1).contains(bar));
    }

    @Test
    public void handoverSlipCarriesTheShiftTotals() throws Exception {
        MainActivity main = home("1001", "123456");
        usePrinter("80mm");
        settings().edit().putBoolean("dj_eleven", true).commit();
        // The receipt carries cMkUserNo 1001 and no token, so it counts as this user's cash and
        // brings the money total to 88.5.
        post("AddReceipts", new JSONObject().put("jsonReceipts", new JSONObject().put("cCustNo", "HZ001")
                .put("cBillType", 1).put("cPayType", 0).put("cPay", 88.5).put("cMkUserNo", "1001")));
        openConnected(main, 10);
        ExchangeMain ex = next(main, ExchangeMain.class);
        waitFor(() -> ((TextView) ex.findViewById(R.id.money)).getText().toString().equals("88.5"));
        ex.findViewById(R.id.next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Printing follows the confirmed handover, so the test waits for the slip title rather
        // than a toast.
        waitFor(() -> printedText().contains("交接班"));
        String text = printedText();
        assertTrue(text, text.contains("鑫源商行\n") && text.contains("现金:    收:88.5") && text.contains("总计: 收:88.5"));
        assertFalse(app.getSharedPreferences("exchangeSet", 0).getString("lasttime", "").isEmpty());
    }

    @Test
    public void printerThatDoesNotAnswerIsReported() throws Exception {
        MainActivity main = home("1001", "123456");
        usePrinter("80mm");
        // Making this socket's connect throw simulates a printer that does not answer.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR).createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("printer off"));
        socket.close();
        tap(main.findViewById(R.id.gridview), 1);
        waitForToast("请重新连接打印机...");
        // checkOs is true again after the failed connect.
        assertTrue(MainActivity.printService.checkOs());
    }

    @Test
    public void withoutABoundPrinterTheUserIsToldToConnectOne() {
        // print_one is on but no deviceAddr is stored, so the home screen toasts that no printer
        // is bound.
        settings().edit().putBoolean("print_one", true).putBoolean("dj_eleven", true).commit();
        MainActivity main = home("1001", "123456");
        assertEquals("没有绑定打印机", toast());
        GridView grid = main.findViewById(R.id.gridview);
        tap(grid, 10);
        ExchangeMain ex = next(main, ExchangeMain.class);
        ex.findViewById(R.id.next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast("请重新连接打印机...");
        // Nothing reaches the printer, yet the handover still stores its time.
        assertEquals(0, printed.size());
        assertFalse(app.getSharedPreferences("exchangeSet", 0).getString("lasttime", "").isEmpty());
    }

    @Test
    public void vipPaymentTakenBackBeforeRetailCheckoutIsNotPrinted() {
        MainActivity main = home("1001", "123456");
        usePrinter("80mm");
        settings().edit().putBoolean("dj_twenty_one", true).commit();
        openConnected(main, 0);
        GoodsListMain g = next(started(main, KaidanMain.class), GoodsListMain.class);
        dialog(SaleTypeDialog.class).findViewById(R.id.lingshou).performClick();
        // Choosing this customer makes checkout load a stored-value balance of 300.0.
        SalesOrderTest.choose(SalesOrderTest.customers(g), "张三");
        search(g.findViewById(R.id.edit_query), "6902345678903");
        waitClock(() -> ((ListView) g.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        g.findViewById(R.id.main_right_tv).performClick();
        SettlleRetailType r = dialog(SettlleRetailType.class);
        waitFor(() -> ((TextView) r.findViewById(R.id.vip_remain)).getText().toString().equals("300.0"));
        // Entering 2 from the balance and then setting it back to 0 takes the stored-value payment
        // back, and cash then covers the sale.
        SalesOrderTest.pay(r, R.id.vip_rl, "2");
        SalesOrderTest.pay(r, R.id.vip_rl, "0");
        SalesOrderTest.pay(r, R.id.money_rl, null);
        r.findViewById(R.id.collection).performClick();
        waitForToast("打印完成");
        // The slip must not list a stored-value payment, because that amount ended at zero.
        assertFalse(printedText(), printedText().contains("储值"));
    }
}
