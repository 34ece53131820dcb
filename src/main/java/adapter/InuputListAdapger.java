/*
 * Binds goods lines into the goodlist_item row with name, number, depot, size, color, unit price,
 * amount and quantity. Delete taps go, with the row position, to an optional listener. Depot names
 * come from a two-entry map built from the outgoing and sending depots stored in "cksettings". The
 * "yj_six" flag in the same preferences is read on every bind and masks the price and amount with
 * asterisks.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.ShowGoodsInfo;

public class InuputListAdapger extends BaseAdapter {
	Context context;
	ArrayList<ShowGoodsInfo> list;
	LayoutInflater inflater;
	HashMap<String,String> kcMap;
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/** * 设置监听事件 */
	private onRightItemClickListener mListener = null;
	/**
	 * Kept for getView, which reads the masking flag on each bind, so toggling it takes effect on
	 * the next redraw without a new adapter.
	 */
	SharedPreferences sp;
	public InuputListAdapger(Context c, ArrayList<ShowGoodsInfo> l) {
		this.context = c;
		this.list = l;
		inflater = LayoutInflater.from(context);
		kcMap=new HashMap<>();
		this.sp=context.getSharedPreferences("cksettings",Context.MODE_PRIVATE);
		SharedPreferences sp = c.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		kcMap = new HashMap<>();
		kcMap.put(sp.getString("outNo", "0"), sp.getString("outName", "仓库无"));
		// When the two stored numbers are equal, including both defaulting to "0", only the
		// sending depot's name is left.
		kcMap.put(sp.getString("songNo", "0"), sp.getString("songName", "仓库无"));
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
		TextView salenum;
		TextView goods_type;
		TextView sendtype;
		TextView goodssize;
		TextView goodscolor;
		TextView price;
		TextView totalprice;
		TextView count;
		TextView delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.goodlist_item, null);
			vh.salename = (TextView) convertView.findViewById(R.id.salename);
			vh.salenum = (TextView) convertView.findViewById(R.id.salenum);
			vh.sendtype = (TextView) convertView.findViewById(R.id.sendtype);
			vh.goodssize = (TextView) convertView.findViewById(R.id.goodssize);
			vh.goodscolor = (TextView) convertView.findViewById(R.id.goodscolor);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.totalprice = (TextView) convertView.findViewById(R.id.totalprice);
			vh.count = (TextView) convertView.findViewById(R.id.count);
			vh.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ShowGoodsInfo goodslist = list.get(position);

		vh.salename.setText(goodslist.getSalename());
		vh.salenum.setText(goodslist.getSaleNum());
		vh.sendtype.setText(kcMap.get(goodslist.getSendType()));
		vh.goodssize.setText(goodslist.getGoodsChima());
		vh.goodscolor.setText(goodslist.getGoodsColor());
		// The raw price is shown without BaseApp.FloatToInt, and the unit is always 个 rather than
		// the line's own unit.
		vh.price.setText("¥ "+goodslist.getEditPrice()+" 元/个");
		// Example: 2 boxes of 12 plus 3 singles at a price of 1.5 gives 27 × 1.5 = 40.5 before
		// FloatToInt.
		vh.totalprice.setText("¥ "+BaseApp.FloatToInt(goodslist.getEditPrice()*(goodslist.getEditCount()*goodslist.getTwo_count()+goodslist.getEditCountSingle())) + " 元");
		vh.count.setText(""+BaseApp.FloatToInt(goodslist.getEditCount()*goodslist.getTwo_count()+goodslist.getEditCountSingle()));

		// Masking only overwrites the text just set and leaves visibility alone; the else branch
		// only makes both views visible.
		if (sp.getBoolean("yj_six",false)){
			vh.price.setText("*** 元");
			vh.totalprice.setText("*** 元");
		}else {
			vh.price.setVisibility(View.VISIBLE);
			vh.totalprice.setVisibility(View.VISIBLE);
		}
		// A new listener on each bind captures the current position, so recycled rows report the
		// right line; taps do nothing while no listener is set.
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
		mListener = listener;
	}

}
