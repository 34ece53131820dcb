/*
 * Binds goods to list rows whose fields depend on a mode fixed at construction. Mode 0 shows
 * names, prices, units, color, size, barcode and unit factor; mode 1 hides prices and units; mode
 * 2 is like mode 0 but can mask both prices with "***" from a stored preference. Modes 3 and 4
 * show the stock in two depots, taking the depot names from static fields of DbckSecond or
 * SendckSecond and padding the shorter label with addSpace so both have the same character length.
 * Rows are reused through a ViewHolder kept in the view tag.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import calbevia.DbckSecond;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import html.peisong.SendckSecond;

import java.util.ArrayList;

import model.ShowGoodsInfo;

public class SearchListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ShowGoodsInfo> list;
    LayoutInflater inflater;

    /**
     * Display mode, 0 unless the three-argument constructor sets it; values outside 0 to 4 leave
     * rows unfilled.
     */
    private int aciton = 0;

    /**
     * Only the three-argument constructor sets this; it is read only in mode 2, so the
     * two-argument constructor is limited to mode 0.
     */
    SharedPreferences sp;

    /**
     * Leaves the mode at 0 and the preferences unset.
     */
    public SearchListAdapter(Context context, ArrayList<ShowGoodsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    //aciton决定显示的字段，3和4显示调出与调入仓库的库存
    public SearchListAdapter(Context context, ArrayList<ShowGoodsInfo> list, int aciton) {
        this.context = context;
        this.list = list;
        this.aciton = aciton;
        inflater = LayoutInflater.from(context);

        // Preferences file holding the price-masking switch read in mode 2.
        this.sp = context.getSharedPreferences("cksettings",
                Context.MODE_PRIVATE);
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
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.goodslist_more, null);
            holder.salename = (TextView) convertView.findViewById(R.id.salename);
            holder.saleNum = (TextView) convertView.findViewById(R.id.salenum);
            holder.one_price = (TextView) convertView.findViewById(R.id.one_price);
            holder.one_danwei = (TextView) convertView.findViewById(R.id.one_danwei);
            holder.goodsColor = (TextView) convertView.findViewById(R.id.goods_color);
            holder.goodsSize = (TextView) convertView.findViewById(R.id.goods_size);
            holder.two_price = (TextView) convertView.findViewById(R.id.two_price);
            holder.two_danwei = (TextView) convertView.findViewById(R.id.two_danwei);
            holder.barcode = (TextView) convertView.findViewById(R.id.barcode);
            holder.two_count = (TextView) convertView.findViewById(R.id.two_count);
            holder.one_danwei1 = (TextView) convertView.findViewById(R.id.one_danwei1);
            holder.two_danwei1 = (TextView) convertView.findViewById(R.id.two_danwei1);
            holder.big_ll = (LinearLayout) convertView.findViewById(R.id.big_ll);
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each mode branch sets its own fields; the visibility changes made in modes 1, 3 and 4
        // are never undone, which holds because the mode of an adapter does not change.
        ShowGoodsInfo showGoodsInfo = list.get(position);
        if (aciton == 0) {
            holder.salename.setText(showGoodsInfo.getSalename());
            holder.saleNum.setText(showGoodsInfo.getSaleNum());
            holder.one_price.setText("¥" + showGoodsInfo.getOne_price() + "/");
            holder.one_danwei.setText(showGoodsInfo.getOne_danwei());
            holder.goodsColor.setText(showGoodsInfo.getGoodsColor());
            holder.goodsSize.setText(showGoodsInfo.getGoodsChima());
            holder.two_price.setText("¥" + showGoodsInfo.getTwo_price() + "/");
            holder.two_danwei.setText(showGoodsInfo.getTwo_danwei());
            holder.two_count.setText(showGoodsInfo.getTwo_count() + "");
            holder.one_danwei1.setText(showGoodsInfo.getOne_danwei());
            holder.two_danwei1.setText(showGoodsInfo.getTwo_danwei());

            // A missing barcode shows as empty text so a recycled row does not keep the last
            // barcode.
            if (showGoodsInfo.getBarcode() == null) {
                holder.barcode.setText("");
            } else {
                holder.barcode.setText(showGoodsInfo.getBarcode() + "");
            }

            // With a unit factor of 0 the second-unit block is hidden but keeps its space in the
            // layout, since INVISIBLE is used rather than GONE.
            if (showGoodsInfo.getTwo_count() == 0) {
                holder.big_ll.setVisibility(View.INVISIBLE);
                holder.content.setVisibility(View.INVISIBLE);
            } else {
                holder.big_ll.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
            }
        } else if (aciton == 1) {
            holder.salename.setText(showGoodsInfo.getSalename());
            holder.saleNum.setText(showGoodsInfo.getSaleNum());
            // Price and unit views are only hidden in this mode, never filled.
            holder.one_price.setVisibility(View.INVISIBLE);
            holder.one_danwei.setVisibility(View.INVISIBLE);
            holder.goodsColor.setText(showGoodsInfo.getGoodsColor());
            holder.goodsSize.setText(showGoodsInfo.getGoodsChima());
            holder.two_price.setVisibility(View.INVISIBLE);
            holder.two_danwei.setVisibility(View.INVISIBLE);
            holder.two_count.setVisibility(View.INVISIBLE);
            holder.one_danwei1.setVisibility(View.INVISIBLE);
            holder.two_danwei1.setVisibility(View.INVISIBLE);
            if (showGoodsInfo.getBarcode() == null) {
                holder.barcode.setText("");
            } else {
                holder.barcode.setText(showGoodsInfo.getBarcode() + "");
            }

            if (showGoodsInfo.getTwo_count() == 0) {
                holder.big_ll.setVisibility(View.INVISIBLE);
                holder.content.setVisibility(View.INVISIBLE);
            } else {
                holder.big_ll.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
            }
        } else if (aciton == 2) {
            holder.salename.setText(showGoodsInfo.getSalename());
            holder.saleNum.setText(showGoodsInfo.getSaleNum());
            holder.one_price.setText("¥" + showGoodsInfo.getOne_price() + "/");
            holder.one_danwei.setText(showGoodsInfo.getOne_danwei());
            holder.goodsColor.setText(showGoodsInfo.getGoodsColor());
            holder.goodsSize.setText(showGoodsInfo.getGoodsChima());
            // Unlike mode 0, the second price is parsed with Float.valueOf and passed through
            // BaseApp.FloatToInt before display.
            holder.two_price.setText("¥" + BaseApp.FloatToInt(Float.valueOf(showGoodsInfo.getTwo_price())) + "/");
            holder.two_danwei.setText(showGoodsInfo.getTwo_danwei());
            holder.two_count.setText(showGoodsInfo.getTwo_count() + "");
            holder.one_danwei1.setText(showGoodsInfo.getOne_danwei());
            holder.two_danwei1.setText(showGoodsInfo.getTwo_danwei());

            if (showGoodsInfo.getBarcode() == null) {
                holder.barcode.setText("");
            } else {
                holder.barcode.setText(showGoodsInfo.getBarcode() + "");
            }

            // When the yj_six flag is set, the price text written just above is replaced with
            // "***", and the unit text stays as it was.
            if (sp.getBoolean("yj_six", false) == true) {
                holder.one_price.setText("***");
                holder.two_price.setText("***");
            }

            if (showGoodsInfo.getTwo_count() == 0) {
                holder.big_ll.setVisibility(View.INVISIBLE);
                holder.content.setVisibility(View.INVISIBLE);
            } else {
                holder.big_ll.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
            }
        } else if (aciton == 3 || aciton == 4) {
            holder.salename.setText(showGoodsInfo.getSalename());
            holder.saleNum.setText(showGoodsInfo.getSaleNum());

            // Both labels are built as "name: count" and then padded by addSpace, and the two
            // results fill the two price views.
            String[] depot = null;
            if (aciton == 3) {
                depot = addSpace(DbckSecond.from + ": " + BaseApp.FloatToInt(Float.valueOf(showGoodsInfo.getKucun_one())), DbckSecond.to + ": " + BaseApp.FloatToInt(Float.valueOf(showGoodsInfo.getKucun_two())));
            } else {
                depot = addSpace(SendckSecond.from + ": " + BaseApp.FloatToInt(Float.valueOf(showGoodsInfo.getKucun_one())), SendckSecond.to + ": " + BaseApp.FloatToInt(Float.valueOf(showGoodsInfo.getKucun_two())));
            }

            holder.one_price.setText(depot[0]);
            holder.one_price.setTextColor(Color.RED);
            holder.one_danwei.setText(showGoodsInfo.getOne_danwei());
            holder.one_danwei.setTextColor(Color.RED);
            holder.goodsColor.setText(showGoodsInfo.getGoodsColor());
            holder.goodsSize.setText(showGoodsInfo.getGoodsChima());
            holder.two_price.setText(depot[1]);
            holder.two_price.setTextColor(Color.parseColor("#33b5e5"));
            // The destination stock is shown with the first unit as well, because both depot
            // counts use that unit.
            holder.two_danwei.setText(showGoodsInfo.getOne_danwei());
            holder.two_danwei.setTextColor(Color.parseColor("#33b5e5"));
            // GONE removes these views from the layout so the two stock labels take the room.
            holder.two_count.setVisibility(View.GONE);
            holder.one_danwei1.setVisibility(View.GONE);
            holder.two_danwei1.setVisibility(View.GONE);

            if (showGoodsInfo.getBarcode() == null) {
                holder.barcode.setText("");
            } else {
                holder.barcode.setText(showGoodsInfo.getBarcode() + "");
            }

            // The unit-factor block is always hidden here, while big_ll keeps the visibility the
            // layout gave it.
            holder.content.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // Pads the shorter of the two "name: count" strings after the colon so both have the same length
    private String[] addSpace(String outDepotName, String inDepotName) {
        // Pads after the colon, so a longer name pushes the number right; e.g. "Main: 120" (9
        // chars) and "B: 5" (4 chars) differ by 5, and "B: 5" splits on ":" into "B" and " 5" and
        // becomes "B:" plus five spaces plus " 5", 9 chars.
        String[] strings = new String[2];
        int outDepotNameLength = outDepotName.length();
        int inDepotNameLength = inDepotName.length();
        int length = outDepotNameLength - inDepotNameLength;
        // Only the shorter string is rebuilt; when the lengths are equal both are returned
        // unchanged.
        if (length > 0) {
            String[] strSplit = inDepotName.split(":");
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < length; i++) {
                sb.append(" ");
            }
            strSplit[0] = strSplit[0] + ":" + sb.toString();
            strings[0] = outDepotName;
            // Only the first two pieces of the split are joined back, so the result relies on the
            // colon added in getView being the only one.
            strings[1] = strSplit[0] + strSplit[1];
        } else if (length < 0) {
            String[] strSplit = outDepotName.split(":");
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < -length; i++) {
                sb.append(" ");
            }
            strSplit[0] = strSplit[0] + ":" + sb.toString();
            strings[0] = strSplit[0] + strSplit[1];
            strings[1] = inDepotName;
        } else {
            strings[0] = outDepotName;
            strings[1] = inDepotName;
        }
        return strings;
    }

    private static class ViewHolder {
        LinearLayout big_ll;
        LinearLayout content;
        TextView salename, saleNum, one_price, one_danwei, goodsColor, goodsSize, two_price, two_danwei, barcode, two_count, one_danwei1, two_danwei1;
    }
}
