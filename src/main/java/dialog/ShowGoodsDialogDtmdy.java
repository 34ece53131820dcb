/*
 * A dialog for editing one goods line: the user sets a unit price, a percentage of the list price,
 * a box count and a single-item count, and sees the total. onCreate calls init, which binds views,
 * attaches focus listeners through initEditText and fills defaults through initData. Each
 * TextChange watcher is attached only while its field has focus; it cleans the typed text through
 * addAndRemove, keeps price and percentage in step, then calls showJisuan, which shows the total
 * and sets checkSub. Confirming runs checkSubmit, then submitData, which stores the edited values
 * with DatabaseDao and messages the caller's handler.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.Kaidan;
import model.ShowGoodsInfo;

public class ShowGoodsDialogDtmdy extends Dialog implements View.OnClickListener{

	Context context;
	/**
	 * The message what sent to the caller's handler after a successful save, with obj set to 0.
	 */
	public static int handleWhat = 3;
	/**
	 * Sent to the caller's handler from onStop, which runs each time the dialog stops, including
	 * after submitData dismisses it.
	 */
	public static int finishWhat = 33;
	TextView salename,salenum,two_price,one_price,two_count,two_danwei,goodsColor,goodsSize,jisuan,one_danwei1,one_danwei2,one_danwei3,one_danwei4,two_danwei1,
	goods_size1;
	RelativeLayout one_rl,two_rl;
	TextView sure,fanhui;
	EditText one_edit,two_edit,three_edit,four_edit;
	String progressMsg = "";
	InputMethodManager imm;
	/**
	 * Only showJisuan writes this flag, and it stays false until one calculation parses every
	 * field.
	 */
	boolean checkSub = false;//是否能够点击确定提交的判断 防止输入数据过大
	SharedPreferences sp;
	String outNo,songNo;//自动保存的编号
	LinearLayout kucun_one_ll,kucun_two_ll;
	ShowGoodsInfo showGoodsInfo;
	Handler handler;
	/**
	 * Indexes 1 to 4 select the price, percentage, box-count and single-count fields. Because a
	 * watcher is attached only while its field has focus, the setText calls one watcher makes on
	 * other fields do not start their watchers.
	 */
	TextChange one_watcher,two_watcher,three_watcher,four_watcher;
	BaseApp baseApp;
	ProgressDialog progressDialog;
	public ShowGoodsDialogDtmdy(Context context,Handler handler,int themeResId,ShowGoodsInfo showGoodsInfo,Kaidan kd) {
		super(context, themeResId);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
		// Created here rather than in onCreate so onKeyDown can query it before it is ever shown.
		progressDialog = new ProgressDialog(context);
	}
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgoodsinfo_sprk);
		baseApp = new BaseApp();
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Tells the caller that the dialog has closed, whether it was saved or cancelled.
		handler.sendEmptyMessage(finishWhat);
	}
	
	public void init(){
		fanhui = (TextView)findViewById(R.id.fanhui);
		sure = (TextView)findViewById(R.id.sure);
		salename = (TextView)findViewById(R.id.salename);
		salenum = (TextView)findViewById(R.id.salenum);
		two_price = (TextView)findViewById(R.id.two_price);
		one_price = (TextView)findViewById(R.id.one_price);
		two_count = (TextView)findViewById(R.id.two_count);
		two_danwei = (TextView)findViewById(R.id.two_danwei);//箱，袋
		goodsColor = (TextView)findViewById(R.id.goods_color);
		goodsSize = (TextView)findViewById(R.id.goods_size);//尺码加颜色
		goods_size1 = (TextView)findViewById(R.id.goods_size1);//商品尺码
		two_danwei1 = (TextView)findViewById(R.id.two_danwei1);//箱数单位
		one_danwei1 = (TextView)findViewById(R.id.one_danwei1);
		one_danwei2 = (TextView)findViewById(R.id.one_danwei2);
		one_danwei3 = (TextView)findViewById(R.id.one_danwei3);
		one_danwei4 = (TextView)findViewById(R.id.one_danwei4);
		
		one_rl = (RelativeLayout)findViewById(R.id.one_rl);
		two_rl = (RelativeLayout)findViewById(R.id.two_rl);
		
		one_edit = (EditText)findViewById(R.id.one_edit);
		two_edit = (EditText)findViewById(R.id.two_edit);
		three_edit = (EditText)findViewById(R.id.three_edit);
		four_edit = (EditText)findViewById(R.id.four_edit);
		one_watcher = new TextChange(1);
		two_watcher = new TextChange(2);
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);
		// TYPE_NULL keeps the soft keyboard from opening for these fields, so entry relies on key
		// events; onKeyUp moves focus between them on Enter.
		one_edit.setInputType(InputType.TYPE_NULL);
		two_edit.setInputType(InputType.TYPE_NULL);
		three_edit.setInputType(InputType.TYPE_NULL);
		four_edit.setInputType(InputType.TYPE_NULL);
		jisuan = (TextView)findViewById(R.id.jisuan);
		kucun_one_ll = (LinearLayout)findViewById(R.id.kucun_one_ll);
		kucun_two_ll = (LinearLayout)findViewById(R.id.kucun_two_ll);
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		// initEditText puts the initial focus on four_edit before initData writes one_edit, and
		// one_edit has no watcher at that point, so filling it starts no cross-update.
		initEditText();
		initData();
	}	
	
	
	public void initData(){
		salename.setText(showGoodsInfo.getSalename());
		if(showGoodsInfo.getSaleNum()!=null){
			salenum.setText(""+showGoodsInfo.getSaleNum());
		}
		goods_size1.setText(showGoodsInfo.getGoodsSize());
		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		one_danwei3.setText(showGoodsInfo.getOne_danwei());
		one_danwei4.setText("份");
		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		two_danwei1.setText("份");
		
		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());
		// The price is rounded to two places for display, for example 12.345 becomes
		// Math.round(1234.5) = 1235, then 12.35.
		one_price.setText(Math.round(showGoodsInfo.getOne_price()*100)/100f+"元");
		two_price.setText(Math.round(showGoodsInfo.getTwo_price()*100)/100f+"元");
		two_count.setText(""+showGoodsInfo.getTwo_count());
		outNo = sp.getString("outNo", "");
		songNo = sp.getString("songNo", "");
		// With no box size the box row is hidden and three_edit disabled, so only the single count
		// is entered.
		if(showGoodsInfo.getTwo_count()==0){//数量为0时将整箱隐藏起来，并初始化
			two_rl.setVisibility(View.INVISIBLE);
			three_edit.setEnabled(false);
		}
		// The editable price starts at the list price, and showJisuan then shows the first total.
		one_edit.setText(""+showGoodsInfo.getOne_price());
		showJisuan();
	}
		
	public void initEditText(){		
		one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.e("one_edit", hasFocus+"");
					one_edit.addTextChangedListener(one_watcher);
					one_edit.selectAll();
				}else{
					one_edit.removeTextChangedListener(one_watcher);
					// An empty price on leaving the field falls back to the list price, so the
					// total can always be computed.
					if(one_edit.getText().toString().equals("")){
						one_edit.setText(""+showGoodsInfo.getOne_price());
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
				}else{
					two_edit.removeTextChangedListener(two_watcher);
					// Percentage and price are reset together, 100 and the list price, so the two
					// fields stay consistent.
					if(two_edit.getText().toString().equals("")){
						two_edit.setText("100");
						one_edit.setText(""+showGoodsInfo.getOne_price());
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
					// The soft keyboard is hidden explicitly when the box-count field gains focus.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();
				}else{
					Log.e("three_edit", hasFocus+"");
					three_edit.removeTextChangedListener(three_watcher);
					// Leaving the box count empty resets it to 0 and the price to the list price.
					if(three_edit.getText().toString().equals("")){
						three_edit.setText("0");
						one_edit.setText(""+showGoodsInfo.getOne_price());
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
				}else{
					four_edit.removeTextChangedListener(four_watcher);
					if(four_edit.getText().toString().equals("")){
						four_edit.setText("0");
						showJisuan();
					}
				}
			}
		});
		// Initial focus goes to the single count, which attaches its watcher.
		four_edit.requestFocus();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.sure:
			String str_one = one_edit.getText().toString();
			String str_two = two_edit.getText().toString();
			String str_three = three_edit.getText().toString();
			String str_four = four_edit.getText().toString();
			// All four fields must be non-empty before checkSubmit parses them.
			if(str_one.equals("")||str_two.equals("")||str_three.equals("")||str_four.equals("")){
				Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
				break;
			}
			checkSubmit();
			break;

		default:
			break;
		}
	}
	/**
	 * Computes total quantity times unit price. For example, 2 boxes of 12 plus 3 singles at 5.5
	 * gives (2*12+3)*5.5 = 148.5, shown as "27.0<unit> X 5.5 元 = 148.5 元". Any value of 100000 or
	 * more clears checkSub and shows a warning. A parse failure leaves checkSub at its previous
	 * value.
	 */
	public void showJisuan(){
		try {
			float one = Float.parseFloat(four_edit.getText().toString());//单品数量
			float two = Float.parseFloat(one_edit.getText().toString());//单价
			// Box count is parsed as an integer, so a decimal here throws NumberFormatException
			// and no total is shown.
			int three = Integer.parseInt(three_edit.getText().toString());//箱数
			float count = Float.parseFloat(two_count.getText().toString());//一箱的数目
			
			if(one>=100000||two>=100000||three>=100000||count>=100000){
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
				checkSub = false;
				return;
			}
			checkSub = true;
			float money = (three*count+one)*two;
			// Rounds to two places: 148.456 becomes Math.round(14845.6) = 14846, then 148.46.
			money = Math.round(money*100)/100f;//四舍五入计算小数点后2位
			jisuan.setText((three*count+one)+one_danwei1.getText().toString()+" X "+two+" 元   = "+money+" 元");
			} catch (NullPointerException e){
				e.printStackTrace();
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Submits only when the last showJisuan succeeded and at least one of box count or single
	 * count is non-zero; a decimal box count ends in the format-error toast.
	 */
	public void checkSubmit(){
		try {
			int one = Integer.parseInt(three_edit.getText().toString());
			float two =Float.parseFloat(four_edit.getText().toString());

			float singleCount = one *showGoodsInfo.getTwo_count()+two;

				if(checkSub){
					if(one==0&&two==0){
						Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
					}else{
						submitData(true);
					}
				}else{
					Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
				}
		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入的格式有错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores box count, single count and edited price on the goods object, sets kdno to 0 and
	 * writes it through writeDatasqd. The result message is queued before dismiss, so the caller
	 * receives handleWhat before the finishWhat that onStop sends.
	 */
	public void submitData(boolean checkSubmit){
		int one = Integer.parseInt(three_edit.getText().toString());//箱数
		float two =Float.parseFloat(four_edit.getText().toString());//单品数量

		float singleCount = one *showGoodsInfo.getTwo_count()+two;//当前应付总数
		if(checkSubmit){
			float editPrice = Float.parseFloat(one_edit.getText().toString());
			
			DatabaseDao listData = new DatabaseDao(context);
			showGoodsInfo.setEditCount(one);
			showGoodsInfo.setEditCountSingle(two);
			showGoodsInfo.setEditPrice(editPrice);
			showGoodsInfo.setKdno(0);
			listData.writeDatasqd(showGoodsInfo);
			Message msg = new Message();
			msg.what = handleWhat;
			msg.obj = 0;
			handler.sendMessage(msg);
			dismiss();
		}
	}
	
	/**
	 * Enter moves focus from price or percentage to box count, then to single count, and on the
	 * single count it submits. Every key-up is reported as handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_ENTER){
			if(one_edit.isFocused()||two_edit.isFocused()){
				three_edit.requestFocus();
				three_edit.selectAll();
			}else if(three_edit.isFocused()){
				four_edit.requestFocus();
				four_edit.selectAll();
			}else if(four_edit.isFocused()){
					checkSubmit();
 			}
		}
		return true;
	}
		/**
		 * Back closes the progress dialog first when it is showing, otherwise it closes this
		 * dialog. Other key-downs get the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(progressDialog.isShowing()){//判断进度框是否显示
					progressDialog.dismiss();
				}else{
					dismiss();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * The watcher is removed before setText and added back afterwards, so rewriting the text
		 * does not call onTextChanged again for the same field.
		 */
		public void addAndRemove(EditText editText,TextChange textChange,int index,String str){
			editText.removeTextChangedListener(textChange);
			switch (index) {
			case 1:
				// For the price, '*' and '。' become '.' and '#' becomes '-'. Then only the first
				// two dot-separated parts are kept, so "1.2.3" becomes "1.2".
				if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf("。")!=-1){
					str = str.replace("*", ".").replace("#", "-").replace("。", ".");
				}
				String []ss = str.split("\\.", -1);
				if(ss.length>2){
					str = ss[0]+"."+ss[1];
				}
				break;
			case 2:
				// For the percentage, '#' also becomes '.', so no minus sign can be typed here.
				if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf("。")!=-1){
					str = str.replace("*", ".").replace("#", ".").replace("。", ".");
				}
				String []ss2 = str.split("\\.", -1);
				if(ss2.length>2){
					str = ss2[0]+"."+ss2[1];
				}
				break;
			case 3:
				// The box count must stay an integer, so dot characters and '*' are removed rather
				// than turned into '.'.
				if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1){
					str = str.replace("*", "").replace("#", "-").replace(".", "").replace("。", "");
				}
				break;
			case 4:
				// For the single count, dots are allowed but extra dots are not cut off as they
				// are for the price.
				if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1){
					str = str.replace("*", ".").replace("#", "-").replace(".", ".").replace("。", ".");
				}
				break;
			default:
				break;
			}
			editText.setText(str);//光标仍然会跑到前面
			Spannable spanText = editText.getText();
			editText.setSelection(spanText.length());//光标尽量放在后面
			editText.addTextChangedListener(textChange);
		}
		
		/**
		 * One instance per edit field. onTextChanged cleans the text, and afterTextChanged updates
		 * the linked field and recalculates the total.
		 */
		class TextChange implements TextWatcher{
			int index = 1;
			public TextChange(int index){
				this.index = index;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String str = s.toString();
				switch (index) {
				case 1:
					addAndRemove(one_edit,one_watcher,1,str);
					break;
				case 2:
					addAndRemove(two_edit,two_watcher,2,str);
					break;
				case 3:
					addAndRemove(three_edit,three_watcher,3,str);
					break;
				case 4:
					addAndRemove(four_edit,four_watcher,4,str);
					break;
				default:
					break;
				}
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("str_one", "aa"+s);
				String str_one = one_edit.getText().toString();
				String str_two = two_edit.getText().toString();
				String str_three = three_edit.getText().toString();
				String str_four = four_edit.getText().toString();
				// The update waits while any field is empty or holds only "-", because neither can
				// be parsed.
				if(str_one.equals("")||str_two.equals("")||str_three.equals("")||str_four.equals("")||str_one.equals("-")||str_two.equals("-")||str_three.equals("-")||str_four.equals("-")){
					return;
				}
				try {
					float one = Float.parseFloat(str_one);
					float two = Float.parseFloat(str_two);
					float three = Float.parseFloat(str_three);
					float four = Float.parseFloat(str_four);
					switch (index) {
					case 1://输入单价后联动
						// Percentage is price divided by list price, as a percent with two
						// decimals: price 4.5 on list 5 gives Math.round(0.9*10000)/100 = 90.0.
						two_edit.setText(""+Math.round(one/showGoodsInfo.getOne_price()*10000)/100f);
						break;
					case 2://百分比
						if(showGoodsInfo.getTwo_count()!=0){//此时需考虑四舍五入计算当前是否存在整箱
							// With fewer singles than one box, the price is the percentage of the
							// list price rounded to 2 places. Otherwise it is the per-unit
							// box price: box price 120, 12 per box at 50 gives 120*50/12/100 =
							// 5.0.
							if(four<showGoodsInfo.getTwo_count()){
								one_edit.setText(""+Math.round(two*showGoodsInfo.getOne_price())/100f);
							}else{
								one_edit.setText(""+showGoodsInfo.getTwo_price()*two/showGoodsInfo.getTwo_count()/100);
							}
						}else{
							one_edit.setText(""+Math.round(two*showGoodsInfo.getOne_price())/100f);
						}
						break;
					// Once the single count exceeds the box size, the price switches to the
					// per-unit box price: 120 for 12 gives Math.round(10*100)/100 = 10.0. A count
					// equal to the box size keeps the current price, unlike case 2, which already
					// uses the box rate at that count.
					case 4:
						if(showGoodsInfo.getTwo_count()!=0){//此时需考虑四舍五入计算当前是否存在整箱
							if(four>showGoodsInfo.getTwo_count()){
								one_edit.setText(""+Math.round(showGoodsInfo.getTwo_price()/showGoodsInfo.getTwo_count()*100)/100f);
							}
						}
						break;
					default:
						break;
					}
					// Box-count edits have no case of their own and only recalculate the total
					// here.
					showJisuan();
				} catch (NumberFormatException e1) {
					Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * what 1 shows the progress dialog with progressMsg, and any other what closes it.
		 */
		Handler progressHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					progressDialog.setMessage(progressMsg);
					progressDialog.show();
			}else{
				progressDialog.dismiss();
				}
			}
		};
}
