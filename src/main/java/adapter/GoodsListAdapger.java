/*
 * Binds a flat list of goods lines into one row layout for several screens, chosen by the showType
 * passed in. Every bind first fills name, number, depot, size, color, unit price, amount and
 * quantity. The showType branch then hides fields or replaces the amount text with a quantity
 * breakdown or a barcode. Depot names come from a two-entry map built from the outgoing and
 * sending depots stored in "cksettings". Taps on a row's delete view go, with the row position, to
 * the listener set through setOnRightItemClickListener.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class GoodsListAdapger extends BaseAdapter {
	/**
	 * Fixed at construction; getView reads it on each bind.
	 */
	int showType = 0;// 显示方式
	Context context;
	ArrayList<ShowGoodsInfo> list;
	LayoutInflater inflater;
	HashMap<String,String> kcMap;
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/** * 设置监听事件 */
	private onRightItemClickListener mListener = null;

	public GoodsListAdapger(Context c, ArrayList<ShowGoodsInfo> l,
			int showType) {
		this.context = c;
		this.list = l;
		this.showType = showType;
		inflater = LayoutInflater.from(context);
		kcMap=new HashMap<>();
		SharedPreferences sp = c.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		kcMap = new HashMap<>();
		kcMap.put(sp.getString("outNo", "0"), sp.getString("outName", "仓库无"));
		// If both stored numbers are equal, including when both are missing and default to "0",
		// the sending depot's name replaces the outgoing one.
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
			vh.goods_type = (TextView) convertView.findViewById(R.id.goods_type);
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
		vh.price.setText("¥ " + BaseApp.FloatToInt(goodslist.getEditPrice()) + " 元/"+goodslist.getOne_danwei());
		// The amount is unit price times full quantity (boxes × per-box count plus singles),
		// passed through BaseApp.FloatToInt before display.
		vh.totalprice.setText("¥ " + BaseApp.FloatToInt(goodslist.getEditPrice()*(goodslist.getEditCount()*goodslist.getTwo_count()+goodslist.getEditCountSingle())) + " 元");
		vh.count.setText(BaseApp.FloatToInt(goodslist.getEditCount()*goodslist.getTwo_count()+goodslist.getEditCountSingle())+goodslist.getOne_danwei());
		// Each branch sets both background and visibility, because a recycled row may still carry
		// the badge of the line it showed before.
		if (goodslist.getGoods_type() == -1) {
			vh.goods_type.setBackgroundResource(R.drawable.zeng);
			vh.goods_type.setVisibility(View.VISIBLE);
		} else if (goodslist.getGoods_type() ==1) {
			vh.goods_type.setBackgroundResource(R.drawable.tui);
			vh.goods_type.setVisibility(View.VISIBLE);
		} else {
			vh.goods_type.setBackgroundColor(Color.TRANSPARENT);
			vh.goods_type.setVisibility(View.GONE);
		}
		// A fresh listener on each bind captures this row's current position, so a recycled view
		// never reports an older position; with no listener set, taps do nothing.
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		// 显示方式：0 提交单据 1 本机数据 2 本地导入 3 销货日报
		if (showType == 0) {
			
		}else if(showType==1){//本机
			// In this mode the quantity column is hidden, and the amount column becomes a quantity
			// display colored by the line's newgood value.
			vh.count.setVisibility(View.INVISIBLE);
			switch(goodslist.getNewgood()){//0蓝色1绿色2红色
			case 0:
				vh.totalprice.setTextColor(Color.BLUE);
				break;
			case 1:
				vh.totalprice.setTextColor(Color.parseColor("#40de5a"));
				break;
			case 2:
				vh.totalprice.setTextColor(Color.RED);
				break;
			}

			// With no per-box count, only the singles and their unit are shown; otherwise box
			// count, box unit, single count and single unit are joined with no separator.
			if (goodslist.getTwo_count()==0){
				vh.totalprice.setText( BaseApp.FloatToInt(goodslist.getEditCountSingle()) + goodslist.getOne_danwei());
			}else {
				vh.totalprice.setText( BaseApp.FloatToInt(goodslist.getEditCount()) +goodslist.getTwo_danwei()+ BaseApp.FloatToInt(goodslist.getEditCountSingle()) + goodslist.getOne_danwei());
			}


		}else if(showType==2){//本地
			vh.goods_type.setVisibility(View.GONE);
			vh.sendtype.setVisibility(View.INVISIBLE);
			// In this mode the price column shows the barcode instead of a price.
			vh.price.setText(goodslist.getBarcode());
			vh.count.setVisibility(View.INVISIBLE);
			if (goodslist.getTwo_count()==0){
				vh.totalprice.setText( BaseApp.FloatToInt(goodslist.getEditCountSingle()) + goodslist.getOne_danwei());
			}else {
				vh.totalprice.setText( BaseApp.FloatToInt(goodslist.getEditCount()) +goodslist.getTwo_danwei()+ BaseApp.FloatToInt(goodslist.getEditCountSingle()) + goodslist.getOne_danwei());
			}
		}else if(showType==3){//销货日报
			vh.count.setVisibility(View.INVISIBLE);
			// Only the box count is shown here, with 张 appended.
			vh.totalprice.setText(goodslist.getEditCount()+"张");
		}

		return convertView;
	}

	/** * 点击事件发生时候监听 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

}
