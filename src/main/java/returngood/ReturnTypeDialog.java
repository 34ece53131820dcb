/*
 * Collects the settlement for a customer return (deduction, actual refund, payment method and
 * note) in a dialog, then sends an "AddRInDepot" request built from the caller's goods list
 * through AppNet, whose reply arrives on submitHandler. On success it clears the saved return
 * customer, resets the customer in the local database and sends sendHandler to the caller's
 * handler. It then either closes, or, when the "dj_seventeen" setting is on, sends an
 * "AddPrintTask" request whose reply printHandler handles before closing. progressHandler shows
 * the spinner with progressMsg for what 1 and hides it for any other value: each request shows it
 * and each reply handler hides it.
 */
package returngood;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.InputEditText;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnTypeDialog extends Dialog{
	private TextView customerName;
	private TextView fanhui,submit,note,money;
	private InputEditText yingkou,shitui;
	private Context context;
	/**
	 * Parsed from yingkou and shitui on each submit click; submit() reads these fields, not the
	 * text views.
	 */
	private float yingkouFloat,shituiFloat;
	private BaseApp baseApp;
	private String userName,userNo;
	private Spinner spinner;
	private ProgressDialog progressDialog;
	private String progressMsg="";
	private SharedPreferences sp;
	private SharedPreferences returnsp;
	/**
	 * Index 0 is a prompt entry; onItemSelected maps each position to a jsNum code.
	 */
	private String[] payStr={"请选择付款方式...","现金","转账","微信","支付宝"};
	/**
	 * Payment code sent as cPayType; -1 while the prompt entry is selected, which submit()
	 * refuses. It is 0 until the spinner listener reports a selection.
	 */
	private int jsNum=0;
	private DatabaseDao databaseDao;
	private String payStrSelect="";
	/**
	 * Message what-code sent to the caller's handler after a successful submit.
	 */
	public static int sendHandler=4;
	private ArrayList<ShowGoodsInfo> goodArray;
	private Handler handler;
	/**
	 * Total return amount from the caller; shown in the money label and sent as cPay when the
	 * actual refund is zero.
	 */
	private float tuiMoney;
	/**
	 * Only stores the arguments; views, preferences and the DAO are created in onCreate.
	 */
	public ReturnTypeDialog(Context context, int theme,String userName,float money,String userNo,
			ArrayList<ShowGoodsInfo> goodArray,Handler handler) {
		super(context, theme);
		this.context=context;
		this.goodArray=goodArray;
		this.tuiMoney=money;
		this.userName=userName;
		this.userNo=userNo;
		this.handler=handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), because init() looks up its views; sp must be
		// loaded before any submit.
		setContentView(R.layout.returntype);
		baseApp=new BaseApp();
		databaseDao=new DatabaseDao(context);
		progressDialog=new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		sp=context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		returnsp=context.getSharedPreferences("returnSetting", Context.MODE_PRIVATE);
		init();
	}
	public void init(){
		customerName=(TextView)findViewById(R.id.username);
		fanhui=(TextView)findViewById(R.id.main_left_tv);
		submit=(TextView)findViewById(R.id.main_right_tv);
		note=(TextView) findViewById(R.id.pay_note);
		money=(TextView)findViewById(R.id.money);
		yingkou=(InputEditText)findViewById(R.id.yingkou);
		shitui=(InputEditText)findViewById(R.id.shitui);
		spinner=(Spinner)findViewById(R.id.pay_type);
		// Focus starts in the actual-refund field with its text selected, so typing replaces it.
		shitui.requestFocus();
		shitui.selectAll();
		customerName.setText(userName);
		money.setText("退货金额: "+tuiMoney);
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must parse; for example yingkou "5" with an empty shitui throws
				// NumberFormatException, so the invalid-amount toast shows and nothing is
				// submitted.
				try{
					yingkouFloat=Float.parseFloat(yingkou.getText().toString());
					shituiFloat=Float.parseFloat(shitui.getText().toString());
					submit();
				}catch (NumberFormatException e) {
					Toast.makeText(getContext(), "请输入有效金额", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
			}
		});
		spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, payStr));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Matches by label text, e.g. position 3 ("微信") gives jsNum 6 and position 4 gives
				// 7.
				payStrSelect=payStr[position];
				if(payStrSelect.equals("请选择付款方式...")){
					jsNum=-1;
				}else if(payStrSelect.equals("现金")) {
					jsNum=0;
		        }else if(payStrSelect.equals("转账")) {
		        	jsNum=1;
		        }
				else if (payStrSelect.equals("微信")) {
		        	jsNum=6;
				}
				else if (payStrSelect.equals("支付宝")) {
		        	jsNum=7;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * Handles the AddRInDepot reply string. It checks in order for network-status text, "0000",
	 * "0001", and otherwise JSON, which readJsonResult parses and getJson then returns.
	 */
	Handler submitHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				if(msg.what==AppNet.strWhat){
					// Hides the spinner before branching, so every reply closes it.
					progressHandler.sendEmptyMessage(2);
					String str=(String)msg.obj;
					Log.e("客户退货str", "str: "+str);
					if(str.contains("网络状态")){
						BaseApp.showToast(context, str);
					}else if(str.equals("0000")){
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}else if (str.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						baseApp.outTimeLogin(context);
					} else {
						Log.i(BaseApp.INFOTAG + "：客户退货", "" + str);
						boolean result = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (result == true) {
							Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
							// Blanking the stored customer keeps the next return from starting
							// with this customer.
							SharedPreferences.Editor editor=returnsp.edit();
							editor.putString("customerNo", "");
							editor.putString("customerName", "");
							editor.commit();
							databaseDao.updateCustomer(null, -1);
							handler.sendEmptyMessage(sendHandler);
							// The bill and payment ids from the reply go to printSubmit; the
							// dialog stays open until printHandler closes it.
							if (sp.getBoolean("dj_seventeen", false)) {
								//打印
									printSubmit(json.getString("strRInDepotId"),json.getString("strRPayId"));
							}else {
								dismiss();
							}
						}else {
							baseApp.playMusic(context, 4);
							String strMsg=json.getString("strMsg");
							// A login-timeout message goes to outTimeLogin instead of a failure
							// toast.
							if (strMsg.equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
							} else {
								Toast.makeText(context,
										"提交失败:" +strMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}catch (JSONException e) {
				// A missing key is only logged; the spinner is already hidden and the dialog stays
				// open.
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Handles the AddPrintTask reply with the same string checks as submitHandler.
	 */
	Handler printHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==AppNet.strWhat){
				progressHandler.sendEmptyMessage(2);
				try{
					String str=(String)msg.obj;
					Log.e("服务器打印返回值", ""+str);
					if(str.contains("网络状态")){
						BaseApp.showToast(context, str);
					}else if(str.equals("0000")){
						Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					}else if (str.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						baseApp.outTimeLogin(context);
					}else {
						boolean result=baseApp.readJsonResult(str);
						Log.e("check", ""+result);
						JSONObject json=baseApp.getJson();
						// The return is already saved, so the dialog closes on any print reply.
						if (result==true) {
							JSONArray jsonarray=json.getJSONArray("jsonTaskIds");
							
							Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
							Log.i("客户退货与退款打印id信息", "array:"+jsonarray);
							
						}else{
							Log.i(BaseApp.INFOTAG+"服务器打印", ""+json.getString("strMsg"));
							String strMsg=json.getString("strMsg");
							if (strMsg.equals("登录超时")) {
								baseApp.outTimeLogin(context);
							} else {
								BaseApp.showToast(context, "打印失败错误(S):"+strMsg);
							}
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block, so a reply that throws JSONException also closes the
				// dialog; messages with another what-code leave it open.
				dismiss();
			}
		}
	};
	/**
	 * what 1 shows the progress dialog with the current progressMsg; any other value dismisses it.
	 */
	Handler progressHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		};
	};
	/**
	 * Precondition: the click handler has already set yingkouFloat and shituiFloat.
	 */
	public void submit(){
		try {
			if(jsNum==-1){
				Toast.makeText(context, "没有选择退款方式", Toast.LENGTH_SHORT).show();
			}else{
				progressMsg="正在提交...";
				progressHandler.sendEmptyMessage(1);
				AppNet appNet=new AppNet(submitHandler);
				
				JSONObject json=new JSONObject();
				JSONObject jsonHead=new JSONObject();
				// Timestamp format is "/Date(ms+0800)/" where ms is the current time plus
				// BaseApp.timeLong, e.g. 1000 ms with an offset of 0 gives "/Date(1000+0800)/".
				jsonHead.put("cOrderDt", "/Date("+(System.currentTimeMillis()+BaseApp.timeLong)+"+0800)/");
				jsonHead.put("cCustNo", userNo);
				jsonHead.put("cDepNo", BaseApp.DEPNO);
				jsonHead.put("cDepotNo", sp.getString("tuiNo", ""));
				jsonHead.put("cMkUserNo", BaseApp.LOGINNO);
				// cOrderStatus is 2 when the "dj_fiveteen" setting is on, otherwise 1.
				if (sp.getBoolean("dj_fiveteen", false)) {
					jsonHead.put("cOrderStatus",2);
				}else {
					jsonHead.put("cOrderStatus",1);
				}
				jsonHead.put("cVerifyNo", BaseApp.LOGINNO);
				jsonHead.put("cVerifyDt", "/Date("+(System.currentTimeMillis()+BaseApp.timeLong)+"+0800)/");
				jsonHead.put("cBillType",2);
				// A zero refund ignores the spinner: tuiMoney 120 with shitui 0 sends cPayType 3
				// and cPay 120, while shitui 50 with "现金" sends cPayType 0 and cPay 50.
				if (shituiFloat==0) {
					jsonHead.put("cPayType",3);
					jsonHead.put("cPay", tuiMoney);
				}else {
					jsonHead.put("cPayType",jsNum);
					jsonHead.put("cPay", shituiFloat);
				}
				// The deduction is sent unchanged as cReduce, whatever the payment branch.
				jsonHead.put("cReduce", yingkouFloat);
				jsonHead.put("cNote", note.getText().toString());
				
				JSONArray jsonDetail=new JSONArray();
				// Adds one detail line per good, with quantity and price taken from the edited
				// values; an empty list is still sent as an empty array.
				for(ShowGoodsInfo goodInfo:goodArray){
					JSONObject jsonGood=new JSONObject();
					jsonGood.put("cGNo", goodInfo.getGoodsNo());
					jsonGood.put("cStyleNo", goodInfo.getStyleNo());
					jsonGood.put("cReqNum", goodInfo.getEditCountSingle());
					jsonGood.put("cPrice", goodInfo.getEditPrice());
					jsonDetail.put(jsonGood);
				}
				json.put("jsonInHead", jsonHead);
				json.put("jsonInDetail", jsonDetail);
				// The company session token authenticates the request; strToken is sent empty.
				json.put("strCompToken", BaseApp.UserSession);
				json.put("strToken", "");
				
				appNet.requestNet(json, "AddRInDepot");
				
			}
	    } catch (JSONException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}
/**
 * Queues one print task for the return bill (cFunId "2013") and a second for the payment bill
 * (cFunId "2028") only when payIds is non-empty.
 */
public void printSubmit(String id,String payIds){
	try {
		progressMsg="正在打印...";
		progressHandler.sendEmptyMessage(1);
		AppNet appNet=new AppNet(printHandler);
		
		JSONObject json=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		
		JSONObject jsonInMOrder=new JSONObject();
		jsonInMOrder.put("cFunId", "2013");
		jsonInMOrder.put("cBillId", id);
		jsonInMOrder.put("cDepNo",  BaseApp.DEPNO);
		jsonInMOrder.put("cDepotNo",  sp.getString("tuiNo", ""));
		jsonInMOrder.put("cEmplNo", BaseApp.LOGINNO);
		jsonArray.put(jsonInMOrder);
		
		JSONObject jsonPay=new JSONObject();
		if (!payIds.equals("")) {
			jsonPay.put("cFunId", "2028");
			jsonPay.put("cBillId", payIds);
			jsonPay.put("cDepNo",  BaseApp.DEPNO);
			jsonPay.put("cDepotNo",  sp.getString("tuiNo", ""));
			jsonPay.put("cEmplNo", BaseApp.LOGINNO);
			jsonArray.put(jsonPay);
		}
		
		
		json.put("jsonTaskDetail", jsonArray);
		json.put("strCompToken", BaseApp.UserSession);
		json.put("strToken", "");
		// The reply goes to printHandler, which hides the progress dialog and closes this dialog.
		appNet.requestNet(json, "AddPrintTask");
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
}
