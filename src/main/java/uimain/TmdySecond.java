/*
 * Builds a list of goods for label printing, looks goods up on the server, and submits the list as
 * a print task. The on-screen list mirrors rows in a local table, which is emptied on start and
 * reread by initData whenever a dialog or the order loader reports back through a handler. A
 * search sends GetGdsList: one hit opens an add or edit dialog, several hits fill a paged result
 * list whose later pages load on scroll through searchHandler, and no hit shows a toast.
 * Submitting sends each row's goods number, style number and copy count to AddLabelPrint, and
 * handlera clears the table and closes the screen with a result on success. The paging counters,
 * queryText and selectIndex are shared by these handlers and listeners.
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

import dialog.EditGoodsDialogDtmdy;
import dialog.SendTypeDialog;
import dialog.ShowGoodsDialogDbsq;
import dialog.ShowGoodsDialogDtmdy;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import calvatec.EditGoodsDialogsprk;

import java.util.ArrayList;
import java.util.HashMap;

import model.GoodsListView;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import sortlistview.ClearEditText;

/**
 * Activity that is its own click, query and scroll listener; onClick serves the back and submit
 * text views, and the scroll callbacks page the search result list by comparing lastItem with
 * count.
 */
public class TmdySecond extends Activity implements View.OnClickListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener {
    TextView left_tv, middle_tv, right_tv, gou_money, tui_money, tv_hj;
    boolean is_sq, is_ck, is_rk;
    ClearEditText searchView;
    Spinner searchtype;
    /**
     * list holds the print rows in the order initData read them from the local table; its indexes
     * are the positions used by the adapter, selectIndex and the swipe delete.
     */
    ArrayList<ShowGoodsInfo> list, list_cx;
    GoodsListdyAdapter listAdapter;
    GoodsListView listView;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, String>> listData;
    /**
     * goodsStr is rebuilt from list on each onEditTextSubmit as goods number plus style number per
     * row, so an index found in it is the index of that row in list as long as list has not
     * changed since.
     */
    ArrayList<String> goodsStr;
    float gouMoney = 0, tuiMoney = 0;
    String from, to, psr, name_dc, name_dr, dpno_dc, dpno_dr, note, list_cNo;
    /**
     * sum adds cReqNum for each loaded order line and drops a row's edit value when that row is
     * swiped away; intent_from picks the screen title and whether an order's lines are loaded on
     * start.
     */
    int sum, intent_from;
    /**
     * selectIndex is the list position that a later message 4 replaces; it is set by a row tap or
     * by finding a picked goods already in goodsStr.
     */
    public int selectIndex = 0;
    Vibrator vibrator;
    BaseHandler baseHandler;
    DatabaseDao databaseDao;
    SharedPreferences sp;
    ProgressDialog progressDialog;
    AppNet appNet;
    BaseApp baseApp;
    Ringtone ringtone;
    BaseApplication application;
    ShowGoodsInfo showGoodsInfo;
    /**
     * userType and userno are static, so their values outlive any one instance of this screen;
     * onStop writes fixed values back into both.
     */
    public static String userType = "散客";
    public static String userno = "HZ-1";
    /**
     * searchNum is sent as iQueryType in every GetGdsList request; the spinner sets it from 0 to
     * 4, and the default of 2 matches the spinner's initial selection at position 2.
     */
    public static int searchNum = 2;
    SearchListAdapter searchListAdapter;
    ListView searchListView;
    ArrayList<ShowGoodsInfo> searchList;
    /**
     * moreView is the footer row of the result list, shown while a page is loading and hidden when
     * it arrives.
     */
    private View moreView;
    /**
     * lastItem is the adapter position of the last visible row of the result list and count is the
     * number of result rows; they become equal once the footer, which sits right after the
     * results, scrolls into view.
     */
    private int lastItem;
    private int count;
    // 标识返回标记
    public static int handlerWhat = 0X00;
    int iPageNum = 1;// 当前页面
    int iPageCount = 1;// 总页面
    String queryText = "";// 搜索框查询字符串
    int iRowCount = 0;// 总行数

    /**
     * Handles the order-detail reply requested by initmore; a result of "0000" is treated as
     * failure and "0001" as a login timeout. Otherwise each line in jsonOrderDetail is written to
     * the local table with cReqNum as its edit value and kdno 0, and list is then reloaded from
     * the table rather than built from the parsed objects.
     */
    Handler handler_list_cx = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = msg.obj.toString();
            if (result.equals("0000")) {
                Toast.makeText(TmdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            } else {
                if (result.equals("0001")) {
                    // 登陆超时，请重新登陆
                    startActivity(new Intent(TmdySecond.this, LoginActiity.class));
                } else {
                    // Whatever isSucceed holds, a reply without jsonOrderDetail throws a
                    // JSONException that is caught and logged, so nothing is written.
                    boolean isSucceed = baseApp.readJsonResult(result);
                    JSONObject json = baseApp.getJson();
                    try {
                        DatabaseDao dao = new DatabaseDao(TmdySecond.this);
                        JSONArray jsonArray = json.getJSONArray("jsonOrderDetail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ShowGoodsInfo ab = new ShowGoodsInfo();
                            JSONObject test2 = (JSONObject) jsonArray.get(i);
                            ab.setGoodsNo(test2.getString("cGNo"));
                            ab.setSaleNum(test2.getString("cGNum"));
                            ab.setSalename(test2.getString("cGName"));
                            ab.setGoodsSize(test2.getString("cModel"));
                            ab.setEditPrice(test2.getInt("cReqNum"));
                            ab.setOne_danwei(test2.getString("cBasicUnit"));
                            ab.setTwo_danwei(test2.getString("cBigUnit"));
                            ab.setTwo_count(test2.getInt("cContent"));
                            ab.setStyleNo(test2.getString("cStyleNo"));
                            ab.setGoodsChima(test2.getString("cSize"));
                            ab.setGoodsColor(test2.getString("cColor"));
                            ab.setKdno(0);
                            dao.writeDatasqd(ab);
                            // For example, two lines with cReqNum 3 and 5 raise sum by 8.
                            sum += test2.getInt("cReqNum");
                            Log.e("写入成功", i + "");
                        }
                        // If any line throws, the catch skips this reload, so rows written before
                        // that line stay in the table, unseen, until the next initData call.
                        initData(0);
                        tv_hj.setText(list.size() + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Handles the reply to the AddLabelPrint request sent by up_rk; the progress dialog that up
     * showed is dismissed first, whatever the outcome.
     */
    Handler handlera = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            String result = msg.obj.toString();
            if (result.equals("0000")) {
                Toast.makeText(TmdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            } else {
                if (result.equals("0001")) {
                    // 登陆超时，请重新登陆
                    startActivity(new Intent(TmdySecond.this, LoginActiity.class));
                } else {
                    boolean isSucceed = baseApp.readJsonResult(result);
                    JSONObject json = baseApp.getJson();
                    try {
                        // The raw reply is parsed again here because the success flag is read from
                        // its result array, while strMsg for the failure branch comes from the
                        // object baseApp parsed.
                        JSONObject jo = new JSONObject(result);
                        JSONArray ja = jo.getJSONArray("result");
                        // Success is the second element of "result".
                        if (ja.getBoolean(1)) {
                            // The local table is cleared on a background thread, so the success
                            // dialog is shown without waiting for the database.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    delect();
                                }
                            }).start();
                            progressDialog.dismiss();
                            // 弹出一个窗口提示信息
                            AlertDialog.Builder builder = new AlertDialog.Builder(TmdySecond.this);
                            builder.setMessage("提交成功！");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    // The calling screen receives result code 3 with extra
                                    // "result" set to 123, and finish runs only after the user
                                    // confirms, so the success dialog stays up until then.
                                    int result = 123;
                                    intent.putExtra("result", result);
                                    setResult(3, intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else {
                            try {
                                // A strMsg of 登录超时 opens the login screen; any other failure only
                                // shows a toast and keeps both list and the local table, so the
                                // same rows can be submitted again.
                                String messageString = json.getString("strMsg");
                                if (messageString.equals("登录超时")) {
                                    Intent intent = new Intent(TmdySecond.this, LoginActiity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(TmdySecond.this, "提交失败...", Toast.LENGTH_SHORT).show();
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
        }
    };

    /**
     * Main handler of the screen: it takes GetGdsList replies under AppNet.strWhat and the
     * messages sent back by the add, edit and send-type dialogs and by save, and keeps list, tv_hj
     * and the visibility of the two lists in step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    // The progress dialog shown by onEditTextSubmit is dismissed before the result
                    // is checked, so every outcome, a JSONException included, ends the spinner.
                    progressDialog.dismiss();
                    String result = (String) msg.obj;
                    if (result.equals("0000")) {
                        Toast.makeText(TmdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    } else if (result.equals("0001")) {
                        // 登陆超时
                        Toast.makeText(TmdySecond.this, "登录超时", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(TmdySecond.this, LoginActiity.class));
                    } else {
                        boolean isSucceed = baseApp.readJsonResult(result);
                        JSONObject json = baseApp.getJson();
                        if (isSucceed) {
                            // iPageCount and iRowCount from the first page are what
                            // onScrollStateChanged and searchHandler later compare against to
                            // decide whether more pages exist.
                            iPageCount = json.getInt("iPageCount");
                            iRowCount = json.getInt("iRowCount");
                            Log.i(BaseApp.INFOTAG + "数据的总行数",
                                    iRowCount + "  总页数" + iPageCount);
                            JSONArray jsonArray = json.getJSONArray("jsonGds");
                            Log.e(BaseApp.INFOTAG + "搜索返回的结果数", jsonArray.length() + "");

                            // A single hit is treated as a direct pick: it becomes a ShowGoodsInfo
                            // and the paging state is reset, since no result list will be shown.
                            if (jsonArray.length() == 1) {
                                Log.i(BaseApp.INFOTAG + "单个商品信息", jsonArray + "");
                                JSONObject object = jsonArray.getJSONObject(0);
                                showGoodsInfo = new ShowGoodsInfo();
                                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                                showGoodsInfo.setSalename(object
                                        .getString("cGName"));
                                showGoodsInfo.setGoodsSize(object
                                        .getString("cModel"));
                                showGoodsInfo.setOne_danwei(object
                                        .getString("cBasicUnit"));
                                showGoodsInfo.setTwo_danwei(object
                                        .getString("cBigUnit"));
                                showGoodsInfo.setOne_price(Float.parseFloat(object
                                        .getString("cWPrice")));
                                showGoodsInfo.setTwo_price(Float.parseFloat(object
                                        .getString("cBPrice")));
                                showGoodsInfo.setTwo_count(object.getInt("cContent"));
                                showGoodsInfo.setSaleNum(object.getString("cGNum"));
                                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                                showGoodsInfo.setGoodsChima(object.getString("cSize"));
                                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                                showGoodsInfo.setKdno(0);
                                Log.e("showgoodsinfo", "0");
                                iPageCount = 1;// 初始化总页面数
                                iRowCount = 0;// 初始化总行数
                                iPageNum = 1;
                                searchList.clear();
                                searchListAdapter.notifyDataSetChanged();
                                searchListView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // The cap counts rows already in list: with 49 rows a pick goes on
                                // to the add or edit dialog, while with 50 or more only this alert
                                // shows, even for goods already in the list.
                                if (list.size() >= 50) {
                                    // 弹出一个窗口提示信息
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            TmdySecond.this);
                                    builder.setMessage("单次打印数量不能超过50个");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("好的",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    // The key is goods number plus style number, matched against
                                    // goodsStr as built by onEditTextSubmit; a match means the
                                    // goods already has a row at that same index in list.
                                    if (goodsStr.contains(showGoodsInfo.getGoodsNo()
                                            + showGoodsInfo.getStyleNo())) {
                                        selectIndex = goodsStr.indexOf(showGoodsInfo
                                                .getGoodsNo() + showGoodsInfo.getStyleNo());
                                        Log.e("selectIndex", selectIndex + "");
                                        ShowGoodsInfo goodsInfo = list.get(selectIndex);
                                        int count = (int) goodsInfo.getEditPrice();
                                        // The vibrator waits 100 ms and then vibrates for 1500 ms
                                        // once, because a repeat index of -1 means no repeat, and
                                        // the notification sound plays with it to flag a repeated
                                        // pick; either dialog button stops both.
                                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        long[] pattern = {100, 1500};
                                        vibrator.vibrate(pattern, -1);
                                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                        ringtone.play();
                                        Log.e("selectIndex", selectIndex + "");
                                        // 弹出一个窗口提示信息
                                        AlertDialog.Builder builder = new AlertDialog.Builder(TmdySecond.this);
                                        builder.setMessage("该商品已扫描是否修改数量？");
                                        builder.setTitle("提示");
                                        // The button labelled 否 only stops the alert and leaves
                                        // the row as it is, while 是 opens the edit dialog for the
                                        // row at selectIndex with handler, so a message 4 sent
                                        // back afterwards replaces that same position.
                                        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                vibrator.cancel();
                                                ringtone.stop();
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                vibrator.cancel();
                                                ringtone.stop();
                                                ShowGoodsInfo showGoodsInfo = list.get(selectIndex);
                                                showGoodsInfo.setKdno(0);
                                                EditGoodsDialogsprk editGoodsDialogDtmdy = new EditGoodsDialogsprk(TmdySecond.this, handler, R.style.selectUserDialog, showGoodsInfo);
                                                editGoodsDialogDtmdy.show();
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        // Goods not yet in the list go to the add dialog, which
                                        // reports back through handler.
                                        ShowGoodsDialogDtmdy showGoodsDialog = new ShowGoodsDialogDtmdy(
                                                TmdySecond.this, handler,
                                                R.style.selectUserDialog, showGoodsInfo, null);
                                        showGoodsDialog.show();
                                    }
                                    // Whichever dialog opened, the main list is brought back into
                                    // view beneath it.
                                    clostSearchView();
                                }
                            } else if (jsonArray.length() == 0) {
                                Toast.makeText(TmdySecond.this, "没有找到这个商品",
                                        Toast.LENGTH_SHORT).show();
                                searchView.setText("");
                                searchListView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                baseApp.playMusic(TmdySecond.this, 3);
                                moreView.setVisibility(View.VISIBLE);
                                prepareData(jsonArray);
                            }
                        } else {
                            iPageNum = 1;// 初始化第一次加载时的指针
                            iPageCount = 1;// 初始化总页面数
                            iRowCount = 0;// 初始化总行数
                            searchList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            Toast.makeText(TmdySecond.this, "没有找到该商品",
                                    Toast.LENGTH_SHORT).show();
                            String messageString = json.getString("strMsg");
                            if (messageString.equals("登录超时")) {
                                // 跳转到登录页面
                                Intent intent = new Intent(TmdySecond.this,
                                        LoginActiity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(TmdySecond.this, "查询失败...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == ShowGoodsDialogDbsq.handleWhat) {
                tv_hj.setText(list.size() + "");
                initData(0);
            } else if (msg.what == 4) {
                ShowGoodsInfo goods = (ShowGoodsInfo) msg.obj;
                ArrayList<ShowGoodsInfo> listInfo = databaseDao
                        .readGoodsDatasqd(goods.getStrTime(), 0);
                if (list.size() != 0) {
                    list.set(selectIndex, listInfo.get(0));
                } else {
                    list.add(selectIndex, listInfo.get(0));
                }
                tv_hj.setText(list.size() + "");
                listAdapter.notifyDataSetChanged();
            } else if (msg.what == ShowGoodsDialogDbsq.finishWhat || msg.what == 44) {
                Log.e("123", "123");
                clostSearchView();
            } else if (msg.what == SendTypeDialog.sendTypeWhat) {
                initData(0);
            } else if (msg.what == 666) {
            }
        }
    };

    /**
     * Handles replies for the second and later pages requested by onScrollStateChanged; each
     * failure path steps iPageNum back by one, so the next stop at the footer asks for the same
     * page again.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                try {
                    String result = (String) msg.obj;
                    if (result.equals("0000")) {
                        // Example: after page 2 of 4, a failed request for page 3 returns iPageNum
                        // to 2, so the next idle stop at the footer sends page 3 again.
                        iPageNum--;
                        Toast.makeText(TmdySecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    } else if (result.equals("0001")) {
                        iPageNum--;
                        startActivity(new Intent(TmdySecond.this, LoginActiity.class));
                    } else {
                        boolean isSucceed = baseApp.readJsonResult(result);
                        JSONObject json = baseApp.getJson();
                        if (isSucceed) {
                            JSONArray jsonArray = json.getJSONArray("jsonGds");
                            // loadMoreData appends to searchList and updates count, which is then
                            // compared with iRowCount from the first reply.
                            loadMoreData(jsonArray);
                            // 接下来，去除footview的视觉效果
                            moreView.setVisibility(View.GONE);
                            // For example, with iRowCount 32, 15 rows per page and iPageCount 3
                            // from the server, count goes 15, 30, 32, and this toast shows after
                            // the third page; iPageNum then equals iPageCount, so no further
                            // request is sent.
                            if (count >= iRowCount) {
                                Toast.makeText(TmdySecond.this, "亲，没有更多数据了啊！",
                                        Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);// 最后一页后去除footview的视觉效果
                            }
                            Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                        } else {
                            iPageNum--;
                            Toast.makeText(TmdySecond.this, "加载失败，请重新加载。。。",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Order matters: initSearch must create the result list before init, because init's first
     * initData calls clostSearchView on it, and delect runs first so that initData reads an
     * emptied table.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bqdysecond);

        application = (BaseApplication) getApplication();
        baseHandler = application.getHandler();
        list = new ArrayList<ShowGoodsInfo>();

        boolean shi = getIntent().getBooleanExtra("have", false);

        databaseDao = new DatabaseDao(this);
        progressDialog = new ProgressDialog(this);
        baseApp = new BaseApp();
        // The local print table is cleared at startup, before the list is read.
        delect();
        initSearch();
        init();
    }

    /**
     * Asks for an order's detail lines, using GetDeployApply for intent_from 4 and GetDeployOut
     * for 5; any other value sends nothing. handler_list_cx receives the reply and writes the
     * lines to the local table.
     */
    public void initmore(String list_cNo) {
        appNet = new AppNet(handler_list_cx);
        JSONObject js = new JSONObject();
        try {
            js.put("strOrderId", list_cNo);
            js.put("strCompToken", baseApp.UserSession);
            js.put("strToken", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (intent_from == 4) {
            appNet.requestNet(js, "GetDeployApply");
        } else if (intent_from == 5) {
            appNet.requestNet(js, "GetDeployOut");
        }
    }

    /**
     * Resets static state each time the screen leaves the foreground, not only when it finishes:
     * BaseSale.checkItem, BaseSale.list, and this class's static userno and userType.
     */
    @Override
    protected void onStop() {
        super.onStop();
        BaseSale.checkItem = 0;
        userno = "LZ-1";
        userType = "散客";
        BaseSale.list.clear();
    }

    /**
     * Sets up the paged result list: a footer shown while a page loads, this activity as scroll
     * listener for paging, and a click listener that handles a chosen result the same way handler
     * treats a single search hit.
     */
    public void initSearch() {
        searchList = new ArrayList<ShowGoodsInfo>();
        searchListView = (ListView) findViewById(R.id.moregoods_dbsq);
        // 初始化footer对应的布局
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        searchListAdapter = new SearchListAdapter(TmdySecond.this, searchList);
        Log.e("errro", searchListView + " + " + moreView);
        // Adding the footer before setAdapter puts it at the position right after the last result,
        // which the scroll check in onScrollStateChanged relies on.
        searchListView.addFooterView(moreView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A position at or past searchList.size() is the footer row, so taps on it are
                // ignored.
                if (position >= searchList.size()) {
                    return;
                }
                showGoodsInfo = searchList.get(position);
                iPageCount = 1;// 初始化总页面数
                iRowCount = 0;// 初始化总行数
                iPageNum = 1;
                // Clearing the results and resetting paging before any dialog opens means a later
                // scroll cannot load more pages for the finished query.
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);

                clostSearchView();
                // Same 50-row cap and same duplicate check as a single hit in handler; goodsStr
                // here is the one built at the last submit, so its indexes line up with list only
                // while list is unchanged since then.
                if (list.size() >= 50) {
                    // 弹出一个窗口提示信息
                    AlertDialog.Builder builder = new AlertDialog.Builder(TmdySecond.this);
                    builder.setMessage("单次打印数量不能超过50个");
                    builder.setTitle("提示");
                    builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    if (goodsStr.contains(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo())) {
                        selectIndex = goodsStr.indexOf(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo());
                        ShowGoodsInfo goodsInfo = list.get(selectIndex);
                        int count = (int) goodsInfo.getEditPrice();
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        long[] pattern = {100, 1500};
                        vibrator.vibrate(pattern, -1);
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        ringtone.play();
                        Log.e("selectIndex", selectIndex + "");
                        // 弹出一个窗口提示信息
                        AlertDialog.Builder builder = new AlertDialog.Builder(TmdySecond.this);
                        builder.setMessage("该商品已扫描是否修改数量？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vibrator.cancel();
                                ringtone.stop();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vibrator.cancel();
                                ringtone.stop();
                                ShowGoodsInfo showGoodsInfo = list.get(selectIndex);
                                showGoodsInfo.setKdno(0);
                                EditGoodsDialogsprk editGoodsDialogDtmdy = new EditGoodsDialogsprk(TmdySecond.this, handler, R.style.selectUserDialog, showGoodsInfo);
                                editGoodsDialogDtmdy.show();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        ShowGoodsDialogDtmdy showGoodsDialogDbsq = new ShowGoodsDialogDtmdy(
                                TmdySecond.this, handler, R.style.selectUserDialog,
                                showGoodsInfo, null);
                        showGoodsDialogDbsq.show();
                    }
                }
            }
        });
    }

    /**
     * Reads settings, binds views, wires the search field, the type spinner and both lists, then
     * fills list from the local table; for intent_from 4 or 5 it also asks the server for an
     * order's lines.
     */
    public void init() {
        list_cx = new ArrayList<ShowGoodsInfo>();
        goodsStr = new ArrayList<String>();

        // The three flags come from the cksettings preferences and are false when a key is absent.
        sp = getSharedPreferences("cksettings", 0);
        is_sq = sp.getBoolean("dj_three", false);
        is_ck = sp.getBoolean("dj_four", false);
        is_rk = sp.getBoolean("dj_five", false);
        middle_tv = (TextView) findViewById(R.id.tv_db_title);
        middle_tv.setText("条码打印");
        left_tv = (TextView) findViewById(R.id.tv_dbsqsback);
        right_tv = (TextView) findViewById(R.id.tv_dbsqssave);
        // gou_money and tv_hj are bound to the same view id, so both refer to the label that shows
        // the row count.
        gou_money = (TextView) findViewById(R.id.tv_dbsqshj);
        tv_hj = (TextView) findViewById(R.id.tv_dbsqshj);
        searchView = (ClearEditText) findViewById(R.id.search_dbsq);
        searchtype = (Spinner) findViewById(R.id.searchtype_dbsq);
        listView = (GoodsListView) findViewById(R.id.listview_dbsq);


        // Values 1 to 5 of intent_from replace the 条码打印 title; any other value keeps it.
        if (intent_from == 1) {
            middle_tv.setText("调拨申请");
        } else if (intent_from == 2) {
            middle_tv.setText("调拨出库");
        } else if (intent_from == 3) {
            middle_tv.setText("调拨入库");
        } else if (intent_from == 4) {
            middle_tv.setText("出库清单");
        } else if (intent_from == 5) {
            middle_tv.setText("入库清单");
        }

        left_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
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
                // Clearing the field resets paging and swaps from the result list back to the main
                // list.
                if (s.toString().equals("")) {
                    iPageNum = 1;// 初始化第一次加载时的指针
                    iPageCount = 1;// 初始化总页面数
                    iRowCount = 0;// 初始化总行数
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
                // A null event comes from an editor action such as the keyboard's action button; a
                // hardware Enter is acted on only at ACTION_UP, so one press submits once, and
                // returning true consumes both the down and up events.
                if (event == null) {
                    // Hiding the main list marks a search in progress; onKeyDown's back handling
                    // looks for INVISIBLE to restore it.
                    listView.setVisibility(View.INVISIBLE);
                    onEditTextSubmit(searchView.getText().toString());
                } else {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            listView.setVisibility(View.INVISIBLE);
                            onEditTextSubmit(searchView.getText().toString());
                        }
                    }
                }
                return true;
            }
        });
        // Position 2, whose hint asks for a barcode scan, matches the default searchNum of 2.
        searchtype.setSelection(2);

        listAdapter = new GoodsListdyAdapter(this, list);
        // Swipe delete removes the row from the screen, from sum, from the local table by strTime
        // and from list, so list and the table still match for the next initData.
        listAdapter.setOnRightItemClickListener(new GoodsListdyAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // getChildAt takes a position among the visible children, hence the first visible
                // position is subtracted; for example row 12 with row 10 at the top is child 2.
                listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                ShowGoodsInfo book = list.get(position);
                sum -= book.getEditPrice();
                tv_hj.setText(list.size() + "");
                databaseDao.deleteGoodsDatasqd(book.getStrTime(), 0);
                list.remove(position);
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                tv_hj.setText(list.size() + "");
            }
        });
        listView.setAdapter(listAdapter);
        // Fills list from the local table before any dialog can run; because onCreate cleared the
        // table first, it starts empty.
        initData(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position is kept in selectIndex so that a message 4 after editing
                // replaces the same row.
                selectIndex = position;
                Log.e("selectIndex1", selectIndex + "");
                ShowGoodsInfo editShowGoodsInfo = list.get(position);
                editShowGoodsInfo.setKdno(0);
                EditGoodsDialogDtmdy editGoodsDialog = new EditGoodsDialogDtmdy(
                        TmdySecond.this, handler, R.style.selectUserDialog,
                        editShowGoodsInfo);
                editGoodsDialog.show();
            }
        });
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each position sets searchNum to that same number and a matching hint; positions
                // beyond 4 leave both unchanged.
                switch (position) {
                    case 0:
                        searchNum = 0;
                        searchView.setHint("请扫描商品");
                        break;
                    case 1:
                        searchNum = 1;
                        searchView.setHint("请输入商品名称");
                        break;
                    case 2:
                        searchNum = 2;
                        searchView.setHint("请扫描商品条码");
                        break;
                    case 3:
                        searchNum = 3;
                        searchView.setHint("请输入商品货号");
                        break;
                    case 4:
                        searchNum = 4;
                        searchView.setHint("请扫描商品首字母");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The order is requested only after the adapter exists, so the initData call in
        // handler_list_cx can refresh it.
        if (intent_from == 4 || intent_from == 5) {
            initmore(list_cNo);
        }
    }

    /**
     * Rebuilds goodsStr from list first so a hit can be matched to an existing row, then sends the
     * query as page iPageNum with 15 rows per page to handler. A submit is dropped while the
     * progress dialog is showing.
     */
    public void onEditTextSubmit(String sub) {
        goodsStr.clear();
        for (int i = 0; i < list.size(); i++) {
            goodsStr.add(list.get(i).getGoodsNo() + list.get(i).getStyleNo());
        }

        if (!progressDialog.isShowing()) {

            try {
                // queryText keeps the condition so that later page requests from
                // onScrollStateChanged repeat the same query.
                queryText = sub;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject jo = new JSONObject();
                jo.put("strCompToken", baseApp.UserSession);
                jo.put("strCustNo", "");
                jo.put("strClassNo", "");
                jo.put("strBrandNo", "");
                jo.put("iQueryType", searchNum);
                jo.put("strCondition", sub);
                jo.put("iPerPageRow", 15);
                jo.put("iPageNum", iPageNum);
                jo.put("strToken", "");
                AppNet appNet = new AppNet(handler);
                appNet.requestNet(jo, "GetGdsList");
                // The field is cleared right after sending, so the next scan starts from an empty
                // field.
                searchView.setText("");
                searchListView.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Makes list a copy of the table rows for kdno, in the order DatabaseDao returns them, then
     * refreshes the adapter and the row count; callers in this class pass 0.
     */
    public void initData(int kdno) {
        list.clear();
        clostSearchView();
        ArrayList<ShowGoodsInfo> listDatasqd = databaseDao
                .readGoodsDatasqd("all", kdno);
        for (int i = 0; i < listDatasqd.size(); i++) {
            ShowGoodsInfo goodss = listDatasqd.get(i);
            Log.e("chima", "chima:" + goodss.getGoodsChima());
            list.add(goodss);
        }
        listAdapter.notifyDataSetChanged();
        tv_hj.setText(list.size() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back asks for confirmation only when list has rows; confirming clears the local
            // table on a background thread and finishes without waiting for it.
            case R.id.tv_dbsqsback:
                if (list.size() != 0) {
                    new AlertDialog.Builder(TmdySecond.this)
                            .setTitle("提示")
                            .setMessage("确定退出编辑")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    delect();
                                                }
                                            }).start();
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).setNegativeButton("取消", null).show();
                } else {
                    finish();
                }
                break;
            case R.id.tv_dbsqssave:
                // Submitting an empty list only shows a toast; otherwise the confirm button calls
                // up.
                if (list.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            TmdySecond.this);
                    builder.setMessage("确定提交？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    up();
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    Toast.makeText(TmdySecond.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * The progress dialog cannot be closed by touching outside it and stays up until handlera
     * dismisses it when the reply arrives.
     */
    public void up() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交订单...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        up_rk();
    }

    /**
     * Builds one detail per list row, in list order, and sends them with a task head to
     * AddLabelPrint, with handlera receiving the reply. A row whose detail fails to build is left
     * out and the rest are still sent.
     */
    public void up_rk() {
        JSONArray arry = new JSONArray();
        Log.e("arry", "arry:" + list.size());
        for (int i = 0; i < list.size(); i++) {
            JSONObject js = new JSONObject();
            try {
                js.put("cGNo", list.get(i).getGoodsNo());
                // A style number held as the text "null" is sent as an empty string; for example
                // goods A01 with style "null" goes out as cGNo A01 and cStyleNo "".
                if (list.get(i).getStyleNo().equals("null")) {
                    js.put("cStyleNo", "");
                } else {
                    js.put("cStyleNo", list.get(i).getStyleNo());
                }
                // iCopies takes the row's getEditCountSingle value, and iCopies2 is always sent as
                // 0.
                js.put("iCopies", list.get(i).getEditCountSingle());
                js.put("iCopies2", 0);
                arry.put(js);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        appNet = new AppNet(handlera);
        JSONObject json = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            long time = System.currentTimeMillis();

            js.put("cId", "");
            js.put("cTaskType", "2024");
            js.put("cDepNo", baseApp.DEPNO);
            js.put("cMkUserNo", baseApp.LOGINNO);

            json.put("strCompToken", baseApp.UserSession);
            json.put("jsonTaskHead", js);
            json.put("jsonTaskDetail", arry);
            json.put("strToken", "");
            appNet.requestNet(json, "AddLabelPrint");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Empties the local table that list mirrors; it runs at start, after a successful submit, and
     * when leaving with rows.
     */
    public void delect() {
        databaseDao.deleteSaleDatadbq();
    }

    /**
     * Sends the same request as onEditTextSubmit but neither rebuilds goodsStr nor clears the
     * field; returning false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!progressDialog.isShowing()) {
            try {
                queryText = query;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject jo = new JSONObject();
                jo.put("strCompToken", baseApp.UserSession);
                jo.put("strCustNo", "");
                jo.put("strClassNo", "");
                jo.put("strBrandNo", "");
                jo.put("iQueryType", searchNum);
                jo.put("strCondition", query);
                jo.put("iPerPageRow", 15);
                jo.put("iPageNum", iPageNum);
                jo.put("strToken", "");
                AppNet appNet = new AppNet(handler);
                appNet.requestNet(jo, "GetGdsList");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Applies the same reset as the text watcher when the query becomes empty, without bringing
     * the main list back; returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.equals("")) {
            iPageNum = 1;// 初始化第一次加载时的指针
            iPageCount = 1;// 初始化总页面数
            iRowCount = 0;// 初始化总行数
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Back first resets paging and hides the results, then takes the first step that applies:
     * close the progress dialog, restore a hidden main list, ask before leaving with rows, or
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iPageCount = 1;// 初始化总页面数
            iRowCount = 0;// 初始化总行数
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            // Only the dialog is closed in this branch; nothing here touches the request that is
            // still pending.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (listView.getVisibility() == View.INVISIBLE) {
                listView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
            } else if (list.size() != 0) {
                new AlertDialog.Builder(TmdySecond.this)
                        .setTitle("提示")
                        .setMessage("确定退出编辑")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                delect();
                                            }
                                        }).start();
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setNegativeButton("取消", null).show();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_F10 || keyCode == KeyEvent.KEYCODE_F11) {
            searchView.requestFocus();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back and F9-F11 are consumed; other keys get the default handling above.
        return true;
    }

    private void loadMoreData(JSONArray jsonArray) {
        count = searchListAdapter.getCount();
        int j = 0;
        // The loop runs exactly 15 times, matching iPerPageRow. i only counts the passes; j walks
        // the page. If a page has fewer than 15 entries, getJSONObject(j) throws on each remaining
        // pass. Those are caught and add nothing.
        for (int i = count; i < count + 15; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(j++);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(object.getString("cGName"));
                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                showGoodsInfo.setGoodsSize(object.getString("cModel"));
                showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(object
                        .getString("cWPrice")));
                showGoodsInfo.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
                showGoodsInfo.setTwo_count(object.getInt("cContent"));
                showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
                showGoodsInfo.setSaleNum(object.getString("cGNum"));
                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                showGoodsInfo.setGoodsChima(object.getString("cSize"));
                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        count = searchList.size();// 重新赋值ListView项的总数
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the result list from a first page with more than one hit, shows it in place of the
     * main list and scrolls to its top, with count set to the page length for the scroll check.
     * Unlike loadMoreData it also reads cBarcode and sets kdno 0; a row missing a field is
     * skipped.
     */
    private void prepareData(JSONArray jsonArray) {
        searchListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        count = jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            showGoodsInfo = new ShowGoodsInfo();
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(object.getString("cGName"));
                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(object
                        .getString("cWPrice")));
                showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                showGoodsInfo.setGoodsSize(object.getString("cModel"));
                showGoodsInfo.setGoodsChima(object.getString("cSize"));

                showGoodsInfo.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
                showGoodsInfo.setTwo_count(object.getInt("cContent"));
                showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
                showGoodsInfo.setBarcode(object.getString("cBarcode"));
                showGoodsInfo.setKdno(0);
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores a dialog result; kdno is also written into the edit value. kdno 1 adds a new row and
     * sends message 3, while any other value rewrites the row stored under its old strTime and
     * sends message 4 carrying it.
     */
    public void save(int kdno, ShowGoodsInfo showGoodsInfo) {
        DatabaseDao databaseDao = new DatabaseDao(TmdySecond.this);
        showGoodsInfo.setEditPrice(kdno);
        showGoodsInfo.setKdno(0);
        Message msg = new Message();
        if (kdno == 1) {
            databaseDao.writeDatasqd(showGoodsInfo);
            msg.what = 3;
            msg.obj = 0;
            handler.sendMessage(msg);
        } else {
            String time = showGoodsInfo.getStrTime();
            // The old key is kept to find the row to update, and the current time in milliseconds
            // becomes its new key, which handler then uses to read the row back.
            showGoodsInfo.setStrTime(System.currentTimeMillis() + "");
            databaseDao.updateGoodsDatadb(showGoodsInfo, time);
            msg.what = 4;
            msg.obj = showGoodsInfo;
            handler.sendMessage(msg);
        }
    }


    /**
     * Requests the next page when scrolling stops with the footer in view and pages remain;
     * iPageNum is raised before sending, and searchHandler lowers it again on failure.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
        Log.i("test", "count" + count + "   最后的行数" + lastItem);
        // Example: 15 results put the footer at position 15; with rows 5 to 15 visible, lastItem
        // is 15 and equals count, so with iPageNum 1 of 3, page 2 is requested.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && iPageNum < iPageCount) {
            Log.i("goodslistmain", "拉到最底部");
            moreView.setVisibility(View.VISIBLE);
            iPageNum++;
            JSONObject jo = new JSONObject();
            try {
                jo.put("strCompToken", baseApp.UserSession);
                jo.put("strCustNo", "");
                jo.put("strClassNo", "");
                jo.put("strBrandNo", "");
                jo.put("iQueryType", searchNum);
                jo.put("strCondition", queryText);
                jo.put("iPerPageRow", 15);
                jo.put("iPageNum", iPageNum);
                jo.put("strToken", "");
                AppNet appNet = new AppNet(searchHandler);
                appNet.requestNet(jo, "GetGdsList");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem
                + "\n" + "visibleItemCount=" + visibleItemCount + "\n"
                + "totalItemCount" + totalItemCount);
        // For example, a first visible position of 5 with 11 visible rows gives lastItem 15.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Shows the main list and hides the result list; it neither clears the results nor resets
     * paging.
     */
    public void clostSearchView() {
        searchListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


}
