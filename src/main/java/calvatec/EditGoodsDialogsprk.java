/*
 * A dialog for editing the price and quantities of one goods line held in a ShowGoodsInfo. It
 * first fills its views from that object, and then keeps the price field and the percentage field
 * in step while the user types, redrawing a running total after each change. Confirming writes the
 * edits back into the object, updates the local database through DatabaseDao, and posts the object
 * to the caller's handler. Text watchers are attached only to the focused field, so that one field
 * writing into another does not start a loop. kucunHandler turns a stock JSON reply into available
 * quantities for the two warehouse numbers kept in shared preferences.
 */
package calvatec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Has four inputs: one_edit holds the price per single unit, two_edit that price as a percentage
 * of one_price, three_edit a count of big units (each worth two_count singles), and four_edit a
 * count of single units.
 */
public class EditGoodsDialogsprk extends Dialog implements View.OnClickListener {
	/**
	 * Message code that submitData puts on the message carrying the edited ShowGoodsInfo to the
	 * caller's handler.
	 */
	public static int handleWhat = 4;
	public static int finishWhat = 44;
	TextView fanhui, sure, salename, salenum, kucun_one, kucun_two, two_count,
			two_danwei, goodsColor, goodsSize, jisuan, goods_size1,
			two_danwei1, two_price, one_price, one_danwei1, one_danwei2,
			one_danwei3, one_danwei4;
	LinearLayout edit_group_one;
	RelativeLayout one_rl, two_rl;
	Context context;
	EditText one_edit, two_edit, three_edit, four_edit;
	InputMethodManager imm;
	ShowGoodsInfo showGoodsInfo;
	int check_cangku = 1;
	/**
	 * cangku_one_num and cangku_two_num receive the available stock that kucunHandler finds for
	 * warehouses outNo and songNo.
	 */
	int kucunNum = 0, cangku_one_num = 0, cangku_two_num = 0;
	SharedPreferences sp;
	String outNo, songNo;
	String progressMsg = "";
	BaseApp baseApp;
	ProgressDialog progressDialog;
	/**
	 * Set only by showJisuan: true when its last successful calculation stayed under the 100000
	 * limit. checkSubmit will not save while it is false.
	 */
	boolean checkSub = false;
	/**
	 * Each watcher is attached by its field's focus listener on gaining focus and removed on
	 * losing it.
	 */
	TextChange one_watcher, two_watcher, three_watcher, four_watcher;
	Handler handler;

	/**
	 * The handler receives the edited ShowGoodsInfo after a save. The theme is passed straight to
	 * Dialog.
	 */
	public EditGoodsDialogsprk(Context context, Handler handler, int theme,
			ShowGoodsInfo showGoodsInfo) {
		super(context, theme);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsinput);
		// Used by kucunHandler to parse server replies through readJsonResult and getJson.
		baseApp = new BaseApp();
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Every view is looked up and sp is loaded before initEditText and initData run, because both
	 * read these fields.
	 */
	public void init() {
		progressDialog = new ProgressDialog(context);
		fanhui = (TextView) findViewById(R.id.fanhui);
		sure = (TextView) findViewById(R.id.sure);
		salename = (TextView) findViewById(R.id.salename);
		salenum = (TextView) findViewById(R.id.salenum);
		two_price = (TextView) findViewById(R.id.two_price);
		one_price = (TextView) findViewById(R.id.one_price);
		kucun_one = (TextView) findViewById(R.id.kucun_one);
		kucun_two = (TextView) findViewById(R.id.kucun_two);
		two_count = (TextView) findViewById(R.id.two_count);
		two_danwei = (TextView) findViewById(R.id.two_danwei);
		goodsColor = (TextView) findViewById(R.id.goods_color);
		goodsSize = (TextView) findViewById(R.id.goods_size);
		goods_size1 = (TextView) findViewById(R.id.goods_size1);
		two_danwei1 = (TextView) findViewById(R.id.two_danwei1);
		one_danwei1 = (TextView) findViewById(R.id.one_danwei1);
		one_danwei2 = (TextView) findViewById(R.id.one_danwei2);
		one_danwei3 = (TextView) findViewById(R.id.one_danwei3);
		one_danwei4 = (TextView) findViewById(R.id.one_danwei4);
		edit_group_one = (LinearLayout) findViewById(R.id.edit_group_one);
		one_rl = (RelativeLayout) findViewById(R.id.one_rl);
		two_rl = (RelativeLayout) findViewById(R.id.two_rl);
		one_edit = (EditText) findViewById(R.id.one_edit);
		two_edit = (EditText) findViewById(R.id.two_edit);
		three_edit = (EditText) findViewById(R.id.three_edit);
		four_edit = (EditText) findViewById(R.id.four_edit);
		one_watcher = new TextChange(1);
		two_watcher = new TextChange(2);
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);
		// TYPE_NULL keeps the soft keyboard from opening, so text comes from key events.
		// addAndRemove maps the * and # keys onto the characters each field accepts.
		one_edit.setInputType(InputType.TYPE_NULL);
		two_edit.setInputType(InputType.TYPE_NULL);
		three_edit.setInputType(InputType.TYPE_NULL);
		four_edit.setInputType(InputType.TYPE_NULL);
		jisuan = (TextView) findViewById(R.id.jisuan);
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		initEditText();
		initData();
	}

	/**
	 * Copies the goods data into the views, masks prices when the yj_six setting is on, and
	 * chooses the starting focus before the first total is computed.
	 */
	public void initData() {
		salename.setText(showGoodsInfo.getSalename());
		if (showGoodsInfo.getSaleNum() != null) {
			salenum.setText(showGoodsInfo.getSaleNum() + "");
		}
		goods_size1.setText(showGoodsInfo.getGoodsChima());

		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		one_danwei3.setText(showGoodsInfo.getOne_danwei());
		one_danwei4.setText(showGoodsInfo.getOne_danwei());
		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		two_danwei1.setText(showGoodsInfo.getTwo_danwei());
		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());

		// Rounds to cents: 12.345 becomes 1234.5, which rounds to 1235 and divides to 12.35.
		one_price.setText(Math.round(showGoodsInfo.getOne_price() * 100) / 100f
				+ "元");
		two_price.setText(Math.round(showGoodsInfo.getTwo_price() * 100) / 100f
				+ "元");

		if (sp.getBoolean("yj_six", false)) {
			edit_group_one.setVisibility(View.INVISIBLE);
			one_price.setText("*** 元");
			two_price.setText("*** 元");
		} else {
			edit_group_one.setVisibility(View.VISIBLE);
		}
		two_count.setText(showGoodsInfo.getTwo_count() + "");

		// The percentage is editPrice / one_price rounded to one decimal: 17 / 20 * 1000 = 850,
		// and 850 / 10 = 85.0. If one_price is 0, Math.round of the infinite or NaN quotient does
		// not give a real percentage.
		one_edit.setText(showGoodsInfo.getEditPrice() + "");
		two_edit.setText(Math.round(strToFloat(one_edit.getText().toString())
				/ showGoodsInfo.getOne_price() * 1000) / 10f + "");

		// With a big unit (two_count not 0), focus starts on the big-unit count. Otherwise that
		// row is hidden and three_edit is pinned to "0", so showJisuan can still parse it as an
		// integer.
		if (showGoodsInfo.getTwo_count() != 0) {
			three_edit.setText(showGoodsInfo.getEditCount() + "");
			three_edit.selectAll();
			three_edit.setSelected(true);
			three_edit.setFocusable(true);
			three_edit.setFocusableInTouchMode(true);
			three_edit.requestFocus();
			three_edit.setCursorVisible(true);
			three_edit.setSelected(true);
		} else {
			three_edit.setEnabled(false);
			three_edit.setText("0");
			two_rl.setVisibility(View.INVISIBLE);
		}

		if (showGoodsInfo.getTwo_count() != 0) {
			four_edit.setText(showGoodsInfo.getEditCountSingle() + "");
		} else {
			four_edit.setText(showGoodsInfo.getEditCountSingle() + "");
			four_edit.setFocusable(true);
			four_edit.setFocusableInTouchMode(true);
			four_edit.requestFocus();
			four_edit.setCursorVisible(true);
			four_edit.setSelected(true);
			four_edit.selectAll();
		}

		outNo = sp.getString("outNo", "");
		songNo = sp.getString("songNo", "");

		showGoodsInfo.getSendType();
		if (showGoodsInfo.getTwo_count() == 0) {
			two_rl.setVisibility(View.INVISIBLE);
			three_edit.setEnabled(false);
		}
		// Computes the first total and sets checkSub, so confirming works even if nothing is
		// typed.
		showJisuan();
	}

	// 库存查询结果处理
	Handler kucunHandler = new Handler() {
		// Handles only AppNet.strWhat messages whose obj is the reply text. The reply "0000" gives
		// the check-network toast, and any other reply is parsed as JSON.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == AppNet.strWhat) {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					Log.e("kucun", "" + str);
					if (str.equals("0000")) {
						progressDialog.dismiss();
						Toast.makeText(context, "请检查网络重试...", Toast.LENGTH_SHORT)
								.show();
					} else {
						progressDialog.dismiss();
						boolean check = baseApp.readJsonResult(str); // 解析json数据
						JSONObject json = baseApp.getJson(); // 获取json数据
						Log.i("系统设置的仓库", outNo + "-" + songNo);
						if (check) {
							JSONArray array = json.getJSONArray("jsonGds");
							ArrayList<String> list = new ArrayList<String>();
							// Available stock per depot is cStock minus cPreSale, floored at 0. A
							// non-positive cStock is also shown as 0.
							for (int i = 0; i < array.length(); i++) {
								int kcNum = 0;
								JSONObject jsonGood = array.getJSONObject(i);
								String ckNo = jsonGood.getString("cDepotNo");
								kcNum = jsonGood.getInt("cStock");
								int yuShowNum = jsonGood.getInt("cPreSale");
								list.add(ckNo);
								if (kcNum > 0) {
									kcNum = kcNum - yuShowNum;
									if (kcNum == 0 || kcNum < 0) {
										kcNum = 0;
									}
								} else {
									kcNum = 0;
								}
								if (showGoodsInfo.getTwo_count() != 0) {
									// kcNum and two_count are divided as ints before widening, so
									// cStock 30 with cPreSale 5 and two_count 12 leaves 25. That
									// gives bigNum 2.0 and yuNum 1.0, displayed as "2.0" + big
									// unit + "1.0" + single unit.
									float bigNum = kcNum
											/ showGoodsInfo.getTwo_count();
									float yuNum = kcNum
											% showGoodsInfo.getTwo_count();
									if (ckNo.equals(outNo)) {
										cangku_one_num = kcNum;
										kucun_one.setText(bigNum + ""
												+ showGoodsInfo.getTwo_danwei()
												+ yuNum + ""
												+ showGoodsInfo.getOne_danwei());
									}
									if (ckNo.equals(songNo)) {
										cangku_two_num = kcNum;
										kucun_two.setText(bigNum + ""
												+ showGoodsInfo.getTwo_danwei()
												+ yuNum + ""
												+ showGoodsInfo.getOne_danwei());
									}
								} else {
									Log.i("ckNo", "kucun仓库编号" + ckNo);
									if (ckNo.equals(outNo)) {
										cangku_one_num = kcNum;
										kucun_one.setText(kcNum + ""
												+ showGoodsInfo.getOne_danwei());
									}
									if (ckNo.equals(songNo)) {
										cangku_two_num = kcNum;
										kucun_two.setText(kcNum + ""
												+ showGoodsInfo.getOne_danwei());
									}
								}
							}

							// A configured warehouse that does not appear in the reply is shown
							// with zero stock.
							if (!list.contains(outNo)) {
								if (showGoodsInfo.getTwo_count() != 0) {
									kucun_one.setText("0"
											+ showGoodsInfo.getTwo_danwei()
											+ " 0"
											+ showGoodsInfo.getOne_danwei());
								} else {
									kucun_one.setText(" 0"
											+ showGoodsInfo.getOne_danwei());
								}
							}
							if (!list.contains(songNo)) {
								if (showGoodsInfo.getTwo_count() != 0) {
									kucun_two.setText("0"
											+ showGoodsInfo.getTwo_danwei()
											+ " 0"
											+ showGoodsInfo.getOne_danwei());
								} else {
									kucun_two.setText(" 0"
											+ showGoodsInfo.getOne_danwei());
								}
							}
						} else {
							progressDialog.dismiss();
							Log.i(BaseApp.INFOTAG + "查询库存",
									"" + json.getString("strMsg"));
							Toast.makeText(context, json.getString("strMsg"),
									Toast.LENGTH_SHORT).show();
							String strRes = json.getString("strMsg");
							kucunNum = 0;
							if (!strRes.equals("未找到商品")
									&& strRes.equals("登录超时")) {
								Intent intent = new Intent(context,
										LoginActiity.class);
								context.startActivity(intent);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.i("editGoodsDialog", "空指针异常");
				e.printStackTrace();
			}
		};
	};
	/**
	 * what == 1 shows progressDialog with the current progressMsg, and any other value dismisses
	 * it.
	 */
	Handler progressHandler = new Handler() {
		@Override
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

	/**
	 * Each focus listener attaches its watcher on gaining focus and removes it on losing focus.
	 * Without this, the one_edit watcher writing two_edit and the two_edit watcher writing
	 * one_edit would trigger each other. A field left empty is refilled with a default before the
	 * total is redrawn.
	 */
	public void initEditText() {
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);

		one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					one_edit.addTextChangedListener(one_watcher);
					one_edit.selectAll();
				} else {
					one_edit.setBackgroundResource(R.color.title_color);
					one_edit.removeTextChangedListener(one_watcher);
					if (one_edit.getText().toString().equals("")) {
						one_edit.setText("" + showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0);
			}
		});
		two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					two_edit.addTextChangedListener(two_watcher);
					two_edit.selectAll();
				} else {
					two_edit.setBackgroundResource(R.color.title_color);
					two_edit.removeTextChangedListener(two_watcher);
					// An empty percentage resets to 100, and the price resets to the list price
					// one_price to match it.
					if (two_edit.getText().toString().equals("")) {
						two_edit.setText("100");
						one_edit.setText("" + showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0);
			}
		});
		three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// This local imm shadows the field of the same name, and only the soft
					// keyboard for three_edit is hidden here.
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();
				} else {
					three_edit.setBackgroundResource(R.color.title_color);
					three_edit.removeTextChangedListener(three_watcher);
					// An empty big-unit count becomes 0 and the price returns to one_price.
					// one_edit's watcher is detached at this point, so two_edit is not recomputed.
					if (three_edit.getText().toString().equals("")) {
						three_edit.setText("0");
						one_edit.setText("" + showGoodsInfo.getOne_price());
						showJisuan();
					}
				}
			}
		});
		four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					four_edit.selectAll();
					four_edit.addTextChangedListener(four_watcher);
				} else {
					four_edit.setBackgroundResource(R.color.title_color);
					four_edit.removeTextChangedListener(four_watcher);
					if (four_edit.getText().toString().equals("")) {
						four_edit.setText("0");
						showJisuan();
					}
				}
				imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.sure:
			checkSubmit();
			break;
		}
	}

	/**
	 * Total = (big units * two_count + singles) * price, rounded to cents. For 2 big units of 12,
	 * 3 singles and price 1.5: 27 * 1.5 = 40.5, shown as "27.0<unit> X 1.5 元   = 40.5 元". An
	 * unparsable field shows a toast and leaves checkSub unchanged.
	 */
	public void showJisuan() {
		try {
			float one = Float.parseFloat(four_edit.getText().toString());
			float two = Float.parseFloat(one_edit.getText().toString());
			// The big-unit count must parse as an int, which is why addAndRemove strips points
			// from field 3.
			int three = Integer.parseInt(three_edit.getText().toString());
			float count = Float.parseFloat(two_count.getText().toString());
			if (one >= 100000 || two >= 100000 || three >= 100000
					|| count >= 100000) {
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
				checkSub = false;
			} else {
				checkSub = true;
				float totalMoney = (three * count + one) * two;
				totalMoney = Math.round(totalMoney * 100) / 100f;
				jisuan.setText((three * count + one) + ""
						+ one_danwei1.getText() + " X " + two + " 元" + "   = "
						+ totalMoney + " 元");
			}
		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入格式有错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * A save needs checkSub to be true and at least one of the two counts to be non-zero. Text
	 * that cannot be parsed only shows a toast.
	 */
	public void checkSubmit() {
		try {
			int one = Integer.parseInt(three_edit.getText().toString());
			float two = Float.parseFloat(four_edit.getText().toString());
			float f = one * showGoodsInfo.getTwo_count() + two;
			if (checkSub) {
				if (one == 0 && two == 0) {
					Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT)
							.show();
				} else {
					submitData(true);
				}
			} else {
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Its parses run outside any try block. Its only caller, checkSubmit, has already parsed these
	 * same two fields successfully.
	 */
	public void submitData(boolean checkSubmit) {
		int one = Integer.parseInt(three_edit.getText().toString());
		float two = Float.parseFloat(four_edit.getText().toString());
		if (checkSubmit) {
			float f = one * showGoodsInfo.getTwo_count() + two;
			DatabaseDao listData = new DatabaseDao(context);
			showGoodsInfo.setEditPrice(Float.parseFloat(one_edit.getText()
					.toString()));
			showGoodsInfo.setEditCount(one);
			showGoodsInfo.setEditCountSingle(two);
			// The previous strTime is read before a new timestamp is stored. updateGoodsDatadb
			// receives both the object and that old value.
			String time = showGoodsInfo.getStrTime();
			showGoodsInfo.setStrTime(System.currentTimeMillis() + "");
			listData.updateGoodsDatadb(showGoodsInfo, time);
			// After the database update, the caller is sent handleWhat with the edited object, and
			// then the dialog closes.
			Message msg = new Message();
			msg.what = handleWhat;
			msg.obj = showGoodsInfo;
			handler.sendMessage(msg);
			dismiss();
		}
	}

	/**
	 * Enter moves focus through price or percentage, then the big-unit count, then the single
	 * count, where it submits. Every key-up is reported as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (one_edit.isFocused() || two_edit.isFocused()) {
				three_edit.requestFocus();
				three_edit.selectAll();
			} else {
				if (three_edit.isFocused()) {
					four_edit.requestFocus();
					four_edit.selectAll();
				} else {
					if (four_edit.isFocused()) {
						checkSubmit();
					}
				}
			}
		}
		return true;
	}

	/**
	 * BACK closes the progress dialog first if it is showing, otherwise the dialog itself. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * EditText的输入内容监听
	 * 
	 */
	class TextChange implements TextWatcher {
		/**
		 * 1 to 4, matching one_edit, two_edit, three_edit and four_edit. It decides which cleanup
		 * rule and which recalculation apply.
		 */
		int index = 1; // 编号

		public TextChange(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Each change is cleaned by addAndRemove, which rewrites the field with this watcher
		 * detached so that its own setText does not fire onTextChanged again.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			switch (index) {
			case 1:
				addAndRemove(one_edit, one_watcher, 1, str);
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

		/**
		 * Recalculation is skipped while any field is empty or holds only "-", since neither can
		 * be parsed yet.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str_one = one_edit.getText().toString();
				String str_two = two_edit.getText().toString();
				String str_three = three_edit.getText().toString();
				String str_four = four_edit.getText().toString();
				if (str_one.equals("") || str_two.equals("")
						|| str_three.equals("") || str_four.equals("")
						|| str_one.equals("-") || str_two.equals("-")
						|| str_three.equals("-") || str_four.equals("-")) {

				} else {
					float one = Float.parseFloat(str_one);
					float two = Float.parseFloat(str_two);
					// Parsed only so that a malformed big-unit count reaches the
					// NumberFormatException handler before any field is written.
					Float.parseFloat(str_three);
					float four = Float.parseFloat(str_four);
					switch (index) {
					case 1:
						// A typed price becomes a percentage of one_price with one decimal: 17.43
						// against 20.5 gives 850.24, which rounds to 850 and shows as 85.0.
						two_edit.setText(""
								+ Math.round(one / showGoodsInfo.getOne_price()
										* 1000) / 10f);
						break;
					// Turns the percentage back into a price. Below one big unit it uses one_price
					// rounded to cents: 85% of 20.5 gives 17.43. Otherwise it uses two_price
					// per single unit: 120 * 90 / 12 / 100 gives 9.0.
					case 2:
						if (showGoodsInfo.getTwo_count() != 0) {
							if (four < showGoodsInfo.getTwo_count()) {
								one_edit.setText(""
										+ Math.round(two
												* showGoodsInfo.getOne_price()) / 100f);
							} else {
								one_edit.setText(""
										+ showGoodsInfo.getTwo_price() * two
										/ showGoodsInfo.getTwo_count() / 100f);
							}
						} else {
							one_edit
									.setText(""
											+ Math
													.round(two
															* showGoodsInfo
																	.getOne_price()) / 100f);
						}
						break;
					// Once the single count exceeds two_count, the price switches to two_price /
					// two_count per single: 120 / 12 gives 10.0. Case 3 only reaches showJisuan
					// below.
					case 4:
						if (showGoodsInfo.getTwo_count() != 0) {
							if (four > showGoodsInfo.getTwo_count()) {
								one_edit.setText(""
										+ showGoodsInfo.getTwo_price()
										/ showGoodsInfo.getTwo_count());
							}
						}
						break;
					}
					showJisuan();
				}
			} catch (NumberFormatException e) {
				Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

	}

	/**
	 * 替换字符串中的*号、#号等字符，并在不触发监听的情况下写回EditText。
	 * 
	 * @param editText
	 *            Edittext
	 * @param textChange
	 *            该EditText的输入内容监听
	 * @param index
	 *            EditText编号
	 * @param str
	 *            输入内容
	 */
	public void addAndRemove(EditText editText, TextChange textChange,
			int index, String str) {
		// The watcher is detached before setText below, so the rewrite does not re-enter
		// onTextChanged.
		editText.removeTextChangedListener(textChange);
		switch (index) {
		case 1:
			// Fields 1 and 2 hold decimals: * and # become points, and only the first two
			// point-separated parts are kept. "1*2#" becomes "1.2.", which splits with limit -1
			// into three parts and is cut back to "1.2".
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", ".").replace("#", ".");
			}
			String[] strs = str.split("\\.", -1);
			if (strs.length > 2) {
				str = strs[0] + "." + strs[1];
			}
			break;
		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", ".").replace("#", ".");
			}
			String[] strs1 = str.split("\\.", -1);
			if (strs1.length > 2) {
				str = strs1[0] + "." + strs1[1];
			}
			break;
		case 3:
			// Field 3 is an integer count: * and both kinds of point are removed, and # becomes a
			// minus sign, so "#3" becomes "-3".
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", "").replace("#", "-").replace(".", "")
						.replace("。", "");
			}
			break;
		case 4:
			// Field 4 turns * and 。 into points and # into a minus. A second point is not trimmed
			// here, so the parse in afterTextChanged can fail on it.
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "-").replace(".", ".")
						.replace("。", ".");
			}
			break;
		}
		// setText resets the cursor, so it is moved back to the end before the watcher is
		// reattached.
		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(textChange);
	}

	/**
	 * 字符串转成float型
	 * 
	 * @param str
	 *            字符串
	 * @return 浮点数
	 */
	public float strToFloat(String str) {
		// Float.parseFloat throws NumberFormatException on text it cannot parse and
		// NullPointerException on null. Neither is caught here.
		float f = Float.parseFloat(str);
		return f;
	}
}
