/*
 * Lists goods lines by name, number, color, size and single count in the goodlistdb_item layout. A
 * delete view on each row reports its position to an optional listener. Number and color holding
 * the literal text "null" are shown as empty.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

public class GoodsListdyAdapter extends BaseAdapter {
	Context context;
	ArrayList<ShowGoodsInfo> list;
	LayoutInflater inflater;

	public interface onRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}

	/** * 设置监听事件 */
	private onRightItemClickListener mListener = null;

	public GoodsListdyAdapter(Context c, ArrayList<ShowGoodsInfo> l) {
		this.context = c;
		this.list = l;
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

	static class ViewHolder {
		TextView salename;
		TextView coloer;
		TextView goodsno;
		TextView goodssize;
		TextView count;
		TextView delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.goodlistdb_item, null);
			vh.salename = (TextView) convertView.findViewById(R.id.tv_dbsq_hm_item);
			vh.goodsno = (TextView) convertView.findViewById(R.id.tv_dbsq_hh_item);
			vh.coloer = (TextView) convertView.findViewById(R.id.tv_dbsq_ys_item);
			vh.goodssize = (TextView) convertView.findViewById(R.id.tv_dbsq_cm_item);
			vh.count = (TextView) convertView.findViewById(R.id.tv_dbsq_sl_item);
			vh.delete = (TextView) convertView.findViewById(R.id.delete_db);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ShowGoodsInfo goodslist = list.get(position);
		vh.salename.setText(goodslist.getSalename());
		// This compares against the text "null", so getSaleNum must not return a real null here;
		// the same holds for the color below.
		if (goodslist.getSaleNum().equals("null")) {
			vh.goodsno.setText("");
		} else {
			vh.goodsno.setText(goodslist.getSaleNum());
		}
		vh.goodssize.setText(goodslist.getGoodsChima());
		if (goodslist.getGoodsColor().equals("null")) {
			vh.coloer.setText("");
		} else {
			vh.coloer.setText(goodslist.getGoodsColor());
		}
		// Only singles are counted; the box count and per-box count play no part in this row.
		vh.count.setText(goodslist.getEditCountSingle() + "张");
		// Rebuilt on each bind so the callback gets this row's current position; taps are ignored
		// while no listener is set.
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	/** * 点击事件发生时候监听 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		// A later call replaces the earlier listener, and passing null turns row callbacks off.
		mListener = listener;
	}

}
