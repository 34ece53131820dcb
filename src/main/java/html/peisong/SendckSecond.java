/*
 * Builds and submits a goods list for a distribution request, outbound order or inbound receipt,
 * which `intent_from` selects. The user searches goods on the server through `GetGdsListEx`. A
 * single hit opens `SendShowGoodDialog` at once. Several hits fill a paged search list that loads
 * 15 rows per page as it scrolls. Chosen lines live in a local database table, and `initData`
 * re-reads that table into `list`, `listStr` and the total whenever a dialog reports a change.
 * Saving goes through `up` to one of three submit methods; the reply clears the local table, then
 * prints either locally (`printEsc`) or as a server print task (`submitPrint`) before `finishView`
 * closes the screen.
 */
package html.peisong;

import adapter.CalbeViaListAdapter;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.EditGoodsDialog;
import dialog.SendTypeDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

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
 * Activity that edits one distribution document. It is its own click listener for the back and
 * save labels, and its own scroll listener for paging the search results list.
 */
public class SendckSecond extends Activity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    TextView middle_tv, left_tv, right_tv, gou_money, tui_money, tv_hj;
    ClearEditText searchView;
    /**
     * Public static, so these values are shared across instances and other classes. A
     * network-status reply resets them to a placeholder pair, and `onStop` resets them to another
     * fixed pair.
     */
    public static String userType = "散客", userno = "HZ-1";
    Spinner searchtype;
    GoodsListView listView;
    /**
     * Read from the `intent_from` extra, and 0 when the extra is absent. Values 1 to 5 pick the
     * title and the submit path; 4 and 5 also load an existing order through `initmore`.
     */
    int intent_from;
    SearchListAdapter searchListAdapter;
    DatabaseDao databaseDao;
    BaseHandler baseHandler;
    BaseApplication application;
    AppNet appNet;
    boolean checkPrintType;
    SharedPreferences sp, typeSp;
    /**
     * Read from the settings keys `dj_three`, `dj_four` and `dj_five`. When one is true, the
     * matching submit method sends order status 2 and fills in the verifier fields instead of
     * status 1 with blanks.
     */
    boolean is_ck, is_sq, is_rk;
    public static String from;
    public static String to;
    /**
     * The search type sent as `iQueryType`. It equals the spinner position 0 to 4, defaults to 2,
     * and is saved under the `dbsq` key of the `searchType` preferences.
     */
    public static int searchNum = 2;
    public static int handlerWhat = 0;
    /**
     * All of these come from intent extras. `dpno_dr` is sent as the search department. `name_dc`
     * and `name_dr` are sent as out and in depot numbers, and `list_cNo` is the id of the existing
     * order linked on submit.
     */
    String dpno_dc, dpno_dr, name_dc, name_dr, psr, note, psrName, list_cNo;
    /**
     * Holds the `type` extra. When it equals `reqDep`, a successful submit skips the local-printer
     * branch and goes straight to `submitPrint`.
     */
    String actionType = "";
    CalbeViaListAdapter listAdapter;
    /**
     * These three lists exist only when the `dj_thirteen` setting is on, so every use of them sits
     * behind the same setting check.
     */
    ArrayList<ShowGoodsInfo> diffList;
    ArrayList<ShowGoodsInfo> originalList;
    ArrayList<String> originalStr;
    /**
     * Index into `list` of the row being edited. It is public static and is set from both a row
     * tap and a duplicate-goods match.
     */
    public static int selectIndex = 0;
    /**
     * 0, 1 or 2, set by `up_sq`, `up_ck` or `up_rk` before the request is sent. `submitPrint` and
     * `printEsc` later read it to pick the print type, depot and title.
     */
    int typeNum = 0;
    ProgressDialog progressDialog;
    /**
     * `progressHandler` reads this when it gets what 1, so it must be assigned before that message
     * is sent.
     */
    private String progressMsg = "";
    float gouMoney = 0;
    float tuiMoney = 0;
    /**
     * Search paging state. `iPageNum` is 1-based and is raised before each extra page request,
     * then lowered again when that request fails. `iPageCount` comes from the first search reply
     * and stops further paging once reached.
     */
    int iPageNum = 1, iPageCount = 1;
    /**
     * Keeps the last submitted query so that later page requests repeat it, because the search box
     * is cleared right after submitting.
     */
    String queryText = "";
    /**
     * Scratch slot for the goods item most recently parsed from a reply or picked from the search
     * list.
     */
    ShowGoodsInfo showGoodsInfo;
    private SimpleAdapter adapter;
    /**
     * `lastItem` is the position of the last visible search row, set by `onScroll`. `count` is the
     * number of search rows loaded so far; both are compared to decide when to fetch the next
     * page.
     */
    private int lastItem, count;
    /**
     * Blocks a second page request while one is pending. It is set when a page is requested and
     * cleared as soon as `searchHandler` gets any reply.
     */
    private boolean loadingMore = false;
    ArrayList<ShowGoodsInfo> list_cx;
    /**
     * Rows of the current document, rebuilt from the local table by `initData`. `listStr` holds
     * each row's key, goods number followed by style number, in the same order.
     */
    ArrayList<ShowGoodsInfo> list;
    /**
     * `goodsStr` is a snapshot of the keys in `list`, taken when a search is submitted. A found
     * item whose key is in it is treated as already scanned, and its index there is used as an
     * index into `list`.
     */
    ArrayList<String> listStr, goodsStr;
    /**
     * Total number of matching goods reported by the first search reply. Paging hides the footer
     * once `count` reaches it.
     */
    int iRowCount = 0;
    /**
     * Total quantity in base units. Each row contributes `editCount * two_count +
     * editCountSingle`, so 2 big units of 12 plus 1 single gives 25.
     */
    float sum = 0;
    BaseApp baseApp;
    /**
     * 添加的footer加载的布局
     */
    private View moreView;
    /**
     * 上拉listview
     */
    ListView searchListView;
    /**
     * 显示搜索后的商品信息
     */
    ArrayList<ShowGoodsInfo> searchList;
    private ArrayList<HashMap<String, String>> listData;
    /**
     * Receives the reply to `initmore`, converts each order detail into a `ShowGoodsInfo`, writes
     * the rows to the local table and reloads the screen from it.
     */
    Handler detailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.obj.toString();
            Log.e("申请或出库详情", "result:" + result);
            // The reply string `0000` only shows a toast, and `0001` opens the login screen.
            // Anything else is parsed as JSON.
            if (result.equals("0000")) {
                Toast.makeText(SendckSecond.this, "获取信息失败",
                        Toast.LENGTH_SHORT).show();
            } else if (result.equals("0001")) {
                startActivity(new Intent(SendckSecond.this, LoginActiity.class));
            } else {
                // `readJsonResult` must run first, because `getJson` returns what it parsed.
                baseApp.readJsonResult(result);
                JSONObject json = baseApp.getJson();
                try {
                    DatabaseDao dao = new DatabaseDao(SendckSecond.this);
                    JSONArray jArray = json.getJSONArray("jsonOrderDetail");
                    ArrayList<ShowGoodsInfo> loaded = new ArrayList<ShowGoodsInfo>();
                    for (int i = 0; i < jArray.length(); i++) {
                        ShowGoodsInfo data = new ShowGoodsInfo();
                        JSONObject object = (JSONObject) jArray.get(i);
                        data.setGoodsNo(object.getString("cGNo"));
                        data.setSaleNum(object.getString("cGNum"));
                        data.setSalename(object.getString("cGName"));
                        // `cContent` is the number of base units in one big unit. It decides how
                        // `cReqNum` is split into big units plus a remainder below.
                        data.setTwo_count(object.getInt("cContent"));
                        // With no big-unit size, the whole requested quantity goes into the single
                        // count, which also avoids dividing by zero.
                        if (data.getTwo_count() == 0.0) {
                            data.setEditCountSingle((float) object
                                    .getDouble("cReqNum"));
                        } else {
                            // Integer division gives whole big units, and the remainder stays as
                            // singles. For example, `cReqNum` 25 with `cContent` 12 gives 2 big
                            // units and 1 single.
                            int countNum = (int) (object.getDouble("cReqNum") / data
                                    .getTwo_count());
                            data.setEditCount(countNum);
                            data.setEditCountSingle((float) (object
                                    .getDouble("cReqNum") - data.getTwo_count()
                                    * countNum));
                        }
                        // Stores `cReqNum` read as an integer. `checkData` later compares rows by
                        // this value, and the submit methods send it as `cPrice`.
                        data.setEditPrice(object.getInt("cReqNum"));
                        data.setOne_danwei(object.getString("cBasicUnit"));
                        data.setTwo_danwei(object.getString("cBigUnit"));
                        data.setGoodsColor(object.getString("cColor"));
                        data.setGoodsChima(object.getString("cSize"));
                        data.setStyleNo(object.getString("cStyleNo"));
                        // Rounds the price to two decimals. For example, 12.345 becomes
                        // `round(1234.5)` = 1235, which divided by 100 gives 12.35.
                        data.setOne_price(Math
                                .round(object.getDouble("cPrice") * 100.0d) / 100.0f);
                        data.setKdno(0);
                        loaded.add(data);
                        sum += object.getInt("cReqNum");
                        Log.e("写入成功", "" + i);
                    }
                    // The list form gives each row its own savetime key.
                    dao.writeDatasqd(loaded);
                    // Passing `add` as true lets `initData` capture the untouched order as the
                    // comparison snapshot when `dj_thirteen` is on.
                    initData(0, true);
                    // By this point `initData` has reset `sum` and recomputed it from the rows it
                    // read back from the table.
                    tv_hj.setText("" + BaseApp.FloatToInt(sum));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Receives the reply to `AddDistributeApply`, `AddDistributeOut` or `AddDistributeIn`. On
     * success it clears the local table and chooses how to print.
     */
    Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed before the reply is examined, so it closes on every
            // outcome.
            progressHandler.sendEmptyMessage(2);
            String result = msg.obj.toString();
            Log.e("配送返回数据", "result:" + result);
            if (result.equals("0000")) {
                Toast.makeText(SendckSecond.this, "获取信息失败", Toast.LENGTH_SHORT)
                        .show();

            } else if (result.equals("0001")) {
                startActivity(new Intent(SendckSecond.this, LoginActiity.class));

            } else {
                baseApp.readJsonResult(result);
                JSONObject json = baseApp.getJson();
                try {
                    // The raw reply is parsed again to read the `result` array directly. The
                    // object from `baseApp` is still used for `strDistributeId` and `strMsg`.
                    JSONObject object = new JSONObject(result);
                    JSONArray jArray = (JSONArray) object.getJSONArray("result");
                    // Success means the second element of "result" is true.
                    if (jArray.getBoolean(1)) {
                        // The local rows are deleted on a worker thread while printing continues
                        // here with the rows still held in `list`.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                delect();
                            }
                        }).start();
                        // Except for `reqDep`, a local print is tried only when a print setting
                        // (`dj_nine` or `dj_ten`) and `print_one` are both on. Every other case
                        // falls back to `submitPrint`, which checks the print settings again
                        // itself.
                        if (!actionType.equals("reqDep")) {
                            if (sp.getBoolean("dj_nine", false)
                                    || sp.getBoolean("dj_ten", false)) {
                                if (sp.getBoolean("print_one", false)) {
                                    // The local printer is used only when the service exists and
                                    // `checkOs` returns false. Otherwise the user is asked to
                                    // reconnect, and the screen still closes through `finishView`.
                                    if (MainActivity.printService != null
                                            && !MainActivity.printService
                                                    .checkOs()) {
                                        printEsc(json.getString("strDistributeId"),
                                                typeNum + "");
                                    } else {
                                        Toast.makeText(SendckSecond.this,
                                                "请重新连接打印机...",
                                                Toast.LENGTH_SHORT).show();
                                        finishView();
                                    }
                                } else
                                    submitPrint(json.getString("strDistributeId"));
                            } else {
                                submitPrint(json.getString("strDistributeId"));
                            }
                        } else {
                            submitPrint(json.getString("strDistributeId"));
                        }
                    } else {
                        try {
                            // A false result with the message for a login timeout sends the user
                            // to the login screen. Any other message is shown as a toast.
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(SendckSecond.this,
                                        LoginActiity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(SendckSecond.this, strMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
        }

    };
    /**
     * Receives the reply to the `AddPrintTask` request made by `submitPrint`. The screen closes
     * only when the task is accepted; otherwise the user sees the error message.
     */
    Handler printHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Only replies tagged with `AppNet.strWhat` are handled, and the progress dialog is
            // dismissed first for every one of them.
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("服务器打印返回值", str + "");
                    // The network-status text is checked before the fixed reply codes, so a reply
                    // containing it is shown as it is.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(SendckSecond.this, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(SendckSecond.this, "网络连接失败，重试",
                                Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(SendckSecond.this, "请重新登录",
                                Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(SendckSecond.this);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        Log.e("check", check + "");
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            JSONArray array = json.getJSONArray("jsonTaskIds");
                            Toast.makeText(SendckSecond.this, "打印完成",
                                    Toast.LENGTH_SHORT).show();
                            Log.i(BaseApp.INFOTAG + "打印任务id信息", "array:"
                                    + array);
                            finishView();
                        } else {
                            Log.i(BaseApp.INFOTAG + "服务器打印", ""
                                    + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                baseApp.outTimeLogin(SendckSecond.this);
                            } else {
                                BaseApp.showToast(SendckSecond.this,
                                        "打印失败错误(S):" + strMsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Main handler. It gets search replies from `onEditTextSubmit` and messages from the goods
     * dialogs, which are given this handler when they are created.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {

                    progressHandler.sendEmptyMessage(2);
                    String str = (String) msg.obj;
                    // Checks run in this order: the failure code with its sound, then
                    // network-status text (which also resets the static customer fields), then the
                    // login code. Only after that is the reply parsed.
                    if (str.equals("0000")) {
                        baseApp.playMusic(SendckSecond.this, 4);
                        Toast.makeText(SendckSecond.this, "提交失败",
                                Toast.LENGTH_SHORT).show();

                    } else if (str.contains("网络状态")) {
                        BaseApp.showToast(SendckSecond.this, str);
                        userType = "请选择";
                        userno = "-";
                        left_tv.setText(userType);
                    } else if (str.equals("0001")) {
                        startActivity(new Intent(SendckSecond.this,
                                LoginActiity.class));
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            // The page count and row count from this first page drive later paging
                            // in `onScrollStateChanged` and `searchHandler`.
                            iPageCount = json.getInt("iPageCount");
                            iRowCount = json.getInt("iRowCount");
                            Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount
                                    + "  总页数" + iPageCount);
                            JSONArray array = json.getJSONArray("jsonGds");
                            Log.e(BaseApp.INFOTAG + "搜索返回的结果数", array.length()
                                    + "");
                            // Exactly one match skips the search list: the item is built here and
                            // a goods dialog opens at once.
                            if (array.length() == 1) {
                                baseApp.playMusic(SendckSecond.this, 5);
                                Log.i(BaseApp.INFOTAG + "单个商品信息", array + "");
                                JSONObject object = array.getJSONObject(0);
                                showGoodsInfo = new ShowGoodsInfo();
                                showGoodsInfo
                                        .setGoodsNo(object.getString("cGNo"));
                                showGoodsInfo.setSalename(object
                                        .getString("cGName"));
                                showGoodsInfo.setGoodsSize(object
                                        .getString("cModel"));
                                showGoodsInfo.setOne_danwei(object
                                        .getString("cBasicUnit"));
                                showGoodsInfo.setTwo_danwei(object
                                        .getString("cBigUnit"));
                                showGoodsInfo.setOne_price(Float
                                        .parseFloat(object.getString("cWPrice")));
                                showGoodsInfo.setTwo_price(Float
                                        .parseFloat(object.getString("cBPrice")));
                                showGoodsInfo.setTwo_count(object
                                        .getInt("cContent"));
                                showGoodsInfo
                                        .setSaleNum(object.getString("cGNum"));
                                showGoodsInfo.setGoodsColor(object
                                        .getString("cColor"));
                                showGoodsInfo.setGoodsChima(object
                                        .getString("cSize"));
                                showGoodsInfo.setStyleNo(object
                                        .getString("cStyleNo"));
                                showGoodsInfo.setKdno(0);
                                // Paging is reset and the search list emptied, because a single
                                // match ends this search.
                                iPageCount = 1;
                                iRowCount = 0;
                                iPageNum = 1;
                                searchList.clear();
                                searchListAdapter.notifyDataSetChanged();
                                searchListView.setVisibility(View.GONE);
                                // The key is goods number followed by style number. `goodsStr`
                                // mirrors the order of `list` as it was when the search was
                                // submitted, so the index found here is also the row's index in
                                // `list`.
                                if (goodsStr.contains(showGoodsInfo
                                        .getGoodsNo()
                                        + showGoodsInfo.getStyleNo())) {

                                    selectIndex = goodsStr
                                            .indexOf(showGoodsInfo.getGoodsNo()
                                                    + showGoodsInfo
                                                            .getStyleNo());
                                    Log.e("selectIndex", "" + selectIndex);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            SendckSecond.this);
                                    builder.setMessage("你已经扫描过该商品是否修改数量？");
                                    builder.setTitle("提示");
                                    // The positive button only closes the prompt. The negative
                                    // button opens the editor for the existing row.
                                    builder.setPositiveButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegativeButton("确认",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    ShowGoodsInfo showGoodsInfoNew = list
                                                            .get(selectIndex);
                                                    showGoodsInfoNew.setKdno(0);
                                                    // For an existing row taken from `list`, the dialog
                                                    // gets 2 and this handler. The new-item path below
                                                    // passes 1 with the freshly parsed item.
                                                    SendShowGoodDialog showGoodsDialogDbsq = new SendShowGoodDialog(
                                                            SendckSecond.this,
                                                            handler,
                                                            R.style.selectUserDialog,
                                                            showGoodsInfoNew,
                                                            null, from, to, 2,
                                                            name_dc + "_"
                                                                    + name_dr,
                                                            actionType);
                                                    showGoodsDialogDbsq.show();
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();

                                } else {
                                    SendShowGoodDialog showGoodsDialogDbsq = new SendShowGoodDialog(
                                            SendckSecond.this, handler,
                                            R.style.selectUserDialog,
                                            showGoodsInfo, null, from, to, 1,
                                            name_dc + "_" + name_dr, actionType);
                                    showGoodsDialogDbsq.show();
                                }
                                // Runs right after the dialog is shown, so the main list is
                                // visible underneath it.
                                clostSearchView();
                            } else if (array.length() == 0) {
                                Toast.makeText(SendckSecond.this, "没有找到这个商品",
                                        Toast.LENGTH_SHORT).show();
                                searchView.setText("");
                                searchListView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                // Two or more matches: `prepareData` shows them as the first page
                                // of a scrollable search list.
                                baseApp.playMusic(SendckSecond.this, 3);
                                prepareData(array);

                            }
                        } else {
                            // A failed search resets paging and restores the main list, then
                            // either goes to login on a timeout or shows a second toast.
                            iPageNum = 1;
                            iPageCount = 1;
                            iRowCount = 0;
                            searchList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            baseApp.playMusic(SendckSecond.this, 2);
                            Toast.makeText(SendckSecond.this, "没有找到该商品",
                                    Toast.LENGTH_SHORT).show();
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(SendckSecond.this,
                                        LoginActiity.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(SendckSecond.this, "查询失败...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == SendShowGoodDialog.handleWhat) {

                initData(0, false);
            } else if (msg.what == EditGoodsDialog.handleWhat) {
                initData(0, false);
            } else if (msg.what == SendShowGoodDialog.finishWhat
                    || msg.what == EditGoodsDialog.finishWhat) {

                Log.e("123", "123");
                clostSearchView();
            } else if (msg.what == SendTypeDialog.sendTypeWhat) {
                initData(0, false);
            } else if (msg.what == 666) {
            }
        }
    };
    /**
     * Receives the reply for each extra search page requested by `onScrollStateChanged`, and
     * appends its rows.
     */
    Handler searchHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // Cleared first so that another page can be requested after any reply, including a
                // failure.
                loadingMore = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                try {
                    String str = (String) msg.obj;
                    if (str.equals("0000")) {
                        // Undoes the page increment made before the request, so the next scroll
                        // asks for the same page again.
                        iPageNum -= 1;
                        Toast.makeText(SendckSecond.this, "获取信息失败",
                                Toast.LENGTH_SHORT).show();

                    } else if (str.contains("网络状态")) {
                        iPageNum -= 1;
                        BaseApp.showToast(SendckSecond.this, str);
                        userType = "请选择";
                        userno = "-";
                        left_tv.setText(userType);
                    } else if (str.equals("0001")) {
                        startActivity(new Intent(SendckSecond.this,
                                LoginActiity.class));
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            JSONArray array = json.getJSONArray("jsonGds");
                            loadMoreData(array);
                            moreView.setVisibility(View.VISIBLE);
                            // Once the loaded rows reach the server's row count, the footer is
                            // hidden. For example, with 32 rows the third page brings `count` to
                            // 32 and paging stops.
                            if (count >= iRowCount) {
                                Toast.makeText(SendckSecond.this,
                                        "亲，没有更多数据了啊！", Toast.LENGTH_SHORT)
                                        .show();
                                moreView.setVisibility(View.GONE);
                            }
                            Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                        } else {
                            iPageNum -= 1;
                            Toast.makeText(SendckSecond.this, "加载失败，请重新加载。。。",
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
     * What 1 shows the progress dialog with the current `progressMsg`; any other what dismisses
     * it. Because these are posted messages, show and dismiss run in the order they were sent.
     */
    Handler progressHandler = new Handler() {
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
     * Extras are read before `initSearch` and `init`, because `init` uses `intent_from` and
     * `list_cNo`. `initSearch` runs first because `init` can start a load whose reply calls
     * `initData`, and `initData` touches the search list view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendcksecond);
        typeSp = getSharedPreferences("searchType", 0);
        application = (BaseApplication) getApplication();
        baseHandler = application.getHandler();
        list = new ArrayList<ShowGoodsInfo>();
        listStr = new ArrayList<String>();
        Intent intent = getIntent();
        intent.getBooleanExtra("have", false);
        Bundle bundle = intent.getExtras();
        // The starting intent must carry extras. A missing string key gives null, and a missing
        // `intent_from` gives 0.
        actionType = bundle.getString("type");
        from = bundle.getString("from");
        to = bundle.getString("to");
        name_dc = bundle.getString("name_dc");
        name_dr = bundle.getString("name_dr");
        dpno_dc = bundle.getString("dpno_dc");
        dpno_dr = bundle.getString("dpno_dr");
        psr = bundle.getString("item_psr");
        psrName = bundle.getString("item_psr_name");
        note = bundle.getString("note");
        intent_from = bundle.getInt("intent_from");
        list_cNo = bundle.getString("cNo");
        databaseDao = new DatabaseDao(this);
        progressDialog = new ProgressDialog(this);
        baseApp = new BaseApp();
        // Clears the local goods table on a worker thread so that rows left from an earlier
        // session are not shown.
        new Thread(new Runnable() {
            public void run() {
                delect();
            }
        }).start();
        initSearch();
        init();

    }

    /**
     * Asks the server for an existing order by id, and `detailHandler` receives the reply.
     * `intent_from` 4 uses `GetDistributeApply` and 5 uses `GetDistributeOut`; any other value
     * sends nothing.
     */
    public void initmore(String cNo) {
        appNet = new AppNet(detailHandler);
        JSONObject json = new JSONObject();
        try {
            json.put("strOrderId", cNo);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (intent_from == 4) {
            appNet.requestNet(json, "GetDistributeApply");
        } else if (intent_from == 5) {
            appNet.requestNet(json, "GetDistributeOut");
        }
    }

    /**
     * Runs each time the activity leaves the screen, including when the login screen opens over
     * it, not only when it finishes.
     */
    protected void onStop() {
        super.onStop();
        BaseSale.checkItem = 0;
        userno = "LZ-1";
        userType = "散客";
        BaseSale.list.clear();

    }

    /**
     * Sets up the paged search results list with a loading footer.
     */
    public void initSearch() {
        searchList = new ArrayList<ShowGoodsInfo>();
        searchListView = (ListView) findViewById(R.id.moregoods_dbsq);
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        searchListAdapter = new SearchListAdapter(this, searchList, 4);
        Log.e("errro", searchListView + " + " + moreView);
        // The footer is added before `setAdapter`, as older Android versions require.
        searchListView.addFooterView(moreView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A position at or past the data size is the footer row, so it is ignored.
                if (position >= searchList.size()) {
                    return;
                }
                // The item is taken before `searchList` is cleared, since clearing would
                // invalidate the position.
                showGoodsInfo = searchList.get(position);
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
                clostSearchView();
                // The same duplicate check as for a single search hit. A matching key opens the
                // existing row of `list` for editing instead of adding the item again.
                if (goodsStr.contains(showGoodsInfo.getGoodsNo()
                        + showGoodsInfo.getStyleNo())) {
                    selectIndex = goodsStr.indexOf(showGoodsInfo.getGoodsNo()
                            + showGoodsInfo.getStyleNo());
                    Log.e("selectIndex", "" + selectIndex);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SendckSecond.this);
                    builder.setMessage("你已经扫描过该商品是否修改数量？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ShowGoodsInfo showGoodsInfoNew = list
                                            .get(selectIndex);
                                    showGoodsInfoNew.setKdno(0);
                                    SendShowGoodDialog showGoodsDialogDbsq = new SendShowGoodDialog(
                                            SendckSecond.this, handler,
                                            R.style.selectUserDialog,
                                            showGoodsInfoNew, null, from, to, 2,
                                            name_dc + "_" + name_dr, actionType);
                                    showGoodsDialogDbsq.show();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                } else {
                    SendShowGoodDialog showGoodsDialogDbsq = new SendShowGoodDialog(
                            SendckSecond.this, handler,
                            R.style.selectUserDialog, showGoodsInfo, null,
                            from, to, 1, name_dc + "_" + name_dr, actionType);
                    showGoodsDialogDbsq.show();
                }
            }
        });

    }

    /**
     * Reads the document settings, binds the views and wires the search box, spinner and row
     * gestures. For existing orders it ends by requesting their details.
     */
    public void init() {
        list_cx = new ArrayList<ShowGoodsInfo>();
        goodsStr = new ArrayList<String>();
        sp = getSharedPreferences("cksettings", MODE_PRIVATE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置为旋转式进度条
        progressDialog.setCanceledOnTouchOutside(false);
        is_sq = sp.getBoolean("dj_three", false);
        is_ck = sp.getBoolean("dj_four", false);
        is_rk = sp.getBoolean("dj_five", false);
        // Only with `dj_thirteen` on are the comparison lists created. `initData` and `up` test
        // the same setting before using them.
        if (sp.getBoolean("dj_thirteen", false)) {
            diffList = new ArrayList<ShowGoodsInfo>();
            originalList = new ArrayList<ShowGoodsInfo>();
            originalStr = new ArrayList<String>();

        }
        middle_tv = (TextView) findViewById(R.id.tv_db_title);
        left_tv = (TextView) findViewById(R.id.tv_dbsqsback);
        right_tv = (TextView) findViewById(R.id.tv_dbsqssave);
        // Both fields point to the same view, and the total is written through `tv_hj`.
        gou_money = (TextView) findViewById(R.id.tv_dbsqshj);
        tv_hj = (TextView) findViewById(R.id.tv_dbsqshj);
        searchView = (ClearEditText) findViewById(R.id.search_dbsq);
        searchtype = (Spinner) findViewById(R.id.searchtype_dbsq);
        listView = (GoodsListView) findViewById(R.id.listview_dbsq);
        // Only values 1 to 5 set a title; any other value keeps the layout's own text.
        if (intent_from == 1) {
            middle_tv.setText("配送申请");
        } else if (intent_from == 2) {
            middle_tv.setText("配送出库");
        } else if (intent_from == 3) {
            middle_tv.setText("配送入库");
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
                // An emptied box resets paging and hides the search results. This also happens
                // when `onEditTextSubmit` clears the box itself.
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
        searchView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // A null event comes from the keyboard's action button. A key event counts
                        // only on the release of Enter, so a scanner sending Enter submits once.
                        // Every editor action is consumed.
                        if (event == null) {
                            listView.setVisibility(View.INVISIBLE);

                            onEditTextSubmit(searchView.getText().toString());
                        } else if (event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            listView.setVisibility(View.INVISIBLE);
                            onEditTextSubmit(searchView.getText().toString());
                        }
                        return true;
                    }
                });
        // Restores the last search type, or 2 by default. The spinner's selection listener then
        // writes it back to the preferences.
        searchtype.setSelection(typeSp.getInt("dbsq", 2));
        listAdapter = new CalbeViaListAdapter(this, list);
        listAdapter
                .setOnRightItemClickListener(new CalbeViaListAdapter.onRightItemClickListener() {

                    @Override
                    public void onRightItemClick(View v, int position) {
                        // `getChildAt` takes an index among the visible children, so the first
                        // visible position is subtracted from the list position.
                        listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                        ShowGoodsInfo item = list.get(position);
                        // Removes this row's base-unit quantity from the total before the row is
                        // deleted. `initData` then recomputes the total from the table anyway.
                        sum -= item.getEditCount() * item.getTwo_count()
                                + item.getEditCountSingle();
                        tv_hj.setText("" + BaseApp.FloatToInt(sum));
                        // Rows are stored under their save time, so that value identifies which
                        // stored row to delete.
                        databaseDao.deleteGoodsDatasqd(item.getStrTime(), 0);
                        list.remove(position);
                        listAdapter.notifyDataSetChanged();
                        listView.invalidateViews();
                        initData(0, false);
                    }
                });
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Tapping a row opens it in the editor with 2, the same mode used for an
                // already-scanned item.
                selectIndex = position;
                Log.e("selectIndex1", "" + selectIndex);
                ShowGoodsInfo data = list.get(position);
                data.setKdno(0);
                SendShowGoodDialog editDialog = new SendShowGoodDialog(
                        SendckSecond.this, handler, R.style.selectUserDialog,
                        data, null, from, to, 2, name_dc + "_" + name_dr,
                        actionType);
                editDialog.show();
            }
        });
        searchtype
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The spinner position is used directly as `iQueryType`, and only the hint
                        // text differs per type.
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
                        default:
                            break;
                        }

                        SharedPreferences.Editor typeEdit = typeSp.edit();
                        typeEdit.putInt("dbsq", searchNum);
                        typeEdit.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // Existing orders (4 and 5) are filled from the server. The other modes start from the
        // table cleared in `onCreate`.
        if (intent_from == 4 || intent_from == 5) {
            initmore(list_cNo);
        }
    }

    /**
     * Starts a new search: first page, 15 rows per page, with the reply going to `handler`.
     */
    public void onEditTextSubmit(String query) {
        // Rebuilt from `list` on every search, so the duplicate check reflects the rows present
        // when this search was sent.
        goodsStr.clear();
        for (int i = 0; i < list.size(); i++) {
            goodsStr.add(list.get(i).getGoodsNo() + list.get(i).getStyleNo());
        }
        // A search is ignored while the progress dialog is showing, so requests do not overlap.
        if (!progressDialog.isShowing()) {
            try {
                queryText = query;
                iPageNum = 1;
                progressMsg = "正在查询";
                progressHandler.sendEmptyMessage(1);
                JSONObject json = new JSONObject();
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strDepNo", dpno_dr);
                json.put("iPriceType", 0);
                json.put("strCustNo", "");
                json.put("strOutDepotNo", name_dc);
                json.put("strInDepotNo", name_dr);
                json.put("iQueryType", searchNum);
                json.put("strCondition", query);
                // 15 rows per page; `loadMoreData` reads up to the same 15 objects per page.
                json.put("iPerPageRow", 15);
                json.put("iPageNum", iPageNum);
                json.put("strToken", "");
                new AppNet(handler).requestNet(json, "GetGdsListEx");
                // Clearing the box fires the text watcher, which makes the main list visible
                // again. `queryText` still holds the query for later pages.
                searchView.setText("");
                searchListView.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces `list`, `listStr` and the total with the rows stored for `kdno`, and closes the
     * search view. Passing `add` as true also allows a comparison snapshot to be taken.
     */
    public void initData(int kdno, boolean add) {
        list.clear();
        listStr.clear();
        clostSearchView();
        gouMoney = 0;
        tuiMoney = 0;
        sum = 0;
        ArrayList<ShowGoodsInfo> arrayList = databaseDao.readGoodsDatasqd(
                "all", kdno);
        // The snapshot is taken at most once: the setting must be on, no snapshot may exist yet,
        // the table must have rows, and the caller must pass `add`. Only the order-detail load
        // passes true.
        if (sp.getBoolean("dj_thirteen", false) && originalList.size() == 0
                && arrayList.size() != 0 && add) {
            originalList = databaseDao.readGoodsDatasqd("all", kdno);
            for (ShowGoodsInfo item : originalList) {
                originalStr.add(item.getGoodsNo() + item.getStyleNo());
            }
        }
        Log.e("arraylist", "arraylist:" + arrayList.size());
        for (ShowGoodsInfo data : arrayList) {
            list.add(data);
            listStr.add(data.getGoodsNo() + data.getStyleNo());
            // For example, 2 big units of 12 plus 3 singles adds 27 to `sum`.
            sum += data.getEditCount() * data.getTwo_count()
                    + data.getEditCountSingle();

        }
        tv_hj.setText("" + BaseApp.FloatToInt(sum));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The back label asks before leaving when rows exist, and on confirm clears the local table.
     * The save label asks for confirmation and then calls `up`; with no rows it only shows a
     * toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_dbsqsback:
            if (list.size() != 0) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定退出编辑")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        new Thread(new Runnable() {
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
            if (list.size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage("确定提交？");

                builder.setTitle("提示");

                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                up();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } else {
                Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Picks the submit method by `intent_from`: 1 sends a request, 2 and 4 an outbound order, 3
     * and 5 an inbound order. Any other value does nothing and shows no progress.
     */
    public void up() {

        if (intent_from == 1) {
            progressMsg = "正在提交。。。";
            progressHandler.sendEmptyMessage(1);
            up_sq();
        } else if (intent_from == 2 || intent_from == 4) {
            progressMsg = "正在提交。。。";
            progressHandler.sendEmptyMessage(1);
            up_ck();
        } else if (intent_from == 3 || intent_from == 5) {
            // For inbound orders with comparison on, the differences from the loaded order are
            // computed first, but only when a snapshot was taken.
            if (sp.getBoolean("dj_thirteen", false)) {
                if (originalList.size() != 0) {
                    checkData();
                }
                progressMsg = "正在提交。。。";
                progressHandler.sendEmptyMessage(1);
                up_rk();
            } else {
                progressMsg = "正在提交。。。";
                progressHandler.sendEmptyMessage(1);
                up_rk();
            }
        }
    }

    /**
     * Compares the current rows with the snapshot by key and fills `diffList`. Changed rows get
     * tag 0, new rows 1 and missing rows -1; the list is then only written to the log.
     */
    public void checkData() {
        diffList.clear();
        progressMsg = "正在检查数据...";
        progressHandler.sendEmptyMessage(1);
        for (ShowGoodsInfo data : list) {
            if (originalStr.contains(data.getGoodsNo() + data.getStyleNo())) {
                ShowGoodsInfo dataO = originalList.get(originalStr.indexOf(data
                        .getGoodsNo() + data.getStyleNo()));
                // Quantities are compared through `editPrice`. For example, snapshot 10 and
                // current 7 gives tag 0, current count 7 and difference 3; the tag is written onto
                // the snapshot object.
                if (dataO.getEditPrice() != data.getEditPrice()) {
                    dataO.setDiffTag(0);
                    dataO.setCurrCount(data.getEditPrice());
                    dataO.setDiffCount(baseApp.floatDecimal(Math.abs(dataO
                            .getEditPrice() - data.getEditPrice())));
                    diffList.add(dataO);
                }
            } else {
                data.setDiffTag(1);
                data.setCurrCount(data.getEditPrice());
                diffList.add(data);
            }
        }
        // Snapshot rows with no key in `listStr` were removed in this session.
        for (ShowGoodsInfo dataO : originalList) {
            if (!listStr.contains(dataO.getGoodsNo() + dataO.getStyleNo())) {
                dataO.setDiffTag(-1);
                diffList.add(dataO);
            }
        }
        for (ShowGoodsInfo data : diffList) {
            Log.i("diff", data.getSalename());
        }
        // The show and dismiss messages are both queued while this method runs, so they are
        // handled in order once it returns.
        progressHandler.sendEmptyMessage(2);
    }

    // 提交打印
    public void submitPrint(String id) {
        String printType = "";
        if (typeNum == 0) {// 配送申请
            if (sp.getBoolean("dj_nine", false)) {
                printType = "2014";
                progressMsg = "正在打印...";
                progressHandler.sendEmptyMessage(1);
                Toast.makeText(SendckSecond.this, "提交成功正在打印...",
                        Toast.LENGTH_SHORT).show();
            } else {
                finishView();
                return;
            }
        } else if (typeNum == 1) {
            if (sp.getBoolean("dj_nine", false)) {
                printType = "2015";
                progressMsg = "正在打印...";
                progressHandler.sendEmptyMessage(1);
                Toast.makeText(SendckSecond.this, "提交成功正在打印...",
                        Toast.LENGTH_SHORT).show();
            } else {
                finishView();
                return;
            }
        } else {
            if (sp.getBoolean("dj_ten", false)) {
                printType = "2016";
                progressMsg = "正在打印...";
                progressHandler.sendEmptyMessage(1);
                Toast.makeText(SendckSecond.this, "提交成功正在打印...",
                        Toast.LENGTH_SHORT).show();
            } else {
                finishView();
                return;
            }
        }
        try {
            // 初始化网络请求
            AppNet appNet = new AppNet(printHandler);
            // 上传json参数
            JSONObject jsonPara = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("cFunId", printType);
            jsonobj.put("cBillId", id);
            jsonobj.put("cDepNo", BaseApp.DEPNO);
            // Types 0 and 2 print against the in depot and type 1 against the out depot. Any other
            // value leaves the depot out.
            switch (typeNum) {
            case 0:
                jsonobj.put("cDepotNo", name_dr);
                break;
            case 1:
                jsonobj.put("cDepotNo", name_dc);
                break;
            case 2:
                jsonobj.put("cDepotNo", name_dr);
                break;
            default:
                break;
            }
            jsonobj.put("cEmplNo", BaseApp.LOGINNO);
            array.put(jsonobj);
            jsonPara.put("jsonTaskDetail", array);
            jsonPara.put("strCompToken", BaseApp.UserSession);
            jsonPara.put("strToken", "");
            // 请求
            appNet.requestNet(jsonPara, "AddPrintTask");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 配送入库
    public void up_rk() {
        typeNum = 2;
        checkPrintType = false;
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                // Each row's quantity is sent in base units. For example, 2 big units of 12 plus 1
                // single sends 25.
                float num = list.get(i).getEditCount() * list.get(i).getTwo_count()
                        + list.get(i).getEditCountSingle();
                json.put("cGNo", list.get(i).getGoodsNo());
                json.put("cStyleNo", list.get(i).getStyleNo());
                json.put("cReqNum", num);
                json.put("cPrice", list.get(i).getEditPrice());
                json.put("cNote", note);
                jArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appNet = new AppNet(submitHandler);
        JSONObject jsonPara = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            long timeLong = System.currentTimeMillis();
            json.put("cId", "");
            // The date uses the `/Date(ms+0800)/` form, with `BaseApp.timeLong` added to the
            // device clock. For example, an offset of 500 and a clock of 1000 give
            // `/Date(1500+0800)/`.
            json.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            json.put("cOutDepNo", dpno_dc);
            json.put("cOutDepotNo", name_dc);
            json.put("cInDepNo", dpno_dr);
            json.put("cInDepotNo", name_dr);
            json.put("cDeployOutId", list_cNo);
            json.put("cSupplyMode", 0);
            json.put("cSNo", "");
            json.put("cAddress", "");
            json.put("cLinkMan", "");
            json.put("cLinkTel", "");
            json.put("cNote", note);
            // With the auto-verify setting on, status 2 is sent and the current user is both maker
            // and verifier. The verify date uses the device clock without the offset.
            if (is_rk) {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 2);
                json.put("cVerifyNo", BaseApp.LOGINNO);
                json.put("cVerifyDt", "/Date(" + timeLong + "+0800)/");
            } else {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 1);
                json.put("cVerifyNo", "");
                json.put("cVerifyDt", "");
            }
            jsonPara.put("strCompToken", BaseApp.UserSession);
            jsonPara.put("jsonDistributeHead", json);
            jsonPara.put("jsonDistributeDetail", jArray);
            jsonPara.put("strToken", "");
            appNet.requestNet(jsonPara, "AddDistributeIn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 配送出库
    public void up_ck() {
        typeNum = 1;
        checkPrintType = true;
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                float num = (list.get(i).getEditCount() * list.get(i)
                        .getTwo_count()) + list.get(i).getEditCountSingle();
                json.put("cGNo", list.get(i).getGoodsNo());
                json.put("cStyleNo", list.get(i).getStyleNo());
                json.put("cReqNum", num);
                json.put("cPrice", list.get(i).getEditPrice());
                json.put("cNote", note);
                jArray.put(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appNet = new AppNet(submitHandler);
        JSONObject jsonPara = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            long timeLong = System.currentTimeMillis();
            json.put("cId", "");
            json.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            json.put("cOutDepNo", dpno_dc);
            json.put("cOutDepotNo", name_dc);
            json.put("cInDepNo", dpno_dr);
            json.put("cInDepotNo", name_dr);
            json.put("cDeliveryNo", psr);
            json.put("cInspectionNo", "");
            json.put("cApplyId", list_cNo);
            json.put("cSupplyMode", 0);
            json.put("cSNo", "");
            json.put("cAddress", "");
            json.put("cLinkMan", "");
            json.put("cLinkTel", "");
            json.put("cNote", note);
            if (is_ck) {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 2);
                json.put("cVerifyNo", BaseApp.LOGINNO);
                json.put("cVerifyDt", "/Date(" + timeLong + "+0800)/");
            } else {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 1);
                json.put("cVerifyNo", "");
                json.put("cVerifyDt", "");
            }

            jsonPara.put("strCompToken", BaseApp.UserSession);
            jsonPara.put("jsonDistributeHead", json);
            jsonPara.put("jsonDistributeDetail", jArray);
            jsonPara.put("strToken", "");
            appNet.requestNet(jsonPara, "AddDistributeOut");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 配送申请
    public void up_sq() {
        typeNum = 0;
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                float num = list.get(i).getEditCount() * list.get(i).getTwo_count()
                        + list.get(i).getEditCountSingle();
                json.put("cGNo", list.get(i).getGoodsNo());
                json.put("cStyleNo", list.get(i).getStyleNo());
                json.put("cReqNum", num);
                json.put("cPrice", list.get(i).getEditPrice());
                json.put("cNote", note);
                jArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appNet = new AppNet(submitHandler);
        JSONObject jsonPara = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            long timeLong = System.currentTimeMillis();
            json.put("cId", "");
            json.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            json.put("cOutDepNo", dpno_dc);
            json.put("cOutDepotNo", name_dc);
            json.put("cInDepNo", dpno_dr);
            json.put("cInDepotNo", name_dr);
            json.put("cSupplyMode", 0);
            json.put("cSNo", "");
            json.put("cAddress", "");
            json.put("cLinkMan", "");
            json.put("cLinkTel", "");
            json.put("cNote", note);
            if (is_sq) {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 2);
                json.put("cVerifyNo", BaseApp.LOGINNO);
                json.put("cVerifyDt", "/Date(" + timeLong + "+0800)/");
            } else {
                json.put("cMkUserNo", BaseApp.LOGINNO);
                json.put("cOrderStatus", 1);
                json.put("cVerifyNo", "");
                json.put("cVerifyDt", "");
            }
            jsonPara.put("strCompToken", BaseApp.UserSession);
            jsonPara.put("jsonDistributeHead", json);
            jsonPara.put("jsonDistributeDetail", jArray);
            jsonPara.put("strToken", "");
            appNet.requestNet(jsonPara, "AddDistributeApply");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the local goods table. It is called on worker threads at start, after a successful
     * submit, and on a confirmed exit.
     */
    public void delect() {
        databaseDao.deleteSaleDatadbq();
    }

    /**
     * Shows the success message. Confirming it returns result code 3, with `result` set to 123, to
     * the caller and finishes.
     */
    public void finishView() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("提交成功！");

        builder.setTitle("提示");

        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("result", 123);
                        setResult(3, intent);
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Prints on the local printer service. `send` is `typeNum` as text and picks the title; the
     * row list is put into the JSON as an object.
     */
    public void printEsc(String id, String send) {
        try {
            JSONObject json = new JSONObject();
            if (send.equals("0")) {
                json.put("title", sp.getString("printHead", "") + "\n\n配送申请单");
            } else if (send.equals("1")) {
                json.put("title", sp.getString("printHead", "") + "\n\n配送出库单");
            } else if (send.equals("2")) {
                json.put("title", sp.getString("printHead", "") + "\n\n配送入库单");
            }
            json.put("barCode", id);
            json.put("from", from);
            json.put("to", to);
            json.put("psrName", psrName == null ? "" : psrName);
            json.put("list", (Object) list);
            boolean check = MainActivity.printService
                    .calbeViaAndPeisongPrint(json);
            // The screen closes through `finishView` whether the print succeeded or not, since the
            // document is already saved.
            if (check) {
                Toast.makeText(SendckSecond.this, "打印完成", Toast.LENGTH_SHORT)
                        .show();
                finishView();
            } else {
                Toast.makeText(SendckSecond.this, "打印失败", Toast.LENGTH_SHORT)
                        .show();
                finishView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Back is always consumed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus moves back to the search box on every key press, including keys passed on to the
        // default handling.
        searchView.requestFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back resets search paging first. It then either closes the progress dialog, or
            // leaves the search results (main list hidden), or asks before leaving the screen.
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            if (progressDialog.isShowing()) {
                progressHandler.sendEmptyMessage(2);
            } else if (listView.getVisibility() == View.INVISIBLE) {
                searchListView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
            } else {
                if (list.size() != 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定退出编辑")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            new Thread(new Runnable() {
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
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends one page of search results. Up to 15 objects are read from the start of the page; on
     * a shorter page each read past the end throws a JSON exception that is caught, so only the
     * present rows are added.
     */
    private void loadMoreData(JSONArray array) {

        count = searchListAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + 15; i++) {
            try {
                JSONObject object = array.getJSONObject(index++);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(object.getString("cGName"));
                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                showGoodsInfo.setGoodsSize(object.getString("cModel"));
                showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(object
                        .getString("cWPrice")));
                // The big-unit price is derived from the single price times the pack size, for
                // example 2.5 times 12 gives 30. The single-hit path reads `cBPrice` instead.
                showGoodsInfo.setTwo_price(Float.parseFloat(object
                        .getString("cWPrice"))
                        * object.getInt("cContent"));
                showGoodsInfo.setTwo_count(object.getInt("cContent"));
                showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
                showGoodsInfo.setSaleNum(object.getString("cGNum"));
                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                showGoodsInfo.setGoodsChima(object.getString("cSize"));
                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                // Stock in the out depot and in the in depot, as returned for the search.
                showGoodsInfo.setKucun_one((float) object.getDouble("cOutStock"));
                showGoodsInfo.setKucun_two((float) object.getDouble("cInStock"));
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Recounted from the list itself, so a short page leaves `count` equal to the rows
        // actually loaded.
        count = searchList.size();
        searchListAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the first page of several matches in place of the main list. It sets `count` from the
     * page size so that paging can compare it with `lastItem`.
     */
    private void prepareData(JSONArray array) {
        searchListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        count = array.length();
        for (int i = 0; i < array.length(); i++) {
            showGoodsInfo = new ShowGoodsInfo();
            try {
                JSONObject object = array.getJSONObject(i);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(object.getString("cGName"));
                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(object
                        .getString("cWPrice")));
                showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(object.getString("cModel"));
                showGoodsInfo.setTwo_price(Float.parseFloat(object
                        .getString("cWPrice"))
                        * object.getInt("cContent"));
                showGoodsInfo.setTwo_count(object.getInt("cContent"));
                showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
                showGoodsInfo.setBarcode(object.getString("cBarcode"));
                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                showGoodsInfo.setGoodsChima(object.getString("cSize"));
                showGoodsInfo.setSaleNum(object.getString("cGNum"));
                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                showGoodsInfo.setKucun_one((float) object.getDouble("cOutStock"));
                showGoodsInfo.setKucun_two((float) object.getDouble("cInStock"));
                showGoodsInfo.setKdno(0);
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Scrolls back to the top, since the list may keep its position from an earlier search.
        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();

    }

    /**
     * 滑动后更新
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
        Log.i("test", "count" + count + "   最后的行数" + lastItem);
        // The footer sits at position count, so lastItem == count means the footer is in view.
        // With 15 rows, first visible 6 and 10 visible, lastItem is 15. The next page is requested
        // only when scrolling stops there, no page request is pending and pages remain.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loadingMore && iPageNum < iPageCount) {
            Log.i("goodslistmain", "拉到最底部");
            moreView.setVisibility(View.VISIBLE);
            // The page number is raised before the request. `searchHandler` lowers it again when
            // the request fails.
            iPageNum++;
            loadingMore = true;
            JSONObject json = new JSONObject();
            try {
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strDepNo", dpno_dr);
                json.put("iPriceType", 0);
                json.put("strOutDepotNo", name_dc);
                json.put("strInDepotNo", name_dr);
                json.put("iQueryType", searchNum);
                json.put("strCondition", queryText);
                json.put("iPerPageRow", 15);
                json.put("iPageNum", iPageNum);
                json.put("strToken", "");
                // The reply goes to `searchHandler`, which appends rows instead of replacing the
                // list.
                new AppNet(searchHandler).requestNet(json, "GetGdsListEx");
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
        // Position of the last visible row, with the footer counted as a row after the data.
        lastItem = (firstVisibleItem + visibleItemCount) - 1;

    }

    /**
     * 搜索框闭合，列表页容器出来
     */
    public void clostSearchView() {
        // Hides the search results and shows the main list. It is used after a pick, from
        // `initData`, and when a dialog reports it has finished.
        searchListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

}
