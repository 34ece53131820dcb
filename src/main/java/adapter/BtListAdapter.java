/*
 * Binds a caller-owned list of maps to item_bt_device rows, reading the name from key "dname" and
 * the address from "daddress". Rows are recycled, so each bind rewrites both texts and the click
 * listener. The list and the Handler are kept by reference, so a receiver can look the index
 * string up in the same list.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import evnevik.com.fastsales.R;

/**
 * 搜索到的蓝牙设备列表：名称和地址。点击某行向 handler 发送 what=1，obj 为行号字符串
 */
public class BtListAdapter extends BaseAdapter {
    ArrayList<HashMap<String, String>> list;
    Context context;
    Handler handler;
    LayoutInflater inflater;

    public BtListAdapter(ArrayList<HashMap<String, String>> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bt_device, parent, false);
        }
        HashMap<String, String> map = list.get(position);
        // A missing "dname" shows the fallback label; a missing "daddress" passes null, which
        // TextView shows as empty text.
        String name = map.get("dname");
        ((TextView) convertView.findViewById(R.id.bt_name)).setText(name == null ? "未知设备" : name);
        ((TextView) convertView.findViewById(R.id.bt_address)).setText(map.get("daddress"));
        // A new listener on each bind keeps a recycled row tied to its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final so the listener can capture it; tapping the third row sends
                // obj "2".
                handler.sendMessage(handler.obtainMessage(1, String.valueOf(position)));
            }
        });
        return convertView;
    }
}
