/*
 * Formats receipts as printer command bytes plus GBK-encoded text and streams them to a Bluetooth
 * printer. createSocket reads the paper width and then opens the connection on a worker thread,
 * storing the output stream that printText writes to; checkOs and closeSocket inspect and release
 * that stream. Both print methods depend on is58mm, which only getPrintType sets, so createSocket
 * must run before printing. They loop over the configured number of copies, writing header, item
 * rows, totals, shop details from preferences and a footer. addSpace pads the text columns, and
 * printer commands come from static Command arrays whose bytes are changed in place before
 * sending.
 */
package apputil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.ShowGoodsInfo;

import org.json.JSONException;
import org.json.JSONObject;

import printer.Command;
import printer.PrinterCommand;

public class PrintService implements PrintTypeModel {
    BluetoothAdapter bluetoothAdapter;
    /**
     * Both stay null until a connection succeeds; they are assigned on the worker thread started
     * by createSocket.
     */
    BluetoothSocket clientSocket;
    OutputStream os;
    /**
     * Selects the 32-dash narrow layout when true and the 48-dash wide layout otherwise.
     */
    private boolean is58mm = false;
    Context context;
    /**
     * Own instance used for connect and isChineseChar.
     */
    private BaseApp baseApp;
    /**
     * Preferences file "cksettings" holds the device address, paper type, copy count and shop
     * details.
     */
    private SharedPreferences sp;

    /**
     * Only warns when no printer address is stored and print_one is on; it opens no connection.
     */
    public PrintService(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        baseApp = new BaseApp();
        sp = context.getSharedPreferences("cksettings", context.MODE_PRIVATE);
        if (sp.getString("deviceAddr", "").equals("") && sp.getBoolean("print_one", false)) {
            Toast.makeText(context, "没有绑定打印机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored deviceAddr is checked only for emptiness, while the connection itself uses the
     * address argument.
     */
    public void createSocket(final String address) {
        getPrintType();
        if (sp.getString("deviceAddr", "").equals("")) {
            Toast.makeText(context, "没有绑定打印机", Toast.LENGTH_SHORT).show();
        } else {
            // The connection runs off the calling thread, so this method returns before os is set;
            // printing straight after it can still find os null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // BaseApp.connect closes the socket itself when the connection fails.
                        clientSocket = baseApp.connect(address);
                        // A null socket is turned into an IOException so that both failure paths
                        // show the same reconnect toast.
                        if (clientSocket == null) {
                            throw new IOException("connect failed");
                        }

                        os = clientSocket.getOutputStream();
                    } catch (IOException e) {
                        // The toast is posted to the main looper because this catch block runs on
                        // the worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "请重新连接打印机...", Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Returns true when there is no stream, meaning the connection has not completed or has
     * failed.
     */
    public boolean checkOs() {
        if (os == null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Closes nothing unless both socket and stream exist; if os.close throws, the socket stays
     * open and clientSocket keeps its value.
     */
    public void closeSocket() {
        if (clientSocket != null) {
            if (os != null) {
                try {
                    os.close();
                    clientSocket.close();

                    clientSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Any value other than exactly "58mm", including an empty or missing one, selects the wide
     * layout.
     */
    public void getPrintType() {
        String type = sp.getString("print_type", "");
        if (type.equals("58mm")) {
            is58mm = true;
        } else {
            is58mm = false;
        }
    }

    /**
     * 打印文字
     */
    public void printText(byte[] b) {
        // Requires os to be set by a completed createSocket; write errors are only logged, so
        // callers never learn about them.
        try {
            os.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印文字
     */
    private void SendDataByte(byte[] b) {
        // Goes through the static MainActivity.printService, so the bytes reach that instance's
        // stream, whichever instance calls.
        MainActivity.printService.printText(b);
    }

    /**
     * Pads str with spaces so it fills width print columns, counting characters that isChineseChar
     * accepts as two columns and all others as one.
     */
    public String addSpace(String str, int width) {
        Log.e("error", "str:" + str);
        int addLength = 0;
        String returnStr = str;
        String[] ss = str.split("");
        // Counting starts at index 1, so the first element of the split array is never counted.
        for (int j = 1; j < ss.length; j++) {
            if (baseApp.isChineseChar(ss[j])) {
                addLength += 2;
            } else {
                addLength += 1;
            }
            // Counting stops once width is reached, so a longer string comes back unchanged:
            // neither padded nor cut.
            if (addLength >= width) {
                break;
            }
        }
        // With two one-column characters counted and width 5, three spaces are added; with two
        // Chinese characters counted (4 columns), one is added.
        for (int i = 0; i < width - addLength; i++) {
            returnStr += " ";

        }
        return returnStr;
    }


    /**
     * Prints the copies of a delivery slip: a large centred title, a barcode with its text,
     * from/to and person/time lines, then one block per item and a quantity total.
     */
    @Override
    public boolean calbeViaAndPeisongPrint(JSONObject extrasjson) {


        try {
            // "list" must hold an ArrayList of ShowGoodsInfo put into the JSON object directly; a
            // wrong type throws ClassCastException, which is not caught here.
            ArrayList<ShowGoodsInfo> list = (ArrayList<ShowGoodsInfo>) extrasjson.get("list");
            SendDataByte(Command.ESC_Init); // 复位打印机
            SendDataByte(Command.LF);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
            String timeStr = df.format(new Date());
            int printCount = 1;
            // When yj_seven is on, exactly one copy is printed; otherwise the stored printCount is
            // used, and zero or less prints no copies.
            if (!sp.getBoolean("yj_seven", false)) {
                printCount = sp.getInt("printCount", 1);
            }
            for (int i = 0; i < printCount; i++) {
                SendDataByte(new byte[]{});
                //居中，放大字体
                Command.ESC_Align[2] = 0x01;
                // Command.ESC_Align is a shared static array, so each send carries whatever byte
                // was written last; resetting it to 0x00 after the title keeps later text left
                // aligned.
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                SendDataByte(Command.GS_ExclamationMark);
                SendDataByte((extrasjson.getString("title") + "\n").getBytes("GBK"));
                SendDataByte(("\n").getBytes("GBK"));
                //左对齐，正常字体
                Command.ESC_Align[2] = 0x00;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                SendDataByte(Command.GS_ExclamationMark);
                //条形码
                SendDataByte(BaseApp.getCodeBarCommand((extrasjson.getString("barCode")), 73, 2, 70, 2, 0));
                SendDataByte(("" + extrasjson.getString("barCode") + "\n").getBytes("GBK"));
                // Rebuilt on every copy and reused as the separator after every item; it carries
                // no newline.
                StringBuffer sp1 = new StringBuffer();
                // The narrow layout pads the first columns to 11 and 9, and the wide one to 13 and
                // 11.
                if (is58mm) {
                    SendDataByte(("" + addSpace(extrasjson.getString("from"), 11) + "" + extrasjson.getString("to") + "\n").getBytes("GBK"));
                    // An empty psrName falls back to the login name.
                    SendDataByte(("" + addSpace((extrasjson.getString("psrName")).equals("") ? BaseApp.LOGINNAME : extrasjson.getString("psrName"), 9) + "" + timeStr + "\n").getBytes("GBK"));
                    for (int i1 = 0; i1 < 32; i1++) {
                        sp1.append("-");
                    }
                    SendDataByte((sp1 + "").getBytes("GBK"));
                } else {
                    SendDataByte(("" + addSpace(extrasjson.getString("from"), 13) + "" + addSpace(extrasjson.getString("to"), 13) + "\n").getBytes("GBK"));
                    SendDataByte(("" + addSpace(extrasjson.getString("psrName") == null ? BaseApp.LOGINNAME : extrasjson.getString("psrName"), 11) + "" + timeStr + "\n").getBytes("GBK"));
                    for (int i1 = 0; i1 < 48; i1++) {
                        sp1.append("-");
                    }
                    SendDataByte((sp1 + "").getBytes("GBK"));

                }
                for (int j = 0; j < list.size(); j++) {
                    // Total units are packs times pack size plus single units: 3 packs of 10 plus
                    // 2 singles gives 32.
                    float countTemp = list.get(j).getEditCount() * list.get(j).getTwo_count() + list.get(j).getEditCountSingle();

                    // Each item prints its name, then its barcode (the wide layout puts the goods
                    // size first, padded to 10), then a quantity, colour and size line.
                    SendDataByte(("" + list.get(j).getSalename() + "\n").getBytes("GBK"));

                    if (is58mm) {
                        SendDataByte(("" + list.get(j).getBarcode() + "\n").getBytes("GBK"));
                    } else {
                        SendDataByte(("" + addSpace(list.get(j).getGoodsSize(), 10) + "" + list.get(j).getBarcode() + "\n").getBytes("GBK"));
                    }
                    // Collects quantity (padded to 10), colour and size; the units count follows
                    // it after a single space, added only when this string is not empty.
                    String heji3 = "";
                    //数量
                    if (!list.get(j).getSaleNum().equals(""))
                        heji3 += "" + addSpace(list.get(j).getSaleNum(), 10);
                    //颜色
                    if (!list.get(j).getGoodsColor().equals("")) {
                        heji3 += "" + list.get(j).getGoodsColor();
                    }
                    //尺码
                    if (!list.get(j).getGoodsChima().equals("")) {
                        if (list.get(j).equals("")) {
                            heji3 += "" + list.get(j).getGoodsChima();
                        } else {
                            heji3 += "  " + list.get(j).getGoodsChima();
                        }

                    }
                    SendDataByte(("" + (heji3.equals("") ? heji3 : heji3 + " ") + "" + BaseApp.FloatToInt(countTemp) + "\n").getBytes("GBK"));
                    SendDataByte(("" + sp1 + "").getBytes("GBK"));
                    Log.e("", list.get(j).getEditPrice() + "");
                }
                // Recomputes the same per-item units to print a grand total next to the number of
                // item rows.
                float hejitemp = 0;
                for (ShowGoodsInfo goodsInfo : list) {
                    float countTemp = goodsInfo.getEditCount() * goodsInfo.getTwo_count() + goodsInfo.getEditCountSingle();
                    hejitemp += countTemp;
                }

                // Items of 32 and 5 units give "37.0" padded to 9 columns followed by the row
                // count 2.
                SendDataByte(("" + addSpace("" + hejitemp, 9) + "" + list.size() + "\n").getBytes("GBK"));
                SendDataByte(("" + sp1 + "").getBytes("GBK"));
                SendDataByte("\n".getBytes("GBK"));
                // Each shop detail line is printed only when its preference is non-empty.
                if (!sp.getString("phone", "").equals("")) {

                    SendDataByte((sp.getString("phone", "") + "\n").getBytes("GBK"));
                }
                if (!sp.getString("name", "").equals("")) {

                    SendDataByte((sp.getString("name", "") + "\n").getBytes("GBK"));
                }
                if (!sp.getString("address", "").equals("")) {

                    SendDataByte((sp.getString("address", "") + "\n").getBytes("GBK"));
                }

                SendDataByte("\n".getBytes("GBK"));
                // Only the wide layout feeds paper and sends GS_V_m_n after the footer.
                if (is58mm) {
                    SendDataByte("**快销开单器  电话:10000000000**\n".getBytes("GBK"));
                    SendDataByte((new byte[]{}));
                } else {
                    SendDataByte("*******快销开单器  用心服务  10000000000********\n".getBytes("GBK"));
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(10));
                    SendDataByte(Command.GS_V_m_n);
                }
            }
            // Sent once after all copies, with both parameter bytes set to 3 in the shared array.
            Command.ESC_B_m_n[2] = 0x03;
            Command.ESC_B_m_n[3] = 0x03;
            SendDataByte(Command.ESC_B_m_n);
            SendDataByte(Command.ESC_Init); // 复位打印机

            // True means no JSON or encoding error occurred; write failures are swallowed by
            // printText and do not change it.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Prints the copies of a sales receipt: title, receipt number as text only, user and time,
     * item blocks with quantity, price and amount, money totals and handler names.
     */
    @Override
    public boolean saleOutPrint(JSONObject extrasjson) {


        try {
            // Reads the item list from "stagList", which must hold an ArrayList of ShowGoodsInfo
            // put into the JSON object directly.
            ArrayList<ShowGoodsInfo> list = (ArrayList<ShowGoodsInfo>) extrasjson.get("stagList");

            SendDataByte(Command.ESC_Init); // 复位打印机
            SendDataByte(Command.LF);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
            String timeStr = df.format(new Date());
            int printCount = 1;
            if (!sp.getBoolean("yj_seven", false)) {
                printCount = sp.getInt("printCount", 1);
            }
            for (int i = 0; i < printCount; i++) {
                SendDataByte(new byte[]{});
                //居中，放大字体
                Command.ESC_Align[2] = 0x01;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                SendDataByte(Command.GS_ExclamationMark);
                SendDataByte((extrasjson.getString("title") + "\n").getBytes("GBK"));
                SendDataByte(("\n").getBytes("GBK"));
                //左对齐，正常字体
                Command.ESC_Align[2] = 0x00;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                SendDataByte(Command.GS_ExclamationMark);
                SendDataByte(("" + extrasjson.getString("barCode") + "\n").getBytes("GBK"));
                StringBuffer sp1 = new StringBuffer();
                if (is58mm) {
                    // The narrow layout pads the user name to 11 columns; the wide one pads it to
                    // 16.
                    SendDataByte(("" + addSpace(extrasjson.getString("userName"), 11) + "" + timeStr + "\n").getBytes("GBK"));
                    for (int i1 = 0; i1 < 32; i1++) {
                        sp1.append("-");
                    }
                    SendDataByte((sp1 + "").getBytes("GBK"));
                    for (int j = 0; j < list.size(); j++) {

                        float countTemp = list.get(j).getEditCount() * list.get(j).getTwo_count() + list.get(j).getEditCountSingle();

                        if (list.get(j).getGoods_type() == -1) {
                            SendDataByte(("" + list.get(j).getSalename() + "\n").getBytes("GBK"));
                        } else {
                            SendDataByte(("" + list.get(j).getSalename() + "\n").getBytes("GBK"));
                        }

                        // Without a barcode, the colour and size line is printed only if one of
                        // them is non-empty; with a barcode, all three share one line.
                        if (list.get(j).getBarcode().equals("")) {
                            if (!list.get(j).getGoodsColor().equals("") || !list.get(j).getGoodsChima().equals("")) {
                                SendDataByte(("" + list.get(j).getGoodsColor() + " " + list.get(j).getGoodsChima() + "\n").getBytes("GBK"));
                            }

                        } else {
                            SendDataByte(("" + list.get(j).getBarcode() + "  " + list.get(j).getGoodsColor() + " " + list.get(j).getGoodsChima() + "\n").getBytes("GBK"));
                        }
                        // Units, unit price and their product each fill 10 columns: 32 units at
                        // 2.5 print 32, 2.5 and 80.0.
                        SendDataByte(("" + addSpace("" + BaseApp.FloatToInt(countTemp), 10) + "" + addSpace("" + list.get(j).getEditPrice(), 10) + "" + addSpace("" + (list.get(j).getEditPrice() * countTemp), 10) + "\n").getBytes("GBK"));
                        SendDataByte(("" + sp1 + "").getBytes("GBK"));
                    }
                } else {
                    SendDataByte(("" + addSpace(extrasjson.getString("userName"), 16) + "" + timeStr + "\n").getBytes("GBK"));
                    for (int i1 = 0; i1 < 48; i1++) {
                        sp1.append("-");
                    }
                    SendDataByte((sp1 + "").getBytes("GBK"));
                    for (int j = 0; j < list.size(); j++) {
                        float countTemp = list.get(j).getEditCount() * list.get(j).getTwo_count() + list.get(j).getEditCountSingle();

                        if (list.get(j).getGoods_type() == -1) {
                            SendDataByte(("" + list.get(j).getSalename() + "\n").getBytes("GBK"));
                        } else {
                            SendDataByte(("" + list.get(j).getSalename() + "\n").getBytes("GBK"));
                        }
                        SendDataByte(("" + addSpace(list.get(j).getGoodsSize(), 10) + "" + list.get(j).getBarcode() + "\n").getBytes("GBK"));
                        // The wide layout always prints a colour and size line, padded to 14, even
                        // when both are empty.
                        SendDataByte(("" + addSpace(list.get(j).getGoodsColor() + " " + list.get(j).getGoodsChima(), 14) +   "\n").getBytes("GBK"));
                        SendDataByte(("" + addSpace("" + BaseApp.FloatToInt(countTemp), 10) + "" + addSpace("" + list.get(j).getEditPrice(), 10) + "" + addSpace("" + (list.get(j).getEditPrice() * countTemp), 10) + "\n").getBytes("GBK"));
                        SendDataByte(("" + sp1 + "").getBytes("GBK"));
                    }
                }
                if (is58mm) {
                    // Every minus sign is stripped from tuiMoney, so the amount prints as a
                    // positive value.
                    SendDataByte(("" + addSpace(extrasjson.getString("gouMoney"), 10) + "" + extrasjson.getString("tuiMoney").replace("-", "") + "\n").getBytes("GBK"));
                    float hejitemp = 0;
                    for (ShowGoodsInfo goodsInfo : list) {
                        float countTemp = goodsInfo.getEditCount() * goodsInfo.getTwo_count() + goodsInfo.getEditCountSingle();
                        hejitemp += countTemp;
                    }

                    SendDataByte(("" + addSpace("" + hejitemp, 9) + "" + list.size() + "\n").getBytes("GBK"));
                } else {
                    SendDataByte(("" + addSpace(extrasjson.getString("gouMoney"), 13) + "" + extrasjson.getString("tuiMoney").replace("-", "") + "\n").getBytes("GBK"));
                    float hejitemp = 0;
                    for (ShowGoodsInfo goodsInfo : list) {
                        float countTemp = goodsInfo.getEditCount() * goodsInfo.getTwo_count() + goodsInfo.getEditCountSingle();
                        hejitemp += countTemp;
                    }

                    // The unit total is padded to 17 columns here and to 9 in the narrow layout.
                    SendDataByte(("" + addSpace("" + hejitemp, 17) + "" + list.size() + "\n").getBytes("GBK"));
                }
                SendDataByte(("" + sp1 + "").getBytes("GBK"));
                SendDataByte("\n".getBytes("GBK"));

                if (is58mm) {
                    // Both width branches print the same two lines, each pairing the login name,
                    // padded to 10, with findName or sendName.
                    SendDataByte(("" + addSpace(BaseApp.LOGINNAME, 10) + "" + extrasjson.getString("findName") + "\n").getBytes("GBK"));
                    SendDataByte(("" + addSpace(BaseApp.LOGINNAME, 10) + "" + extrasjson.getString("sendName") + "\n").getBytes("GBK"));
                    SendDataByte("\n".getBytes("GBK"));
                } else {
                    SendDataByte(("" + addSpace(BaseApp.LOGINNAME, 10) + "" + extrasjson.getString("findName") + "\n").getBytes("GBK"));
                    SendDataByte(("" + addSpace(BaseApp.LOGINNAME, 10) + "" + extrasjson.getString("sendName") + "\n").getBytes("GBK"));
                    SendDataByte("\n".getBytes("GBK"));
                }
                if (!sp.getString("phone", "").equals("")) {

                    SendDataByte((sp.getString("phone", "") + "\n").getBytes("GBK"));
                }
                if (!sp.getString("name", "").equals("")) {

                    SendDataByte((sp.getString("name", "") + "\n").getBytes("GBK"));
                }
                if (!sp.getString("address", "").equals("")) {

                    SendDataByte((sp.getString("address", "") + "\n").getBytes("GBK"));
                }

                SendDataByte("\n".getBytes("GBK"));
                if (is58mm) {
                    SendDataByte("**快销开单器  电话:10000000000**\n".getBytes("GBK"));
                    SendDataByte((new byte[]{}));
                } else {
                    SendDataByte("*******快销开单器  用心服务  10000000000********\n".getBytes("GBK"));
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(10));
                    SendDataByte(Command.GS_V_m_n);
                }
            }
            Command.ESC_B_m_n[2] = 0x03;
            Command.ESC_B_m_n[3] = 0x03;
            SendDataByte(Command.ESC_B_m_n);
            SendDataByte(Command.ESC_Init); // 复位打印机

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }
}
