/*
 * Shows goods lines grouped in an expandable list, with one header row per group and one row per
 * goods line. The constructor builds a depot number-to-name lookup from the JSON stored under
 * "jsonDepots" in the "cksettings" preferences. Child rows use that lookup to turn each line's
 * send type into a depot name. Header rows re-add their children's quantities and amounts on every
 * bind, so they follow changes to the child lists once the list is redrawn. The group label list
 * and childList are matched by index and must be the same length.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import evnevik.com.fastsales.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandListAdapter extends BaseExpandableListAdapter {
	Context context;
	ArrayList<String> list;
	ArrayList<ArrayList<ShowGoodsInfo>> childList;
	/**
	 * Depot number to depot name, filled once in the constructor; later changes to the stored
	 * preferences do not reach this adapter.
	 */
	HashMap<String, String> kcMap;
	public ExpandListAdapter(Context c, ArrayList<String> l,
			ArrayList<ArrayList<ShowGoodsInfo>> childList) {
		this.context = c;
		this.list = l;
		this.childList = childList;


		kcMap = new HashMap<>();
		SharedPreferences sp=c.getSharedPreferences("cksettings",Context.MODE_PRIVATE);


		String arrayStr=sp.getString("jsonDepots","");
		// With no stored depots the map stays empty, and every depot lookup in getChildView
		// returns null.
		if (!arrayStr.equals("")){
			try {
				JSONArray array=new JSONArray(arrayStr);
				for (int i = 0; i <array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					String no = jsonObject.getString("cNo");
					String cName = jsonObject.getString("cName");
					// A repeated cNo keeps the name from its last entry.
					kcMap.put(no, cName);

				}
			} catch (JSONException e) {
				// Entries parsed before a malformed one stay in the map, and the rest are skipped.
				e.printStackTrace();
			}
		}


	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHoler viewholer = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.return_list_item, null);
			viewholer = new ViewHoler();
			viewholer.vendor_name = (TextView) convertView.findViewById(R.id.vendor_name);
			viewholer.vendor_count=(TextView) convertView.findViewById(R.id.vendor_count);
			viewholer.vendor_price=(TextView) convertView.findViewById(R.id.vendor_price);
			convertView.setTag(viewholer);
		}else{
			viewholer = (ViewHoler) convertView.getTag();
		}
		// Group totals are recomputed from the children on every bind. Count sums boxes times
		// per-box count plus singles, and price sums that count times getEditPrice.
		ArrayList<ShowGoodsInfo> children= childList.get(groupPosition);
		float count=0;
		float price=0;
		for (int i = 0; i <children.size(); i++) {
			count+=children.get(i).getEditCount()*children.get(i).getTwo_count()+children.get(i).getEditCountSingle();
			price+=(children.get(i).getEditCount()*children.get(i).getTwo_count()+children.get(i).getEditCountSingle())*children.get(i).getEditPrice();
		}
		// The header name is read from the first child, so every group needs at least one child or
		// this read fails.
		viewholer.vendor_name.setText(children.get(0).getVendorName());
		// Rounds to two decimals: a count of 3.456 becomes 345.6, rounds to 346, and shows as
		// 3.46.
		viewholer.vendor_count.setText(Math.round(count*100)/100f+"");
		viewholer.vendor_price.setText("¥"+""+Math.round(price*100)/100f);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolerGoods viewholer2 = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.vendor_list_item, null);
			viewholer2 = new ViewHolerGoods();
			viewholer2.salename = (TextView) convertView.findViewById(R.id.salename);
			viewholer2.sendtype = (TextView) convertView.findViewById(R.id.sendtype);
			viewholer2.goodssize = (TextView) convertView.findViewById(R.id.goodssize);
			viewholer2.goodscolor = (TextView) convertView.findViewById(R.id.goodscolor);
			viewholer2.price = (TextView) convertView.findViewById(R.id.price);
			viewholer2.totalprice = (TextView) convertView.findViewById(R.id.totalprice);
			viewholer2.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(viewholer2);
		}else{
			viewholer2 = (ViewHolerGoods) convertView.getTag();
		}

       ShowGoodsInfo showGoodsInfo=childList.get(groupPosition).get(childPosition);

		viewholer2.salename.setText(showGoodsInfo.getSalename());
		// The depot number on the goods line is mapped to its name; a number missing from the map
		// yields null.
		viewholer2.sendtype.setText(kcMap.get(showGoodsInfo.getSendType()));
		viewholer2.goodssize.setText(showGoodsInfo.getGoodsChima());
		viewholer2.goodscolor.setText(showGoodsInfo.getGoodsColor());

		// The unit price is rounded to two decimals the same way as the header totals, then
		// followed by the line's single-item unit.
		viewholer2.price.setText("¥ "+ Math.round(showGoodsInfo.getEditPrice()*100)/100f+" 元/"+showGoodsInfo.getOne_danwei());
		// The line total uses the full quantity shown below.
		viewholer2.totalprice.setText("¥ "+ Math.round(showGoodsInfo.getEditPrice()*(showGoodsInfo.getEditCount()*showGoodsInfo.getTwo_count()+showGoodsInfo.getEditCountSingle())*100)/100f+" 元");
		// Example: 2 boxes of 12 plus 3 singles gives 2 × 12 + 3 = 27, and at a price of 1.5 the
		// total above is 27 × 1.5 = 40.5.
		viewholer2.count.setText(""+(showGoodsInfo.getEditCount()*showGoodsInfo.getTwo_count()+showGoodsInfo.getEditCountSingle()));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached in the row's tag so a recycled header row skips the findViewById calls.
	 */
	private static class ViewHoler{
		TextView vendor_name;
		TextView vendor_count;
		TextView vendor_price;
	}

	private static class ViewHolerGoods{
		TextView salename;
		TextView sendtype;
		TextView goodssize;
		TextView goodscolor;
		TextView price;
		TextView totalprice;
		TextView count;
	}



}
