/*
 * A dialog for entering one outbound line for a goods item: unit price, a percentage of the list
 * price, a box count and a single count. It shows a running total and the stock in two warehouses
 * taken from the "cksettings" preferences, then writes the line with its order header to the local
 * database. onCreate binds the views through init, fills them in initData, and sends the stock
 * request whose reply kucunHandler parses. TextChange watchers clean up typed characters and keep
 * price and percentage in step. Confirming goes through checkSubmit to submitData, which saves,
 * posts handleWhat with the order number to the caller's handler and dismisses; onStop then posts
 * finishWhat.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoodsDialogOut extends Dialog implements View.OnClickListener {
	/**
	 * Message code sent to the caller's handler after a line is saved; the message object carries
	 * the order number.
	 */
	public static int handleWhat=3;
	public static int finishWhat=0x21;
	Context context;
	TextView fanhui,sure,salename,salenum,goodsColor,goodsSize,goods_size1,two_danwei1;
	TextView one_price,one_danwei1,one_danwei2,one_danwei3,one_danwei4;
	TextView two_price,two_danwei,kucun_one,kucun_two;
	TextView two_count,kucun_one_one,kucun_two_two,ckOne,ckTwo,jisuan;
	LinearLayout kucun_one_ll,kucun_two_ll;
	RelativeLayout one_rl,two_rl;
	EditText one_edit,two_edit,three_edit,four_edit;
	ShowGoodsInfo showGoodsInfo;
	TextChange one_watcher,two_watcher,three_watcher,four_watcher;
	/**
	 * 1 selects the outbound warehouse (outNo) and 2 the delivery warehouse (songNo); tapping a
	 * stock row changes it, and submitData uses it to choose the warehouse number stored on the
	 * line.
	 */
	int check_cangku=1;
	/**
	 * Sellable stock per warehouse as parsed by kucunHandler; kucunNum mirrors whichever warehouse
	 * is currently selected.
	 */
	int kucunNum=0,cangku_one_num=0,cangku_two_num=0;
	Handler handler;
	Kaidan kaidan;
	String outNo,songNo;//出库仓与送货仓编号
	String progressMsg="";
	/**
	 * Set by showJisuan: true once all four values parse and each is below 100000. When parsing
	 * fails it keeps its previous value, and checkSubmit refuses to save while it is false.
	 */
	boolean checkSub=false;
	SharedPreferences sp;
	ProgressDialog progressDialog;
	BaseApp baseApp;
	InputMethodManager imm;
	public ShowGoodsDialogOut(Context context, Handler handler,int themeResId,ShowGoodsInfo showGoodsInfo, Kaidan kaidan) {
		super(context, themeResId);
		this.context=context;
		this.showGoodsInfo=showGoodsInfo;
		this.handler=handler;
		this.kaidan=kaidan;
		// Created here rather than in onCreate, so kucunHandler, progressHandler and onKeyDown all
		// share the one instance.
		progressDialog=new ProgressDialog(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgoodsinfo);
		// Used only to parse the stock reply through readJsonResult and getJson.
		baseApp=new BaseApp();
		init();
	}
	 @Override
	protected void onStop() {
		super.onStop();
		// Runs each time the dialog stops, whether it closed by Back, by the return button or
		// after saving, so the caller gets finishWhat in every case.
		handler.sendEmptyMessage(finishWhat);
	}
	public void init(){
		fanhui=(TextView) findViewById(R.id.fanhui);
		sure=(TextView) findViewById(R.id.sure);
		salename=(TextView) findViewById(R.id.salename);
		salenum=(TextView) findViewById(R.id.salenum);
		two_price=(TextView) findViewById(R.id.two_price);
		one_price=(TextView) findViewById(R.id.one_price);
		kucun_one=(TextView)findViewById(R.id.kucun_one);
		kucun_two=(TextView) findViewById(R.id.kucun_two);
		kucun_one_one=(TextView)findViewById(R.id.kucun_one_one);
		kucun_two_two=(TextView) findViewById(R.id.kucun_two_two);
		two_count=(TextView) findViewById(R.id.two_count);
		two_danwei=(TextView) findViewById(R.id.two_danwei);
		goodsColor=(TextView) findViewById(R.id.goods_color);
		goodsSize=(TextView) findViewById(R.id.goods_size);
		goods_size1=(TextView) findViewById(R.id.goods_size1);
		two_danwei1=(TextView) findViewById(R.id.two_danwei1);
		one_danwei1=(TextView) findViewById(R.id.one_danwei1);
		one_danwei2=(TextView) findViewById(R.id.one_danwei2);
		one_danwei3=(TextView) findViewById(R.id.one_danwei3);
		one_danwei4=(TextView) findViewById(R.id.one_danwei4);
		ckOne=(TextView) findViewById(R.id.ckone);
		ckTwo=(TextView) findViewById(R.id.cktwo);
		one_rl=(RelativeLayout) findViewById(R.id.one_rl);
		two_rl=(RelativeLayout) findViewById(R.id.two_rl);
		one_edit=(EditText) findViewById(R.id.one_edit);
		two_edit=(EditText) findViewById(R.id.two_edit);
		three_edit=(EditText) findViewById(R.id.three_edit);
		four_edit=(EditText) findViewById(R.id.four_edit);
		one_watcher=new TextChange(1);
		two_watcher=new TextChange(2);
		three_watcher=new TextChange(3);
		four_watcher=new TextChange(4);
		// TYPE_NULL keeps the soft keyboard from opening for these fields. Key presses still reach
		// them, and Enter is handled in onKeyUp.
		one_edit.setInputType(android.text.InputType.TYPE_NULL);
		two_edit.setInputType(android.text.InputType.TYPE_NULL);
		three_edit.setInputType(android.text.InputType.TYPE_NULL);
		four_edit.setInputType(android.text.InputType.TYPE_NULL);
		jisuan=(TextView) findViewById(R.id.jisuan);
		kucun_one_ll=(LinearLayout) findViewById(R.id.kucun_one_ll);
		kucun_two_ll=(LinearLayout) findViewById(R.id.kucun_two_ll);
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		kucun_one_ll.setOnClickListener(this);
		kucun_two_ll.setOnClickListener(this);
		// These preferences supply outName, outNo, songName and songNo, which initData reads.
		sp=context.getSharedPreferences("cksettings", 0);
		initEditText();
		// initData ends by computing the total and sending the stock request, so it must run after
		// every view above is bound.
		initData();
	}
	public void initData(){
		salename.setText(showGoodsInfo.getSalename());
		if(showGoodsInfo.getSaleNum()!=null)
		salenum.setText(showGoodsInfo.getSaleNum()+"");
		goods_size1.setText(showGoodsInfo.getGoodsSize());
		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		one_danwei3.setText(showGoodsInfo.getOne_danwei());
		one_danwei4.setText(showGoodsInfo.getOne_danwei());
		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		two_danwei1.setText(showGoodsInfo.getTwo_danwei());
		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());
		// Prices are rounded to cents. For example, 12.346 becomes round(1234.6) = 1235, shown as
		// 12.35元.
		one_price.setText((Math.round(showGoodsInfo.getOne_price()*100)/100.0f)+"元");
		two_price.setText((Math.round(showGoodsInfo.getTwo_price()*100)/100.0f)+"元");
		two_count.setText(showGoodsInfo.getTwo_count()+"");
		ckOne.setText(sp.getString("outName", "仓库无"));
		ckTwo.setText(sp.getString("songName", "仓库无"));
		outNo=sp.getString("outNo", "");
		songNo=sp.getString("songNo", "");
		// With no box size the box row is hidden and the box count disabled, so only singles can
		// be entered.
		if(showGoodsInfo.getTwo_count()==0){
			two_rl.setVisibility(View.INVISIBLE);
			three_edit.setEnabled(false);
		}
		// The price field starts from the list price so that showJisuan has a price to multiply.
		one_edit.setText(showGoodsInfo.getOne_price()+"");
		showJisuan();
		initKucun();
	}
	/**
	 * 获取库存
	 */
	public void initKucun(){
		progressMsg="获得库存信息...";
		// Message 1 shows the progress dialog with progressMsg; kucunHandler dismisses it when the
		// reply arrives.
		progressHandler.sendEmptyMessage(1);
		AppNet appNet;
		try {
			appNet  = new AppNet(kucunHandler);
			JSONObject json= new JSONObject();
			json.put("strGNo", showGoodsInfo.getGoodsNo());
			Log.i("strGNo", "商品编码"+showGoodsInfo.getGoodsNo());
			json.put("strStyleNo", showGoodsInfo.getStyleNo());
			json.put("strCompToken",BaseApp.UserSession );
			// The depot number is left empty and the reply lists stock per warehouse under
			// jsonGds. kucunHandler matches each entry against outNo and songNo.
			json.put("strDepotNo","");//仓库编号
			json.put("strToken","");
			appNet.requestNet(json, "GetGdsCount");
		} catch (JSONException e) {
			// Only the stack trace is printed here. The progress dialog stays up, and Back closes
			// it through onKeyDown.
			e.printStackTrace();
		}
	}
	/**
	 * 添加事件
	 */
	public void initEditText(){
		// Each field's watcher is attached only while that field has focus. When one watcher
		// writes into another field, such as price into percentage, the other field's watcher is
		// not attached, so the two never trigger each other.
		one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("one_edit", hasFocus+"");
					one_edit.addTextChangedListener(one_watcher);
					one_edit.selectAll();
				}else {
					one_edit.removeTextChangedListener(one_watcher);
					// Clearing the price and leaving the field restores the list price and
					// recomputes the total.
					if(one_edit.getText().toString().equals("")){
						one_edit.setText(showGoodsInfo.getOne_price()+"");
						showJisuan();
					}
				}
			}
		});
		two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("two_edit", hasFocus+"");
					two_edit.addTextChangedListener(two_watcher);
					two_edit.selectAll();
				}else {
					two_edit.removeTextChangedListener(two_watcher);
					if(two_edit.getText().toString().equals("")){
						// An empty percentage resets to 100 and the price to the list price, so
						// the two stay consistent.
						two_edit.setText("100");
						one_edit.setText(showGoodsInfo.getOne_price()+"");
						showJisuan();
					}
				}
			}
		});
		three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("three_edit", hasFocus+"");
					//软键盘
					InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0) ; 
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();
					
				}else {
					Log.e("three_edit", hasFocus+"");
					three_edit.removeTextChangedListener(three_watcher);
					if(three_edit.getText().toString().equals("")){
						// An empty box count becomes 0 and the price goes back to the list price.
						three_edit.setText("0");
						one_edit.setText(showGoodsInfo.getOne_price()+"");
						showJisuan();
					}
				}
			}
		});
		four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("four_edit", hasFocus+"");
					four_edit.selectAll();
					four_edit.addTextChangedListener(four_watcher);
				}else {
					four_edit.removeTextChangedListener(four_watcher);
					if(four_edit.getText().toString().equals("")){
						// An empty single count becomes 0; the price is left as it is.
						four_edit.setText("0");
						showJisuan();
					}
				}
			}
		});
			
		//没有箱规时直接输入单品数量
		if(showGoodsInfo.getTwo_count()==0){
			four_edit.requestFocus();
			four_edit.requestFocusFromTouch();
		}else {
			// The focus listener attached above adds this field's watcher as soon as focus lands
			// here.
			three_edit.requestFocus();
			three_edit.requestFocusFromTouch();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.sure:
			String str_one=one_edit.getText().toString();
			String str_two=two_edit.getText().toString();
			String str_three=three_edit.getText().toString();
			String str_four=four_edit.getText().toString();
			// Blank fields stop the save here; checkSubmit then checks the number format, the
			// limits and for a zero quantity.
			if(str_one.equals("")||str_two.equals("")||str_three.equals("")||str_four.equals("")){
				Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
				break;
			}
			checkSubmit();
			break;
		case R.id.kucun_one_ll:
			check_cangku=1;
			// The selected warehouse's sellable stock is copied into kucunNum, and the chosen row
			// is highlighted.
			kucunNum=cangku_one_num;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			break;
		case R.id.kucun_two_ll:
			check_cangku=2;
			kucunNum=cangku_two_num;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			break;
		}
	}
	/**
	 * 计算并显示总金额
	 */
	public void showJisuan(){
		// Computes total = (boxes × box size + singles) × unit price and rounds it to cents. For
		// example, 2 boxes of 12, 3 singles and 1.5 give (24 + 3) × 1.5 = 40.5. The box count is
		// parsed as an int, so "1.5" boxes fails to parse and leaves the previous text.
		try {
			float one=Float.parseFloat(four_edit.getText().toString());//单品数量
			float two=Float.parseFloat(one_edit.getText().toString());//单价
			int three=Integer.parseInt(three_edit.getText().toString());//箱数
			float count=Float.parseFloat(two_count.getText().toString());//箱规
			// Each of the four values must stay below 100000, otherwise saving is blocked through
			// checkSub.
			if(one>=100000||two>=100000||three>=100000||count>=100000){  
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
				checkSub=false;
			}else {
				checkSub=true;
				float totalMoney;
				totalMoney=(three*count+one)*two;
				totalMoney=(Math.round(totalMoney*100)/100.0f);
				jisuan.setText(""+(three*count+one)+one_danwei1.getText().toString()+" X "+two+" 元   = "+totalMoney+" 元");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	public void checkSubmit(){
		try {
			// num is computed only for the log below. Negative quantities pass on to submitData.
			int one=Integer.parseInt(three_edit.getText().toString());
			float two=Float.parseFloat(four_edit.getText().toString());
			float num=(one*showGoodsInfo.getTwo_count()+two);
			if(checkSub)
				if(one==0&&two==0){
					Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
				}else {
					Log.e("checkKucun", num+" : "+kucunNum);
					submitData(true);
				}
			else {
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
			}		
		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入的格式有错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}		
	}
	public void submitData(boolean checkSubmit) {
		// Reads the four fields again, stores them on showGoodsInfo, classifies the line and fills
		// the order header before writing both through DatabaseDao.
		int one=Integer.parseInt(three_edit.getText().toString());//箱数
		float two=Float.parseFloat(four_edit.getText().toString());//单品数量
		float num=(one*showGoodsInfo.getTwo_count()+two);
		if(checkSubmit){
			//单价
			float editPrice=Float.parseFloat(one_edit.getText().toString());
			DatabaseDao listData=new DatabaseDao(context);
			showGoodsInfo.setEditPrice(editPrice);
			showGoodsInfo.setEditCount(one);
			showGoodsInfo.setEditCountSingle(two);
			// Order of the checks matters. A negative total quantity gives type 1 even when the
			// price is 0. Only a non-negative quantity at price 0 gives -1, and everything else
			// gives 0.
			if(num<0){
				showGoodsInfo.setGoods_type(1);//数量为负
			}else if (editPrice==0) {
				showGoodsInfo.setGoods_type(-1);//赠品
			}else {
				showGoodsInfo.setGoods_type(0);//正常记录
			}
			if(check_cangku==1){
				showGoodsInfo.setSendType(outNo);//出库仓编号
			}else if (check_cangku==2) {
				showGoodsInfo.setSendType(songNo);//送货仓编号
			}
			showGoodsInfo.setKdno(kaidan.getKdno());
			// An order number of 0 means a new order, so listData.getOutNo() supplies a number.
			// Otherwise the header fields are refreshed and the existing number is kept.
			if(kaidan.getKdno()==0){
				kaidan.setComname(OutGoodsListMain.userType);
				kaidan.setSaletype("出库单");
				kaidan.setSaleno(BaseApp.LOGINNO);
				kaidan.setComNo(OutGoodsListMain.userno);
				Date date=new Date();
				// The sale date is the device's current date in yyyy-MM-dd form.
				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
				kaidan.setSaletime(sf.format(date));
				kaidan.setKdno(listData.getOutNo());
			}else {
				kaidan.setComname(OutGoodsListMain.userType);
				kaidan.setSaletype("出库单");
				kaidan.setSaleno(BaseApp.LOGINNO);
				kaidan.setComNo(OutGoodsListMain.userno);
				Date date=new Date();
				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
				kaidan.setSaletime(sf.format(date));
			}
			listData.writeOutData(showGoodsInfo, kaidan);
			// Carries the order number back to the caller's handler under handleWhat, before the
			// dialog closes.
			Message msg=new Message();
			msg.what=handleWhat;
			msg.obj=kaidan.getKdno();
			handler.sendMessage(msg);	
			dismiss();
		}
	}
	Handler kucunHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Reply strings are handled by content: a network status text is shown as is,
				// "0000" and "0001" are fixed codes (the latter opens the login screen), and
				// anything else is parsed as JSON.
				if(msg.what==AppNet.strWhat){
					progressDialog.dismiss();
					String str=(String) msg.obj;
					Log.e("kucun", "str: "+str);
					if(str.contains("网络状态")){
						BaseApp.showToast(context, str);
					}else if (str.equals("0000")) {
						Toast.makeText(context, "检查登录设置", Toast.LENGTH_SHORT).show();					
					}else if (str.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();	
						Intent intent=new Intent(context,LoginActiity.class);
						context.startActivity(intent);
					}else {
						boolean check=baseApp.readJsonResult(str);
						JSONObject json=baseApp.getJson();
						Log.i("系统设置的仓库", outNo+"-"+songNo);
						if(check){
							JSONArray array=json.getJSONArray("jsonGds");
							ArrayList<String> list=new ArrayList<String>();
							for(int i=0;i<array.length();i++){
								JSONObject jsonGood=array.getJSONObject(i);
								String ckNo=jsonGood.getString("cDepotNo");//仓库编号
								int kcNumTotal=jsonGood.getInt("cStock");//库存总数
								int yuShowNum=jsonGood.getInt("cPreSale");//预走货数量
								list.add(ckNo);
								// Sellable stock = stock − pre-sale, floored at 0, and 0 whenever
								// stock itself is not positive. For example, stock 30 and pre-sale
								// 5 give 25, while stock 3 and pre-sale 8 give 0.
								int kcNum=0;//可售数
								if(kcNumTotal>0){
									kcNum=kcNumTotal-yuShowNum;
									if(kcNum==0||kcNum<0){
										kcNum=0;
									}
								}
								Log.e("two_count", "count:"+showGoodsInfo.getTwo_count());
								if(showGoodsInfo.getTwo_count()!=0){
									// Splits stock into whole boxes and leftover singles. With a
									// box size of 12, sellable 25 shows as 2 boxes and 1.0
									// singles, and stock 30 as 2 boxes and 6.0 singles.
									int bigNumTotal=(int) (kcNumTotal/showGoodsInfo.getTwo_count());
									float yuNumTotal=kcNumTotal%showGoodsInfo.getTwo_count();
									int bigNum=(int) (kcNum/showGoodsInfo.getTwo_count());
									float yuNum=kcNum%showGoodsInfo.getTwo_count();
									if(ckNo.equals(outNo)){
										Log.e("kcNum", "num:"+kcNum);
										cangku_one_num=kcNum;
										// Only the outbound warehouse sets kucunNum here, matching
										// the default selection check_cangku = 1.
										kucunNum=cangku_one_num;
										kucun_one.setText("可售数量:"+bigNum +""+showGoodsInfo.getTwo_danwei()+yuNum +""+showGoodsInfo.getOne_danwei());
										kucun_one_one.setText("仓库库存:"+bigNumTotal +""+showGoodsInfo.getTwo_danwei()+yuNumTotal +""+showGoodsInfo.getOne_danwei());
										Log.e("仓库一：", bigNum +""+showGoodsInfo.getTwo_danwei()+yuNum +""+showGoodsInfo.getOne_danwei());
									}
									if(ckNo.equals(songNo)){
										cangku_two_num=kcNum;
										kucun_two.setText("可售数量:"+bigNum +""+showGoodsInfo.getTwo_danwei()+yuNum +""+showGoodsInfo.getOne_danwei());
										kucun_two_two.setText("仓库库存:"+bigNumTotal +""+showGoodsInfo.getTwo_danwei()+yuNumTotal +""+showGoodsInfo.getOne_danwei());
										Log.e("仓库二：", bigNum +""+showGoodsInfo.getTwo_danwei()+yuNum +""+showGoodsInfo.getOne_danwei());
									}
								}else {
									Log.i("ckNo", "kucun仓库编号"+ckNo);
									if(ckNo.equals(outNo)){
										cangku_one_num=kcNum;
										kucun_one.setText("可售数量:"+kcNum+""+showGoodsInfo.getOne_danwei());	
										kucun_one_one.setText("仓库库存:"+kcNumTotal+""+showGoodsInfo.getOne_danwei());
									}
									if(ckNo.equals(songNo)){
										cangku_two_num=kcNum;
										kucun_two.setText("可售数量:"+kcNum+""+showGoodsInfo.getOne_danwei());
										kucun_two_two.setText("仓库库存:"+kcNumTotal+""+showGoodsInfo.getOne_danwei());
									}
								}	
							}
							Log.e("listtest","check:"+list.contains(outNo));
							// A configured warehouse absent from the reply shows zero stock, while
							// its stored sellable count keeps its earlier value.
							if(!list.contains(outNo)){
								if(showGoodsInfo.getTwo_count()!=0){
									kucun_one.setText("可售数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
									kucun_one_one.setText("仓库数量:"+0+""+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								}else {
									kucun_one.setText("可售数量: "+0+""+showGoodsInfo.getOne_danwei());
									kucun_one_one.setText("仓库数量: "+0+""+showGoodsInfo.getOne_danwei());
								}
							}					
							if(!list.contains(songNo)){
								if(showGoodsInfo.getTwo_count()!=0){
									kucun_two.setText("可售数量:0"+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
									kucun_two_two.setText("仓库数量:"+0+""+showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
								}else {
									kucun_two.setText("可售数量: "+0+""+showGoodsInfo.getOne_danwei());
									kucun_two_two.setText("仓库数量: "+0+""+showGoodsInfo.getOne_danwei());
								}
							}
						}else {
							Log.i(BaseApp.INFOTAG+"查询库存", ""+json.getString("strMsg"));
							String strRes=json.getString("strMsg");
							// On a failed query the selected stock is cleared. A session timeout
							// opens the login screen, and other messages are shown to the user.
							kucunNum=0;
							if(strRes.equals("未找到商品")){
								BaseApp.showToast(context, "查询库存错误："+"(S)"+strRes);
							}else if (strRes.equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();	
								Intent intent=new Intent(context,LoginActiity.class);
								context.startActivity(intent);
							}else {
								BaseApp.showToast(context, strRes);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				// A null pointer while reading the reply is treated as a lost session, and the
				// user is sent to the login screen.
				Log.i("showGoodsDialog", "空指针异常");
				e.printStackTrace();
				Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();	
				Intent intent=new Intent(context,LoginActiity.class);
				context.startActivity(intent);
			}
		}
	};
	Handler progressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what = 1 shows the dialog with the current progressMsg; any other code dismisses it.
			if(msg.what==1){
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			}else {
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * 键盘监听事件，三种情况，判断来自哪个组件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter moves focus from the price or percentage field to the box count, then to the
		// single count, and from there submits. Because true is returned for every key, no key-up
		// reaches the default handling.
		if(keyCode==KeyEvent.KEYCODE_ENTER){
			if(one_edit.isFocused()||two_edit.isFocused()){
				three_edit.requestFocus();
				three_edit.selectAll();
			}else if (three_edit.isFocused()) {
				Log.e("key", "three");
				four_edit.requestFocus();
				four_edit.selectAll();
			}else if (four_edit.isFocused()) {
				checkSubmit();
			}
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the progress dialog first if it is open, and only otherwise the dialog. Other
		// keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}else {
				dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * <br>功能简述:避免出现index操作太多
	 * @param et1  编辑框
	 * @param tc1  监听事件
	 * @param index  索引号，确认哪个索引
	 * @param str  输入的字符串
	 */
	public void addAndRemove(EditText et1, TextChange tc1,int index,String str) {
		// The watcher is detached before setText so the rewrite does not re-enter onTextChanged,
		// then reattached after the cursor moves to the end. The text is rewritten on every
		// change, even when nothing needed replacing.
		et1.removeTextChangedListener(tc1);
		String strNew = "";
		switch (index) {
		case 1:
			// Price field: * and 。 become '.' and # becomes '-'. Only the first two dot-separated
			// parts are kept, so "1.2.3" and "1.2." both become "1.2" (the -1 split keeps the
			// trailing empty part).
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
				strNew = str.replace("*", ".").replace("#", "-").replace("。", ".");
			}else {
				strNew=str;
			}
			String[] strs=strNew.split("\\.", -1);
			if(strs.length>2){
				strNew=strs[0]+"."+strs[1];
			}
			break;
		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("。") != -1) {
				// Percentage field: like the price field, except # also becomes '.'.
				strNew = str.replace("*", ".").replace("#", ".").replace("。", ".");
			}else {
				strNew=str;
			}
			String[] strs1=strNew.split("\\.", -1);
			if(strs1.length>2){
				strNew=strs1[0]+"."+strs1[1];
			}
			break;
		case 3:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				// Box count field: dots and * are removed and # becomes '-', leaving an integer
				// for the int parse in showJisuan.
				strNew = str.replace("*", "").replace("#", "-").replace(".", "").replace("。", "");
			}else {
				strNew=str;
			}
			break;
		case 4:
			// Single count field: the same mapping as the price field, but extra dots are not
			// trimmed.
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				strNew = str.replace("*", ".").replace("#", "-").replace(".", ".").replace("。", ".");
			}else {
				strNew=str;
			}
			break;
		}
		et1.setText(strNew);
		Spannable spanText = et1.getText();
		et1.setSelection(spanText.length());
		et1.addTextChangedListener(tc1);
	}
	/**
	 * One watcher per field; index 1 to 4 selects price, percentage, box count or single count for
	 * both the clean-up and the recalculation.
	 */
	class TextChange implements TextWatcher {
		int index=1;
		
		public TextChange(int index) {
			this.index=index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str=s.toString();
			switch (index) {
			case 1:
				addAndRemove(one_edit, one_watcher, 1,str);
				break;
			case 2:
				addAndRemove(two_edit, two_watcher, 2, str);
				break;
			case 3:
				addAndRemove(three_edit, three_watcher, 3, str);
				break;
			case 4:
				addAndRemove(four_edit, four_watcher, 4, str);
				break;
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.e("str_one", "aa"+s);
			String str_one=one_edit.getText().toString();
			String str_two=two_edit.getText().toString();
			String str_three=three_edit.getText().toString();
			String str_four=four_edit.getText().toString();
			// Nothing is recomputed while any field is empty or holds only "-", so a half-typed
			// negative number raises no format error.
			if(str_one.equals("")||str_two.equals("")||str_three.equals("")||str_four.equals("")||str_one.equals("-")||str_two.equals("-")||str_three.equals("-")||str_four.equals("-")){
			}
			else {	
				try {
					float one=Float.parseFloat(str_one);
					float two=Float.parseFloat(str_two);
					// The box count is parsed only to check its format; its value is read again in
					// showJisuan.
					Float.parseFloat(str_three);
					float four=Float.parseFloat(str_four);
					switch (index) {
					case 1:
						// Price → percentage: a price of 9 against a list price of 12 gives
						// round(0.75 × 10000) / 100 = 75.0.
						two_edit.setText((Math.round(one/showGoodsInfo.getOne_price()*10000)/100.0f)+"");
						break;
					case 2:
						if(showGoodsInfo.getTwo_count()!=0){//箱规不为0
							// With fewer singles than one box, the percentage applies to the unit
							// price and is rounded to cents: 90% of 12.5 is 11.25, shown
							// as 11.25. Otherwise the unit price comes from the box price: a box
							// price of 120, a box size of 12 and 100% give 10.0.
							if(four<showGoodsInfo.getTwo_count()){
								one_edit.setText(Math.round((two/100.0f)*showGoodsInfo.getOne_price()*100)/100.0f+"");
							}else {
								one_edit.setText(showGoodsInfo.getTwo_price()*two/showGoodsInfo.getTwo_count()/100.0f+"");
							}	
						}else {
							one_edit.setText(Math.round((two/100.0f)*showGoodsInfo.getOne_price()*100)/100.0f+"");
						}
						break;
					}
					// The total is recomputed after every valid edit, whichever of the four fields
					// changed.
					showJisuan();
				} catch (NumberFormatException e) {
					Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}
}
