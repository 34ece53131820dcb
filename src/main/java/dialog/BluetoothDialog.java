/*
 * Shows a dialog that turns Bluetooth on, discovers nearby devices and lists them. Tapping a row
 * starts pairing, or, if the device is already bonded, opens an RFCOMM socket into BaseApp.socket
 * and saves the device address. init registers a broadcast receiver. That receiver appends each
 * found device to two lists that share indexes: maps for the list adapter and devices for
 * connecting. The adapter reports taps to handler as what 1 plus the row index. onStop unregisters
 * the receiver and cancels discovery.
 */
package dialog;

import adapter.BtListAdapter;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gprinter.command.EscCommand;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class BluetoothDialog extends Dialog {
    ListView listView;
    /**
     * Row data for BtListAdapter, one map per found device with keys "dname" and "daddress". Row i
     * here and device i in listd describe the same device.
     */
    ArrayList<HashMap<String, String>> list;
    BtListAdapter btListAdapter;
    Context context;
    Button printBtn;
    BluetoothAdapter adapter;
    BtoothBroadRec btoothBroadRec;
    /**
     * Address of the last tapped row, written to preferences once that device is bonded.
     */
    String bAddress = "";

    /**
     * Devices in discovery order, kept in step with list so a row index picks the matching
     * BluetoothDevice.
     */
    ArrayList<BluetoothDevice> listd;

    public BluetoothDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_main);
        // init runs after setContentView because its findViewById calls need the inflated layout.
        init();
    }

    public void init() {
        listd = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        list = new ArrayList<>();
        // handler is a field initialised at declaration, so it already exists when the adapter
        // receives it here.
        btListAdapter = new BtListAdapter(list, context, handler);
        printBtn = (Button) findViewById(R.id.printBtn);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReceipt3();
            }
        });
        listView.setAdapter(btListAdapter);
        btoothBroadRec = new BtoothBroadRec();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver is registered on the outer context, not the dialog, so it stays live until
        // onStop unregisters it.
        context.registerReceiver(btoothBroadRec, filter);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and lists nothing.
        if (adapter == null) {
            return;
        }
        // enable() returns before Bluetooth is on; discovery then starts on STATE_ON.
        adapter.enable();
        adapter.startDiscovery();
    }

    public void stopBt() {
        if (null != adapter) {
            adapter.cancelDiscovery();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here matches the registerReceiver in init.
        context.unregisterReceiver(btoothBroadRec);
        stopBt();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Receives row taps from BtListAdapter: what 1 with obj the row index as a string, e.g. "2"
     * for the third found device. A device in BOND_BONDING matches neither case and is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String str = (String) msg.obj;
                int index = Integer.parseInt(str);
                HashMap<String, String> map = list.get(index);
                final BluetoothDevice device = listd.get(index);
                bAddress = map.get("daddress");
                int connectState = device.getBondState();
                Log.i("对蓝牙连接进行处理", "处理：" + connectState);
                switch (connectState) {
                    case BluetoothDevice.BOND_NONE:
                        // 未配对，则配对
                        Method createBondMethod = null;
                        try {
                            // createBond is reached through reflection. Pairing is only started
                            // here: once it finishes, a second tap on the now-bonded row connects.
                            createBondMethod = BluetoothDevice.class.getMethod("createBond");
                            createBondMethod.invoke(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // connect blocks, so it runs off the main thread. It logs an IOException
                        // instead of throwing it, so the address is saved and the dialog closed
                        // whether or not the socket opened.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connect(device);
                            }
                        }).start();
                        // The address goes to the "cksettings" preferences under "macAddress".
                        SharedPreferences sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("macAddress", bAddress);
                        editor.commit();
                        dismiss();
                        break;
                }


            }
        }
    };

    /**
     * Builds a small ESC/POS test receipt with the GPrinter EscCommand builder: kanji mode,
     * centred text and print modes. It then turns the Vector of boxed Bytes into a primitive
     * byte[] via Byte[] and ArrayUtils.toPrimitive, so the bytes can be Base64-encoded. The toast
     * is shown once these steps finish.
     */
    public void sendReceipt3() {
        EscCommand esc = new EscCommand();
        esc.addSelectKanjiMode();
        //选择对齐模式
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("测试\n"); // 打印文字
        esc.addPrintAndLineFeed();

        Vector<Byte> datas = esc.getCommand();
        Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
        byte[] bytes = ArrayUtils.toPrimitive(Bytes);
        Base64.encodeToString(bytes, Base64.DEFAULT);
        Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
    }


    /**
     * Handles discovery results and adapter state changes for the dialog's lifetime.
     */
    class BtoothBroadRec extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("action", "state:" + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                findDevice(intent);

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing, so it can never equal STATE_ON.
                // Discovery restarts only when the adapter has actually come on.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    adapter.startDiscovery();
                }
            } else if (action
                    .equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {

            }

        }

        /**
         * Every ACTION_FOUND appends a row, so a device reported twice is listed twice. getName
         * can be null for an unnamed device, and the map then stores null.
         */
        public void findDevice(Intent intent) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            HashMap<String, String> map = new HashMap<>();
            map.put("dname", device.getName());
            map.put("daddress", device.getAddress());
            Log.e("dname", "dname:" + device.getName());
            list.add(map);
            listd.add(device);

            // The adapter reads list directly, so it must be told after each append.
            btListAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Opens a blocking RFCOMM connection on the well-known Serial Port Profile UUID and stores the
     * socket in the shared BaseApp.socket. Call it off the main thread. The Bluetooth LE feature
     * check is only logged.
     */
    public void connect(BluetoothDevice device) {


        // 设备是否支持蓝牙低功耗
        boolean c = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        Log.e("ccc", "cc:" + c);
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            BaseApp.socket = device
                    .createRfcommSocketToServiceRecord(uuid);

            BaseApp.socket.connect();

            // Toast needs the main looper, so the success message is posted through handler, not
            // shown from this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Same SPP connection as connect, but the socket comes from
     * createInsecureRfcommSocketToServiceRecord, reached through reflection. Any failure is
     * logged, and BaseApp.socket keeps whatever the reflective call returned.
     */
    public void connectTwo(BluetoothDevice device) {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
            BaseApp.socket = (BluetoothSocket) m.invoke(device, uuid);
            BaseApp.socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects on RFCOMM channel 1 through the reflective createRfcommSocket instead of an SDP
     * lookup by UUID.
     */
    public void connectToPrinter(BluetoothDevice device) {
        try {
            // Discovery is cancelled first because, per the Android Bluetooth guidance, an ongoing
            // discovery slows connection attempts.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();


            if (BaseApp.socket != null) {
                // The previous shared socket is closed before being replaced, so only one
                // connection stays open.
                BaseApp.socket.close();
            }
            try {
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                BaseApp.socket = (BluetoothSocket) m.invoke(device, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (BaseApp.socket != null) {
                BaseApp.socket.connect();
            }


        } catch (IOException e) {
            e.printStackTrace();

        }
    }
}
