/*
 * Binds order records to list rows showing customer name, order number, time, and the two money
 * totals. Each row is reused through a ViewHolder kept in the view tag. The order status picks the
 * text color: below 2 the whole row is red, otherwise black.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.OutSalelistInfo;

public class OutMoreAdapter extends BaseAdapter {

    Context context;
    ArrayList<OutSalelistInfo> list;
    LayoutInflater inflater;


    public OutMoreAdapter(Context context, ArrayList<OutSalelistInfo> list) {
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

    /**
     * All values are read from the caller's list at this position on each call; nothing is cached
     * beyond the child view references.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_xsdd_list, null);

            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.dh = (TextView) convertView.findViewById(R.id.tv_xs_list_dh);
            holder.sj = (TextView) convertView.findViewById(R.id.tv_xs_list_sj);
            holder.gh = (TextView) convertView.findViewById(R.id.tv_xs_list_gh);
            holder.th = (TextView) convertView.findViewById(R.id.tv_xs_list_th);
            holder.gou_tv = (TextView) convertView.findViewById(R.id.gou_tv);
            holder.tui_tv = (TextView) convertView.findViewById(R.id.tui_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.username.setText(list.get(position).getcCustName());
        holder.dh.setText(list.get(position).getcNo());
        holder.sj.setText(list.get(position).getcOrderDt());
        // Both money fields come as strings and are parsed with Float.valueOf, which throws
        // NumberFormatException when a value is not a number.
        holder.gh.setText(BaseApp.FloatToInt(Float.valueOf(list.get(position).getcTotalMoney())) + "");
        holder.th.setText(BaseApp.FloatToInt(Float.valueOf(list.get(position).getcRTotalMoney())) + "");

        // Both branches set the color of all seven views, so a recycled row never keeps the color
        // of the order it showed before.
        if (list.get(position).getcOrderStatus() < 2) {
            holder.username.setTextColor(Color.RED);
            holder.dh.setTextColor(Color.RED);
            holder.sj.setTextColor(Color.RED);
            holder.gh.setTextColor(Color.RED);
            holder.th.setTextColor(Color.RED);
            holder.gou_tv.setTextColor(Color.RED);
            holder.tui_tv.setTextColor(Color.RED);
        } else {
            holder.username.setTextColor(Color.BLACK);
            holder.dh.setTextColor(Color.BLACK);
            holder.sj.setTextColor(Color.BLACK);
            holder.gh.setTextColor(Color.BLACK);
            holder.th.setTextColor(Color.BLACK);
            holder.gou_tv.setTextColor(Color.BLACK);
            holder.tui_tv.setTextColor(Color.BLACK);
        }

        return convertView;
    }


    private class ViewHolder {
        /**
         * gou_tv and tui_tv only get a color here; their text comes from the layout.
         */
        TextView username, dh, sj, gh, th, gou_tv, tui_tv;
    }

}
