/*
 * Runs a modal editor for one goods line (ShowGoodsInfo), where the user sets a unit price, a
 * percentage of the list price, a count of large units and a count of small units, and picks a
 * stock depot. On creation it reads the cksettings preferences, fills the fields, and requests
 * per-depot stock through AppNet; kucunHandler then fills the stock rows and kucunNum. TextChange
 * watchers keep price and percentage in step, and showJisuan recomputes the total and sets
 * checkSub. Confirming runs checkSubmit, which validates input against stock, then submitData,
 * which saves through DatabaseDao and posts the updated object to the caller's handler.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * A Dialog that is also its own click listener for the back, confirm and two depot rows, and that
 * routes hardware key presses through onKeyDown and onKeyUp.
 */
public class EditGoodsDialog extends Dialog implements
		android.view.View.OnClickListener {
	Handler handler;
	InputMethodManager imm;
	/**
	 * The what code of the message that submitData sends to the caller's handler, with the edited
	 * ShowGoodsInfo as obj.
	 */
	public static int handleWhat = 4;
	public static int finishWhat = 44;
	Context context;
	TextView fanhui, sure, jisuan, salename, salenum, two_price, one_price,
			kucun_one, kucun_two, kucun_one_one, kucun_two_two, two_count,
			two_danwei, goodsColor, goodsSize, tuidepot, goods_size1,
			two_danwei1, one_danwei1, one_danwei2, one_danwei3, one_danwei4,
			ckOne, ckTwo;
	EditText one_edit, two_edit, three_edit, four_edit; // 小箱数量
	LinearLayout kucun_one_ll, kucun_two_ll, tui_ll, edit_group_one,
			edit_group_two;
	RelativeLayout one_rl, two_rl;
	ShowGoodsInfo showGoodsInfo;
	/**
	 * check_cangku is 1 or 2 for the selected depot row. kucunNum is the sellable stock that
	 * checkSubmit compares against. cangku_one_num and cangku_two_num cache the sellable stock of
	 * the outNo and songNo depots; they stay 0 until kucunHandler gets a reply.
	 */
	int check_cangku = 1, kucunNum = 0, cangku_one_num = 0, cangku_two_num = 0;; // 默认选择1号仓库
	String outNo, songNo, tuiNo;
	/**
	 * Each watcher is attached only while its own field has focus, so that programmatic setText
	 * calls on the other fields do not set off their watchers.
	 */
	TextChange one_watcher, two_watcher, three_watcher, four_watcher;
	BaseApp baseApp;
	ProgressDialog progressDialog;
	String progressMsg = "";
	SharedPreferences sp;
	int editType = 0;
	/**
	 * Set by showJisuan: false when a value reached 100000 or before any successful calculation;
	 * checkSubmit refuses to submit while it is false.
	 */
	boolean checkSub = false;
	/**
	 * Set on the first submitData call so that repeated confirms within the 500 ms delay are
	 * ignored.
	 */
	boolean isExit = false;

	public EditGoodsDialog(Context context, Handler handler, int theme,
			ShowGoodsInfo showGoodsInfo, int editType) {
		super(context, theme);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
		this.editType = editType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgoodsinfo);
		baseApp = new BaseApp();
		// Every preference read in this dialog (depot numbers and names, the yj_ and dj_ switches,
		// the custom key) comes from this cksettings file, so sp must be set before init runs.
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);

		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Binds views, hides the soft keyboard, registers listeners and then calls initEditText and
	 * initData, in that order, so focus listeners and click listeners exist before initData
	 * requests focus and simulates depot clicks.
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
		kucun_one_one = (TextView) findViewById(R.id.kucun_one_one);
		kucun_two_two = (TextView) findViewById(R.id.kucun_two_two);

		tui_ll = (LinearLayout) findViewById(R.id.tui_ll);
		two_count = (TextView) findViewById(R.id.two_count);
		two_danwei = (TextView) findViewById(R.id.two_danwei);
		goodsColor = (TextView) findViewById(R.id.goods_color);
		goodsSize = (TextView) findViewById(R.id.goods_size);
		tuidepot = (TextView) findViewById(R.id.tuidepot);

		edit_group_one = (LinearLayout) findViewById(R.id.edit_group_one);
		edit_group_two = (LinearLayout) findViewById(R.id.edit_group_two);

		goods_size1 = (TextView) findViewById(R.id.goods_size1);
		two_danwei1 = (TextView) findViewById(R.id.two_danwei1);
		one_danwei1 = (TextView) findViewById(R.id.one_danwei1);
		one_danwei2 = (TextView) findViewById(R.id.one_danwei2);
		one_danwei3 = (TextView) findViewById(R.id.one_danwei3);
		one_danwei4 = (TextView) findViewById(R.id.one_danwei4);

		one_rl = (RelativeLayout) findViewById(R.id.one_rl);
		two_rl = (RelativeLayout) findViewById(R.id.two_rl);

		ckOne = (TextView) findViewById(R.id.ckone);
		ckTwo = (TextView) findViewById(R.id.cktwo);

		// 初始化输入框
		one_edit = (EditText) findViewById(R.id.one_edit);
		two_edit = (EditText) findViewById(R.id.two_edit);
		three_edit = (EditText) findViewById(R.id.three_edit);
		four_edit = (EditText) findViewById(R.id.four_edit);

		one_watcher = new TextChange(1);
		two_watcher = new TextChange(2);
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);

		// For promotion goods (isPromotion 1) the price group is hidden, and the total and the
		// saved price are forced to 0 later.
		if (showGoodsInfo.getIsPromotion() == 1) {
			edit_group_one.setVisibility(View.GONE);
		}

		// TYPE_NULL keeps the soft keyboard from opening; text arrives from hardware keys, and
		// addAndRemove maps keys such as * and # into decimal points or minus signs.
		one_edit.setInputType(InputType.TYPE_NULL);
		two_edit.setInputType(InputType.TYPE_NULL);
		three_edit.setInputType(InputType.TYPE_NULL);
		four_edit.setInputType(InputType.TYPE_NULL);

		jisuan = (TextView) findViewById(R.id.jisuan);
		kucun_one_ll = (LinearLayout) findViewById(R.id.kucun_one_ll);
		kucun_two_ll = (LinearLayout) findViewById(R.id.kucun_two_ll);

		// 八视为查询设置
		if (sp.getBoolean("yj_eight", false)
				&& !sp.getBoolean("yj_seven", false)) {
			// The stock rows are shown only when yj_eight is on and yj_seven is off; the same
			// condition makes kucunHandler subtract pre-sales from stock.
			kucun_one.setVisibility(View.VISIBLE);
			kucun_two.setVisibility(View.VISIBLE);
		}

		tuidepot.setText("退货仓库：" + sp.getString("tuiName", "仓库无")); // 退货仓库
		// 设置监听事件
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		kucun_one_ll.setOnClickListener(this);
		kucun_two_ll.setOnClickListener(this);

		initEditText();
		initData();

	}

	/**
	 * Fills the fields from showGoodsInfo and the preferences, restores the depot choice, computes
	 * the first total and starts the stock request, which arrives later on kucunHandler.
	 */
	public void initData() {
		salename.setText(showGoodsInfo.getSalename()); // 货品名
		if (showGoodsInfo.getSaleNum() != null) {
			salenum.setText("" + showGoodsInfo.getSaleNum()); // 款号
		}
		goods_size1.setText(showGoodsInfo.getGoodsChima());
		// 设置单位
		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		one_danwei3.setText(showGoodsInfo.getOne_danwei());
		one_danwei4.setText(showGoodsInfo.getOne_danwei());

		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		two_danwei1.setText(showGoodsInfo.getTwo_danwei());
		goodsColor.setText(showGoodsInfo.getGoodsColor()); // 颜色

		goodsSize.setText(showGoodsInfo.getGoodsChima()); // 尺码

		// 小箱,大箱的报价
		one_price
				.setText((Math.round(showGoodsInfo.getOne_price() * 100) / 100f)
						+ "元");
		// Prices are rounded to two decimals by scaling: 12.345 becomes round(1234.5) = 1235, then
		// 1235 / 100f = 12.35.
		two_price
				.setText((Math.round(showGoodsInfo.getTwo_price() * 100) / 100f)
						+ "元");

		two_count.setText(showGoodsInfo.getTwo_count() + ""); // 数量

		one_edit.setText(showGoodsInfo.getEditPrice() + ""); // 售价
		// The percentage field is the edited price as a percent of the small-unit price with one
		// decimal: price 15 over list price 12 gives round(1.25 * 1000) / 10f = 125.0. A list
		// price of 0 makes the division give Infinity or NaN.
		two_edit.setText(Math
				.round((strToFloat(one_edit.getText().toString()) / showGoodsInfo
						.getOne_price()) * 1000) / 10f
				+ "");

		// 箱数输入框获取焦点,选中所有字符，使之一输入就是希望的内容
		if (showGoodsInfo.getTwo_count() != 0) { // 如果该货品是以打为单位的货品
			// When a large unit holds two_count small units, focus starts on the large-unit count
			// with all text selected, so the first key replaces it; otherwise that field is
			// disabled, set to 0 and its row hidden.
			three_edit.setText(showGoodsInfo.getEditCount() + ""); // 箱数
			three_edit.selectAll();
			three_edit.setSelected(true);
			three_edit.setFocusable(true);
			three_edit.setFocusableInTouchMode(true);
			three_edit.requestFocus();
			three_edit.setCursorVisible(true);
			three_edit.setSelected(true);
		} else { // 不得以打为单位，则未非365通，则不让输入
			three_edit.setEnabled(false);
			three_edit.setText("0");
			two_rl.setVisibility(View.INVISIBLE);
		}

		// When there is no large unit, focus goes to the small-unit count instead, because it is
		// the only count the user can enter.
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

		// 判断是否需要在多次打开详情界面时保存上次输入的修改
		// 如果具有添加订单且是只读模式，那么订单箱数据应该是叠加的，
		// 如果是新打开的订单，输入的订单箱数不应该是原先的，应该归0计算
		if (sp.getBoolean("yj_five", false)
				&& !sp.getBoolean("dj_eleven", false)) {
			// With yj_five on and dj_eleven off, a non-zero editType starts both counts at 0,
			// because submitData then adds the entered counts to the stored ones instead of
			// replacing them.
			if (editType != 0) {
				three_edit.setText("0");
				four_edit.setText("0");
			}
		}

		ckOne.setText(sp.getString("outName", "仓库无"));
		ckTwo.setText(sp.getString("songName", "仓库无"));

		// These depot numbers decide which stock row a server entry fills and which number
		// submitData writes as sendType; tuiNo is used for returns.
		outNo = sp.getString("outNo", "");
		songNo = sp.getString("songNo", "");
		tuiNo = sp.getString("tuiNo", "");

		// A non-empty sendType means a depot was chosen before; clicking the matching row restores
		// the highlight, check_cangku and kucunNum. Any saved value other than outNo selects the
		// second row. The stock counts are still 0 here, and kucunHandler corrects kucunNum when
		// the reply arrives.
		String saveOutno = showGoodsInfo.getSendType();
		Log.e("saveOutno", "no:" + saveOutno);
		if (!saveOutno.equals("")) {
			if (saveOutno.equals(outNo)) {
				kucun_one_ll.performClick();
			} else {
				kucun_two_ll.performClick();
			}
		}

		if (showGoodsInfo.getTwo_count() == 0) {
			two_rl.setVisibility(View.INVISIBLE);
			three_edit.setEnabled(false);
		}

		// showJisuan runs once here so checkSub becomes true before the user edits anything;
		// without it a confirm with untouched values would be rejected.
		showJisuan();

		initKucun();
	}

	/**
	 * Handles the GetGdsCount reply as a String. A text containing the network-status marker or
	 * the code 0001 is handled first; otherwise baseApp parses the JSON, and on success every
	 * jsonGds entry updates the matching depot row, on failure strMsg is shown.
	 */
	Handler kucunHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == AppNet.strWhat) {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					Log.e("kucun", str + "");
					// Text containing this network-status marker is shown to the user as it is,
					// with no JSON parsing.
					if (str.contains("网络状态：")) {
						progressDialog.dismiss();
						BaseApp.showToast(context, str);
					} else {

						if (str.equals("0001")) {
							Toast.makeText(context, "请重新登录",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									LoginActiity.class);
							context.startActivity(intent);
						} else {
							progressDialog.dismiss();
							// readJsonResult reports success, and getJson returns the parsed
							// object used for both the jsonGds array and the strMsg error text.
							boolean check = baseApp.readJsonResult(str);
							JSONObject json = baseApp.getJson();
							Log.i("系统设置的仓库", outNo + "-" + songNo + "-" + tuiNo);
							if (check) {
								JSONArray array = json.getJSONArray("jsonGds");
								ArrayList<String> list = new ArrayList<String>();

								// list collects every depot number in the reply so that depots
								// without an entry can be shown as 0 after the loop.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonGood = array
											.getJSONObject(i);
									String ckNo = jsonGood
											.getString("cDepotNo"); // 仓库编号
									int kcNumTotal = jsonGood.getInt("cStock"); // 仓库总
																				// 数
									int yuShowNum = jsonGood
											.getInt("cPreSale"); // 预售数
									list.add(ckNo);

									int kcNum = 0; // 添加减去预售数后的库存数量
									// Sellable stock: with yj_eight on and yj_seven off it is
									// stock minus pre-sales, floored at 0 (stock 30, pre-sale 8
									// gives 22; pre-sale 35 gives 0); otherwise it is the full
									// stock. Stock of 0 or less always gives 0.
									if (kcNumTotal > 0) {
										if (sp.getBoolean("yj_eight", false)
												&& !sp.getBoolean("yj_seven",
														false)) {
											kcNum = kcNumTotal - yuShowNum;
											if (kcNum == 0 || kcNum < 0) {
												kcNum = 0;
											}
										} else {
											kcNum = kcNumTotal;
										}
									} else {
										kcNum = 0;
									}

									// With a large unit, stock is split into whole large units and
									// a remainder in small units: stock 25 with two_count 12 gives
									// 2 large and a remainder of 1.0 small, since the remainder is
									// stored as a float.
									if (showGoodsInfo.getTwo_count() != 0) {
										// 显示最新库存
										// 仓库库存,即仓库共总数,注：以大箱为单位
										int bigNumTotal = (int) (kcNumTotal / showGoodsInfo
												.getTwo_count());
										float yuNumTotal = kcNumTotal
												% showGoodsInfo.getTwo_count();

										// 可售库存,即除去预售后,该值用于判断库存，注：以大箱为单位
										int bigNum = (int) (kcNum / showGoodsInfo
												.getTwo_count());
										float yuNum = kcNum
												% showGoodsInfo.getTwo_count();

										// An entry whose depot equals outNo fills the first row
										// and cangku_one_num; one equal to songNo fills the second
										// row. If both numbers are the same, both rows get the
										// entry.
										if (ckNo.equals(outNo)) {
											cangku_one_num = kcNum; // 获取1号仓库编号的kucun
																	// num
											kucun_one.setText("可售数量:" + bigNum
													+ ""
													+ showGoodsInfo
															.getTwo_danwei()
													+ yuNum
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
											kucun_one_one.setText("仓库库存:"
													+ bigNumTotal
													+ ""
													+ showGoodsInfo
															.getTwo_danwei()
													+ yuNumTotal
													+ ""
													+ showGoodsInfo
															.getOne_danwei());

										}
										if (ckNo.equals(songNo)) {
											cangku_two_num = kcNum; // 获取2号仓库编号的kucun
																	// num
											kucun_two.setText("可售数量:" + bigNum
													+ ""
													+ showGoodsInfo
															.getTwo_danwei()
													+ yuNum
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
											kucun_two_two.setText("仓库库存:"
													+ bigNumTotal
													+ ""
													+ showGoodsInfo
															.getTwo_danwei()
													+ yuNumTotal
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
										}
									} else {
										Log.i("ckNo",
												"kucun仓库编号" + ckNo);
										if (ckNo.equals(outNo)) {
											cangku_one_num = kcNum; // 获取1号仓库编号的kucun
																	// num
											kucun_one.setText("可售数量:" + kcNum
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
											kucun_one_one.setText("仓库库存:"
													+ kcNumTotal
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
										}
										if (ckNo.equals(songNo)) {
											cangku_two_num = kcNum; // 获取2号仓库编号的kucun
																	// num
											kucun_two.setText("可售数量:" + kcNum
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
											kucun_two_two.setText("仓库库存:"
													+ kcNumTotal
													+ ""
													+ showGoodsInfo
															.getOne_danwei());
										}
									}

									// 如果该货品之前执行过点击仓库，那么该货品的仓库编号必不为空白，那么默认回显该仓库的默认库存
									// 以上库存是不经过点击而更新显示的
									String saveOutno = showGoodsInfo
											.getSendType();
									// kucunNum takes the sellable stock of the saved depot when
									// sendType is set; otherwise it follows the selected row,
									// using whatever cangku counts have been filled so far in the
									// loop.
									if (!saveOutno.equals("")) {
										if (saveOutno.equals(ckNo)) {
											kucunNum = kcNum;
										}
									} else {
										kucunNum = check_cangku == 1 ? cangku_one_num
												: cangku_two_num;
									}
								}

								// 如果返回的数据中没有一号仓库数据，那么说明该仓库没手动设置过库存，那么默认为0
								if (!list.contains(outNo)) {
									// 以大箱为单位
									if (showGoodsInfo.getTwo_count() != 0) {
										// A depot missing from the reply has no stock record, so
										// its row shows zero in the same unit format as a present
										// one.
										kucun_one.setText("可售数量:0"
												+ showGoodsInfo.getTwo_danwei()
												+ " 0"
												+ showGoodsInfo.getOne_danwei());
										kucun_one_one.setText("仓库库存:0"
												+ showGoodsInfo.getTwo_danwei()
												+ " 0"
												+ showGoodsInfo.getOne_danwei());
									} else {
										kucun_one.setText("可售数量: 0"
												+ showGoodsInfo.getOne_danwei());
										kucun_one_one
												.setText("仓库库存: 0"
														+ showGoodsInfo
																.getOne_danwei());
									}
								}

								if (!list.contains(songNo)) {
									if (showGoodsInfo.getTwo_count() != 0) {
										kucun_two
												.setText("可售数量:0"
														+ showGoodsInfo
																.getTwo_danwei()
														+ " 0"
														+ showGoodsInfo
																.getOne_danwei());
										kucun_two_two
												.setText("仓库库存:0"
														+ showGoodsInfo
																.getTwo_danwei()
														+ " 0"
														+ showGoodsInfo
																.getOne_danwei());
									} else {
										kucun_two.setText("可售数量: 0"
												+ showGoodsInfo.getOne_danwei());
										kucun_two_two
												.setText("仓库库存: 0"
														+ showGoodsInfo
																.getOne_danwei());
									}
								}

							} else {
								// On a failed query kucunNum is reset to 0, so any later positive
								// sale exceeds stock in checkSubmit. The login timeout message
								// sends the user to the login screen.
								progressDialog.dismiss();
								String strRes = json.getString("strMsg");
								kucunNum = 0;

								if (strRes.equals("未找到商品")) {
									BaseApp.showToast(context, "查询库存错误：(S)"
											+ strRes);
								} else if (strRes.equals("登录超时")) {
									Toast.makeText(context, "登录超时，请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(context,
											LoginActiity.class);
									context.startActivity(intent);
								} else {
									BaseApp.showToast(context, "查询库存错误：(S)"
											+ strRes);
								}
							}
						}
					}

				}
			} catch (JSONException e) {
				// A NullPointerException anywhere in the reply handling is treated as a lost
				// session and opens the login screen.
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.i("editGoodsDialog", "空指针异常");
				e.printStackTrace();
				Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginActiity.class);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Receives a price chosen in ShowGoodsPrice; msg.obj must be a String. If one_edit has focus
	 * its watcher recalculates the percentage and total.
	 */
	Handler showPriceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			one_edit.setText((String) msg.obj);
		};
	};

	/**
	 * Sends the GetGdsCount request with the session token and the goods and style numbers; the
	 * depot number is left empty, and the reply lists each depot that holds stock. The progress
	 * dialog is closed by kucunHandler.
	 */
	public void initKucun() {
		progressMsg = "获得库存信息...";
		progressHandler.sendEmptyMessage(1);
		try {
			AppNet appNet = new AppNet(kucunHandler);
			JSONObject json = new JSONObject();
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strGNo", showGoodsInfo.getGoodsNo());
			Log.i("strGNo",
					"商品编码" + showGoodsInfo.getGoodsNo());
			json.put("strStyleNo", showGoodsInfo.getStyleNo());
			json.put("strDepotNo", "");
			json.put("strToken", "");

			appNet.requestNet(json, "GetGdsCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard and attaches focus listeners that add a field's watcher on gaining
	 * focus and remove it on losing focus. An empty field on blur gets a default value and the
	 * total is recomputed.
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
					one_edit.removeTextChangedListener(one_watcher);
					// Leaving the price empty restores the list small-unit price, so showJisuan
					// can still parse a number.
					if (one_edit.getText().toString().equals("")) { // 如果为空白，填充为每箱的小箱价
						one_edit.setText(showGoodsInfo.getOne_price() + "");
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
					two_edit.removeTextChangedListener(two_watcher);
					if (two_edit.getText().toString().equals("")) { // 如果为空白，填充为每箱的小箱价
						// An empty percentage is reset to 100 and the price to the list price,
						// which keeps the two fields consistent with each other.
						two_edit.setText("100");
						one_edit.setText(showGoodsInfo.getOne_price() + "");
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
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
					three_edit.addTextChangedListener(three_watcher);
					three_edit.selectAll();
				} else {
					three_edit.removeTextChangedListener(three_watcher);
					// An empty large-unit count becomes 0, and the price is also reset to the list
					// small-unit price before the total is recomputed.
					if (three_edit.getText().toString().equals("")) { // 如果为空白，箱数置0并填充为每箱的小箱价
						three_edit.setText("0");
						one_edit.setText(showGoodsInfo.getOne_price() + "");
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

	/**
	 * what 1 shows the progress dialog with progressMsg; any other code dismisses it.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.sure:
			checkSubmit();
			break;
		// Selecting a depot row highlights it, greys out the other and takes that depot's cached
		// sellable stock as kucunNum.
		case R.id.kucun_one_ll:
			check_cangku = 1;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			kucunNum = cangku_one_num; // 根据当前选择的仓库，给kucunNum变量赋值
			break;
		case R.id.kucun_two_ll:
			check_cangku = 2;
			kucun_one_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
			kucun_two_ll.setBackgroundColor(Color.parseColor("#bddd22"));
			kucunNum = cangku_two_num; // 根据当前选择的仓库，给kucunNum变量赋值
			break;
		}
	}

	// 显示计算的结果
	public void showJisuan() {
		// Parses the small count, the price, the large count (integer only) and two_count from the
		// fields; any unparsable value shows a toast and leaves checkSub unchanged.
		try {
			float one = Float.parseFloat(four_edit.getText().toString());
			float two = Float.parseFloat(one_edit.getText().toString());
			int three = Integer.parseInt(three_edit.getText().toString());
			float count = Float.parseFloat(two_count.getText().toString());

			// Any value of 100000 or more blocks submission through checkSub.
			if (one >= 100000 || two >= 100000 || three >= 100000
					|| count >= 100000) {
				Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
				checkSub = false;
			} else {
				checkSub = true;
				// The total in small units is large count times units per large unit plus small
				// count: 2 large of 12 plus 3 small gives 27, and at price 2.5 the amount is 67.5.
				float totalCount = three * count + one;
				float totalMoney = totalCount * two;
				totalMoney = Math.round(totalMoney * 100) / 100f;
				if (showGoodsInfo.getIsPromotion() == 1) {
					jisuan.setText((three * count + one)
							+ one_danwei1.getText().toString() + " X " + "0 元"
							+ "   = " + "0 元");
				} else {
					jisuan.setText((three * count + one)
							+ one_danwei1.getText().toString() + " X " + two
							+ " 元" + "   = " + totalMoney + " 元");
				}

				// A negative total means a return, so the depot rows are hidden and the
				// return-depot row is shown; submitData then stores the return type and tuiNo.
				if (totalCount >= 0) {
					kucun_one_ll.setVisibility(View.VISIBLE);
					kucun_two_ll.setVisibility(View.VISIBLE);
					tui_ll.setVisibility(View.GONE);
				} else {
					kucun_one_ll.setVisibility(View.GONE);
					kucun_two_ll.setVisibility(View.GONE);
					tui_ll.setVisibility(View.VISIBLE);
				}
			}

		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入格式有错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Validates the entered numbers before saving: both counts 0, a zero price on non-promotion
	 * goods, or a blocked checkSub stop here. A sale above kucunNum asks for confirmation only
	 * when yj_one is on (the default); every other path reaches submitData.
	 */
	public void checkSubmit() {
		try {
			float price = Float.parseFloat(one_edit.getText().toString());
			int one = Integer.parseInt(three_edit.getText().toString());
			float two = Float.parseFloat(four_edit.getText().toString());
			// num is the total in small units, the same quantity that kucunNum measures.
			float num = (one * showGoodsInfo.getTwo_count() + two);

			if (checkSub) {
				if (one == 0 && two == 0) { // 如果当前输入的箱数小箱数都为0则不能提交
					Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("checkKucun", num + " : " + kucunNum);
					// A zero price is refused for normal goods; such goods must be sold through
					// the separate gift path.
					if (price == 0 && showGoodsInfo.getIsPromotion() == 0) {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("商品售价不能为0，如果该商品为赠送商品，请返回到暂存界面点击菜单键，进行赠送商品销售")
								.setPositiveButton("确认", null).show();
					} else {
						// Only a positive quantity above stock prompts; a return (num negative) is
						// never above kucunNum when kucunNum is 0 or more, and the num > 0 check
						// covers any other case.
						if (num > kucunNum) {
							boolean prompt = sp.getBoolean("yj_one", true);
							if (num > 0) { // 当此次的销售数量大于0时，即是在销售
								if (prompt) {
									baseApp.playMusic(context, 2);
									new AlertDialog.Builder(context)
											.setTitle("销售确认")
											.setMessage("当前库存小于销售数量，是否继续销售？")
											.setPositiveButton(
													"否",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setNegativeButton(
													"是",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															submitData(true);
														}
													}).show();
								} else {
									submitData(true);
								}
							} else {
								submitData(true);
							}
						} else {
							submitData(true);
						}
					}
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
	 * Saves once after a 500 ms delay, guarded by isExit. It reads the counts and price, sets
	 * sendType from the selected depot, classifies the line as return, gift or normal, updates the
	 * database, notifies the caller with handleWhat and closes the dialog.
	 */
	public void submitData(final boolean checkSubmit) {
		if (!isExit) {
			isExit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (checkSubmit) {
						float num = 0;
						float price;
						if (sp == null) {
							price = showGoodsInfo.getEditPrice();
							if (editType == 1) {
								showGoodsInfo.setEditCount(showGoodsInfo
										.getEditCount());
								showGoodsInfo
										.setEditCountSingle(1 + showGoodsInfo
												.getEditCountSingle());
							}
						} else {
							// These parses can throw NumberFormatException inside the posted
							// Runnable, where no caller catches it.
							int one = Integer.parseInt(three_edit.getText()
									.toString());
							float two = Float.parseFloat(four_edit.getText()
									.toString());
							num = (one * showGoodsInfo.getTwo_count() + two);
							price = Float.parseFloat(one_edit.getText()
									.toString());
							if (editType == 1) {
								// In the accumulating mode (editType 1, yj_five on, dj_eleven off)
								// counts are added to the stored ones: stored 2 large plus 1
								// entered gives 3. Otherwise the entered counts replace them.
								if (sp.getBoolean("yj_five", false)
										&& !sp.getBoolean("dj_eleven", false)) {
									showGoodsInfo.setEditCount(showGoodsInfo
											.getEditCount() + one);
									showGoodsInfo
											.setEditCountSingle(showGoodsInfo
													.getEditCountSingle()
													+ two);
								} else {
									showGoodsInfo.setEditCount(one);
									showGoodsInfo.setEditCountSingle(two);
								}
							} else {
								showGoodsInfo.setEditCount(one);
								showGoodsInfo.setEditCountSingle(two);
							}
							if (check_cangku == 1) {
								showGoodsInfo.setSendType(outNo);
							} else {
								showGoodsInfo.setSendType(songNo);
							}
						}

						DatabaseDao listData = new DatabaseDao(context);
						showGoodsInfo.setEditPrice(price);
						// Promotion goods are always saved with price 0, so unless num is negative
						// they are classified as gifts below.
						if (showGoodsInfo.getIsPromotion() == 1) {
							showGoodsInfo.setEditPrice(0);
							price = 0;
						}
						// A negative quantity is a return and overrides the depot with tuiNo;
						// otherwise a zero price marks a gift and anything else a normal sale.
						if (num < 0) {
							showGoodsInfo.setGoods_type(1); // 为负，退貨
							showGoodsInfo.setSendType(tuiNo); // 退货仓库
						} else if (price == 0) {
							showGoodsInfo.setGoods_type(-1); // 为零即赠送
						} else {
							showGoodsInfo.setGoods_type(0); // 为正常数据
						}
						listData.updateGoodsData(showGoodsInfo);

						Message msg = new Message();
						msg.what = handleWhat;
						msg.obj = showGoodsInfo;

						// The caller receives the same ShowGoodsInfo instance that was just
						// written to the database.
						handler.sendMessage(msg);

						dismiss();
					}
				}
			}, 500);
		}

	}

	/**
	 * Enter moves focus from price or percentage to the large count, then to the small count, and
	 * on the small count it submits. It always returns true, so key-up events never reach the
	 * default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (one_edit.isFocused() || two_edit.isFocused()) {
				three_edit.requestFocus();
				three_edit.selectAll();
			} else if (three_edit.isFocused()) {
				four_edit.requestFocus();
				four_edit.selectAll();
			} else if (four_edit.isFocused()) {
				checkSubmit();
			}

		}
		return true;
	}

	/**
	 * Back closes a showing progress dialog first and only then this dialog. The key code stored
	 * under yj_four (default 135), compared as a string, opens ShowGoodsPrice. Other keys except
	 * Enter fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a showing progress dialog and only then the dialog itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				dismiss();
			}

		} else {
			// Enter is left to onKeyUp.
			if (keyCode != KeyEvent.KEYCODE_ENTER) {
				// 判断是否按下到了自定义键的第四位
				if (("" + keyCode).equals(sp.getString("yj_four", "135"))) {
					// Both branches open the same price picker, whose chosen price comes back
					// through showPriceHandler.
					if (showGoodsInfo.getTwo_count() == 0) { // 如果该货品是非365通(数量为0),则查询的箱数应该为0.
						ShowGoodsPrice showGoodsPrice = new ShowGoodsPrice(
								context, R.style.selectUserDialog,
								showGoodsInfo.getGoodsNo(),
								showGoodsInfo.getTwo_count(), showPriceHandler);
						showGoodsPrice.show();
					} else {
						ShowGoodsPrice showGoodsPrice = new ShowGoodsPrice(
								context, R.style.selectUserDialog,
								showGoodsInfo.getGoodsNo(),
								showGoodsInfo.getTwo_count(), showPriceHandler);
						showGoodsPrice.show();
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return true;
	}

	/**
	 * One watcher per field, with index 1 to 4 for price, percentage, large count and small count.
	 * onTextChanged cleans the raw text, and afterTextChanged recomputes the linked field and the
	 * total.
	 */
	class TextChange implements TextWatcher {
		int index = 1;

		public TextChange(int i) {
			index = i;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The cleanup in addAndRemove removes this watcher before setText, so the replacement
			// text does not call back into this method recursively.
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

		@Override
		public void afterTextChanged(Editable s) {

			try {
				String str_one = one_edit.getText().toString();
				String str_two = two_edit.getText().toString();
				String str_three = three_edit.getText().toString();
				String str_four = four_edit.getText().toString();

				// 单击dialog时，由于输入都为0,会进入该方法，如果不判断，会导致崩溃，或bug
				// 另外当输入负数时，会为为-，若不判断，会导致程序崩溃
				if (!str_one.equals("") && !str_two.equals("")
						&& !str_three.equals("") && !str_four.equals("")
						&& !str_one.equals("-") && !str_two.equals("-")
						&& !str_three.equals("-") && !str_four.equals("-")) {
					// Parsing runs only once every field is non-empty and not a lone minus sign,
					// because both would make parseFloat throw while the user is still typing.
					float one = Float.parseFloat(str_one);
					float two = Float.parseFloat(str_two);
					// The large count is parsed only so that a malformed value throws here and
					// shows the format toast.
					Float.parseFloat(str_three);
					float four = Float.parseFloat(str_four);

					switch (index) {
					case 1: {
						two_edit.setText(Math.round((one / showGoodsInfo
								.getOne_price()) * 1000) / 10f
								+ "");
						break;
					}
					case 2: {
						if (showGoodsInfo.getTwo_count() != 0) { // 365货品
							// The percentage is turned back into a price. Below one large unit of
							// small count it is percent of the small-unit list price. Otherwise it
							// is percent of the large-unit price per small unit: 120 at 90 percent
							// with 12 per unit gives 120 * 90 / 12 / 100 = 9.0.
							if ((four) < showGoodsInfo.getTwo_count()) {
								// 265货品，并且利润百分比乘以小箱价后得出的结果值不足已打为单位的。
								one_edit.setText((baseApp
										.floatDecimal((two / 100) * showGoodsInfo
												.getOne_price())) + "");
								break;
							} else {
								one_edit.setText((showGoodsInfo.getTwo_price() * two
										/ showGoodsInfo.getTwo_count() / 100)
										+ "");
								break;
							}
						} else { // 非265货品
							one_edit.setText(baseApp
									.floatDecimal((two / 100)
											* showGoodsInfo.getOne_price())
									+ "");
						}
						break;
					}

					case 3:
						break;
					case 4:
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
	 * Rewrites one field's text with the watcher removed so that setText does not start another
	 * change cycle, then puts the cursor at the end and attaches the watcher again.
	 */
	public void addAndRemove(EditText editText, TextChange textI, int i,
			String str) {

		editText.removeTextChangedListener(textI);

		switch (i) {
		case 1:
			// For price and percentage, * and 。 become decimal points, and # and - are removed, so
			// these fields cannot go negative.
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("-") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "").replace("-", "")
						.replace("。", ".");
			}

			// 当输入*时，添加小数点情况下这个判断2个小数点的情况

			String[] strs = str.split("\\.", -1);
			// A second decimal point cuts the text down to its first two parts: 12*5*3 becomes
			// 12.5.3 and then 12.5.
			if (strs.length > 2) {
				str = strs[0] + "." + strs[1];
			}
			break;
		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("-") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "").replace("-", "")
						.replace("。", ".");
			}
			// 当输入*时，添加小数点情况下这个判断2个小数点的情况
			String[] strs_two = str.split("\\.", -1);
			if (strs_two.length > 2) {
				str = strs_two[0] + "." + strs_two[1];
			}
			break;
		// The large count stays an integer: * and both dot forms are removed, and # becomes a
		// minus sign so returns can be entered.
		case 3:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", "").replace("#", "-")
						.replace(".", "").replace("。", "");
			}
			break;
		case 4:
			// The small count may be fractional: * and 。 become decimal points and # becomes a
			// minus sign.
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "-")
						.replace(".", ".").replace("。", ".");
			}
			break;
		}

		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());

		editText.addTextChangedListener(textI);

	}

	/**
	 * Parses with Float.parseFloat, so empty or malformed text throws NumberFormatException to the
	 * caller.
	 */
	public float strToFloat(String str) {
		return Float.parseFloat(str);
	}

}
