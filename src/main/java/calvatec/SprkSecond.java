/*
 * Runs the goods-inbound screen. The user picks a supplier, searches goods on the server, collects
 * rows in a list backed by a local table, and submits them as one inbound order. Searches go
 * through AppNet with handler as the callback: one hit opens an add or edit dialog, several hits
 * fill searchListView, and scrolling to that list's footer fetches further fifteen-row pages
 * through searchHandler. Dialogs report back through handler, which reloads or replaces rows and
 * recomputes the total. Submitting sends AddInDepot to handlera, which may queue a server print
 * task through submitPrint and printHandler, then clears the local table and closes the screen.
 */
package calvatec;

import adapter.InuputListAdapger;
import adapter.SearchListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import com.gprinter.command.EscCommand;

import database.DatabaseDao;

import dialog.EditGoodInfo;
import dialog.EditGoodsDialog;
import dialog.SelectUserDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import model.GoodsListView;
import model.ShowGoodsInfo;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;
import salelist.GoodsListMain;

import sortlistview.ClearEditText;

public class SprkSecond extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Receives the reply for a further result page requested by onScrollStateChanged. On success
     * the page is appended by loadMoreData and the footer is hidden. On failure iPageNum is
     * stepped back by one, so the next scroll to the bottom asks for the same page again.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the reply is parsed, so it also goes away when
                // parsing throws.
                imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0); // 强制隐藏键盘

                try {
                    String str = (String) msg.obj;
                    boolean check = baseApp.readJsonResult(str);
                    JSONObject json = baseApp.getJson();
                    if (check) {
                        JSONArray jsonArray = json.getJSONArray("jsonGds");
                        loadMoreData(jsonArray);
                        moreView.setVisibility(View.GONE);

                        Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                    } else {
                        // This undoes the increment made in onScrollStateChanged just before the
                        // request.
                        iPageNum -= 1;
                        baseApp.playMusic(SprkSecond.this, 4);
                        Toast.makeText(SprkSecond.this, "加载失败，请重新加载。。。", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };//搜索加载更多商品
    /**
     * Handles the AddPrintTask reply sent by submitPrint. A reply containing the network-state
     * text is shown as it is. "0000" shows a retry toast. "0001", or a strMsg equal to the
     * login-timeout text, opens the login screen. Any other failure message is shown in a toast,
     * and success only logs the returned task ids.
     */
    Handler printHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // The dialog is dismissed before parsing, so a JSONException below cannot leave it
                // on screen.
                progressDialog.dismiss();

                try {
                    String str = (String) msg.obj;
                    Log.e("服务器打印返回值", "" + str);
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(SprkSecond.this, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(SprkSecond.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(SprkSecond.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SprkSecond.this, LoginActiity.class);
                        startActivity(intent);
                    } else {
                        // check comes from readJsonResult on the raw reply. The object read right
                        // after with getJson supplies jsonTaskIds on success or strMsg on failure.
                        boolean check = baseApp.readJsonResult(str);
                        Log.e("check", "" + check);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            JSONArray array = json.getJSONArray("jsonTaskIds");
                            Toast.makeText(SprkSecond.this, "打印完成", Toast.LENGTH_SHORT).show();
                            Log.i("打印任务id信息", "array:" + array);
                        } else {
                            Log.i(BaseApp.INFOTAG + "服务器打印", "" + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(SprkSecond.this, LoginActiity.class);
                                startActivity(intent);
                            } else {
                                BaseApp.showToast(SprkSecond.this, "打印失败错误(S):" + strMsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };   //打印小票
    Intent intent;
    DatabaseDao databaseDao;
    /**
     * Placeholder supplier name. The submit check in onClick compares left_tv's text with this
     * same string to tell that no supplier has been chosen.
     */
    private String userType = "请选择供货商";
    /**
     * Supplier code sent as cCustNo in the order head. It is replaced by the SelectUserDialog
     * callback or by onActivityResult.
     */
    private String userno = "1";
    /**
     * Position in list of the row an edit dialog is working on. It is set by a row click or by a
     * search that matches an existing row. handler reads it when the edit result comes back.
     */
    int selectIndex = 0;
    TextView middle_tv, left_tv, right_tv;
    TextView gou_money;
    /**
     * Order total, the sum of price times unit count over list. initData and showMoney rebuild it
     * from zero rather than adjusting it.
     */
    float gouMoney = 0;
    /**
     * Only ever set to zero here. sendReceipt3 prints it as the return amount and adds it into the
     * amount due.
     */
    float tuiMoney = 0;
    ClearEditText queryEditText;
    InuputListAdapger listAdapter;
    /**
     * Rows being entered. They mirror the local table read by readGoodsDatasqd, so deleting or
     * editing a row also touches the database.
     */
    ArrayList<ShowGoodsInfo> list;
    /**
     * Holds goodsNo followed by styleNo for each row of list. It is rebuilt at each submit so a
     * search hit can be matched to an existing row; for example, goods "A1" with style "02" gives
     * "A102".
     */
    ArrayList<String> goodNoStr;
    GoodsListView listView;
    private TextChange one_watcher;
    BaseHandler baseHandler;
    BaseApplication application;
    ProgressDialog progressDialog;
    SharedPreferences sp, typeSp;
    BaseApp baseApp;
    AppNet appNet;
    ShowGoodsInfo showGoodsInfo;
    private SimpleAdapter adapter;
    ListView searchListView;
    private View moreView;// 加载商品条目
    /**
     * Adapter position of the last visible row of searchListView, kept current by onScroll.
     */
    private int lastItem;
    /**
     * Number of search results held. It is compared with lastItem to detect that the footer is
     * visible, and with iRowCount to stop paging.
     */
    private int count;
    private ArrayList<HashMap<String, String>> listData;
    ArrayList<ShowGoodsInfo> searchList;
    SearchListAdapter searchListAdapter;
    Spinner searchtype;
    /**
     * iPageNum is the page last requested. iPageCount and iRowCount come from the first reply of a
     * search.
     */
    int iPageNum = 1;
    int iPageCount = 1;
    /**
     * Keeps the submitted condition for later pages, because the search field is cleared right
     * after each submit.
     */
    String queryText = "";
    int iRowCount = 0;
    /**
     * Query type sent as iQueryType, taken from spinner positions 0 to 4. It is static, so its
     * value is shared by every instance of this screen and survives between them.
     */
    public static int searchNum = 2;//查询的类型


    /**
     * Registers the activity with the application and starts clearing a local table on a
     * background thread. It then builds the search list before the entry list, because init and
     * initData use searchList, searchListAdapter and searchListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodslist_mainsprk);
        application = (BaseApplication) getApplication();
        application.addActivity(this);
        baseHandler = application.getHandler();
        baseApp = new BaseApp();
        intent = getIntent();
        databaseDao = new DatabaseDao(this);
        progressDialog = new ProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delect();
            }
        }).start();
        initSearch();
        init();
    }

    /**
     * Resets the shared BaseSale selection state each time the screen stops being visible.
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
     * Sets up the list shown for multi-hit searches: a footer view used as the loading indicator,
     * an adapter over searchList in mode 2, and this activity as the scroll listener that drives
     * paging.
     */
    public void initSearch() {
        searchList = new ArrayList<ShowGoodsInfo>();
        searchListView = (ListView) findViewById(R.id.moregoods);
        moreView = getLayoutInflater().inflate(R.layout.load, null);
        searchListAdapter = new SearchListAdapter(this, searchList, 2);
        // The footer sits after the last result, at position searchList.size(). The click handlers
        // below ignore that position.
        searchListView.addFooterView(moreView); // 设置列表底部视图
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the footer arrives with index searchList.size() and is ignored.
                if (i >= searchList.size()) {
                    return;
                }
                showGoodsInfo = searchList.get(i);
                // Picking a result ends the search, so paging is reset and the results are emptied
                // before any dialog opens.
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
                clostSearchView();
                // If this goods and style pair is already a row of list (found through goodNoStr),
                // that row is edited in place instead of being added a second time.
                if (goodNoStr.contains(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo())) {
                    selectIndex = goodNoStr.indexOf(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo());
                    ShowGoodsInfo showGoodsinfo = list.get(selectIndex);
                    showGoodsinfo.setKdno(0);
                    EditGoodsDialogsprk dialogw = new EditGoodsDialogsprk(SprkSecond.this, handler, R.style.selectUserDialog, showGoodsinfo);
                    dialogw.show();
                } else {
                    ShowGoodsDialogsprk dialog = new ShowGoodsDialogsprk(SprkSecond.this, handler, R.style.selectUserDialog, showGoodsInfo, null);
                    dialog.show();
                }
            }
        });
        searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returns false on the footer, so the long press is not consumed there.
                if (position >= searchList.size()) {
                    return false;
                }
                // Opens the goods-info editor for this goods number and then discards the current
                // results, leaving focus in the search field.
                EditGoodInfo dialog = new EditGoodInfo(SprkSecond.this, R.style.selectUserDialog, searchList.get(position).getGoodsNo());
                dialog.show();
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                queryEditText.requestFocus();
                return true;
            }

        });

    }

    /**
     * Binds the header, total, search field, spinner and entry list. It attaches the text watchers
     * and row listeners, restores the saved search type, and loads the saved rows with
     * initData(0).
     */
    public void init() {
        baseApp = new BaseApp();
        sp = getSharedPreferences("cksettings", MODE_PRIVATE);
        typeSp = getSharedPreferences("searchType", MODE_PRIVATE);
        list = new ArrayList<ShowGoodsInfo>();
        goodNoStr = new ArrayList<String>();
        left_tv = (TextView) findViewById(R.id.main_left_tv);
        middle_tv = (TextView) findViewById(R.id.main_middle_tv);
        right_tv = (TextView) findViewById(R.id.main_right_tv);
        gou_money = (TextView) findViewById(R.id.gou_money);
        queryEditText = (ClearEditText) findViewById(R.id.search);
        searchtype = (Spinner) findViewById(R.id.searchtype);
        listView = (GoodsListView) findViewById(R.id.listview);

        // one_watcher rewrites typed or scanned text and submits long codes by itself. The
        // anonymous watcher below resets the search whenever the field becomes empty.
        one_watcher = new TextChange(1);

        queryEditText.addTextChangedListener(one_watcher);
        if (sp.getBoolean("yj_six", false) == true) {
            gou_money.setVisibility(View.VISIBLE);
        } else {
            gou_money.setVisibility(View.VISIBLE);
        }
        left_tv.setText("请选择供货商");
        left_tv.setOnClickListener(this);
        middle_tv.setText("商品入库");
        right_tv.setOnClickListener(this);
        queryEditText.addTextChangedListener(new TextWatcher() {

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
                // Empty text ends a search: paging resets, the results clear and the entry list
                // comes back. onEditTextSubmit relies on this when it blanks the field after
                // sending a query.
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
        // The keyboard action key submits whatever is typed, whatever its length. one_watcher, by
        // contrast, waits for more than eleven characters.
        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                listView.setVisibility(View.INVISIBLE);
                onEditTextSubmit(queryEditText.getText().toString());
                return true;
            }
        });

        // Restores the last search type, defaulting to position 2. The listener below saves any
        // new choice under the same key.
        searchtype.setSelection(typeSp.getInt("rukusearch", 2));
        listAdapter = new InuputListAdapger(SprkSecond.this, list);
        listAdapter.setOnRightItemClickListener(new InuputListAdapger.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // The swipe delete first animates the visible child. Subtracting the first visible
                // position turns the adapter position into a child index; for example, position 7
                // with row 5 at the top is child 2.
                listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                // The row is read before it is removed, so its strTime can delete the matching
                // database record. The total is recomputed afterwards.
                ShowGoodsInfo showGoodsInfo = list.get(position);
                databaseDao.deleteGoodsDatasqd(showGoodsInfo.getStrTime(), 0);
                list.remove(position);
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                showMoney();
            }
        });
        listView.setAdapter(listAdapter);
        initData(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // selectIndex records the row, so the edit result coming back through handler
                // replaces the same position.
                selectIndex = i;
                ShowGoodsInfo showGoodsinfo = list.get(i);
                showGoodsinfo.setKdno(0);
                EditGoodsDialogsprk dialog = new EditGoodsDialogsprk(SprkSecond.this, handler, R.style.selectUserDialog, showGoodsinfo);
                dialog.show();
            }
        });
        // One editor is shared by every selection event. commit writes the value synchronously
        // each time.
        SharedPreferences.Editor typeEditor = typeSp.edit();
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map one to one onto searchNum and set a matching hint. Any
                // other position leaves searchNum unchanged, but it is still saved.
                switch (position) {
                    case 0:
                        searchNum = 0;
                        queryEditText.setHint("请扫描商品");
                        break;
                    case 1:
                        searchNum = 1;
                        queryEditText.setHint("请输入商品名称");
                        break;
                    case 2:
                        searchNum = 2;
                        queryEditText.setHint("请扫描商品条码");
                        break;
                    case 3:
                        searchNum = 3;
                        queryEditText.setHint("请输入商品货号");
                        break;
                    case 4:
                        searchNum = 4;
                        queryEditText.setHint("请扫描商品首字母");
                        break;
                }
                typeEditor.putInt("rukusearch", searchNum);
                typeEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Starts a first-page search for query unless a request is already running, which the showing
     * progress dialog signals. goodNoStr is rebuilt first, so the single-hit path in handler can
     * find rows already in the list.
     */
    public void onEditTextSubmit(String query) {
        goodNoStr.clear();
        for (int i = 0; i < list.size(); i++) {
            goodNoStr.add(list.get(i).getGoodsNo() + list.get(i).getStyleNo());
        }
        if (!progressDialog.isShowing()) {
            try {
                // queryText and iPageNum are saved before the field is cleared, because
                // onScrollStateChanged reuses queryText for later pages.
                queryText = query;
                iPageNum = 1;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject object = new JSONObject();
                object.put("strCompToken", BaseApp.UserSession);
                object.put("strCustNo", "");
                object.put("strClassNo", "");
                object.put("strBrandNo", "");
                object.put("iQueryType", searchNum);
                object.put("strCondition", query);
                // Fifteen rows per page, the same count loadMoreData reads from each further page.
                object.put("iPerPageRow", 15);
                object.put("iPageNum", iPageNum);
                object.put("strToken", "");
                // The reply reaches handler with what equal to AppNet.strWhat.
                new AppNet(handler).requestNet(object, "GetGdsList");
                // Clearing the field fires the empty-text watcher, which resets paging and empties
                // searchList before the reply arrives.
                queryEditText.setText("");
                queryEditText.requestFocus();
                searchListView.setVisibility(View.INVISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0); // 强制隐藏键盘
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads list from the local table for kdno, recomputes the total and closes any open search.
     * Each row adds editPrice × (editCount × two_count + editCountSingle); for a price of 2.5 with
     * 3 packs of 12 and 4 singles, that is 2.5 × 40 = 100.
     */
    public void initData(int kdno) {
        list.clear();
        clostSearchView();
        gouMoney = 0;
        tuiMoney = 0;

        // The "all" argument reads every stored row, unlike handler's edit path, which reads a
        // single row by its strTime.
        ArrayList<ShowGoodsInfo> rdlist = databaseDao.readGoodsDatasqd("all", kdno);
        for (int a = 0; a < rdlist.size(); a++) {
            ShowGoodsInfo showGoodsInfo = rdlist.get(a);
            gouMoney += showGoodsInfo.getEditPrice() * (showGoodsInfo.getEditCount() * showGoodsInfo.getTwo_count() + showGoodsInfo.getEditCountSingle());
            list.add(showGoodsInfo);
        }
        listAdapter.notifyDataSetChanged();

        // With yj_six set the total is masked as "*** 元", here and in showMoney.
        if (sp.getBoolean("yj_six", false) == true) {
            gou_money.setText("*** 元");
        } else {
            gou_money.setText("" + BaseApp.FloatToInt(gouMoney));
        }
    }

    /**
     * Clears a local table through deleteSaleDatadbq. It runs on a background thread at start-up,
     * on confirmed exit and after a successful submit.
     */
    public void delect() {//清空数据库
        databaseDao.deleteSaleDatadbq();
    }

    /**
     * Rewrites the search field's text without re-entering its watcher. For index 1, "*" and "。"
     * become "." and "#" becomes "-". The cursor then goes to the end of the new text.
     */
    public void addAndRemove(EditText edit, TextChange textChange, int index, String str) {
        // The watcher is detached first, because setText below would otherwise call onTextChanged
        // again and loop.
        edit.removeTextChangedListener(textChange);
        switch (index) {
            case 1:
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1 || str.indexOf("-") != -1) {
                    str = str.replace("*", ".").replace("#", "-").replace("-", "-").replace("。", ".");
                }
                String[] parts = str.split(".");
                if (parts.length > 2) {
                    str = parts[0] + parts[1];
                }
                break;
        }
        edit.setText(str);
        Spannable spanText = edit.getText();
        // The cursor is moved to the end, so further scanned characters are appended.
        edit.setSelection(spanText.length());
        edit.addTextChangedListener(textChange);
    }

    /**
     * Result code 3 carries a chosen customer: khmc becomes the header text and khbm the code sent
     * as cCustNo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3) {
            Bundle bundle = data.getExtras();
            userType = bundle.getString("khmc");
            userno = bundle.getString("khbm");
            left_tv.setText(userType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left_tv:
                // Opens SelectUserDialog with the current code and mode 2. Only its leftText
                // callback acts, updating the code and the header.
                Dialog dialog = new SelectUserDialog(SprkSecond.this, R.style.selectUserDialog, userno, 2, new ChangeText() {
                    @Override
                    public void setText(String[] first) {

                    }

                    @Override
                    public void leftText(String userno, String text) {
                        SprkSecond.this.userno = userno;
                        // Only the part before the first "_" is shown, for texts of one to four
                        // parts; for example, "North_001" shows "North". With five or more parts,
                        // userType keeps its previous value.
                        String[] str = text.split("_");
                        switch (str.length) {
                            case 1:
                                userType = str[0];
                                break;
                            case 2:
                                userType = str[0];
                                break;
                            case 3:
                                userType = str[0];
                                break;
                            case 4:
                                userType = str[0];
                                break;
                        }
                        Log.e("选择客户", "客户编码" + userno);
                        left_tv.setText(userType);
                    }
                });
                dialog.show();
                break;
            case R.id.main_right_tv:
                // The header still showing the placeholder means no supplier was picked, so
                // nothing is sent.
                if (left_tv.getText().toString().equals("请选择供货商")) {
                    baseApp.playMusic(SprkSecond.this, 2);
                    Toast.makeText(SprkSecond.this, "请选择供货商", Toast.LENGTH_SHORT).show();
                } else if (list.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SprkSecond.this);
                    builder.setMessage("确认提交？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage("提交中...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            JSONArray arrays = new JSONArray();
                            // Each row becomes one detail entry. cReqNum is the total unit count
                            // editCount × two_count + editCountSingle; for example, 3 × 12 + 4 =
                            // 40.
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject object = new JSONObject();
                                try {
                                    float num = list.get(i).getEditCount() * list.get(i).getTwo_count() + list.get(i).getEditCountSingle();
                                    object.put("cGNo", list.get(i).getGoodsNo());
                                    object.put("cStyleNo", list.get(i).getStyleNo());
                                    object.put("cReqNum", num);
                                    object.put("cPrice", list.get(i).getEditPrice());
                                    object.put("cLocationId", "");
                                    object.put("cNote", "");
                                    arrays.put(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // handlera receives the AddInDepot reply.
                            appNet = new AppNet(handlera);
                            JSONObject object = new JSONObject();
                            JSONObject arry = new JSONObject();
                            try {
                                long timeLong = System.currentTimeMillis();
                                arry.put("cId", "");
                                // Dates use the "/Date(ms+0800)/" form. cOrderDt adds
                                // BaseApp.timeLong to the device clock, while cVerifyDt below uses
                                // the device clock alone.
                                arry.put("cOrderDt", "/Date(" + (BaseApp.timeLong + timeLong) + "+0800)/");
                                arry.put("cCustNo", userno);
                                arry.put("cDepNo", BaseApp.DEPNO);
                                arry.put("cDepotNo", sp.getString("bendiNo", ""));
                                arry.put("cReceiveId", "");
                                arry.put("cBillType", 0);
                                arry.put("cPayType", 0);
                                arry.put("cPay", 0);
                                arry.put("cReduce", 0);
                                arry.put("cPayNote", "");
                                arry.put("cNote", "");
                                // With dj_eight set, the order goes in with status 2 and the maker
                                // recorded as verifier. Otherwise it goes in with status 1 and
                                // blank verifier fields.
                                if (sp.getBoolean("dj_eight", false) == true) {
                                    arry.put("cMkUserNo", BaseApp.LOGINNO);
                                    arry.put("cOrderStatus", 2);
                                    arry.put("cVerifyNo", BaseApp.LOGINNO);
                                    arry.put("cVerifyDt", "/Date(" + timeLong + "+0800)/");
                                } else {
                                    arry.put("cMkUserNo", BaseApp.LOGINNO);
                                    arry.put("cOrderStatus", 1);
                                    arry.put("cVerifyNo", "");
                                    arry.put("cVerifyDt", "");
                                }
                                object.put("strCompToken", BaseApp.UserSession);
                                object.put("jsonInHead", arry);
                                object.put("jsonInDetail", arrays);
                                object.put("strToken", "");
                                appNet.requestNet(object, "AddInDepot");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog showDialog = builder.create();
                    showDialog.show();
                } else {
                    // With an empty list, a sound and a toast replace the request.
                    baseApp.playMusic(SprkSecond.this, 2);
                    Toast.makeText(SprkSecond.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Recomputes the total over the in-memory list with the same formula as initData, without
     * reading the database. It then shows either the total or the masked text.
     */
    public void showMoney() {
        tuiMoney = 0;
        gouMoney = 0;
        for (int a = 0; a < list.size(); a++) {
            ShowGoodsInfo showGoodsInfo = list.get(a);
            gouMoney += showGoodsInfo.getEditPrice() * (showGoodsInfo.getEditCount() * showGoodsInfo.getTwo_count() + showGoodsInfo.getEditCountSingle());
        }
        gou_money.setText(sp.getBoolean("yj_six", false) ? "*** 元" : BaseApp.FloatToInt(gouMoney) + "");
    }

    /**
     * Queues a server-side print of the saved inbound order identified by printId, but only when
     * dj_nineteen is on. The task detail carries the function id, the order id, and the
     * department, depot and employee codes. The reply goes to printHandler.
     */
    private void submitPrint(String printId) {
        if (sp.getBoolean("dj_nineteen", false) == true) {//执行服务器打印功能
            try {
                AppNet appnet = new AppNet(printHandler);
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("cFunId", "2003");
                json.put("cBillId", printId);
                json.put("cDepNo", BaseApp.DEPNO);
                json.put("cDepotNo", sp.getString("bendiNo", ""));
                json.put("cEmplNo", BaseApp.LOGINNO);
                array.put(json);
                object.put("jsonTaskDetail", array);
                object.put("strCompToken", BaseApp.UserSession);
                object.put("strToken", "");
                appnet.requestNet(object, "AddPrintTask");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys get the default handling.
        queryEditText.requestFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Paging and results are reset on every back press, before one of the cases below is
            // chosen.
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            // Each press does one thing: close the progress dialog, else return from a search to
            // the list, else ask before discarding entered rows, else finish.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (listView.getVisibility() == View.INVISIBLE) {
                listView.setVisibility(View.VISIBLE);
                queryEditText.setFocusable(true);
                queryEditText.setFocusableInTouchMode(true);
            } else if (list.size() != 0) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定退出编辑")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the exit clears the local rows off the main thread
                                // and closes the screen without waiting for it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        delect();
                                    }
                                }).start();
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends one page of results to searchList. It reads entries 0 to 14 of array whatever the
     * array's length. An index past the end throws JSONException, which is logged, so a short last
     * page adds only the entries it holds.
     */
    private void loadMoreData(JSONArray array) {// 加载商品
        // count starts at the adapter's current size and ends as searchList.size().
        // onScrollStateChanged compares it with lastItem and iRowCount.
        count = searchListAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + 15; i++) {//每次加载15条数据
            try {
                JSONObject array1 = array.getJSONObject(index++);

                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(array1.getString("cGName"));
                showGoodsInfo.setSaleNum(array1.getString("cGNum"));
                showGoodsInfo.setGoodsNo(array1.getString("cGNo"));
                showGoodsInfo.setGoodsSize(array1.getString("cModel"));
                showGoodsInfo.setOne_danwei(array1.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(array1.getString("cWPrice")));
                showGoodsInfo.setTwo_price(Float.parseFloat(array1.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) (array1.getDouble("cContent")));
                showGoodsInfo.setSaleNum(array1.getString("cGNum"));
                showGoodsInfo.setStyleNo(array1.getString("cStyleNo"));
                showGoodsInfo.setGoodsColor(array1.getString("cColor"));
                showGoodsInfo.setGoodsChima(array1.getString("cSize"));
                showGoodsInfo.setBarcode(array1.getString("cBarcode"));
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        count = searchList.size();
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the first page of a multi-hit search. It switches from the entry list to
     * searchListView, converts each entry into a ShowGoodsInfo and scrolls to the top. It appends
     * to searchList, which the empty-text watcher cleared when onEditTextSubmit blanked the field.
     */
    private void prepareData(JSONArray array) {//准备数据
        searchListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // count is the number of entries received. With searchList empty beforehand, this equals
        // searchList.size().
        count = array.length();
        for (int a = 0; a < array.length(); a++) {
            showGoodsInfo = new ShowGoodsInfo();
            try {
                JSONObject object = array.getJSONObject(a);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(object.getString("cGName"));
                showGoodsInfo.setSaleNum(object.getString("cGNum"));
                showGoodsInfo.setGoodsNo(object.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(object.getString("cWPrice")));
                showGoodsInfo.setGoodsSize(object.getString("cModel"));
                showGoodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                showGoodsInfo.setGoodsColor(object.getString("cColor"));
                showGoodsInfo.setGoodsChima(object.getString("cSize"));
                showGoodsInfo.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) (object.getDouble("cContent")));
                showGoodsInfo.setTwo_danwei(object.getString("cBigUnit"));
                showGoodsInfo.setBarcode(object.getString("cBarcode"));
                showGoodsInfo.setStyleNo(object.getString("cStyleNo"));
                showGoodsInfo.setKdno(0);
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();
        // The footer stays hidden until a scroll state change shows it again.
        moreView.setVisibility(View.GONE);
    }

    /**
     * Every scroll state change shows the footer, then either ends paging or asks for the next
     * page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
        Log.i("test", "count" + (count) + "   最后的行数" + lastItem);

        moreView.setVisibility(View.VISIBLE);
        // When count has reached iRowCount, a toast after one second says nothing more is left and
        // hides the footer. Since iRowCount is 0 after any reset, nothing is fetched until handler
        // has set it from a reply.
        if (count >= iRowCount) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Toast.makeText(SprkSecond.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                    moreView.setVisibility(View.GONE);
                }
            }, 1 * 1000);

        } else if (((lastItem) == (count)) && scrollState == this.SCROLL_STATE_IDLE) {
            Log.i("goodslistmain", "拉到最底部");
            moreView.setVisibility(View.VISIBLE);
            // iPageNum is raised before the request. searchHandler lowers it again if the page
            // fails.
            iPageNum++;
            JSONObject object = new JSONObject();
            try {
                object.put("strCompToken", BaseApp.UserSession);
                object.put("strCustNo", "");
                object.put("strClassNo", "");
                object.put("strBrandNo", "");
                object.put("iQueryType", searchNum);
                object.put("strCondition", queryText);
                object.put("iPerPageRow", 15);
                object.put("iPageNum", iPageNum);
                object.put("strToken", "");
                new AppNet(searchHandler).requestNet(object, "GetGdsList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem + "\nvisibleItemCount=" + visibleItemCount + "\ntotalItemCount" + totalItemCount);
        // Adapter position of the last visible row, footer included; first row 10 with 6 rows
        // visible gives 15.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Leaves the search view and shows the entry list. It does not clear searchList or the paging
     * counters.
     */
    public void clostSearchView() {//关闭搜索界面
        searchListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Prints printNum copies of a sales receipt with ESC/POS commands on the printer behind
     * BaseApp.socket. object must carry strSaleId, totalmoney and userType. The body lists each
     * row of list with quantity, price and subtotal, followed by the totals and the phone, name
     * and address saved in cksettings when they are set. After each copy it reloads the rows and
     * resets the customer to "散客" with code "HZ-1".
     */
    public void sendReceipt3(JSONObject object, int printNum) {
        progressDialog.setMessage("正在打印");
        progressDialog.show();
        for (int i = 0; i < printNum; i++) {
            try {
                String saleno = object.getString("strSaleId");
                String totalm = object.getString("totalmoney");
                String userName = object.getString("userType");
                EscCommand esc = new EscCommand();
                esc.addSelectKanjiMode();
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText("销售单\n");
                esc.addPrintAndLineFeed();
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                esc.addText("单号：" + saleno + "\n");
                esc.addText("机号：" + BaseApp.LogicCode);
                esc.addHorTab();
                esc.addText("销售员：" + BaseApp.LOGINNAME + "\n", "utf-8");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date_time = formatter.format(new Date());
                // The formatted date is split at the space into date and time, which are printed
                // on one line with a tab between.
                String[] date_arry = date_time.split(" ");
                esc.addText(date_arry[0], "utf-8");
                esc.addHorTab();
                esc.addText(date_arry[1] + "\n", "utf-8");
                esc.addText("客户：" + userName);
                esc.addText("\n");
                esc.addText("电话：" + GoodsListMain.userPhone);
                esc.addText("\n");

                for (int u = 0; u < list.size(); u++) {
                    esc.addText("--------------------------------\n");
                    if (list.get(u).getGoods_type() == -1) {
                        esc.addText("(赠)" + list.get(u).getSalename() + "\n");
                    } else {
                        esc.addText(list.get(u).getSalename() + "\n");
                    }
                    esc.addText("数量:" + list.get(u).getEditCount() + "个 ");
                    esc.addText("单价:" + list.get(u).getEditPrice() + " ");
                    float gj = list.get(u).getEditCount();
                    // The subtotal is rounded to two decimals by scaling to hundredths; for
                    // example, 2.5 × 3 = 7.5 becomes 750 and prints as 7.5.
                    esc.addText("小计:" + (float) Math.round(list.get(u).getEditPrice() * gj * 100) / 100);
                    esc.addText("\n");
                }
                esc.addText("--------------------------------\n");
                esc.addSetRightSideCharacterSpacing((byte) 2);
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addText("总计:");
                esc.addText(totalm + "\n");
                esc.addSetRightSideCharacterSpacing((byte) 0);
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                esc.addText("--------------------------------\n");
                // The return amount is tuiMoney, and the amount due is gouMoney plus tuiMoney,
                // each rounded the same way.
                esc.addText("购货：" + (float) Math.round(gouMoney * 100) / 100 + "     退货：" + (float) Math.round(tuiMoney * 100) / 100 + "\n");
                esc.addText("应收：" + (float) Math.round((gouMoney + tuiMoney) * 100) / 100 + "\n");
                SharedPreferences sp = getSharedPreferences("cksettings", MODE_PRIVATE);
                if (!sp.getString("phone", "").equals("")) {
                    esc.addText(sp.getString("phone", "") + "\n");
                }
                if (!sp.getString("name", "").equals("")) {
                    esc.addText(sp.getString("name", "") + "\n");
                }
                if (!sp.getString("address", "").equals("")) {
                    esc.addText(sp.getString("address", "") + "\n");
                }
                esc.addPrintAndFeedLines((byte) 3);
                // 发送数据
                Vector<Byte> vector = esc.getCommand();
                // getCommand returns boxed bytes. ArrayUtils.toPrimitive turns them into the
                // byte[] that the stream write takes.
                Byte[] bytes = vector.toArray(new Byte[vector.size()]);
                byte[] send = ArrayUtils.toPrimitive(bytes);
                Base64.encodeToString(send, Base64.DEFAULT);
                try {
                    // Get the OutputStream to add data
                    OutputStream os = BaseApp.socket.getOutputStream();
                    OutputStream mmOutStream = os;
                    // The bytes go straight to the shared socket. An IOException is logged, and
                    // the copy is still reported as printed.
                    mmOutStream.write(send);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
                Toast.makeText(this, "打印完成", Toast.LENGTH_SHORT).show();
                initData(0);//重新加载数据
                userType = "散客";
                userno = "HZ-1";
                left_tv.setText(userType);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing field in object stops all remaining copies, not just the current one.
                break;
            }
        }
    }

    /**
     * Handles the AddInDepot reply. The progress dialog closes first. Network-state text, "0000"
     * and "0001" get their own handling; anything else is parsed. On success the local table is
     * cleared and a dialog, which cannot be closed by touching outside it, finishes the screen on
     * confirm. On failure, a login-timeout message opens the login screen, and any other message
     * shows a toast.
     */
    Handler handlera = new Handler() {//处理提交入库单的返回值
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            String str = msg.obj.toString();
            Log.e("商品入库str", "商品入库str：" + str);
            progressDialog.dismiss();
            if (str.contains("网络状态")) {
                BaseApp.showToast(SprkSecond.this, str);
            } else if (str.equals("0000")) {
                Toast.makeText(SprkSecond.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            } else if (str.equals("0001")) {
                startActivity(new Intent(SprkSecond.this, LoginActiity.class));
            } else {
                boolean check = baseApp.readJsonResult(str);
                JSONObject json = baseApp.getJson();
                try {
                    // The print task is requested before success is checked; submitPrint does
                    // nothing unless dj_nineteen is set. If strInDepotId is missing, no print
                    // task is requested.
                    if (json.has("strInDepotId")) {
                        submitPrint(json.getString("strInDepotId"));
                    }
                    if (check) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                delect();
                            }
                        }).start();
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SprkSecond.this);
                        builder.setMessage("提交成功！");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog showDialog = builder.create();
                        showDialog.setCanceledOnTouchOutside(false);
                        showDialog.show();
                    } else {
                        try {
                            if (json.getString("strMsg").equals("登录超时")) {
                                Intent intent = new Intent(SprkSecond.this, LoginActiity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(SprkSecond.this, "提交失败...", Toast.LENGTH_SHORT).show();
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
     * Central callback, dispatched on msg.what. AppNet.strWhat carries GetGdsList replies,
     * ShowGoodsDialogsprk.handleWhat asks for a reload after an add, EditGoodsDialog.handleWhat
     * carries an edited row, and either finishWhat value closes the search.
     */
    Handler handler = new Handler() {//处理返回显示商品信息的返回值
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    progressDialog.dismiss();
                    String string = (String) msg.obj;
                    Log.e("asdfa", "a" + string);
                    if (string.equals("0000")) {
                        Toast.makeText(SprkSecond.this, "获得失败", Toast.LENGTH_SHORT).show();
                    } else if (string.equals("0001")) {
                        Toast.makeText(SprkSecond.this, "登录超时", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(SprkSecond.this);
                    } else {
                        boolean check = baseApp.readJsonResult(string);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            // The totals of the first page drive paging: iRowCount is what lets
                            // onScrollStateChanged stop loading.
                            iPageCount = json.getInt("iPageCount");
                            iRowCount = json.getInt("iRowCount");
                            Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "" + "  总页数" + iPageCount);
                            JSONArray array = json.getJSONArray("jsonGds");
                            Log.e(BaseApp.INFOTAG + "搜索返回的结果数", array.length() + "");
                            // A single hit is treated as a scan. If the goods are already in list,
                            // that row is edited; otherwise an add dialog opens for the new goods.
                            if (array.length() == 1) {// 只返回一条数据，扫描时处理
                                baseApp.playMusic(SprkSecond.this, 5);
                                Log.i(BaseApp.INFOTAG + "单个商品信息", "" + array);

                                JSONObject arr = array.getJSONObject(0);

                                if (goodNoStr.contains(arr.getString("cGNo") + arr.getString("cStyleNo"))) {
                                    selectIndex = goodNoStr.indexOf(arr.getString("cGNo") + arr.getString("cStyleNo"));
                                    ShowGoodsInfo showGoodsInfo = list.get(selectIndex);
                                    showGoodsInfo.setKdno(0);
                                    EditGoodsDialogsprk dialogw = new EditGoodsDialogsprk(SprkSecond.this, handler, R.style.selectUserDialog, showGoodsInfo);
                                    dialogw.show();

                                } else {
                                    // The new goods are built straight from the reply entry, with
                                    // the same fields prepareData fills, including the big-unit
                                    // name.
                                    showGoodsInfo = new ShowGoodsInfo();
                                    showGoodsInfo.setGoodsNo(arr.getString("cGNo"));
                                    showGoodsInfo.setSalename(arr.getString("cGName"));
                                    showGoodsInfo.setSaleNum(arr.getString("cGNum"));
                                    showGoodsInfo.setGoodsSize(arr.getString("cModel"));
                                    showGoodsInfo.setOne_danwei(arr.getString("cBasicUnit"));
                                    showGoodsInfo.setOne_price(Float.parseFloat(arr.getString("cWPrice")));
                                    showGoodsInfo.setTwo_price(Float.parseFloat(arr.getString("cBPrice")));
                                    showGoodsInfo.setTwo_count((float) (arr.getDouble("cContent")));
                                    showGoodsInfo.setTwo_danwei(arr.getString("cBigUnit"));
                                    showGoodsInfo.setSaleNum(arr.getString("cGNum"));
                                    showGoodsInfo.setStyleNo(arr.getString("cStyleNo"));
                                    showGoodsInfo.setGoodsChima(arr.getString("cSize"));
                                    showGoodsInfo.setGoodsColor(arr.getString("cColor"));
                                    showGoodsInfo.setKdno(0);

                                    Log.e("showgoodsinfo", "0");
                                    // A single hit ends the search, so paging and results are
                                    // reset before the add dialog opens.
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    searchList.clear();
                                    searchListAdapter.notifyDataSetChanged();
                                    searchListView.setVisibility(View.GONE);

                                    ShowGoodsDialogsprk dialog = new ShowGoodsDialogsprk(SprkSecond.this, handler, R.style.selectUserDialog, showGoodsInfo, null);
                                    dialog.show();
                                }
                            } else if (array.length() == 0) {// 扫码无该商品
                                baseApp.playMusic(SprkSecond.this, 2);
                                Toast.makeText(SprkSecond.this, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                clostSearchView();
                            } else {// 多条数据，显示
                                baseApp.playMusic(SprkSecond.this, 3);
                                prepareData(array);
                            }
                        } else {// 请求失败处理
                            Log.i(BaseApp.INFOTAG + "搜索商品error", json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            // A failed search also resets paging and results. A login-timeout
                            // message goes through outTimeLogin instead of a toast.
                            iPageNum = 1;
                            iPageCount = 1;
                            iRowCount = 0;
                            searchList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);
                            if (strMsg.equals("登录超时")) {//token超时
                                baseApp.outTimeLogin(SprkSecond.this);
                            } else {
                                baseApp.playMusic(SprkSecond.this, 4);
                                Toast.makeText(SprkSecond.this, "查询失败...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == ShowGoodsDialogsprk.handleWhat) {
                // Rebuilds list and the total from the local table.
                initData(0); //条码扫描后更新listview的数据
            } else if (msg.what == EditGoodsDialog.handleWhat) {
                // The edited row is read back by its strTime and written at selectIndex.
                // selectIndex is the row clicked or found again by a search.
                ShowGoodsInfo info = (ShowGoodsInfo) msg.obj;
                ArrayList<ShowGoodsInfo> sInfo = databaseDao.readGoodsDatasqd(info.getStrTime(), 0);
                // Expects the table to still hold a row with that strTime; sInfo.get(0) throws
                // when the read comes back empty.
                list.set(selectIndex, sInfo.get(0));
                showMoney();
                listAdapter.notifyDataSetChanged();
            } else if (msg.what == ShowGoodsDialogsprk.finishWhat || msg.what == EditGoodsDialog.finishWhat) {
                // Either dialog finishing returns the screen from any search to the entry list.
                clostSearchView();
            }
        }
    };

    /**
     * Watches the search field. Each change is passed through addAndRemove for its index. Text
     * longer than eleven characters starts a search without a key press; for example, a 13-digit
     * barcode does.
     */
    class TextChange implements TextWatcher {
        /**
         * Selects the rewrite rule used in addAndRemove. Only 1 is handled; other values leave the
         * text as it is.
         */
        int index = 1;

        public TextChange(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            switch (index) {
                case 1:
                    addAndRemove(queryEditText, one_watcher, 1, str);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Paging is reset before the checks, so a rejected query still clears the counters.
            if (str.length() > 11) {
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                // A userno of "-" counts as no customer chosen and blocks the search.
                if (userno.equals("-")) {
                    Toast.makeText(SprkSecond.this, "请选择客户...", Toast.LENGTH_SHORT).show();
                } else if (queryEditText.getText().toString().equals("")) {
                    Toast.makeText(SprkSecond.this, "查询条件不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The entry list is hidden before submitting, which onKeyDown later uses to
                    // tell that a search is open.
                    listView.setVisibility(View.INVISIBLE);
                    onEditTextSubmit(queryEditText.getText().toString());
                }
            }

        }
    }

}
