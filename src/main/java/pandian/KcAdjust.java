/*
 * Screen that searches goods stock with a user-chosen query type and lists the results 15 per
 * page, with an inline stock edit for each row. Pressing enter in the search box calls submit,
 * which resets paging and sends "GetGdsCountList" through AppNet; the reply goes to handler, which
 * fills the list through prepareData. Scrolling to the footer asks for the next page with the same
 * query; the reply goes to searchHandler and is appended by loadMoreData. The list, count,
 * iPageNum, iPageCount, iRowCount, queryText and searchNum are shared by these paths. init must
 * run before initSearch, because initSearch uses the goodsList view that init looks up.
 */
package pandian;

import adapter.KucunAdjustAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class KcAdjust extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	TextView fanhui;
	Spinner searchtype;
	ClearEditText edit_query;//搜索内容
	ListView goodsList;
	
	SharedPreferences typeSp,sp; //编辑SP
	
	BaseApp baseApp;
	KucunAdjustAdapter adjustAdapter;
	/**
	 * Rows behind adjustAdapter; each change to it is followed by notifyDataSetChanged so the
	 * ListView shows the change.
	 */
	ArrayList<ShowGoodsInfo> list;
	//传入适配器的列表
	
	
	int searchNum = 2, iRowCount = 0;//下拉的序列号
	/**
	 * Read from the box before submit clears it, then sent unchanged with every load-more request,
	 * so later pages match the first query.
	 */
	String queryText = "";
	
	String progressMsg = "";
	ProgressDialog progressDialog;

	/**
	 * Page last requested and the total page count from the server; onScrollStateChanged only
	 * loads another page while iPageNum < iPageCount.
	 */
	int iPageNum = 1;
	int iPageCount = 1;
	
	private View moreView;
	private int lastItem;//滚动必须得量
	/**
	 * Number of goods rows loaded, compared with lastItem to see whether the footer row is on
	 * screen.
	 */
	private int count;
	
	BaseApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pd_kcadjust);
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		init();
		initSearch();

	}
	
	/**
	 * 界面初始化 
	 */
	public void init(){
		//进度对象初始化
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//控件初始化
		fanhui = (TextView) findViewById(R.id.fanhui);
		searchtype = (Spinner) findViewById(R.id.searchtype);
		edit_query=(ClearEditText)findViewById(R.id.query);
		goodsList = (ListView) findViewById(R.id.moregoods);
		
		//获取搜索的类型
		typeSp = getSharedPreferences("searchType",MODE_PRIVATE);
		sp = getSharedPreferences("cksettings", MODE_PRIVATE);
		// Restores the search type saved by the spinner listener under "kcadjust", or 2 if none is
		// saved, so the spinner reopens on the last choice.
		searchNum = typeSp.getInt("kcadjust", 2);
		
		searchtype.setSelection(searchNum);
		
		fanhui.setOnClickListener(this);

		//搜索类型下拉框
		final SharedPreferences.Editor typeEditor = typeSp.edit();
		// Every selection is saved at once through commit, so the choice survives leaving the
		// screen; positions outside 0–4 leave searchNum unchanged but still save it.
		searchtype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					searchNum = 0;
					edit_query.setHint("请扫描商品");
					break;
				case 1:
					searchNum = 1;
					edit_query.setHint("请输入商品名称");
					break;
				case 2:
					searchNum = 2;
					edit_query.setHint("请扫描商品条码");
					break;
				case 3:
					searchNum = 3;
					edit_query.setHint("请输入商品货号");
					break;
				case 4:
					searchNum = 4;
					edit_query.setHint("请输入商品首字母");
					break;
				default:
					break;
				}
				//保存下拉类型
				typeEditor.putInt("kcadjust",searchNum);
				typeEditor.commit();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		

		//扫描输入框事件   扫描枪或手动触发
		edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			         //没有按键事件时直接触发，
                    //或者event.getKeyCode == ENTER 且 event.getAction
                    //== ACTION_UP时也触发
                   public boolean onEditorAction(TextView v, int actionId,
                           KeyEvent event) {
                       // A null event means the soft keyboard's action button was used; a hardware
                       // enter fires on both key down and key up, and only ACTION_UP submits, so
                       // one press sends one query.
                       if (event == null) {
                            //点击系统输入框回车键
                    	   queryText  = edit_query.getText().toString();
                    	   submit();   //查询
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                       && event.getAction() == KeyEvent.ACTION_UP) {
                        	//点击手机回车键
                        	queryText  = edit_query.getText().toString();
                        	submit();//查询
                      }
                       // Returns true for every action, so the box consumes all of them, including
                       // key-down events that do not submit.
                       return true;
                 }
           });   
		
	}
	/**
	 * 	定义商品的ListView
	 */
	public void initSearch(){
		baseApp = new  BaseApp();
		list = new ArrayList<ShowGoodsInfo>();
		//加载更多视图
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		// The adapter calls show with a row's position; the dialog receives that row's
		// ShowGoodsInfo, and its UpdateUi callback writes the new count back into the same list
		// entry.
		adjustAdapter = new KucunAdjustAdapter(KcAdjust.this,list, new RightButton() {
			
			@Override
			public void show(final int position, float stock, float two_count) {

				KcEditDialog dialog = new KcEditDialog(KcAdjust.this, R.style.transportDialog,list.get(position), new UpdateUi() {
					@Override
					public void update(float stockCount) {

						//更新对应商品的库存数量并通知适配器刷新
						list.get(position).setEditCountSingle(stockCount);
						adjustAdapter.notifyDataSetChanged();

					}
				});
				dialog.show();
			}
		});
		// The footer is added before setAdapter, which older Android versions require for footers.
		goodsList.addFooterView(moreView);
		//底部加载更多视图
		goodsList.setAdapter(adjustAdapter);//加载适配器
		goodsList.setOnScrollListener(this);
		//滚动事件
		
	}
	
	
	/**
	 * 按当前条件查询第一页商品库存
	 */
	public void submit(){
		
		// Clears the old rows and resets the paging counters before the request, so a late scroll
		// cannot ask for page 2 of the previous query.
		list.clear();
		adjustAdapter.notifyDataSetChanged();
		iPageNum = 1;
		iPageCount = 1;
		iRowCount = 0;
		
		try {
			progressMsg = "正在查询...";
			// Message 1 shows the progress dialog with progressMsg, so progressMsg must be set
			// first; handler dismisses the dialog with message 2 when the reply arrives.
			progressHandler.sendEmptyMessage(1);

			JSONObject json = new JSONObject();
			json.put("strDepotNo", sp.getString("bendiNo", ""));
			json.put("iQueryType", searchNum);
			json.put("strCondition", queryText);
			json.put("iSortType", 5);
			json.put("iPerPageRow", 15);
			json.put("iPageNum", iPageNum);
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strToken", "");
			// The reply comes back asynchronously to handler, not to searchHandler, so it is
			// treated as a first page.
			new AppNet(handler).requestNet(json,"GetGdsCountList");

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
			edit_query.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 查询数据处理
	 */
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the progress dialog first, so it closes on success and on every failure
			// branch.
			if (msg.what == AppNet.strWhat) {
				try {
					progressHandler.sendEmptyMessage(2);
					String str = (String) msg.obj;
					Log.e("库存查询", "库存" + str);
					if (str.contains("网络状态")) {//无网络
						baseApp.playMusic(KcAdjust.this, 4);
						BaseApp.showToast(KcAdjust.this, str);
					} else if (str.equals("0000")) {//网络中断
						baseApp.playMusic(KcAdjust.this, 4);
						Toast.makeText(KcAdjust.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {//session失效
						Toast.makeText(KcAdjust.this, "请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(KcAdjust.this, LoginActiity.class);
						startActivity(intent);
					} else {
						// readJsonResult must run before getJson, which returns the object that
						// readJsonResult parsed; flag says whether the server reported success.
						boolean flag = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (flag) {
							// Page and row totals come only from the first-page reply; the
							// load-more path reuses them.
							iPageCount = json.getInt("iPageCount");
							iRowCount = json.getInt("iRowCount");
							Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);


							JSONArray jsonArray = json.getJSONArray("jsonGds");
							Log.e(BaseApp.INFOTAG + "搜索返回的结果数", jsonArray.length() + "");
							
							if (jsonArray.length() == 0) {
								baseApp.playMusic(KcAdjust.this, 2);
							} else {
								baseApp.playMusic(KcAdjust.this, 3);
								// The footer is shown here, but prepareData hides it again once
								// the rows are added.
								moreView.setVisibility(View.VISIBLE);
								prepareData(jsonArray);
							}
							edit_query.setText("");
							edit_query.requestFocus();
						} else {//json标题栏错误   没有商品
							baseApp.playMusic(KcAdjust.this, 4);
							Log.i(BaseApp.INFOTAG + "商品库存error", json.getString("strMsg"));
							String tt = json.getString("strMsg");
							// A failed first query resets the counters, so no further pages are
							// requested.
							iPageNum = 1;
							iPageCount = 1;
							iRowCount = 0;
							if(tt.equals("登录超时")) {
								Intent intent = new Intent(KcAdjust.this, LoginActiity.class);
								startActivity(intent);
							}else{
								BaseApp.showToast(KcAdjust.this, "查询失败(S):"+tt);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(KcAdjust.this, "请重新登录", Toast.LENGTH_SHORT).show();
					baseApp.outTimeLogin(KcAdjust.this);
				}
			}
		}
	};
	
	/**
	 * 加载更多
	 */
	Handler searchHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("分页加载商品的数据", "str:" + str);
					if (str.contains("网络状态")) {//无网络
						// Each failure undoes the increment made in onScrollStateChanged, so the
						// next scroll to the bottom asks for the same page again.
						iPageNum--;
						BaseApp.showToast(KcAdjust.this, str);
					} else if (str.equals("0000")) {//网络中断
						iPageNum--;
						Toast.makeText(KcAdjust.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {//session失效
						iPageNum--;
						Toast.makeText(KcAdjust.this, "请重新登录", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(KcAdjust.this, LoginActiity.class);
						startActivity(intent);
					} else {
						boolean flag = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (flag) {//有商品
							JSONArray jsonArray = json.getJSONArray("jsonGds");
							loadMoreData(jsonArray);
							Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
							moreView.setVisibility(View.GONE);
							// Example: iRowCount 32 gives pages of 15, 15 and 2; after page 3,
							// count reaches 32 and the no-more-data toast appears.
							if (count >= iRowCount) {
								Toast.makeText(KcAdjust.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
								moreView.setVisibility(View.GONE);
							}
							edit_query.setText("");
						} else {//json标题栏错误
							iPageNum--;
							String str1 = json.getString("strMsg");
							baseApp.playMusic(KcAdjust.this, 4);
							if(str1.equals("登录超时")) {
								Intent intent = new Intent(KcAdjust.this, LoginActiity.class);
								startActivity(intent);
							}else{
								BaseApp.showToast(KcAdjust.this, "加载失败(S):"+json.getString("strMsg"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.fanhui:
			finish();
			
			break;

		}
	}

	public  void onScrollStateChanged(AbsListView view, int scrollState) {
		
		Log.i(BaseApp.INFOTAG+"goodslistmain", "scrollState="+scrollState);
		Log.i("test", "count"+count+"   最后的行数"+lastItem);
		//滚到底部
		if (lastItem == count && scrollState == SCROLL_STATE_IDLE && iPageNum < iPageCount) {
			moreView.setVisibility(View.VISIBLE);//显示视图
			Log.i("goodslistmain", "拉到最底部");
			// Incremented before the request, and undone by searchHandler if that request fails.
			iPageNum++;
			try {
				JSONObject json = new JSONObject();
				json.put("strDepotNo", sp.getString("bendiNo", ""));
				json.put("iQueryType", searchNum);
				json.put("strCondition", queryText);
				json.put("iSortType", 5);
				json.put("iPerPageRow", 15);
				json.put("iPageNum", iPageNum);
				json.put("strCompToken", BaseApp.UserSession);
				json.put("strToken", "");
				new AppNet(searchHandler).requestNet(json,"GetGdsCountList");//发送请求
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public  void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {//滚动的条件
		Log.i("goodslistmain","firstVisibleItem="+firstVisibleItem
				+"\nvisibleItemCount="+visibleItemCount
				+"\ntotalItemCount"+totalItemCount);
		// Index of the last visible adapter item, footer included; it is read by
		// onScrollStateChanged.
		lastItem = firstVisibleItem+visibleItemCount-1;//得到最后一行 商品在listview上拖动的行数
		
	}
	


	/**
	 * 加载数据
	 * @param array 商品的数据信息
	 */
	private void prepareData(JSONArray array){
		// The list was cleared by submit, so the size of this first page is also the total row
		// count.
		count = array.length();
		for (int i = 0; i < array.length(); i++) {
			@SuppressWarnings("unused")
			ShowGoodsInfo sgi = new ShowGoodsInfo();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(jsonObject.getString("cGName"));
				showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
				showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
				//商品货号
				showGoodsInfo.setOne_price((float)jsonObject.getDouble("cRetail"));//金额
				showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));//基本单位(小)
				showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));//型号
				showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));//颜色
				showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));//尺码
				showGoodsInfo.setTwo_count((float)jsonObject.getDouble("cContent"));//数量
				showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));//商品单位(大)
				showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
				showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
				showGoodsInfo.setEditCountSingle((float)jsonObject.getDouble("cStock"));
				//存储现有库存
				list.add(showGoodsInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Scrolls back to the top so a new search starts at its first row.
		goodsList.setSelection(0);
		//更新适配器数据
		adjustAdapter.notifyDataSetChanged();
		moreView.setVisibility(View.GONE);
	}
	
	/**
	 * 加载跟多数据
	 * @param array 新的数据
	 */
	private void loadMoreData(JSONArray array){
		
		// The loop runs 15 times, once for each row a page can hold. When a page has fewer rows,
		// the extra getJSONObject calls throw JSONException, which is caught for that pass, so
		// only the rows that exist are added.
		count = adjustAdapter.getCount();
		int j = 0;
		for (int i = count; i < count + 15; i++) {
			try {
				JSONObject jsonObject = array.getJSONObject(j++);
				ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
				showGoodsInfo.setSalename(jsonObject.getString("cGName"));
				showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
				showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
				//商品货号
				showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
				showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
				showGoodsInfo.setOne_price((float)jsonObject.getDouble("cRetail"));
				showGoodsInfo.setTwo_count((float)jsonObject.getDouble("cContent"));
				showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
				showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));//颜色
				showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));//尺码
				showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
				showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
				showGoodsInfo.setEditCountSingle((float)jsonObject.getDouble("cStock"));
				//存储现有库存
				list.add(showGoodsInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Recomputed from the list after appending, so the footer check in onScrollStateChanged
		// compares lastItem with the real row count.
		count = list.size();
		Log.e("库存查询", "count:" + count);
		adjustAdapter.notifyDataSetChanged();
	}
	
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 shows the dialog with the current progressMsg; any other value dismisses it.
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Callback from KucunAdjustAdapter for a row's button, giving the row position and two of its
	 * quantities; show opens the edit dialog for that row.
	 */
	public interface RightButton {
		void show(int position, float stock, float two_count);
	}

	/**
	 * Callback from KcEditDialog with the confirmed stock value, which is stored in the row and
	 * redrawn.
	 */
	public interface UpdateUi {
		void update(float stock);
	}
}
