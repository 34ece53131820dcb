/*
 * Lets the user search goods by text, gather the chosen goods with a copy count for each, and
 * submit them to the server as one print task. A query sent from the search box goes through
 * AppNet to handler: one match is added to the chosen list at once, several fill a paged result
 * list, and scrolling to its end asks for further pages. Picking a result goes through
 * checkIsHave, which either raises the count of a good already chosen or opens a PrintGoodsInfo
 * dialog whose result comes back to handler. goodArray and goodStrArray are kept index-aligned,
 * and status records which paging phase the next reply belongs to. submit sends the chosen list,
 * and printHandler empties it once the server accepts.
 */
package labelprint;

import adapter.GoodsListAdapger;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class BarcodeLabel extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    private BaseApp baseApp;
    private TextView selectUser, submit, money, title;
    private ClearEditText editText;
    private ListView moreListView;
    private SwipeMenuListView goodListView;
    /**
     * goodArray holds the goods chosen for printing and feeds goodListView; moreArray holds the
     * rows of a query with several matches and feeds moreListView.
     */
    private ArrayList<ShowGoodsInfo> goodArray, moreArray;
    /**
     * One key per goodArray entry at the same index, built as goods number followed by style
     * number; checkIsHave looks the key up with indexOf to find the goodArray entry, so every add
     * or remove must touch both lists at the same position.
     */
    private ArrayList<String> goodStrArray;
    private ProgressDialog progressDialog;
    private GoodsListAdapger goodAdapter;
    private SearchListAdapter moreAdapter;
    private InputMethodManager imm;
    private View moreView;
    /**
     * Sum of the edit counts of all chosen goods, rebuilt from zero by initData on every change.
     */
    private float totalNum;
    private String queryText;
    /**
     * iPageNum is the page last requested; iPageCount and iRowCount come from the reply to page 1;
     * lastItem is the last visible row index reported by onScroll; count is the number of rows in
     * moreArray as last set by prepareData or loadMoreData.
     */
    private int iPageNum = 1, iPageCount = 1, iRowCount = 0, lastItem, count;
    private String progressMsg = "";
    /**
     * Paging phase read by handler: 0 means the next reply is page 1 of a new query, 1 means it is
     * appended to the result list, 2 means every row has been loaded.
     */
    private int status = 0;
    /**
     * Row of goodListView opened for editing; an updateCode reply replaces goodArray at this
     * index.
     */
    private int selectIndex = 0;
    /**
     * Replaced in onCreate by the intent extra; it is sent as cTaskType and picks the title text.
     */
    private String printType = "2023";


    /**
     * 处理查询商品更多信息
     */
    Handler handler = new Handler() {
        // Receives GetGdsList replies from both queryData and onScrollStateChanged, and also the
        // edit and insert results posted by PrintGoodsInfo dialogs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // Any value other than 1 makes progressHandler dismiss the dialog, so it is closed
                // whatever the reply turns out to be.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    if (str.contains("网络状态")) {
                        // In phase 1 onScrollStateChanged has already raised iPageNum before
                        // sending, so a failed page is stepped back and the next scroll asks for
                        // that same page again.
                        if (status == 1) iPageNum--;
                        BaseApp.showToast(BarcodeLabel.this, str);
                    } else if (str.equals("0000")) {
                        if (status == 1) iPageNum--;
                        Toast.makeText(BarcodeLabel.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        if (status == 1) iPageNum--;
                        Toast.makeText(BarcodeLabel.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(BarcodeLabel.this);
                    } else {
                        // readJsonResult reports success and stores the parsed reply that getJson
                        // returns; the failure branch below also reads strMsg from that object.
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            JSONArray array = json.getJSONArray("jsonGds");
                            if (status == 0) {
                                Log.e("准备数据", "准备数据");
                                // Totals are read only from the first page of a query; later pages
                                // are checked against this iRowCount.
                                iPageCount = json.getInt("iPageCount");
                                iRowCount = json.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                                // A single match skips the result list: the good goes to
                                // checkIsHave through prepareData, and paging state is reset so
                                // the next query starts from page 1.
                                if (array.length() == 1) {
                                    baseApp.playMusic(BarcodeLabel.this, 5);
                                    prepareData(array);
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    moreArray.clear();
                                    moreAdapter.notifyDataSetChanged();
                                    moreListView.setVisibility(View.GONE);
                                } else if (array.length() == 0) {
                                    baseApp.playMusic(BarcodeLabel.this, 2);
                                    Toast.makeText(BarcodeLabel.this, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                    editText.setText("");
                                    moreListView.setVisibility(View.INVISIBLE);
                                } else {
                                    baseApp.playMusic(BarcodeLabel.this, 3);
                                    moreView.setVisibility(View.VISIBLE);
                                    prepareData(array);
                                    status = 1;
                                }
                            } else if (status == 1) {
                                Log.e("加载数据", "加载数据");
                                loadMoreData(array);
                                moreView.setVisibility(View.GONE);
                                // count is now the size of moreArray; once it reaches the server
                                // total, phase 2 stops further requests. With iRowCount 40 and 15
                                // rows per page, pages 1 to 3 bring count to 15, 30 and 40, and
                                // only after the third does 40 >= 40 hold.
                                if (count >= iRowCount) {
                                    Toast.makeText(BarcodeLabel.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                    status = 2;
                                }
                            } else if (status == 2) {
                                Log.e("没有数据", "没有数据");
                                Toast.makeText(BarcodeLabel.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);
                            }
                        } else {
                            // Same step back as above for a page the server refused while paging.
                            if (status == 1) iPageNum--;
                            String strMsg = json.getString("strMsg");
                            baseApp.playMusic(BarcodeLabel.this, 4);
                            if (strMsg.equals("登录超时")) {
                                baseApp.outTimeLogin(BarcodeLabel.this);
                            } else {
                                BaseApp.showToast(BarcodeLabel.this, "加载失败(S):" + json.getString("strMsg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == PrintGoodsInfo.updateCode) {
                // Result of an edit dialog opened from goodListView: the entry at selectIndex is
                // replaced and the total recomputed.
                ShowGoodsInfo goodsInfoTemp = (ShowGoodsInfo) msg.obj;
                goodArray.set(selectIndex, goodsInfoTemp);
                initData();

            } else if (msg.what == PrintGoodsInfo.insertCode) {
                ShowGoodsInfo goodsInfoTemp = (ShowGoodsInfo) msg.obj;
                // A new good is appended to both lists with the same key format queryData uses, so
                // a later pick of the same good finds it in checkIsHave.
                goodArray.add(goodsInfoTemp);
                goodStrArray.add(goodsInfoTemp.getGoodsNo()+goodsInfoTemp.getStyleNo());
                initData();
            }
        }
    };

    /**
     * 获取提交任务的数据
     */
    Handler printHandler = new Handler() {
        // Receives the AddLabelPrint reply sent by submit; only on success are the chosen goods
        // cleared so the next task starts empty.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("提交打印任务", "str:" + str);
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(BarcodeLabel.this, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(BarcodeLabel.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(BarcodeLabel.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(BarcodeLabel.this);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            Toast.makeText(BarcodeLabel.this, "提交成功", Toast.LENGTH_SHORT).show();
                            Log.i("打印完成", "标签任务:" + json.getString("strLTaskId") + "  打印任务" + json.getString("strPTaskId"));
                            // Both lists are cleared together so they stay index-aligned, and
                            // initData resets the total to zero.
                            goodArray.clear();
                            goodStrArray.clear();
                            initData();
                        } else {
                            String strMsg = json.getString("strMsg");
                            baseApp.playMusic(BarcodeLabel.this, 4);
                            if (strMsg.equals("登录超时")) {
                                baseApp.outTimeLogin(BarcodeLabel.this);
                            } else {
                                BaseApp.showToast(BarcodeLabel.this, "加载失败(S):" + json.getString("strMsg"));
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
     * Message 1 shows the dialog with the current progressMsg; any other value dismisses it.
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

    /**
     * printType is read from the intent before init runs, because init compares it with equals, so
     * the launching intent has to carry this extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcodeprint);
        baseApp = new BaseApp();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        printType = getIntent().getStringExtra("printType");
        init();
    }

    /**
     * Looks up the views, binds both lists to their adapters and wires the search box, the result
     * list, the chosen list and its swipe menu.
     */
    public void init() {
        selectUser = (TextView) findViewById(R.id.main_left_tv);
        submit = (TextView) findViewById(R.id.main_right_tv);
        editText = (ClearEditText) findViewById(R.id.edit_query);
        money = (TextView) findViewById(R.id.totalNum);
        moreListView = (ListView) findViewById(R.id.moregoods);
        goodListView = (SwipeMenuListView) findViewById(R.id.listview);
        title = (TextView) findViewById(R.id.main_middle_tv);
        moreArray = new ArrayList<>();
        goodArray = new ArrayList<>();
        goodStrArray = new ArrayList<>();
        moreAdapter = new SearchListAdapter(BarcodeLabel.this, moreArray);
        goodAdapter = new GoodsListAdapger(BarcodeLabel.this, goodArray, 3);
        moreListView.setAdapter(moreAdapter);
        goodListView.setAdapter(goodAdapter);
        selectUser.setOnClickListener(this);
        submit.setOnClickListener(this);
        // The footer is shown while a further page is being fetched; as part of the list it takes
        // the position just after the last data row, which the click and scroll code rely on.
        moreView = View.inflate(this, R.layout.load, null);
        moreListView.addFooterView(moreView);
        moreListView.setOnScrollListener(this);
        moreListView.setVisibility(View.GONE);
        // Only these two values change the title; any other leaves the layout's own text.
        if (printType.equals("2023")) {
            title.setText("标签打印");
        } else if (printType.equals("2024")) {
            title.setText("条码打印");
        }
        // 定义侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // menu item
                SwipeMenuItem delItem = new SwipeMenuItem(
                        BarcodeLabel.this);
                // set item background
                delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                delItem.setWidth(150);
                // set a icon
                delItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(delItem);
            }
        };

        goodListView.setMenuCreator(creator);

        //设置该列表/搜索框，点击回车，发送查询商品信息
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action resets paging and drops earlier results before a new query,
                // so pages of an old condition are never mixed with the new one.
                iPageCount = 1;
                iPageNum = 1;
                iRowCount = 0;
                moreArray.clear();
                // The IME action button gives a null event; a hardware Enter only queries on key
                // up, so its down and up events do not send two requests. Returning true consumes
                // the action in both cases.
                if (event == null) {
                    queryText = editText.getText().toString();
                    queryData();
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    queryText = editText.getText().toString();
                    queryData();
                }
                return true;
            }
        });


        //模糊搜索商品
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the data rows is the footer view, which holds no good, so the
                // click is ignored.
                if (position >= moreArray.size()) {
                    return;
                }
                moreListView.setVisibility(View.GONE);
                goodListView.setVisibility(View.VISIBLE);
                checkIsHave(moreArray.get(position));
            }
        });
        //已选商品的编辑指令
        goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored so the updateCode reply knows which row to replace; the dialog is opened
                // with true here for an existing row, while checkIsHave passes false for a new
                // one.
                selectIndex = position;
                PrintGoodsInfo dialog = new PrintGoodsInfo(BarcodeLabel.this, R.style.selectUserDialog, handler, goodArray.get(position), true);
                dialog.show();
            }
        });

        goodListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds one menu item, so index 0 is the delete button; removing the
                // same position from both lists keeps the keys aligned.
                switch (index) {
                    case 0:
                        // delete
                        goodArray.remove(position);
                        goodStrArray.remove(position);
                        initData();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * 提交数据
     */
    public void submit() {
        // An empty list only shows a toast; otherwise a request is built with a task header (type,
        // department, user) and one detail per chosen good whose copies come from its edit count,
        // and the reply goes to printHandler.
        if (goodArray.size() <= 0) {
            Toast.makeText(BarcodeLabel.this, "没有需要打印的商品", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The spinner is shown through progressHandler and closed again by printHandler
                // whichever way the reply goes.
                progressMsg = "正在提交";
                progressHandler.sendEmptyMessage(1);
                AppNet appNet = new AppNet(printHandler);
                JSONObject json = new JSONObject();
                JSONObject jsonHead = new JSONObject();
                jsonHead.put("cId", "");
                jsonHead.put("cTaskType", printType);
                jsonHead.put("cDepNo", BaseApp.DEPNO);
                jsonHead.put("cMkUserNo", BaseApp.LOGINNO);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < goodArray.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cGNo", goodArray.get(i).getGoodsNo());
                    jsonObject.put("cStyleNo", goodArray.get(i).getStyleNo());
                    jsonObject.put("iCopies", goodArray.get(i).getEditCount());
                    jsonObject.put("iCopies2",0);
                    jsonArray.put(jsonObject);
                }
                json.put("strCompToken", BaseApp.UserSession);
                json.put("jsonTaskHead", jsonHead);
                json.put("jsonTaskDetail", jsonArray);
                json.put("strToken", "");
                appNet.requestNet(json, "AddLabelPrint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 查询商品
     */
    public void queryData() {
        // Status 0 makes handler treat the reply as page 1. goodStrArray is rebuilt from goodArray
        // so its keys match the current list before any reply is matched against it.
        status = 0;
        goodStrArray.clear();
        for (int i = 0;i<goodArray.size();i++){
            goodStrArray.add(goodArray.get(i).getGoodsNo()+goodArray.get(i).getStyleNo());
        }
        // No request is sent while the progress dialog is up, so a second query cannot start while
        // another request is waiting for its reply.
        if (!progressDialog.isShowing()) {
            try {
                AppNet appNet = new AppNet(handler);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("strCompToken", BaseApp.UserSession);
                jsonObject.put("strCustNo", "HZ-1");
                jsonObject.put("strClassNo", "");
                jsonObject.put("strBrandNo", "");
                jsonObject.put("iQueryType", 0);
                jsonObject.put("strCondition", queryText);
                // Page size of 15; onScrollStateChanged sends the same value, and the two must
                // match for page numbers to line up.
                jsonObject.put("iPerPageRow", 15);
                jsonObject.put("iPageNum", iPageNum);
                jsonObject.put("strToken", "");
                appNet.requestNet(jsonObject, "GetGdsList");
                // The box is cleared after sending; queryText keeps the condition that later page
                // requests reuse.
                editText.setText("");
                moreListView.setVisibility(View.INVISIBLE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 输入法如果是显示状态，则隐藏输入法
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //每次添加或者删减商品都初始化一下
    public void initData() {
        // Rebuilds the total from the edit counts and shows the chosen list again. For two goods
        // with edit counts 2 and 3, totalNum becomes 5 and FloatToInt turns it into the text
        // shown.
        totalNum = 0;
        moreListView.setVisibility(View.GONE);
        goodListView.setVisibility(View.VISIBLE);
        editText.setText("");
        for (ShowGoodsInfo goodsInfo : goodArray) {
            totalNum += goodsInfo.getEditCount();
            Log.e("货号", "str:" + goodsInfo.getSaleNum());
        }
        goodAdapter.notifyDataSetChanged();
        money.setText("" + BaseApp.FloatToInt(totalNum));
    }

    /**
     * Uses the goods number plus style number as key. If goods A1 with style S is already at index
     * 2 with an edit count of 4, picking it again raises that count to 5; an unknown key opens a
     * dialog in new mode whose insertCode result handler appends.
     */
    public void checkIsHave(ShowGoodsInfo goodsInfo) {
        if (goodStrArray.contains(goodsInfo.getGoodsNo()+goodsInfo.getStyleNo())) {
            ShowGoodsInfo goodsInfo1 = goodArray.get(goodStrArray.indexOf(goodsInfo.getGoodsNo()+goodsInfo.getStyleNo()));
            goodsInfo1.setEditCount(goodsInfo1.getEditCount() + 1);
            initData();
        } else {
            PrintGoodsInfo dialog = new PrintGoodsInfo(this, R.style.selectUserDialog, handler, goodsInfo, false);
            dialog.show();
        }
    }

    /**
     * One element becomes a single ShowGoodsInfo passed to checkIsHave; more elements all go into
     * moreArray, and the result list replaces the chosen list on screen.
     */
    private void prepareData(JSONArray array) {
        try {
            if (array.length() == 1) {
                JSONObject jsonObject = array.getJSONObject(0);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                checkIsHave(showGoodsInfo);
            } else {
                moreListView.setVisibility(View.VISIBLE);
                goodListView.setVisibility(View.INVISIBLE);
                // count starts as the size of page 1 and is compared with lastItem to detect the
                // end of the list.
                count = array.length();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                    showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                    showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                    showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                    showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                    showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                    showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                    showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                    showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                    showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                    showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                    moreArray.add(showGoodsInfo);
                }
                // The list is scrolled back to the top and the footer hidden until the user
                // scrolls.
                moreListView.setSelection(0);
                moreAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多商品信息
     */
    private void loadMoreData(JSONArray array) {
        // Appends one page after the rows already shown: index walks the page from its first
        // element and the loop runs array.length() times. Each row has its own try, so a row
        // missing a field is skipped while the rest of the page is still added.
        count = moreAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(index++);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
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
        // count becomes the full list size, which handler checks against iRowCount and
        // onScrollStateChanged checks against lastItem.
        count = moreArray.size();
        Log.e("count1", "count:" + count);
        moreAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // The left title button closes the screen and the right one submits the chosen goods.
        switch (v.getId()) {
            case R.id.main_left_tv:
                finish();
                break;
            case R.id.main_right_tv:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 按键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns focus to the query box. Back is consumed below; other keys get the
        // default handling.
        editText.requestFocus();
        // Back drops the search results and paging state, then does the first that applies: closes
        // the progress dialog, shows the chosen list again if a search hid it, or asks before
        // leaving. Returning true keeps the default back action from closing the activity at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            moreArray.clear();
            moreAdapter.notifyDataSetChanged();
            moreListView.setVisibility(View.GONE);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (goodListView.getVisibility() == View.INVISIBLE) {
                goodListView.setVisibility(View.VISIBLE);
            } else {
                // The positive button has a null listener and only closes the dialog; only the
                // negative button's listener calls finish.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定退出编辑")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }

                                }).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The footer is made visible on every scroll state change, and a new page is requested only
     * when scrolling stops with the footer row as the last visible item.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        moreView.setVisibility(View.VISIBLE);
        // The footer sits at position count, just after the data rows. With 15 rows, a first
        // visible item of 8 and 8 visible items, onScroll sets lastItem to 15, which equals count
        // once scrolling is idle.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            Log.i("goodslistmain", "拉到最底部");
            // iPageNum is raised before sending; handler lowers it again if that page fails. This
            // path shows no progress dialog.
            if (status != 2) {
                iPageNum++;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strCustNo", "HZ-1");
                    jsonObject.put("strClassNo", "");
                    jsonObject.put("strBrandNo", "");
                    jsonObject.put("iQueryType", 0);
                    jsonObject.put("strCondition", queryText);
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);
                    jsonObject.put("strToken", "");
                    new AppNet(handler).requestNet(jsonObject, "GetGdsList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Phase 2 means every row of the query is already loaded, so only a toast is
                // shown.
                moreView.setVisibility(View.GONE);
                Toast.makeText(BarcodeLabel.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Records the index of the last visible row, the footer included, for onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
