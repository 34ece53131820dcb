/*
 * Lists goods entries in a plain ListView row layout, showing name, number, size, colour and the
 * entered quantity. Each row's delete view reports its position to a listener registered from
 * outside. Rows are recycled through a holder stored in the view tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

public class CalbeViaListAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	ArrayList<ShowGoodsInfo> list;
	public CalbeViaListAdapter(Context context, ArrayList<ShowGoodsInfo> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
		if(convertView==null){
            holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.goodlistdb_item, null);
			holder.salename=(TextView)convertView.findViewById(R.id.tv_dbsq_hm_item);
            holder.salenum=(TextView)convertView.findViewById(R.id.salenum);
            holder.goodsno=(TextView)convertView.findViewById(R.id.tv_dbsq_hh_item);
            holder.coloer=(TextView)convertView.findViewById(R.id.tv_dbsq_ys_item);
            holder.goodssize=(TextView)convertView.findViewById(R.id.tv_dbsq_cm_item);
            holder.count=(TextView)convertView.findViewById(R.id.tv_dbsq_sl_item);
            holder.delete=(TextView)convertView.findViewById(R.id.delete_db);
            convertView.setTag(holder);
		}else{
            holder=(ViewHolder)convertView.getTag();
		}
		    ShowGoodsInfo bean=list.get(position);
            holder.salename.setText(bean.getSalename());
            // salenum always gets the raw value. The goods-number field blanks the literal text
            // "null", which can appear when a missing value was turned into a string.
            holder.salenum.setText(bean.getSaleNum());
            if(bean.getSaleNum().equals("null")){
                holder.goodsno.setText("");
            }else {
                holder.goodsno.setText(bean.getSaleNum());
            }
            holder.goodssize.setText(bean.getGoodsChima());
            // Colour gets the same check for the literal "null". Calling equals on the getter
            // result requires it to be non-null.
            if(bean.getGoodsColor().equals("null")){
                holder.coloer.setText("");
            }else {
                holder.coloer.setText(bean.getGoodsColor());
            }
            // A pack size of 0 means the item has only single units. Otherwise the count reads
            // packs, then single units, for example 2 boxes 3 pieces.
            if(bean.getTwo_count()==0){
                holder.count.setText(BaseApp.FloatToInt(bean.getEditCountSingle())+bean.getOne_danwei());
            }else {
                holder.count.setText(BaseApp.FloatToInt(bean.getEditCount())+bean.getTwo_danwei()+BaseApp.FloatToInt(bean.getEditCountSingle())+bean.getOne_danwei());
            }
            // The listener field is read at click time rather than at bind time, so a listener set
            // after the rows were bound still receives clicks.
            holder.delete.setOnClickListener(new View.OnClickListener() {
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
        TextView salename;
        TextView salenum;
        TextView goodsno;
        TextView coloer;
        TextView goodssize;
        TextView count;
        TextView delete;

    }

    /**
     * Null until `setOnRightItemClickListener` is called; clicks made before that are ignored.
     */
    private onRightItemClickListener mListener = null;
    //删除
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

}
