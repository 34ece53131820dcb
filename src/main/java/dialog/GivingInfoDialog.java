/*
 * Dialog for adding goods to the "give" lines of the order held in kaidan. A typed query is sent
 * to the GetGdsList service, and the reply either adds a single match at once or fills a pick list
 * when several products match. Replies arrive on handler, which hides the spinner driven by
 * progressHandler and branches on the number of matches. Tapped or single matches go through
 * submitData, which stamps the order header, writes, bumps or deletes the line through
 * DatabaseDao, and then reloads the visible list with initData. goodList and goodListStr are
 * rebuilt together from the database, so a product already in the order is found by its
 * goods-number-plus-style key and its count is raised instead of adding a second row.
 */
package dialog;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.GoodsListMain;

/**
 * Two lists share one layout: swipeListView shows the stored lines of the order and moreGood shows
 * search matches, and the code swaps their visibility so one covers the other.
 */
public class GivingInfoDialog extends Dialog implements AbsListView.OnScrollListener {
    private BaseApp baseApp;
    /**
     * 商品明细布局列表
     */
    private SwipeMenuListView swipeListView;
    private ListView moreGood;

    /**
     * Owner's handler; it receives ShowGoodsDialog.handleWhat with the order number when the user
     * confirms leaving.
     */
    Handler mHandler;
    /**
     * Paging state taken from the last search reply; each new search, pick, error or Back resets
     * it to page 1 of 1 with no rows.
     */
    private int iPageNum = 1;
    private int iPageCount = 1;
    /**
     * Holds the text of the last submitted query, copied before editQuery is cleared, because the
     * request is built from it.
     */
    private String queryText = "";
    private int iRowCount = 0;
    private int lastItem;
    private int count;
    /**
     * 搜索的数据
     */
    private ArrayList<ShowGoodsInfo> moreList;
    private Context context;
    /**
     * Lines of the current order read back from the database; goodListStr holds at the same index
     * the key goodsNo + styleNo used to spot repeats, e.g. goods "A1" with style "S2" gives
     * "A1S2".
     */
    private ArrayList<ShowGoodsInfo> goodList;
    private ArrayList<String> goodListStr;

    private GoodsListAdapger goodsListAdapger;
    private SearchListAdapter searchListAdapter;
    private EditText editQuery;
    /**
     * Order header object passed in by the caller; submitData fills its fields and, when its
     * number is 0, gives it a new number from the database.
     */
    private Kaidan kaidan;
    /**
     * Settings store "cksettings"; its "outNo" value becomes the send type of each newly added
     * line, or an empty string when it is unset.
     */
    private SharedPreferences sp;
    private View moreView;

    private DatabaseDao databaseDao;

    /**
     * The database helper is made here so initData can read lines as soon as onCreate runs; views
     * are not bound until onCreate.
     */
    public GivingInfoDialog(Context context, int theme, Kaidan kaiDan, Handler mHandler) {
        super(context, theme);
        this.context = context;
        this.kaidan = kaiDan;
        this.mHandler = mHandler;
        databaseDao = new DatabaseDao(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.givinginfo);
        editQuery = (EditText) this.findViewById(R.id.edit_query);
        swipeListView = (SwipeMenuListView) findViewById(R.id.listview);
        moreGood = (ListView) findViewById(R.id.moregoods);
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        baseApp = new BaseApp();
        // The spinner is built before initComponent installs the listeners that start searches
        // through onEditTextSubmit, which checks whether it is showing.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(true);//设置false,点屏幕时不会自动隐藏
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initComponent();
    }
    /**
     * Wires both adapters to the lists they share, installs the search, pick and swipe-delete
     * listeners, then loads the stored lines. The adapters hold the same ArrayList objects that
     * later code clears and refills, so each change is followed by notifyDataSetChanged.
     */
    public void initComponent() {
        goodListStr = new ArrayList<>();
        goodList = new ArrayList<>();
        moreList = new ArrayList<>();
        goodsListAdapger = new GoodsListAdapger(context, goodList, 0);
        swipeListView.setAdapter(goodsListAdapger);
        searchListAdapter = new SearchListAdapter(context, moreList);
        moreView = View.inflate(context, R.layout.load, null);
        moreGood.setAdapter(searchListAdapter);
        moreGood.setOnScrollListener(this);
        // An editor action starts a fresh search: paging is reset and old matches are dropped
        // before the request is sent.
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //发起查询
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                moreList.clear();
                // A null event comes from the soft keyboard's action button; on this path the text
                // is submitted as it stands.
                if (event == null) {
                    swipeListView.setVisibility(View.INVISIBLE);
                    queryText = editQuery.getText().toString();
                    onEditTextSubmit();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (editQuery.getText().toString().equals("")) {
                        Toast.makeText(getContext(), "查询条件不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        swipeListView.setVisibility(View.INVISIBLE);
                        queryText = editQuery.getText().toString();
                        onEditTextSubmit();
                    }
                }
                // Returning true consumes the action, so the editor does not also run its default
                // handling.
                return true;
            }
        });
        moreGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item is read before moreList.clear(), so this reference stays usable
                // after the list is emptied.
                ShowGoodsInfo info = moreList.get(position);
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                moreList.clear();
                searchListAdapter.notifyDataSetChanged();
                moreGood.setVisibility(View.GONE);
                editQuery.setText("");
                editQuery.requestFocus();
                swipeListView.setVisibility(View.VISIBLE);
                // If the product is already a line of the order, the stored copy from goodList is
                // used instead, so its current count is the one raised by one.
                if (goodListStr.contains(info.getGoodsNo() + info.getStyleNo())) {//该商品重复录入
                    info = goodList.get(goodListStr.indexOf(info.getGoodsNo() + info.getStyleNo()));
                    info.setKdno(kaidan.getKdno());
                    submitData(info, 1);
                    return;
                }
                // A new line takes its send type from settings; its order number was already set
                // in prepareData.
                info.setSendType(sp.getString("outNo", ""));
                submitData(info, 0);
            }
        });
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The swipe menu has one button, index 0, which deletes the line at that position through
        // submitData with type 3.
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0://删除
                        submitData(goodList.get(position), 3);
                        break;
                }
                return false;
            }
        });
        initRightButton();
        initData();
    }
    /**
     * Builds one red delete item, 150 pixels wide, for every row's swipe menu.
     */
    public void initRightButton() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem delItem = new SwipeMenuItem(context);
                delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                delItem.setWidth(150);
                delItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(delItem);
            }
        };
        // set creator
        swipeListView.setMenuCreator(creator);
    }
    /**
     * Starts a product search for queryText; AppNet posts the reply to handler.
     */
    public void onEditTextSubmit() {
        // While the spinner is showing, a request is pending, so a second submit is ignored.
        if (!progressDialog.isShowing()) {
            try {
                progressMsg = "正在查询";
                // Message 1 makes progressHandler show the spinner with "正在查询" (searching);
                // handler sends 2 to hide it when the reply arrives.
                progressHandler.sendEmptyMessage(1);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("strCompToken", BaseApp.UserSession);
                jsonObj.put("strCustNo", GoodsListMain.userno);
                jsonObj.put("strClassNo", "");
                jsonObj.put("strBrandNo", "");
                jsonObj.put("iQueryType", 0);
                jsonObj.put("strCondition", queryText);
                // The request fixes page 1 with 200 rows per page and no class or brand filter.
                jsonObj.put("iPerPageRow", 200);//PageSize
                jsonObj.put("iPageNum", 1);
                jsonObj.put("strToken", "");
                AppNet app = new AppNet(handler);
                app.requestNet(jsonObj, "GetGdsList");
                // The field is cleared and the keyboard hidden right after sending, since
                // queryText already holds the search text.
                editQuery.setText("");
                moreGood.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editQuery.getWindowToken(), 0); //强制隐藏键盘
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Handles AppNet replies; msg.obj is the reply text. A message containing "网络状态" (network
     * status) is shown as given, "0000" means the connection failed, "0001" asks for a new login,
     * and anything else is parsed as JSON by baseApp.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    // The spinner is dismissed first, so whichever branch follows leaves it
                    // hidden.
                    progressHandler.sendEmptyMessage(2);
                    String readType = (String) msg.obj;
                    Log.e("asdfa", "readType" + readType);
                    if(readType.contains("网络状态")){
                        baseApp.playMusic(getContext(), 4);
                        BaseApp.showToast(getContext(),readType);
                    }else {
                        if (readType.equals("0000")) {
                            baseApp.playMusic(getContext(), 4);
                            Toast.makeText(getContext(), "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        } else if (readType.equals("0001")) {
                            Toast.makeText(getContext(), "请重新登录", Toast.LENGTH_SHORT).show();
                        } else {
                            boolean result = baseApp.readJsonResult(readType);
                            JSONObject jsObj = baseApp.getJson();
                            // On success, the page and row totals are stored, and the size of
                            // jsonGds picks the branch: one entry adds or bumps that product at
                            // once, none reports it not found, and more fill the pick list.
                            if (result) {
                                iPageCount = jsObj.getInt("iPageCount");
                                iRowCount = jsObj.getInt("iRowCount");//获得数据的总行数
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                                JSONArray jsAry = jsObj.getJSONArray("jsonGds");
                                Log.e(BaseApp.INFOTAG + "搜索返回的结果数", "" + jsAry.length());
                                if (jsAry.length() == 1) {
                                    editQuery.setText("");
                                    moreGood.setVisibility(View.INVISIBLE);
                                    Log.i(BaseApp.INFOTAG + "单个商品信息", "" + jsAry);
                                    JSONObject object = jsAry.getJSONObject(0);
                                    // Same repeat test as a tapped pick: the cGNo + cStyleNo key
                                    // of the reply is looked up in goodListStr.
                                    if (goodListStr.contains(object.getString("cGNo") + object.getString("cStyleNo"))) {
                                        ShowGoodsInfo info = goodList.get(goodListStr.indexOf(object.getString("cGNo") + object.getString("cStyleNo")));
                                        info.setKdno(kaidan.getKdno());
                                        submitData(info, 1);
                                        editQuery.requestFocus();
                                    } else {
                                        // The new line is built field by field from the reply;
                                        // prices arrive as strings and are parsed to float, while
                                        // cContent is read as a number.
                                        ShowGoodsInfo info = new ShowGoodsInfo();
                                        info.setGoodsNo(object.getString("cGNo"));
                                        info.setSalename(object.getString("cGName"));
                                        info.setSaleNum(object.getString("cGNum"));
                                        info.setGoodsSize(object.getString("cModel"));
                                        info.setOne_danwei(object.getString("cBasicUnit"));
                                        info.setOne_price(Float.parseFloat(object.getString("cWPrice")));
                                        info.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
                                        info.setTwo_count((float) object.getDouble("cContent"));
                                        info.setTwo_danwei(object.getString("cBigUnit"));
                                        info.setSaleNum(object.getString("cGNum"));
                                        info.setStyleNo(object.getString("cStyleNo"));
                                        info.setGoodsChima(object.getString("cSize"));
                                        info.setGoodsColor(object.getString("cColor"));
                                        info.setBarcode(object.getString("cBarcode"));
                                        info.setKdno(kaidan.getKdno());
                                        Log.e("showgoodsinfo", "" + kaidan.getKdno());
                                        info.setSendType(sp.getString("outNo", ""));
                                        submitData(info, 0);
                                    }
                                    // After a single match, the search state is reset and the
                                    // order's lines are shown again, ready for the next scan or
                                    // entry.
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    moreList.clear();
                                    searchListAdapter.notifyDataSetChanged();
                                    swipeListView.setVisibility(View.VISIBLE);
                                    editQuery.requestFocus();
                                } else if (jsAry.length() == 0) {
                                    baseApp.playMusic(getContext(), 2);
                                    Toast.makeText(getContext(), "没有找到该商品", Toast.LENGTH_SHORT).show();
                                    moreGood.setVisibility(View.INVISIBLE);
                                    editQuery.setText("");
                                } else {
                                    baseApp.playMusic(getContext(), 3);
                                    moreView.setVisibility(View.VISIBLE);
                                    prepareData(jsAry);
                                }
                            } else {                                                //商品查询错误的显示
                                baseApp.playMusic(getContext(), 4);
                                Log.i(BaseApp.INFOTAG + "搜索商品error", jsObj.getString("strMsg"));
                                String strMsg = jsObj.getString("strMsg");
                                iPageNum = 1;
                                iPageCount = 1;
                                iRowCount = 0;
                                moreList.clear();
                                searchListAdapter.notifyDataSetChanged();
                                moreGood.setVisibility(View.GONE);
                                if(!strMsg.equals("登录超时")){
                                    BaseApp.showToast(getContext(),"查询失败(S):"+strMsg);
                                }
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "请重新登录", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };
    /**
     * Shared spinner; progressMsg must be set before message 1 is sent, because progressHandler
     * reads it when showing.
     */
    ProgressDialog progressDialog;
    String progressMsg;
    /**
     * Message 1 shows the spinner with progressMsg; any other what value dismisses it.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
        ;
    };
    /**
     * Turns each element of a multi-match reply into a ShowGoodsInfo tagged with the current order
     * number, appends them to moreList, and shows the pick list over the order lines.
     */
    private void prepareData(JSONArray jsAry) {
        moreGood.setVisibility(View.VISIBLE);
        swipeListView.setVisibility(View.INVISIBLE);
        count = jsAry.length();
        for (int i = 0; i < jsAry.length(); i++) {
            ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
            try {
                JSONObject object = jsAry.getJSONObject(i);
                ShowGoodsInfo good = new ShowGoodsInfo();
                good.setSalename(object.getString("cGName"));
                good.setSaleNum(object.getString("cGNum"));
                good.setGoodsNo(object.getString("cGNo"));
                good.setOne_price(Float.parseFloat(object.getString("cWPrice")));
                good.setOne_danwei(object.getString("cBasicUnit"));
                good.setGoodsSize(object.getString("cModel"));
                good.setGoodsColor(object.getString("cColor"));
                good.setGoodsChima(object.getString("cSize"));
                good.setTwo_price(Float.parseFloat(object.getString("cBPrice")));
                good.setTwo_count((float) object.getDouble("cContent"));
                good.setTwo_danwei(object.getString("cBigUnit"));
                good.setBarcode(object.getString("cBarcode"));
                good.setStyleNo(object.getString("cStyleNo"));
                good.setKdno(kaidan.getKdno());
                moreList.add(good);
            } catch (JSONException e) {
                // A row whose fields cannot be read is left out, because the add comes last, and
                // the loop goes on with the next one.
                e.printStackTrace();
            }
        }
        // SearchListAdapter shares moreList, so this redraw shows the rows just added.
        searchListAdapter.notifyDataSetChanged();
        moreView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the header of kaidan on each call, then applies one change to the stored lines:
     * type 0 writes a new line, 1 adds one to an existing line's count, and 3 deletes the line. It
     * ends with initData, so the screen and goodListStr match the database.
     */
    public void submitData(ShowGoodsInfo good, int type) {
        good.setGoods_type(-1);
        // Order number 0 means the order has none yet; it gets one from databaseDao.getKdNo()
        // after the header is filled. Both branches set customer, seller, today's date as
        // yyyy-MM-dd, and sale type, where saleType 0 gives wholesale "批发单" and any other value
        // retail "零售单".
        if (kaidan.getKdno() == 0) {
            kaidan.setComname(GoodsListMain.userType);    //客戶名稱
            kaidan.setSaletype(GoodsListMain.saleType == 0 ? "批发单" : "零售单");
            kaidan.setSaleTypeNum(GoodsListMain.saleType);
            kaidan.setSaleno(BaseApp.LOGINNO);
            kaidan.setComNo(GoodsListMain.userno);    //客戶號
            Date data = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            kaidan.setSaletime(format.format(data));
            kaidan.setKdno(databaseDao.getKdNo());
        } else {
            kaidan.setComname(GoodsListMain.userType);    //客戶名稱
            kaidan.setSaletype(GoodsListMain.saleType == 0 ? "批发单" : "零售单");
            kaidan.setSaleTypeNum(GoodsListMain.saleType);
            kaidan.setSaleno(BaseApp.LOGINNO);
            kaidan.setComNo(GoodsListMain.userno);    //客戶號
            Date data = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            kaidan.setSaletime(format.format(data));
        }
        // For a repeat, the price edit is reset and the count raised by one, e.g. a stored count
        // of 3 becomes 4, then the stored line is updated.
        if (type == 1) {//该商品重复录入
            good.setEditPrice(0);
            good.setEditCountSingle(good.getEditCountSingle() + 1);
            databaseDao.updateGoodsData(good);
        }else if (type == 0) {
            good.setIsPromotion(1);
            good.setEditPrice(0);
            good.setEditCountSingle(1);
            databaseDao.writeData(good, kaidan);
        }else if (type == 3) {
            databaseDao.deleteGoodsData(good.getStrTime(), good.getKdno());
        }
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Both lists are cleared and refilled together from the "give" lines stored under the
        // current order number, which keeps them index-aligned for the repeat lookups.
        goodList.clear();
        goodListStr.clear();
         ArrayList<ShowGoodsInfo> list = databaseDao.readGoodsData("give", kaidan.getKdno());
        for (ShowGoodsInfo goodsInfo : list) {
            goodList.add(goodsInfo);
            goodListStr.add(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo());
        }
        goodsListAdapger.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Back, Menu and key code 291 first drop any search results. If the detail list was hidden
     * behind them, it is only shown again; otherwise exit must be confirmed. Other keys get the
     * default Dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU||keyCode == 291) {
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            moreList.clear();
            searchListAdapter.notifyDataSetChanged();
            moreGood.setVisibility(View.GONE);
            if (swipeListView.getVisibility() == View.INVISIBLE) {
                swipeListView.setVisibility(View.VISIBLE);
            }else {
                // The positive button is labeled "取消" (cancel) and just closes the prompt; the
                // negative one, "确定" (confirm), performs the exit.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确认要退出吗?")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order number is sent to the owner's handler before the
                                // dialog is dismissed, so the caller learns which order the lines
                                // were saved under.
                                Message msg = new Message();
                                msg.what = ShowGoodsDialog.handleWhat;
                                msg.obj = kaidan.getKdno();
                                mHandler.sendMessage(msg);
                                dismiss();
                            }
                        }).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
