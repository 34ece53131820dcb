/*
 * Lists strings as two-column item_show_price rows, taking both the name and the value from one
 * string each.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evnevik.com.fastsales.R;

/**
 * 商品价格列表，每项为 "价格名称_价格"
 */
public class ShowPriceAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> list;
    LayoutInflater inflater;

    public ShowPriceAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_show_price, parent, false);
        }
        // split takes a regex: "零售价_12.5" gives a name and a value, a string without "_" gives one
        // part and a blank value, and "a_b_c" shows "a" and "b" while "c" is dropped.
        String[] item = list.get(position).split("_");
        ((TextView) convertView.findViewById(R.id.price_name)).setText(item[0]);
        ((TextView) convertView.findViewById(R.id.price_value)).setText(item.length > 1 ? item[1] : "");
        return convertView;
    }
}
