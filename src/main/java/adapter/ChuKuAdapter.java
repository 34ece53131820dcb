/*
 * Shows outbound goods rows with name, number, colour, size, ordered quantity, outbound quantity
 * and their difference. A static flag switches every instance between a plain mode and a checking
 * mode. In checking mode, each row's status value `newgood` selects a coloured dot and decides
 * whether the ordered quantity and difference are shown. Delete clicks are passed with the row
 * position to an optional listener.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

public class ChuKuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShowGoodsInfo> list;
    /**
     * Static, so one value governs every ChuKuAdapter instance. 0 hides the ordered layout, the
     * difference and the status dot; any other value enables the checking display.
     */
    public static int isYanhuo = 0;

    public ChuKuAdapter(Context context, ArrayList<ShowGoodsInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShowGoodsInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is set to null just above, so this branch runs on every call and a fresh row
        // is inflated each time, starting from the layout's default visibilities.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.chuku_item, null);
            viewHolder.chu_type = (ImageView) convertView.findViewById(R.id.chu_type);
            viewHolder.saleName = (TextView) convertView.findViewById(R.id.salename);
            viewHolder.salenum = (TextView) convertView.findViewById(R.id.salenum);
            viewHolder.goods_color = (TextView) convertView.findViewById(R.id.goods_color);
            viewHolder.goods_size = (TextView) convertView.findViewById(R.id.goods_size);
            viewHolder.ding_num = (TextView) convertView.findViewById(R.id.ding_num);
            viewHolder.ding_ll = (LinearLayout) convertView.findViewById(R.id.ding_ll);
            viewHolder.chu_num = (TextView) convertView.findViewById(R.id.chu_num);

            viewHolder.chaYiNum = (TextView) convertView.findViewById(R.id.chaYiNum);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        ShowGoodsInfo goodsInfo = list.get(position);
        viewHolder.saleName.setText(goodsInfo.getSalename());
        viewHolder.salenum.setText(goodsInfo.getSaleNum());
        viewHolder.goods_color.setText(goodsInfo.getGoodsColor());
        viewHolder.goods_size.setText(goodsInfo.getGoodsChima());
        if (isYanhuo == 0) {
            viewHolder.ding_ll.setVisibility(View.INVISIBLE);
            viewHolder.chaYiNum.setVisibility(View.INVISIBLE);
            viewHolder.chu_type.setVisibility(View.GONE);
        } else {
            // Only status 2 sets the ordered quantity and difference to VISIBLE. Other statuses
            // keep whatever visibility the freshly inflated layout gives them.
            if (goodsInfo.getNewgood() == 2) {
                viewHolder.ding_ll.setVisibility(View.VISIBLE);
                viewHolder.chaYiNum.setVisibility(View.VISIBLE);
            }

            // 按商品状态显示不同颜色的圆点
            switch (goodsInfo.getNewgood()) {
                case 1:
                    viewHolder.chu_type.setImageResource(R.drawable.blue_round);
                    break;
                case 2:
                    viewHolder.chu_type.setImageResource(R.drawable.orange_round);
                    break;
                // Status 0 hides the dot entirely. Values outside 1, 2, 0 and -1 keep the layout's
                // default image.
                case 0:
                    viewHolder.chu_type.setVisibility(View.GONE);
                    break;
                case -1:
                    viewHolder.chu_type.setImageResource(R.drawable.red_round);
                    break;
            }
        }


        // The ordered quantity is shown in single units when there is no pack size; otherwise it
        // is shown as packs followed by single units.
        if (goodsInfo.getTwo_count() == 0) {
            viewHolder.ding_num.setText(BaseApp.FloatToInt(goodsInfo.getXiaoShouCountSingle())
                    + goodsInfo.getOne_danwei());
        } else {
            viewHolder.ding_num.setText(BaseApp.FloatToInt(Float.valueOf(goodsInfo.getXiaoShouCount()))
                    + goodsInfo.getTwo_danwei()
                    + BaseApp.FloatToInt(goodsInfo.getXiaoShouCountSingle())
                    + goodsInfo.getOne_danwei());
        }

        if (goodsInfo.getTwo_count() == 0) {
            viewHolder.chu_num.setText(BaseApp.FloatToInt(goodsInfo.getEditCountSingle())
                    + goodsInfo.getOne_danwei());
            // Without packs, the difference is just outbound minus ordered single units, so it is
            // negative when less was shipped than ordered.
            viewHolder.chaYiNum.setText(BaseApp.FloatToInt(goodsInfo
                    .getEditCountSingle()
                    - goodsInfo.getXiaoShouCountSingle())
                    + "");
        } else {
            viewHolder.chu_num.setText(BaseApp.FloatToInt(goodsInfo.getEditCount())
                    + goodsInfo.getTwo_danwei()
                    + BaseApp.FloatToInt(goodsInfo.getEditCountSingle())
                    + goodsInfo.getOne_danwei());
            // The difference is converted to single units. For example, outbound 3 packs 2 units,
            // ordered 2 packs 5 units and two_count 10 give (3-2)*10+(2-5)=7.
            float diff = (goodsInfo.getEditCount() - goodsInfo
                    .getXiaoShouCount())
                    * goodsInfo.getTwo_count()
                    + (goodsInfo.getEditCountSingle() - goodsInfo
                    .getXiaoShouCountSingle());
            viewHolder.chaYiNum.setText(BaseApp.FloatToInt(diff) + "");
        }


        // The click handler reads the current listener at click time and passes the position
        // captured at bind time.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView saleName;
        TextView salenum;
        TextView goods_color;
        TextView goods_size;
        TextView ding_num;
        TextView chu_num;
        TextView chaYiNum;
        LinearLayout ding_ll;

        TextView delete;

        ImageView chu_type;
    }

    /**
     * Stays null until a listener is registered, and the delete click does nothing while it is
     * null.
     */
    private onRightItemClickListener mListener = null;

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
