/*
 * Lets the user search vendor records on the server and pick one, handing its number and name back
 * through the ChangeText callback. A submitted query resets paging in onEditTextSubmit, then
 * getUserData posts the first GetCustList request, and handler replaces the list and reads the
 * server's page and row totals. When the idle list is scrolled to the footer row,
 * onScrollStateChanged sends message 0 to searchHandler, which requests the next page with the
 * saved queryText and appends its rows. iPageNum, iRowCount, count and loading are shared by both
 * handlers and the scroll callbacks. The chosen search type lives in the static searchNum and is
 * saved, so the spinner reopens on it.
 */
package dialog;

import adapter.SelectUserAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;

import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saleout.OutGoodsListMain;

import sortlistview.ClearEditText;

public class SelectVendorDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {
	TextView fanhui, middle_tv, addUser;
	ClearEditText edit_query;
	ListView listView;
	/**
	 * Index of the last visible row from the latest onScroll; it is compared with count to tell
	 * when the footer row, at index count, is on screen.
	 */
	private int lastItem;
	Spinner searchType;
	BaseApp baseApp;
	SharedPreferences typeSp;
	/**
	 * Number of rows loaded, reset to list.size() after each page is shown or appended; paging
	 * stops once it reaches iRowCount.
	 */
	private int count;
	/**
	 * Static, so every instance shares one query type; it equals the spinner position 0 to 4 and
	 * defaults to 2.
	 */
	public static int searchNum = 2;
	Context context;
	private View moreView;
	ProgressDialog progressDialog;
	SelectUserAdapter listAdapter;
	String progressMsg = "";
	/**
	 * One-based page last requested; searchHandler raises it before a page request and lowers it
	 * again when the reply fails, so the next scroll retries the same page.
	 */
	int iPageNum = 1;
	/**
	 * Set to 1 by onEditTextSubmit so handler treats the next reply as a new search; then replaced
	 * by the server's page total, and set to 0 when the box is emptied.
	 */
	int iPageCount = 1;
	/**
	 * Server's total of matching rows; with 15 rows per page, 40 rows arrive as pages of 15, 15
	 * and 10, after which count is 40 and no more pages are requested.
	 */
	int iRowCount=0;
	/**
	 * Stays false until the first submit, so scrolling cannot request pages before a query exists.
	 */
	boolean checkSearch = false;
	boolean loading = false; //分页请求进行中

	public ArrayList<UserInfo> list;
	ChangeText changeText;
	String vendorId;
	/**
	 * Only stores its arguments; views are built later in onCreate.
	 */
	public SelectVendorDialog(Context context, int themeResId, ChangeText changeText,
			String vendorId) {
		super(context, themeResId);
		this.context = context;
		this.changeText = changeText;
		this.vendorId=vendorId;
	}

	//查询用户信息
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Only replies tagged AppNet.strWhat are handled; other messages are ignored.
				if (msg.what == AppNet.strWhat) {
					// The progress dialog is dismissed before any branch runs, so it also closes
					// on failure.
					progressDialog.dismiss();
					String str = (String) msg.obj;
					// A reply containing "网络状态" is shown as a toast unchanged; the code "0000" is
					// reported as a connection failure.
					if (str.contains("网络状态")) {
						BaseApp.showToast(context, str);
					} else {
						if (str.equals("0000")) {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.i(BaseApp.INFOTAG + "："
									+ "selectUser", ""
									+ str);
							boolean flage = baseApp.readJsonResult(str);
							JSONObject j = baseApp.getJson();
							// onEditTextSubmit sets iPageCount to 1, which marks a successful reply
							// as a new search. The list is cleared and the server's page and row
							// totals replace the local ones.
							if (flage && iPageCount == 1) {
								// Clearing the box fires its watcher, which zeroes the totals, so it
								// is done before they are read.
								edit_query.setText("");
								list.clear();
								moreView.setVisibility(View.GONE);
								// 得到客户总页数，总行数
								iPageCount = j.getInt("iPageCount");
								iRowCount = j.getInt("iRowCount");

								Log.e("客户总行数", "客户总行数" + iRowCount);
								Log.e("客户总页数", "客户总页数" + iPageCount);
						
								listAdapter.notifyDataSetChanged();
							}

							if (flage) {
								JSONArray array = j.getJSONArray("jsonCusts");
								Log.e("array", array.length()+":" + array);
								// An empty result clears the box and offers to open AddUserDialog
								// to create a new entry; cancelling only closes the prompt.
								if (array.length() == 0) {
									edit_query.setText("");
									baseApp.playMusic(context, 2);
									new AlertDialog.Builder(context)
											.setTitle("提示")
											.setMessage("该用户不存在,是否新建用户")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															AddUserDialog addUserDialog = new AddUserDialog(
																	context,
																	R.style.selectUserDialog);
															addUserDialog.show();
														}
													}).setNegativeButton("取消", null)
											.show();

								} else {
									baseApp.playMusic(context, 3);
									// showUserData replaces the list with this page and sets
									// count, which the scroll check needs.
									showUserData(array);
								}
							} else {
								// On failure, a "登录超时" message sends the user to the login screen;
								// any other message only shows a toast.
								baseApp.playMusic(context, 4);
								if (j.getString("strMsg").equals("登录超时")) {
									Toast.makeText(context, "登录超时，请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(context,
											LoginActiity.class);
									context.startActivity(intent);
								} else {
									Toast.makeText(context, "获取失败...",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// A JSON or null-pointer error while reading the reply is printed and the reply is
				// dropped.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	};

	Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == AppNet.strWhat) {
					// Cleared first, so a failed or unreadable reply still lets the next scroll
					// ask again.
					loading = false;
					String str = (String) msg.obj;
					Log.i(BaseApp.INFOTAG + "："
							+ "selectmoreUser", ""
							+ str);
					boolean flage = baseApp.readJsonResult(str);
					JSONObject j = baseApp.getJson();

					if (flage) {
						JSONArray array = j.getJSONArray("jsonCusts");
						Log.e("array", array.length()+""+ array);
						// Appends the page and hides the footer; when count has reached iRowCount
						// the user is told there is nothing more.
						loadMoreData(array);
						moreView.setVisibility(View.GONE);
						if (count >= iRowCount) {
							Toast.makeText(context, "亲，没有更多数据了啊！",
									Toast.LENGTH_SHORT).show();
							moreView.setVisibility(View.GONE);
						}
					} else {
						// The page number is rolled back so a retry fetches the same page.
						iPageNum--;
						if (j.getString("strMsg").equals("登录超时")) {
							Intent intent = new Intent(context,
									LoginActiity.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "加载失败，请重新加载。。。",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Message 0 comes from onScrollStateChanged; the request reuses queryText
					// instead of the box, because handler empties the box after the first reply,
					// and type 4 gets the "HZ" prefix as in onEditTextSubmit.
					if (msg.what == 0) {
						iPageNum++;
						JSONObject json = new JSONObject();
						json.put("strCompToken", BaseApp.UserSession);
						json.put("iCustType", 2);
						json.put("iQueryType", searchNum);
						json.put("strCondition", (searchNum == 4 ? "HZ" : "") + queryText);
						json.put("iPerPageRow", 15);
						json.put("iPageNum", iPageNum);
						json.put("strToken", "");
						// The reply comes back to this same handler as a strWhat message.
						new AppNet(searchHandler).requestNet(json,
								"GetCustList");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 1 shows the spinner with progressMsg, which the caller sets beforehand;
			// any other value hides it.
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_user);
		// progressDialog must exist before init, which configures it.
		baseApp = new BaseApp();
		progressDialog = new ProgressDialog(context);
		init();
	}

	public void init() {
		list = new ArrayList<UserInfo>();
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		// The stored value equals the spinner position, so it goes straight into setSelection
		// below.
		typeSp = context.getSharedPreferences("searchType", Context.MODE_PRIVATE);
		fanhui = (TextView) findViewById(R.id.fanhui);
		middle_tv = (TextView) findViewById(R.id.middle_tv);
		addUser = (TextView) findViewById(R.id.adduser);
		listView = (ListView) findViewById(R.id.userlist);
		searchType = (Spinner) findViewById(R.id.searchtype);
		edit_query = (ClearEditText) findViewById(R.id.edit_query);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		middle_tv.setText("选择厂商");
		addUser.setVisibility(View.INVISIBLE);
		Log.e("user", OutGoodsListMain.userType + "  " + OutGoodsListMain.userno);
		searchType.setSelection(typeSp.getInt("selectvendor", 2));
		fanhui.setOnClickListener(this);
		// The footer is added before the adapter is set and stays hidden until a page load starts.
		listView.addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		listAdapter = new SelectUserAdapter(context,list);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the footer view sits at index list.size()
				if (list.size()==0||position==list.size()) {
					Toast.makeText(context,"请选择往来单位",Toast.LENGTH_SHORT).show();
				}else{
					
				String showname = list.get(position).getComName();
				// Hands the row's number and short name to the caller, then closes the dialog.
				changeText.leftText(list.get(position).getComNo(), showname);
				dismiss();
				}

			}
		});
		// One editor is reused; each selection writes searchNum back so the next dialog opens on
		// the same type.
		final SharedPreferences.Editor typeEditor=typeSp.edit();
		searchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					searchNum = 0;
					edit_query.setHint("手机号/姓名/名称");
					break;
				case 1:
					searchNum = 1;
					edit_query.setHint("单位名称");
					break;
				case 2:
					searchNum = 2;
					edit_query.setHint("联系电话");
					break;
				case 3:
					searchNum = 3;
					edit_query.setHint("单位首字母");
					break;
				case 4:
					searchNum = 4;
					edit_query.setHint("单位编码");
					break;
				}
				typeEditor.putInt("selectvendor", searchNum);
				typeEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						  
						 // event is null for an IME action and non-null for a hardware key, where
						 // only Enter on key-up submits; empty text is refused with a toast, and
						 // returning true consumes every editor action.
						 if(event == null){    
		                    	if(edit_query.getText().toString().equals("")){
		    						Toast.makeText(context, "查询的条件不能为空！", Toast.LENGTH_SHORT).show();
		    					}else{
		    						onEditTextSubmit(edit_query.getText().toString());	
		    					}
		                    }else{  
		                    	if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){   
			                    	if(edit_query.getText().toString().equals("")){
			    						Toast.makeText(context, "查询的条件不能为空！", Toast.LENGTH_SHORT).show();
			    					}else{
			    						onEditTextSubmit(edit_query.getText().toString());	
			    					}
		                    	}   
		                    }   
						 return true;

					}
				});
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
				// Emptying the box resets paging and empties the list, so a stale page total
				// cannot trigger scroll loads.
				if(s.toString().equals("")){
					iPageNum = 1;
					iPageCount = 0;
					iRowCount = 0;
					list.clear();
					listAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		
	}

	/**
	 * Sends one GetCustList request for vendors (iCustType 2), 15 rows per page, at the current
	 * iPageNum; the condition is usertype followed by userno, and the reply goes to handler.
	 */
	public void getUserData(String usertype, String userno, int searchNo) {
		progressMsg = "获得客户信息...";
		progressHandler.sendEmptyMessage(1);
		try {
			JSONObject json = new JSONObject();
			json.put("strCompToken", BaseApp.UserSession);
			json.put("iCustType", 2);
			json.put("iQueryType", searchNo);
			json.put("strCondition", usertype + userno);
			json.put("iPerPageRow", 15);
			json.put("iPageNum", iPageNum);
			json.put("strToken", "");
			new AppNet(handler).requestNet(json, "GetCustList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one page; a row missing any field throws, stopping the loop while keeping the rows
	 * added before it.
	 */
	private void loadMoreData(JSONArray array) {
		count = listAdapter.getCount();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				UserInfo userinfo = new UserInfo();
				userinfo.setComName(j.getString("cCName"));
				userinfo.setComFullName(j.getString("cCFullName"));
				userinfo.setComNo(j.getString("cCNo"));
				userinfo.setLinkName(j.getString("cLinkMan"));
				userinfo.setLinkPhone(j.getString("cLinkTel"));
				userinfo.setShipingNo(j.getString("cShipingNo"));
				list.add(userinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listAdapter.notifyDataSetChanged();
		count = list.size();

	}

	/**
	 * Parses rows like loadMoreData, but clears the list first so a new search replaces the old
	 * results.
	 */
	public void showUserData(JSONArray array) {
		list.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				UserInfo userinfo = new UserInfo();
				userinfo.setComName(j.getString("cCName"));
				userinfo.setComNo(j.getString("cCNo"));
				userinfo.setComFullName(j.getString("cCFullName"));
				userinfo.setLinkName(j.getString("cLinkMan"));
				userinfo.setLinkPhone(j.getString("cLinkTel"));
				userinfo.setShipingNo(j.getString("cShipingNo"));
				list.add(userinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listAdapter.notifyDataSetChanged();
		count = list.size();
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered as a click listener in init.
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.adduser:
			AddUserDialog addUserDialog = new AddUserDialog(context,
					R.style.selectUserDialog);
			addUserDialog.show();
			break;
		}
	}

	/**
	 * Condition of the latest submitted search, reused by searchHandler for later pages.
	 */
	String queryText;

	/**
	 * Resets paging to page 1, marks a search as started and remembers the query; type 4 sends
	 * "HZ" before the query, and every other type sends it unchanged.
	 */
	public void onEditTextSubmit(String query) {
		progressMsg = "获得客户信息...";
		progressHandler.sendEmptyMessage(1);
		checkSearch = true;
		iPageNum = 1;
		iPageCount = 1;
		queryText = query;
		if (searchNum == 4) {
			getUserData("HZ", query, 4);
		} else {
			getUserData("", query, searchNum);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		if (checkSearch) {
			// With first visible 5 and 11 rows visible, lastItem is 15, which equals count after a
			// first page of 15 rows because the footer is row 15.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部的时候
		Log.i("test", "count" + count + "   最后的行数" + lastItem);
		// All five must hold: a search has run, the footer row is visible, rows remain, no page is
		// in flight, and scrolling has stopped.
		if (checkSearch && lastItem == count && count < iRowCount && !loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loading = true;

			moreView.setVisibility(View.VISIBLE);
			// 请求下一页数据
			searchHandler.sendEmptyMessage(0);

		}

	}

}
