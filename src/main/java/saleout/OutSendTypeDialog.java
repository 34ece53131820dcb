/*
 * A dialog that lets the user choose how an outbound sale bill is delivered, stores that choice on
 * the Kaidan record and in the local database, and then submits the bill to the server. Pressing
 * save runs saveSendType(false) for validation, then SelectEmplDialog to collect package counts
 * and employees, and then submitData, which posts an "AddOutDepot" request. Each server reply
 * arrives on its own Handler and moves the chain on: handler, then tabHandler for the shipping
 * label when "yj_seven" is off, then printOweSubmit, and finally printHandler or a Bluetooth
 * message to the caller's mHandler. The steps share state through fields: the ids the server
 * returns, the counts and employee fields, submitTime, and progressMsg, which progressHandler
 * shows.
 */
package saleout;

import adapter.SpinnerAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import sortlistview.SortListViewMain;

import uimain.SaleOutMain;

public class OutSendTypeDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	Context context;
	BaseApp baseApp;
	TextView fanhui,update_tv,wuliu_tv,save;
	Spinner spinner;
	EditText note,linkphone,address;
	LinearLayout wuliu_ll,updoor;
	/**
	 * Message code sent to the caller's mHandler after a successful server print; it is public and
	 * static so the caller can match it.
	 */
	public static int sendTypeWhat = 5;
	SharedPreferences sp;
	SpinnerAdapter adapter;
	/**
	 * listdata becomes the outbound bill and oweList the separate owed-goods bill; the constructor
	 * and init both read listdata.get(0), so listdata must not be empty.
	 */
	ArrayList<ShowGoodsInfo> listdata,oweList;//传递过来的商品信息
	Handler mHandler;
	JSONObject orderHeadJson;
	/**
	 * An iPageCount of 0 means the logistics page total has not been read yet; sendNum holds the
	 * spinner position that saveSendType writes to kaidan as its delivery type.
	 */
	int iPageCount,iRowCount,sendNum = 0;
	AppNet appNet;
	DatabaseDao databaseDao;
	/**
	 * Number of the chosen logistics entry; the empty string means none is chosen, and
	 * saveSendType refuses it while the logistics block is visible.
	 */
	String selectWuliu = "";
	int iPageNum = 1,kdno = 0;//当前物流的页码
	String printType = "服务器打印";
	/**
	 * uploadTime is read from the database for this bill; submitTime is the date actually sent,
	 * and it is stored back on a "0000" reply so a later attempt resends the same date.
	 */
	long uploadTime = 0,submitTime = 0;
	ProgressDialog progressDialog;
	private Kaidan kaidan;
	/**
	 * Filled by the leftText callback of SelectEmplDialog; they stay 0 if the text does not parse.
	 */
	private int wholeCount,splitCount;
	private String sendEmplNo = "",findEmplNo = "",sendEmplName = "", findEmplName = "";
	String progressMsg = "";
	/**
	 * Ids returned by a successful AddOutDepot reply; printOweSubmit adds a print task only for
	 * the ids that are not empty.
	 */
	private String strDelinquentId = "";
	private String strOutDepotId = "";
	/**
	 * Cleared by the save click and set again by a Timer 1500 ms later.
	 */
	private boolean noDoubleClick = true;
	/**
	 * Keeps references to the caller's lists, Handler and Kaidan; the debug log reads
	 * listdata.get(0), so an empty list throws IndexOutOfBoundsException here.
	 */
	public OutSendTypeDialog(Context context, int theme,ArrayList<ShowGoodsInfo> listdata,Handler mHandler,Kaidan kaidan,ArrayList<ShowGoodsInfo> oweList) {
		super(context, theme);
		this.context = context;
		databaseDao = new DatabaseDao(context);
		this.listdata = listdata;
		this.mHandler = mHandler;
		this.oweList = oweList;
		this.kaidan = kaidan;
		Log.e("listdata",""+kaidan.getKdno());
		Log.e("listdata1",""+listdata.get(0).getKdno());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog must exist before init configures it, and init must bind the views
		// before initView fills them from kaidan.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtype);
		baseApp = new BaseApp();
		progressDialog = new ProgressDialog(context);
		init();
		initView();
		initData();
	}
	
	/**
	 * Binds the views, reads the print preference and registers the listeners; kdno comes from the
	 * first goods item and keys every local database call in this dialog.
	 */
	public void init(){
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		fanhui = (TextView) findViewById(R.id.fanhui);
		save = (TextView) findViewById(R.id.save);
		update_tv = (TextView) findViewById(R.id.update_tv);
		wuliu_tv = (TextView) findViewById(R.id.wuliu_tv);
		spinner = (Spinner) findViewById(R.id.spinner_send);
		note = (EditText) findViewById(R.id.note);
		wuliu_ll = (LinearLayout) findViewById(R.id.wuliu_ll);
		updoor = (LinearLayout) findViewById(R.id.updoor);
		linkphone = (EditText) findViewById(R.id.linkphone);
		address = (EditText) findViewById(R.id.address);
		
		save.setText("保存");
		// The "cksettings" preferences also supply dj_six, yj_seven, bendiNo and outNo, which are
		// read later in the submit chain.
		sp = context.getSharedPreferences("cksettings", 0);
		kdno = listdata.get(0).getKdno();
		if(sp.getBoolean("print_one", false)){
			printType = "蓝牙打印";
		}else{
			printType = "服务器打印";
		}

		fanhui.setOnClickListener(this);
		save.setOnClickListener(this);
		update_tv.setOnClickListener(this);
		wuliu_tv.setOnClickListener(this);
		// The listener is set before initView calls setSelection, so the stored delivery type
		// updates sendNum and block visibility through onItemSelected.
		spinner.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Restores the saved delivery settings from kaidan; the logistics display name is looked up in
	 * BaseSale.map by its number.
	 */
	public void initView(){
		orderHeadJson = SaleOutMain.orderHead;
		Log.i("传入的开单头信息","orderHeadJson"+orderHeadJson);
		int num = kaidan.getFhtype();
		spinner.setSelection(num);
		selectWuliu = kaidan.getWuliuNo();
		if(!selectWuliu.equals("")){
			wuliu_tv.setText(BaseSale.map.get(selectWuliu));
		}
		linkphone.setText(kaidan.getLinkphone());
		address.setText(kaidan.getAddress());
		note.setText(kaidan.getNote());
	}
	
	public void initData(){
	}

	/**
	 * Nothing is sent unless validation passes and the employee dialog calls setText; validation
	 * with isExit false keeps this dialog open for the rest of the chain.
	 */
	public void submit() {
		if(saveSendType(false)){
			SelectEmplDialog dialog = new SelectEmplDialog(context, R.style.TranslateDialog,new ChangeText(){

				@Override
				public void leftText(String whole, String split) {
					try {
						// If either count fails to parse, only a toast is shown and the previous
						// counts remain, with 0 as the default.
						wholeCount = Integer.parseInt(whole);
						splitCount = Integer.parseInt(split);
					} catch (NumberFormatException e) {
						Toast.makeText(context, "请输入正确的数量", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}

				@Override
				public void setText(String[] strings) {
					// The array order is delivery number, picker number, delivery name, picker
					// name.
					sendEmplNo = strings[0];
					findEmplNo = strings[1];
					sendEmplName = strings[2];
					findEmplName = strings[3];
					submitData();
				}});
			dialog.show();
		}

	}
	
	/**
	 * Builds one request holding the outbound head and detail lines and an owed-goods head and
	 * detail lines, then sends it; a JSONException only prints a stack trace, and the progress
	 * dialog stays up.
	 */
	public void submitData(){
		// A nonzero value means an earlier attempt got a "0000" reply and stored its submitTime,
		// so that timestamp is reused.
		uploadTime = databaseDao.useUploadTime(true, kdno, "outsalelist", 0);
		try {
			long timeLong = System.currentTimeMillis();
			progressMsg = "正在保存出库单...";
			progressHandler.sendEmptyMessage(1);
			appNet = new AppNet(handler);
			JSONObject json = new JSONObject();
			JSONObject orderHead = new JSONObject();
			// With no order head from SaleOutMain the head is filled with fixed defaults (bill
			// type 1, pay type 3, pay and reduce 0); otherwise the user numbers, bill type and
			// payments are copied from orderHeadJson.
			if(SaleOutMain.orderHead == null){
				orderHead.put("cId","");
				if(uploadTime == 0){
					// Dates are sent as "/Date(ms+0800)/"; for example, a submitTime of 1000
					// becomes "/Date(1000+0800)/".
					submitTime = BaseApp.timeLong + timeLong;
					orderHead.put("cOrderDt","/Date("+submitTime+"+0800)/");
				}else{
					submitTime = uploadTime;
					orderHead.put("cOrderDt","/Date("+uploadTime+"+0800)/");
				}
				orderHead.put("cCustNo",""+kaidan.getComNo());
				String ckNo = sp.getString("bendiNo","");
				// When dj_six is true the status is 2, otherwise 1; the owed-goods head repeats
				// this rule.
				boolean checkStatus = sp.getBoolean("dj_six", false);
				orderHead.put("cDepNo",BaseApp.DEPNO);
				orderHead.put("cDepotNo",ckNo);
				orderHead.put("cMkUserNo",BaseApp.LOGINNO);
				if(checkStatus){
					orderHead.put("cOrderStatus",2);
				}else{
					orderHead.put("cOrderStatus",1);
				}
				orderHead.put("cVerifyNo",BaseApp.LOGINNO);
				if(uploadTime == 0){
					submitTime = BaseApp.timeLong + timeLong;
					orderHead.put("cVerifyDt","/Date("+submitTime+"+0800)/");
				}else{
					submitTime = uploadTime;
					orderHead.put("cVerifyDt","/Date("+uploadTime+"+0800)/");
				}
				orderHead.put("cDeliveryNo",sendEmplNo);
				orderHead.put("cInspectionNo",BaseApp.LOGINNO);
				orderHead.put("cSaleId","");
				orderHead.put("cBillType",1);
				orderHead.put("cPayType",3);
				orderHead.put("cPay",0);
				orderHead.put("cReduce",0);
			}else{
				orderHead.put("cId","");
				if(uploadTime == 0){
					submitTime = BaseApp.timeLong + timeLong;
				}else{
					submitTime = uploadTime;
				}
				orderHead.put("cOrderDt","/Date("+submitTime+"+0800)/");
				orderHead.put("cCustNo",""+kaidan.getComNo());
				orderHead.put("cDepNo",BaseApp.DEPNO);
				String ckNo = sp.getString("bendiNo","");
				orderHead.put("cDepotNo",ckNo);
				orderHead.put("cMkUserNo",orderHeadJson.getString("cMkUserNo"));
				Log.e("outNo","outNo:"+orderHeadJson.getString("cDepotNo"));
				boolean checkStatus = sp.getBoolean("dj_six", false);
				if(checkStatus){
					orderHead.put("cOrderStatus",2);
				}else{
					orderHead.put("cOrderStatus",1);
				}
				orderHead.put("cVerifyNo",orderHeadJson.getString("cVerifyNo"));
				orderHead.put("cVerifyDt","/Date("+submitTime+"+0800)/");
				orderHead.put("cDeliveryNo",sendEmplNo);
				orderHead.put("cInspectionNo",BaseApp.LOGINNO);
				orderHead.put("cPickerNo",findEmplNo);
				orderHead.put("cSaleId",kaidan.getInputSaleNo());
				orderHead.put("cBillType",orderHeadJson.getInt("cBillType"));
				orderHead.put("cPayType",orderHeadJson.getInt("cPayType"));
				orderHead.put("cPay",orderHeadJson.getDouble("cPay"));
				orderHead.put("cReduce",orderHeadJson.getDouble("cReduce"));
			}
			// These fields are common to both branches and come from what saveSendType stored on
			// kaidan, except cNote, which is read live from the note field.
			orderHead.put("cPayNote",kaidan.getNote());
			orderHead.put("cSupplyMode",kaidan.getFhtype());
			orderHead.put("cSNo",kaidan.getWuliuNo());
			orderHead.put("cAddress",kaidan.getAddress());
			orderHead.put("cLinkMan",OutGoodsListMain.userType);
			orderHead.put("cLinkTel",kaidan.getLinkphone());
			orderHead.put("cNote",note.getText().toString());

			//订货开单订货明细
			JSONArray array = new JSONArray();
			for(int i=0;i<listdata.size();i++){
				JSONObject goodsJson = new JSONObject();
				ShowGoodsInfo show = listdata.get(i);
				goodsJson.put("cGNo", show.getGoodsNo());
				goodsJson.put("cStyleNo", show.getStyleNo());
				// Quantity is boxes times units per box plus single units, rounded to two
				// decimals: 1.5 * 10 + 0.25 = 15.25, times 100 is 1525, rounded and divided by 100
				// is 15.25.
				goodsJson.put("cReqNum", Math.round((show.getEditCount()*show.getTwo_count()+show.getEditCountSingle())*100.0F)/100.0F);
				goodsJson.put("cPreSaleNum", show.getPreCount());
				goodsJson.put("cQPrice", show.getOne_price());//原价
				goodsJson.put("cPrice", show.getEditPrice());//现价
				Log.e("parcent",show.getEditPrice()+" : "+show.getOne_price());
				float parcent = 0;
				if(show.getOne_price() != 0){
					// The rebate is the edited price as a percentage of the list price, to two
					// decimals: 8.5 / 10 = 0.85, times 10000 is 8500, divided by 100 is 85.0. A
					// list price of 0 leaves it at 0 and avoids a division by zero.
					parcent = Math.round((show.getEditPrice()/show.getOne_price())*10000)/100.0F;
				}
				goodsJson.put("cRebate", parcent);
				// Each line carries its own depot from getSendType rather than the head's depot.
				goodsJson.put("cDepotNo",show.getSendType());
				goodsJson.put("cNote", "");
				array.put(goodsJson);
			}

			json.put("jsonOutHead", orderHead);
			json.put("jsonOutDetail", array);

			//欠货开单
			JSONObject oweHead = new JSONObject();
			JSONArray oweArray = new JSONArray();
			// With a null or empty oweList, an empty head and an empty array are still sent, so
			// the request always carries both keys.
			if(oweList == null||oweList.size()==0){
				json.put("jsonDeliHead", oweHead);
				json.put("jsonDeliDetail", oweArray);
			}else{
				// Without an order head the owed-goods head takes the values of the head built above.
				JSONObject headJson = orderHeadJson != null ? orderHeadJson : orderHead;
				oweHead.put("cId","");
				// The owed-goods bill uses the same submitTime as the outbound head, so both bills
				// share one date.
				oweHead.put("cOrderDt","/Date("+submitTime+"+0800)/");
				oweHead.put("cCustNo",""+kaidan.getComNo());
				oweHead.put("cDepNo",BaseApp.DEPNO);
				oweHead.put("cDepotNo",headJson.getString("cDepotNo"));
				oweHead.put("cMkUserNo",headJson.getString("cMkUserNo"));
				boolean checkStatus = sp.getBoolean("dj_six", false);
				if(checkStatus){
					oweHead.put("cOrderStatus",2);
				}else{
					oweHead.put("cOrderStatus",1);
				}
				oweHead.put("cVerifyNo",headJson.getString("cVerifyNo"));
				oweHead.put("cVerifyDt","/Date("+submitTime+"+0800)/");
				oweHead.put("cBillType",headJson.getInt("cBillType"));
				oweHead.put("cPayType",headJson.getInt("cPayType"));
				oweHead.put("cPayNote",kaidan.getNote());
				// Pay and reduce are always 0 on the owed-goods bill, whatever the outbound head
				// carries.
				oweHead.put("cPay",0);
				oweHead.put("cReduce",0);
				oweHead.put("cSupplyMode",kaidan.getFhtype());
				oweHead.put("cSNo",kaidan.getWuliuNo());
				oweHead.put("cAddress",kaidan.getAddress());
				oweHead.put("cLinkMan",OutGoodsListMain.userType);
				oweHead.put("cLinkTel",kaidan.getLinkphone());
				oweHead.put("cNote",note.getText().toString());

				//订货开单订货明细
				Log.e("owelist", "size:"+oweList.size());
				for(int i=0;i<oweList.size();i++){
					JSONObject goodsJson = new JSONObject();
					ShowGoodsInfo show = oweList.get(i);
					goodsJson.put("cGNo", show.getGoodsNo());
					goodsJson.put("cStyleNo", show.getStyleNo());
					// The owed quantity comes straight from getOweCount instead of the
					// box-and-single formula used above.
					goodsJson.put("cReqNum", show.getOweCount());
					goodsJson.put("cQPrice", show.getOne_price());//原价
					goodsJson.put("cPrice", show.getEditPrice());//现价
					Log.e("parcent",show.getEditPrice()+" : "+show.getOne_price());
					float parcent = 0;
					if(show.getOne_price() != 0){
						parcent = Math.round((show.getEditPrice()/show.getOne_price())*10000)/100.0F;
					}
					goodsJson.put("cRebate", parcent);
					goodsJson.put("cDepotNo",show.getSendType());
					// Every owed line copies its note from the cNote of headJson.
					goodsJson.put("cNote", headJson.getString("cNote"));
					oweArray.put(goodsJson);
				}
				json.put("jsonDeliHead", oweHead);
				json.put("jsonDeliDetail", oweArray);
			}

			json.put("strCompToken",BaseApp.UserSession);
			json.put("strToken", "");
			Log.e("outsendjson","json:"+json);
			// AppNet reports the reply through handler, which first hides the progress dialog.
			appNet.requestNet(json, "AddOutDepot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the AddOutDepot reply: a network-status text shows a toast, "0001" clears the order
	 * head and forces a new login, "0000" stores submitTime for a retry, and any other text is
	 * parsed as the JSON result.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressHandler.sendEmptyMessage(2);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("保存出库单返回值",""+str);
					if (str.contains("网络状态")) {
						BaseApp.showToast(context, str);
					}else if(str.equals("0001")){
						SaleOutMain.orderHead = null;
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						baseApp.outTimeLogin(context);
					}else if(str.equals("0000")){
						baseApp.playMusic(context,4);
						// Storing submitTime here is what lets the next submitData reuse the same
						// order and verify dates.
						databaseDao.useUploadTime(false,kdno,"outsalelist",submitTime);
						Toast.makeText(context, "网络状态不好", Toast.LENGTH_SHORT).show();
					}else {
						boolean cVerify = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						Log.e("保存出库单json",""+json);
						if (cVerify) {
							// On success the local outbound rows for kdno are removed before any
							// printing starts.
							databaseDao.deleteOutData(kdno);
							Toast.makeText(context, "保存出库单成功", Toast.LENGTH_SHORT).show();
							strDelinquentId = json.getString("strDelinquentId");
							strOutDepotId = json.getString("strOutDepotId");
							// With yj_seven off, a shipping label is printed first and tabHandler
							// then calls printOweSubmit; with it on, the label is skipped.
							if(!sp.getBoolean("yj_seven", false)){
								printWuliuTab(json.getString("strOutDepotId"));
							}else{
								printOweSubmit();
							}
						} else {
							Log.i(BaseApp.INFOTAG+"新增订单error","strMsg："+json.getString("strMsg"));
							String strMsg = json.getString("strMsg");
							if(strMsg.equals("登录超时")){
								SaleOutMain.orderHead = null;
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,LoginActiity.class);
								context.startActivity(intent);
							}else{
							BaseApp.showToast(context, "保存订单错误(S)："+strMsg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActiity.class);
					context.startActivity(intent);
				}
			}
		}
	};
	/**
	 * 打印物流标签
	 */
	public void printWuliuTab(String outNo){
		progressMsg = "正在打印出货标签中...";
		progressHandler.sendEmptyMessage(1);
		try{
		JSONObject json = new JSONObject();
		json.put("cOutDepotId", outNo);
		json.put("iCount", wholeCount+splitCount);
		json.put("iIntact",wholeCount);
		json.put("iMixed",splitCount);
		json.put("cEmplNo",BaseApp.LOGINNO);
		json.put("strCompToken",BaseApp.UserSession);
		json.put("strToken", "");
		final AppNet appNet = new AppNet(tabHandler);
		Handler handler = new Handler();
		// The request is sent 2000 ms later through a Handler on the current thread's looper,
		// while the progress dialog shows the label message.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				appNet.requestNet(json, "PrintShipingLabel");
			}
		}, 2000);
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			Toast.makeText(context, "请输入正确的数量", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Handles the PrintShipingLabel reply; only success moves on to printOweSubmit, and every
	 * failure path leaves the dialog open so the chain stops there.
	 */
	Handler tabHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressHandler.sendEmptyMessage(2);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("发货标签返回值",""+str);
					if (str.contains("网络状态")) {
						baseApp.playMusic(context,4);
						BaseApp.showToast(context, str+"\n打印失败");
					}else if(str.equals("0000")){
						baseApp.playMusic(context,4);
						Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					}else if(str.equals("0001")){
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,LoginActiity.class);
						context.startActivity(intent);
					}else {
						boolean check = baseApp.readJsonResult(str);
						Log.e("check",""+check);
						JSONObject json = baseApp.getJson();
						if (check) {
							Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
							printOweSubmit(); //执行下一步操作
						}else{
							baseApp.playMusic(context,4);
							Log.i(BaseApp.INFOTAG+"服务器打印",json.getString("strMsg")+"\n打印失败");
							String strMsg = json.getString("strMsg");
							if(strMsg.equals("登录超时")){
								baseApp.outTimeLogin(context);
							}else{
								BaseApp.showToast(context, "打印失败错误(S):"+strMsg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};
	/**
	 * Handles the AddPrintTask reply: success closes the dialog and sends sendTypeWhat to the
	 * caller; a server error other than login timeout shows a toast and also closes the dialog,
	 * while network failures leave it open.
	 */
	Handler printHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressHandler.sendEmptyMessage(2);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("服务器打印返回值",""+str);
					if (str.contains("网络状态")) {
						BaseApp.showToast(context, "服务器打印返回值"+str);
					}else if(str.equals("0000")){
						Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					}else if(str.equals("0001")){
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,LoginActiity.class);
						context.startActivity(intent);
					}else {
						boolean check = baseApp.readJsonResult(str);
						Log.e("check",""+check);
						JSONObject json = baseApp.getJson();
						if (check) {
							JSONArray array = json.getJSONArray("jsonTaskIds");
							Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
							Log.i("服务器打印id信息","array:"+array);
							dismiss();
							mHandler.sendEmptyMessage(sendTypeWhat);
						}else{
							Log.i(BaseApp.INFOTAG+"服务器打印",""+json.getString("strMsg"));
							String strMsg = json.getString("strMsg");
							if(strMsg.equals("登录超时")){
								Intent intent = new Intent(context,LoginActiity.class);
								context.startActivity(intent);
							}else{
								BaseApp.showToast(context, "服务器打印失败 错误(S):"+strMsg);
								dismiss();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Runs the last step in one of three ways: a Bluetooth print request sent to the caller,
	 * deleting the local sale data when the server returned no ids, or a delayed AddPrintTask
	 * holding one task per returned id.
	 */
	public void printOweSubmit(){
		try{
			// Bluetooth printing is left to the caller's mHandler, which receives the outbound id
			// and the two employee names; the dialog closes without waiting for any result.
			if(sp.getBoolean("print_one", false)){
				JSONObject json = new JSONObject();
				json.put("barCode", strOutDepotId);
				json.put("sendName", sendEmplName);
				json.put("findName", findEmplName);
				Message msg = new Message();
				msg.obj = json;
				msg.what = 6;//蓝牙打印代码
				mHandler.sendMessage(msg);
				dismiss();
			}else{
				if(strDelinquentId.equals("") && strOutDepotId.equals("")){
					databaseDao.deleteSaleData(kdno);
					dismiss();
				}else {
					JSONObject json = new JSONObject();
					JSONArray array = new JSONArray();
					JSONObject taskJson = new JSONObject();
					JSONObject tuiJson = new JSONObject();
					if(!strDelinquentId.equals("")){
						taskJson.put("cFunId", "2026");
						taskJson.put("cBillId",strDelinquentId);
						taskJson.put("cDepNo",BaseApp.DEPNO);
						// The task depot comes from the "outNo" preference, with "0" as the
						// default, not from the "bendiNo" value used in the bill head.
						taskJson.put("cDepotNo",sp.getString("outNo","0"));
						taskJson.put("cEmplNo",BaseApp.LOGINNO);
						array.put(taskJson);
					}

					if(!strOutDepotId.equals("")){
						tuiJson.put("cFunId", "2004");
						tuiJson.put("cBillId",strOutDepotId);
						tuiJson.put("cDepNo",BaseApp.DEPNO);
						tuiJson.put("cDepotNo",sp.getString("outNo","0"));
						tuiJson.put("cEmplNo",BaseApp.LOGINNO);
						array.put(tuiJson);
					}

					json.put("jsonTaskDetail", array);
					json.put("strCompToken",BaseApp.UserSession);
					json.put("strToken", "");
					final AppNet appNet = new AppNet(printHandler);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// progressMsg is set inside the delayed run so the dialog shows the
							// server-print text only when the request is actually sent.
							progressMsg = "服务器正在打印...";
							progressHandler.sendEmptyMessage(1);
							appNet.requestNet(json, "AddPrintTask");
						}
					}, 2000);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the spinner position and note to kaidan, checks only the block that is visible, and
	 * persists through updateOutFhType; on a failed check it returns false after a toast, without
	 * saving or closing.
	 */
	public boolean saveSendType(boolean isExit){
		boolean flag=false;
		kaidan.setFhtype(sendNum);
		kaidan.setNote(note.getText().toString());
		//如果选择的是物流发送 保存物流信息
		if(wuliu_ll.getVisibility() == View.VISIBLE){
			// For delivery type 1 a logistics entry must have been chosen from the list.
			if(selectWuliu.equals("")){
				Toast.makeText(context, "请选择物流", Toast.LENGTH_SHORT).show();
				return flag;
			}
			kaidan.setWuliuNo(selectWuliu);
		}
		//如果选择的是送货上门 保存送货信息
		if(updoor.getVisibility() == View.VISIBLE){
			// For delivery type 2 both the phone and the address must be non-empty; for type 0
			// neither block is checked, and the earlier values on kaidan are kept.
			if(linkphone.getText().toString().equals("") || address.getText().toString().equals("")){
				Toast.makeText(context, "输入的数据不能为空", Toast.LENGTH_SHORT).show();
				return flag;
			}
			kaidan.setLinkphone(linkphone.getText().toString());
			kaidan.setAddress(address.getText().toString());
		}
		databaseDao.updateOutFhType(kaidan);
		if(isExit){
			this.dismiss();
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(context).setTitle("提示").setMessage("是否保存改发货方式").setPositiveButton("取消"
					, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					OutSendTypeDialog.this.dismiss();
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveSendType(true);
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Position 0 hides both blocks, 1 shows the logistics picker and 2 shows phone and address;
	 * sendNum is updated for any position.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spinner_send:
			sendNum = position;
			if(position == 0 ){
				wuliu_ll.setVisibility(View.GONE);
				updoor.setVisibility(View.GONE);
			}else if(position == 1){
				wuliu_ll.setVisibility(View.VISIBLE);
				updoor.setVisibility(View.GONE);
			}else if(position == 2 ){
				wuliu_ll.setVisibility(View.GONE);
				updoor.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the same save-or-discard prompt as the back key.
		case R.id.fanhui://返回
			new AlertDialog.Builder(context).setTitle("提示").setMessage("是否保存改发货方式").setPositiveButton("取消"
					, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					OutSendTypeDialog.this.dismiss();
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveSendType(true);
				}
			}).show();
			break;
		case R.id.wuliu_tv://点击弹出物流信息
			// With no logistics map loaded, the user is told to press the update button instead of
			// opening the list.
			if(BaseSale.map != null){
				SortListViewMain sortList = new SortListViewMain(context, R.style.selectUserDialog, BaseSale.map, new ChangeText(){
					@Override
					public void leftText(String text, String userno) {
						wuliu_tv.setText(text);
						// The list callback passes the display name first and the logistics number
						// second; the number is written to kaidan at once.
						selectWuliu = userno;
						kaidan.setWuliuNo(selectWuliu);
						Log.e("物流",userno+" : "+text);
					}
					@Override
					public void setText(String[] strings) {
					}});
				sortList.show();
			}else{
				Toast.makeText(context, "没有物流信息,点击更新", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.update_tv://点击更新物流信息
			//从第一页重新加载
			iPageNum = 1;
			// Resetting iPageCount to 0 makes wuliuHandler read the page totals again from the
			// first reply.
			iPageCount = 0;
			initWuliu();
			break;
		case R.id.save:
			// Clicks within 1500 ms of the last accepted one are ignored; if the progress dialog
			// is showing, an accepted click only hides it and does not submit again.
			if(noDoubleClick){
				if(progressDialog.isShowing()){
					progressHandler.sendEmptyMessage(2);
				}else{
					submit();
				}
				Timer timer = new Timer();
				// The TimerTask runs on the Timer's own thread, not the UI thread, and only resets
				// the flag.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						noDoubleClick = true;
					}
				}, 1500);
				noDoubleClick = false;
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A what of 1 shows the dialog with the current progressMsg and any other value hides it, so
	 * callers set progressMsg before sending 1 and use 2 to hide.
	 */
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			}else{
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Requests one page of the logistics list, 200 rows per page, for the current iPageNum;
	 * wuliuHandler calls this again for each later page.
	 */
	public void initWuliu(){
		//只在加载第一页时清空，后续页追加
		if(iPageNum == 1){
			BaseSale.map.clear();
		}
		final AppNet appNet = new AppNet(wuliuHandler);
		JSONObject json = new JSONObject();
		try {
			json.put("strCompToken",BaseApp.UserSession);
			json.put("iQueryType", 0);//物流信息
			json.put("strCondition","");
			json.put("iPerPageRow",200);//每页多少条记录
			json.put("iPageNum",iPageNum);//当前页码
			json.put("strToken", "");
			appNet.requestNet(json, "GetShipingList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores each cSNo and its cSName in BaseSale.map, advances the page and requests the next one
	 * while pages remain; if the first reply gives iPageCount 3, pages 1 to 3 are fetched and the
	 * chain stops when iPageNum reaches 4.
	 */
	Handler wuliuHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("str", str + "");
					if(str.equals("0000")){
						Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}else if(str.equals("0001")){
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,LoginActiity.class);
						context.startActivity(intent);
					}else{
						boolean flag = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (flag) {
							// The totals are read only from the first reply of a reload.
							if(iPageCount == 0){
								iPageCount = json.getInt("iPageCount");
								iRowCount = json.getInt("iRowCount");
								Log.i(BaseApp.INFOTAG+"物流总行数",""+iRowCount+"  总页数"+iPageCount);
							}
							JSONArray array = json.getJSONArray("jsonShips");
							for(int i=0;i < array.length();i++){
								JSONObject sJson = array.getJSONObject(i);
								BaseSale.map.put(sJson.getString("cSNo"), sJson.getString("cSName"));
							}
							iPageNum ++ ;
							if(iPageNum <= iPageCount){
								initWuliu();
							}
						}else{
							// A failure stops the paging, and the entries from earlier pages stay
							// in the map.
							Log.i(BaseApp.INFOTAG+"获得物流信息","strMsg"+json.getString("strMsg"));
							if(json.getString("strMsg").equals("登录超时")){
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,LoginActiity.class);
								context.startActivity(intent);
							}else{
								Toast.makeText(context, "获得物流信息失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
