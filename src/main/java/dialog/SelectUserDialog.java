/*
 * Shows a searchable, paged list of business partners fetched from the GetCustList service and
 * hands the chosen one back through a ChangeText callback. On creation it requests a default list
 * and restores the last search type. Typing a query and pressing Enter runs a fresh search, and
 * scrolling to the bottom after a search asks for the next page. Replies to first-page requests go
 * to handler, which resets totals and replaces the rows, while next-page replies go to
 * searchHandler, which appends them. Rows live in the shared static BaseSale.list, which the
 * adapter displays and which the item click and both handlers read or change; progressHandler
 * shows or hides the spinner.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;
import salelist.GoodsListMain;

import sortlistview.ClearEditText;

//选择往来单位对话框
public class SelectUserDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {
	//自定义dialog
	BaseApp baseApp;
	TextView addUser, fanhui;
	// 往来单位列表
	ListView listView;
	// 搜索条件
	Spinner searchType;
	/**
	 * Static, so the chosen search type is shared by every instance of this dialog; it becomes the
	 * iQueryType of searches and next-page requests and is saved to preferences whenever the
	 * spinner changes.
	 */
	public static int searchNum = 2;
	ClearEditText edit_query;
	SelectUserAdapter listAdapter;
	//进度条
	ProgressDialog progressDialog;
	String progressMsg="";
	private InputMethodManager imm;
	/**
	 * Index of the last visible list row, kept by onScroll only once a search has run; compared
	 * with count to detect the bottom.
	 */
	private int lastItem;
	private View moreView;
	/**
	 * Number of data rows after the last fill or append; because the footer row sits right after
	 * them, lastItem equals count exactly when the footer is visible.
	 */
	private  int count;
	/**
	 * Initial selection passed by the caller; an empty value or one containing "-" makes the first
	 * load send "-" as the condition instead.
	 */
	private String userNo="HZ-1";
	int iPageNum = 1;// 默认从第1页开始
	int iPageCount = 1;// 默认总页数
	int iRowCount = 0;// 总行数
	/**
	 * Set by onEditTextSubmit and never cleared here, so paging on scroll only works after the
	 * user has searched at least once.
	 */
	boolean checkSearch=false;//判断有没有查询
	Context context;
	private int iCustType=0;
	/**
	 * Condition of the last search, kept apart from the text box because a successful first-page
	 * reply clears the box; next-page requests resend it.
	 */
	String queryText;
	SharedPreferences typeSp;
	ChangeText changeText;
	/**
	 * 构造函数
	 *  @param context 上下文
	 * @param theme 主题样式
	 * @param userno 用户编码
	 * @param custtype 客户类型
	 * @param changetext 选中后的回调接口
	 */
	 public SelectUserDialog(Context context, int theme,String userno,int custtype,ChangeText changetext){
		 // Only stores the arguments; views, the progress dialog and the first request are set up
		 // later in onCreate.
		 super(context, theme);
		 this.context=context;
		 this.changeText=changetext;
		 this.userNo=userno;
		 this.iCustType=custtype;
	 }
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_user);
		baseApp=new BaseApp();
		progressDialog=new ProgressDialog(context);
		//隐藏软键盘
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// init depends on progressDialog already existing, since the first request it issues shows
		// the spinner.
		init();
		
	}
	//控件的初始化，监听
    public void init() {
    	imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	//设置圆形进度条
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setCanceledOnTouchOutside(false);
    	 typeSp = context.getSharedPreferences("searchType", context.MODE_PRIVATE);
		fanhui = (TextView) findViewById(R.id.fanhui);
		addUser = (TextView) findViewById(R.id.adduser);
		listView = (ListView) findViewById(R.id.userlist);
		searchType = (Spinner) findViewById(R.id.searchtype);  //加载默认搜索类型
		edit_query = (ClearEditText) findViewById(R.id.edit_query);
		//获取布局文件
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		// 获取默认用户数据
		if(!userNo.equals("")){
			// Both branches send query type 4; only the condition differs, "-" or the given
			// userNo.
			if(userNo.contains("-")){
				getUserData("-", "",4);
			}else{
				getUserData("", userNo,4);
			}
		}else{
			getUserData("-", "",4);
		}			
		// Restores the last saved search type, defaulting to index 2 when nothing was saved.
		searchType.setSelection(typeSp.getInt("selectuser", 2));
		// 监听点击方法
		fanhui.setOnClickListener(this);
		addUser.setOnClickListener(this);
		// The footer becomes the row after the data, at position list.size(); onScroll counts it,
		// which is how reaching it triggers the next page.
		listView.addFooterView(moreView);      //添加页脚 
		//默认不显示
		moreView.setVisibility(View.GONE);
		// 显示数据
		listAdapter = new SelectUserAdapter(context, BaseSale.list);
		// The adapter shows BaseSale.list directly, so every clear or add on that list must be
		// followed by notifyDataSetChanged.
		listView.setAdapter(listAdapter);
		// 监听滚动方法
		listView.setOnScrollListener(this);
		// listView的每一项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	// 记录点击的位置
			    	BaseSale.checkItem=position;
			    	// position equals list.size() only for the footer row; with 15 rows the footer
			    	// is position 15 and shows the prompt instead of selecting.
			    	if(BaseSale.list.size()==0 ||position==BaseSale.list.size()){
			    		Toast.makeText(context, "请选择往来单位", Toast.LENGTH_SHORT).show();
			    	}else{
				    	String showname=BaseSale.list.get(position).getComName();
						String phone=BaseSale.list.get(position).getComPhone();
						// Falls back to the contact's phone when the company phone is empty.
						if(phone.equals("")){
							phone=BaseSale.list.get(position).getLinkPhone();
						}
				    	// The second argument joins name, shipping number, address and phone with
				    	// underscores, in that order.
				    	changeText.leftText(BaseSale.list.get(position).getComNo(),showname+"_"+BaseSale.list.get(position).getShipingNo()+"_"+BaseSale.list.get(position).getUserAddress() +"_"+phone);
			    	 	dismiss();
			    	}
			}
		});
		// One editor is reused for every selection; commit writes each change synchronously.
		final SharedPreferences.Editor typeEditor = typeSp.edit();
		searchType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int index, long id) {
						switch (index) {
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
						case 5:
							searchNum = 5;
							edit_query.setHint("会员卡号");
							break;
						case 6:
							searchNum = 6;
							edit_query.setHint("微信号");
							break;
						default:
							break;
						}
						// For an index outside 0 to 6 the previous searchNum is saved again
						// unchanged.
						typeEditor.putInt("selectuser", searchNum);
						typeEditor.commit();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// 查询框的键盘事件监听
		edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				 // A null event comes from an IME action; a hardware Enter only counts on key up,
				 // so one press submits once rather than on both down and up.
				 if (null == event) {
					  if (edit_query.getText().toString().equals("")) {
						Toast.makeText(context, "查询的条件不能为空！",Toast.LENGTH_SHORT).show();
					  } else {
						onEditTextSubmit(edit_query.getText()
							 .toString());
					  }
				   } else {
					   if (event.getKeyCode()== event.KEYCODE_ENTER&& event.getAction() == event.ACTION_UP) {
						   if (edit_query .getText().toString().equals("")) {
						 	  Toast.makeText(context,"查询的条件不能为空！",Toast.LENGTH_SHORT).show();
						   } else {
								onEditTextSubmit(edit_query.getText().toString());
						    }
							}
					}
					// Returns true for every action and key, so the text view treats them all as
					// handled.
					return true;

				}
			});
			// 监听查询框内容的改变，内容为空时清空原来列表
			edit_query.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Emptying the box, by the user or by handler, resets paging and clears the
					// list; iPageCount becomes 0, so a later reply skips the first-page branch in
					// handler until a new search sets it back to 1.
					if (s.toString().equals("")) {
						iPageNum = 1;
						iPageCount = 0;
						iRowCount = 0;
						BaseSale.list.clear();
						listAdapter.notifyDataSetChanged();
					}
				}
			});
		

	}
	//根据标题来处理点击事件
   @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.adduser:
			// Opens the add dialog on top of this one; this dialog stays open.
			AddUserDialog addUserDialog = new AddUserDialog(context, R.style.selectUserDialog);
			addUserDialog.show();
			break;
		default:
			break;
		}
	}

	// 根据获得用户信息Handler,首次进入时查询默认信息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			try {
			   // Replies to getUserData are read here; a message with another what value is
			   // ignored.
			   if (message.what==AppNet.strWhat) {
					progressDialog.dismiss();
					String state = (String) message.obj;
					// Two plain-text replies are checked before JSON parsing: text containing
					// "网络状态" is shown as is, and "0000" reports a failed connection.
					if(state.contains("网络状态")){
						BaseApp.showToast(context, state);
					}else if(state.equals("0000")){
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}else{
					Log.i(BaseApp.INFOTAG + "：selectUser", ""+state);
					// 解析Json字符串
					boolean strResult = baseApp.readJsonResult(state);
					JSONObject json = baseApp.getJson();
					//记录行数和页数
					if (strResult && iPageCount == 1) {
						// Clearing the box fires its watcher, which zeroes the totals, so it is done
						// before they are read.
						edit_query.setText("");
						// Reached on the first load and after each new search, both of which leave
						// iPageCount at 1; rows from an earlier query are dropped before the new
						// totals replace iPageCount and iRowCount.
						BaseSale.list.clear();
						moreView.setVisibility(View.GONE);
						iPageCount = json.getInt("iPageCount");
						iRowCount = json.getInt("iRowCount");
						Log.e("客户总行数","客户总行数"+iRowCount);
						Log.e("客户总页数","客户总页数"+iPageCount);
						// 更新数据
						listAdapter.notifyDataSetChanged();
					}
					// Runs for every successful reply, even when the first-page branch was
					// skipped, such as after the box was emptied.
					if (strResult == true) {
						// 加载往来单位数据
						edit_query.requestFocus();
						JSONArray array = json.getJSONArray("jsonCusts");
						Log.e("array", ""+array.length()+":"+array);
						// An empty result clears the box, which resets paging through the text
						// watcher, then offers to create a new partner.
						if (array.length() == 0) {
							//如果用户不存在，是否去新建
							//清空查询框
							edit_query.setText("");
							baseApp.playMusic(context, 2);
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("该用户不存在,是否新建用户")
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,int which) {
													AddUserDialog addUserDialog = new AddUserDialog(context,R.style.selectUserDialog);
													addUserDialog.show();
												}
											}).setNegativeButton("取消", null).show();
						} else {
							baseApp.playMusic(context, 3);
							// 显示搜索到的结果
							showUserData(array);
						}
					} else {
						// Failure replies play sound 4; only the exact message "登录超时" opens the
						// login screen, and this dialog is left open.
						baseApp.playMusic(context, 4);
						// 登录超时跳到 登录界面
						if (json.getString("strMsg").equals("登录超时")) {
							Toast.makeText(context,
									"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
							 Intent intent = new Intent(context, LoginActiity.class);
							 context.startActivity(intent);
						} else {
							Toast.makeText(context, "获取失败...",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException  e1) {
				e1.printStackTrace();
			}
		}
	};

	// 初始化获取默认用户信息
	public void getUserData(String usertype, String userno,int num) {
		progressMsg="获得客户信息...";
		// The spinner is shown through progressHandler; handler dismisses it directly when the
		// reply arrives.
		progressHandler.sendEmptyMessage(1);
		try {
			JSONObject json=new JSONObject();
			json.put("strCompToken", BaseApp.UserSession);
			json.put("iCustType",iCustType);
			json.put("iQueryType", num);
			// The condition is the prefix joined to the value, e.g. "HZ" and "123" give "HZ123"
			// for a code search.
			json.put("strCondition", usertype + userno);
			// Fixed page size of 15; iRowCount from the first reply is later compared with the
			// loaded row count to tell when paging is done.
			json.put("iPerPageRow", 15); // 每页加载15条数据
			json.put("iPageNum", iPageNum);
			json.put("strToken", "");
			new AppNet(handler).requestNet(json, "GetCustList");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	// 加载更多数据
	private void loadMoreData(JSONArray array) {
		count = listAdapter.getCount();
			try {
				// Rows are appended after the existing ones; a missing field throws and stops the
				// loop, leaving rows already parsed in the list.
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// 新建往来单位Bean
					UserInfo user = new UserInfo();
					user.setComName(json.getString("cCName"));
					user.setComFullName(json.getString("cCFullName"));
					user.setComNo(json.getString("cCNo"));
					user.setComPhone(json.getString("cCTel"));
					user.setLinkName(json.getString("cLinkMan"));
					user.setLinkPhone(json.getString("cLinkTel"));
					user.setShipingNo(json.getString("cShipingNo"));
					user.setWeChat(json.getString("cWeChat"));
					BaseSale.list.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 刷新数据
			listAdapter.notifyDataSetChanged();
			// count becomes the new total, e.g. 15 + 15 = 30, so the next bottom check waits for
			// lastItem 30, the footer's position.
			count=BaseSale.list.size();
	}
	// 显示查询到的用户信息
	public void showUserData(JSONArray array) {
		// Replaces all rows; also marks as checkItem the row whose number matches
		// GoodsListMain.userno, the last match winning when several do.
		BaseSale.list.clear();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// 新建往来单位Bean
					UserInfo user = new UserInfo();
					user.setComName(json.getString("cCName"));  //单位简称
					user.setComNo(json.getString("cCNo"));
					user.setComFullName(json.getString("cCFullName"));
					user.setComPhone(json.getString("cCTel"));
					user.setLinkName(json.getString("cLinkMan"));
					user.setLinkPhone(json.getString("cLinkTel"));
					user.setShipingNo(json.getString("cShipingNo"));
					user.setWeChat(json.getString("cWeChat"));
					if(GoodsListMain.userno.equals(user.getComNo())){
						BaseSale.checkItem=i;   //选中的项
					}
					BaseSale.list.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 刷新数据
			listAdapter.notifyDataSetChanged();
			count=BaseSale.list.size();
	}

	/**
	 * 查找事件
	 * 
	 */
	public void onEditTextSubmit(String cusid) {
		progressMsg="获得客户信息...";
		progressHandler.sendEmptyMessage(1);
		// Enables scroll paging and resets to page 1 with iPageCount 1, so handler treats the
		// reply as a first page.
		checkSearch=true;
			iPageNum=1;
			iPageCount=1;
			// Saved with the same "HZ" prefix getUserData adds for a code search, so next-page
			// requests repeat the exact condition.
			this.queryText=(searchNum == 4 ? "HZ" : "") + cusid;
            if (searchNum == 4) {
					// 按单位编码查询
					getUserData("HZ", cusid,4);
			} else {
					getUserData("", cusid,searchNum);
			}
		   // Hides the keyboard once the request has been issued.
		   imm.hideSoftInputFromWindow(edit_query.getWindowToken(), 0);
	}

	// 根据加载更多消息加载数据
	Handler searchHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				// Next-page replies are read here; what 0 is instead the scroll trigger sent by
				// onScrollStateChanged.
				if (msg.what == AppNet.strWhat) {
					String strResult = (String) msg.obj;
					Log.i(BaseApp.INFOTAG + "：selectmoreUser", "" + strResult);
					// 解析Json字符串
				    boolean strResult1 = baseApp.readJsonResult(strResult);
					JSONObject json = baseApp.getJson();
					if (strResult1 == true) {
					JSONArray array = json.getJSONArray("jsonCusts");
					Log.e("array", ""+array.length()+array);
					// New rows are appended and count updated before it is compared with
					// iRowCount.
					loadMoreData(array);
					moreView.setVisibility(View.GONE);
					// With iRowCount 40 and pages of 15, the third page brings count from 30 to 40
					// and shows the end message; the footer is hidden either way.
					if (count>=iRowCount) {
							Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
							moreView.setVisibility(View.GONE);//隐藏
					  }
					} else {
							String msgString = json.getString("strMsg");
							baseApp.playMusic(context, 4);
							if (msgString.equals("登录超时")) {
								Intent intent = new Intent(context, LoginActiity.class);
								context.startActivity(intent);
							} else {
								
								Toast.makeText(context, "加载失败，请重新加载。。。", Toast.LENGTH_SHORT).show();
								
						}
				 }
			 }else if(msg.what==0){
					// The page number advances before the request is sent, and the request uses
					// searchNum and queryText of the current search, not the text box.
					iPageNum++;
					JSONObject json=new JSONObject();
					json.put("strCompToken", BaseApp.UserSession);
					json.put("iCustType", iCustType);
					json.put("iQueryType", searchNum);
					json.put("strCondition", queryText);
					json.put("iPerPageRow",15);
					json.put("iPageNum", iPageNum);  //第几页
					json.put("strToken", "");
					// This handler is given to AppNet, so the reply comes back to the
					// AppNet.strWhat branch above rather than to handler.
					new AppNet(searchHandler).requestNet(json, "GetCustList");
			 }
		  } catch (JSONException e1) {
				e1.printStackTrace();
		 }
			
	   }
    };
	/**
	 * 滚动状态改变时被调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 Log.i("test","count"+count+"   最后的行数"+lastItem);
		// With 15 rows the footer is index 15, so when the list stops with it visible, lastItem 15
		// equals count and page 2 is requested.
		if (checkSearch && lastItem == count && scrollState == SCROLL_STATE_IDLE) {
			// 滚动到底部时加载下一页数据
			moreView.setVisibility(View.VISIBLE);
			searchHandler.sendEmptyMessage(0);
		}

	}
	
	/**
	 * 当滚动时调用
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (checkSearch){
			// Counts the footer as a row; only tracked after a search has run.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}
	/**
	 *  进度条Handler
	 */
	  Handler progressHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the spinner with progressMsg; any other what value dismisses it.
			if (msg.what==1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			}else{
				progressDialog.dismiss();
			}
		};
	};
	
}
