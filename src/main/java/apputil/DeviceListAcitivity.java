/*
 * Builds a pick list of Bluetooth devices: paired devices are listed in onCreate, and devices
 * reported by ACTION_FOUND broadcasts are added once the scan button starts discovery. A tap
 * stores the chosen address and closes the screen. addrList runs parallel to the ArrayAdapter's
 * rows, and both grow only through addDevice, so a list position indexes straight into addrList.
 */
package apputil;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import evnevik.com.fastsales.R;

/**
 * 蓝牙打印机选择：列出已配对和扫描到的设备，点击后把地址保存为 cksettings 的 deviceAddr
 */
public class DeviceListAcitivity extends Activity {
    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> adapter;
    /**
     * Addresses in the same order as the adapter's labels; addDevice also uses them as its
     * duplicate check.
     */
    private ArrayList<String> addrList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity finishes before the receiver is registered, which is why
        // onDestroy checks btAdapter before unregistering.
        if (btAdapter == null) {
            Toast.makeText(this, "本机没有蓝牙设备", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.device_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Discovery is stopped before leaving; a SecurityException from a missing
                    // Bluetooth permission is only logged, so the choice is still saved.
                    btAdapter.cancelDiscovery();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                getSharedPreferences("cksettings", Context.MODE_PRIVATE).edit()
                        .putString("deviceAddr", addrList.get(position)).commit();
                // The adapter item is the two-line name and address label.
                Toast.makeText(DeviceListAcitivity.this, "已选择打印机：" + adapter.getItem(position), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps while a scan is already running are ignored, so repeated presses don't
                    // restart discovery.
                    if (!btAdapter.isEnabled()) {
                        Toast.makeText(DeviceListAcitivity.this, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
                    } else if (!btAdapter.isDiscovering()) {
                        btAdapter.startDiscovery();
                        Toast.makeText(DeviceListAcitivity.this, "正在搜索设备...", Toast.LENGTH_SHORT).show();
                    }
                } catch (SecurityException e) {
                    Toast.makeText(DeviceListAcitivity.this, "没有蓝牙权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only ACTION_FOUND is in the filter, so onReceive gets found-device intents only.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        try {
            for (BluetoothDevice device : btAdapter.getBondedDevices()) {
                addDevice(device);
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有蓝牙权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void addDevice(BluetoothDevice device) {
        // A paired device that also turns up in a scan is listed once, keyed by address.
        if (addrList.contains(device.getAddress())) return;
        addrList.add(device.getAddress());
        // A null name uses the fallback label.
        adapter.add((device.getName() == null ? "未知设备" : device.getName()) + "\n" + device.getAddress());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, so null is skipped.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                addDevice(device);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btAdapter != null) {
            // Unregistering mirrors the registration in onCreate; discovery is cancelled so
            // scanning stops once the screen is gone.
            unregisterReceiver(receiver);
            try {
                btAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
