/*
 * Binds a list of goods to rows that show name, color, size, item number and stock quantity, each
 * with a modify button. getView reuses recycled rows through a ViewHolder kept in the view tag and
 * fills every field on each call. The caller owns the list and the KcAdjust.RightButton callback,
 * and a tap on modify hands that row's position and counts back to the callback.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import pandian.KcAdjust;

public class KucunAdjustAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShowGoodsInfo> list;
    LayoutInflater inflater;
    /**
     * Callback supplied by the caller; the modify button of every row reports to it.
     */
    KcAdjust.RightButton rightButton;

    public KucunAdjustAdapter(Context context, ArrayList<ShowGoodsInfo> list, KcAdjust.RightButton rightButton) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.rightButton = rightButton;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflating and looking up the child views happens only for new rows; recycled rows take
        // the holder from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listviewitem, null);
            viewHolder.goodname = (TextView) convertView.findViewById(R.id.goodname);
            viewHolder.style = (TextView) convertView.findViewById(R.id.style);
            viewHolder.bottom_info = (TextView) convertView.findViewById(R.id.bottom_info);
            viewHolder.bottom_info_huohao = (TextView) convertView.findViewById(R.id.bottom_info_huohao);
            viewHolder.modify = (TextView) convertView.findViewById(R.id.modify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ShowGoodsInfo showGoodsInfo = list.get(position);
        Log.e("信息", showGoodsInfo.getSalename() + "  and " + showGoodsInfo.getGoodsColor());
        viewHolder.goodname.setText(showGoodsInfo.getSalename());
        // The style text is cleared when there is no color so a recycled row does not keep the
        // previous item's text; the size is then appended, so with no color the text starts with
        // the spaces.
        if (!showGoodsInfo.getGoodsColor().equals("")) {
            viewHolder.style.setText("颜色:" + showGoodsInfo.getGoodsColor());
        } else {
            viewHolder.style.setText("");
        }
        if (!showGoodsInfo.getGoodsChima().equals("")) {
            viewHolder.style.append("     尺码:" + showGoodsInfo.getGoodsChima());
        }

        if (!showGoodsInfo.getSaleNum().equals("")) {
            viewHolder.bottom_info_huohao.setText("货号: " + showGoodsInfo.getSaleNum());
        } else {
            viewHolder.bottom_info_huohao.setText("");
        }


        // With no second-unit factor the whole quantity is shown in the first unit;
        // round(x*100)/100 is integer division, so 12.34 becomes 1234/100 = 12.
        if (showGoodsInfo.getTwo_count() == 0) {
            viewHolder.bottom_info.setText("库存数量:  " + BaseApp.FloatToInt(Math.round(showGoodsInfo.getEditCountSingle() * 100) / 100) + showGoodsInfo.getOne_danwei());
        } else {
            // Splits the quantity into second units plus the leftover in first units; for 25 with
            // a factor of 12: 25/12 gives round(208.3)/100 = 2, 25%12 gives 1, shown as 2 second
            // units then 1 first unit.
            viewHolder.bottom_info.setText("库存数量:  " + BaseApp.FloatToInt(Math.round((showGoodsInfo.getEditCountSingle() / showGoodsInfo.getTwo_count()) * 100) / 100) + showGoodsInfo.getTwo_danwei()
                    + BaseApp.FloatToInt(Math.round((showGoodsInfo.getEditCountSingle() % showGoodsInfo.getTwo_count()) * 100) / 100) + showGoodsInfo.getOne_danwei());
        }

        // A new listener is set on each bind so a recycled button reports the position and item it
        // shows now.
        viewHolder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButton.show(position, showGoodsInfo.getEditCountSingle(), showGoodsInfo.getTwo_count());
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView goodname;
        TextView style;
        TextView bottom_info;

        TextView bottom_info_huohao;

        TextView modify;
    }
}
