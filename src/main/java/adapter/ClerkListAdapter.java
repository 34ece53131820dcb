/*
 * Shows UserInfo entries as item_clerk rows of name and number and marks the row whose index
 * equals the static BaseApp.clerkNum. The selection lives outside the adapter, so after changing
 * clerkNum the caller must call notifyDataSetChanged for the mark to move; at -1 no row matches.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;
import model.CheckImage;
import model.UserInfo;

/**
 * 营业员列表：姓名、编号，勾选 BaseApp.clerkNum 所在行
 */
public class ClerkListAdapter extends BaseAdapter {
    Context context;
    ArrayList<UserInfo> list;
    LayoutInflater inflater;

    public ClerkListAdapter(Context context, ArrayList<UserInfo> list) {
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
     * Keeps the row's three child views in its tag so findViewById runs once per inflated row
     * instead of on every bind.
     */
    static class ViewHolder {
        CheckImage check;
        TextView name, no;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_clerk, parent, false);
            vh.check = (CheckImage) convertView.findViewById(R.id.clerk_check);
            vh.name = (TextView) convertView.findViewById(R.id.clerk_name);
            vh.no = (TextView) convertView.findViewById(R.id.clerk_no);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Both states are set on each bind because a recycled row may carry the previous row's
        // mark; the match is by index, so reordering the list moves the mark to another clerk.
        vh.check.setIsSelect(position == BaseApp.clerkNum ? 1 : 0);
        vh.name.setText(list.get(position).getComName());
        vh.no.setText(list.get(position).getComNo());
        return convertView;
    }
}
