/*
 * Lets a user build a list of goods for label printing and submit it as one print task. Text typed
 * or scanned into the search field is sent as a GetGdsList request. A single hit is added at once;
 * several hits fill a pageable results list; each pick goes through save, which writes the row to
 * the local database under the order number held in kaidan. initData reloads the on-screen list
 * from that database for kaidan's number, and the count label shows its row count. Submitting
 * sends every row as an AddLabelPrint task, and the Handler fields share the paging counters, list
 * and kaidan with the listeners.
 */
package uimain;

import adapter.GoodsListdyAdapter;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.EditGoodsDialog;
import dialog.SendTypeDialog;
import dialog.ShowGoodsDialogBqdy;
import dialog.ShowGoodsDialogDbsq;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.GoodsListView;
import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;
import salelist.GoodsListMain;

import sortlistview.ClearEditText;

/**
 * The activity is its own click listener for the back and save labels, and its own scroll listener
 * for paging the results list.
 */
public class BqdySecond extends Activity implements View.OnClickListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

	/**
	 * Running total of requested quantities. It grows by each detail's cReqNum and by arg1 of the
	 * dialog-update message, and shrinks by a row's editPrice when that row is deleted.
	 */
	int sum;
	BaseApplication application;
	BaseHandler baseHandler;
	BaseApp baseApp ;
	AppNet appNet;
	boolean is_sq,is_ck,is_rk;
	GoodsListView listView;
	GoodsListdyAdapter listAdapter;
	TextView left_tv,middle_tv,right_tv;
	TextView gou_money, tui_money;
	Vibrator vibrator;
	/**
	 * Order header for the rows in the local database. A kdno of 0 means no number has been drawn
	 * yet; save and handler_list_cx draw one from getKdNo on first use.
	 */
	Kaidan kaidan = null;
	ListView searchListView;
	Ringtone r;
	ClearEditText searchView;
	/**
	 * Static, so these values outlive this instance. onCreate overwrites them from a passed-in
	 * kaidan, and onStop resets them.
	 */
	public static String userType = "散客";
	public static String userno = "HZ-1";
	Spinner searchtype;
	String from,to,psr,dpno_dr, dpno_dc, name_dr, name_dc,list_cNo,note;
	DatabaseDao databaseDao;
	SharedPreferences sp;
	ProgressDialog progressDialog;
   /** 0：扫描商品  1：商品名称  2：商品条码  3：商品货号  4：首字母 */
	public static int searchNum = 2;
	public static int handlerWhat = 0;
	 /**
	  * Position in list of the row being edited or incremented. A tap on the list or the duplicate
	  * lookup sets it; the confirm dialogs and the EditGoodsDialog branch of handler read it
	  * later.
	  */
	 public int selectIndex = 0;
	 float gouMoney = 0;
	 float tuiMoney = 0;
	 /**
	  * Paging state for search results. iPageNum is the page last asked for; iPageCount and
	  * iRowCount come from the reply read by handler. All three go back to 1, 1 and 0 whenever the
	  * results list is closed.
	  */
	 int iPageNum = 1;
	 int iPageCount = 1;
	 /**
	  * Last submitted search text, reused when the scroll listener asks for the next page.
	  */
	 String queryText = "";
	 int iRowCount = 0;
	ShowGoodsInfo showGoodsInfo;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, String>> listData;
	ArrayList<ShowGoodsInfo> list_cx;
	/**
	 * Rows shown in listView, in adapter order, so positions from clicks index it directly.
	 */
	ArrayList<ShowGoodsInfo> list ;
	ArrayList<ShowGoodsInfo> searchList;
	/**
	 * Holds goods number plus style number for each row of list, rebuilt on every
	 * onEditTextSubmit. Index i matches list row i as of that submit, which is how a repeat scan
	 * finds the row to increment. Goods A01 with style S1 gives the key A01S1.
	 */
	ArrayList<String> goodsStr;
	int intent_from;
//	调拨申请：1   调拨出库：2   调拨入库：3    出库清单：4  入库清单：5
TextView tv_hj;
	/**
	 * Receives the order-detail reply asked for by initmore. Each entry of jsonOrderDetail becomes
	 * a ShowGoodsInfo with cReqNum as its count; it is written to the local database and cReqNum
	 * is added to sum. The reply strings 0000 and 0001 lead to a failure toast and to the login
	 * screen.
	 */
	Handler handler_list_cx = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.obj.toString();
			if (result.equals("0000")) {
				Toast.makeText(BqdySecond.this, "获取信息失败", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("0001")) {
				startActivity(new Intent(BqdySecond.this, LoginActiity.class));
			} else {
				baseApp.readJsonResult(result);
				JSONObject jsonObject = baseApp.getJson();

				try {
					DatabaseDao databaseDao = new DatabaseDao(BqdySecond.this);
					JSONArray jsonArray = jsonObject.getJSONArray("jsonOrderDetail");
					for (int i = 0; i < jsonArray.length(); i++) {

							// The header is refreshed for every detail. Only a pass that still
							// sees kdno 0 draws a number, so later details see it as nonzero.
							if (kaidan.getKdno()==0){
								kaidan.setComname(GoodsListMain.userType);
								kaidan.setSaletype("货物清单");
								kaidan.setSaleno(BaseApp.LOGINNO);
								kaidan.setComNo(GoodsListMain.userno);
								Date date = new Date();
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								kaidan.setSaletime(formatter.format(date));
								kaidan.setKdno(databaseDao.getKdNo());
							}else {
								kaidan.setComname(GoodsListMain.userType);
								kaidan.setSaletype("货物清单");
								kaidan.setSaleno(BaseApp.LOGINNO);
								kaidan. setComNo(GoodsListMain.userno);
								Date date = new Date();
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								kaidan.setSaletime(formatter.format(date));
							}
							ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();

						JSONObject Object = (JSONObject) jsonArray.get(i);

							showGoodsInfo.setGoodsNo(Object.getString("cGNo"));
							showGoodsInfo.setSaleNum(Object.getString("cGNum"));
							showGoodsInfo.setSalename(Object.getString("cGName"));
							showGoodsInfo.setGoodsSize(Object.getString("sModel"));
							showGoodsInfo.setEditPrice(Object.getInt("cReqNum"));

							showGoodsInfo.setOne_danwei(Object.getString("cBasicUnit"));
							showGoodsInfo.setTwo_danwei(Object.getString("cBigUnit"));
							showGoodsInfo.setTwo_count(Object.getInt("cContent"));

							showGoodsInfo.setGoodsColor(Object.getString("cColor"));
							showGoodsInfo.setGoodsChima(Object.getString("cSize"));
							showGoodsInfo.setStyleNo(Object.getString("cStyleNo"));
							showGoodsInfo.setKdno(0);

						//添加到数据库
						databaseDao.writeDatasqd(showGoodsInfo);

						sum += Object.getInt("cReqNum");

						Log.e("写入成功",i+"");
					}
					// The list is reloaded only after the loop, so it shows every row written
					// above. A JSONException ends the loop and skips this reload.
					initData(kaidan.getKdno());
			tv_hj.setText(list.size()+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Receives the AddLabelPrint reply sent by up_rk, and dismisses the progress dialog that up
	 * showed before any other step.
	 */
	Handler handlera = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			String result = msg.obj.toString();
			if (result.equals("0000")) {
				Toast.makeText(BqdySecond.this, "获取信息失败", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("0001")) {

				startActivity(new Intent(BqdySecond.this, LoginActiity.class));
			} else {
				baseApp.readJsonResult(result);
				JSONObject jsonObject = baseApp.getJson();
				JSONArray jsonArray;



				try {
					// The result array is read from the top level of the raw reply text, not from
					// baseApp's parsed object.
					JSONObject jsonObject2 = new JSONObject(result);
					jsonArray = jsonObject2.getJSONArray("result");

					// Success means the second element of the reply's "result" array is true.
					if (jsonArray.getBoolean(1)) {

						// Stored rows are wiped on a worker thread while the success dialog is up.
						new Thread(new Runnable() {
							@Override
							public void run() {
								delect();
							}
						}).start();
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
						builder.setMessage("提交成功！");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {


								// Confirming hands result code 3, with extra result set to 123,
								// back to the caller before finishing.
								Intent intent = new Intent();
								intent.putExtra("result", 123);
								setResult(3, intent);
								finish();
								dialog.dismiss();
							}
						});
						AlertDialog dialog =  builder.create();
						dialog.show();
					} else {
						try {
							// strMsg is read from baseApp's parsed JSON. A login-timeout message
							// opens the login screen; any other failure only shows a toast.
							if (jsonObject.getString("strMsg").equals("登录超时")) {
								Intent intent = new Intent(
										BqdySecond.this,
										LoginActiity.class);
								startActivity(intent);


							} else {
								Toast.makeText(BqdySecond.this, "提交失败...", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};


	/**
	 * Sets up the order header and then the views. initSearch must run before init, because init's
	 * initData calls clostSearchView and its text watcher touches searchListView and
	 * searchListAdapter, which initSearch creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bqdysecond);
		application = (BaseApplication) getApplication();
		baseHandler = application.getHandler();
		list = new ArrayList<>();
		Intent intent = getIntent();
		boolean have = intent.getBooleanExtra("have",false);

		// With have set to true, the caller passes a Kaidan whose customer number and name replace
		// the static values. Otherwise a fresh header with kdno 0 is used until save draws a
		// number.
		if (have){
			kaidan= (Kaidan) intent.getSerializableExtra("kaidan");
			Log.e("kaidan",kaidan.getComname()+"");
			userno = kaidan.getComNo();
			userType = kaidan.getComname();
		}else {
			kaidan = new Kaidan();
			kaidan.setKdno(0);
		}
		databaseDao = new DatabaseDao(this);
		progressDialog = new ProgressDialog(this);
		baseApp = new BaseApp();
		// Runs before init, so initData reads the store after this wipe.
		delect();
		initSearch();
		init();

	}

	/**
	 * Asks for the details of order cNo, with handler_list_cx as receiver. intent_from 4 calls
	 * GetDeployApply, 5 calls GetDeployOut, and any other value sends nothing.
	 */
	public void initmore(String cNo) {
		appNet = new AppNet(handler_list_cx);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("strOrderId", cNo);
			jsonObject.put("strCompToken", BaseApp.UserSession);
			jsonObject.put("strToken","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (intent_from==4) {
			appNet.requestNet(jsonObject, "GetDeployApply");
		}else if (intent_from==5){
			appNet.requestNet(jsonObject, "GetDeployOut");
		}
	}

	/**
	 * Resets the shared static selections. onStop also runs when another activity covers this one,
	 * such as the login screen, so the reset happens then as well.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		BaseSale.checkItem=0;
		userno = "LZ-1";
		userType = "散客";
		BaseSale.list.clear();
	}

	/**
	 * Footer row under the search results, shown while another page loads.
	 */
	private View moreView;
	/**
	 * Adapter position of the last visible row in the results list, footer included, kept up to
	 * date by onScroll.
	 */
	private int lastItem;
	/**
	 * Number of results loaded so far. The footer sits at position count, so lastItem equal to
	 * count means the footer is on screen.
	 */
	private int count;
	SearchListAdapter searchListAdapter;
	/**
	 * Builds the results list, its footer and its pick handling. A picked result is saved with
	 * count 1, or offered as a +1 if its key is already in goodsStr.
	 */
	public void initSearch() {
		searchList = new ArrayList<>();
		searchListView = (ListView) findViewById(R.id.moregoods_dbsq);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		searchListAdapter = new SearchListAdapter(this, searchList);
		Log.e("errro", "" + searchListView + " + " + moreView);
		// Added before setAdapter, because older Android releases reject addFooterView once an
		// adapter is set.
		searchListView.addFooterView(moreView);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnScrollListener(this);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Positions at or past searchList.size() belong to the footer and are ignored.
				if (position >= searchList.size()) {
					return;
				}
				showGoodsInfo = searchList.get(position);
				// Picking a result closes the search: paging resets, the results are cleared and
				// the main list returns.
				iPageCount = 1;
				iRowCount = 0;
				iPageNum = 1;
				searchList.clear();
				searchListAdapter.notifyDataSetChanged();
				searchListView.setVisibility(View.GONE);
				clostSearchView();

				// With 50 or more rows already listed, any pick is refused, even one that would
				// only raise an existing row.
				if (list.size()>=50){
					AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
					builder.setMessage("单次打印数量不能超过50个");
					builder.setTitle("提示");
					builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog1 = builder.create();
					dialog1.show();
				}else  if (goodsStr.contains(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo())) {
					selectIndex = goodsStr.indexOf(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo());
					Log.e("selectIndex", selectIndex + "");
					ShowGoodsInfo Info = list.get(selectIndex);
					// The row's current count, kept in editPrice, is shown in the prompt and
					// raised by one if confirmed.
					int havaed = (int) Info.getEditPrice();
					vibrator = (Vibrator) BqdySecond.this.getSystemService(VIBRATOR_SERVICE);
					// A 100 ms pause, then 1500 ms of vibration; repeat index -1 plays the pattern
					// once.
					long[] morse = {100, 1500};
					vibrator.vibrate(morse, -1);
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					r.play();
					Log.e("selectIndex", selectIndex + "");
					AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
					builder.setMessage("该商品已扫描" + havaed + "次，是否+1？");
					builder.setTitle("提示");
					builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vibrator.cancel();
							r.stop();
							dialog.dismiss();
						}
					});
					// The button labelled 是 adds one and saves; the button labelled 否 only stops
					// the vibration and sound.
					builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vibrator.cancel();
							r.stop();
							ShowGoodsInfo Info = list.get(selectIndex);
							Info.setKdno(kaidan.getKdno());
							save(havaed + 1, Info);
							dialog.dismiss();
						}
					});
					AlertDialog dialog1 = builder.create();
					dialog1.show();
				} else {
					// A goods item not yet listed starts at count 1.
					save(1, showGoodsInfo);
				}
			}
		});

	}

	/**
	 * Binds the views and listeners and loads the stored rows for kaidan's number. It sets a title
	 * only for intent_from 1 to 5, and asks for order details only for 4 or 5.
	 */
	public void init() {
		list_cx = new ArrayList<>();
		goodsStr = new ArrayList<>();
		// Three boolean flags from the cksettings preferences go into is_sq, is_ck and is_rk.
		sp = getSharedPreferences("cksettings", 0);
		is_sq = sp.getBoolean("dj_three",false);
		is_ck = sp.getBoolean("dj_four",false);
		is_rk = sp.getBoolean("dj_five",false);
		middle_tv = (TextView) findViewById(R.id.tv_db_title);
		left_tv = (TextView) findViewById(R.id.tv_dbsqsback);
		right_tv = (TextView) findViewById(R.id.tv_dbsqssave);
		gou_money = (TextView) findViewById(R.id.tv_dbsqshj);
		tv_hj = (TextView) findViewById(R.id.tv_dbsqshj);
		searchView = (ClearEditText) findViewById(R.id.search_dbsq);
		searchtype = (Spinner) findViewById(R.id.searchtype_dbsq);
		listView = (GoodsListView) findViewById(R.id.listview_dbsq);

		// 标题
		if (intent_from==1){
			middle_tv.setText("调拨申请");
		}else if (intent_from==2){
			middle_tv.setText("调拨出库");
		}else if (intent_from==3){
			middle_tv.setText("调拨入库");
		}else if(intent_from==4){
			middle_tv.setText("出库清单");
		}else if(intent_from==5){
			middle_tv.setText("入库清单");
		}

		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field resets paging, hides the results and brings back the main
				// list.
				if (s.toString().equals("")) {
					iPageNum = 1;
					iPageCount = 1;
					iRowCount = 0;
					searchList.clear();
					searchListAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// A null event comes from an editor action such as the keyboard's done key. A
				// hardware Enter is acted on only at key up, so one press submits once. Returning
				// true consumes both.
				if (event == null) {
					listView.setVisibility(View.INVISIBLE);
					onEditTextSubmit(searchView.getText().toString());
				} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					listView.setVisibility(View.INVISIBLE);
					onEditTextSubmit(searchView.getText().toString());
				}
				return true;
			}
		});

		// Starts on search type 2, matching the initial searchNum.
		searchtype.setSelection(2);



		listAdapter = new GoodsListdyAdapter(this, list);
		listAdapter.setOnRightItemClickListener(new GoodsListdyAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// getChildAt counts only visible children, so the adapter position is shifted by
				// the first visible position. Position 12 with row 10 at the top gives child 2.
				listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
				ShowGoodsInfo showGoodsInfo1 = list.get(position);
				sum= (int) (sum-showGoodsInfo1.getEditPrice());
						tv_hj.setText(list.size()+"");
				// The database row is found by strTime and the order number; then the same
				// position is removed from list.
				databaseDao.deleteGoodsDatasqd(showGoodsInfo1.getStrTime(),kaidan.getKdno());
				list.remove(position);
				listAdapter.notifyDataSetChanged();
				// 刷新listview
				listView.invalidateViews();
				tv_hj.setText(list.size()+"");
			}
		});
		listView.setAdapter(listAdapter);
		initData(kaidan.getKdno());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Kept so the EditGoodsDialog reply can replace this row in place.
				selectIndex = position;
				Log.e("selectIndex1",selectIndex+"");
				ShowGoodsInfo showGoodsInfo = list.get(position);
		showGoodsInfo.setKdno(kaidan.getKdno());

				ShowGoodsDialogBqdy showGoodsDialog = new ShowGoodsDialogBqdy(BqdySecond.this, handler, R.style.selectUserDialog, showGoodsInfo,kaidan,from,to,2);
				showGoodsDialog.show();
			}
		});

		searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				// The chosen position becomes searchNum, which every GetGdsList request sends as
				// iQueryType; the hint follows the type.
				switch (position) {
					case 0: searchNum = 0; searchView.setHint("请扫描商品"); break;
					case 1: searchNum = 1; searchView.setHint("请输入商品名称"); break;
					case 2: searchNum = 2; searchView.setHint("请扫描商品条码"); break;
					case 3: searchNum = 3; searchView.setHint("请输入商品货号"); break;
					case 4: searchNum = 4; searchView.setHint("请扫描商品首字母"); break;
					default: break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (intent_from==4 || intent_from==5){
			initmore(list_cNo);
		}
	}

	/**
	 * Rebuilds goodsStr from list. Unless a request is pending (progress dialog showing), it asks
	 * GetGdsList for page iPageNum at 15 rows per page, with handler as receiver. While a request
	 * is pending the query is dropped. The field is cleared and the keyboard hidden so the next
	 * scan starts empty.
	 */
	public void onEditTextSubmit(String query) {
		goodsStr.clear();
		for (int i=0;i<list.size();i++){
			goodsStr.add(list.get(i).getGoodsNo()+list.get(i).getStyleNo());
		}
		if (!progressDialog.isShowing()) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Kept so later pages ask for the same condition.
				queryText = query;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("查询中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				jsonObject.put("strCompToken", BaseApp.UserSession);
				jsonObject.put("strCustNo", "");
				jsonObject.put("strClassNo", "");
				jsonObject.put("strBrandNo", "");
				jsonObject.put("iQueryType", searchNum);
				jsonObject.put("strCondition", query);
				jsonObject.put("iPerPageRow", 15);
				jsonObject.put("iPageNum", iPageNum);
				jsonObject.put("strToken","");
				//2为条码查询
				AppNet appNet = new AppNet(handler);
				appNet.requestNet(jsonObject, "GetGdsList");
				searchView.setText("");
				searchListView.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces list with the rows stored for order kdno, read with the selector all, and hides the
	 * results. The label shows the row count, not the total quantity.
	 */
	public void initData(int kdno) {
		list.clear();
		 clostSearchView();
		ArrayList<ShowGoodsInfo> sqDatas = databaseDao.readGoodsDatasqd("all",kdno);
		for (int i = 0; i < sqDatas.size(); i++) {
			ShowGoodsInfo showGoodsInfo1 = sqDatas.get(i);
			list.add(showGoodsInfo1);
		}
		listAdapter.notifyDataSetChanged();

		tv_hj.setText(list.size()+"");
	}

	/**
	 * Back asks for confirmation when rows exist and wipes the store only after confirming; with
	 * no rows it just finishes. Save refuses an empty list and otherwise asks before calling up.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dbsqsback: // 返回
			if (list.size()!=0) {
				AlertDialog dialog = new AlertDialog.Builder(BqdySecond.this)
						.setTitle("提示")
						.setMessage("确定退出编辑")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 关闭当前页面
								new Thread(new Runnable() {
									@Override
									public void run() {
										delect();
									}
								}).start();
								dialog.dismiss();
								finish();
								}
						} )
						.setNegativeButton("取消", null).show();
			}else {
				finish();
			}
			break;
		case R.id.tv_dbsqssave:
			if (list.size()==0){
				Toast.makeText(BqdySecond.this,"请选择商品",Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
				builder.setMessage("确定提交？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						up();
						dialog.dismiss();


					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog1 = builder.create();
				dialog1.show();
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog cannot be dismissed by an outside touch; handlera closes it when the
	 * reply arrives.
	 */
	public void up() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交订单...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		up_rk();
	}


	/**
	 * Sends every row of list as one AddLabelPrint task, with handlera as receiver. Each detail
	 * carries the goods number, the style number and the row's count as iCopies. The header
	 * carries the department and login numbers from BaseApp.
	 */
	public void up_rk() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cGNo", list.get(i).getGoodsNo());

				// org.json's getString turns a JSON null into the text null, and that text is sent
				// as an empty style number.
				if (!list.get(i).getStyleNo().equals("null")){
					jsonObject.put("cStyleNo", list.get(i).getStyleNo());

				}else {
					jsonObject.put("cStyleNo", "");
				}
				// editPrice holds the scanned count here, set by save or from cReqNum.
				jsonObject.put("iCopies", list.get(i).getEditPrice());
				jsonObject.put("iCopies2", 0);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		appNet = new AppNet(handlera);
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			System.currentTimeMillis();
			jsonObject2.put("cId", "");
			jsonObject2.put("cTaskType", "2023");
			jsonObject2.put("cDepNo", BaseApp.DEPNO);
			jsonObject2.put("cMkUserNo", BaseApp.LOGINNO);
			jsonObject.put("strCompToken", BaseApp.UserSession);
			jsonObject.put("jsonTaskHead", jsonObject2);
			jsonObject.put("jsonTaskDetail", jsonArray);
			jsonObject.put("strToken","");
			appNet.requestNet(jsonObject, "AddLabelPrint");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from onCreate, from both confirmed exit dialogs and after a successful submit.
	 */
	public void delect() {
		databaseDao.deleteSaleDatadbq();
	}

	/**
	 * Makes the same request as onEditTextSubmit, but leaves goodsStr and the field untouched.
	 * Returning false lets the SearchView carry on with its default action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		//2为条码查询
		if (!progressDialog.isShowing()) {
			JSONObject jsonObject = new JSONObject();
			try {
				queryText = query;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("查询中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				jsonObject.put("strCompToken", BaseApp.UserSession);
				jsonObject.put("strCustNo", "");
				jsonObject.put("strClassNo", "");
				jsonObject.put("strBrandNo", "");
				jsonObject.put("iQueryType", searchNum);
				jsonObject.put("strCondition", query);
				jsonObject.put("iPerPageRow", 15);
				jsonObject.put("iPageNum", iPageNum);
				jsonObject.put("strToken","");
				AppNet appNet = new AppNet(handler);
				appNet.requestNet(jsonObject, "GetGdsList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * An emptied query resets paging and hides the results; returning true marks the change as
	 * handled.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.equals("")) {
			iPageNum = 1;
			iPageCount = 1;
			iRowCount = 0;
			searchList.clear();
			searchListAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.GONE);
		}
		return true;
	}


	/**
	 * Back closes whatever is on top, in this order: a pending request's progress dialog, then the
	 * search results, and only then the offer to leave. Every Back press also resets paging and
	 * clears the results.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iPageCount = 1;
			iRowCount = 0;
			iPageNum = 1;
			searchList.clear();
			searchListAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.GONE);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else if (listView.getVisibility() == View.INVISIBLE) {
				listView.setVisibility(View.VISIBLE);
				searchView.setFocusable(true);
				searchView.setFocusableInTouchMode(true);
			} else {
				if (list.size()!=0) {
					AlertDialog dialog = new AlertDialog.Builder(BqdySecond.this)
							.setTitle("提示")
							.setMessage("确定退出编辑")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 关闭当前页面
									new Thread(new Runnable() {
										@Override
										public void run() {
											delect();
										}
									}).start();
									dialog.dismiss();
									finish();
								}
							} )
							.setNegativeButton("取消", null).show();
				}else {
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_F10 || keyCode == KeyEvent.KEYCODE_F11) {

			// F9 to F11 only move focus to the search field.
			searchView.requestFocus();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back and F9-F11 are consumed; other keys get the default handling above.
		return true;
	}

	/**
	 * Main receiver, told apart by msg.what. It takes search replies from GetGdsList, the messages
	 * posted by save, and the dialog messages.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) { // 得到查询商品的数据
				try {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					if (str.equals("0000")) {
						baseApp.playMusic(BqdySecond.this, 4);
						Toast.makeText(BqdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {
						startActivity(new Intent(BqdySecond.this, LoginActiity.class));
					} else {
						// flag is baseApp's verdict on the reply. The paging totals are read
						// before the goods array.
						boolean flag = baseApp.readJsonResult(str);
						JSONObject jsonObject = baseApp.getJson();
						if (flag) {
							iPageCount = jsonObject.getInt("iPageCount");
							iRowCount = jsonObject.getInt("iRowCount");
							Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "" + "  总页数" + iPageCount);
							JSONArray jsonArray = jsonObject.getJSONArray("jsonGds");
							Log.e(BaseApp.INFOTAG + "搜索返回的结果数", "" + jsonArray.length());
							// Exactly one hit is added without showing the results list. Zero hits
							// give a toast, and several fill the results list for picking.
							if (jsonArray.length() == 1) {
								Log.i(BaseApp.INFOTAG + "单个商品信息", "" + jsonArray);
								JSONObject object = jsonArray.getJSONObject(0);
								showGoodsInfo = new ShowGoodsInfo();
								showGoodsInfo.setGoodsNo(object.getString("cGNo"));
								showGoodsInfo.setSalename(object.getString("cGName"));
								showGoodsInfo.setGoodsSize(object.getString("cModel"));
								showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
								showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
								showGoodsInfo.setOne_price(Float.parseFloat(object.getString("cWPrice")));
								showGoodsInfo.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
								showGoodsInfo.setTwo_count(object.getInt("cContent"));
								showGoodsInfo.setSaleNum(object.getString("cGNum"));
								showGoodsInfo.setGoodsColor(object.getString("cColor"));
								showGoodsInfo.setGoodsChima(object.getString("cSize"));
								showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
								showGoodsInfo.setKdno(kaidan.getKdno());
								Log.e("showgoodsinfo",kaidan.getKdno()+"");
								iPageCount = 1;
								iRowCount = 0;
								iPageNum = 1;
								searchList.clear();
								searchListAdapter.notifyDataSetChanged();
								searchListView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								// 先判断是否重复然后再添加
								if (list.size()>=50){
									AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
									builder.setMessage("单次打印数量不能超过50个");
									builder.setTitle("提示");
									builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog dialog = builder.create();
									dialog.show();
								}else {
									if (goodsStr.contains(showGoodsInfo.getGoodsNo()+showGoodsInfo.getStyleNo())) {
										selectIndex = goodsStr.indexOf(showGoodsInfo.getGoodsNo()+showGoodsInfo.getStyleNo());
										Log.e("selectIndex", selectIndex +"");
										ShowGoodsInfo Info = list.get(selectIndex);
										// Held as a float and cast to int when raised, so 3.0
										// becomes 4.
										float havaed = Info.getEditPrice();
										vibrator = (Vibrator) BqdySecond.this.getSystemService(VIBRATOR_SERVICE);
										long[] morse = {100, 1500};   // OFF/ON
										vibrator.vibrate(morse, -1);
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										r = RingtoneManager.getRingtone(getApplicationContext(), notification);
										r.play();
										Log.e("selectIndex", selectIndex +"");
										AlertDialog.Builder builder = new AlertDialog.Builder(BqdySecond.this);
										builder.setMessage("该商品已扫描" + havaed + "次，是否+1？");
										builder.setTitle("提示");
										builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												vibrator.cancel();
												r.stop();
												dialog.dismiss();
											}
										});
										builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												vibrator.cancel();
												r.stop();
												ShowGoodsInfo Info = list.get(selectIndex);
												Info.setKdno(kaidan.getKdno());
												save((int) havaed + 1, Info);
												dialog.dismiss();
											}
										});
										AlertDialog dialog = builder.create();
										dialog.show();
									}else{
										save(1,showGoodsInfo);
									}
									// Runs right after any dialog is shown, so the main list is
									// visible behind it.
									clostSearchView();
								}

							} else {
								if (jsonArray.length() == 0) {
									baseApp.playMusic(BqdySecond.this, 2);
									Toast.makeText(BqdySecond.this, "没有找到这个商品", Toast.LENGTH_SHORT).show();
									searchView.setText("");
                                    searchListView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
								} else {
									baseApp.playMusic(BqdySecond.this, 3);
									moreView.setVisibility(View.VISIBLE);
									prepareData(jsonArray);
								}
							}
						} else {
							baseApp.playMusic(BqdySecond.this, 4);
							iPageNum = 1;
							iPageCount = 1;
							iRowCount = 0;
							searchList.clear();
							searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
							Toast.makeText(BqdySecond.this, "没有找到该商品", Toast.LENGTH_SHORT).show();
							if (jsonObject.getString("strMsg").equals("登录超时")) {
								Intent intent = new Intent(BqdySecond.this, LoginActiity.class);
								startActivity(intent);
							} else {
								Toast.makeText(BqdySecond.this, "查询失败...", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what== ShowGoodsDialogDbsq.handleWhat){

						//更新列表

				int kd = (int) msg.obj;
				// For this message, obj carries the order number and arg1 the quantity to add to
				// sum. The header takes the number, and the list is reloaded for it.
				sum += msg.arg1;
				tv_hj.setText(list.size()+"");
				kaidan.setKdno(kd);
					initData(kd);

			}else if (msg.what==EditGoodsDialog.handleWhat){

				ShowGoodsInfo showGoodsInfo = (ShowGoodsInfo) msg.obj;
				// The edited row is read back by strTime with kdno 0. save stamps a new strTime
				// just before posting this message, so the lookup uses that fresh key.
				ArrayList<ShowGoodsInfo> list1 = databaseDao.readGoodsDatasqd(showGoodsInfo.getStrTime(),0);
				// Replaces the row at selectIndex. On an empty list it inserts instead, which
				// works only when selectIndex is 0.
				if (list.size()!=0){
					list.set(selectIndex,list1.get(0));
				}else {
					list.add(selectIndex,list1.get(0));
				}
				tv_hj.setText(list.size()+"");
				listAdapter.notifyDataSetChanged();
			}else if (msg.what==ShowGoodsDialogDbsq.finishWhat){
				Log.e("123","123");
				clostSearchView();

            }else if (msg.what==EditGoodsDialog.finishWhat){
				Log.e("123","123");
				clostSearchView();

			}else if (msg.what==SendTypeDialog.sendTypeWhat){
				// Reloads the rows stored under order number 0.
				initData(0);
            }else if (msg.what==666){

			}
		}
	};

	/**
	 * Receives the later pages asked for by onScrollStateChanged. Any failure steps iPageNum back
	 * by one, so the next stop at the footer asks for the same page again.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				try {
					String str = (String) msg.obj;
					if (str.equals("0000")) {
						iPageNum--;
						Toast.makeText(BqdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {
						iPageNum--;
						startActivity(new Intent(BqdySecond.this, LoginActiity.class));
					} else {
						boolean flag = baseApp.readJsonResult(str);
						JSONObject jsonObject = baseApp.getJson();
						if (flag) {
							JSONArray jsonArray = jsonObject.getJSONArray("jsonGds");
							loadMoreData(jsonArray); // 加载更多
							moreView.setVisibility(View.GONE);
							// count now equals the number of results loaded. Once it reaches
							// iRowCount, the user is told that no more are left.
							if (count >= iRowCount) {
								Toast.makeText(BqdySecond.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
								moreView.setVisibility(View.GONE);
							}
							Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
						} else {
							iPageNum--;
							Toast.makeText(BqdySecond.this, "加载失败，请重新加载。。。", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Appends up to 15 results from a page reply. A shorter page makes the remaining getJSONObject
	 * calls throw; each is caught, so only the rows present are added. count is then taken from
	 * searchList.
	 */
	private void loadMoreData(JSONArray jsonArray) {
		count = searchListAdapter.getCount(); // 集合的长度
		int j = 0;
		for (int i = count; i < count + 15; i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(j++);
				showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(jsonObject.getString("cGName"));
				showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
				showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
				showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
				showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
				showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
				showGoodsInfo.setTwo_count(jsonObject.getInt("cContent"));
				showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
				showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
				showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
				showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
				showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
				searchList.add(showGoodsInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		count = searchList.size();
		searchListAdapter.notifyDataSetChanged();
	}


	/**
	 * 对搜索结果进行处理
	 */
	private void prepareData(JSONArray jsonArray) {
		// Shows the first page of several hits in place of the main list. count becomes the hit
		// count so the footer check in onScrollStateChanged lines up. Each hit carries kaidan's
		// number so a pick is saved under it.
		searchListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		count = jsonArray.length(); // 刷新时候的长度
		for (int i = 0; i < jsonArray.length(); i++) {
			showGoodsInfo = new ShowGoodsInfo();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(jsonObject.getString("cGName"));
				showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
				showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
				showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
				showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
				showGoodsInfo.setTwo_count(jsonObject.getInt("cContent"));
				showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
				showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
				showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
				showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
				showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
				showGoodsInfo.setKdno(kaidan.getKdno());
				searchList.add(showGoodsInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Scrolls back to the top so the new hits start in view.
		searchListView.setSelection(0);
		searchListAdapter.notifyDataSetChanged();
	}


	/**
	 * 写入数据库并刷新界面
	 */
	public void save(int havaed,ShowGoodsInfo showGoodsInfo) {
		// Stores a count for a goods row. A count of 1 is treated as a new row and written with
		// writeDatasqd. Any other count updates the row found by its old strTime and stamps a new
		// one. Either way, a message to handler refreshes the screen.
		DatabaseDao databaseDao = new DatabaseDao(this);
		showGoodsInfo.setEditPrice(havaed);
		showGoodsInfo.setKdno(kaidan.getKdno());
		// Header fields are refreshed on every save; a new order number is drawn only while kdno
		// is still 0.
		if (kaidan.getKdno()==0){
			kaidan.setComname(GoodsListMain.userType);
			kaidan.setSaletype("调拨申请单");
			kaidan.setSaleno(BaseApp.LOGINNO);
			kaidan. setComNo(GoodsListMain.userno);
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			kaidan.setSaletime(formatter.format(date));
			kaidan.setKdno(databaseDao.getKdNo());
		}else {
			kaidan.setComname(GoodsListMain.userType);
			kaidan.setSaletype("调拨申请单");
			kaidan.setSaleno(BaseApp.LOGINNO);
			kaidan. setComNo(GoodsListMain.userno);
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			kaidan.setSaletime(formatter.format(date));
		}
		Message message = new Message();
		if (havaed == 1) {
			databaseDao.writeDatasqd(showGoodsInfo);
			// Posted with what 3 and obj 0, so it is taken by the handler branch whose constant
			// equals 3.
			message.what = 3;
				message.obj = 0;

				handler.sendMessage(message);
		} else {
			// The old strTime is the key of the row to update. The current time in milliseconds
			// becomes its new key, and handler reads the row back with it.
			String strTime = showGoodsInfo.getStrTime();
			showGoodsInfo.setStrTime(System.currentTimeMillis() + "");
			databaseDao.updateGoodsDatadb(showGoodsInfo, strTime);
			message.what = EditGoodsDialog.handleWhat;
			message.obj = showGoodsInfo;
			handler.sendMessage(message);
		}
	}







	/**
	 * Loads the next page when scrolling stops with the footer on screen and pages remain.
	 * Example: 15 results sit at positions 0 to 14, with the footer at 15. Showing rows 8 to 15
	 * gives lastItem 15, equal to count, so page 2 is asked for through searchHandler.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
		Log.i("test", "count" + count + "   最后的行数" + lastItem);
		if (lastItem == count && scrollState == SCROLL_STATE_IDLE && iPageNum < iPageCount) {
			Log.i("goodslistmain", "拉到最底部");
			moreView.setVisibility(View.VISIBLE);
			// Raised before the request is sent; searchHandler steps it back on failure.
			iPageNum += 1;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("strCompToken", BaseApp.UserSession);
				jsonObject.put("strCustNo", "");
				jsonObject.put("strClassNo", "");
				jsonObject.put("strBrandNo", "");
				jsonObject.put("iQueryType", searchNum);
				jsonObject.put("strCondition", queryText);
				jsonObject.put("iPerPageRow", 15);
				jsonObject.put("iPageNum", iPageNum);
				jsonObject.put("strToken","");
				AppNet appNet = new AppNet(searchHandler);
               appNet.requestNet(jsonObject, "GetGdsList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem + "\nvisibleItemCount=" + visibleItemCount
				+ "\ntotalItemCount" + totalItemCount);
		// Position of the last visible row: first visible 8 with 8 rows visible gives 15.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Swaps the results list for the main list. Callers reset the paging state themselves where
	 * needed.
	 */
	public void clostSearchView() {
		searchListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

}
