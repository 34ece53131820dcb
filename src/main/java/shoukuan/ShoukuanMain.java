/*
 * Lets a user search customers by one of five query types, shows the matches in a swipeable list,
 * and opens a ShoukuanDialog for a chosen customer from either of two swipe actions. A search
 * typed into edit_query goes out through AppNet as a GetCustList request for page 1, and handler
 * receives the reply, refills list and stores the server's page and row totals. When the footer is
 * on screen and scrolling stops, message 0 goes to searchHandler, which requests the next page of
 * 15 and appends it through loadMoreData. progressHandler shows or hides the progress dialog, and
 * the chosen query type is saved in SharedPreferences between launches.
 */
package shoukuan;

import adapter.ShoukUserAdapter;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanMain extends Activity implements View.OnClickListener,AbsListView.OnScrollListener {

    private SwipeMenuListView userlist;
    private EditText edit_query;
    private TextView fanhui;
    /**
     * Adapter position of the last visible row, set on every onScroll; the footer counts as a row,
     * so this can reach count.
     */
    private int lastItem;
    private Spinner searchtype;
    private ShoukUserAdapter adapter;
    private ArrayList<UserInfo> list;
    private View moreView;
    /**
     * Number of customer rows in list, not counting the footer; compared with lastItem and
     * iRowCount to decide whether another page is fetched.
     */
    private int count;
    private ProgressDialog progressDialog;
    /**
     * Text that progressHandler shows on message 1, so it must be set before that message is sent.
     */
    private String progressMsg = "";
    private BaseApp baseApp;

    /**
     * Page last requested; raised before each further-page request and lowered again when that
     * request fails, so a retry asks for the same page.
     */
    private int iPageNum = 1;
    /**
     * Set to 1 for each new search so handler treats the reply as a first page and takes the page
     * and row totals from it.
     */
    private int iPageCount = 1;
    /**
     * Total number of matching customers reported by the server; paging stops once count reaches
     * it.
     */
    private int iRowCount = 0;
    /**
     * Set in onScrollStateChanged and cleared only when searchHandler gets a reply, so at most one
     * page request is pending at a time.
     */
    private boolean loading = false; //分页请求进行中

    /**
     * Sent as iQueryType; equals the spinner position 0 to 4 and starts at 2, the same default
     * used when no type has been saved.
     */
    private int searchNum = 2;
    /**
     * Kept for paging, because edit_query is cleared after each search and later pages must repeat
     * the same condition.
     */
    private String queryText;
    private SharedPreferences typeSp;
    // 查询客户列表
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only AppNet replies are handled; the dismiss message is queued first, so the
                // dialog closes whatever the reply holds, even if parsing throws below.
                if (msg.what == AppNet.strWhat) {
                    progressHandler.sendEmptyMessage(2);
                    String strJson = (String) msg.obj;
                    // A reply containing 网络状态 (network status) is shown as it is, and the literal
                    // reply 0000 gives a connection-failure toast; neither of these is parsed as
                    // JSON.
                    if (strJson.contains("网络状态")) {
                        BaseApp.showToast(ShoukuanMain.this, strJson);
                    } else {
                        if (strJson.equals("0000")) {
                            Toast.makeText(ShoukuanMain.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i(BaseApp.INFOTAG + "：selectUser", "" + strJson);
                            // data is read from the same BaseApp instance right after
                            // readJsonResult is called on the reply, and it is also read for
                            // strMsg when isSuccess is false.
                            boolean isSuccess = baseApp.readJsonResult(strJson);

                            JSONObject data = baseApp.getJson();
                            // iPageCount is 1 only for a fresh search from onEditTextSubmit; in
                            // that case the old rows are cleared, the footer is hidden and the
                            // server totals are stored, after which iPageCount holds the server's
                            // page total.
                            if (isSuccess && iPageCount == 1) {
                                list.clear();
                                moreView.setVisibility(View.GONE);
                                iPageCount = data.getInt("iPageCount");
                                iRowCount = data.getInt("iRowCount");
                                adapter.notifyDataSetChanged();
                            }
                            if (isSuccess) {
                                JSONArray array = data.getJSONArray("jsonCusts");
                                Log.e("array", array.length() + ":" + array);
                                // Focus returns to the search field. An empty result clears the
                                // field and plays sound code 2, while a non-empty result plays
                                // code 3 and replaces the list through showUserData.
                                edit_query.requestFocus();
                                if (array.length() == 0) {
                                    edit_query.setText("");
                                    baseApp.playMusic(ShoukuanMain.this, 2);
                                    Toast.makeText(ShoukuanMain.this, "没有该客户...", Toast.LENGTH_SHORT).show();
                                } else {
                                    baseApp.playMusic(ShoukuanMain.this, 3);

                                    showUserData(array);
                                }
                            } else {
                                // On failure sound code 4 plays; a 登录超时 (login timeout) message
                                // starts LoginActiity on top of this activity, and any other
                                // message shows a generic failure toast.
                                baseApp.playMusic(ShoukuanMain.this, 4);
                                if (data.getString("strMsg").equals("登录超时")) {
                                    Toast.makeText(ShoukuanMain.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ShoukuanMain.this, LoginActiity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ShoukuanMain.this, "获取失败...", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }}
                }

            } catch (JSONException e) {
                // A missing key or a null value ends handling of this reply; only the stack trace
                // is printed, and the list keeps whatever was done before the exception.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

    };
// 接近底部的查询客户列表
    Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Handles two kinds of message: message 0 from onScrollStateChanged builds and
                // sends the next page request, and the AppNet reply to that request comes back
                // here.
                if (msg.what == AppNet.strWhat) {
                    // Clearing loading on any reply, success or failure, lets the next idle scroll
                    // at the footer send a new request.
                    loading = false;
                    String strJson = (String) msg.obj;
                    Log.i(BaseApp.INFOTAG + "：selectmoreUser", "" + strJson);
                    boolean isSuccess = baseApp.readJsonResult(strJson);

                    JSONObject data = baseApp.getJson();

                    if (isSuccess) {
                        edit_query.setText("");
                        JSONArray array = data.getJSONArray("jsonCusts");
                        Log.e("array", "" + array.length() + array);

                        loadMoreData(array);

                        moreView.setVisibility(View.GONE);
                        // Example: with iRowCount 32 and 15 rows per page, count goes 15, 30, 32;
                        // at 32 this toast shows and onScrollStateChanged stops requesting because
                        // count is no longer below iRowCount.
                        if (count >= iRowCount) {
                            Toast.makeText(ShoukuanMain.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                            moreView.setVisibility(View.GONE);
                        }
                    }else {
                        // Undoes the increment made when the request was sent, so the next attempt
                        // asks for the same page.
                        iPageNum --;
                        if (data.getString("strMsg").equals("登录超时")) {
                            Intent intent = new Intent(ShoukuanMain.this, LoginActiity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(ShoukuanMain.this, "加载失败，请重试...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if (msg.what == 0) {
                    // The page number goes up before sending. The request repeats the current
                    // search's type and condition with iCustType 1 and 15 rows per page, and its
                    // reply returns to this same handler.
                    iPageNum ++;
                    JSONObject data = new JSONObject();
                    data.put("strCompToken", BaseApp.UserSession);
                    data.put("iCustType", 1);
                    data.put("iQueryType", searchNum);
                    data.put("strCondition", queryText);
                    data.put("iPerPageRow", 15);
                    data.put("iPageNum", iPageNum);
                    data.put("strToken", "");

                    AppNet appNet = new AppNet(searchHandler);
                    appNet.requestNet(data, "GetCustList");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
// 用户接口
    public interface RightButton{
        /**
         * Contract for passing a customer number and an action type, the same pair the swipe menu
         * hands to ShoukuanDialog.
         */
        public void showSkDialog(String comNo,int type);
    }

    Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 1 shows the dialog with progressMsg, and any other what dismisses it;
            // handler and onKeyDown send 2 to dismiss it.
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouk);

        // The handlers call readJsonResult, getJson and playMusic on this instance, while
        // UserSession and showToast are used statically through the class.
        baseApp = new BaseApp();
        // Preferences file that keeps the last query type under the key shoukuan.
        typeSp = getSharedPreferences("searchType", 0);

        init();
    }

    /**
     * 初始化界面及数据
     */
    public void init(){
        list = new ArrayList<UserInfo>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        fanhui = (TextView) findViewById(R.id.fanhui);
        searchtype = (Spinner) findViewById(R.id.searchtype);
        edit_query = (EditText) findViewById(R.id.edit_query);
        userlist = (SwipeMenuListView) findViewById(R.id.userlist);

        // The saved value is a spinner position, because onItemSelected stores searchNum, which
        // equals the position; setting the selection also leads to onItemSelected, which sets
        // searchNum and the hint to match.
        searchtype.setSelection(typeSp.getInt("shoukuan", 2));

        // The footer follows the customer rows, so its adapter position equals count; it is made
        // visible only while a further page is loading.
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        userlist.addFooterView(moreView);
        adapter = new ShoukUserAdapter(ShoukuanMain.this, list);
        userlist.setAdapter(adapter);
        userlist.setOnScrollListener(this);
        // Must run after userlist has been found, because it attaches the swipe menu to it.
        initRightButton();

        final SharedPreferences.Editor typeEditor = typeSp.edit();
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 use the same name hint but send different iQueryType values;
                // any other position leaves searchNum unchanged, and that value is saved as it is.
                switch (position) {// 判断选择的是查询类型
                    case 0:
                        searchNum = 0;
                        edit_query.setHint("请输入客户名称");
                        break;
                    case 1:// 查询客户名称
                        searchNum = 1;
                        edit_query.setHint("请输入客户名称");
                        break;
                    case 2:// 查询客户电话
                        searchNum = 2;
                        edit_query.setHint("请输入客户电话");
                        break;
                    case 3:// 查询客户首字母
                        searchNum = 3;
                        edit_query.setHint("请输入客户首字母");
                        break;
                    case 4:// 查询客户编号
                        searchNum = 4;
                        edit_query.setHint("请输入客户编码");
                        break;
                }
                typeEditor.putInt("shoukuan", searchNum);
                typeEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 客户查询
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action such as Done, and a hardware Enter counts
                // only on key up, so one press submits once; returning true consumes every action,
                // including Enter key down.
                if (event == null) {
                    if (edit_query.getText().toString().equals("")) {
                        Toast.makeText(ShoukuanMain.this, "查询的条件不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        queryText = edit_query.getText().toString();
                        onEditTextSubmit();
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (edit_query.getText().toString().equals("")) {
                        Toast.makeText(ShoukuanMain.this, "查询的条件不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        queryText = edit_query.getText().toString();// 查询客户信息
                        onEditTextSubmit();
                    }
                }

                return true;
            }
        });
        fanhui.setOnClickListener(this);
    }

    public void onEditTextSubmit(){
        // Resetting both counters marks the next reply in handler as a first page.
        iPageNum = 1;
        iPageCount = 1;

        progressMsg = "获得客户信息...";
        // The dialog appears when progressHandler processes this message, after this method has
        // returned.
        progressHandler.sendEmptyMessage(1);
        try {
            JSONObject json = new JSONObject();
            json.put("strCompToken", BaseApp.UserSession);
            json.put("iCustType", 1);
            json.put("iQueryType", searchNum);
            json.put("strCondition", queryText);
            json.put("iPerPageRow", 15);
            json.put("iPageNum", iPageNum);
            json.put("strToken", "");

            AppNet netThread = new AppNet(handler);
            // The reply arrives on handler. The keyboard is hidden and the field cleared at once,
            // while queryText keeps the condition for later pages.
            netThread.requestNet(json, "GetCustList");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
            // 清空查询条件
            edit_query.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 初始化侧滑按钮
    public void initRightButton(){
        // Every row gets the same two items: index 0 opens ShoukuanDialog with type 1 and index 1
        // with type 2, each for the customer number at that row's list position.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem qkItem = new SwipeMenuItem(ShoukuanMain.this);
                qkItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                qkItem.setWidth(150);
                qkItem.setIcon(R.drawable.ic_sk);
                menu.addMenuItem(qkItem);

                SwipeMenuItem czItem = new SwipeMenuItem(ShoukuanMain.this);
                czItem.setBackground(new ColorDrawable(Color.parseColor("#ffc000")));
                czItem.setWidth(150);
                czItem.setIcon(R.drawable.ic_cz);
                menu.addMenuItem(czItem);
            }
        };
        userlist.setMenuCreator(creator);
        userlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:
                        ShoukuanDialog shoukuanDialog = new ShoukuanDialog(ShoukuanMain.this, R.style.transportDialog,list.get(position).getComNo(),1);
                        shoukuanDialog.show();
                        break;
                    case 1:
                        ShoukuanDialog shoukuanDialog1 = new ShoukuanDialog(ShoukuanMain.this, R.style.transportDialog,list.get(position).getComNo(),2);
                        shoukuanDialog1.show();
                        break;
                }
                // Returning false lets the list close the swiped menu once the dialog has been
                // opened.
                return false;
            }
        });
    }
    // 监听按钮
    @Override
    public void onClick(View view) {
        // Only fanhui is registered with this listener, in init.
        switch (view.getId()){
            case R.id.fanhui:
                finish();
                break;
        }
    }
    // 监听底部滑动
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Log.i("test", "count" + count + "   最后的行数" + lastItem);
        // lastItem equals count only when the footer row is visible. A page is requested only once
        // scrolling stops and rows remain to be loaded.
        if (lastItem == count && count < iRowCount && !loading && scrollState == SCROLL_STATE_IDLE) {
            loading = true;
            moreView.setVisibility(View.VISIBLE);
            searchHandler.sendEmptyMessage(0);
        }
    }
    // 计算最后的行
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("计算最后行数", firstVisibleItem + " " + visibleItemCount);
        // Example: with 15 rows plus the footer, a first visible position of 8 and 8 visible rows
        // give 8 + 8 - 1 = 15, which equals count, so the footer is on screen.
        lastItem = firstVisibleItem + visibleItemCount - 1;// 最后一行的position
    }
    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press first moves focus to the search field.
        edit_query.requestFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the progress dialog is showing only dismisses it; otherwise a prompt asks
            // whether to quit.
            if (progressDialog.isShowing()) {
                progressHandler.sendEmptyMessage(2);
            } else {
                // The negative button, labelled 确定 (confirm), finishes the activity, and the
                // positive button, 取消 (cancel), only closes the prompt.
                new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("取消", null).show();
            }
        } else if (keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_F10 || keyCode == KeyEvent.KEYCODE_F11) {
            // F9 to F11 only move focus to the search field.
            edit_query.requestFocus();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        // Back and F9-F11 are consumed here, so the activity closes only through the prompt or the
        // fanhui button. Other keys get the default handling above.
        return true;
    }
    // 显示数据
    public void showUserData(JSONArray array) {// 显示数据
        // Replaces the whole list. Rows are read in order, and a row missing any of the seven keys
        // stops parsing there while the rows already added stay.
        list.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                UserInfo userinfo = new UserInfo();

                userinfo.setComName(object.getString("cCName"));
                userinfo.setComNo(object.getString("cCNo"));
                userinfo.setComFullName(object.getString("cCFullName"));
                userinfo.setComPhone(object.getString("cCTel"));
                userinfo.setLinkName(object.getString("cLinkMan"));
                userinfo.setLinkPhone(object.getString("cLinkTel"));
                userinfo.setShipingNo(object.getString("cShipingNo"));
                list.add(userinfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top and sets count to the number of rows shown, which the paging
        // check in onScrollStateChanged uses.
        userlist.setSelection(0);
        count = list.size();
    }
    // 加载更多数据
    private void loadMoreData(JSONArray array) {
        // The value read here is replaced by list.size() at the end of the method.
        count = adapter.getCount();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UserInfo userinfo = new UserInfo();

                userinfo.setComName(item.getString("cCName"));
                userinfo.setComFullName(item.getString("cCFullName"));
                userinfo.setComPhone(item.getString("cCTel"));
                userinfo.setComNo(item.getString("cCNo"));
                userinfo.setLinkName(item.getString("cLinkMan"));
                userinfo.setLinkPhone(item.getString("cLinkTel"));
                userinfo.setShipingNo(item.getString("cShipingNo"));
                
                // Appends after the existing rows, so earlier pages stay in the list.
                list.add(userinfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // After this, count holds customer rows only, which searchHandler compares with iRowCount.
        count = list.size();
    }
}
