/*
 * Renders depot JSONObjects as item_pand_dep rows from their "cName" and "cNo" fields and marks
 * the row whose number equals the static PandCangkDialog.depno. Because the match is by number,
 * not position, the mark stays with its depot when the list is reordered or filtered; the caller
 * refreshes the adapter after depno changes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

import evnevik.com.fastsales.R;
import model.CheckImage;
import pandian.PandCangkDialog;

/**
 * 盘点仓库列表：仓库名称、编号，勾选编号等于 PandCangkDialog.depno 的行
 */
public class PandDepListAdapter extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> list;
    LayoutInflater inflater;

    public PandDepListAdapter(Context context, ArrayList<JSONObject> list) {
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
     * Holder kept in the row tag so recycled rows skip the findViewById lookups.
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
            convertView = inflater.inflate(R.layout.item_pand_dep, parent, false);
            vh.check = (CheckImage) convertView.findViewById(R.id.dep_check);
            vh.name = (TextView) convertView.findViewById(R.id.dep_name);
            vh.no = (TextView) convertView.findViewById(R.id.dep_no);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        JSONObject depot = list.get(position);
        // optString never returns null, so the equals call below cannot throw even when
        // PandCangkDialog.depno is null; in that case no row is marked.
        String no = depot.optString("cNo");
        vh.check.setIsSelect(no.equals(PandCangkDialog.depno) ? 1 : 0);
        vh.name.setText(depot.optString("cName"));
        vh.no.setText(no);
        return convertView;
    }
}
