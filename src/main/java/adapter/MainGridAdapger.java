/*
 * Fills a grid from two parallel arrays: icons decides how many cells exist, and names labels them
 * by the same index.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evnevik.com.fastsales.R;

/**
 * 主界面九宫格：每格一个图标和名称。未传名称时使用下面与 MainActivity 位置 0-13 对应的名称
 */
public class MainGridAdapger extends BaseAdapter {
    /**
     * Index i here labels icons[i], so adding or moving a grid entry means changing the icon array
     * the same way.
     */
    private static final String[] NAMES = {"开单", "销售查询", "销售出库", "调拨", "配送", "盘点", "商品入库",
            "收款", "标签打印", "退货", "交班", "修改密码", "系统设置", "检查更新"};
    Context context;
    int[] icons;
    String[] names;
    LayoutInflater inflater;

    public MainGridAdapger(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names == null ? NAMES : names;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The cell count follows icons alone; 14 icons with 12 names gives 14 cells, the last two
        // unlabeled.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_main_grid, parent, false);
            vh.icon = (ImageView) convertView.findViewById(R.id.grid_icon);
            vh.name = (TextView) convertView.findViewById(R.id.grid_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.icon.setImageResource(icons[position]);
        // The bound check leaves extra cells blank instead of throwing
        // ArrayIndexOutOfBoundsException; names past icons.length are never shown.
        vh.name.setText(position < names.length ? names[position] : "");
        return convertView;
    }
}
