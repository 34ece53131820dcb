/*
 * Builds a list of goods for a stock transfer document, keeps it as draft rows in a local table
 * through DatabaseDao, submits it to the server and then prints it. Search text goes through
 * onEditTextSubmit to AppNet, and the replies reach handler, which opens a quantity dialog for a
 * single hit or fills the paged search list; onScrollStateChanged and searchHandler append further
 * pages. The dialogs post messages back to handler, which calls initData to reload list and sum
 * from the table. Saving runs up, then one of up_sq, up_ck or up_rk, then submitHandler, then a
 * server or local print, and ends in finishView.
 */
package calbevia;

import adapter.CalbeViaListAdapter;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import dialog.ShowGoodsDialogDbsq;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.BatchTextView;
import model.GoodsListView;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import sortlistview.ClearEditText;

/**
 * Serves as its own click listener for the back, save and batch_toggle views. It is also the
 * scroll listener of searchListView, where reaching the footer loads the next result page.
 */
public class DbckSecond extends Activity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    BaseApplication application;
    BaseHandler baseHandler;
    TextView left_tv, middle_tv;
    TextView right_tv;
    TextView gou_money;
    TextView tui_money;
    float gouMoney = 0;
    float tuiMoney = 0;
    /**
     * Number of rows in searchList, set by prepareData and loadMoreData. onScrollStateChanged
     * compares it with lastItem to spot the footer, and searchHandler compares it with iRowCount
     * to stop paging.
     */
    private int count;
    /**
     * Adapter position of the last visible row of searchListView, updated on every onScroll call.
     */
    private int lastItem;
    /**
     * True from a next-page request until searchHandler gets its reply. While it is set, further
     * scroll stops request no more pages.
     */
    private boolean loadingMore = false;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, String>> listData;
    GoodsListView listView;
    ListView searchListView;
    /**
     * Total quantity of list in base units. Each row adds editCount times two_count plus
     * editCountSingle. The total is shown in tv_hj and kept in step by initData and by the
     * swipe-delete listener.
     */
    float sum;
    /**
     * Paging state of the current search. iPageNum is the page last requested, starting at 1, and
     * iPageCount is the page total from the server; both go back to 1 whenever the search list is
     * closed or cleared.
     */
    int iPageNum = 1;
    int iPageCount = 1;
    /**
     * Condition of the last submitted search. Later pages reuse it because the search field is
     * cleared right after submitting.
     */
    String queryText = "";
    /**
     * Total matching rows reported by the server. searchHandler stops showing the footer once
     * count reaches it.
     */
    int iRowCount = 0;
    BaseApp baseApp;
    ClearEditText searchView;
    SearchListAdapter searchListAdapter;
    /**
     * Read from the cksettings keys dj_three, dj_four and dj_five in init. In up_sq, up_ck and
     * up_rk each one decides whether the document is sent with status 2 and the login number as
     * verifier, or with status 1 and no verifier.
     */
    boolean is_sq, is_ck, is_rk;
    Spinner searchtype;
    /**
     * Rows shown in listView. initData rebuilds it from the draft table, so it matches the table
     * after every reload, and its indexes are the adapter positions of listAdapter.
     */
    ArrayList<ShowGoodsInfo> list;
    ArrayList<ShowGoodsInfo> list_cx;
    /**
     * Holds one key per row of list, the goods number followed by the style number, at the same
     * index as the row. It is rebuilt in onEditTextSubmit before each search, so indexOf on a key
     * gives the list position. For goods number G01 and style S1 the key is G01S1.
     */
    ArrayList<String> goodsStr;
    /**
     * Results of the current search, shown by searchListAdapter. prepareData fills the first page
     * and loadMoreData appends the later ones.
     */
    ArrayList<ShowGoodsInfo> searchList;
    CalbeViaListAdapter listAdapter;
    private BatchTextView batch_toggle;
    DatabaseDao databaseDao;
    SharedPreferences sp;
    TextView tv_hj;
    /**
     * Static defaults that onStop restores each time the activity stops.
     */
    public static String userType = "散客";
    public static String userno = "HZ-1";
    /**
     * Query type sent as iQueryType, equal to the spinner position 0 to 4. The choice is kept in
     * typeSp under dbsq and restored in init.
     */
    public static int searchNum = 2;
    public static int handlerWhat = 0;
    ProgressDialog progressDialog;
    AppNet appNet;
    ShowGoodsInfo showGoodsInfo;
    /**
     * Taken from the intent extras in onCreate and passed to every quantity dialog and to
     * printEsc. Being static, they hold the values of the last instance created.
     */
    public static String from = "";
    public static String to = "";
    String psrName = "";
    /**
     * Position in list of the row being edited, set before its edit dialog opens. It is static, so
     * any code reading it sees the last selection.
     */
    public static int selectIndex = 0;
    /**
     * Footer row of searchListView. It is made visible while another page can load and hidden once
     * every row has arrived.
     */
    private View moreView;

    /**
     * Values from the starting intent: depot numbers and names for the out side and the in side,
     * the delivery person's number and name, the note text and the order number cNo. They are
     * copied into the head of the submitted document.
     */
    String dpno_dc;
    String dpno_dr;
    String name_dc;
    String name_dr;
    String note;
    String psr;
    String list_cNo;
    /**
     * When the type extra equals reqDep, a successful submit goes straight to the server print in
     * submitPrint and skips the local printer choice.
     */
    String actionType = "";
    int checkPrintType;
    /**
     * Set to 0, 1 or 2 by up_sq, up_ck or up_rk before sending. submitPrint uses it to pick the
     * print function id and the depot, and printEsc receives it as a string to pick the title.
     */
    int typeNum = 0;
    /**
     * Origin code from the intent. Values 1 to 5 pick the title, 1 selects up_sq, 2 and 4 select
     * up_ck, and 3 and 5 select up_rk. Values 4 and 5 also load an existing order through
     * initmore.
     */
    int intent_from;
    /**
     * Preference file searchType, which holds the last spinner choice under dbsq.
     */
    SharedPreferences typeSp;

    /**
     * Receives the reply to initmore and turns each line of jsonOrderDetail into a draft row,
     * splitting the requested quantity into big units and base units. It then writes the rows to
     * the table and reloads list from it.
     */
    Handler detailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.obj.toString();
            Log.e("申请或出库详情", "result:" + result);
            // A reply of exactly 0000 only shows a failure toast, and 0001 opens the login screen.
            // Any other text is parsed as JSON.
            if (result.equals("0000")) {
                Toast.makeText(DbckSecond.this, "获取信息失败", Toast.LENGTH_SHORT)
                        .show();
            } else if (result.equals("0001")) {
                startActivity(new Intent(DbckSecond.this, LoginActiity.class));
            } else {
                // readJsonResult parses the reply, and getJson then returns the parsed object. Its
                // success flag is not checked here: a reply without jsonOrderDetail makes
                // getJSONArray throw a JSONException, which is caught and printed, and no rows are
                // written.
                baseApp.readJsonResult(result);
                JSONObject jsonObject = baseApp.getJson();
                try {

                    DatabaseDao listData = new DatabaseDao(DbckSecond.this);
                    JSONArray jsonArray = jsonObject.getJSONArray("jsonOrderDetail");
                    ArrayList<ShowGoodsInfo> loaded = new ArrayList<ShowGoodsInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                        JSONObject detailJson = (JSONObject) jsonArray.get(i);
                        showGoodsInfo.setGoodsNo(detailJson.getString("cGNo"));
                        showGoodsInfo.setSaleNum(detailJson.getString("cGNum"));
                        showGoodsInfo.setSalename(detailJson.getString("cGName"));
                        showGoodsInfo.setTwo_count((int) detailJson
                                .getInt("cContent"));
                        // With a two_count of 0, the whole cReqNum becomes the single-unit count,
                        // which also avoids dividing by zero.
                        if (showGoodsInfo.getTwo_count() == 0) {
                            showGoodsInfo.setEditCountSingle(Float
                                    .parseFloat(detailJson.getString("cReqNum")));
                        } else {
                            // Otherwise cReqNum is split into whole big units and a remainder. For
                            // example, cReqNum 27 with cContent 12 gives editCount 2 and
                            // editCountSingle 27 - 2 * 12 = 3.
                            int count = (int) (detailJson.getDouble("cReqNum") / showGoodsInfo
                                    .getTwo_count());
                            showGoodsInfo.setEditCount(count);
                            showGoodsInfo
                                    .setEditCountSingle((float) (detailJson
                                            .getDouble("cReqNum") - count
                                            * showGoodsInfo.getTwo_count()));
                            Log.e("数量", showGoodsInfo.getEditCount() + " a "
                                    + showGoodsInfo.getEditCountSingle());
                        }

                        showGoodsInfo
                                .setOne_danwei(detailJson.getString("cBasicUnit"));
                        showGoodsInfo
                                .setTwo_danwei(detailJson.getString("cBigUnit"));
                        showGoodsInfo.setGoodsColor(detailJson.getString("cColor"));
                        showGoodsInfo.setGoodsChima(detailJson.getString("cSize"));
                        showGoodsInfo.setStyleNo(detailJson.getString("cStyleNo"));
                        // A kdno of 0 matches the kdno that initData(0) reads back.
                        showGoodsInfo.setKdno(0);
                        loaded.add(showGoodsInfo);
                        // Running total of cReqNum. initData below resets sum and recomputes it
                        // from the stored rows before tv_hj is set.
                        sum = (float) (sum + detailJson.getDouble("cReqNum"));
                        Log.e("写入成功", "" + i);
                    }
                    // The list form gives each row its own savetime key.
                    listData.writeDatasqd(loaded);
                    initData(0);
                    tv_hj.setText(BaseApp.FloatToInt(sum) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Receives the reply to up_sq, up_ck or up_rk. On success it empties the draft table and
     * chooses how to print: the server print task, the local printer through printEsc, or neither.
     * On failure it sends the user to log in after a login timeout, or shows a toast.
     */
    Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before any branch, so the spinner shown by up closes whatever the reply
            // is.
            progressDialog.dismiss();
            String result = msg.obj.toString();
            Log.e("调拨返回数据", "result:" + result);
            // Reply text containing 网络状态 is shown to the user as it is, without parsing.
            if (result.contains("网络状态")) {
                BaseApp.showToast(DbckSecond.this, result);
            } else {
                if (result.equals("0000")) {
                    Toast.makeText(DbckSecond.this, "获取信息失败",
                            Toast.LENGTH_SHORT).show();
                } else if (result.equals("0001")) {

                    startActivity(new Intent(DbckSecond.this, LoginActiity.class));
                } else {
                    // The object parsed by readJsonResult supplies strDeployId and strMsg. The
                    // success flag is read from a second parse of the same text just below.
                    baseApp.readJsonResult(result);
                    JSONObject jsonObject = baseApp.getJson();
                    try {
                        JSONObject json = new JSONObject(result);
                        // Success is read from the second element of the "result" array.
                        JSONArray array = (JSONArray) json.getJSONArray("result");
                        if (array.getBoolean(1)) {
                            // The draft table is emptied on a worker thread, so the database call
                            // stays off the UI thread. The print step below does not wait for it.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    delect();
                                }
                            }).start();
                            if (actionType.equals("reqDep")) {
                                submitPrint(jsonObject.getString("strDeployId"));
                            } else {
                                // Local printing is used only when dj_nine or dj_ten is on and
                                // print_one is set. Otherwise the server print task in submitPrint
                                // handles it, and submitPrint may itself skip printing and go
                                // straight to finishView.
                                if (sp.getBoolean("dj_nine", false)
                                        || sp.getBoolean("dj_ten", false)) {
                                    if (sp.getBoolean("print_one", false)) {
                                        // The local printer is used only when
                                        // MainActivity.printService exists and checkOs returns
                                        // false. In any other case a reconnect toast is shown and
                                        // the success dialog still appears, because the submit has
                                        // already succeeded.
                                        if (MainActivity.printService != null
                                                && !MainActivity.printService
                                                .checkOs()) {

                                            // typeNum is passed as the string 0, 1 or 2, which
                                            // printEsc maps to the document title.
                                            printEsc(jsonObject.getString("strDeployId"), typeNum + "");

                                        } else {
                                            Toast.makeText(
                                                    DbckSecond.this,
                                                    "请重新连接打印机...",
                                                    Toast.LENGTH_SHORT).show();
                                            finishView();
                                        }
                                    } else {
                                        submitPrint(jsonObject
                                                .getString("strDeployId"));
                                    }
                                } else {
                                    submitPrint(jsonObject
                                            .getString("strDeployId"));
                                }
                            }
                        } else {
                            try {
                                // On failure, a strMsg equal to 登录超时 opens the login screen. Any
                                // other message only shows a generic failure toast.
                                if (jsonObject.getString("strMsg").equals("登录超时")) {
                                    Intent intent = new Intent(
                                            DbckSecond.this,
                                            LoginActiity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(DbckSecond.this,
                                            "提交失败...", Toast.LENGTH_SHORT).show();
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

    // 打印
    Handler printHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only replies tagged AppNet.strWhat are handled. The progress dialog shown by
            // submitPrint is closed before the reply is read.
            if (msg.what == AppNet.strWhat) {
                progressDialog.dismiss();
                try {
                    String str = (String) msg.obj;
                    Log.e("服务器打印返回值", "" + str);
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(DbckSecond.this, str);
                    } else {
                        // A reply of 0000 asks the user to retry, and 0001 sends them through
                        // outTimeLogin. Other text is parsed as JSON.
                        if (str.equals("0000")) {
                            Toast.makeText(DbckSecond.this, "网络连接失败，重试",
                                    Toast.LENGTH_SHORT).show();
                        } else if (str.equals("0001")) {
                            Toast.makeText(DbckSecond.this, "请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            baseApp.outTimeLogin(DbckSecond.this);
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            Log.e("check", "" + check);
                            JSONObject json = baseApp.getJson();
                            // On success the returned jsonTaskIds are only logged. The success
                            // dialog from finishView then closes the screen once it is confirmed.
                            if (check) {
                                JSONArray array = json
                                        .getJSONArray("jsonTaskIds");
                                Toast.makeText(DbckSecond.this, "打印完成",
                                        Toast.LENGTH_SHORT).show();
                                Log.i("打印任务id信息", "array:" + array);
                                finishView();
                            } else {
                                Log.i(BaseApp.INFOTAG + "服务器打印",
                                        ""
                                                + json.getString("strMsg"));
                                String strMsg = json.getString("strMsg");
                                // A 登录超时 message goes through outTimeLogin. Other failures show
                                // the server message with an (S) prefix and leave the screen open.
                                if (strMsg.equals("登录超时")) {
                                    baseApp.outTimeLogin(DbckSecond.this);
                                } else {
                                    BaseApp.showToast(DbckSecond.this,
                                            "打印失败错误(S):" + strMsg);
                                }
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
     * Main handler for search replies and for the messages the quantity dialogs send back. A
     * search reply with one hit opens a dialog directly, several hits fill the search list, and no
     * hit shows a toast. Dialog messages either reload list from the draft table or close the
     * search list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    Log.e("返回的数据", "str:" + str);
                    // A reply of 0000 plays sound 4 and shows a failure toast. Text containing
                    // 网络状态 is shown as it is, 0001 opens the login screen, and anything else is
                    // parsed as JSON.
                    if (str.equals("0000")) {
                        baseApp.playMusic(DbckSecond.this, 4);
                        Toast.makeText(DbckSecond.this, "获取信息失败",
                                Toast.LENGTH_SHORT).show();
                    } else if (str.contains("网络状态")) {
                        BaseApp.showToast(DbckSecond.this, str);
                    } else {
                        if (str.equals("0001")) {

                            startActivity(new Intent(DbckSecond.this,
                                    LoginActiity.class));
                        } else {

                            boolean check = baseApp.readJsonResult(str);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                // The page total and the row total are kept for the later pages
                                // that onScrollStateChanged requests.
                                iPageCount = json.getInt("iPageCount");
                                iRowCount = json.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount
                                        + "  总页数" + iPageCount);

                                JSONArray array = json.getJSONArray("jsonGds");
                                Log.e(BaseApp.INFOTAG + "搜索返回的结果数",
                                        array.length() + "");
                                // A single hit is built into showGoodsInfo with its prices, units,
                                // content and two stock values. It opens a dialog without showing
                                // the search list.
                                if (array.length() == 1) {
                                    baseApp.playMusic(DbckSecond.this, 5);
                                    Log.i(BaseApp.INFOTAG + "单个商品信息", array + "");
                                    JSONObject jsonObject = array
                                            .getJSONObject(0);
                                    showGoodsInfo = new ShowGoodsInfo();
                                    showGoodsInfo.setGoodsNo(jsonObject
                                            .getString("cGNo"));
                                    showGoodsInfo.setSalename(jsonObject
                                            .getString("cGName"));
                                    showGoodsInfo.setGoodsSize(jsonObject
                                            .getString("cModel"));
                                    showGoodsInfo
                                            .setOne_danwei(jsonObject
                                                    .getString("cBasicUnit"));
                                    showGoodsInfo
                                            .setTwo_danwei(jsonObject
                                                    .getString("cBigUnit"));
                                    showGoodsInfo.setOne_price(Float
                                            .parseFloat(jsonObject
                                                    .getString("cWPrice")));
                                    showGoodsInfo.setTwo_price(Float
                                            .parseFloat(jsonObject
                                                    .getString("cBPrice")));
                                    showGoodsInfo.setTwo_count((int) jsonObject
                                            .getInt("cContent"));
                                    showGoodsInfo.setSaleNum(jsonObject
                                            .getString("cGNum"));
                                    // With dj_sixteen and dj_fourteen both on, the multi-style
                                    // flag is read and colour, size and style number are left
                                    // empty. Rows are then matched by goods number alone below.
                                    if (sp.getBoolean("dj_sixteen", false)
                                            && sp.getBoolean("dj_fourteen",
                                            false)) {
                                        showGoodsInfo
                                                .setIsMultiStyle((int) jsonObject
                                                        .getInt("cMultiStyle"));
                                        showGoodsInfo.setGoodsColor("");
                                        showGoodsInfo.setGoodsChima("");
                                        showGoodsInfo.setStyleNo("");
                                    } else {
                                        showGoodsInfo.setGoodsColor(jsonObject
                                                .getString("cColor"));
                                        showGoodsInfo.setGoodsChima(jsonObject
                                                .getString("cSize"));
                                        showGoodsInfo.setStyleNo(jsonObject
                                                .getString("cStyleNo"));
                                    }
                                    showGoodsInfo.setKdno(0);
                                    // cOutStock and cInStock are rounded by floatDecimal into the
                                    // two stock fields.
                                    showGoodsInfo.setKucun_one(baseApp
                                            .floatDecimal(jsonObject
                                                    .getDouble("cOutStock")));
                                    showGoodsInfo.setKucun_two(baseApp
                                            .floatDecimal(jsonObject
                                                    .getDouble("cInStock")));

                                    // Paging is reset and the search list is emptied and hidden,
                                    // because a single hit needs no result list.
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    searchList.clear();
                                    searchListAdapter.notifyDataSetChanged();
                                    searchListView.setVisibility(View.GONE);
                                    if (sp.getBoolean("dj_sixteen", false)
                                            && sp.getBoolean("dj_fourteen",
                                            false)) {
                                        // isEdit becomes true when the goods are already in list,
                                        // and it is handed to CalbeviaBatchInput unchanged.
                                        boolean isEdit = false;
                                        int checkCount = 0;
                                        ShowGoodsInfo showGoodsInfo2 = null;
                                        // Matches rows with the same goods number, so one scan
                                        // can match several local rows. showGoodsInfo2 ends up as
                                        // the last match, and checkCount records how many matched.
                                        for (String string : goodsStr) {
                                            if (list.get(goodsStr.indexOf(string)).getGoodsNo()
                                                    .equals(jsonObject.getString("cGNo"))) {
                                                isEdit = true;
                                                showGoodsInfo2 = list.get(goodsStr
                                                        .indexOf(string));
                                                checkCount++;
                                            }
                                        }

                                        // An existing row that is not multi-style and matched
                                        // exactly once is edited in place with dialog mode 2. A
                                        // multi-style row, or several rows with the same goods
                                        // number, opens the batch dialog with the search result
                                        // instead. For example, two rows of G01 give checkCount 2
                                        // and so open the batch dialog.
                                        if (isEdit) {
                                            if (showGoodsInfo2.getIsMultiStyle() == 0
                                                    && checkCount == 1) {
                                                ShowGoodsDialogDbsq showGoodsDialogDbsq = new ShowGoodsDialogDbsq(
                                                        DbckSecond.this,
                                                        handler,
                                                        R.style.selectUserDialog,
                                                        showGoodsInfo2, null,
                                                        from, to, 2, name_dc
                                                        + "_" + name_dr);
                                                showGoodsDialogDbsq.show();
                                            } else {
                                                CalbeviaBatchInput batchDialog = new CalbeviaBatchInput(
                                                        DbckSecond.this,
                                                        R.style.selectUserDialog,
                                                        showGoodsInfo, name_dc,
                                                        name_dr, handler, isEdit);
                                                batchDialog
                                                        .setCanceledOnTouchOutside(false);
                                                batchDialog.show();
                                            }
                                        } else {
                                            // Goods not yet in list open mode 1 when they are not
                                            // multi-style. Otherwise they open the batch dialog
                                            // with isEdit false.
                                            if (showGoodsInfo.getIsMultiStyle() == 0) {
                                                ShowGoodsDialogDbsq showGoodsDialog = new ShowGoodsDialogDbsq(
                                                        DbckSecond.this,
                                                        handler,
                                                        R.style.selectUserDialog,
                                                        showGoodsInfo,
                                                        null,
                                                        from,
                                                        to,
                                                        1,
                                                        name_dc
                                                                + "_"
                                                                + name_dr);
                                                showGoodsDialog.show();
                                            } else {
                                                CalbeviaBatchInput batchDialog = new CalbeviaBatchInput(
                                                        DbckSecond.this,
                                                        R.style.selectUserDialog,
                                                        showGoodsInfo, name_dc,
                                                        name_dr, handler, isEdit);
                                                batchDialog
                                                        .setCanceledOnTouchOutside(false);
                                                batchDialog.show();
                                            }
                                        }
                                    } else {
                                        // Outside multi-style mode a row matches only on the exact
                                        // key of goods number plus style number. The same goods in
                                        // another style is therefore added as a new row.
                                        if (goodsStr.contains(
                                                showGoodsInfo.getGoodsNo()
                                                        + showGoodsInfo
                                                        .getStyleNo())) {
                                            // The index is kept in the static selectIndex because
                                            // the confirm listener below runs later and reads the
                                            // row from it.
                                            selectIndex = goodsStr
                                                    .indexOf(showGoodsInfo
                                                            .getGoodsNo()
                                                            + showGoodsInfo
                                                            .getStyleNo());
                                            Log.e("selectIndex", selectIndex + "");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    DbckSecond.this);

                                            builder.setMessage("你已经扫描过该商品是否修改数量？");
                                            // The positive slot carries the cancel label and does
                                            // nothing. The edit action sits on the button labelled
                                            // 确认.
                                            builder.setPositiveButton("取消", null);
                                            builder.setNegativeButton("确认",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // The row from list, not the search result, is
                                                            // handed to the dialog, so the dialog receives the
                                                            // stored row.
                                                            ShowGoodsInfo showGoodsInfo = list
                                                                    .get(selectIndex);
                                                            showGoodsInfo
                                                                    .setKdno(0);
                                                            ShowGoodsDialogDbsq showGoodsDialogDbsq = new ShowGoodsDialogDbsq(
                                                                    DbckSecond.this,
                                                                    handler,
                                                                    R.style.selectUserDialog,
                                                                    showGoodsInfo,
                                                                    null, from, to,
                                                                    2, name_dc
                                                                    + "_"
                                                                    + name_dr);
                                                            showGoodsDialogDbsq
                                                                    .show();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else {
                                            ShowGoodsDialogDbsq showGoodsDialog = new ShowGoodsDialogDbsq(
                                                    DbckSecond.this,
                                                    handler,
                                                    R.style.selectUserDialog,
                                                    showGoodsInfo,
                                                    null,
                                                    from,
                                                    to,
                                                    1,
                                                    name_dc
                                                            + "_"
                                                            + name_dr);
                                            showGoodsDialog.show();
                                        }
                                    }
                                    // Returns to the main list whichever dialog was opened.
                                    clostSearchView();

                                } else if (array.length() == 0) {
                                    Toast.makeText(DbckSecond.this, "没有找到这个商品",
                                            Toast.LENGTH_SHORT).show();
                                    searchView.setText("");
                                    searchListView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // Several hits go to prepareData, which shows them in the
                                    // search list for the user to pick from.
                                    baseApp.playMusic(DbckSecond.this, 3);
                                    prepareData(array);
                                }
                            } else {
                                // A failed query resets paging, empties the search list and
                                // returns to the main list. It then shows 没有找到该商品 and, unless
                                // strMsg is the login timeout, a second query-failure toast.
                                iPageNum = 1;
                                iPageCount = 1;
                                iRowCount = 0;
                                searchList.clear();
                                searchListAdapter.notifyDataSetChanged();
                                searchListView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                baseApp.playMusic(DbckSecond.this, 2);
                                Toast.makeText(DbckSecond.this, "没有找到该商品",
                                        Toast.LENGTH_SHORT).show();
                                String strMsg = json.getString("strMsg");
                                if (strMsg.equals("登录超时")) {
                                    Intent intent = new Intent(
                                            DbckSecond.this,
                                            LoginActiity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(DbckSecond.this, "查询失败...",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == ShowGoodsDialogDbsq.handleWhat) {
                initData(0);

            } else if (msg.what == EditGoodsDialog.handleWhat) {
                initData(0);
            } else if (msg.what == ShowGoodsDialogDbsq.finishWhat
                    || msg.what == EditGoodsDialog.finishWhat) {
                Log.e("123", "123");
                clostSearchView();

            } else if (msg.what == SendTypeDialog.sendTypeWhat) {

                initData(0);

            } else if (msg.what == 666) {

            }
        }
    };

    /**
     * Reads every extra before init runs, because init uses intent_from for the title and to
     * decide whether to load an existing order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbcksecond);
        typeSp = getSharedPreferences("searchType", MODE_PRIVATE);
        application = (BaseApplication) getApplication();
        baseHandler = application.getHandler();
        list = new ArrayList<ShowGoodsInfo>();
        Intent intent = getIntent();
        intent.getBooleanExtra("have", false);
        Bundle bundle = intent.getExtras();
        // The starting intent must carry extras, because getExtras is used without a null check.
        // The type, from and to values, along with the depot, person and note values, all come
        // from it.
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
        // Empties the local draft table before the list is first read, so rows from an earlier
        // session are not submitted again.
        delect();
        // initSearch must run before init, because init calls initData, which calls
        // clostSearchView and so needs searchListView to be found already.
        initSearch();
        init();
    }

    /**
     * Fetches an existing order by its number. intent_from 4 asks GetDeployApply, 5 asks
     * GetDeployOut, and any other value sends nothing. The reply goes to detailHandler, which
     * fills the draft table.
     */
    public void initmore(String cNo) {
        appNet = new AppNet(detailHandler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("strOrderId", cNo);
            jsonObject.put("strCompToken", BaseApp.UserSession);
            jsonObject.put("strToken", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (intent_from == 4) {

            appNet.requestNet(jsonObject, "GetDeployApply");
        } else if (intent_from == 5) {
            appNet.requestNet(jsonObject, "GetDeployOut");
        }

    }

    /**
     * Each time the activity stops, this clears BaseSale.list and checkItem and puts userno and
     * userType back to their defaults. It also runs when another activity, such as the login
     * screen, is opened on top.
     */
    @Override
    protected void onStop() {
        super.onStop();
        BaseSale.checkItem = 0;
        userno = "HZ-1";
        userType = "散客";
        BaseSale.list.clear();
    }

    /**
     * Sets up the search result list with its footer, adapter, scroll paging and item clicks. The
     * footer is added before setAdapter, which older ListView versions require.
     */
    public void initSearch() {
        searchList = new ArrayList<ShowGoodsInfo>();
        searchListView = (ListView) findViewById(R.id.moregoods_dbsq);
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        searchListAdapter = new SearchListAdapter(DbckSecond.this, searchList,
                3);
        Log.e("errro", searchListView + " + " + moreView);
        searchListView.addFooterView(moreView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The footer also reports clicks, at position searchList.size(), and such clicks
                // are ignored.
                if (position >= searchList.size()) {
                    return;
                }
                // The picked result is read before searchList is cleared below.
                showGoodsInfo = searchList.get(position);
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
                // The search list is closed before the dialog opens, so the main list is visible
                // behind it.
                clostSearchView();
                if (sp.getBoolean("dj_sixteen", false)
                        && sp.getBoolean("dj_fourteen", false)) {

                    boolean isEdit = false;
                    int checkCount = 0;
                    ShowGoodsInfo showGoodsInfo2 = null;
                    // Same matching rules as the single-hit path in `handler`: an equal goods
                    // number in multi-style mode, and an exact goods number + style
                    // number key otherwise.
                    for (String string : goodsStr) {
                        if (list.get(goodsStr.indexOf(string)).getGoodsNo()
                                .equals(showGoodsInfo.getGoodsNo())) {
                            isEdit = true;
                            showGoodsInfo2 = list.get(goodsStr.indexOf(string));
                            checkCount++;
                        }
                    }
                    if (isEdit) {
                        // Same choice as for a single hit: one matching row without multi-style is
                        // edited with mode 2, and any other match opens the batch dialog with the
                        // picked result.
                        if (showGoodsInfo2.getIsMultiStyle() == 0
                                && checkCount == 1) {
                            ShowGoodsDialogDbsq showGoodsDialogDbsq = new ShowGoodsDialogDbsq(
                                    DbckSecond.this, handler,
                                    R.style.selectUserDialog, showGoodsInfo2,
                                    null, from, to, 2, name_dc + "_"
                                    + name_dr);
                            showGoodsDialogDbsq.show();
                        } else {
                            CalbeviaBatchInput batchDialog = new CalbeviaBatchInput(
                                    DbckSecond.this, R.style.selectUserDialog,
                                    showGoodsInfo, name_dc, name_dr, handler,
                                    isEdit);
                            batchDialog.setCanceledOnTouchOutside(false);
                            batchDialog.show();
                        }
                    } else {
                        if (showGoodsInfo.getIsMultiStyle() == 0) {
                            ShowGoodsDialogDbsq showGoodsDialog = new ShowGoodsDialogDbsq(
                                    DbckSecond.this, handler,
                                    R.style.selectUserDialog, showGoodsInfo,
                                    null, from, to, 1, name_dc
                                    + "_" + name_dr);
                            showGoodsDialog.show();
                        } else {
                            CalbeviaBatchInput batchDialog = new CalbeviaBatchInput(
                                    DbckSecond.this, R.style.selectUserDialog,
                                    showGoodsInfo, name_dc, name_dr, handler,
                                    isEdit);
                            batchDialog.setCanceledOnTouchOutside(false);
                            batchDialog.show();
                        }
                    }
                } else {
                    // Outside multi-style mode, the key of goods number plus style number decides
                    // between editing an existing row and adding a new one with mode 1.
                    if (goodsStr.contains(showGoodsInfo.getGoodsNo()
                            + showGoodsInfo.getStyleNo())) {
                        // Here the index is a local variable captured by the listener, while the
                        // single-hit path in handler stores it in the static selectIndex.
                        int selectNum = goodsStr.indexOf(showGoodsInfo
                                .getGoodsNo() + showGoodsInfo.getStyleNo());
                        Log.e("selectIndex", selectNum + "");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                DbckSecond.this);

                        builder.setMessage("你已经扫描过该商品是否修改数量？");
                        builder.setTitle("提示");
                        // As in handler, the positive slot holds the cancel label, and the 确认
                        // label sits on the negative button, which opens the edit dialog.
                        builder.setPositiveButton("取消", null);
                        builder.setNegativeButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        ShowGoodsInfo showGoodsInfo = list
                                                .get(selectNum);
                                        showGoodsInfo.setKdno(0);
                                        ShowGoodsDialogDbsq showGoodsDialogDbsq = new ShowGoodsDialogDbsq(
                                                DbckSecond.this,
                                                handler,
                                                R.style.selectUserDialog,
                                                showGoodsInfo,
                                                null, from, to, 2, name_dc
                                                + "_"
                                                + name_dr);
                                        showGoodsDialogDbsq.show();
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        ShowGoodsDialogDbsq showGoodsDialog = new ShowGoodsDialogDbsq(
                                DbckSecond.this, handler,
                                R.style.selectUserDialog, showGoodsInfo, null,
                                from, to, 1, name_dc + "_" + name_dr);
                        showGoodsDialog.show();
                    }

                }

            }
        });

    }

    /**
     * Finds the views, reads the cksettings flags, wires the search field, the spinner and both
     * lists, and loads the draft rows. For intent_from 4 or 5 it then asks the server for the
     * existing order.
     */
    public void init() {

        list_cx = new ArrayList<ShowGoodsInfo>();
        goodsStr = new ArrayList<String>();
        // cksettings holds the flags read here and in the handlers. dj_three to dj_five choose
        // status 2 submits, and dj_nine, dj_ten and print_one steer printing. dj_sixteen shows the
        // batch toggle, and dj_fourteen is the toggle's state; multi-style mode needs both of
        // these on.
        sp = getSharedPreferences("cksettings", MODE_PRIVATE);
        is_sq = sp.getBoolean("dj_three", false);
        is_ck = sp.getBoolean("dj_four", false);
        is_rk = sp.getBoolean("dj_five", false);
        middle_tv = (TextView) findViewById(R.id.tv_db_title);
        left_tv = (TextView) findViewById(R.id.tv_dbsqsback);
        right_tv = (TextView) findViewById(R.id.tv_dbsqssave);
        gou_money = (TextView) findViewById(R.id.tv_dbsqshj);
        tv_hj = (TextView) findViewById(R.id.tv_dbsqshj);
        searchView = (ClearEditText) findViewById(R.id.search_dbsq);
        searchtype = (Spinner) findViewById(R.id.searchtype_dbsq);
        listView = (GoodsListView) findViewById(R.id.listview_dbsq);
        batch_toggle = (BatchTextView) this.findViewById(R.id.batch_toggle);
        // The batch toggle appears only when dj_sixteen is on. Multi-style matching also needs
        // dj_fourteen, which the toggle flips in onClick.
        if (sp.getBoolean("dj_sixteen", false)) {
            batch_toggle.setVisibility(View.VISIBLE);
            batch_toggle.setOnClickListener(this);
        } else {
            batch_toggle.setVisibility(View.GONE);
        }

        // Only the title depends on intent_from here. Other values leave the layout's default
        // title in place.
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
        batch_toggle.setOnClickListener(this);
        // Only afterTextChanged acts. Once the field is empty, paging resets, the search list is
        // emptied and hidden, and the main list is shown again. Calling setText with an empty
        // string from code triggers it too.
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

        // An IME action arrives with a null event, and a hardware Enter arrives as a key event.
        // For Enter only the key-up is taken, so one press submits once. Returning true consumes
        // every editor action.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event == null) {
                    // The main list is set INVISIBLE rather than GONE. onKeyDown checks for
                    // INVISIBLE to decide whether back returns to the main list or leaves the
                    // screen.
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

        // Restores the last query type from typeSp, defaulting to position 2. The selection
        // listener then stores it again.
        searchtype.setSelection(typeSp.getInt("dbsq", 2));

        listAdapter = new CalbeViaListAdapter(DbckSecond.this, list);
        // The swipe action on a row subtracts the row's quantity from sum, deletes its draft
        // record by strTime and removes it from list. A row with editCount 2, two_count 12 and
        // editCountSingle 3 lowers sum by 27.
        listAdapter
                .setOnRightItemClickListener(new CalbeViaListAdapter.onRightItemClickListener() {

                    @Override
                    public void onRightItemClick(View v, int position) {
                        // getChildAt takes an index among the visible children, so the adapter
                        // position is shifted by the first visible position. Position 12 with row
                        // 10 first on screen is child 2.
                        listView.deleteItem(listView.getChildAt(position
                                - listView.getFirstVisiblePosition()));
                        ShowGoodsInfo showGoodsInfo = list.get(position);
                        sum = sum
                                - (showGoodsInfo.getEditCount() * showGoodsInfo
                                .getTwo_count() + showGoodsInfo
                                .getEditCountSingle());
                        tv_hj.setText(BaseApp.FloatToInt(sum)
                                + "");
                        databaseDao.deleteGoodsDatasqd(
                                showGoodsInfo.getStrTime(), 0);
                        list.remove(position);
                        listAdapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                });
        listView.setAdapter(listAdapter);
        initData(0);
        // A tap on a row stores its position in selectIndex and opens the quantity dialog in mode
        // 2 on that row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectIndex = position;
                Log.e("selectIndex1", selectIndex + "");
                ShowGoodsInfo showGoodsInfo = list.get(position);
                showGoodsInfo.setKdno(0);

                ShowGoodsDialogDbsq editDialog = new ShowGoodsDialogDbsq(
                        DbckSecond.this, handler, R.style.selectUserDialog,
                        showGoodsInfo, null, from, to, 2, name_dc + "_"
                        + name_dr);
                editDialog.show();
            }
        });

        // Maps each spinner position to the same searchNum and a matching hint, then saves the
        // choice. An unknown position keeps the old searchNum but still saves it.
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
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
                SharedPreferences.Editor editor = typeSp.edit();
                editor.putInt("dbsq", searchNum);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The existing order is loaded last, so list and its adapter are ready when detailHandler
        // calls initData.
        if (intent_from == 4 || intent_from == 5) {
            initmore(list_cNo);
        }
    }

    // 查询商品之后
    public void onEditTextSubmit(String query) {
        // goodsStr is rebuilt from list on every submit, so its indexes match list positions when
        // the reply arrives.
        goodsStr.clear();
        for (int i = 0; i < list.size(); i++) {
            goodsStr.add(list.get(i).getGoodsNo() + list.get(i).getStyleNo());
        }
        // A submit while the progress dialog is showing is ignored, so this path has only one
        // query in flight at a time.
        if (!progressDialog.isShowing()) {
            try {
                // The condition is saved for next-page requests, and the first page is requested.
                queryText = query;
                iPageNum = 1;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("strCompToken", BaseApp.UserSession);
                jsonObject.put("strDepNo", BaseApp.DEPNO);
                jsonObject.put("iPriceType", 1);
                jsonObject.put("strOutDepotNo", name_dc);
                jsonObject.put("strInDepotNo", name_dr);
                jsonObject.put("iQueryType", searchNum);
                jsonObject.put("strCondition", query);
                // The page size is 15 rows, and loadMoreData appends in steps of the same size.
                jsonObject.put("iPerPageRow", 15);
                jsonObject.put("iPageNum", iPageNum);
                jsonObject.put("strToken", "");

                AppNet appNet = new AppNet(handler);

                // With both dj_sixteen and dj_fourteen on, the request goes to GetGdsListExSingle,
                // and otherwise to GetGdsListEx. onScrollStateChanged makes the same choice for
                // later pages.
                if (sp.getBoolean("dj_sixteen", false)
                        && sp.getBoolean("dj_fourteen", false)) {
                    appNet.requestNet(jsonObject, "GetGdsListExSingle");
                } else {

                    appNet.requestNet(jsonObject, "GetGdsListEx");
                }
                // Clearing the field runs the TextWatcher's empty-text branch, which resets paging
                // and empties searchList before the reply arrives.
                searchView.setText("");
                searchListView.setVisibility(View.INVISIBLE);
                // Hides the soft keyboard after the request is sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reloads list from the draft table, reading every row with the given kdno, and recomputes
     * sum; it also returns to the main list. With one row of 2 big units of 12 plus 3, and another
     * of 0 plus 5, sum is 27 + 5 = 32.
     */
    public void initData(int kdno) {
        list.clear();
        clostSearchView();
        gouMoney = 0;
        tuiMoney = 0;
        sum = 0;
        ArrayList<ShowGoodsInfo> arraylist = databaseDao.readGoodsDatasqd(
                "all", kdno);
        Log.e("arraylist", "arraylist:" + arraylist.size());
        for (int i = 0; i < arraylist.size(); i++) {
            ShowGoodsInfo showGoodsInfo = arraylist.get(i);
            list.add(showGoodsInfo);
            sum = sum + showGoodsInfo.getEditCount()
                    * showGoodsInfo.getTwo_count()
                    + showGoodsInfo.getEditCountSingle();
        }
        tv_hj.setText(BaseApp.FloatToInt(sum) + "");
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back with rows present asks before leaving. On confirm, the draft table is emptied
            // on a worker thread and the activity finishes without waiting for it.
            case R.id.tv_dbsqsback:
                if (list.size() != 0) {
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("确定退出编辑")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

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
                // Saving needs at least one row and a confirmation, after which up sends the
                // document.
                if (list.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                    Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                }
                break;
            // Flips dj_fourteen in cksettings and shows the matching background. The change takes
            // effect on the next search, because the mode is read at query time. Open results are
            // hidden because they were built for the previous mode.
            case R.id.batch_toggle:
                searchListView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("dj_fourteen",
                        !sp.getBoolean("dj_fourteen", false));
                editor.commit();
                // sp is fetched again after the commit, and the searches read dj_fourteen from it.
                sp = getSharedPreferences("cksettings", MODE_PRIVATE);
                if (sp.getBoolean("dj_fourteen", false)) {
                    batch_toggle.setBackgroundResource(R.drawable.batch_open);
                } else {
                    batch_toggle.setBackgroundResource(R.drawable.batch_close);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog that submitHandler later dismisses, then sends by intent_from: 1
     * goes to up_sq, 2 and 4 to up_ck, and 3 and 5 to up_rk.
     */
    public void up() {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交订单...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        if (intent_from == 1) {
            up_sq();
        } else if (intent_from == 2 || intent_from == 4) {
            up_ck();
        } else if (intent_from == 3 || intent_from == 5) {

            up_rk();
        }
    }

    /**
     * Queues a server print of the saved document through AddPrintTask, with the function id and
     * depot following typeNum. typeNum 0 always prints, 1 prints only when dj_nine is on, and 2
     * only when dj_ten is on; otherwise finishView runs at once. The reply goes to printHandler.
     */
    public void submitPrint(String printId) {

        String printType = "";
        if (typeNum == 0) {
            printType = "2009";
            progressDialog.setMessage("正在打印....");
            progressDialog.show();
            Toast.makeText(this, "提交成功正在打印...", Toast.LENGTH_SHORT).show();
        } else if (typeNum == 1) {
            if (!sp.getBoolean("dj_nine", false)) {
                finishView();
                return;
            } else {
                printType = "2006";
                progressDialog.setMessage("正在打印....");
                progressDialog.show();
                Toast.makeText(this, "提交成功正在打印...", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (typeNum == 2) {
            if (!sp.getBoolean("dj_ten", false)) {
                finishView();
                return;
            } else {
                printType = "2007";
                progressDialog.setMessage("正在打印....");
                progressDialog.show();
                Toast.makeText(this, "提交成功正在打印...", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        try {
            AppNet appNet = new AppNet(printHandler);
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject detail = new JSONObject();
            detail.put("cFunId", printType);
            detail.put("cBillId", printId);
            detail.put("cDepNo", BaseApp.DEPNO);
            // The in-side depot name is sent for typeNum 0 and 2, and the out-side depot name for
            // typeNum 1.
            switch (typeNum) {
                case 0:
                    detail.put("cDepotNo", name_dr);
                    break;
                case 1:
                    detail.put("cDepotNo", name_dc);
                    break;
                case 2:
                    detail.put("cDepotNo", name_dr);
                    break;

                default:
                    break;
            }
            detail.put("cEmplNo", BaseApp.LOGINNO);
            // The task list holds just this one document.
            array.put(detail);
            json.put("jsonTaskDetail", array);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");

            appNet.requestNet(json, "AddPrintTask");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends list as a document to AddDeployIn, linked to list_cNo through cDeployOutId. Setting
     * typeNum to 2 makes a later server print depend on dj_ten. The reply goes to submitHandler.
     */
    public void up_rk() {
        typeNum = 2;
        checkPrintType = 2;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cGNo", list.get(i).getGoodsNo());
                jsonObject.put("cStyleNo", list.get(i).getStyleNo());

                // cReqNum is the row's total in base units: editCount 2 with content 12, plus
                // editCountSingle 3, sends 27.0.
                float f = list.get(i).getEditCount()
                        * list.get(i).getTwo_count();
                jsonObject.put("cReqNum", list.get(i).getEditCountSingle() + f);
                jsonObject.put("cNote", note);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        appNet = new AppNet(submitHandler);
        JSONObject josn = new JSONObject();
        JSONObject josnhead = new JSONObject();
        try {
            // cOrderDt adds BaseApp.timeLong to the current time and wraps the result as
            // /Date(ms+0800)/. cVerifyDt uses the current time alone.
            long timeLong = System.currentTimeMillis();
            josnhead.put("cId", "");
            josnhead.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            josnhead.put("cOutDepNo", dpno_dc);
            josnhead.put("cOutDepotNo", name_dc);
            josnhead.put("cInDepNo", dpno_dr);
            josnhead.put("cInDepotNo", name_dr);
            josnhead.put("cDeployOutId", list_cNo);
            josnhead.put("cSupplyMode", 0);
            josnhead.put("cSNo", "");
            josnhead.put("cAddress", "");
            josnhead.put("cLinkMan", "");
            josnhead.put("cLinkTel", "");
            josnhead.put("cNote", note);
            // With is_rk on, the document goes out with status 2 and the login number and time as
            // verifier. Otherwise it goes out with status 1 and empty verifier fields.
            if (is_rk) {// 直接入库
                josnhead.put("cMkUserNo", BaseApp.LOGINNO);

                josnhead.put("cOrderStatus", 2);
                josnhead.put("cVerifyNo", BaseApp.LOGINNO);
                josnhead.put("cVerifyDt", "/Date(" + (timeLong) + "+0800)/");
            } else {
                josnhead.put("cMkUserNo", BaseApp.LOGINNO);
                josnhead.put("cOrderStatus", 1);
                josnhead.put("cVerifyNo", "");
                josnhead.put("cVerifyDt", "");

            }
            josn.put("strCompToken", BaseApp.UserSession);
            josn.put("jsonDeployHead", josnhead);
            josn.put("jsonDeployDetail", jsonArray);
            josn.put("strToken", "");
            appNet.requestNet(josn, "AddDeployIn");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Same shape as up_rk, but for AddDeployOut, adding the delivery person as cDeliveryNo and
     * list_cNo as cApplyId. Setting typeNum to 1 makes a later server print depend on dj_nine, and
     * is_ck chooses status 2 or 1.
     */
    public void up_ck() {
        typeNum = 1;
        checkPrintType = 1;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cGNo", list.get(i).getGoodsNo());
                jsonObject.put("cStyleNo", list.get(i).getStyleNo());

                // Quantities are built as in up_rk, as whole big units times content plus single
                // units.
                float f = list.get(i).getEditCount()
                        * list.get(i).getTwo_count();
                jsonObject.put("cReqNum", list.get(i).getEditCountSingle() + f);
                jsonObject.put("cNote", note);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        appNet = new AppNet(submitHandler);
        JSONObject josn = new JSONObject();
        JSONObject josnhead = new JSONObject();
        try {
            long timeLong = System.currentTimeMillis();
            josnhead.put("cId", "");
            josnhead.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            josnhead.put("cOutDepNo", dpno_dc);
            josnhead.put("cOutDepotNo", name_dc);
            josnhead.put("cInDepNo", dpno_dr);
            josnhead.put("cInDepotNo", name_dr);
            josnhead.put("cDeliveryNo", psr);
            josnhead.put("cInspectionNo", "");
            josnhead.put("cApplyId", list_cNo);
            josnhead.put("cSupplyMode", 0);
            josnhead.put("cSNo", "");
            josnhead.put("cAddress", "");
            josnhead.put("cLinkMan", "");
            josnhead.put("cLinkTel", "");
            josnhead.put("cNote", note);
            if (is_ck) {// 直接发货

                josnhead.put("cMkUserNo", BaseApp.LOGINNO);
                josnhead.put("cOrderStatus", 2);
                josnhead.put("cVerifyNo", BaseApp.LOGINNO);
                josnhead.put("cVerifyDt", "/Date(" + (timeLong) + "+0800)/");
            } else {// 未发货
                josnhead.put("cMkUserNo", BaseApp.LOGINNO);
                josnhead.put("cOrderStatus", 1);
                josnhead.put("cVerifyNo", "");
                josnhead.put("cVerifyDt", "");

            }
            josn.put("strCompToken", BaseApp.UserSession);
            josn.put("jsonDeployHead", josnhead);
            josn.put("jsonDeployDetail", jsonArray);
            josn.put("strToken", "");
            appNet.requestNet(josn, "AddDeployOut");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Same shape, but for AddDeployApply, with no linked order number and no delivery person. With
     * typeNum 0, a successful submit is followed by a server print or a local print, and is_sq
     * chooses status 2 or 1.
     */
    public void up_sq() {
        typeNum = 0;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cGNo", list.get(i).getGoodsNo());
                jsonObject.put("cStyleNo", list.get(i).getStyleNo());

                float f = list.get(i).getEditCount()
                        * list.get(i).getTwo_count();
                jsonObject.put("cReqNum", list.get(i).getEditCountSingle() + f);
                jsonObject.put("cNote", note);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        appNet = new AppNet(submitHandler);
        JSONObject josn = new JSONObject();
        JSONObject josnhead = new JSONObject();
        try {
            long timeLong = System.currentTimeMillis();
            josnhead.put("cId", "");
            josnhead.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong)
                    + "+0800)/");
            josnhead.put("cOutDepNo", dpno_dc);
            josnhead.put("cOutDepotNo", name_dc);
            josnhead.put("cInDepNo", dpno_dr);
            josnhead.put("cInDepotNo", name_dr);
            josnhead.put("cSupplyMode", 0);
            josnhead.put("cSNo", "");
            josnhead.put("cAddress", "");
            josnhead.put("cLinkMan", "");
            josnhead.put("cLinkTel", "");
            josnhead.put("cNote", note);
            if (is_sq) {
                josnhead.put("cMkUserNo", BaseApp.LOGINNO);
                josnhead.put("cOrderStatus", 2);
                josnhead.put("cVerifyNo", BaseApp.LOGINNO);
                josnhead.put("cVerifyDt", "/Date(" + (timeLong) + "+0800)/");
            } else {
                josnhead.put("cMkUserNo", BaseApp.LOGINNO);
                josnhead.put("cOrderStatus", 1);
                josnhead.put("cVerifyNo", "");
                josnhead.put("cVerifyDt", "");

            }

            josn.put("strCompToken", BaseApp.UserSession);
            josn.put("jsonDeployHead", josnhead);
            josn.put("jsonDeployDetail", jsonArray);
            josn.put("strToken", "");
            appNet.requestNet(josn, "AddDeployApply");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Removes all rows from the local draft table. It is called at startup, and from worker
     * threads after a successful submit and when the user confirms leaving.
     */
    public void delect() {
        databaseDao.deleteSaleDatadbq();
    }

    /**
     * Shows the success dialog. On confirm it returns result code 3, with the extra result set to
     * 123, to the caller and finishes; both outcomes of printEsc end here.
     */
    public void finishView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DbckSecond.this);

        builder.setMessage("提交成功！");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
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
     * Prints through the local MainActivity.printService. printType 0, 1 or 2 selects the heading
     * added after the printHead preference, and any other value leaves out the title. The document
     * number, both sides, the delivery person's name and list all go into one JSON object.
     */
    public void printEsc(String barcode, String printType) {
        try {
            JSONObject josn = new JSONObject();
            // 申请
            if (printType.equals("0")) {
                josn.put("title", sp.getString("printHead", "") + "\n\n调拨申请单");
            } else if (printType.equals("1")) {
                josn.put("title", sp.getString("printHead", "") + "\n\n调拨出库单");

            } else if (printType.equals("2")) {
                josn.put("title", sp.getString("printHead", "") + "\n\n调拨入库单");
            }

            josn.put("barCode", barcode);
            josn.put("from", from);
            josn.put("to", to);

            josn.put("psrName", psrName == null ? "" : psrName);
            // The cast selects put(String, Object), so the ArrayList itself is placed in the
            // object rather than converted into a JSON array.
            josn.put("list", (Object) list);
            // The success dialog follows either way, because the document was already submitted;
            // only the toast differs.
            boolean check = MainActivity.printService.calbeViaAndPeisongPrint(josn);

            if (check) {
                Toast.makeText(DbckSecond.this, "打印完成",
                        Toast.LENGTH_SHORT).show();
                finishView();
            } else {
                Toast.makeText(DbckSecond.this, "打印失败"
                        , Toast.LENGTH_SHORT).show();
                finishView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Focus goes back to the search field on any key.
        searchView.requestFocus();
        // Back first resets paging and empties the search list. If the progress dialog is up, back
        // only closes it. If the main list is hidden, back shows it again; otherwise leaving works
        // as for the back view, with a confirmation when rows exist.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                Log.e("visivility", "visivility:" + searchListView.getVisibility());

                if (listView.getVisibility() == View.INVISIBLE) {

                    searchListView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    searchView.setFocusable(true);
                    searchView.setFocusableInTouchMode(true);

                } else {

                    if (list.size() != 0) {
                        new AlertDialog.Builder(this).setTitle("提示")
                                .setMessage("确定退出编辑")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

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
                }
            }
        }
        // Back is consumed; every other key gets the default Activity handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Appends a later page to searchList. index walks the array from 0 while i only counts 15
     * turns. On a short last page, getJSONObject throws for the missing indexes, and each throw is
     * caught within its turn, so only the rows present are added. count then holds the new size.
     */
    private void loadMoreData(JSONArray array) {
        //count是总行数类似，但在这里count是已经加入部分的数据
        count = searchListAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + 15; i++) {
            JSONObject jsonObject;
            try {
                jsonObject = array.getJSONObject(index++);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject
                        .getString("cWPrice")));
                // Here the big-unit price is cWPrice times cContent, so 2.5 and 12 give 30.
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject
                        .getString("cWPrice"))
                        * jsonObject.getInt("cContent"));
                showGoodsInfo.setTwo_count(jsonObject.getInt("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));

                // This chooses the multi-style fields from "dj_sixteen" and "dj_fourteen", as
                // the first-page path does.
                if (sp.getBoolean("dj_sixteen", false)
                        && sp.getBoolean("dj_fourteen", false)) {
                    showGoodsInfo.setIsMultiStyle((int) jsonObject
                            .getInt("cMultiStyle"));
                    showGoodsInfo.setGoodsColor("");
                    showGoodsInfo.setGoodsChima("");
                    showGoodsInfo.setStyleNo("");
                } else {
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                }
                showGoodsInfo.setKucun_one(baseApp.floatDecimal(jsonObject
                        .getDouble("cOutStock")));
                showGoodsInfo.setKucun_two(baseApp.floatDecimal(jsonObject
                        .getDouble("cInStock")));

                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        count = searchList.size();
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the first page when there are several hits. The search list replaces the main list,
     * which becomes INVISIBLE so that back returns to it. Rows are added to searchList, which the
     * TextWatcher emptied when onEditTextSubmit cleared the field. count is set to the page length
     * for the footer check in onScrollStateChanged.
     */
    private void prepareData(JSONArray array) {

        searchListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        count = array.length();

        for (int i = 0; i < array.length(); i++) {
            showGoodsInfo = new ShowGoodsInfo();
            try {
                JSONObject jsonObject = array.getJSONObject(i);

                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject
                        .getString("cWPrice")));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject
                        .getString("cWPrice"))
                        * jsonObject.getInt("cContent"));
                showGoodsInfo.setTwo_count(jsonObject.getInt("cContent"));

                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                // Only this first-page path copies cBarcode.
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                if (sp.getBoolean("dj_sixteen", false)
                        && sp.getBoolean("dj_fourteen", false)) {
                    showGoodsInfo.setIsMultiStyle((int) jsonObject
                            .getInt("cMultiStyle"));
                    showGoodsInfo.setGoodsColor("");
                    showGoodsInfo.setGoodsChima("");
                    showGoodsInfo.setStyleNo("");
                } else {
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                }
                showGoodsInfo.setKucun_one(baseApp.floatDecimal(jsonObject
                        .getDouble("cOutStock")));
                showGoodsInfo.setKucun_two(baseApp.floatDecimal(jsonObject
                        .getDouble("cInStock")));
                Log.e("kucunone", "one:" + showGoodsInfo.getKucun_one());
                showGoodsInfo.setKdno(0);
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Scrolls back to the top for a new result set.
        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
        Log.i("test", "count" + count + "   最后的行数" + lastItem);
        // With the footer attached, the footer's position equals `count`. For example, 15 results
        // take positions 0 to 14 and the footer sits at 15. The next page is requested when
        // scrolling stops with the footer as the last visible row, no page request is pending
        // and pages remain.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE && !loadingMore
                && iPageNum < iPageCount) {
            Log.i("goodslistmain", "拉到最底部");
            // iPageNum is raised before sending. searchHandler lowers it again after a failed
            // reply, so the same page is asked for next time, and loadingMore blocks new requests
            // until the reply arrives.
            moreView.setVisibility(View.VISIBLE);
            iPageNum++;
            loadingMore = true;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("strCompToken", BaseApp.UserSession);
                jsonObject.put("strDepNo", BaseApp.DEPNO);
                jsonObject.put("strOutDepotNo", name_dc);
                jsonObject.put("strInDepotNo", name_dr);
                jsonObject.put("iPriceType", 1);
                jsonObject.put("iQueryType", searchNum);
                // queryText and searchNum repeat the first request, because the field was cleared
                // after it.
                jsonObject.put("strCondition", queryText);
                jsonObject.put("iPerPageRow", 15);
                jsonObject.put("iPageNum", iPageNum);
                jsonObject.put("strToken", "");

                // The reply goes to searchHandler, which appends rows, rather than to handler,
                // which treats a reply as a new search.
                AppNet appNet = new AppNet(searchHandler);

                if (sp.getBoolean("dj_sixteen", false)
                        && sp.getBoolean("dj_fourteen", false)) {
                    appNet.requestNet(jsonObject, "GetGdsListExSingle");
                } else {

                    appNet.requestNet(jsonObject, "GetGdsListEx");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 10 with 6 visible rows gives lastItem 15, which is the
        // footer when count is 15.
        Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem
                + "\nvisibleItemCount=" + visibleItemCount
                + "\ntotalItemCount" + totalItemCount);
        // 当前显示的最后一条的下标
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Handles the replies to next-page requests. It clears loadingMore first, on every reply, so
     * scrolling can request again. Failures give back the page number that onScrollStateChanged
     * raised.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                loadingMore = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                try {
                    String str = (String) msg.obj;
                    Log.e("调拨str:", "str：" + str);
                    if (str.equals("0000")) {
                        iPageNum -= 1;
                        Toast.makeText(DbckSecond.this, "获取信息失败",
                                Toast.LENGTH_SHORT).show();
                    } else if (str.contains("网络状态")) {
                        iPageNum -= 1;
                        BaseApp.showToast(DbckSecond.this, str);
                    } else {
                        if (str.equals("0001")) {
                            startActivity(new Intent(DbckSecond.this,
                                    LoginActiity.class));
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                JSONArray array = json.getJSONArray("jsonGds");

                                loadMoreData(array);
                                moreView.setVisibility(View.VISIBLE);
                                // Once count reaches iRowCount, the footer is hidden and a toast
                                // is shown. With 40 rows, pages of 15, 15 and 10 bring count to 40
                                // and end paging.
                                if (count >= iRowCount) {
                                    Toast.makeText(DbckSecond.this, "亲，没有更多数据了啊！",
                                            Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                }
                                Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                            } else {
                                iPageNum -= 1;
                                Toast.makeText(DbckSecond.this, "加载失败，请重新加载。。。",
                                        Toast.LENGTH_SHORT).show();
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
     * Hides the search results and shows the main list. initData calls it, so every reload of list
     * ends on the main list.
     */
    public void clostSearchView() {
        searchListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

}
