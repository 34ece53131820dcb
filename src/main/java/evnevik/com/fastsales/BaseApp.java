/*
 * Keeps session and connection state in public static fields that any class can read and write.
 * Alongside them are helpers for the server's result envelope, number and time conversion,
 * print-column padding, Bluetooth printer sockets, ESC/POS barcode bytes and feedback tones. Only
 * readJsonResult and getJson use instance state: they share the json field, so a caller reads
 * getJson on the same object right after readJsonResult, and separate objects keep their replies
 * apart.
 */
package evnevik.com.fastsales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * 全局登录信息和公共工具方法。A plain class (new BaseApp()); BaseApplication is the Application.
 */
public class BaseApp {
    public static String INFOTAG = "FastSales:";
    // 服务器地址，null 时登录前重新查询
    public static String strHost = null;
    public static String strPort;
    public static String strUrl;
    public static String tcpPort;
    public static String UserSession;
    // 登录工号，也是本地数据库名；null 为内存数据库
    public static String LOGINNO = null;
    public static String LOGINNAME;
    public static String DEPNO;
    public static String LOGINROLE;
    public static String LogicCode;
    public static int CHECKDAY;
    // 服务器时间减本机时间(ms)
    public static long timeLong = 0;
    public static int versionId;
    // 选中的营业员，-1 为未选
    public static int clerkNum = -1;
    public static String loadingStr = "正在加载...";
    public static BluetoothSocket socket;

    /**
     * UUID passed to createRfcommSocketToServiceRecord in connect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * One generator shared by all instances, created on first use.
     */
    private static ToneGenerator toneGenerator;
    private JSONObject json;

    /**
     * Reads {"result":["<json text>", true|false]}; never throws. On bad input getJson() gives
     * {"strMsg": raw text}.
     */
    public boolean readJsonResult(String str) {
        try {
            // Example: {"result":["{\"a\":1}",true]} yields element 0 as a String, which is
            // reparsed into {"a":1}, and the method returns true; an element that is already a
            // JSONObject is kept as is. A missing "result", an array shorter than two or an
            // unreadable flag all fall to the catch.
            JSONArray array = new JSONObject(str).getJSONArray("result");
            Object data = array.get(0);
            json = data instanceof JSONObject ? (JSONObject) data : new JSONObject(data.toString());
            return array.getBoolean(1);
        } catch (Exception e) {
            json = new JSONObject();
            try {
                // String.valueOf turns a null input into "null", so the fallback still holds text.
                json.put("strMsg", String.valueOf(str));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    // 保留两位小数
    public static Float FloatToInt(float f) {
        // Rounds through double: 3.14159f gives 314.159, rounded to 314, and is returned as 3.14.
        return (float) (Math.round(f * 100d) / 100d);
    }

    public float floatDecimal(double d) {
        return (float) (Math.round(d * 100) / 100d);
    }

    public float strToFloat(String str) {
        // A null str throws NullPointerException here, and non-numeric text throws
        // NumberFormatException from parseFloat.
        if (str.equals("")) {
            return 0;
        }
        return Float.parseFloat(str);
    }

    /**
     * type 1: "Y-M-D H:m:s" (local time) to the server form "/Date(ms+0800)/"; "" if unreadable.
     */
    public String getTime(int type, String dateTime) {
        if (type != 1) {
            return dateTime;
        }
        try {
            // Single-letter fields accept both padded and unpadded numbers; ms follows the
            // device's default time zone, while "+0800" is fixed text.
            long ms = new SimpleDateFormat("yyyy-M-d H:m:s").parse(dateTime).getTime();
            // %013d left-pads the milliseconds with zeros to 13 digits.
            return "/Date(" + String.format("%013d", ms) + "+0800)/";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //数组string变int
    public int[] timeInt(String[] strings) {
        int[] ints = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            // Any non-numeric element throws NumberFormatException; {"08", "30"} gives {8, 30}.
            ints[i] = Integer.parseInt(strings[i]);
        }
        return ints;
    }

    // 补空格到 width 个打印列，中文占两列，不截断
    public String addSpace(String str, int width) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Example: "苹果a" counts 2 + 2 + 1 = 5 columns, so width 8 appends three spaces; text
            // already at or past width is returned unchanged.
            length += isChineseChar(str.substring(i, i + 1)) ? 2 : 1;
        }
        StringBuilder sb = new StringBuilder(str);
        for (int i = length; i < width; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    // 打印机按 GBK 双字节(两列宽)输出的字符
    public boolean isChineseChar(String oneChar) {
        // GBK encodes ASCII in one byte and Chinese characters in two; characters GBK cannot
        // encode become a single '?' byte and count as one column.
        return oneChar.getBytes(Charset.forName("GBK")).length > 1;
    }

    // 登录超时，回到登录界面
    public void outTimeLogin(Context context) {
        // Starts the login screen without finishing the caller.
        context.startActivity(new Intent(context, LoginActiity.class));
    }

    // 连接蓝牙打印机，失败返回 null
    public BluetoothSocket connect(String macAddress) {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
            BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                // connect blocks until the link is up or fails, so this method belongs off the UI
                // thread.
                bluetoothSocket.connect();
            } catch (IOException e) {
                try {
                    // The socket is closed before the exception is rethrown, and the outer catch
                    // turns that failure into null.
                    bluetoothSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                throw e;
            }
            return bluetoothSocket;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ESC/POS barcode: GS h height, GS w width, GS f HRI font, GS H HRI position, GS k m n data
     * (m 73 = CODE128, code set B).
     */
    public static byte[] getCodeBarCommand(String data, int m, int w, int h, int font, int pos) {
        // For CODE128 the "{B" prefix picks code set B and counts in the length byte, so "123"
        // becomes 5 bytes with length 5; other m values send the data as is.
        byte[] code = ((m == 73 ? "{B" : "") + data).getBytes(Charset.forName("US-ASCII"));
        // The 16 header bytes are four three-byte settings plus the four-byte GS k m n prefix.
        byte[] cmd = new byte[16 + code.length];
        byte[] head = {0x1D, 0x68, (byte) h, 0x1D, 0x77, (byte) w, 0x1D, 0x66, (byte) font,
                0x1D, 0x48, (byte) pos, 0x1D, 0x6B, (byte) m, (byte) code.length};
        System.arraycopy(head, 0, cmd, 0, head.length);
        System.arraycopy(code, 0, cmd, head.length, code.length);
        return cmd;
    }

    /**
     * 提示音: 0 启动, 2 失败/无结果, 3 多条结果, 4 网络/服务器错误, 5 唯一结果.
     */
    public void playMusic(Context context, int n) {
        int tone;
        switch (n) {
            case 0:
                tone = ToneGenerator.TONE_PROP_BEEP;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_NACK;
                break;
            case 3:
                tone = ToneGenerator.TONE_PROP_BEEP2;
                break;
            case 4:
                tone = ToneGenerator.TONE_SUP_ERROR;
                break;
            case 5:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            default:
                // Any other n, including 1, plays nothing.
                return;
        }
        try {
            if (toneGenerator == null) {
                // Volume 100 is the top of ToneGenerator's 0–100 range.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
            toneGenerator.startTone(tone, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
