/*
 * Shows saved orders in the kaidan_item row with company name, type, time, number and amount. Taps
 * on each row's delete view go, with the row position, to an optional listener set through
 * setOnRightItemClickListener.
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

import model.Kaidan;

public class KaidanAdapter extends BaseAdapter {
	Context context;
	ArrayList<Kaidan> list;
	LayoutInflater inflater;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/** * 设置监听事件 */
	private onRightItemClickListener mListener = null;

	public KaidanAdapter(Context c, ArrayList<Kaidan> l) {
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

	/**
	 * Cached in the row's tag so recycled rows reuse these view lookups.
	 */
	static class ViewHolder {
		TextView comname;
		TextView saletype;
		TextView saletime;
		TextView saleno;
		TextView salemoney;
		TextView delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.kaidan_item, null);
			vh.comname = (TextView) convertView.findViewById(R.id.comname);
			vh.saletype = (TextView) convertView.findViewById(R.id.saletype);
			vh.saletime = (TextView) convertView.findViewById(R.id.saletime);
			vh.saleno = (TextView) convertView.findViewById(R.id.saleno);
			vh.salemoney = (TextView) convertView.findViewById(R.id.salemoney);
			vh.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Kaidan k = list.get(position);
		vh.comname.setText(k.getComname());
		vh.saletype.setText(k.getSaletype());
		vh.saletime.setText(k.getSaletime());
		vh.saleno.setText(k.getSaleno());

		// Concatenating with an empty string makes the argument text, so setText never receives a
		// bare int, which TextView would treat as a resource id.
		vh.salemoney.setText(BaseApp.FloatToInt(k.getSalemoney()) + "");
		// Built on each bind so the callback reports this row's current position even after the
		// view is recycled; nothing happens while no listener is set.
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
		// Replaces any earlier listener, and passing null turns callbacks off.
		mListener = listener;
	}

}
