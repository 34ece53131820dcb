/*
 * Builds an outgoing-goods document: goods found by scan or text search through a "GetGdsList"
 * request are checked against an imported sale order when there is one, written through
 * DatabaseDao under kaidan's document number, and listed with purchase and return totals.
 * initGetIntent turns the "action" extra into a mode held in indexStr, either "2" (from a sale
 * order) or "3" (direct entry), and updateGoodsStatus branches on that mode. Two Handlers receive
 * network replies: handler takes first-page searches, dialog results and print requests, and
 * searchHandler takes later pages that are fetched when the search list is scrolled to its footer.
 * stagList is the in-memory copy that initData rebuilds from the database. outGoodsStr must be
 * rebuilt from stagList, as onEditTextSubmit does, before updateGoodsStatus looks up indexes in
 * it.
 */
package saleout;

import adapter.ChuKuAdapter;
import adapter.GoodsListAdapger;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.SelectUserDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.BatchTextView;
import model.GoodsListView;
import model.Kaidan;
import model.OutSalelistInfo;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import sortlistview.ClearEditText;

import uimain.SaleOutMain;

public class OutGoodsListMain extends Activity implements OnClickListener, OnScrollListener {

	RelativeLayout bottom_tv;
	private TextView right_tv, detail_tv, gou_money, tui_money;
	Kaidan kaidan = null;
	int selectIndex = 0;
	/**
	 * Running totals of rows with goods_type 0 (gouMoney) and goods_type 1 (tuiMoney); initData
	 * and showMoney zero them before summing.
	 */
	float gouMoney = 0.00f;
	float tuiMoney = 0.00f;
	/**
	 * Search paging state: iPageNum is the page last requested, while iPageCount and iRowCount
	 * come from the server reply; every reset path puts them back to 1, 1 and 0.
	 */
	int iPageNum = 1, iPageCount = 1, iRowCount = 0;
	/**
	 * Keeps the last submitted text after the box is cleared, so updateGoodsStatus can compare it
	 * with a big-package barcode and the next-page request can resend it; initData empties it.
	 */
	String queryText = "";// 查询条件
	/**
	 * lackGoods, newGoods and checkGoods hold inspection results; initData(…, true) appends to
	 * them and checkSubmit clears them first, and they are passed to CheckGoodDialog.
	 */
	String lackGoods = "";
	String newGoods = "";
	int checkGoods = 0;
	/**
	 * Decides whether tapping the customer header opens the customer picker; it is false when the
	 * goods come from an existing sale order, so that customer stays fixed.
	 */
	boolean left_tvIsClick = true;
	private SimpleAdapter adapter_2;// listview adapter
	private ChuKuAdapter chuKuAdapter;
	private GoodsListAdapger listAdapter;
	private ClearEditText edit_query;
	/**
	 * These static customer fields outlive any one instance of this screen and are read as
	 * OutGoodsListMain.userno; direct entry resets them to the walk-in defaults shown here.
	 */
	public static String userType = "散客", userno = "HZ-1", userPhone = "",
			wuliuNo = "", userAddress = "";
	/**
	 * Sent as iQueryType in both search requests and set from the spinner position 0 to 4; the
	 * selection is saved under "saleout" in the searchType preferences.
	 */
	public static int searchNum = 2;
	private RelativeLayout detail_rl;
	private BatchTextView batch_toggle;
	/**
	 * 解析的数据
	 */
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * stagList holds the rows of the current document as read from the database, saleList the
	 * imported order lines, searchList the candidate rows of a multi-result search, and oweList
	 * the rows left short after inspection.
	 */
	ArrayList<ShowGoodsInfo> stagList, saleList, searchList, oweList;// 存放出库商品
	SharedPreferences sp, typeSp;

	/**
	 * Mode string: the action extra as received, replaced in initGetIntent by "2" or "3";
	 * updateGoodsStatus and the submit button compare against it.
	 */
	String indexStr;
	private TextView left_tv;
	private TextView middle_tv;
	OutSalelistInfo outSaleInfo;
	ProgressDialog progressDialog;
	BaseHandler baseHandler;
	DatabaseDao databaseDao;
	BaseApp baseApp;
	Spinner searchtype;
	ListView searchListView;
	ArrayList<JSONObject> searchJson;
	SearchListAdapter searchListAdapter;
	private View moreView; // 加载更多页面
	private int lastItem;// 最后一行的行数
	/**
	 * Compared with iRowCount to decide whether the server has more pages, and with lastItem to
	 * detect that the footer has come into view.
	 */
	private int count;// 刚进入程序时加载的项数
	private LinearLayout main_ll;
	private GoodsListView listView;
	ShowGoodsInfo showGoodsInfo;
	BaseApplication application;

	/**
	 * Both lists hold goodsNo + styleNo keys in the same order as stagList and saleList
	 * respectively, so indexOf on a key gives the index of the matching row.
	 */
	ArrayList<String> outGoodsStr, salegoods;
	/**
	 * Keys of order lines found on the document during inspection; the order lines missing from it
	 * become lackGoods.
	 */
	ArrayList<String> haveGoods;

	/**
	 * initGetIntent runs first because init shows userType and reads kaidan; initSearch creates
	 * edit_query and searchListView before init, since init's first initData call uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chuku_main);
		application = (BaseApplication) getApplication();
		application.addActivity(OutGoodsListMain.this);
		baseHandler = application.getHandler();
		main_ll = (LinearLayout) findViewById(R.id.main_ll);
		baseApp = new BaseApp();
		databaseDao = new DatabaseDao(this);
		progressDialog = new ProgressDialog(this);
		// "cksettings" holds screen options such as the batch flags, the print header and the
		// local warehouse number; "searchType" remembers the spinner choice.
		sp = getSharedPreferences("cksettings", 0);
		typeSp = getSharedPreferences("searchType", 0);

		initGetIntent();
		initSearch();
		init();

	}

	/**
	 * Clears the static BaseSale selection state whenever this screen leaves the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		BaseSale.checkItem = 0;
		BaseSale.list.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The "action" extra is required, because equals is called on it directly. "1" with an empty
	 * input sale number becomes direct entry "3", and "1" with a sale number becomes order mode
	 * "2".
	 */
	public void initGetIntent() {
		Intent intent = getIntent();
		indexStr = intent.getStringExtra("action");
		Log.e("action", "action" + indexStr);

		if (indexStr.equals("1"))// 销售单
		{
			kaidan = (Kaidan) intent.getSerializableExtra("kaidan");
			// An empty input sale number means the document has no source order, so only the
			// customer is taken from kaidan.
			if (kaidan.getInputSaleNo().equals("")) {
				userType = kaidan.getComname();
				userno = kaidan.getComNo();
				indexStr = "3";// 直接录入 另开的单

				left_tvIsClick = true;
			} else {
				kaidan = (Kaidan) intent.getSerializableExtra("kaidan");
				salegoods = new ArrayList<String>();
				saleList = (ArrayList<ShowGoodsInfo>) intent
						.getSerializableExtra("goodlist");
				Log.e("saleList", "saleList" + saleList.size());
				outSaleInfo = (OutSalelistInfo) intent
						.getSerializableExtra("outsale");
				userType = kaidan.getComname();
				userno = kaidan.getComNo();
				// Builds order keys by concatenation, e.g. goods "G01" with style "S2" gives
				// "G01S2", at the same index as the line in saleList.
				for (ShowGoodsInfo showGoodsInfo : saleList) {
					salegoods.add(showGoodsInfo.getGoodsNo()
							+ showGoodsInfo.getStyleNo());
				}
				indexStr = "2";
				left_tvIsClick = false;
			}
		} else if (indexStr.equals("2"))// 选择导入

		{
			// Order imported from the list: the customer comes from the order, a fresh document
			// number comes from getOutNo, and header fields are copied from SaleOutMain.orderHead.
			Toast.makeText(this, "导入销售订单成功", Toast.LENGTH_SHORT).show();
			salegoods = new ArrayList<String>();
			saleList = (ArrayList<ShowGoodsInfo>) intent
					.getSerializableExtra("goodlist");
			outSaleInfo = (OutSalelistInfo) intent
					.getSerializableExtra("outsale");

			userType = outSaleInfo.getcCustName();
			userno = outSaleInfo.getcCustNo();
			kaidan = new Kaidan();
			kaidan.setKdno(databaseDao.getOutNo());
			kaidan.setInputSaleNo(outSaleInfo.getcNo());
			// If any orderHead key is missing, the JSONException stops the remaining copies, but
			// the fields already set are kept.
			try {
				kaidan.setComname(userType);
				kaidan.setComNo(userno);
				kaidan.setAddress(SaleOutMain.orderHead.getString("cAddress"));
				kaidan.setWuliuNo(SaleOutMain.orderHead.getString("cSNo"));
				kaidan.setFhtype(SaleOutMain.orderHead.getInt("cSupplyMode"));
				kaidan.setNote(SaleOutMain.orderHead.getString("cNote"));
				kaidan.setLinkphone(SaleOutMain.orderHead.getString("cLinkTel"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			for (ShowGoodsInfo showGoodsInfo : saleList) {
				salegoods.add(showGoodsInfo.getGoodsNo()
						+ showGoodsInfo.getStyleNo());
			}

			left_tvIsClick = false;
		} else if (indexStr.equals("3"))// 直接录入
		{
			// Direct entry starts with the walk-in customer and a new document number with no
			// source order.
			userType = "散客";
			userno = "HZ-1";
			kaidan = new Kaidan();
			kaidan.setKdno(databaseDao.getOutNo());
			kaidan.setInputSaleNo("");
			left_tvIsClick = true;
		}

	}

	/**
	 * Creates the search list and the query box with its listeners. The footer is added before
	 * setAdapter, which older ListView versions require.
	 */
	public void initSearch() {
		searchList = new ArrayList<ShowGoodsInfo>();
		searchJson = new ArrayList<JSONObject>();
		searchListView = (ListView) findViewById(R.id.moregoods);
		edit_query = (ClearEditText) findViewById(R.id.edit_query);
		edit_query.requestFocus();

		moreView = getLayoutInflater().inflate(R.layout.load, null);
		searchListAdapter = new SearchListAdapter(OutGoodsListMain.this,
				searchList);

		searchListView.addFooterView(moreView);
		searchListView.setAdapter(searchListAdapter);

		searchListView.setOnScrollListener(this);
		edit_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box, by hand or through setText(""), drops all search results and
				// paging and brings the goods list back.
				if (s.toString().equals("")) {

					iPageNum = 1;
					iPageCount = 1;
					iRowCount = 0;
					searchList.clear();
					searchJson.clear();
					searchListAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

				}
			}
		});
		edit_query.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A soft-keyboard action button sends no KeyEvent, so this branch submits even
				// empty text; the hardware Enter path submits only on key-up, once per press, and
				// refuses empty text.
				if (event == null) {

					listView.setVisibility(View.INVISIBLE);
					onEditTextSubmit(edit_query.getText().toString());
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (edit_query.getText().toString().equals("")) {
							Toast.makeText(OutGoodsListMain.this, "查询条件不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							listView.setVisibility(View.INVISIBLE);
							onEditTextSubmit(edit_query.getText().toString());
						}

					}
				}

				// Returning true consumes the action, so the keyboard's default handling does not
				// run as well.
				return true;
			}
		});

		searchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past the list size belong to the load-more footer and are
				// ignored.
				if (position >= searchList.size()) {
					return;
				}
				// The chosen item and its JSON are taken before the lists are cleared below;
				// clearing them first would lose the selection.
				ShowGoodsInfo showGoodsInfo = searchList.get(position);
				JSONObject jsonObject = searchJson.get(position);

				iPageCount = 1;
				iRowCount = 0;
				iPageNum = 1;
				searchList.clear();
				searchJson.clear();
				searchListAdapter.notifyDataSetChanged();
				searchListView.setVisibility(View.GONE);
				edit_query.setText("");
				edit_query.requestFocus();

				updateGoodsStatus(jsonObject, showGoodsInfo);

			}
		});
	}

	/**
	 * Creates the document-side lists, binds header views and wires the goods list, swipe delete,
	 * tap-to-edit and search-type spinner.
	 */
	public void init() {
		stagList = new ArrayList<ShowGoodsInfo>();
		outGoodsStr = new ArrayList<String>();
		haveGoods = new ArrayList<String>();
		oweList = new ArrayList<ShowGoodsInfo>();
		left_tv = (TextView) findViewById(R.id.main_left_tv);
		middle_tv = (TextView) findViewById(R.id.main_middle_tv);

		right_tv = (TextView) findViewById(R.id.main_right_tv);
		detail_tv = (TextView) findViewById(R.id.detail_tv);
		detail_rl = (RelativeLayout) findViewById(R.id.detail_rl);

		gou_money = (TextView) findViewById(R.id.gou_money);
		tui_money = (TextView) findViewById(R.id.tui_money);
		searchtype = (Spinner) findViewById(R.id.searchtype);

		listView = (GoodsListView) findViewById(R.id.listview);
		bottom_tv = (RelativeLayout) findViewById(R.id.bottom_tv);
		batch_toggle = (BatchTextView) findViewById(R.id.batch_toggle);

		left_tv.setText(userType);
		middle_tv.setText("出库单");
		// The customer picker is wired only when left_tvIsClick allows changing the customer.
		if (left_tvIsClick) {
			left_tv.setOnClickListener(this);
		}
		middle_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		detail_tv.setOnClickListener(this);
		// Restores the saved search type; the spinner's selection callback then sets searchNum and
		// the hint and saves the value again.
		searchtype.setSelection(typeSp.getInt("saleout", 2));
		detail_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		detail_tv.getPaint().setAntiAlias(true);// 抗锯齿

		// The batch toggle is shown when dj_sixteen is set, but its click flips dj_fourteen.
		if (sp.getBoolean("dj_sixteen", false)) {
			batch_toggle.setVisibility(View.VISIBLE);
			batch_toggle.setOnClickListener(this);
		} else {
			batch_toggle.setVisibility(View.GONE);
		}

		chuKuAdapter = new ChuKuAdapter(this, stagList);
		chuKuAdapter
				.setOnRightItemClickListener(new ChuKuAdapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int positon) {
						// Removes a swiped row from the view, the database (keyed by its strTime
						// and the document number) and stagList, then initData reloads the list
						// and totals.
						Log.e("listapp", "" + positon + " child:"
								+ listView.getChildAt(positon));

						// getChildAt counts only visible rows, so the adapter position is shifted
						// by the first visible position, e.g. row 12 with row 10 at the top is
						// child 2.
						listView.deleteItem(listView.getChildAt(positon
								- listView.getFirstVisiblePosition()));
						ShowGoodsInfo showGoodsInfo = stagList.get(positon);
						databaseDao.deleteOutGoodsData(
								showGoodsInfo.getStrTime(), kaidan.getKdno());
						stagList.remove(positon);
						chuKuAdapter.notifyDataSetChanged();
						listView.invalidateViews();
						initData(kaidan.getKdno(), false);// 显示金额

					}
				});
		listView.setAdapter(chuKuAdapter);
		// First load of any rows already stored for this document number, which also fills the
		// totals.
		initData(kaidan.getKdno(), false);// 显示金额

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a row leaves inspection mode before opening the editor.
				initCheck();

				// Remembered so that the editor's result message can replace this exact row in
				// stagList.
				selectIndex = position;
				ShowGoodsInfo showGoodsInfo = stagList.get(position);
				showGoodsInfo.setKdno(kaidan.getKdno());

				Dialog dialog = new EditGoodsDialogOut(OutGoodsListMain.this,
						handler, R.style.selectUserDialog, showGoodsInfo,
						saleList, salegoods);
				dialog.show();
			}

		});

		final SharedPreferences.Editor typeEditor = typeSp.edit();
		searchtype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Spinner positions map directly to query types; an unknown position leaves
				// searchNum unchanged but still saves it.
				switch (position) {
				case 0:
					searchNum = 0;
					edit_query.setHint("请扫描商品");
					break;
				case 1:// 查询名称1
					searchNum = 1;
					edit_query.setHint("请输入商品名称");
					break;
				case 2:// 查询条码2
					searchNum = 2;
					edit_query.setHint("请扫描商品条码");
					break;
				case 3:// 查询货号3
					searchNum = 3;
					edit_query.setHint("请输入商品货号");
					break;
				case 4:// 查询拼音4
					searchNum = 4;
					edit_query.setHint("请输入商品首字母");
					break;
				default:
					break;
				}
				typeEditor.putInt("saleout", searchNum);
				typeEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sets the static ChuKuAdapter.isYanhuo flag to 0; checkSubmit sets it to 1 before an
	 * inspection reload.
	 */
	private void initCheck() {

		ChuKuAdapter.isYanhuo = 0;
	}

	/**
	 * Adds a found article to the document. In order mode, goods on the order are counted up or
	 * inserted and marked matched (0) or different (2) with a shortfall, while goods not on the
	 * order (1) go to the editor or, after confirmation, to the add dialog. Direct entry only
	 * picks the editor or the add dialog. This relies on outGoodsStr matching stagList.
	 */
	public void updateGoodsStatus(JSONObject json, ShowGoodsInfo sg) {
		try {
			if (indexStr.equals("2"))// 当录入单据为选择导入销售订单
			{
				// Decides whether a scan counts as one box or one single unit.
				String bigBarCode = json.getString("cBigBarcode");
				if (salegoods.contains(json.getString("cGNo")
						+ json.getString("cStyleNo"))) {
					// The order line for this article, found through the parallel salegoods index.
					ShowGoodsInfo sg_copy = saleList.get(salegoods
							.indexOf(json.getString("cGNo")
									+ json.getString("cStyleNo")));// 原销售单中获取的商品
					sg_copy.setKdno(kaidan.getKdno());

					if (outGoodsStr.contains(json.getString("cGNo")
							+ json.getString("cStyleNo"))) {// 查找出库单中是否存在该商品
						float count = 0;
						int index = outGoodsStr.indexOf(sg_copy.getGoodsNo()
								+ sg_copy.getStyleNo());

						ShowGoodsInfo sg1 = stagList.get(index);
						// A scan of the big-package barcode adds one box when the box size is
						// non-zero; anything else adds one single. E.g. box size 12, 2 boxes and 3
						// singles, big barcode scanned: 3 boxes, count 3*12+3 = 39.
						if (!bigBarCode.equals("")
								&& sg1.getTwo_count() != 0.0f) {
							if (bigBarCode.equals(queryText)) {
								if (sg1.getTwo_count() != 0.0f) {
									sg1.setEditCount(sg1.getEditCount() + 1);
									count = sg1.getEditCount()
											* sg1.getTwo_count()
											+ sg1.getEditCountSingle();
								} else {
									sg1.setEditCountSingle(sg1
											.getEditCountSingle() + 1);
									count = sg1.getEditCountSingle();
								}

							} else {
								sg1.setEditCountSingle(sg1
										.getEditCountSingle() + 1);
								count = sg1.getEditCountSingle();
							}
						} else {
							sg1.setEditCountSingle(sg1.getEditCountSingle() + 1);
							count = sg1.getEditCountSingle();
						}

						// The count just computed decides the row's goods_type: return, purchase
						// or zero-price.
						setGoods_type(sg1, count);

						// Ordered and counted quantities are both in single units using the
						// document row's box size. E.g. order 2 boxes + 4 singles at size 12 is
						// 28; a count of 20 leaves a shortfall of 8, and a count of 39 gives
						// shortfall 0 but still status 2.
						float admin_num = sg_copy.getEditCount()
								* sg1.getTwo_count()
								+ sg_copy.getEditCountSingle();
						Log.e("check",
								"check"
										+ (sg_copy.getEditCount()
												* sg_copy.getTwo_count() + sg_copy
												.getEditCountSingle()));
						float this_num = sg1.getEditCount()
								* sg1.getTwo_count()
								+ sg1.getEditCountSingle();

						if (admin_num == this_num) {
							sg1.setNewgood(0);
							sg1.setOweCount(0);
						} else {
							float owe_num = admin_num - this_num;
							if (owe_num > 0) {
								sg1.setOweCount(owe_num);
							} else {
								sg1.setOweCount(0);
							}

							sg1.setNewgood(2);
						}
						Log.e("check", "" + sg_copy.getTwo_count() + " "
								+ sg1.getTwo_count() + "欠货状态"
								+ sg1.getOweCount());

						// strTime acts as the row key: the row gets a new timestamp, and
						// updateOutCount is given the old one to find the stored row.
						String oldTime = sg1.getStrTime();
						sg1.setStrTime("" + System.currentTimeMillis());
						databaseDao.updateOutCount(sg1, oldTime);

						// Reloading from the database rebuilds stagList and the totals from what
						// was just written.
						initData(kaidan.getKdno(), false);// 显示金额
					} else {
						// A first scan of an ordered article takes the order's price and keeps the
						// ordered box and single counts in the XiaoShou fields for display.
						sg.setEditPrice(sg_copy.getEditPrice());
						sg.setXiaoShouCount(sg_copy.getEditCount());
						sg.setXiaoShouCountSingle(sg_copy
								.getEditCountSingle());
						float count = 0;
						if ((!bigBarCode.equals("")) && sg.getTwo_count() != 0) {
							if (bigBarCode.equals(queryText)) {
								if (sg.getTwo_count() != 0) {
									sg.setEditCount(sg.getEditCount() + 1);
									count = sg.getEditCount()
											* sg.getTwo_count()
											+ sg.getEditCountSingle();
									Log.e("count",
											"bigcount:" + sg.getEditCount());
								} else {
									sg.setEditCountSingle(sg
											.getEditCountSingle() + 1);
									count = sg.getEditCountSingle();
								}

							} else {
								sg.setEditCountSingle(sg.getEditCountSingle() + 1);
								count = sg.getEditCountSingle();
							}
						} else {
							sg.setEditCountSingle(sg.getEditCountSingle() + 1);
							count = sg.getEditCountSingle();
						}// 小包装条码

						setGoods_type(sg, count);
						float admin_num = sg_copy.getEditCount()
								* sg.getTwo_count()
								+ sg_copy.getEditCountSingle();
						float this_num = sg.getEditCount() * sg.getTwo_count()
								+ sg.getEditCountSingle();
						// 判断后台返回的数据与本地大箱与小箱是否相同
						if (sg_copy.getTwo_count() == sg.getTwo_count()
								&& admin_num == this_num) {
							sg.setNewgood(0);
							sg.setOweCount(0);
						} else {
							float owe_num = admin_num - this_num;
							if (owe_num > 0) {
								sg.setOweCount(owe_num);
							} else {
								sg.setOweCount(0);
							}

							sg.setNewgood(2);
						}
						// The order line's send type is copied, because initData compares send
						// types with the local warehouse number.
						sg.setSendType(sg_copy.getSendType());
						Log.e("check", admin_num + ":" + this_num);

						sg.setKdno(kaidan.getKdno());
						Log.e("showgoodsinfo", kaidan.getKdno() + "");
						kaidan.setComname(userType);
						kaidan.setSaletype("出库单");
						kaidan.setSaleno(BaseApp.LOGINNO);
						kaidan.setComNo(userno);
						// Header fields are refreshed on each new row, with the sale time as
						// "yyyy-MM-dd HH:mm:ss".
						Date date = new Date();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						kaidan.setSaletime(simpleDateFormat.format(date));

						// Inserts the row under the document number, then updates the header's
						// delivery fields, and initData reloads the list.
						databaseDao.writeOutData(sg, kaidan);
						databaseDao.updateOutFhType(kaidan);
						initData(kaidan.getKdno(), false);// 显示金额
					}
				} else {
					// Marks goods that are absent from the order as extra (1) before either dialog
					// opens.
					sg.setNewgood(1);
					if (outGoodsStr.contains(sg.getGoodsNo() + sg.getStyleNo())) {
						ShowGoodsInfo showGoods = stagList.get(outGoodsStr
								.indexOf(sg.getGoodsNo() + sg.getStyleNo()));
						showGoods.setKdno(kaidan.getKdno());
						selectIndex = stagList.indexOf(showGoods);
						Dialog dialog1 = new EditGoodsDialogOut(
								OutGoodsListMain.this, handler,
								R.style.selectUserDialog, showGoods, saleList,
								salegoods);
						dialog1.show();
					} else {
						// Warns with tone 2. The positive button, labelled "否", does nothing; the
						// negative one, labelled "是", clears the search and opens the add dialog.
						baseApp.playMusic(OutGoodsListMain.this, 2);
						new AlertDialog.Builder(OutGoodsListMain.this)
								.setTitle("提示")
								.setMessage("原销售单没有该商品\n是否继续")
								.setPositiveButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setNegativeButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sg.setKdno(kaidan.getKdno());
												Log.e("showgoodsinfo",
														kaidan.getKdno() + "");
												iPageCount = 1;
												iRowCount = 0;
												iPageNum = 1;
												searchList.clear();
												searchListAdapter
														.notifyDataSetChanged();
												searchListView
														.setVisibility(View.GONE);
												Dialog dialog1 = new ShowGoodsDialogOut(
														OutGoodsListMain.this,
														handler,
														R.style.selectUserDialog,
														sg, kaidan);
												dialog1.show();
											}
										}).show();
					}

				}
			} else if (indexStr.equals("3"))// 录入单据直接录入
			{
				// Direct entry has no order, so every article is extra with no shortfall or
				// previous count, and an article already listed opens the editor instead of being
				// added twice.
				sg.setNewgood(1);
				sg.setOweCount(0);
				sg.setPreCount(0);
				if (outGoodsStr.contains(sg.getGoodsNo() + sg.getStyleNo())) {

					ShowGoodsInfo showGoods = stagList.get(outGoodsStr
							.indexOf(sg.getGoodsNo() + sg.getStyleNo()));
					selectIndex = stagList.indexOf(showGoods);
					Dialog dialog1 = new EditGoodsDialogOut(
							OutGoodsListMain.this, handler,
							R.style.selectUserDialog, showGoods, saleList,
							salegoods);
					dialog1.show();
				} else {
					Dialog dialog1 = new ShowGoodsDialogOut(
							OutGoodsListMain.this, handler,
							R.style.selectUserDialog, sg, kaidan);
					dialog1.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative count marks a return (1); otherwise a zero edit price gives -1, which both totals
	 * skip, and any other price gives a purchase (0). E.g. count 0 at price 5 gives 0.
	 */
	public void setGoods_type(ShowGoodsInfo sg1, float count) {
		if (count < 0) {
			sg1.setGoods_type(1);
		} else {
			if (sg1.getEditPrice() == 0) {
				sg1.setGoods_type(-1);
			} else {
				sg1.setGoods_type(0);
			}

		}
	}

	/**
	 * Reloads the document's rows from the database into stagList, resets the search box and
	 * totals, and with check true also builds the inspection lists. checkSubmit relies on this to
	 * fill lackGoods, newGoods, checkGoods and oweList.
	 */
	public void initData(int kdno, boolean check) {
		stagList.clear();
		haveGoods.clear();
		oweList.clear();
		searchListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		edit_query.setText("");
		queryText = "";
		gouMoney = 0.00f;
		tuiMoney = 0.00f;
		ArrayList<ShowGoodsInfo> dataList = databaseDao.readOutGoodsData("all", kdno,
				check);
		for (int i = 0; i < dataList.size(); i++) {

			ShowGoodsInfo sg = dataList.get(i);
			Log.e("newgoods", "new:" + sg.getNewgood());
			if (sg.getGoods_type() == 1) {
				// Line amount is price times total single units, e.g. price 2.5 with 3 boxes of 12
				// plus 4 singles is 40 units, which adds 100.
				tuiMoney += sg.getEditPrice()
						* (sg.getEditCount() * sg.getTwo_count() + sg
								.getEditCountSingle());
			} else if (sg.getGoods_type() == 0) {
				gouMoney += sg.getEditPrice()
						* (sg.getEditCount() * sg.getTwo_count() + sg
								.getEditCountSingle());
			}
			// Inspection pass: extra goods go into newGoods, order goods present on the document
			// into haveGoods, and mismatched rows (2) are counted, with those short of the order
			// added to oweList.
			if (check) {
				if (sg.getNewgood() == 1) {
					newGoods = newGoods + sg.getSalename() + "("
							+ sg.getGoodsColor() + " " + sg.getGoodsChima()
							+ "), ";
				}
				if (salegoods.contains(sg.getGoodsNo() + sg.getStyleNo())
						&& sg.getNewgood() != 1) {
					haveGoods.add(sg.getGoodsNo() + sg.getStyleNo());
				}

				Log.e("addcount", "addcount：" + sg.getNewgood());

				if (sg.getNewgood() == 2) {

					checkGoods += 1;
					if (sg.getOweCount() > 0) {
						oweList.add(sg);
					}

				}

				Log.e("nogoods", "nogoods" + ":" + lackGoods);
			}
			stagList.add(sg);

		}
		// Order lines missing from the document count as lacking only when their send type equals
		// the local warehouse number (preference "outNo", default "0"); their shortfall is the
		// full ordered quantity.
		if (check) {
			String cangku = sp.getString("outNo", "0");
			for (String saleno : salegoods) {
				if (!haveGoods.contains(saleno)) {
					Log.e("出库单仓库判断：", saleList.get(salegoods.indexOf(saleno))
							.getSendType() + " : 本地仓库:" + cangku);

					ShowGoodsInfo showGoodsInfo22 = saleList.get(salegoods
							.indexOf(saleno));
					if (showGoodsInfo22.getSendType().equals(cangku)) {
						String goodsStr = showGoodsInfo22.getSalename();
						lackGoods = lackGoods + goodsStr + "("
								+ showGoodsInfo22.getGoodsColor() + " "
								+ showGoodsInfo22.getGoodsChima() + ") , ";
						showGoodsInfo22.setOweCount(showGoodsInfo22
								.getEditCount()
								* showGoodsInfo22.getTwo_count()
								+ showGoodsInfo22.getEditCountSingle());
						oweList.add(showGoodsInfo22);
						Log.e("owelist", "stagList:" + oweList.size());
					}
				}
			}
		}
		if (!check)// 验货验条码错误不需要重置状态
		{
			initCheck();
		}
		// The adapter shares stagList, so notifying it shows the reloaded rows.
		chuKuAdapter.notifyDataSetChanged();
		gou_money.setText("" + BaseApp.FloatToInt(gouMoney));
		tui_money.setText("" + BaseApp.FloatToInt(tuiMoney));

	}

	/**
	 * Runs an inspection reload; if nothing is lacking, mismatched or extra, it goes straight to
	 * the send-type dialog, and otherwise it plays tone 2, shows the detail link and opens
	 * CheckGoodDialog with the results.
	 */
	public void checkSubmit() {
		lackGoods = "";
		checkGoods = 0;
		newGoods = "";
		ChuKuAdapter.isYanhuo = 1;
		initData(kaidan.getKdno(), true);
		if (lackGoods.equals("") && checkGoods == 0 && newGoods.equals("")) {
			OutSendTypeDialog co = new OutSendTypeDialog(this,
					R.style.selectUserDialog, stagList, handler, kaidan,
					oweList);
			co.show();
		}

		else {
			baseApp.playMusic(OutGoodsListMain.this, 2);
			detail_rl.setVisibility(View.VISIBLE);

			CheckGoodDialog dialog = new CheckGoodDialog(this,
					R.style.transportDialog, lackGoods, checkGoods, newGoods);

			dialog.setParam(handler, stagList, kaidan, oweList);

			dialog.show();

		}
	}

	/**
	 * outGoodsStr is rebuilt here so that its indexes match stagList when the reply reaches
	 * updateGoodsStatus.
	 */
	public void onEditTextSubmit(String query) {
		outGoodsStr.clear();
		for (int i = 0; i < stagList.size(); i++) {
			outGoodsStr.add(stagList.get(i).getGoodsNo()
					+ stagList.get(i).getStyleNo());
		}

		// While a query is still showing its progress dialog, a new submit is ignored, so only one
		// first-page request runs at a time.
		if (progressDialog.isShowing()) {
		} else {
			try {
				queryText = query;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("查询中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				JSONObject j = new JSONObject();
				j.put("strCompToken", BaseApp.UserSession);
				j.put("strCustNo", userno);
				j.put("strClassNo", "");
				j.put("strBrandNo", "");
				// Requests page iPageNum with 15 rows per page for the current customer; the reply
				// goes to handler.
				j.put("iQueryType", searchNum);
				j.put("strCondition", query);
				j.put("iPerPageRow", 15);
				j.put("iPageNum", iPageNum);
				j.put("strToken", "");
				AppNet appNet = new AppNet(handler);
				appNet.requestNet(j, "GetGdsList");
				// Clearing the box runs the TextWatcher's empty-text branch, which resets paging
				// to page 1 before the reply arrives; queryText keeps the query.
				edit_query.setText("");
				searchListView.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_query.getWindowToken(), 0); // 强制隐藏键盘

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_tv:
			// The picker returns the customer text in fields joined by "_": name, logistics
			// number, address, phone. E.g. "A_B_C" gives name A, logistics B, address C and an
			// empty phone. More than four fields leave userType as the whole text and the other
			// fields unchanged.
			Dialog dialog = new SelectUserDialog(this, R.style.selectUserDialog,
					userno, 0, new ChangeText() {

						@Override
						public void leftText(String userno1, String text) {
							Log.e("出库单", "text:" + text);
							userType = text;
							OutGoodsListMain.userno = userno1;
							String[] str = text.split("_");
							switch (str.length) {
							case 1:
								userType = str[0];
								wuliuNo = "";
								userAddress = "";
								userPhone = "";
								break;
							case 2:
								userType = str[0];
								wuliuNo = str[1];
								userAddress = "";
								userPhone = "";
								break;
							case 3:
								userType = str[0];
								wuliuNo = str[1];
								userAddress = str[2];
								userPhone = "";
								break;
							case 4:
								userType = str[0];
								wuliuNo = str[1];
								userAddress = str[2];
								userPhone = str[3];
								break;
							default:
								break;
							}
							left_tv.setText(text);
							// The header is then saved with delivery type 0 and an empty note, and
							// the header view shows the full picked text.
							kaidan.setComname(userType);
							kaidan.setComNo(OutGoodsListMain.userno);
							kaidan.setAddress(OutGoodsListMain.userAddress);
							kaidan.setWuliuNo(OutGoodsListMain.wuliuNo);
							kaidan.setFhtype(0);
							kaidan.setNote("");
							kaidan.setLinkphone(OutGoodsListMain.userPhone);
							databaseDao.updateOutUserType(kaidan);
						}

						@Override
						public void setText(String[] params) {

						}
					});
			dialog.show();
			break;
		case R.id.main_middle_tv:
			// The title click tells SaleOutMain's handler and closes this screen.
			baseHandler.sendEmptyMessage(SaleOutMain.handlerWhat);
			finish();
			break;
		case R.id.main_right_tv:
			// Submit is refused for the customer number "-" and for an empty document; order mode
			// inspects first, and direct entry goes straight to the send-type dialog.
			if (userno.equals("-")) {
				Toast.makeText(this, "请重新选择客户", Toast.LENGTH_SHORT).show();
			} else {
				if (stagList.size() != 0) {
					if (indexStr.equals("1") || indexStr.equals("2"))
					{
						checkSubmit();

					} else if (indexStr.equals("3"))
					{
						OutSendTypeDialog co = new OutSendTypeDialog(
								this,
								R.style.selectUserDialog,
								stagList,
								handler,
								kaidan, oweList);
						co.show();
					}
				} else {
					Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
				}

			}

			break;
		case R.id.detail_tv:
			// Shows the results of the last inspection again; before any inspection they are
			// empty.
			CheckGoodDialog dialog1 = new CheckGoodDialog(this,
					R.style.transportDialog, lackGoods, checkGoods, newGoods);
			dialog1.show();

			break;
		case R.id.batch_toggle:
			searchListView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = sp.edit();
			// Flips dj_fourteen and re-reads the preferences so that the background matches the
			// stored value.
			editor.putBoolean("dj_fourteen", !sp.getBoolean("dj_fourteen",
					false));
			editor.commit();
			sp = getSharedPreferences("cksettings", 0);
			if (sp.getBoolean("dj_fourteen", false)) {
				batch_toggle.setBackgroundResource(R.drawable.batch_open);
			} else {
				batch_toggle.setBackgroundResource(R.drawable.batch_close);
			}
			break;
		}

	}

	/**
	 * Recomputes the same two totals as initData, from stagList in memory and without reading the
	 * database, for use after a single row is replaced.
	 */
	public void showMoney() {// 显示总价
		tuiMoney = 0.00f;
		gouMoney = 0.00f;
		for (int i = 0; i < stagList.size(); i++) {

			ShowGoodsInfo sg = stagList.get(i);
			if (sg.getGoods_type() == 1) {
				tuiMoney += sg.getEditPrice()
						* (sg.getEditCount() * sg.getTwo_count() + sg
								.getEditCountSingle());
			} else if (sg.getGoods_type() == 0) {
				gouMoney += sg.getEditPrice()
						* (sg.getEditCount() * sg.getTwo_count() + sg
								.getEditCountSingle());
			}
		}
		gou_money.setText("" + BaseApp.FloatToInt(gouMoney));
		tui_money.setText("" + BaseApp.FloatToInt(tuiMoney));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		edit_query.requestFocus();
		// Back first drops the search results; it then dismisses a running query dialog, or brings
		// back a hidden goods list, or asks before leaving when the document has rows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iPageCount = 1;
			iRowCount = 0;
			iPageNum = 1;
			searchList.clear();
			searchJson.clear();
			searchListAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.GONE);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {

				if (listView.getVisibility() == View.INVISIBLE) {

					listView.setVisibility(View.VISIBLE);
				} else {

					if (stagList.size() != 0) {
						// The positive button, labelled "取消", stays on the screen; the negative
						// one, labelled "确定", notifies SaleOutMain and closes.
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("确定退出编辑")
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										})
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												baseHandler
														.sendEmptyMessage(SaleOutMain.GoodsMainfinsh);
												finish();
											}
										}).show();
					} else {

						baseHandler.sendEmptyMessage(SaleOutMain.GoodsMainfinsh);
						finish();

					}

				}
			}
			// Returning true stops the default back handling, so the screen closes only through
			// the paths above.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// First-page search reply: a string containing "网络状态" is a network message, "0000" a
			// connection failure and "0001" a request to log in again; anything else is parsed by
			// readJsonResult.
			if (msg.what == AppNet.strWhat) {

				try {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					Log.e("商品查询", "str: " + str);
					if (str.contains("网络状态")) {
						baseApp.playMusic(OutGoodsListMain.this, 4);
						BaseApp.showToast(OutGoodsListMain.this, str);
					} else if (str.equals("0000")) {
						baseApp.playMusic(OutGoodsListMain.this, 4);
						Toast.makeText(OutGoodsListMain.this, "网络连接失败，重试",
								Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {
						Toast.makeText(OutGoodsListMain.this, "请重新登录",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								OutGoodsListMain.this,
								LoginActiity.class);
						startActivity(intent);
					} else {
						boolean netResult = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (netResult) {
							iPageCount = json.getInt("iPageCount");
							iRowCount = json.getInt("iRowCount");
							Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount
									+ "  " + "总页数" + iPageCount);

							JSONArray jsonArray = json.getJSONArray("jsonGds");
							Log.e(BaseApp.INFOTAG + "搜索返回的结果数",
									"" + jsonArray.length());
							// Exactly one match is added at once through updateGoodsStatus; no
							// match gives a "not found" toast, and several matches open the pick
							// list through prepareData.
							if (jsonArray.length() == 1)// 输入完整条码扫描返回一行数值直接录入商品
							{
								baseApp.playMusic(OutGoodsListMain.this, 5);
								edit_query.setText("");
								searchListView.setVisibility(View.INVISIBLE);

								Log.i(BaseApp.INFOTAG + "单个商品信息", jsonArray
										+ "");

								JSONObject j = jsonArray.getJSONObject(0);
								ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
								showGoodsInfo.setGoodsNo(j.getString("cGNo"));
								showGoodsInfo.setSalename(j.getString("cGName"));
								showGoodsInfo.setSaleNum(j.getString("cGNum"));
								showGoodsInfo.setOne_danwei(j
										.getString("cBasicUnit"));
								showGoodsInfo.setGoodsSize(j
										.getString("cModel"));
								showGoodsInfo.setTwo_danwei(j
										.getString("cBigUnit"));
								showGoodsInfo.setTwo_count((float) j
										.getDouble("cContent"));
								showGoodsInfo.setOne_price(Float.parseFloat(j
										.getString("cWPrice")));
								showGoodsInfo.setTwo_price(Float
										.parseFloat(j.getString("cBPrice")));
								showGoodsInfo.setEditPrice(Float.parseFloat(j
										.getString("cWPrice")));
								showGoodsInfo.setStyleNo(j.getString("cStyleNo"));
								showGoodsInfo.setGoodsChima(j
										.getString("cSize"));
								showGoodsInfo.setGoodsColor(j
										.getString("cColor"));

								updateGoodsStatus(j, showGoodsInfo);

								iPageCount = 1;
								iRowCount = 0;
								iPageNum = 1;
								searchList.clear();
								searchJson.clear();
								searchListAdapter.notifyDataSetChanged();
								searchListView.setVisibility(View.GONE);
							} else if (jsonArray.length() == 0) {
								baseApp.playMusic(OutGoodsListMain.this, 4);
								Toast.makeText(OutGoodsListMain.this, "没有找到该商品",
										Toast.LENGTH_SHORT).show();

								edit_query.setText("");
								searchListView.setVisibility(View.INVISIBLE);

							} else {
								baseApp.playMusic(OutGoodsListMain.this, 3);
								prepareData(jsonArray);
							}
						} else {
							// On a failed reply the search is reset; "登录超时" opens the login
							// screen, and any other message is shown as a toast.
							baseApp.playMusic(OutGoodsListMain.this, 4);
							Log.i(BaseApp.INFOTAG + "搜索商品error",
									json.getString("strMsg"));
							String text = json.getString("strMsg");
							iPageNum = 1;
							iPageCount = 1;
							iRowCount = 0;
							searchList.clear();
							searchJson.clear();
							searchListAdapter.notifyDataSetChanged();
							searchListView.setVisibility(View.GONE);
							if (text.equals("登录超时")) {
								Intent intent = new Intent(
										OutGoodsListMain.this,
										LoginActiity.class);
								startActivity(intent);
							} else {
								BaseApp.showToast(OutGoodsListMain.this,
										"查询失败(S):" + text);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			else if (msg.what == ShowGoodsDialogOut.handleWhat) {
				// The add dialog reports the document number it wrote to; kaidan takes it over and
				// the list is reloaded for it.
				int kdstr = (Integer) msg.obj;
				kaidan.setKdno(kdstr);
				initData(kdstr, false);
			} else if (msg.what == EditGoodsDialogOut.handleWhat) {
				// The edited row is re-read by its strTime and put back at selectIndex. This index
				// was set when the row was tapped or its article scanned again.
				ShowGoodsInfo editSg = (ShowGoodsInfo) msg.obj;
				// Reading by strTime with document 0 should return the edited row first; an empty
				// result would throw at get(0).
				ArrayList<ShowGoodsInfo> dataList = databaseDao.readOutGoodsData(
						editSg.getStrTime(), 0, false);
				stagList.set(selectIndex, dataList.get(0));
				showMoney();
				initCheck();
				chuKuAdapter.notifyDataSetChanged();
			} else if (msg.what == ShowGoodsDialogOut.finishWhat
					|| msg.what == EditGoodsDialogOut.finishWhat) {
				// Either dialog closing clears the query box and hides the search list.
				edit_query.setText("");
				searchListView.setVisibility(View.INVISIBLE);
			}

			else if (msg.what == OutSendTypeDialog.sendTypeWhat) {
				Log.e("clear", "clear");
				// The document is finished: the view is emptied, the customer reset and a new
				// number drawn, then the screen closes and SaleOutMain is notified.
				initData(0, false);
				userType = "散客";
				userno = "HZ-1";
				userPhone = "";
				left_tv.setText(userType);
				kaidan = new Kaidan();
				kaidan.setKdno(databaseDao.getOutNo());
				finish();
				baseHandler.sendEmptyMessage(SaleOutMain.GoodsMainfinsh);

			} else if (msg.what == 6) {
				JSONObject str = (JSONObject) msg.obj;
				Log.e("蓝牙打印消息", "str:" + str);
				// A print request (what 6) fails at once when there is no print service or checkOs
				// returns true; either way the document is then closed through sendTypeWhat.
				if (MainActivity.printService == null
						|| MainActivity.printService.checkOs())
				{
					Toast.makeText(OutGoodsListMain.this, "打印失败", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(OutSendTypeDialog.sendTypeWhat);
				} else {
					printEsc(str);
				}

			}

		}
	};

	/**
	 * Builds the print payload from the passed header, the customer, stagList and the already
	 * formatted totals from the views. Success and failure both post sendTypeWhat, so the document
	 * closes either way; a JSONException stops before printing and posts nothing.
	 */
	public void printEsc(JSONObject str) {
		try {
			JSONObject printStr = new JSONObject();
			printStr.put("title", (sp.getString("printHead", "")) + "\n\n销售出库单");
			printStr.put("barCode", str.getString("barCode"));
			printStr.put("userName", userType);
			printStr.put("sendName", str.getString("sendName"));
			printStr.put("findName", str.getString("findName"));
			printStr.put("stagList", (Object) stagList);
			printStr.put("gouMoney", gou_money.getText().toString());
			printStr.put("tuiMoney", tui_money.getText().toString());
			boolean printFlag = MainActivity.printService.saleOutPrint(printStr);

			if (printFlag) {
				Toast.makeText(OutGoodsListMain.this, "打印完成", Toast.LENGTH_SHORT)
						.show();
				handler.sendEmptyMessage(OutSendTypeDialog.sendTypeWhat);
			} else {
				Toast.makeText(OutGoodsListMain.this, "打印失败", Toast.LENGTH_SHORT)
						.show();
				handler.sendEmptyMessage(OutSendTypeDialog.sendTypeWhat);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the next page to the search list. num walks the page from 0 while i only limits the
	 * loop to 15 passes; with fewer than 15 entries, each missing index throws a JSONException
	 * that is caught and skipped.
	 */
	private void loadMoreData(JSONArray jsonArray) {

		count = searchListAdapter.getCount(); // 定义加载多少条，下面代码中里面的变量i根据加载的项数累加
		int num = 0;
		for (int i = count; i < count + 15; i++) {
			try {
				JSONObject j = jsonArray.getJSONObject(num);
				showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(j.getString("cGName"));
				showGoodsInfo.setSaleNum(j.getString("cGNum"));
				showGoodsInfo.setGoodsNo(j.getString("cGNo"));
				showGoodsInfo.setGoodsSize(j.getString("cModel"));
				showGoodsInfo.setOne_danwei(j.getString("cBasicUnit"));

				showGoodsInfo.setOne_price(Float.parseFloat(j
						.getString("cWPrice")));
				showGoodsInfo.setTwo_price(Float
						.parseFloat(j.getString("cBPrice")));
				showGoodsInfo.setEditPrice(Float.parseFloat(j
						.getString("cWPrice")));
				showGoodsInfo.setTwo_count((float) j.getDouble("cContent"));
				showGoodsInfo.setSaleNum(j.getString("cGNum"));
				showGoodsInfo.setTwo_danwei(j.getString("cBigUnit"));
				showGoodsInfo.setStyleNo(j.getString("cStyleNo"));
				showGoodsInfo.setGoodsColor(j.getString("cColor"));
				showGoodsInfo.setGoodsChima(j.getString("cSize"));
				showGoodsInfo.setBarcode(j.getString("cBarcode"));
				showGoodsInfo.setBigBarcode(j.getString("cBigBarcode"));
				showGoodsInfo.setStyleNo(j.getString("cStyleNo"));
				num = num + 1;
				searchList.add(showGoodsInfo);
				searchJson.add(j);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// count now equals the rows loaded so far, which onScrollStateChanged compares with
		// iRowCount and lastItem.
		count = searchList.size();
		searchListAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the first page of candidates in place of the goods list. searchList is not cleared
	 * here, because the empty-text reset run by onEditTextSubmit has already emptied it; a row
	 * whose fields fail to parse is skipped.
	 */
	private void prepareData(JSONArray jsonArray) {
		searchListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		count = jsonArray.length();
		for (int i = 0; i < jsonArray.length(); i++) {
			ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
			try {
				JSONObject j = jsonArray.getJSONObject(i);
				showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(j.getString("cGName"));
				showGoodsInfo.setSaleNum(j.getString("cGNum"));
				showGoodsInfo.setGoodsNo(j.getString("cGNo"));
				showGoodsInfo.setOne_price(Float.parseFloat(j
						.getString("cWPrice")));
				showGoodsInfo.setOne_danwei(j.getString("cBasicUnit"));
				showGoodsInfo.setTwo_danwei(j.getString("cBigUnit"));
				showGoodsInfo.setGoodsColor(j.getString("cColor"));
				showGoodsInfo.setGoodsChima(j.getString("cSize"));
				showGoodsInfo.setGoodsSize(j.getString("cModel"));
				showGoodsInfo.setTwo_price(Float
						.parseFloat(j.getString("cBPrice")));
				showGoodsInfo.setEditPrice(Float.parseFloat(j
						.getString("cWPrice")));
				showGoodsInfo.setTwo_count((float) j.getDouble("cContent"));
				showGoodsInfo.setTwo_danwei(j.getString("cBigUnit"));
				showGoodsInfo.setBarcode(j.getString("cBarcode"));
				showGoodsInfo.setBigBarcode(j.getString("cBigBarcode"));
				showGoodsInfo.setStyleNo(j.getString("cStyleNo"));
				showGoodsInfo.setKdno(kaidan.getKdno());
				searchList.add(showGoodsInfo);
				searchJson.add(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		searchListView.setSelection(0);
		searchListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
		Log.i("test", "count" + count + "   最后的行数" + lastItem);
		moreView.setVisibility(View.VISIBLE);
		// Once the rows loaded reach the server's iRowCount there is nothing more to fetch, so a
		// toast appears after one second and the footer is hidden.
		if (count >= iRowCount) {
			Handler hander = new Handler();
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OutGoodsListMain.this,
							"亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
					moreView.setVisibility(View.GONE);
				}
			}, 1000);

		} else if (this.lastItem == count && scrollState == SCROLL_STATE_IDLE) {
			Log.i("goodslistmain", "拉到最底部");
			moreView.setVisibility(View.VISIBLE);
			// The page number is raised before the request; searchHandler lowers it again on
			// failure, so a retry asks for the same page.
			iPageNum += 1;
			JSONObject j1 = new JSONObject();

			try {
				j1.put("strCompToken", BaseApp.UserSession);
				j1.put("strCustNo", "");
				j1.put("strClassNo", "");
				j1.put("strBrandNo", "");
				j1.put("iQueryType", searchNum);
				j1.put("strCondition", queryText);
				j1.put("iPerPageRow", 15);
				j1.put("iPageNum", iPageNum);
				j1.put("strToken", "");
				// This request sends an empty customer number and its reply goes to searchHandler,
				// which appends instead of replacing.
				AppNet appNet2 = new AppNet(searchHandler);
				appNet2.requestNet(j1, "GetGdsList");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem
				+ "\nvisibleItemCount=" + visibleItemCount + "\ntotalItemCount"
				+ totalItemCount);
		// 计算最后一行的行数
		this.lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * Handles next-page replies with the same status strings as handler, except that a network
	 * error, connection failure or failed result lowers iPageNum so the page can be fetched again;
	 * a good reply is appended and the footer hidden.
	 */
	Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					String str = (String) msg.obj;

					if (str.contains("网络状态")) {
						iPageNum -= 1;
						baseApp.playMusic(OutGoodsListMain.this, 4);
						BaseApp.showToast(OutGoodsListMain.this, str);
					} else if (str.equals("0000")) {
						iPageNum -= 1;
						baseApp.playMusic(OutGoodsListMain.this, 4);
						Toast.makeText(OutGoodsListMain.this, "网络连接失败，重试",
								Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {
						Toast.makeText(OutGoodsListMain.this, "请重新登录",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								OutGoodsListMain.this,
								LoginActiity.class);
						startActivity(intent);
					} else {
						boolean netResult = baseApp.readJsonResult(str);

						JSONObject json = baseApp.getJson();
						Log.e("返回的商品信息", "返回的商品信息：" + json);

						if (netResult) {
							JSONArray jsonArray = json.getJSONArray("jsonGds");

							loadMoreData(jsonArray);
							moreView.setVisibility(View.GONE);
							Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
						} else {
							iPageNum -= 1;
							baseApp.playMusic(OutGoodsListMain.this, 4);
							BaseApp.showToast(OutGoodsListMain.this,
									"加载失败(S):" + json.getString("strMsg"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

}
