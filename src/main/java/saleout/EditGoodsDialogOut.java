/*
 * Edits one scanned sale line in a dialog: unit price, discount percent, box count, single-unit
 * count, and which of two configured warehouses it ships from. On creation it fills the fields
 * from the ShowGoodsInfo and reads both warehouse numbers from the "cksettings" preferences. It
 * then sends a stock query, and kucunHandler turns the reply into sellable and on-hand text for
 * each warehouse. TextChange watchers are attached only while their field has focus; they tidy
 * typed characters, keep price and percent in step, and refresh the total through showJisuan,
 * which also sets checkSub. Confirming runs checkSubmit and then submitData, which writes the
 * edits into the shared ShowGoodsInfo, updates the stored row, posts the object to the caller's
 * handler and dismisses.
 */
package saleout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGoodsDialogOut extends Dialog implements android.view.View.OnClickListener
{
	
	TextView ckOne,ckTwo;
	/**
	 * 1 selects the outNo warehouse row and 2 the songNo row; submitData copies the matching
	 * number into the item's send type.
	 */
	int check_cangku = 1; //判断选择哪个仓库
	
	/**
	 * Sellable count of the warehouse already saved as the item's send type, taken from the stock
	 * reply; checkSubmit only logs it.
	 */
	int kucunNum = 0;
	 
	/**
	 * Sellable single units per warehouse, meaning stock minus presale and never below 0, as
	 * worked out in kucunHandler.
	 */
	int cangku_one_num = 0;
	int cangku_two_num = 0;
	TextView goodsColor,goodsSize;
	TextView fanhui,sure,salename,salenum,one_danwei1,one_danwei2,one_danwei3,one_danwei4;
	RelativeLayout one_rl,two_rl;
	
	TextView kucun_one,kucun_two,kucun_one_one,kucun_two_two; //库存显示
	TextView two_count,two_danwei,goods_size1,two_danwei1;
	TextView one_price,two_price; //和单价计算
	
	EditText one_edit,two_edit,three_edit,four_edit;

	LinearLayout kucun_one_ll,kucun_two_ll;
	/**
	 * One watcher per edit field, each holding its field's index 1 to 4 so the shared TextChange
	 * code knows which field fired.
	 */
	TextChange one_watcher,two_watcher,three_watcher,four_watcher;
	TextView jisuan;
	Context context;
	
	InputMethodManager imm;
	
	/**
	 * Set by showJisuan: true after a calculation that parsed and kept every value below 100000;
	 * checkSubmit refuses to submit while it is false.
	 */
	boolean checkSub = false; //验证编辑完成，不能多于99999.99元
	
	ShowGoodsInfo showGoodsInfo;
	
	Handler handler;
	/**
	 * Message code sent to the caller's handler together with the edited ShowGoodsInfo.
	 */
	public static int handleWhat = 4;
	public static int finishWhat = 44;
	
	SharedPreferences sp;
	/**
	 * Warehouse numbers read in initData, or empty strings when the preferences hold none;
	 * kucunHandler and submitData compare against them.
	 */
	String outNo,songNo;
	
	/**
	 * submitData finds the earlier record by the position of goods number plus style number in
	 * salegoods and reads checkList at that same index, so the two lists must stay aligned.
	 */
	ArrayList<ShowGoodsInfo> checkList;//扫码数组
	ArrayList<String> salegoods; //扫码货号数组
	
	//解析返回的库存信息
		Handler kucunHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					if(msg.what == AppNet.strWhat)
					{
						progressDialog.dismiss();
						String str = (String)msg.obj;
						Log.e("kucun", ""+str);
						if(str.contains("网络状态："))
						{
							progressDialog.dismiss();
							BaseApp.showToast(context, str);
							return;
							
						}
						else if(str.equals("0001"))
						{
							Toast.makeText(context,"请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,LoginActiity.class);
							context.startActivity(intent);
							return;
							
						}
						else {
							progressDialog.dismiss();
							}
						boolean check= baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						Log.i("系统设置的仓库", outNo+"-"+songNo);
						if(check)
						{
							JSONArray array = json.getJSONArray("jsonGds");
							ArrayList<String> list = new ArrayList<String>();
							for(int i =0;i<array.length();i++)
							{
								JSONObject jsonGood = array.getJSONObject(i);
								String ckNo = jsonGood.getString("cDepotNo");
								int kcNumTotal = jsonGood.getInt("cStock");  
								int yuShowNum = jsonGood.getInt("cPreSale");  //预售
								list.add(ckNo);
								int kcNum = 0;
								
								// Sellable is worked out only when cStock is positive, for example
								// 50 stock and 60 presale gives -10, which is floored to 0; zero
								// or negative stock leaves kcNum at 0.
								if(kcNumTotal>0){
									kcNum = kcNumTotal - yuShowNum; //获取仓库的库存 如果小于0就为0
									if(kcNum == 0 || kcNum <0)
									{
									kcNum = 0;
									}
								}
								
								if(showGoodsInfo.getTwo_count()!=0)
								{
								    // With a box size, counts are split into boxes and a
								    // remainder. For example 50 units at 12 per box gives 4 boxes
								    // and a float remainder of 2.0, printed with its decimal.
								    int bigNumTotal = (int)(kcNumTotal/showGoodsInfo.getTwo_count());  //仓库库存箱数
								    float yuNumTotal = kcNumTotal%showGoodsInfo.getTwo_count(); //仓库库存余数
								    
								    int bigNum = (int)(kcNum/showGoodsInfo.getTwo_count()); //可售箱数
								    float yuNum = kcNum%showGoodsInfo.getTwo_count();//可售余数
								    
									// The two checks are independent, so if outNo equals songNo,
									// both rows get the same figures.
									if(ckNo.equals(outNo))
									{
										cangku_one_num = kcNum;
										kucun_one.setText("可售数量:"+bigNum+""+showGoodsInfo.getTwo_danwei()+yuNum+""+showGoodsInfo.getOne_danwei());
										kucun_one_one.setText("仓库库存:"+bigNumTotal+""+showGoodsInfo.getTwo_danwei()+yuNumTotal+""+showGoodsInfo.getOne_danwei());
									}
									if(ckNo.equals(songNo))
									{
										cangku_two_num = kcNum;
										kucun_two.setText("可售数量:"+bigNum+""+showGoodsInfo.getTwo_danwei()+yuNum+""+showGoodsInfo.getOne_danwei());
										kucun_two_two.setText("仓库库存:"+bigNumTotal+""+showGoodsInfo.getTwo_danwei()+yuNumTotal+""+showGoodsInfo.getOne_danwei());
									}
								}
								else 
								{
									Log.i("ckNo", "kucun仓库编号"+ckNo);
									if(ckNo.equals(outNo))
									{
										cangku_one_num = kcNum;
										kucun_one.setText("可售数量:"+kcNum+""+showGoodsInfo.getOne_danwei());
										kucun_one_one.setText("仓库库存:"+kcNumTotal+""+showGoodsInfo.getOne_danwei());
									}
									if(ckNo.equals(songNo))
									{
										cangku_two_num = kcNum;
										kucun_two.setText("可售数量:"+kcNum+""+showGoodsInfo.getOne_danwei());
										kucun_two_two.setText("仓库库存:"+kcNumTotal+""+showGoodsInfo.getOne_danwei());
									}
								}
								// When this entry is the warehouse already saved on the item, its
								// sellable count becomes kucunNum.
								String saveOutno = showGoodsInfo.getSendType(); //记录选择的库存
								if(!saveOutno.equals("")&&saveOutno.equals(ckNo)){
									kucunNum = kcNum;
								}
							}
							//返回的库存中没有该仓库时显示0
							if(!list.contains(outNo))
							{
								if(showGoodsInfo.getTwo_count()!=0)
								{
								kucun_one.setText("可售数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								kucun_one_one.setText("仓库数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								}
								else
								{
									kucun_one.setText("可售数量:0"+showGoodsInfo.getOne_danwei());
									kucun_one_one.setText("仓库数量: 0"+showGoodsInfo.getOne_danwei());
								}
							}
							if(!list.contains(songNo))
							{
								if(showGoodsInfo.getTwo_count()!=0)
								{
								kucun_two.setText("可售数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								kucun_two_two.setText("仓库数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								}
								else
								{
									kucun_two.setText("可售数量:0"+showGoodsInfo.getOne_danwei());
									kucun_two_two.setText("仓库数量: 0"+showGoodsInfo.getOne_danwei());
								}
							}
						}
						else
						{
							progressDialog.dismiss();
							String strRes = json.getString("strMsg");
							kucunNum = 0;
							if(strRes.equals("未找到商品"))
							{
								BaseApp.showToast(context, "查询库存错误：(S)"+strRes);
							}
							else if(strRes.equals("登录超时")) 
							{
								Toast.makeText(context,"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,LoginActiity.class);
								context.startActivity(intent);
							}
							else BaseApp.showToast(context, "查询库存错误：(S)"+strRes);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					Log.i("editGoodsDialog", "空指针异常");
					e.printStackTrace();
					Toast.makeText(context,"请重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActiity.class);
					context.startActivity(intent);
				}
            }
		};
		ProgressDialog progressDialog;
		/**
		 * what 1 shows the progress dialog with the current progressMsg, and any other what
		 * dismisses it, so progressMsg must be set before sending 1.
		 */
		Handler progressHandler = new Handler()
		   {
		   	public void handleMessage(Message msg)
		   	  {
		   		super.handleMessage(msg);
		   		if(msg.what == 1)
		   		{
		   			progressDialog.setMessage(progressMsg);
		   			progressDialog.show();
		   		}
		   		else progressDialog.dismiss();
		   	  }
		   };
		   String progressMsg = "";
	/**
	 * Keeps references only. showGoodsInfo is edited in place and posted back on submit, while
	 * checkList and salegoods are only read here.
	 */
	public EditGoodsDialogOut(Context context,Handler handler,int themeResId,ShowGoodsInfo showGoodsInfo,ArrayList<ShowGoodsInfo> checkList
			,ArrayList<String> salegoods)
	{
		super(context,themeResId);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
		this.checkList = checkList;
		this.salegoods = salegoods;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.showgoodsinfo);
		// Created before init because kucunHandler calls readJsonResult and getJson on it for
		// every stock reply.
		baseApp = new BaseApp();
		init();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	BaseApp baseApp;
	/**
	 * Order matters: views and preferences must exist before initEditText sets listeners and
	 * initData reads sp and fills the views.
	 */
	public void init()
	{ 
		progressDialog = new ProgressDialog(context);
		fanhui = (TextView) findViewById(R.id.fanhui);
		sure = (TextView) findViewById(R.id.sure);
		salename = (TextView) findViewById(R.id.salename);
		salenum = (TextView) findViewById(R.id.salenum);
		two_price = (TextView) findViewById(R.id.two_price);
		one_price = (TextView) findViewById(R.id.one_price);
		kucun_one = (TextView) findViewById(R.id.kucun_one);
		kucun_two = (TextView) findViewById(R.id.kucun_two); 
		kucun_one_one = (TextView) findViewById(R.id.kucun_one_one);
		kucun_two_two = (TextView) findViewById(R.id.kucun_two_two);
		two_count = (TextView) findViewById(R.id.two_count);
		two_danwei = (TextView) findViewById(R.id.two_danwei);
		goodsColor  = (TextView) findViewById(R.id.goods_color);
		goodsSize  = (TextView) findViewById(R.id.goods_size);
		goods_size1  = (TextView) findViewById(R.id.goods_size1);
		two_danwei1 = (TextView) findViewById(R.id.two_danwei1);
		one_danwei1 = (TextView) findViewById(R.id.one_danwei1);
		one_danwei2 = (TextView) findViewById(R.id.one_danwei2);
		one_danwei3 = (TextView) findViewById(R.id.one_danwei3);
		one_danwei4 = (TextView) findViewById(R.id.one_danwei4);
		one_rl = (RelativeLayout) findViewById(R.id.one_rl);
		two_rl = (RelativeLayout) findViewById(R.id.two_rl);
		ckOne = (TextView) findViewById(R.id.ckone);
		ckTwo = (TextView) findViewById(R.id.cktwo);
		one_edit = (EditText) findViewById(R.id.one_edit);
		two_edit = (EditText) findViewById(R.id.two_edit);
		three_edit = (EditText) findViewById(R.id.three_edit);
		four_edit = (EditText) findViewById(R.id.four_edit);
		one_watcher = new TextChange(1);
		two_watcher = new TextChange(2);
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);
		// With TYPE_NULL on all four fields, no soft keyboard opens and text arrives as key
		// events; addAndRemove maps * and # to usable punctuation.
		one_edit.setInputType(InputType.TYPE_NULL);
		two_edit.setInputType(InputType.TYPE_NULL);
		three_edit.setInputType(InputType.TYPE_NULL);
		four_edit.setInputType(InputType.TYPE_NULL);
		jisuan = (TextView) findViewById(R.id.jisuan);
		kucun_one_ll = (LinearLayout) findViewById(R.id.kucun_one_ll);
		kucun_two_ll = (LinearLayout) findViewById(R.id.kucun_two_ll);

		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		kucun_one_ll.setOnClickListener(this);
		kucun_two_ll.setOnClickListener(this);
		
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE); //获取仓库的信息
		
		initEditText();
		
		initData();
	}
		
	public void initData()
	{
		salename.setText(showGoodsInfo.getSalename());
		if(showGoodsInfo.getSaleNum()!=null)
			salenum.setText(""+showGoodsInfo.getSaleNum());
		goods_size1.setText(showGoodsInfo.getGoodsChima());
		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		one_danwei3.setText(showGoodsInfo.getOne_danwei());
		one_danwei4.setText(showGoodsInfo.getOne_danwei());
		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		two_danwei1.setText(showGoodsInfo.getTwo_danwei());
		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());
		//小单位的单价
		one_price.setText(Math.round((showGoodsInfo.getOne_price()*100))/100f+"元");
		//一箱的价格
		two_price.setText(Math.round((showGoodsInfo.getTwo_price()*100))/100f+"元");
		two_count.setText(""+showGoodsInfo.getTwo_count());
		one_edit.setText(""+showGoodsInfo.getEditPrice());
		// Discount percent is the edit price over the unit price, kept to one decimal: 8.5 over 10
		// gives 0.85, times 1000 is 850, shown as 85.0.
		two_edit.setText(""+Math.round((strToFloat(one_edit.getText().toString())/showGoodsInfo.getOne_price())*1000)/10.0f);
		// With a box size, the box-count field gets focus. Without one, the box row is hidden, box
		// count is fixed at "0" and the single-unit field takes focus instead.
		if(showGoodsInfo.getTwo_count()!=0)
		{
			three_edit.setText(""+showGoodsInfo.getEditCount()); //输入之前的数量
			three_edit.selectAll();
			three_edit.setSelected(true);
			three_edit.setFocusable(true);
			three_edit.setFocusableInTouchMode(true);
			three_edit.requestFocus();
			three_edit.setCursorVisible(true);
			three_edit.setSelected(true);
		}
		else {
			three_edit.setEnabled(false);
			three_edit.setText("0");
			two_rl.setVisibility(View.INVISIBLE);
		}
		if(showGoodsInfo.getTwo_count()!=0)
		{
			four_edit.setText(""+showGoodsInfo.getEditCountSingle()); //获取单独数量
		}
		else {
			four_edit.setText(""+showGoodsInfo.getEditCountSingle());
			four_edit.setFocusable(true);
			four_edit.setFocusableInTouchMode(true);
			four_edit.requestFocus();
			four_edit.setCursorVisible(true);
			four_edit.setSelected(true);
			four_edit.selectAll();
		}
		ckOne.setText(sp.getString("outName", "仓库无"));
		ckTwo.setText(sp.getString("songName","仓库无"));
		outNo = sp.getString("outNo","");
		songNo=  sp.getString("songNo","");
		
		String saveOutno = showGoodsInfo.getSendType(); //记录选择的库存
		Log.e("saveOutno","no:"+saveOutno);
		// A saved send type equal to outNo highlights the first row. Any other non-empty value
		// selects the second row. An empty one leaves check_cangku at 1 with no highlight.
		if(!saveOutno.equals(""))
		{
			if(saveOutno.equals(outNo))
			{
				kucun_one_ll.setBackgroundColor(Color.parseColor("#bddd22"));
				kucun_two_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			}
			else
			{
				check_cangku = 2;
				kucun_one_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
				kucun_two_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			}
		}
			
		if(showGoodsInfo.getTwo_count()==0) 
		{
			two_rl.setVisibility(View.INVISIBLE);
			three_edit.setEnabled(false);
		}
		   
		// The total and checkSub are set from the filled fields before the stock request starts.
		showJisuan();
		initKucun();
	}
	
	/**
	 * 获取库存
	 */
	public void initKucun()
	{
		progressMsg = "获得库存信息...";
		progressHandler.sendEmptyMessage(1);
		try
		{
			AppNet appNet = new AppNet(kucunHandler);
			JSONObject json = new JSONObject();
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strGNo", showGoodsInfo.getGoodsNo());
			Log.i("strGNo", "商品编码"+showGoodsInfo.getGoodsNo());
			json.put("strStyleNo", showGoodsInfo.getStyleNo());
			json.put("strDepotNo", "");
			json.put("strToken", "");
			appNet.requestNet(json, "GetGdsCount");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 设置输入法
	 */
	public void initEditText()
	{
		imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0); //强制隐藏键盘
		imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0); //强制隐藏键盘
		imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0); //强制隐藏键盘
		imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0); //强制隐藏键盘
		one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					one_edit.addTextChangedListener(one_watcher);
					one_edit.selectAll();
				}
				else {
					one_edit.removeTextChangedListener(one_watcher);
					if(one_edit.getText().toString().equals(""))
					{
						one_edit.setText(""+showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0); //强制隐藏键盘
			}
		});
		
		two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					two_edit.addTextChangedListener(two_watcher);
					two_edit.selectAll();
				}
				else {
					two_edit.removeTextChangedListener(two_watcher);
					if(two_edit.getText().toString().equals(""))
					{
						two_edit.setText("100");
						one_edit.setText(""+showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0); //强制隐藏键盘
			}
		});
		
		three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					// This local manager shadows the imm field for the box-count field's focus
					// handling.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0); //强制隐藏键盘
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();
				}
				else {
					three_edit.removeTextChangedListener(three_watcher);
					if(three_edit.getText().toString().equals(""))
					{
						three_edit.setText("0");
						one_edit.setText(""+showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
			}
		});
		
		four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					four_edit.selectAll();
					four_edit.addTextChangedListener(four_watcher);
				}
				else {
					four_edit.removeTextChangedListener(four_watcher);
					if(four_edit.getText().toString().equals(""))
					{
						four_edit.setText("0");
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0); //强制隐藏键盘
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		// Back closes without saving, confirm validates and submits, and the two stock rows switch
		// the chosen warehouse and its highlight.
		switch(v.getId())
		{
		case R.id.fanhui:
			this.dismiss();
			break;
		case R.id.sure:
			checkSubmit();
			break;
		case R.id.kucun_one_ll:
			check_cangku = 1;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			break;
		case R.id.kucun_two_ll:
			check_cangku = 2;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			break;
		}
	}
	
	
	
	//计算
	public void  showJisuan(){
		try{
		float one = Float.parseFloat(four_edit.getText().toString());
		float two = Float.parseFloat(one_edit.getText().toString());
		int three = Integer.parseInt(three_edit.getText().toString());
		float count = Float.parseFloat(two_count.getText().toString()); //转箱数
		
		// Any value of 100000 or more clears checkSub, so a later confirm is refused until the
		// values are brought down.
		if(one>=100000||two>=100000||three>=100000||count>=100000)
		{
			Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
			checkSub = false;
		}
		else {
			checkSub = true;
			float totalMoney = (one + three*count)* two;
			totalMoney = Math.round(totalMoney*100)/100f;
			jisuan.setText(three*count+one+one_danwei1.getText().toString()+" X "+two+" 元   = "+totalMoney+" 元");
		   }
		}catch(NumberFormatException e)
		{
			Toast.makeText(context, "输入格式有错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	//验证数据完整
	public void checkSubmit(){
		try{
		int one = Integer.parseInt(three_edit.getText().toString());
		float two = Float.parseFloat(four_edit.getText().toString());
		float num = one*showGoodsInfo.getTwo_count()+two;
		if(checkSub)
		{
			if(one==0&&two==0)
			{
				Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
			}
			else {
				Log.e("checkKucun", ""+num+" : "+kucunNum);
				//不做库存数量的验证
				submitData(true);
			}
		}
		else
		{
			Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
		}
		}catch(NumberFormatException e)
		{
			Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	//提交数据
	public void submitData(boolean checkSubmit)
{
	int one = Integer.parseInt(three_edit.getText().toString());
	float two = Float.parseFloat(four_edit.getText().toString());
	float num = one*showGoodsInfo.getTwo_count()+two;
		if(checkSubmit){
			float f = one*showGoodsInfo.getTwo_count()+two;
			DatabaseDao listData = new DatabaseDao(context);
			showGoodsInfo.setEditPrice(Float.parseFloat(one_edit.getText().toString()));
			showGoodsInfo.setEditCount(one);
			showGoodsInfo.setEditCountSingle(two);
			float editPrice = Float.parseFloat(one_edit.getText().toString());
			if(num<0)
				showGoodsInfo.setGoods_type(1);
			else if(editPrice==0)
			{
				showGoodsInfo.setGoods_type(-1);
			}
			else
			showGoodsInfo.setGoods_type(0);
			
			// Taps in onClick change check_cangku. It starts at 1, and initData sets it to match
			// the saved warehouse it highlights.
			if(check_cangku==1)
			{
				showGoodsInfo.setSendType(outNo);
			}
			else showGoodsInfo.setSendType(songNo);
			// For an item that is not marked new (newgood other than 1), the earlier record's
			// total is compared with the edited total. Equal totals give newgood 0 and owe 0.
			// Otherwise owe is the old total minus the new one, kept only when positive: 24 old
			// and 20 new gives 4, while 30 new gives 0, both with newgood 2.
			if(showGoodsInfo.getNewgood() != 1)
			{
				//重复商品的时候
				Log.e("info", "info:"+showGoodsInfo.getGoodsNo()+showGoodsInfo.getStyleNo());
				ShowGoodsInfo info = checkList.get(salegoods.indexOf(showGoodsInfo.getGoodsNo()+showGoodsInfo.getStyleNo()));
				float count1 = info.getEditCount()*info.getTwo_count()+info.getEditCountSingle();
				float count2 = showGoodsInfo.getEditCount()*showGoodsInfo.getTwo_count()+showGoodsInfo.getEditCountSingle();
				if(showGoodsInfo.getTwo_count()== showGoodsInfo.getTwo_count()&&count2 ==count1) //商品编辑信息相同
				{
					showGoodsInfo.setNewgood(0);
					showGoodsInfo.setOweCount(0);
				}
				else {
					float  oweCount = count1 - count2;
					if(oweCount > 0)
					{
						showGoodsInfo.setOweCount(oweCount);
					}
					else showGoodsInfo.setOweCount(0);
					showGoodsInfo.setNewgood(2);
				}
			}
			
			// The old timestamp is captured before being overwritten and passed to
			// updateOutGoodsData along with the object, which now carries the current time.
			String time = showGoodsInfo.getStrTime(); //原记录的时间
			showGoodsInfo.setStrTime(System.currentTimeMillis()+"");
			listData.updateOutGoodsData(showGoodsInfo,time);
			// The caller's handler receives the same ShowGoodsInfo instance under handleWhat, then
			// the dialog closes.
			Message msg = new Message();
			msg.what = handleWhat;
			msg.obj = showGoodsInfo;
			handler.sendMessage(msg);
			this.dismiss(); 
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode ==  KeyEvent.KEYCODE_ENTER)
			{
				if(one_edit.isFocused() || two_edit.isFocused()){
				three_edit.requestFocus();
				three_edit.selectAll();
				}
				else if(three_edit.isFocused()){
					four_edit.requestFocus();
					four_edit.selectAll();
				}
				else if(four_edit.isFocused())
				{
					checkSubmit();
				}
			}
			
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes a showing progress dialog and only closes this dialog on the next
		// press.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			else {
				dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared watcher for all four fields; index picks the field's cleanup rule in onTextChanged
	 * and its recalculation in afterTextChanged.
	 */
	class TextChange  implements TextWatcher{
		int index = 1;
		public TextChange(int index)
		{
			this.index = index;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String str = s.toString();
			switch(index)
			{
			case 1: addAndRemove(one_edit,one_watcher,1,str);
			        break;
			case 2: addAndRemove(two_edit,two_watcher,2,str); 
			        break;
			case 3: addAndRemove(three_edit,three_watcher,3,str); 
			        break;
			case 4: addAndRemove(four_edit,four_watcher,4,str); 
		            break;
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			try{
			String str_one = one_edit.getText().toString();
			String str_two = two_edit.getText().toString();
			String str_three = three_edit.getText().toString();
			String str_four = four_edit.getText().toString();
			if(!str_one.equals("")&!str_two.equals("")
					&!str_three.equals("")&!str_four.equals(""))
			{
				if(str_one.equals("-")||str_two.equals("-")||str_three.equals("-")||str_four.equals("-"))
				{
					return;
				}
				float one = Float.parseFloat(str_one);
				float two = Float.parseFloat(str_two);
				Float.parseFloat(str_three); //仅校验格式
				float four = Float.parseFloat(str_four);
				switch(index)
				{
				
				case 1:
					// Same one-decimal percent as initData: price 8.5 on a unit price of 10 gives
					// 85.0.
					two_edit.setText(""+Math.round((one/showGoodsInfo.getOne_price())*1000)/10.0f);
					break;
				case 2:
					if(showGoodsInfo.getTwo_count()!=0)
					{
						// Turns the discount percent back into a price. Below one box, the unit
						// price times the percent is rounded to cents: 85 and 10 give
						// 8.5. Otherwise the box price per unit is used: 120, 12 per
						// box and 85 give 120*85/12/100 = 8.5.
						if(four<showGoodsInfo.getTwo_count())
						{
							one_edit.setText(""+Math.round(two/100*showGoodsInfo.getOne_price()*100)/100f);
						}
						else one_edit.setText(""+showGoodsInfo.getTwo_price()*two/showGoodsInfo.getTwo_count()/100);
					}
					else {
						// Without a box size, the price is the percent of the unit price, rounded
						// to cents.
						one_edit.setText(""+Math.round(two/100*showGoodsInfo.getOne_price()*100)/100f);
					}
					break;
				}
				showJisuan();
				}
		    }
		catch(NumberFormatException e)
	    {
			Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
	    }
			
		}
	}
	/**
	 * Detaches the watcher, rewrites the text, puts the cursor at the end and reattaches. Price
	 * and percent turn * and # into a dot and keep only up to the second dot: "12.5.3" splits into
	 * three parts and becomes "12.5". Box count drops *, . and 。 and turns # into "-", so it stays
	 * an integer. Single count turns *, # and 。 into ".", "-" and ".".
	 */
	public void addAndRemove(EditText editText,TextChange textChange,int index,String str)
	{
		editText.removeTextChangedListener(textChange);
		switch(index)
		{
		case 1:
			if(str.indexOf("*")!=-1||str.indexOf("#")!=-1)
			{
				str = str.replace("*", ".").replace("#", ".");
			}
			String [] strs = str.split("\\.", -1);
			if(strs.length>2)
			{
				str = strs[0] + "." + strs[1];
			}
			break;
		case 2:
			if(str.indexOf("*")!=-1||str.indexOf("#")!=-1)
			{
				str = str.replace("*", ".").replace("#", ".");
			}
			 strs = str.split("\\.", -1);
			if(strs.length>2)
			{
				str = strs[0] + "." + strs[1];
			}
			break;
		case 3:
			if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1)
			{
				str = str.replace("*", "").replace("#", "-").replace(".", "").replace("。", "");
			}
			break;
		case 4:
			if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1)
			{
				str = str.replace("*", ".").replace("#", "-").replace(".", ".").replace("。", ".");
			}
			break;
		}
		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(textChange);
	}
	
	/**
	 * Throws NumberFormatException on text that is not a number; initData calls it on the edit
	 * price it has just filled in.
	 */
	public float strToFloat(String str)
	{
		return Float.parseFloat(str);
	}
}
