/*
 * A dialog for entering a transfer quantity for one goods item in two units: a large unit holding
 * getTwo_count small units, and a small unit. It also shows the item's stock in two depots and
 * reports the result to the caller's Handler. onCreate binds the views, fills them from the
 * ShowGoodsInfo, focuses one entry field and requests "GetGdsCount" through AppNet. kucunHandler
 * receives that reply and splits each depot's stock into large and small units. Confirming with
 * the button or Enter runs submit, which validates the input, writes or updates the record through
 * DatabaseDao according to readType, messages the caller and dismisses the dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品名称数量后弹出的小对话框
 * 
 */
public class ShowGoodsDialogDbsq extends Dialog implements
		android.view.View.OnClickListener {

	Context context;

	TextView sure;
	TextView fanhui;

	TextView salename;
	TextView salenum;
	TextView goodsColor;
	TextView goodsSize;

	TextView two_stock;
	TextView one_stock;

	TextView one_stock_single;
	TextView two_stock_single;

	TextView two_danwei1;
	TextView one_danwei4;

	EditText three_edit;
	EditText four_edit;

	TextView ck_from;
	TextView ck_to;

	/**
	 * Enter-key state: true means the next Enter moves focus to the small-unit field, false means
	 * the next Enter submits.
	 */
	boolean is_key = true;
	SharedPreferences sp;
	String from;
	String to;

	Handler handler;

	ShowGoodsInfo showGoodsInfo;

	/**
	 * Message codes for the caller's handler: handleWhat follows a new record (readType 1), and
	 * finishWhat is sent from onStop whenever the dialog stops.
	 */
	public static int handleWhat = 3;
	public static int finishWhat = 33;
	TextChange three_watcher;
	TextChange four_watcher;

	InputMethodManager imm;
	/**
	 * Quantity before editing, counted in small units; for example, editCount 2, two_count 12 and
	 * editCountSingle 3 give 27. submit uses it to report the change.
	 */
	float num_yuanlai;

	/**
	 * Value 1 writes a new row with writeDatasqd; value 2 prefills the existing counts and updates
	 * the row with updateGoodsDatadb.
	 */
	int readType;
	ProgressDialog progressDialog;
	String progressMsg;

	BaseApp baseApp;

	/**
	 * Underscore-joined depot numbers. The first part picks the reply row shown in the one_stock
	 * fields and the second picks the two_stock row, so the value must contain an underscore.
	 */
	String stockNo;

	public ShowGoodsDialogDbsq(Context context, Handler handler, int theme,
			ShowGoodsInfo showGoodsInfo, Kaidan kaidan, String from, String to,
			int readType, String stockNo) {
		super(context, theme);

		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
		this.from = from;
		this.to = to;
		this.readType = readType;

		// Built here so that initStock can show it through progressHandler as soon as the dialog
		// is created.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		this.stockNo = stockNo;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because every findViewById there depends on it.
		setContentView(R.layout.showgoodinfo_dbsq);
		baseApp = new BaseApp();
		init();
	}

	protected void onStop() {
		super.onStop();
		// The caller is notified on every close, including the dismiss that ends submit, so it
		// receives finishWhat after the result message.
		handler.sendEmptyMessage(finishWhat);
	}

	public void init() {
		// Computed before any editing, so it holds the counts the item arrived with.
		num_yuanlai = showGoodsInfo.getEditCount() * showGoodsInfo.getTwo_count()
				+ showGoodsInfo.getEditCountSingle();

		fanhui = (TextView) findViewById(R.id.tv_dbsqdback);
		sure = (TextView) findViewById(R.id.tv_dbsqdsure);

		salename = (TextView) findViewById(R.id.tv_dbsqdhm);
		salenum = (TextView) findViewById(R.id.tv_dbsqdhh);

		one_stock = (TextView) findViewById(R.id.one_stock);
		one_stock_single = (TextView) findViewById(R.id.one_stock_single);
		goodsColor = (TextView) findViewById(R.id.goods_color);
		goodsSize = (TextView) findViewById(R.id.goods_size);

		two_stock = (TextView) findViewById(R.id.two_stock);
		two_stock_single = (TextView) findViewById(R.id.two_stock_single);

		two_danwei1 = (TextView) findViewById(R.id.two_danwei1dbsq);
		one_danwei4 = (TextView) findViewById(R.id.one_danwei4dbsq);

		// 仓库
		ck_from = (TextView) findViewById(R.id.tv_dbsqckfrom);
		ck_to = (TextView) findViewById(R.id.tv_dbsqckto);

		three_edit = (EditText) findViewById(R.id.three_editdbsq);
		four_edit = (EditText) findViewById(R.id.four_editdbsq);

		// Both small-unit stock labels show zero plus the unit until kucunHandler replaces them
		// with the server figures.
		one_stock_single.setText(

		("0" + showGoodsInfo.getOne_danwei()));
		two_stock_single.setText(("0" + showGoodsInfo.getOne_danwei()));
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);
		// TYPE_NULL keeps the soft keyboard from being used for these fields; digits arrive as key
		// events, and the watchers rewrite '*' and '#'.
		three_edit.setInputType(InputType.TYPE_NULL);
		four_edit.setInputType(InputType.TYPE_NULL);

		fanhui.setOnClickListener(this);

		sure.setOnClickListener(this);

		sp = context.getSharedPreferences("cksettings", 0);

		// Focus listeners are installed before initData requests focus, so the watcher of
		// whichever field gains focus is attached in time.
		initEditText();

		initData();
	}

	public void initData() {
		// In edit mode the stored counts are prefilled. Text set before the field gains focus goes
		// in without passing through the watcher.
		if (readType == 2) {
			if (showGoodsInfo.getTwo_count() != 0) {
				three_edit.setText("" + showGoodsInfo.getEditCount());
				three_edit.selectAll();
				three_edit.setSelected(true);
				three_edit.setFocusable(true);
				three_edit.setFocusableInTouchMode(true);
				three_edit.requestFocus();
				three_edit.setCursorVisible(true);
				three_edit.setSelected(true);
			} else {

				// With a zero conversion count there is no large unit, so the large-unit field is
				// locked at 0.
				three_edit.setEnabled(false);
				three_edit.setText("0");
			}

			if (showGoodsInfo.getTwo_count() != 0) {
				four_edit.setText("" + showGoodsInfo.getEditCountSingle());
			} else {
				four_edit.setText("" + showGoodsInfo.getEditCountSingle());
				four_edit.setFocusable(true);
				four_edit.setFocusableInTouchMode(true);
				four_edit.requestFocus();
				four_edit.setCursorVisible(true);
				four_edit.setSelected(true);
				four_edit.selectAll();
			}
		}

		salename.setText(showGoodsInfo.getSalename());
		salenum.setText(showGoodsInfo.getSaleNum());

		// The item number is hidden when empty; color and size are hidden only when both are
		// empty.
		if (showGoodsInfo.getSaleNum().equals(""))
			salenum.setVisibility(View.GONE);

		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());

		if (goodsColor.getText().toString().equals("")
				&& goodsSize.getText().toString().equals("")) {
			goodsSize.setVisibility(View.GONE);
			goodsColor.setVisibility(View.GONE);
		}

		two_danwei1.setText(showGoodsInfo.getTwo_danwei());
		one_danwei4.setText(showGoodsInfo.getOne_danwei());

		one_stock.setText("" + showGoodsInfo.getOne_price());

		ck_from.setText(from);
		ck_to.setText(to);

		// The focus target follows whether a large unit exists, for every readType, so typing
		// starts in the only usable field.
		if (showGoodsInfo.getTwo_count() == 0) {

			four_edit.setSelected(true);
			four_edit.selectAll();
			four_edit.setFocusable(true);
			four_edit.setFocusableInTouchMode(true);
			four_edit.requestFocus();
			four_edit.setCursorVisible(true);

			three_edit.setEnabled(false);

		} else {
			three_edit.selectAll();
			three_edit.setSelected(true);
			three_edit.setFocusable(true);
			three_edit.setFocusableInTouchMode(true);
			three_edit.requestFocus();
			three_edit.setCursorVisible(true);
		}

		initStock();

	}

	/**
	 * Shows the spinner (message 1), then sends the goods and style numbers with the session
	 * token. The depot number and strToken are sent empty. The reply goes to kucunHandler, which
	 * dismisses the spinner with message 2.
	 */
	public void initStock() {
		try {
			progressMsg = "正在获得库存信息。。。";
			progressHandler.sendEmptyMessage(1);
			AppNet appNet = new AppNet(kucunHandler);
			JSONObject json = new JSONObject();
			json.put("strGNo", showGoodsInfo.getGoodsNo());

			Log.i("strGNo", "商品编码" + showGoodsInfo.getGoodsNo());
			json.put("strStyleNo", showGoodsInfo.getStyleNo());
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strDepotNo", "");
			json.put("strToken", "");
			appNet.requestNet(json, "GetGdsCount");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void initEditText() {

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0); // 强制隐藏键盘

		three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Watchers are attached only while a field has focus. On focus loss the
					// watcher is removed first, so writing "0" into an empty field is not
					// rewritten.
					imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();

				} else {
					// 此处为失去焦点时的处理内容
					three_edit.removeTextChangedListener(three_watcher);
					if (three_edit.getText().toString().equals("")) {
						three_edit.setText("0");
					}

				}
			}
		});

		four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.e("hasFocus", "" + hasFocus);
					// 此处为得到焦点时的处理内容
					four_edit.selectAll();
					four_edit.addTextChangedListener(four_watcher);

				} else {
					// 此处为失去焦点时的处理内容
					four_edit.removeTextChangedListener(four_watcher);

					if (four_edit.getText().toString().equals("")) {
						four_edit.setText("0");
					}

				}
				// The keyboard is hidden on every focus change of the small-unit field, gained or
				// lost.
				imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
			}
		});

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_dbsqdback:
			dismiss();
			break;

		case R.id.tv_dbsqdsure:

			String str_three = three_edit.getText().toString();
			String str_four = four_edit.getText().toString();
			// An empty field is rejected here; submit does the numeric checks.
			if (str_three.equals("") || str_four.equals("")) {

				Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("0", "1");
			submit();
			break;

		}

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.e("key", "" + keyCode);
		// Two-step Enter: with two_count 12, the first Enter moves to the small-unit field and the
		// second submits. With two_count 0 the flag is cleared at once, so the first Enter
		// submits. The flag is not set back to true, so later Enters keep submitting.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (showGoodsInfo.getTwo_count() == 0) {
				is_key = false;
			}

			if (is_key) {
				four_edit.setSelected(true);
				four_edit.selectAll();
				four_edit.setFocusable(true);
				four_edit.setFocusableInTouchMode(true);
				four_edit.requestFocus();
				four_edit.setCursorVisible(true);
				is_key = false;

			} else {
				String str_three = three_edit.getText().toString();
				String str_four = four_edit.getText().toString();
				if (str_three.equals("") || str_four.equals("")) {

					Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.i("0", "1");
					submit();
				}

			}

		}
		return super.onKeyUp(keyCode, event);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	public void submit() {

		int one;
		float two;
		try {
			// The large unit must parse as a whole number, while the small unit may be fractional,
			// such as "1.5".
			one = Integer.parseInt(three_edit.getText().toString());
			two = Float.parseFloat(four_edit.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checks run in order: both zero, either above 9999, then either negative. The first
		// failure shows a toast and stops before any database write.
		if (one == 0 && two == 0) {
			Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
			return;
		}
		if (one > 9999) {
			Toast.makeText(context, "大单位输入数值过大", Toast.LENGTH_SHORT).show();
			return;
		}
		if (two > 9999) {
			Toast.makeText(context, "小单位输入数值过大", Toast.LENGTH_SHORT).show();
			return;
		}
		if (one < 0) {
			Toast.makeText(context, "数量输入不能为负", Toast.LENGTH_SHORT).show();
			return;
		}
		if (two < 0) {
			Toast.makeText(context, "数量输入不能为负", Toast.LENGTH_SHORT).show();
			return;
		}

		Log.i("1", "1");
		DatabaseDao listData = new DatabaseDao(context);

		showGoodsInfo.setEditCount(one);
		showGoodsInfo.setEditCountSingle(two);

		String time;

		showGoodsInfo.setKdno(0);

		Message msg = new Message();

		if (readType == 1) {
			listData.writeDatasqd(showGoodsInfo);
			msg.what = handleWhat;
			msg.obj = 0;
		} else if (readType == 2) {

			time = showGoodsInfo.getStrTime();
			showGoodsInfo.setStrTime("" + System.currentTimeMillis());
			listData.updateGoodsDatadb(showGoodsInfo, time);
			// Net change in small units, truncated to int; for example, starting from 27, entering
			// 3 large at 12 per unit and 1 small gives 36 + 1 − 27 = 10.
			msg.arg1 = (int) (one * showGoodsInfo.getTwo_count() + two - num_yuanlai);
			msg.what = EditGoodsDialog.handleWhat;
			msg.obj = showGoodsInfo;
		}

		// The message goes out before dismiss, so the caller gets the result before the finishWhat
		// from onStop.
		handler.sendMessage(msg);
		dismiss();
	}

	/**
	 * Watches one entry field; index 3 is the large-unit field and 4 the small-unit field, and it
	 * selects the rewrite rules in addAndRemove.
	 */
	class TextChange implements TextWatcher {

		int index = 1;

		public TextChange(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Every change is routed to addAndRemove, which rewrites the whole text of the field.
			String str = s.toString();

			switch (index) {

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
			// Only logs; the two strings it reads are not used.
			Log.e("str_one", "aa" + s);
			String str_one = three_edit.getText().toString();
			String str_two = four_edit.getText().toString();
		}

	}

	public void addAndRemove(EditText editText, TextChange textChange,
			int index, String str) {

		// The watcher is detached while the text is replaced, so setText does not trigger
		// onTextChanged again, and it is reattached at the end.
		editText.removeTextChangedListener(textChange);
		switch (index) {

		case 1:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", ".").replace("#", "-");
			}

			String[] strs = str.split(".");
			if (strs.length > 2) {

				str = strs[0] + strs[1];
			}
			break;
		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", ".").replace("#", ".");
			}

			String[] str2 = str.split(".");
			if (str2.length > 2) {
				str = str2[0] + str2[1];
			}
			break;
		case 3:
			// For the entry fields, '*' is dropped and '#' becomes a minus sign; for example,
			// "12*" becomes "12" and "#5" becomes "-5", which submit then rejects as negative.
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", "").replace("#", "-");
			}
			break;

		case 4:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", "").replace("#", "-");
			}
			break;
		}

		editText.setText(str);
		Spannable spanText = editText.getText();
		// The cursor is moved to the end so that further key presses append after the rewritten
		// text.
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(textChange);
	}

	Handler kucunHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Only AppNet.strWhat replies are handled. Text containing "网络状态" is a network
				// message shown as is, and "0000" and "0001" are login errors, with "0001" forcing
				// a new login. Anything else is parsed as a JSON result.
				if (msg.what == AppNet.strWhat) {
					progressHandler.sendEmptyMessage(2);
					String str = (String) msg.obj;
					Log.e("kucun", "" + str);
					if (str.contains("网络状态")) {
						BaseApp.showToast(context, str);
					} else if (str.equals("0000")) {
						Toast.makeText(context, "检查登录设置", Toast.LENGTH_SHORT)
								.show();
					} else if (str.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT)
								.show();
						baseApp.outTimeLogin(context);
					} else {
						boolean flag = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (flag) {
							JSONArray jsonArray = json
									.getJSONArray("jsonGds");
							// Each reply row is matched against both depot numbers, and rows for
							// other depots are ignored.
							String[] stockNos = stockNo.split("_");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonValue = jsonArray
										.getJSONObject(i);
								String depotNo = jsonValue
										.getString("cDepotNo");
								float curStock = 0;
								int bigNum = 0;
								if (depotNo.equals(stockNos[0])) {
									curStock = (float) jsonValue
											.getDouble("cStock");

									if (showGoodsInfo.getTwo_count() == 0) {
										one_stock_single.setText(BaseApp
												.FloatToInt(curStock)
												+ showGoodsInfo.getOne_danwei());
									} else {
										// Stock is split into large and small units; for example,
										// 27.456 at 12 per unit gives 2 large and a remainder of
										// 3.456, which is rounded to 3.46.
										bigNum = (int) (curStock / showGoodsInfo
												.getTwo_count());

										float smallNum = 0;
										smallNum = curStock
												% showGoodsInfo.getTwo_count();
										smallNum = (float) ((float) Math
												.round(smallNum * 100) / 100);

										one_stock.setText("" + bigNum
												+ showGoodsInfo.getTwo_danwei());

										one_stock.setVisibility(View.VISIBLE);

										one_stock_single.setText(BaseApp
												.FloatToInt(smallNum)
												+ showGoodsInfo.getOne_danwei());

									}

								}

								if (depotNo.equals(stockNos[1])) {

									curStock = (float) jsonValue
											.getDouble("cStock");
									// Same split as above, shown in the second depot's fields.
									if (showGoodsInfo.getTwo_count() == 0) {
										two_stock_single.setText(BaseApp
												.FloatToInt(curStock)
												+ showGoodsInfo.getOne_danwei());
									} else {
										bigNum = (int) (curStock / showGoodsInfo
												.getTwo_count());

										float smallNum = 0;
										smallNum = curStock
												% showGoodsInfo.getTwo_count();
										smallNum = (float) ((float) Math
												.round(smallNum * 100) / 100);

										two_stock.setText("" + bigNum
												+ showGoodsInfo.getTwo_danwei());
										two_stock.setVisibility(View.VISIBLE);
										two_stock_single.setText(BaseApp
												.FloatToInt(smallNum)
												+ showGoodsInfo.getOne_danwei());

									}

								}

							}
						} else {

							Log.i(BaseApp.INFOTAG + "查询库存",
									"" + json.getString("strMsg"));
							// Known server messages get special handling: a missing item gets a
							// prefixed toast, and a login timeout forces a new login. Any other
							// message is shown as is.
							String strRes = json.getString("strMsg");
							if (strRes.equals("未找到商品")) {

								BaseApp.showToast(
										context,
										"查询库存错误：(S)" + strRes);
							} else if (strRes.equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录",
										Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
							} else {
								BaseApp.showToast(context, strRes);
							}

						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.i("showGoodsDialog", "空指针异常");
				e.printStackTrace();
				Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
				baseApp.outTimeLogin(context);
			}
		}
	};

	// 进度条
	Handler progressHandler = new Handler() {

		// Message 1 shows the spinner with the current progressMsg; any other code hides it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	};

}
