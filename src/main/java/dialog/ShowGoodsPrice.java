/*
 * A dialog that fetches one item's price details from the server, lists them, and returns the
 * tapped price to the caller. onCreate builds the list in init and then starts the request in
 * initData. The reply arrives on handler, which fills the shared list with "label_value" strings
 * and refreshes the adapter. A tap splits the chosen string on "_", posts the number to the
 * caller's mHandler and closes the dialog. progressHandler shows the spinner before the request
 * and hides it when the reply arrives.
 */
package dialog;

import adapter.ShowPriceAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoodsPrice extends Dialog {

	Context context;
	ProgressDialog progressDialog;
	BaseApp baseApp;
	ArrayList<String> list;
	ListView listView;
	ShowPriceAdapter adapter;
	/**
	 * Item code sent to the server as strGNo.
	 */
	String cGNo = "";
	String progressMsg ="";
	/**
	 * Divisor that turns the three bulk prices into per-piece prices; when it is zero those rows
	 * are never added.
	 */
	float two_count;
	/**
	 * Caller's handler; it receives the chosen price as a String in obj, with what left at its
	 * default.
	 */
	Handler mHandler;
	
	public ShowGoodsPrice(Context context, int theme,String cGNo,float two_count,Handler mHandler) {
		super(context, theme);
		this.context = context;
		this.cGNo = cGNo;
		this.two_count = two_count;
		this.mHandler = mHandler;
		baseApp = new BaseApp();
		list = new ArrayList<String>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgoodsprice);
		init();
		initData(cGNo);
	}
	
	public void init() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		adapter = new ShowPriceAdapter(context,list);
		listView = (ListView) findViewById(R.id.pricelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The value is the text after the first underscore of the row's "label_value"
				// string.
				float price = Float.parseFloat(list.get(position).split("_")[1]);
				// 整批价按件数折算为单价
				if(position > 5) {
					price = (float)(Math.round(price / two_count*100))/100;
				}
				Message msg = new Message();
				msg.obj = "" + price;
				mHandler.sendMessage(msg);
				ShowGoodsPrice.this.dismiss();
			}
		});
	}
	
	public void initData(String cGNo) {
		progressMsg = "正在获取价格信息...";
		// Message what 1 shows the spinner with progressMsg; any other value hides it.
		progressHandler.sendEmptyMessage(1);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strGNo", cGNo);
			jsonObject.put("strCompToken", BaseApp.UserSession);
			jsonObject.put("strToken", "");
			
			// The reply is posted to handler with what equal to AppNet.strWhat; other messages are
			// ignored.
			AppNet appNet = new AppNet(handler);
			appNet.requestNet(jsonObject, "GetGoodsDetail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				// The spinner is hidden first, so every branch below, including the exception
				// paths, leaves it closed.
				progressHandler.sendEmptyMessage(2);
				try {
					String str = (String) msg.obj;
					Log.i("获得商品详情str", ""+str);
					if (str.equals("0000")) {//网络异常
						Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
						dismiss();
					}else if(str.equals("0001")){// 需要重新登录
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						// The relogin path leaves the dialog open.
						baseApp.outTimeLogin(context);
					}else if (str.contains("网络状态")) {
						BaseApp.showToast(context, str);
						dismiss();
					}else {
						boolean isSuccess = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (isSuccess) {
							JSONObject jsonGoodsDetail = json.getJSONObject("jsonGoodsDetail");
							// The arrival price is cFare plus cPPrice, rounded to two decimals.
							// For example, 8.125 + 2.0 becomes 1012.5, which rounds to 1013 and
							// gives 10.13.
							list.add("到货价_"+(float)(Math.round((jsonGoodsDetail.getDouble("cFare")+jsonGoodsDetail.getDouble("cPPrice"))*100))/100);
							list.add("零售价_"+jsonGoodsDetail.getDouble("cRetail"));
							list.add("会员价_"+jsonGoodsDetail.getDouble("cMember"));
							list.add("批发价一_"+jsonGoodsDetail.getDouble("cWholesale1"));
							list.add("批发价二_"+jsonGoodsDetail.getDouble("cWholesale2"));
							list.add("批发价三_"+jsonGoodsDetail.getDouble("cWholesale3"));
							// The bulk rows are added only when a divisor exists, which keeps the
							// click handler's row indices 6 to 8 consistent.
							if(two_count != 0) {
								list.add("整批价一_"+jsonGoodsDetail.getDouble("cBWholesale1"));
								list.add("整批价二_"+jsonGoodsDetail.getDouble("cBWholesale2"));
								list.add("整批价三_"+jsonGoodsDetail.getDouble("cBWholesale3"));
							}
							adapter.notifyDataSetChanged();
						} else {
							Log.i(BaseApp.INFOTAG + "获得商品详情", "strMsg"
									+ json.getString("strMsg"));
							if (json.getString("strMsg").equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
							}else {
								Toast.makeText(context, "获得商品详情失败", Toast.LENGTH_SHORT).show();
								dismiss();
							}
						}
					}
				} catch (JSONException e) {
					Toast.makeText(context, "获得商品详情失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					dismiss();
				} catch (NullPointerException e) {
					Toast.makeText(context, "请重试。。。", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					dismiss();
				}
			} 
		}
	};
	
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			}else {
				progressDialog.dismiss();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// F5 closes the dialog like Back; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_F5 || keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
