/*
 * Runs one stocktaking task: it downloads the task's goods page by page into the local database,
 * then lets the user search those goods, count them and submit the counts. downData sends a page
 * request whose reply reaches downHandler, which saves the task header in pandsettings, stores
 * each page through databaseDao and asks for the next page until the page count is reached. Only
 * after that (or when the stored task id matches the server's) are the search and counted lists,
 * their adapters and pandGoodStr created. Searches and count changes go through databaseDao, and
 * initData rebuilds the counted list from it. submit sends every counted row and clears the counts
 * when the server accepts them.
 */
package pandian;

import adapter.GoodsListAdapger;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.CustomProgressBar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import database.DatabaseDao;

import dialog.PandGoodInfo;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点界面
 */

public class PandianTask extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, View.OnFocusChangeListener {
	/**
	 * Passed to DatabaseDao as its second constructor argument in onCreate.
	 */
	public static final String TAG = "PandianTask";
	// 变量
	private BaseApp baseApp;
	/**
	 * Receives this activity through addActivity in onCreate.
	 */
	BaseApplication application;
	/**
	 * Created on the first downData call and reused for every later page request; submit builds
	 * its own AppNet bound to submitHandler instead.
	 */
	private AppNet appNet;// 联网对象
	/**
	 * Holds the current task header: panId, cDepotNo, cInDepNo, cMkUserNo, cMkUserName and
	 * cTotalNum. clearData blanks panId and cDepotNo.
	 */
	private SharedPreferences pandsettings; // 盘点数据
	private DatabaseDao databaseDao; // 数据库
	/**
	 * Only the yj_five flag is read here: when it is true, choosing a good that is already counted
	 * opens the PandGoodInfo dialog instead of adding one to its count.
	 */
	private SharedPreferences sp; // 出库的数据

	// 模糊查询
	private int lastItem, count;
	/**
	 * Shows search results with the moreView footer; it stays hidden until queryData makes it
	 * visible.
	 */
	private ListView moreListView;
	private SearchListAdapter queryAdapter;
	/**
	 * Gathers results across search pages; it is cleared when a new search is typed. Null until
	 * isOldList or the end of the download creates it.
	 */
	private ArrayList<ShowGoodsInfo> queryList;
	/**
	 * The last keyword searched. It is kept after the edit box is cleared, so paging and result
	 * clicks can still check its length.
	 */
	private String queryText;
	private View moreView;

	// 已经盘点的数据
	private ArrayList<ShowGoodsInfo> localList;
	/**
	 * Shows the counted goods as read back from the database by initData.
	 */
	private SwipeMenuListView listView;
	private GoodsListAdapger goodsAdapter;

	// UI
	private TextView fanhui, sure;
	private EditText editText;
	/**
	 * progress_ll is visible while the task downloads and main_ll afterwards.
	 */
	private LinearLayout main_ll, progress_ll;// 两个布局
	// progress
	private CustomProgressBar progressBar;
	/**
	 * Read by progressHandler when it gets message 1, so set it before sending that message.
	 */
	private String progressMsg = "";
	private ProgressDialog progressDialog;

	/**
	 * Kept parallel to localList: entry i is goodsNo+styleNo of localList item i, so indexOf on a
	 * key gives the matching localList position. Both are rebuilt together in initData.
	 */
	private ArrayList<String> pandGoodStr; // id+款号

	// 联网变量
	private int downPageNum = 1, downPageCount = 1, downRowCount = 0;// 获取盘点任务
	/**
	 * downRowCount stays 0 until the first stored page reads the totals. stepMaxProgress is the
	 * bar share of one page.
	 */
	private int progress = 0, stepMaxProgress = 0;
	/**
	 * iPageNum is the search page passed to readDownPand; the editor action resets all three to
	 * their first-page values.
	 */
	private int iPageNum = 1, iPageCount = 1, iRowCount = 0; // 模糊查询
	/**
	 * Stays true until a new task header is saved. While true, a network failure only closes the
	 * screen and keeps the stored task.
	 */
	private boolean isFirstDown = true;
	/**
	 * Set to false for 1500 ms after the submit button is pressed, so repeated taps within that
	 * time send nothing.
	 */
	private boolean noDoubleClick = true;// 不能链接点击

	/**
	 * Builds the views, shows the progress layout and starts the download. The lists and adapters
	 * are created only once the download ends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pandingtask);
		application = (BaseApplication) this.getApplication();
		application.addActivity(this);
		// Used for sounds, result parsing (readJsonResult then getJson) and the login-timeout
		// flow.
		baseApp = new BaseApp();
		databaseDao = new DatabaseDao(this, TAG);
		// Mode 0 is Context.MODE_PRIVATE.
		pandsettings = this.getSharedPreferences("pandsettings", 0); // 主要用来存放盘点ID，以及相关联的信息，还有仓库号
		sp = this.getSharedPreferences("cksettings", 0);
		// 等待的theme
		progressDialog = new ProgressDialog(this);// 等待框
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		// 布局
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		main_ll = (LinearLayout) findViewById(R.id.main_ll);
		// 一个页面上的东西
		fanhui = (TextView) findViewById(R.id.fanhui);
		sure = (TextView) findViewById(R.id.sure);
		editText = (EditText) findViewById(R.id.edit_query);
		listView = (SwipeMenuListView) findViewById(R.id.listview);
		progressBar = (CustomProgressBar) this.findViewById(R.id.progress);
		moreListView = (ListView) findViewById(R.id.moregoods);
		// The footer is added here, before setAdapter is called later in isOldList or at the end
		// of the download.
		moreView = View.inflate(this, R.layout.load, null);
		moreListView.addFooterView(moreView);
		moreListView.setOnScrollListener(this);
		moreListView.setVisibility(View.GONE);
		// 页面显示
		progress_ll.setVisibility(View.VISIBLE);
		main_ll.setVisibility(View.GONE);
		// 下载盘点单信息
		progressBar.setProgressDesc("正在导入");
		progressBar.setMaxProgress(100);
		progressBar.setProgressColor(Color.parseColor("#008fff"));
		// progress is still 0 at this point, so the bar starts empty.
		progressBar.setCurProgress(progress);
		// Requests page 1. Each later page is requested from downHandler after the previous one is
		// stored.
		downData();
		initRightButton();
		initListener();
	}

	/**
	 * 初始化Listener
	 * 
	 */
	public void initListener() {
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		moreListView.setOnFocusChangeListener(this);

		// Any editor action resets search paging and clears the current results. A query runs only
		// for an IME action (event is null) or for the release of a hardware Enter key, so one
		// Enter press searches once and not twice. Returning true consumes every action.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				iPageCount = 1;
				iPageNum = 1;
				iRowCount = 0;
				queryList.clear();
				queryAdapter.notifyDataSetChanged();
				if (event == null) {
					queryText = editText.getText().toString();
					queryData();
				} else {
					if (event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						queryText = editText.getText().toString();
						queryData();
					}
				}
				return true;
			}

		});
		// 模糊查询的listview,点击事件
		moreListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer sits at position queryList.size(), so a tap on it is ignored.
						if (position >= queryList.size()) {
							return;
						}
						ShowGoodsInfo goodsInfo = queryList.get(position);
						// Matched by goodsNo+styleNo. Its index in pandGoodStr is also its index
						// in localList.
						if (pandGoodStr.contains(goodsInfo.getGoodsNo()
								+ goodsInfo.getStyleNo())) {
							int pos2 = pandGoodStr.indexOf(goodsInfo
									.getGoodsNo() + goodsInfo.getStyleNo());
							ShowGoodsInfo good = localList.get(pos2);
							if (sp.getBoolean("yj_five", false)) {
								PandGoodInfo dialog = new PandGoodInfo(
										PandianTask.this,
										R.style.selectUserDialog, good,
										new UpdateUI() {
											@Override
											public void update() {
												initData();
											}
										}, databaseDao, 1);
								dialog.show();
							} else {
								// A 13-character keyword that differs from this good's barcode,
								// when the good has a non-zero content, adds one big unit to
								// editCount. Any other case adds one single unit. submit then
								// sends editCount*two_count+editCountSingle.
								if (queryText.length() == 13
										&& !goodsInfo.getBarcode().equals(
												queryText)
										&& goodsInfo.getTwo_count() != 0)
									good.setEditCount(good.getEditCount() + 1);
								else
									good.setEditCountSingle(good
											.getEditCountSingle() + 1);
								databaseDao.updatePand(good, 1);
							}
						} else {
							// Same unit rule as above, but a new row starts its count at 1.
							if (queryText.length() == 13
									&& !goodsInfo.getBarcode().equals(
											queryText)
									&& goodsInfo.getTwo_count() != 0)
								goodsInfo.setEditCount(1);
							else
								goodsInfo.setEditCountSingle(1);
							databaseDao.insertPand(goodsInfo);
						}
						// Goes back to the counted list and reloads it from the database, so that
						// localList and pandGoodStr include the change.
						moreListView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						initData();
					}
				});
		// 已经盘点的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows from the counted list open the dialog with mode 0, and search picks use
				// mode 1. Its update callback reloads the list after an edit.
				PandGoodInfo dialog = new PandGoodInfo(PandianTask.this,
						R.style.selectUserDialog, localList.get(position),
						new UpdateUI() {
							@Override
							public void update() {
								initData();
							}
						}, databaseDao, 0);
				dialog.show();
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only menu item, the delete button built in initRightButton.
				switch (index) {
				case 0:
					Log.e("position", "position:" + position);
					// Passes the swiped row with mode 0, then reloads the list so that positions
					// and keys match the database again.
					databaseDao.updatePand(localList.get(position), 0);
					initData();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 右边button
	 * 
	 */
	public void initRightButton() {
		// 创建滑动菜单
		SwipeMenuCreator swipecreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// One red item, 150 pixels wide with a delete icon. It becomes menu index 0, which
				// the swipe handler checks.
				SwipeMenuItem deleteItem = new SwipeMenuItem(PandianTask.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(150);
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(swipecreator);
	}

	/**
	 * 显示旧的盘点清单
	 * 
	 */
	public void isOldList(boolean isOldList) {
		// Called with true when the stored panId matches the downloaded task. It shows the main
		// layout and wires the lists to the rows already in the database without downloading
		// again. With false it does nothing.
		if (isOldList) {
			progress_ll.setVisibility(View.GONE);
			main_ll.setVisibility(View.VISIBLE);
			queryList = new ArrayList<ShowGoodsInfo>();
			localList = new ArrayList<ShowGoodsInfo>();
			pandGoodStr = new ArrayList<String>();
			queryAdapter = new SearchListAdapter(PandianTask.this, queryList, 1);
			goodsAdapter = new GoodsListAdapger(PandianTask.this, localList, 2);
			moreListView.setAdapter(queryAdapter);
			listView.setAdapter(goodsAdapter);
			initData();
		}
	}

	/**
	 * 按钮点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// The back button follows the same three steps as the Back key: close a showing progress
		// dialog, else close the search list, else ask before finishing. The "取消" button only
		// dismisses; "确认" finishes the activity.
		switch (v.getId()) {
		case R.id.fanhui:
			if (progressDialog.isShowing()) {
				progressHandler.sendEmptyMessage(2);
			} else if (moreListView.getVisibility() == View.VISIBLE) {
				moreListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				new AlertDialog.Builder(PandianTask.this)
						.setTitle("退出提示")
						.setMessage("确认退出")
						.setPositiveButton("取消", null)
						.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}
			break;
		case R.id.sure:
			// One Timer per accepted press resets the flag on the timer's thread after 1500 ms.
			if (noDoubleClick) {
				noDoubleClick = false;
				submit();
				Timer noDoubleClickTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						noDoubleClick = true;
					}
				};
				noDoubleClickTimer.schedule(task, 1500);
			}
			break;
		}
	}

	/**
	 * 不允许listview获取焦点
	 * 
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Moves focus back to the edit box whenever the search list takes it, so that typed keys
		// keep reaching the keyword field.
		if ((moreListView).isFocused()) {
			editText.requestFocus();
		}
	}

	/**
	 * 模糊查询上拉
	 * 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next search page loads when scrolling stops with the last visible index equal to
		// count. That index is the footer, which sits right after the items. Example: 20 results
		// put the footer at index 20; when it is visible, lastItem is 20 and page 2 is read.
		moreView.setVisibility(View.VISIBLE);
		if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			iPageNum++;
			queryData();
		}
	}

	/**
	 * 模糊查询上拉
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, footer included, which onScrollStateChanged compares with
		// count.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 返回键和清空数据键
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 获取EditText焦点
		editText.requestFocus();
		// Back is handled like the on-screen back button. The menu key and key code 291 clear the
		// task data and close the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog.isShowing()) {
				progressHandler.sendEmptyMessage(2);
			} else if (moreListView.getVisibility() == View.VISIBLE) {
				moreListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				new AlertDialog.Builder(PandianTask.this)
						.setTitle("退出提示")
						.setMessage("确认退出")
						.setPositiveButton("取消", null)
						.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 291) {
			Toast.makeText(this, "清除数据成功", Toast.LENGTH_SHORT).show();
			clearData(true);
		}
		// Back, menu and 291 always report handled, so Back never falls through to the default
		// finish.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == 291 || super.onKeyDown(keyCode, event);
	}

	/**
	 * 下载盘点清单
	 * 
	 */
	public void downData() {
		// Requests one page of 100 rows for page downPageNum. The depot comes from pandsettings
		// and is empty after clearData. The reply goes to downHandler.
		try {
			if (appNet == null) {
				appNet = new AppNet(downHandler);
			}
			JSONObject json = new JSONObject();
			json.put("strDepotNo", pandsettings.getString("cDepotNo", ""));
			json.put("iPerPageRow", 100);
			json.put("iPageNum", downPageNum);
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strToken", "");
			appNet.requestNet(json, "GetInventoryTask");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据库数据
	 * 
	 */
	public void initData() {
		// Clears in place, because the adapters hold these same list objects. It then refills
		// localList and pandGoodStr in the same order, so their indexes stay aligned.
		localList.clear();
		pandGoodStr.clear();
		ArrayList<ShowGoodsInfo> tmpList = databaseDao.readPand();
		for (ShowGoodsInfo good : tmpList) {
			pandGoodStr.add(good.getGoodsNo() + good.getStyleNo());
			localList.add(good);
		}
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * 提交盘点清单
	 * 
	 */
	public void submit() {
		// With no counted goods only a toast is shown. Otherwise the task head and one detail row
		// per counted good are sent, and the reply arrives in submitHandler.
		if (localList.size() == 0) {
			Toast.makeText(this, "没有盘点的商品", Toast.LENGTH_SHORT).show();
		} else {
			try {
				progressMsg = "正在提交";
				progressHandler.sendEmptyMessage(1);
				AppNet appNet = new AppNet(submitHandler);
				JSONObject json = new JSONObject();
				JSONObject job = new JSONObject();
				job.put("cInventoryId", pandsettings.getString("panId", ""));
				job.put("cMkUserNo", pandsettings.getString("cMkUserNo", ""));
				job.put("cRecorderNo", BaseApp.LOGINNO);
				JSONArray json_array = new JSONArray();
				for (ShowGoodsInfo info : localList) {
					JSONObject json_obj = new JSONObject();
					json_obj.put("cGNo", info.getGoodsNo());
					json_obj.put("cStyleNo", info.getStyleNo());
					// Example: editCount 2, two_count 12, editCountSingle 3 gives 2*12+3 = 27.
					json_obj.put("cReqNum", (info.getEditCount()
							* info.getTwo_count() + info
							.getEditCountSingle()));
					json_array.put(json_obj);
				}
				json.put("jsonHead", job);
				json.put("jsonDetail", json_array);
				json.put("strCompToken", BaseApp.UserSession);
				json.put("strToken", "");
				appNet.requestNet(json, "AddInventoryGds");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搜索更多的商品信息
	 * 
	 */
	public void queryData() {
		// Searches the downloaded rows in the local database, not the server. Because the search
		// runs synchronously, the progress dialog is shown and dismissed within this call.
		if (queryText.equals("")) {
			Toast.makeText(this, "没有输入关键字", Toast.LENGTH_SHORT).show();
		} else {
			// 显示搜索条
			progressMsg = "正在获取...";
			progressHandler.sendEmptyMessage(1);
			if (moreListView.getVisibility() == View.GONE) {
				moreListView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// 模糊搜索盘点清单
			ArrayList<ShowGoodsInfo> tempList = databaseDao.readDownPand(
					queryText, iPageNum);

			// 给List赋值
			for (ShowGoodsInfo goodInfo : tempList) {
				queryList.add(goodInfo);
			}
			// count is used by the scroll paging, because the footer's index equals the number of
			// results.
			count = queryList.size();
			queryAdapter.notifyDataSetChanged();

			// 没有的话
			progressHandler.sendEmptyMessage(2);
			// The sound and the footer depend on how many rows this page returned. Zero rows means
			// not found. One row on the first page is counted straight away. Other rows are left in
			// the list for the user to pick.
			if (tempList.size() == 0) {
				baseApp.playMusic(this, 2);
				Toast.makeText(this, "没有找到商品", Toast.LENGTH_SHORT).show();
				moreView.setVisibility(View.GONE);
			} else if (tempList.size() == 1 && iPageNum == 1) {
				baseApp.playMusic(this, 5);
				moreView.setVisibility(View.GONE);
				ShowGoodsInfo goodsInfo = tempList.get(0);
				if (pandGoodStr.contains(goodsInfo.getGoodsNo()
						+ goodsInfo.getStyleNo())) {
					int pos = pandGoodStr.indexOf(goodsInfo.getGoodsNo()
							+ goodsInfo.getStyleNo());
					ShowGoodsInfo good = localList.get(pos);
					if (sp.getBoolean("yj_five", false)) {
						PandGoodInfo dialog = new PandGoodInfo(
								PandianTask.this, R.style.selectUserDialog,
								good, new UpdateUI() {
									@Override
									public void update() {
										initData();
									}
								}, databaseDao, 1);
						dialog.show();
					} else {
						if (queryText.length() == 13
								&& !goodsInfo.getBarcode().equals(queryText)
								&& goodsInfo.getTwo_count() != 0) {
							good.setEditCount(good.getEditCount() + 1);
						} else
							good.setEditCountSingle(good.getEditCountSingle() + 1);
						databaseDao.updatePand(good, 1);
					}
				} else {
					if (queryText.length() == 13
							&& !goodsInfo.getBarcode().equals(queryText)
							&& goodsInfo.getTwo_count() != 0)
						goodsInfo.setEditCount(1);
					else
						goodsInfo.setEditCountSingle(1);
					databaseDao.insertPand(goodsInfo);
				}
				moreListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				initData();
			} else {
				// Several hits stay in the result list until the user taps one.
				baseApp.playMusic(this, 3);
				moreView.setVisibility(View.GONE);
			}
			// Hides the keyboard and empties the box for the next keyword. queryText keeps the old
			// keyword for paging and clicks.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			editText.setText("");
			editText.requestFocus();
		}
	}

	/**
	 * 清除盘点数据
	 * 
	 */
	public void clearData(boolean isClearFinish) {
		// Blanks panId and cDepotNo, so the next download is not matched to this task. It then
		// calls downPand(null, true) and updatePand(null, -1) to drop the stored rows.
		SharedPreferences.Editor editor = pandsettings.edit();
		editor.putString("cDepotNo", "");
		editor.putString("panId", "");
		editor.commit();
		databaseDao.downPand(null, true);
		databaseDao.updatePand(null, -1);
		// false is passed when a new task replaces the old one and the download goes on.
		if (isClearFinish) {
			this.finish();
		}
	}

	/**
	 * 提交回调
	 * 
	 */
	Handler submitHandler = new Handler() {
		// Handles the AddInventoryGds reply. JSON and null-pointer errors are only printed, which
		// leaves the screen as it was.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == AppNet.strWhat) {
					// The progress dialog shown by submit is dismissed before any branch runs.
					progressHandler.sendEmptyMessage(2);
					String str = (String) msg.obj;
					if (str.contains("网络状态")) {
						BaseApp.showToast(PandianTask.this, str);
					} else if (str.equals("0000")) {
						Toast.makeText(PandianTask.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					} else {
						Log.i(BaseApp.INFOTAG + "：pandian", "" + str);
						// readJsonResult must run before getJson, which returns the object it
						// parsed.
						boolean result = baseApp.readJsonResult(str);
						JSONObject jsonobj = baseApp.getJson();
						if (result) {
							Toast.makeText(PandianTask.this, "提交成功", Toast.LENGTH_SHORT).show();
							// After an accepted submit, mode -1 resets the counts and the reload
							// refreshes the counted list.
							databaseDao.updatePand(null, -1);
							initData();
						} else {
							baseApp.playMusic(PandianTask.this, 4);
							String strMsg = jsonobj.getString("strMsg");
							if (strMsg.equals("登录超时")) {
								Toast.makeText(PandianTask.this, "登录超时，请重新登录",
										Toast.LENGTH_SHORT).show();
								// A timed-out login goes through outTimeLogin; any other failure
								// shows the server message.
								baseApp.outTimeLogin(PandianTask.this);
							} else {
								Toast.makeText(PandianTask.this,
										"提交失败:" + strMsg, 0).show();
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 下载回调
	 * 
	 */
	Handler downHandler = new Handler() {
		// Processes one page reply at a time. The first good page either reuses the stored task or
		// saves the new header. Each stored page then asks for the next one until downPageCount is
		// passed.
		public void handleMessage(Message msg) {
			// 如果有结果
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.i("str", str + "");
					// "0000" and "0001" are the network-failure and login-required replies. Each
					// of them closes this screen. A network failure before the first page keeps
					// the stored task and its counts; any other clears them.
					if (str.equals("0000")) {
						Toast.makeText(PandianTask.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
						if (isFirstDown) {
							PandianTask.this.finish();
						} else {
							clearData(true);
						}
					} else if (str.equals("0001")) {
						Toast.makeText(PandianTask.this, "请重新登录", Toast.LENGTH_SHORT).show();
						clearData(true);
						Intent intent = new Intent(PandianTask.this,
								LoginActiity.class);
						startActivity(intent);
					} else if (str.contains("网络状态")) {
						BaseApp.showToast(PandianTask.this, str);
						if (isFirstDown) {
							PandianTask.this.finish();
						} else {
							clearData(true);
						}
					} else {
						boolean result = baseApp.readJsonResult(str);
						JSONObject jsonobj = baseApp.getJson();
						if (result) {
							JSONArray jsonArray = jsonobj
									.getJSONArray("jsonOrderDetail");
							JSONObject jsonHead = jsonobj
									.getJSONObject("jsonOrderHead");
							Log.e("盘点单信息", "id: " + jsonHead.getString("cId")
									+ "  " + "仓库:"
									+ jsonHead.getString("cInDepotNo"));
							// The task must have status 2. Any other status closes the screen but
							// keeps the stored data.
							if (jsonHead.getInt("cOrderStatus") != 2) {
								baseApp.playMusic(PandianTask.this, 4);
								Toast.makeText(PandianTask.this, "单据未审核",
										Toast.LENGTH_SHORT).show();
								PandianTask.this.finish();
							} else if (jsonArray.length() == 0) {
								baseApp.playMusic(PandianTask.this, 2);
								Toast.makeText(PandianTask.this, "没有需要盘点的商品",
										Toast.LENGTH_SHORT).show();
								clearData(true);
							} else {
								if (isFirstDown) {
									// If the stored id equals the server's, the earlier download
									// and counts are kept. The return skips storing this page and
									// asking for more.
									if (pandsettings.getString("panId",
											"default").equals(
											jsonHead.getString("cId"))) {
										isOldList(true);
										return;
									} else {
										// A different task discards the old rows first, then saves
										// the new header.
										clearData(false);
										SharedPreferences.Editor editor = pandsettings
												.edit();
										editor.putString("panId",
												jsonHead.getString("cId"));
										editor.putString("cInDepNo",
												jsonHead.getString("cInDepNo"));
										editor.putString("cDepotNo",
												jsonHead.getString("cInDepotNo"));
										editor.putString("cMkUserNo",
												jsonHead.getString("cMkUserNo"));
										editor.putString("cMkUserName",
												jsonHead.getString("cMkUserName"));
										editor.putInt("cTotalNum",
												jsonHead.getInt("cTotalNum"));
										editor.commit();
										pandsettings = PandianTask.this
												.getSharedPreferences(
														"pandsettings", 0);
										isFirstDown = false;
									}
								}
								if (!isFirstDown) {
									// Totals are read once, from the first stored page. Example: 3
									// pages give a step of 100/3 = 33, so the bar reads 33 and 66
									// after pages 1 and 2, then 100.
									if (downRowCount == 0) {
										downRowCount = jsonobj
												.getInt("iRowCount");
										downPageCount = jsonobj
												.getInt("iPageCount");
										stepMaxProgress = 100 / downPageCount;
									}
									ArrayList<ShowGoodsInfo> tempGoodList = new ArrayList<ShowGoodsInfo>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObj = jsonArray
												.getJSONObject(i);
										ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
										goodsInfo.setGoodsNo(jsonObj
												.getString("cGNo"));
										goodsInfo.setSalename(jsonObj
												.getString("cGName"));
										goodsInfo.setGoodAbbr(jsonObj
												.getString("cGAbbr"));
										goodsInfo.setSaleNum(jsonObj
												.getString("cGNum"));
										goodsInfo.setStyleNo(jsonObj
												.getString("cStyleNo"));
										goodsInfo.setGoodsColor(jsonObj
												.getString("cColor"));
										goodsInfo.setGoodsChima(jsonObj
												.getString("cSize"));
										goodsInfo.setBarcode(jsonObj
												.getString("cBarcode"));
										goodsInfo.setBigBarcode(jsonObj
												.getString("cBBarcode"));
										goodsInfo.setStyleBarcode(jsonObj
												.getString("cSBarcode"));
										goodsInfo.setOne_danwei(jsonObj
												.getString("cBasicUnit"));
										goodsInfo.setTwo_danwei(jsonObj
												.getString("cBigUnit"));
										goodsInfo.setTwo_count((float) jsonObj
												.getDouble("cContent"));
										tempGoodList.add(goodsInfo);
									}
									// Stores this page with the false flag. Nothing is shown until
									// every page is in.
									databaseDao.downPand(tempGoodList, false);
									downPageNum++;
									// After the last page, the lists and adapters are created, as
									// in isOldList, and the counted list is loaded.
									if (downPageNum > downPageCount) {
										progressBar.setCurProgress(100);
										Toast.makeText(PandianTask.this, "加载完成",
												Toast.LENGTH_SHORT).show();
										PandianTask.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progress_ll
																.setVisibility(View.GONE);
														main_ll.setVisibility(View.VISIBLE);
														editText.requestFocus();
														queryList = new ArrayList<ShowGoodsInfo>();
														localList = new ArrayList<ShowGoodsInfo>();
														pandGoodStr = new ArrayList<String>();
														queryAdapter = new SearchListAdapter(
																PandianTask.this,
																queryList, 1);
														goodsAdapter = new GoodsListAdapger(
																PandianTask.this,
																localList, 2);
														moreListView
																.setAdapter(queryAdapter);
														listView.setAdapter(goodsAdapter);
														initData();
													}
												});

									} else {
										progressBar
												.setCurProgress(stepMaxProgress
														* (downPageNum - 1));
										// Chains the next page request. Its reply comes back into
										// this same handler.
										downData();
									}
								}
							}
						} else {
							// Any server failure plays sound 4, shows the matching message, clears
							// the task data and closes the screen.
							baseApp.playMusic(PandianTask.this, 4);
							Log.i(BaseApp.INFOTAG + "获得盘点清单信息", "strMsg"
									+ jsonobj.getString("strMsg"));
							String strMsg = jsonobj.getString("strMsg");
							if (strMsg.equals("登录超时")) {
								Toast.makeText(PandianTask.this, "登录超时，请重新登录",
										Toast.LENGTH_SHORT).show();
							} else if (strMsg.equals("没有盘点任务")) {
								Toast.makeText(PandianTask.this, "没有盘点任务",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PandianTask.this, "获得盘点清单失败",
										Toast.LENGTH_SHORT).show();
							}
							clearData(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 进度条回调
	 * 
	 */
	Handler progressHandler = new Handler() {
		// Message 1 shows the dialog with progressMsg; any other value dismisses it. Callers send
		// 1 and 2.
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
	 * Passed to PandGoodInfo as its callback. Every use here reloads the counted list through
	 * initData.
	 */
	public interface UpdateUI {
		public void update();
	}

}
