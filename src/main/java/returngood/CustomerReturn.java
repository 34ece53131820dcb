/*
 * Runs a dialog where a customer return is built from three parts: a product search box, a picker
 * list of search results, and a swipe-deletable list of items to return that is kept in a local
 * database. Searches go out through AppNet. Replies, and refresh signals from the child dialogs
 * ReturnGoodsInfo and ReturnTypeDialog, all arrive on the shared handler. A single search hit is
 * added directly through checkIsHave; several hits fill the picker list, which loads further pages
 * as the user scrolls to its footer. Each change to the return list is written to DatabaseDao
 * first, and then initData rebuilds goodArray, goodStrArray and the total from the database. A
 * customer must be chosen before searching or submitting; the choice is stored in the
 * returnSetting preferences.
 */
package returngood;

import adapter.GoodsListAdapger;
import adapter.SearchListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import database.DatabaseDao;

import dialog.SelectUserDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

/**
 * 顾客退货
 */
public class CustomerReturn extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Kept from the constructor because every dialog, toast, preference lookup and database call
     * in this class needs it.
     */
    private Context context;
    private BaseApp baseApp;
    private TextView selectUser, submit, money;
    private ClearEditText editText;
    private String queryText;
    private ListView moreListView;
    /**
     * Adapter for the picker list; it is built over moreArray, so changes to that list show only
     * after notifyDataSetChanged.
     */
    private SearchListAdapter moreAdapter;
    private ArrayList<ShowGoodsInfo> moreArray;
    private SwipeMenuListView goodListView;
    private GoodsListAdapger goodAdapter;
    /**
     * Items already chosen for return; initData always reloads this list from
     * databaseDao.readCustomer().
     */
    private ArrayList<ShowGoodsInfo> goodArray;
    /**
     * Parallel to goodArray: entry i is goodsNo + styleNo of goodArray[i], so indexOf on this list
     * gives the matching goodArray position.
     */
    private ArrayList<String> goodStrArray;
    /**
     * Sum of edit count times edit price over goodArray, recomputed from zero on each initData.
     */
    private float tuiMoney;
    //用户
    private String userNo = "", userName = "";
    //商品搜索的条件
    private int iPageNum = 1;
    private int iPageCount = 1;
    /**
     * Total rows reported by the first-page reply; the paging handler compares the number of
     * loaded rows against it to decide when no more pages exist.
     */
    private int iRowCount = 0;
    //进度条
    private ProgressDialog progressDialog;
    /**
     * Shown only when progressHandler receives what == 1; the search path sets its own message
     * directly on progressDialog.
     */
    private String progressMsg = "";
    //是否加载更多的数据
    private int lastItem, count;
    private int status = 0;//0：正常数据，1：加载更多数据,2:没有更多数据
    private boolean loading = false; //分页请求进行中
    private View moreView;
    private InputMethodManager imm;
    /**
     * Holds customerNo and customerName so the chosen customer survives closing and reopening the
     * dialog.
     */
    private SharedPreferences returnsp;
    private DatabaseDao databaseDao;

    /**
     * The theme is passed straight to Dialog; nothing is built until onCreate.
     */
    public CustomerReturn(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * init must run before initData, because initData fills the adapters and views that init
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_return);
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(context);
        // Private preferences; select() writes to them and initData reads from them.
        returnsp = context.getSharedPreferences("returnSetting", Context.MODE_PRIVATE);
        //进度条
        progressDialog = new ProgressDialog(context);
        // The spinner cannot be closed by touching outside it, so only a reply or the back key
        // dismisses it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        init();
        initData();
    }

    /**
     * Binds the views, attaches both adapters to their backing lists and installs every listener;
     * it must run once, before any data is loaded.
     */
    public void init() {
        selectUser = (TextView) findViewById(R.id.main_left_tv);
        submit = (TextView) findViewById(R.id.main_right_tv);
        editText = (ClearEditText) findViewById(R.id.edit_query);
        money = (TextView) findViewById(R.id.tui_money);
        moreListView = (ListView) findViewById(R.id.moregoods);
        goodListView = (SwipeMenuListView) findViewById(R.id.listview);
        moreArray = new ArrayList<>();
        goodArray = new ArrayList<>();
        goodStrArray = new ArrayList<>();
        moreAdapter = new SearchListAdapter(context, moreArray);
        goodAdapter = new GoodsListAdapger(context, goodArray, 0);
        moreListView.setAdapter(moreAdapter);
        goodListView.setAdapter(goodAdapter);
        selectUser.setOnClickListener(this);
        submit.setOnClickListener(this);
        moreView = View.inflate(context, R.layout.load, null);
        // The footer row sits at position moreArray.size(), after the last product. The item-click
        // check and the scroll test in onScrollStateChanged both depend on that position.
        moreListView.addFooterView(moreView);
        // Scroll events on the picker list drive the paging in onScrollStateChanged and onScroll.
        moreListView.setOnScrollListener(this);
        moreListView.setVisibility(View.GONE);
        //创建滑动删除条目的creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem itemDel = new SwipeMenuItem(context);
                itemDel.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                itemDel.setWidth(150);
                itemDel.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(itemDel);
            }
        };
        //添加--创建侧滑动--到listview
        goodListView.setMenuCreator(creator);
        // A new search always starts again from page 1 with no known row count.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                iPageCount = 1;
                iPageNum = 1;
                iRowCount = 0;
                // A null event comes from the soft keyboard's action button; a hardware Enter is
                // acted on only on key-up, so a single press sends one query instead of two.
                if (event == null) {
                    queryText = editText.getText().toString();
                    queryData();//请求网络获取搜索商品信息
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    queryText = editText.getText().toString();
                    queryData();
                }
                // Returning true consumes every editor action, including the Enter key-down, so
                // the field never handles Enter itself.
                return true;
            }
        });
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A click on the footer arrives with position equal to moreArray.size() and is
                // ignored.
                if (position >= moreArray.size()) {
                    return;
                }
                moreListView.setVisibility(View.GONE);
                checkIsHave(moreArray.get(position));
            }
        });
        // Opens the detail dialog for an item already in the return list; when that dialog sends
        // ReturnGoodsInfo.sendHandler, the list is reloaded.
        goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReturnGoodsInfo dialog = new ReturnGoodsInfo(context, R.style.selectUserDialog,
                        handler, goodArray.get(position), true, false);
                dialog.show();
            }
        });
        goodListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only swipe button. The item is updated in the database with flag
                // 0 and the list is then rebuilt from the database, so goodArray is never edited
                // here directly.
                switch (index) {
                    case 0:
                        databaseDao.updateCustomer(goodArray.get(position), 0);
                        initData();
                        break;
                    default:
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
    }

    /**
     * Rebuilds the screen from storage: it clears both lists and the total, reloads the items from
     * the database, hides the picker and clears the search text. It is called after every change
     * to the list.
     */
    public void initData() {
        tuiMoney = 0;
        goodArray.clear();
        goodStrArray.clear();
        moreListView.setVisibility(View.GONE);
        goodListView.setVisibility(View.VISIBLE);
        editText.setText("");
        // Example: rows with count 2 at 30.5 and count 1 at 10 give tuiMoney = 61 + 10 = 71 before
        // BaseApp.FloatToInt formats it.
        ArrayList<ShowGoodsInfo> tempList = databaseDao.readCustomer();
        for (ShowGoodsInfo goodsInfo : tempList) {
            goodStrArray.add(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo());
            tuiMoney += goodsInfo.getEditCountSingle() * goodsInfo.getEditPrice();
            Log.e("货号", "str:" + goodsInfo.getSaleNum());
            goodArray.add(goodsInfo);
        }
        goodAdapter.notifyDataSetChanged();
        money.setText("" + BaseApp.FloatToInt(tuiMoney));
        userNo = returnsp.getString("customerNo", "");
        userName = returnsp.getString("customerName", "");
        // With no stored customer, message 22 is posted, and the handler calls select() after the
        // current call returns, so the customer picker opens once the dialog is built.
        if (userNo.equals("")) {
            selectUser.setText("请选择");
            handler.sendEmptyMessage(22);
        } else {
            selectUser.setText(userName);
        }
    }

    //商品已在列表中则数量加一，否则弹出输入详情
    public void checkIsHave(ShowGoodsInfo goodsInfo) {
        if (goodStrArray.contains(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo())) {
            // This lookup works only while goodStrArray keeps the same order as goodArray, and
            // initData rebuilds the two lists together to keep that order.
            ShowGoodsInfo goodsInfo1 = goodArray.get(goodStrArray.indexOf(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo()));
            goodsInfo1.setEditCountSingle(goodsInfo1.getEditCountSingle() + 1);
            // The increased count is written with flag 1, and initData then reloads it, so the
            // database is the only source of the shown quantity and total.
            databaseDao.updateCustomer(goodsInfo1, 1);
            initData();
        } else {
            // The flags false, false mark this as a new item, unlike the true, false used when an
            // existing row is clicked.
            ReturnGoodsInfo dialog = new ReturnGoodsInfo(context, R.style.selectUserDialog, handler, goodsInfo, false, false);
            dialog.show();
        }

    }

    //提交
    public void submit() {
        if (goodArray.size() <= 0) {
            Toast.makeText(context, "没有需要退的商品", Toast.LENGTH_SHORT).show();
        } else if (userNo.equals("")) {
            Toast.makeText(context, "请先选择客户", Toast.LENGTH_SHORT).show();
            select();
        } else {
            ReturnTypeDialog dialog = new ReturnTypeDialog(context, R.style.selectUserDialog,
                    userName, BaseApp.FloatToInt(tuiMoney), userNo, goodArray, handler);
            dialog.show();
        }
    }

    //请求网络获取商品信息
    public void queryData() {
        // Resetting status to 0 makes the next reply be handled as a first page, even if an
        // earlier search had reached the no-more-data state.
        status = 0;
        if (userNo.equals("")) {
            Toast.makeText(context, "请先选择客户", Toast.LENGTH_SHORT).show();
            select();
        } else {
            // The duplicate keys are rebuilt from goodArray before the reply arrives, so
            // checkIsHave sees the current list.
            goodStrArray.clear();
            for (int i = 0; i < goodArray.size(); i++) {
                goodStrArray.add(goodArray.get(i).getGoodsNo() + goodArray.get(i).getStyleNo());
            }
            // While the spinner is showing, a request is already in flight, so a second search is
            // dropped instead of being sent twice.
            if (!progressDialog.isShowing()) {
                try {
                    AppNet appNet = new AppNet(handler);
                    progressDialog.setMessage("查询中...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strCustNo", userNo);
                    jsonObject.put("strClassNo", "");
                    jsonObject.put("strBrandNo", "");
                    jsonObject.put("iQueryType", 0);
                    jsonObject.put("strCondition", queryText);
                    // Fifteen rows per page; with iRowCount 40, pages load 15, then 30, then 40
                    // rows.
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);
                    jsonObject.put("strToken", "");
                    appNet.requestNet(jsonObject, "GetGdsList");
                    editText.setText("");
                    // The picker stays INVISIBLE, still taking up its space, until the reply
                    // decides between a direct add, an empty result and a visible list.
                    moreListView.setVisibility(View.INVISIBLE);
                    imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //网络请求数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // Any reply clears the paging lock and dismisses the spinner, because 2 is not 1,
                // whether the reply succeeded or failed.
                loading = false;
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    // These string checks come before JSON parsing: a network-state text, 0000 and
                    // 0001 are plain-text replies, not JSON.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else {
                        // readJsonResult decides success and getJson returns the parsed object
                        // used in both branches.
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            //获取该页所有数据信息
                            JSONArray array = json.getJSONArray("jsonGds");
                            // Status 0 means this is a reply to queryData. The total row and page
                            // counts are taken only here, so later pages never overwrite them.
                            if (status == 0) {//加载第一页数据
                                Log.e("准备数据", "准备数据");
                                iPageCount = json.getInt("iPageCount");
                                iRowCount = json.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                                //搜索成功且只有一条数据，就直接跳到输入界面。大于1，才去准备覆盖数据
                                if (array.length() == 1) {
                                    //声音提设，搜索成功
                                    baseApp.playMusic(context, 5);
                                    //重置条件
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    moreArray.clear();
                                    moreAdapter.notifyDataSetChanged();
                                    moreListView.setVisibility(View.GONE);
                                    prepareData(array);
                                } else if (array.length() == 0) {
                                    //声音提设，无查询结果
                                    baseApp.playMusic(context, 2);
                                    Toast.makeText(context, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                    editText.setText("");
                                    moreListView.setVisibility(View.INVISIBLE);
                                } else {
                                    //声音提设，搜索成功，弹出更多商品列表
                                    baseApp.playMusic(context, 3);
                                    moreView.setVisibility(View.VISIBLE);
                                    prepareData(array);
                                    // From here on, scroll-triggered replies are appended as
                                    // further pages.
                                    status = 1;
                                }

                            } else if (status == 1) {//加载下一页数据
                                Log.e("加载数据", "加载数据");
                                // iPageNum is advanced only after a page actually arrives, so a
                                // failed reply leaves the next scroll to request the same page
                                // again.
                                iPageNum++;
                                loadMoreData(array);
                                moreView.setVisibility(View.GONE);
                                // Example: iRowCount 40 with 15 rows per page gives count values
                                // 15, 30 and then 40; at 40, status becomes 2 and scrolling stops
                                // requesting.
                                if (count >= iRowCount) {
                                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                    status = 2;
                                }
                            } else if (status == 2) {
                                Log.e("没有数据", "没有数据");
                                Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);
                            }
                        } else {
                            String strMsg = json.getString("strMsg");
                            //播放错误音频
                            baseApp.playMusic(context, 4);
                            // A login-timeout message sends the user to log in again instead of
                            // showing the error toast.
                            if (strMsg.equals("登录超时")) {
                                baseApp.outTimeLogin(context);
                            } else {
                                BaseApp.showToast(context, "加载失败(S):" + json.getString("strMsg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 22) {
                select();
            } else if (msg.what == ReturnGoodsInfo.sendHandler) {
                initData();
            } else if (msg.what == ReturnTypeDialog.sendHandler) {
                initData();
            }
        }
    };
    /**
     * what == 1 shows the spinner with progressMsg, and any other value dismisses it; the reply
     * handler sends 2.
     */
    Handler progressHandler = new Handler() {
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

    //准备数据，只有一条数据是直接跳转，超过一条数据要加载出更多商品列表
    private void prepareData(JSONArray array) {
        try {
            if (array.length() == 1) {
                JSONObject jsonObject = array.getJSONObject(0);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));                      //商品名称
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));                        //简单编码
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));  //零售价
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));                //计量单位
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));                     //规格
                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));  //批发价
                // cContent is read as a double and narrowed to float.
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));           //一大单位对于基本单位的数量
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));                  //一大单位
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                checkIsHave(showGoodsInfo);
            } else {
                moreArray.clear();
                // The return list is made INVISIBLE rather than GONE; onKeyDown uses this
                // INVISIBLE state to detect that the picker is open.
                moreListView.setVisibility(View.VISIBLE);
                goodListView.setVisibility(View.INVISIBLE);
                // count starts as the first page's length, which is the value the scroll test and
                // the row-count check expect.
                count = array.length();//请求得到条目数量
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                    showGoodsInfo.setSalename(jsonObject.getString("cGName"));                      //商品名称
                    showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));                        //简单编码
                    showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                    showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));  //零售价
                    showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));                //计量单位
                    showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));                     //规格
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                    showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));  //批发价
                    showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));           //一大单位对于基本单位的数量
                    showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));                  //一大单位
                    showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));                        //条码
                    moreArray.add(showGoodsInfo);
                }
                // The picker scrolls back to the top so a new search never opens partway down the
                // old results.
                moreListView.setSelection(0);
                moreAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //准备加载更多数据的数组
    private void loadMoreData(JSONArray array) {
        // The starting value only bounds the loop; the elements themselves are read through the
        // separate index, from 0 up to array.length() - 1.
        count = moreAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(index++);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));                      //商品名称
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));                        //简单编码
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));                     //规格
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));                //计量单位
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));  //零售价
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));  //批发价
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));           //二级单位数量
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));                  //二级单位
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                moreArray.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //重新获取ITEM的数量
        count = moreArray.size();
        Log.e("count1", "count:" + count);
        moreAdapter.notifyDataSetChanged();
    }

    //选择用户
    public void select() {
        SelectUserDialog dialog1 = new SelectUserDialog(context, R.style.selectUserDialog, userNo, 1, new ChangeText() {
            @Override
            public void leftText(String userno1, String text) {
                userNo = userno1;
                // Only the text before the first underscore is kept as the name, so "A_B" is
                // stored as "A".
                String[] str = text.split("_");
                userName = str[0];
                selectUser.setText(userName);
                SharedPreferences.Editor editor = returnsp.edit();
                editor.putString("customerNo", userNo);
                editor.putString("customerName", userName);
                // commit writes synchronously, so initData can read the new customer straight
                // away.
                editor.commit();
            }

            @Override
            public void setText(String[] customerNo) {

            }
        });
        dialog1.show();
    }

    @Override
    public void onClick(View v) {
        // The top-left label picks the customer and the top-right label submits.
        switch (v.getId()) {
            case R.id.main_left_tv:
                select();
                break;
            case R.id.main_right_tv:
                submit();
                break;
        }
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus returns to the search field on every key press, before the key is examined.
        editText.requestFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first clears the paging state and empties and hides the picker, whatever
            // happens next.
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            moreArray.clear();
            moreAdapter.notifyDataSetChanged();
            moreListView.setVisibility(View.GONE);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                // An INVISIBLE return list means prepareData swapped in the picker, so Back only
                // brings the list back.
                if (goodListView.getVisibility() == View.INVISIBLE) {
                    goodListView.setVisibility(View.VISIBLE);
                } else {
                    // Here "取消" is the positive button and only closes the alert; "确定" closes this
                    // return dialog.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出编辑")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            }).show();
                }
            }
            return true;
        }
        // Back is always consumed, so the dialog's default back handling never runs. Back first
        // closes the spinner or the picker list, and closing the dialog takes the confirmation
        // above. Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any change in scroll state shows the footer. A request is sent only when the footer is the
     * last visible row, scrolling has stopped and no request is in flight.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        moreView.setVisibility(View.VISIBLE);
        // With 15 products the footer is at position 15; if onScroll reported rows 8 to 15 as
        // visible, lastItem is 15, which equals count.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
            Log.i("goodslistmain", "拉到最底部");
            if (status != 2) {
                // The lock is set before the request, and it is cleared when any AppNet reply
                // reaches the handler.
                loading = true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strCustNo", userNo);
                    jsonObject.put("strClassNo", "");
                    jsonObject.put("strBrandNo", "");
                    jsonObject.put("iQueryType", 0);
                    jsonObject.put("strCondition", queryText);
                    jsonObject.put("iPerPageRow", 15);
                    // The page number sent is one ahead; iPageNum itself is advanced only when the
                    // reply is handled with status 1.
                    jsonObject.put("iPageNum", iPageNum + 1);
                    jsonObject.put("strToken", "");
                    AppNet appNet = new AppNet(handler);
                    appNet.requestNet(jsonObject, "GetGdsList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                moreView.setVisibility(View.GONE);
                Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 8 with 8 visible rows gives lastItem 15, the position of the
        // last visible row including the footer.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
