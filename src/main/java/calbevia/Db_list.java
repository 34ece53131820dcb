/*
 * Lists orders fetched from a server and returns the one the user taps to the calling screen. The
 * int extra "from" picks the query: 4 sends GetDeployApplyList through handler1, filtered by the
 * stored "bendiNo" as the out-depot; 5 sends GetDeployOutList through handler, filtered by it as
 * the in-depot. A search starts only from the text box: querySubmit shows the progress dialog,
 * initdata dispatches on "from", and the handler dismisses the dialog, rebuilds the shared list
 * and rebinds the adapter. A tap puts cNo and the two depot names into the intent field, sets
 * result code 5 and finishes, after a confirmation when the order's cCallNum is above zero.
 */
package calbevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.Dbxq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Db_list extends Activity {
	/**
	 * Shared by both handlers and the adapter, which keeps this same ArrayList reference, so
	 * clearing it here empties the shown rows once notifyDataSetChanged runs.
	 */
	ArrayList<Dbxq> list;	
	ListView listView;
	myadapter myadapter;
	EditText edit_query;
	SearchView searchView;
	SharedPreferences sp;
	ProgressDialog progressDialog;
	//返回申请单页面的Intent，内含数据
	Intent intent = new Intent();
	BaseApp baseApp;
	TextView tv_back;
	/**
	 * Only 4 and 5 lead to a request; any other value, including the default 0, makes initdata do
	 * nothing.
	 */
	int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db_list);
		
		init();
		initEditText();
	}
	/**
	 * 网络数据请求
	 * @param con
	 */
	public void initdata(String con) {
		//判断是调拨出库还是调拨入库申请单处进入，根据不同的请求不同的数据
		if(from == 4){
			initdata_ck(con);
		}else if(from == 5){
			initdata_rk(con);
		}
	}
	/**
	 * 初始化控件
	 */
	public void init() {
		progressDialog = new ProgressDialog(Db_list.this);
		// The "bendiNo" value in these preferences is the depot filter for both queries.
		sp = Db_list.this.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		list = new ArrayList<Dbxq>();
		tv_back = (TextView) findViewById(R.id.db_list_back);
		baseApp = new BaseApp();
		searchView = (SearchView) findViewById(R.id.search_db_list);		
		edit_query = (EditText) findViewById(R.id.edit_query);
		listView = (ListView) findViewById(R.id.db_list_listview);		
		// Must be set before any search, because initdata consults it on every query.
		from = Db_list.this.getIntent().getIntExtra("from", 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Orders with cCallNum above zero are the ones the adapter draws red; they need a
				// confirmation before being returned.
				if(list.get(position).getcCallNum()>0){
					String cNo = list.get(position).getcNo();
					Bundle bundle = new Bundle();
					bundle.putString("cNo", cNo);
					// This "from" key holds a depot name string, unrelated to the int "from" extra
					// this activity was started with.
					bundle.putString("from", list.get(position).getcOutDepotName());
					bundle.putString("to", list.get(position).getcInDepotName());
					//将数据放入Intent
					intent.putExtras(bundle);
					// The extras are put into the intent before asking, so they stay there if the
					// user cancels; a later tap replaces the same three keys, so the result still
					// carries the last chosen order.
					new AlertDialog.Builder(Db_list.this).setMessage("本单已经处理是否再次处理？")
							.setTitle("提示")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The calling screen receives result code 5 with this intent;
									// finish then closes the list.
									Db_list.this.setResult(5, intent);
									//关闭当前Activity，将返回到申请单页面
									Db_list.this.finish();
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
				}
					else{
				// Same three extras as the confirmed path, returned without a prompt.
				String cNo = list.get(position).getcNo();
				Bundle bundle = new Bundle();
				bundle.putString("cNo", cNo);
				bundle.putString("from", list.get(position).getcOutDepotName());
				bundle.putString("to", list.get(position).getcInDepotName());
				//将数据放入Intent
				intent.putExtras(bundle);
				Db_list.this.setResult(5, intent);
				//关闭当前Activity，将返回到申请单页面
				Db_list.this.finish();}
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Db_list.this.finish();
			}
		});
	}
	/**
	 * 软件盘搜索监听
	 * 没有KeyEvent时直接搜索，回车抬起时在条件不为空的情况下搜索
	 */
	public void initEditText() {
		edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A null event means the keyboard's action button fired; querySubmit itself
					// rejects an empty query, so no check is needed here.
					if(event == null){
					querySubmit(edit_query.getText().toString());//搜索
				} else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){//回车
					// Only the Enter key release starts a search, so one press triggers one query;
					// the key-down event does nothing but is still consumed.
					if(edit_query.getText().toString().equals("")){
						Toast.makeText(Db_list.this,"查询条件不能为空",Toast.LENGTH_SHORT).show();
					}
					else{
					querySubmit(edit_query.getText().toString());//搜索
					}
				}
				// Returning true consumes every editor action, so the keyboard's default handling
				// never runs.
				return true;
			}
		});
	}


	/**
	 * Binds each order to a row showing its number, out-depot name, order time, in-depot name and
	 * maker name.
	 */
	class myadapter extends BaseAdapter{
		Context context;
		ArrayList<Dbxq> list;
		LayoutInflater inflater;
		public myadapter(Context context, ArrayList<Dbxq> list){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is supplied; the ViewHolder stored as
			// the tag saves repeated findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_db_list, null);
				holder.dh = (TextView) convertView.findViewById(R.id.item_db_list_tv_dh);
				holder.cc = (TextView) convertView.findViewById(R.id.item_db_list_tv_cc);
				holder.sj = (TextView) convertView.findViewById(R.id.item_db_list_tv_sj);
				holder.rc = (TextView) convertView.findViewById(R.id.item_db_list_tv_rc);
				holder.jsr = (TextView) convertView.findViewById(R.id.item_db_list_tv_jsr);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Dbxq dbxq = list.get(position);
			holder.dh.setText(dbxq.getcNo());
			holder.cc.setText(dbxq.getcOutDepotName());
			holder.sj.setText(dbxq.getcOrderDt());
			holder.rc.setText(dbxq.getcInDepotName());
			holder.jsr.setText(dbxq.getcMkUserName());
			// Both branches set the background because a recycled row would otherwise keep the red
			// of the order it showed before.
			if(dbxq.getcCallNum()>0){
				convertView.setBackgroundResource(R.color.red);
			}else{
				convertView.setBackgroundResource(R.color.qamaster_white);
			}
			return convertView;
		}
		private class ViewHolder{
			TextView dh, cc, sj, rc, jsr;
			LinearLayout linearLayout;
		}
	}
	/**
	 * 显示调拨出库申请单
	 * @param con 搜索的条件，
	 */
	public void initdata_ck(String con) {
		// Each request gets a new AppNet bound to handler1, so the reply to this query is parsed
		// by the out-depot handler, not by handler.
		appNet = new AppNet(handler1);
		JSONObject jsonObject1 = new JSONObject();
		try {
			// If the preference is missing, null is passed, and JSONObject.put with a null value
			// leaves this key out of the request; initdata_rk puts the same value in strInDepotNo
			// instead.
			jsonObject1.put("strOutDepotNo", sp.getString("bendiNo", null));//调拨出库仓库编号
			jsonObject1.put("strInDepotNo", "");//调拨入库仓库编号
			jsonObject1.put("strStartDt", "");//申请单单据日期开始范围
			jsonObject1.put("strEndDt", "");//申请单单据日期结束范围
			jsonObject1.put("iOrderStatus", 2);//申请单状态
			jsonObject1.put("iQueryType", 1);//返回数据类型
			jsonObject1.put("strCondition", con);//查询条件
			// Only the first page of 200 rows is requested; no other page is fetched by this
			// class.
			jsonObject1.put("iPerPageRow", 200);//数据分页，每页显示行数
			jsonObject1.put("iPageNum", 1);//当前页
			jsonObject1.put("strCompToken", BaseApp.UserSession);//授权码
			jsonObject1.put("strToken", "");//应用令牌
			jsonObject1.put("iSortType", 1);//排序类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appNet.requestNet(jsonObject1, "GetDeployApplyList");
	}
	Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Pairs with the show in querySubmit; dismissing first lets the next search start
			// whatever this reply turns out to be.
			progressDialog.dismiss();
			String str = msg.obj.toString();
			Log.e("调拨出库str","str:"+str);

			// The reply text is checked against two fixed codes before any JSON parsing: "0000" is
			// reported as a failure and "0001" leads to a new login.
			if(str.equals("0000")){
				Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				baseApp.playMusic(Db_list.this,2);
			}else if(str.equals("0001")){
				Toast.makeText(Db_list.this, "请重新登录...", Toast.LENGTH_SHORT).show();
				baseApp.outTimeLogin(Db_list.this);//登陆超时处理
			}
			else{
				// Success comes from readJsonResult, and the object from getJson is used on both
				// branches, including its strMsg on failure.
				boolean resulta = baseApp.readJsonResult(str);
				JSONObject json = baseApp.getJson();
				try {
					if(resulta){
						// Old rows and the search text are cleared only on success, so a failed
						// query keeps the previous list and the typed text for a retry.
						list.clear();
						edit_query.setText("");
						baseApp.playMusic(Db_list.this,3);
						JSONArray arr = json.getJSONArray("jsonOrders");//jsonOrders申请单数据数组[{},{}]
						// With no orders the adapter is not rebuilt; the finally block still
						// notifies the existing adapter, which shares the cleared list, so the
						// screen empties.
						if(arr.length()==0){
							baseApp.playMusic(Db_list.this,2);
							Toast.makeText(Db_list.this,"没有调拨单",Toast.LENGTH_SHORT).show();
						}else {
							for(int i=0;i<arr.length();i++){
								Dbxq dbxq=new Dbxq();
								JSONObject js=(JSONObject)arr.get(i);
								dbxq.setcNo(js.getString("cNo"));
								String cOrderDt = js.getString("cOrderDt");
								// Characters 6 through 15 of the order date string are parsed as
								// ten digits of seconds and passed to formatData.
								String orderTime=formatData("yyyy-MM-dd HH:mm:ss",Integer.parseInt(cOrderDt.substring(6, 16)));
								dbxq.setcOrderDt(orderTime);
								dbxq.setcOutDepotNo(js.getString("cOutDepotNo"));
								dbxq.setcOutDepotName(js.getString("cOutDepotName"));
								dbxq.setcInDepotNo(js.getString("cInDepotNo"));
								dbxq.setcInDepotName(js.getString("cInDepotName"));
								dbxq.setcMkUserNo(js.getString("cMkUserNo"));
								dbxq.setcMkUserName(js.getString("cMkUserName"));
								dbxq.setcVerifyNo(js.getString("cVerifyNo"));
								dbxq.setcVerifyName(js.getString("cVerifyName"));
								String cVerifyDt = js.getString("cVerifyDt");
								// This uses the same 16-character rule as the order date. A
								// shorter verify date is kept as an empty string.
								String verifyTime=cVerifyDt.length()<16?"":formatData("yyyy-MM-dd HH:mm:ss",Integer.parseInt(cVerifyDt.substring(6, 16)));
								dbxq.setcVerifyDt(verifyTime);
								dbxq.setcOrderStatus(js.getInt("cOrderStatus"));
								dbxq.setcTotalNum(js.getInt("cTotalNum"));
								dbxq.setcCallNum(js.getInt("cCallNum"));
								list.add(dbxq);
							}
							// A new adapter is built on each non-empty success and set on the list
							// view, so rows reflect the current list.
							myadapter = new myadapter(Db_list.this, list);
							listView.setAdapter(myadapter);
						}
					}
					else{
						baseApp.playMusic(Db_list.this,4);
						Log.i(BaseApp.INFOTAG+"查询调拨入库单error", json.getString("strMsg"));
						String strMsg = json.getString("strMsg");
						// A server message of "登录超时" is routed to outTimeLogin like the "0001"
						// code; any other message is shown after the "(S)" prefix.
						if (strMsg.equals("登录超时")){
							Toast.makeText(Db_list.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
							baseApp.outTimeLogin(Db_list.this);
						}else{
							BaseApp.showToast(Db_list.this, "查询失败(S):" + strMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				}catch (NullPointerException e){
					e.printStackTrace();
					Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
					baseApp.playMusic(Db_list.this,2);
				}finally{
					// Runs after success, failure and caught exceptions alike; myadapter stays
					// null until the first non-empty result, hence the check.
					if(myadapter != null) myadapter.notifyDataSetChanged();
				}
			}
		};
	};
	/**
	 * 显示调拨入库单
	 */
	AppNet appNet;
	public void initdata_rk(String con) {
		// Same request shape as initdata_ck, but answered by handler, with the depot number in
		// strInDepotNo and the GetDeployOutList method.
		appNet = new AppNet(handler);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strOutDepotNo", "");//调拨出库仓库编号
			jsonObject.put("strInDepotNo", sp.getString("bendiNo", null));//调拨入库仓库编号
			jsonObject.put("strStartDt", "");//申请单单据日期开始范围
			jsonObject.put("strEndDt", "");//申请单单据日期结束范围
			jsonObject.put("iOrderStatus", 2);//申请单状态
			jsonObject.put("iQueryType", 1);//返回数据类型
			jsonObject.put("strCondition", con);//查询条件
			jsonObject.put("iPerPageRow", 200);//数据分页，每页显示行数
			jsonObject.put("iPageNum", 1);//当前页
			jsonObject.put("strCompToken", BaseApp.UserSession);//授权码
			jsonObject.put("strToken", "");//应用令牌
			jsonObject.put("iSortType", 1);//排序类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appNet.requestNet(jsonObject, "GetDeployOutList");
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			String str = msg.obj.toString();
			Log.e("调拨入库str","str:"+str);
			if(str.equals("0000")){
				Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				baseApp.playMusic(Db_list.this,2);
			}else if(str.equals("0001")){
				Toast.makeText(Db_list.this, "请重新登录", Toast.LENGTH_SHORT).show();
				// Unlike handler1, which calls outTimeLogin, this opens LoginActiity directly and
				// does not finish this activity.
				startActivity(new Intent(Db_list.this, LoginActiity.class));
			}
			else{
				boolean resulta = baseApp.readJsonResult(str);
				JSONObject json = baseApp.getJson();
				try {
					if(resulta){
						list.clear();
						edit_query.setText("");
						baseApp.playMusic(Db_list.this,3);
						JSONArray arr = json.getJSONArray("jsonOrders");//jsonOrders申请单数据数组[{},{}]
						// Unlike handler1, an empty jsonOrders array gets no message; the list is
						// cleared and the adapter rebuilt with no rows.
						for(int i=0;i<arr.length();i++){
							Dbxq dbxq=new Dbxq();
							JSONObject js=(JSONObject)arr.get(i);
							dbxq.setcNo(js.getString("cNo"));
							String cOrderDt = js.getString("cOrderDt");
							String orderTime=formatData("yyyy-MM-dd HH:mm:ss",Integer.parseInt(cOrderDt.substring(6, 16)));
							dbxq.setcOrderDt(orderTime);
							dbxq.setcOutDepotNo(js.getString("cOutDepotNo"));
							dbxq.setcOutDepotName(js.getString("cOutDepotName"));
							dbxq.setcInDepotNo(js.getString("cInDepotNo"));
							dbxq.setcInDepotName(js.getString("cInDepotName"));
							dbxq.setcMkUserNo(js.getString("cMkUserNo"));
							dbxq.setcMkUserName(js.getString("cMkUserName"));
							dbxq.setcVerifyNo(js.getString("cVerifyNo"));
							dbxq.setcVerifyName(js.getString("cVerifyName"));
							String cVerifyDt = js.getString("cVerifyDt");		
							String verifyTime=cVerifyDt.length()<16?"":formatData("yyyy-MM-dd HH:mm:ss",Integer.parseInt(cVerifyDt.substring(6, 16)));
							dbxq.setcVerifyDt(verifyTime);
							// These five fields are read only here; handler1 does not read them,
							// so its orders leave them unset.
							dbxq.setcDeliveryNo(js.getString("cDeliveryNo"));
							dbxq.setcDeliveryName(js.getString("cDeliveryName"));
							dbxq.setcInspectionNo(js.getString("cInspectionNo"));
							dbxq.setcInspectionName(js.getString("cInspectionName"));
							dbxq.setcApplyId(js.getString("cApplyId"));
							dbxq.setcOrderStatus(js.getInt("cOrderStatus"));
							dbxq.setcTotalNum(js.getInt("cTotalNum"));
							dbxq.setcCallNum(js.getInt("cCallNum"));
							list.add(dbxq);
						}
						myadapter = new myadapter(Db_list.this, list);
						listView.setAdapter(myadapter);
					}
					else{
						baseApp.playMusic(Db_list.this,4);
						Log.i(BaseApp.INFOTAG+"查询调拨申请单error", json.getString("strMsg"));
						String strMsg = json.getString("strMsg");
						if (strMsg.equals("登录超时")){
							Toast.makeText(Db_list.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
							baseApp.outTimeLogin(Db_list.this);
						}else{
							BaseApp.showToast(Db_list.this, "查询失败(S):" + strMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				}catch (NullPointerException e){
					e.printStackTrace();
					Toast.makeText(Db_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
					baseApp.playMusic(Db_list.this,2);
				}finally{
					if(myadapter != null) myadapter.notifyDataSetChanged();
				}
			}
		};
	};
	/**
	 * 搜索事件
	 * @param query 搜索的关键词
	 */
	public void querySubmit(String query) {
		// An empty query shows a toast and sends nothing; the text is not trimmed, so a single
		// space is still sent as the condition.
		if(query.equals("")){
			Toast.makeText(Db_list.this,"",Toast.LENGTH_SHORT).show();
		}else{
			// The showing dialog acts as a busy flag: while a request is outstanding, further
			// submits are dropped until a handler dismisses it.
			if(!progressDialog.isShowing()){
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("查询中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				initdata(query);
			}

		}
			}
	/**
	 * 静态方法，可以用类名进行调用
	 * 用于时间转换
	 * @param dataFormat 准备转换成时间的格式
	 * @param timeStamp 时间（秒）
	 * @return 返回值为字符串类型
	 */
	public static String formatData(String dataFormat, long timeStamp) {
		// Zero yields an empty string instead of a formatted time.
		if (timeStamp == 0) {
		 return "";
		}
		else{
		SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
		// Seconds are scaled to milliseconds for the Date constructor, so timeStamp 90 becomes
		// 90000 ms; formatting uses the device's default time zone and locale.
		return sdf.format(new Date(timeStamp * 1000));
		}
		}
}
