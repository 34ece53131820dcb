/*
 * Runs a vendor-return screen as a dialog. Return lines kept in the local database are shown
 * grouped by vendor, goods are searched on the server and opened in a ReturnGoodsInfo dialog, and
 * all groups are sent as return orders in one request. Three parallel lists, groupList, childList
 * and childListStr, share one index per vendor group and must be changed together; initData
 * rebuilds them from DatabaseDao.readVendor. A search goes out through onEditTextSubmit to
 * handler, which opens a single match directly or fills the paged result list, and scrolling to
 * the footer asks searchHandler for the next page of 15. ReturnGoodsInfo reports back through
 * handler, which reloads the groups, and submitHandler clears the stored lines and closes the
 * dialog once the server accepts the orders.
 */
package returngood;

import adapter.ExpandListAdapter;
import adapter.SearchListAdapter;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

/**
 * Implements both the click and the scroll listener, so one instance serves the title buttons and
 * the paged search list.
 */
public class VendorReturn extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {

    TextView left_tv, middle_tv, right_tv,tui_money;
    Spinner searchtype;
    ExpandableListView expandListView;
    ExpandListAdapter expandAdapter;
    ArrayList<String> groupList;
    ArrayList<ArrayList<ShowGoodsInfo>> childList;
    /**
     * Holds, for each group, the goodsNo plus styleNo key of every item at the same position as in
     * childList, so the two indexes of a found key pick the stored item.
     */
    ArrayList<ArrayList<String>> childListStr;
    BaseApp baseApp;
    private DatabaseDao databaseDao;
    /**
     * Set by a key lookup and reset to false once the goods dialog is opened, so each lookup
     * starts clear.
     */
    private boolean isHave = false;
    ShowGoodsInfo showGoodsInfo;
    boolean checkClick = false;
    int selectIndex = 0;
    /**
     * Running total, rebuilt from zero by showMoney.
     */
    float tuiMoney = 0;
    Context context;
    /**
     * Besides showing progress, whether it is showing decides if a new search or submit may start,
     * so a second one is dropped while a request is pending.
     */
    ProgressDialog progressDialog;

    /**
     * Opened on the "cksettings" store; submit reads the depot number under "tuiNo" and the status
     * switch "dj_twelve" from it.
     */
    SharedPreferences sp;
    //声明SharedPreferences保存搜索类型
    SharedPreferences typeSp;

    // 搜索框
    ClearEditText edit_query;
    SearchListAdapter searchListAdapter;
    /**
     * Static, so the value is shared by every instance; it is sent as iQueryType and saved under
     * the "vendor" key whenever the spinner changes.
     */
    public static int searchNum = 2;// 0:扫描商品；1:名称；2：条码；3：货号； 4：拼音首字母
    /**
     * Backing list of SearchListAdapter; prepareData and loadMoreData fill it, and it is emptied
     * whenever the search is reset.
     */
    ArrayList<ShowGoodsInfo> searchList;
    int iPageNum = 1;// 查询页码--商品搜索
    int iPageCount = 1;// 总页数
    ListView searchListView;
    /**
     * Footer row of the result list, made visible while a page may be loading and hidden once it
     * arrives or no more rows remain.
     */
    private View moreView;
    private int lastItem; //最后一条可见数据的位置
    /**
     * Number of result rows loaded so far, compared with lastItem and iRowCount to decide whether
     * another page is requested.
     */
    private int count;

    /**
     * The context is kept for preferences, the database helper, dialogs and starting the login
     * screen.
     */
    public VendorReturn(Context context, int style) {
        super(context, style);
        this.context = context;

    }

    /**
     * Order matters: initSearch creates typeSp and edit_query, which init reads when it restores
     * the spinner, and initData needs the lists and adapter that init builds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verdon_return);

        // A fresh BaseApp instance is used here for its helpers readJsonResult, getJson, playMusic
        // and outTimeLogin.
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sp = context.getSharedPreferences("cksettings", 0);
        initSearch();
        init();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Wires the search box and the paged result list. Each listener here resets iPageNum,
     * iPageCount and iRowCount before it acts, so paging restarts from the first page.
     */
    public void initSearch() {

        searchList = new ArrayList<ShowGoodsInfo>();
        searchListView = (ListView) findViewById(R.id.moregoods);
        edit_query = (ClearEditText) findViewById(R.id.edit_query);
        typeSp = context.getSharedPreferences("vendor", context.MODE_PRIVATE);

        moreView = getLayoutInflater().inflate(R.layout.load, null);
        //适配器
        searchListAdapter = new SearchListAdapter(context, searchList);
        // The footer is added before the adapter is set; a click on it arrives with a position
        // equal to searchList.size(), which the item click handler ignores.
        searchListView.addFooterView(moreView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);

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
                // Emptying the box, by the user or by code that calls setText(""), resets paging,
                // drops the results and shows the grouped list again.
                if (s.toString().equals("")) {
                    iPageNum = 1;
                    iPageCount = 1;
                    iRowCount = 0;
                    searchList.clear();
                    searchListAdapter.notifyDataSetChanged();
                    searchListView.setVisibility(View.GONE);
                    expandListView.setVisibility(View.VISIBLE);
                }
            }
        });
        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                // A null event comes from the keyboard's action button, and that path submits even
                // an empty query. The Enter key path checks for empty text first and reacts only
                // on key release, so one press sends one query.
                if (event == null) {
                    expandListView.setVisibility(View.INVISIBLE);
                    onEditTextSubmit(edit_query.getText().toString());
                }

                else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if ((edit_query.getText().toString()).equals("")) {
                        Toast.makeText(context, "查询条件不能为空", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        expandListView.setVisibility(View.INVISIBLE);
                        onEditTextSubmit(edit_query.getText().toString());
                    }
                }

                // Returning true consumes every editor action, including Enter key-down, so the
                // box never handles them itself.
                return true;
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Skips the footer row, whose position is one past the last result.
                if (position >= searchList.size()) {
                    return;
                }
                showGoodsInfo = searchList.get(position);

                // Clearing the box below also fires the text watcher, which shows the grouped list
                // again behind the goods dialog.
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);

                edit_query.setText("");
                edit_query.requestFocus();

                // Looks up the picked goods by its goodsNo plus styleNo key; goodsNo "A1" with
                // styleNo "07" gives "A107". A hit replaces the search row with the stored item at
                // the same group and item index, so the dialog edits the line already in the list.
                for (ArrayList<String> strings : childListStr) {
                    if (strings.contains(showGoodsInfo.getGoodsNo()
                            + showGoodsInfo.getStyleNo())) {
                        isHave = true;
                        showGoodsInfo = childList.get(
                                childListStr.indexOf(strings)).get(
                                strings.indexOf(showGoodsInfo.getGoodsNo()
                                        + showGoodsInfo.getStyleNo()));
                        break;
                    }
                }
                // The two branches differ only in the first boolean passed to ReturnGoodsInfo,
                // which carries whether the lookup found the goods among the stored lines.
                if (isHave) {

                    ReturnGoodsInfo chuInfo = new ReturnGoodsInfo(
                            context, R.style.selectUserDialog, handler,
                            showGoodsInfo, true, true);
                    chuInfo.show();
                } else {

                    ReturnGoodsInfo chuInfo = new ReturnGoodsInfo(
                            context, R.style.selectUserDialog, handler,
                            showGoodsInfo, false, true);
                    chuInfo.show();
                }
                isHave = false;

            }
        });
    }

    /**
     * Creates the three parallel group lists, binds the title views and the spinner, and sets the
     * tap and long-press delete handlers on the grouped list.
     */
    public void init() {
        groupList = new ArrayList<String>();
        childList = new ArrayList<ArrayList<ShowGoodsInfo>>();
        childListStr = new ArrayList<ArrayList<String>>();

        left_tv = (TextView) findViewById(R.id.main_left_tv);
        middle_tv = (TextView) findViewById(R.id.main_middle_tv);
        right_tv = (TextView) findViewById(R.id.main_right_tv);
        tui_money = (TextView) findViewById(R.id.tui_money);
        searchtype = (Spinner) findViewById(R.id.searchtype);
        expandListView = (ExpandableListView) findViewById(R.id.expandlist);
        middle_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        // Restores the saved search type and falls back to position 2; the resulting selection
        // event runs the listener below, which sets searchNum and the hint.
        searchtype.setSelection(typeSp.getInt("vendor",2));
        expandAdapter = new ExpandListAdapter(context, groupList, childList);
        expandListView.setAdapter(expandAdapter);
      //编辑器
        final SharedPreferences.Editor typeEditor = typeSp.edit();
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Positions 0 to 4 map one to one onto searchNum. Any other position leaves
                // searchNum unchanged but still writes it back.
                switch (position) {
                    case 0:
                        searchNum=0;
                        edit_query.setHint("请扫描商品");
                        break;
                    case 1:
                        searchNum=1;
                        edit_query.setHint("请输入商品名称");
                        break;
                    case 2:
                        searchNum=2;
                        edit_query.setHint("请扫描商品条码");
                        break;
                    case 3:
                        searchNum=3;
                        edit_query.setHint("请输入商品货号");
                        break;
                    case 4:
                        searchNum=4;
                        edit_query.setHint("请输入商品首字母");
                        break;
                }
                typeEditor.putInt("vendor", searchNum);
                typeEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        expandListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        checkClick = true;
                        // Tapping a stored line opens it for editing with the found flag set,
                        // since the item comes from childList itself.
                        ShowGoodsInfo showGoodsInfo = childList.get(groupPosition).get(
                                childPosition);
                        ReturnGoodsInfo chuInfo = new ReturnGoodsInfo(
                                context, R.style.selectUserDialog, handler,
                                showGoodsInfo, true, true);
                        chuInfo.show();

                        return true;
                    }
                });
        expandListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // A long press can land on a group header or on an item, and the packed
                        // position tells which.
                        String str = "";
                        ExpandableListView eListView = (ExpandableListView) parent;
                        long packedPos = eListView
                                .getExpandableListPosition(position);
                        final int groupPosition = ExpandableListView
                                .getPackedPositionGroup(packedPos);
                        final int childPosition = ExpandableListView
                                .getPackedPositionChild(packedPos);
                        // getPackedPositionChild gives -1 for a group row, so the message names
                        // the vendor of the group's first item instead of a single goods.
                        if (childPosition == -1) {
                            str = "确定删除厂商：" + childList.get(groupPosition).get(0).getVendorName() + "下的所有商品";
                        } else {
                            str = "确定删除商品：" + childList.get(groupPosition).get(childPosition).getSalename();
                        }
                        // The positive button, labelled cancel, does nothing; the delete runs from
                        // the negative button, labelled confirm.
                        new AlertDialog.Builder(context).setTitle("删除提示")
                                .setMessage(str)
                                .setPositiveButton("取消", null)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // A whole-group delete passes the group's first item with
                                        // 2 to updateVendor. It then removes the group from all
                                        // three parallel lists at the same index, so they stay
                                        // aligned.
                                        if (childPosition == -1) {
                                            databaseDao.updateVendor(
                                                    childList.get(groupPosition).get(
                                                            0), 2);
                                            groupList.remove(groupPosition);
                                            childList.remove(groupPosition);
                                            childListStr.remove(groupPosition);
                                        } else {
                                            // A single delete passes the item with 0 and removes
                                            // it from childList and childListStr at the same
                                            // positions. A group left empty is dropped from all
                                            // three lists, so no empty group remains for later
                                            // get(0) calls.
                                            databaseDao.updateVendor(
                                                    childList.get(groupPosition).get(
                                                            childPosition), 0);
                                            childList.get(groupPosition).remove(
                                                    childPosition);
                                            childListStr.get(groupPosition).remove(
                                                    childPosition);

                                            if (childList.get(groupPosition).size() == 0) {
                                                groupList.remove(groupPosition);
                                                childList.remove(groupPosition);
                                                childListStr.remove(groupPosition);
                                            }
                                        }
                                        // The view is refreshed and the total recomputed after
                                        // every delete.
                                        expandAdapter.notifyDataSetChanged();
                                        showMoney();
                                    }
                                }).show();

                        return true;
                    }
                });

    }
    /**
     * Rebuilds the three group lists from the database result, one group per inner list. Each
     * inner list must hold at least one item, since its first item supplies the group's vendor id.
     * Called at start and whenever ReturnGoodsInfo reports a change through handler.
     */
    public void initData() {
        childList.clear();
        childListStr.clear();
        groupList.clear();
        ArrayList<ArrayList<ShowGoodsInfo>> tempList = databaseDao
                .readVendor();
        for (ArrayList<ShowGoodsInfo> tingList : tempList) {
            ArrayList<String> strList = new ArrayList<String>();

            childList.add(tingList);
            groupList.add(tingList.get(0).getVendorId());
            for (ShowGoodsInfo showGoodsInfo : tingList) {
                // Keys line up with childList positions, which the lookups in the item click and
                // in handler rely on.
                strList.add(showGoodsInfo.getGoodsNo()
                        + showGoodsInfo.getStyleNo());
            }
            childListStr.add(strList);
        }
        expandAdapter.notifyDataSetChanged();
        showMoney();
    }
    @Override
    public void onClick(View v) {
        // Only the right title view is handled; a click on the middle one falls through the
        // switch.
        switch (v.getId()) {
            case R.id.main_right_tv:
                // Submitting needs at least one vendor group. A tap while a request is in flight
                // is dropped, so the orders are sent once.
                if (groupList.size() == 0) {
                    Toast.makeText(context, "没有可以提交的商品", Toast.LENGTH_SHORT)
                            .show();
                } else if (!progressDialog.isShowing()) {
                    submit();
                }
                break;
        }
    }

    // 商品查询结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Search replies arrive with AppNet.strWhat; any other code is checked against
            // ReturnGoodsInfo.sendHandler below.
            if (msg.what == AppNet.strWhat) {
                try {
                    // The progress dialog is dismissed first, so the next search or submit is not
                    // blocked whatever the reply holds.
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    Log.e("asdfa", "a" + str);
                    // Plain-text replies are checked before JSON parsing: one containing the
                    // network-state text is shown as it is, "0000" is reported as a connection
                    // failure, and "0001" opens the login screen.
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(context, 4);
                        BaseApp.showToast(context, str);

                    } else if (str.equals("0000")) {
                        baseApp.playMusic(context, 4);
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT)
                                .show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT)
                                .show();

                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        // A failed result resets paging and clears the result list. A
                        // login-timeout message then opens the login screen, and any other message
                        // is shown to the user.
                        if (!check) {
                            baseApp.playMusic(context, 4);
                            Log.i(BaseApp.INFOTAG + "搜索商品error",
                                    json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            iPageNum = 1;
                            iPageCount = 1;
                            iRowCount = 0;
                            searchList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);

                            if (strMsg.equals("登录超时")) {
                                Intent intent2 = new Intent(context,
                                        LoginActiity.class);
                                context.startActivity(intent2);
                            } else {
                                BaseApp.showToast(context, "查询失败(S):" + strMsg);
                            }

                        } else {
                            JSONArray array;
                            // Total pages and rows come from this first page and are later
                            // compared with count to stop paging.
                            iPageCount = json.getInt("iPageCount");
                            iRowCount = json.getInt("iRowCount");
                            Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数"
                                    + iPageCount);
                            array = json.getJSONArray("jsonGds");
                            Log.e(BaseApp.INFOTAG + "搜索返回的结果数",
                                    array.length() + "");
                            // 读取扫描更多商品的返回数量
                            if (array.length() == 1) {
                                // With exactly one match, the goods dialog opens directly after
                                // the same key lookup as a list pick, and the box is cleared for
                                // the next entry.
                                baseApp.playMusic(context, 5);
                                edit_query.setText("");
                                searchListView.setVisibility(View.INVISIBLE);
                                Log.i(BaseApp.INFOTAG + "单个商品信息", array + "");
                                JSONObject jsonObject = array.getJSONObject(0);
                                showGoodsInfo = new ShowGoodsInfo();
                                showGoodsInfo.setGoodsNo(jsonObject
                                        .getString("cGNo"));
                                showGoodsInfo.setSalename(jsonObject
                                        .getString("cGName"));
                                showGoodsInfo.setSaleNum(jsonObject
                                        .getString("cGNum"));
                                showGoodsInfo.setGoodsSize(jsonObject
                                        .getString("cModel"));
                                showGoodsInfo.setOne_danwei(jsonObject
                                        .getString("cBasicUnit"));
                                showGoodsInfo.setOne_price(Float
                                        .parseFloat(jsonObject
                                                .getString("cWPrice")));
                                showGoodsInfo.setTwo_price(Float
                                        .parseFloat(jsonObject
                                                .getString("cBPrice")));
                                showGoodsInfo.setTwo_count((float) jsonObject
                                        .getDouble("cContent"));
                                showGoodsInfo.setTwo_danwei(jsonObject
                                        .getString("cBigUnit"));
                                showGoodsInfo.setSaleNum(jsonObject
                                        .getString("cGNum"));
                                showGoodsInfo.setStyleNo(jsonObject
                                        .getString("cStyleNo"));
                                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                                showGoodsInfo.setVendorId(jsonObject.getString("cProviderNo"));
                                showGoodsInfo.setVendorName(jsonObject.getString("cProviderName"));
                                for (ArrayList<String> strings : childListStr) {
                                    if (strings.contains(showGoodsInfo
                                            .getGoodsNo()
                                            + showGoodsInfo.getStyleNo())) {
                                        isHave = true;
                                        showGoodsInfo = childList.get(
                                                childListStr.indexOf(strings))
                                                .get(strings.indexOf(showGoodsInfo.getGoodsNo()
                                                        + showGoodsInfo.getStyleNo()));
                                        break;
                                    }
                                }
                                if (isHave) {
                                    ReturnGoodsInfo chuInfo = new ReturnGoodsInfo(
                                            context, R.style.selectUserDialog, handler,
                                            showGoodsInfo, true, true);
                                    chuInfo.show();
                                } else {
                                    ReturnGoodsInfo chuInfo = new ReturnGoodsInfo(
                                            context, R.style.selectUserDialog, handler,
                                            showGoodsInfo, false, true);
                                    chuInfo.show();
                                }
                                isHave = false;

                            } else if (array.length() == 0) {
                                // No match plays a different sound, shows a toast and clears the
                                // box.
                                baseApp.playMusic(context, 2);
                                Toast.makeText(context, "没有找到该商品",
                                        Toast.LENGTH_SHORT).show();
                                edit_query.setText("");
                                searchListView.setVisibility(View.INVISIBLE);
                            } else {
                                // Two or more matches fill the paged result list; with 15 rows per
                                // page, a full first page leaves room to scroll for more.
                                baseApp.playMusic(context, 3);
                                moreView.setVisibility(View.VISIBLE);
                                prepareData(array);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(context, LoginActiity.class);
                    context.startActivity(intent);
                }

            } else if (msg.what == ReturnGoodsInfo.sendHandler) {
                // ReturnGoodsInfo sends this code after it changes the stored lines, so the groups
                // and the total are reread from the database.
                initData();
            }
        }
    };

    /**
     * Builds one order per vendor group and sends them all in a single AddROutDepot request. For
     * two groups of 3 and 1 items, jsonOrders holds two entries whose jsonOutDetail arrays have 3
     * and 1 lines. The progress dialog shown before the request is what onClick checks when it
     * drops a second tap.
     */
    public void submit() {
        try {
            AppNet appNet = new AppNet(submitHandler);
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Log.e("childList", "childSize:" + childList.size());

            for (int i = 0; i < childList.size(); i++) {
                ArrayList<ShowGoodsInfo> showGoodList = childList.get(i);
                ShowGoodsInfo showGoodsInfo = showGoodList.get(0);

                JSONObject jsonChild = new JSONObject();
                JSONObject jsonHead = new JSONObject();
                JSONArray jsonGoodArray = new JSONArray();
                // The order time and the verify time share this value: the device clock in
                // milliseconds plus BaseApp.timeLong, written as /Date(ms+0800)/.
                long submitTime = System.currentTimeMillis()
                        + BaseApp.timeLong;
                // 单据时间
                jsonHead.put("cOrderDt", "/Date(" + submitTime + "+0800)/");
                // Each order takes its vendor number from the group's first item.
                jsonHead.put("cCustNo", showGoodsInfo.getVendorId());
                jsonHead.put("cDepNo",BaseApp.DEPNO);
                // An empty depot number is sent when no "tuiNo" setting is stored, and the same
                // value is repeated on each detail line.
                jsonHead.put("cDepotNo", sp.getString("tuiNo",""));
                jsonHead.put("cMkUserNo", BaseApp.LOGINNO);
                // A true "dj_twelve" setting chooses status 2 instead of the default 1.
                if (sp.getBoolean("dj_twelve", false)==true){
                    jsonHead.put("cOrderStatus", 2);
                }else {
                    jsonHead.put("cOrderStatus", 1);
                }
                jsonHead.put("cVerifyNo", BaseApp.LOGINNO);

                jsonHead.put("cVerifyDt", "/Date(" + submitTime + "+0800)/");
                jsonHead.put("cDeliveryNo", "");
                jsonHead.put("cInspectionNo", "");
                jsonHead.put("cSupplyMode", 1);

                for (int j = 0; j < showGoodList.size(); j++) {
                    ShowGoodsInfo showGoodsInfos = showGoodList.get(j);
                    JSONObject jsonGood = new JSONObject();
                    jsonGood.put("cGNo", showGoodsInfos.getGoodsNo());
                    jsonGood.put("cStyleNo", showGoodsInfos.getStyleNo());
                    // Quantity and price are the values edited in ReturnGoodsInfo; showMoney sums
                    // their products for the displayed total.
                    jsonGood.put("cReqNum", showGoodsInfos.getEditCountSingle());
                    jsonGood.put("cPrice", showGoodsInfos.getEditPrice());
                    jsonGood.put("cDepotNo", sp.getString("tuiNo",""));

                    jsonGoodArray.put(jsonGood);
                }
                jsonChild.put("jsonOutHead", jsonHead);
                jsonChild.put("jsonOutDetail", jsonGoodArray);

                jsonArray.put(jsonChild);
            }

            json.put("jsonOrders", jsonArray);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            progressDialog.setMessage("正在提交");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            appNet.requestNet(json, "AddROutDepot");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 退货提交结果
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == AppNet.strWhat) {

                try {
                    // Dismissing first lets the submit button work again, so a failed submit can
                    // be retried.
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    Log.e("str", "str  " + str);
                    // Unlike handler, this checks only "0000" before parsing the reply as JSON.
                    if (str.equals("0000")) {
                        Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        JSONArray array;
                        if (check) {
                            array = json.getJSONArray("jsonOrderIds");
                            Log.e("厂商退货服务器返回的数据", "str:" + array);
                            Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
                                    .show();

                            // On success the stored return lines are cleared by passing null and
                            // -1, and the dialog closes.
                            databaseDao.updateVendor(null, -1);
                            dismiss();
                        } else {
                            Log.i(BaseApp.INFOTAG + "获得分店信息",
                                    json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");

                            // A login timeout also closes the dialog after outTimeLogin. Other
                            // failures keep it open with the lines intact.
                            if (strMsg.equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录",
                                        Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                                dismiss();
                            } else {
                                BaseApp.showToast(context, "服务器错误(S)："
                                        + strMsg);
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
     * Sends the first page of a goods search to handler. It does nothing while the progress dialog
     * is showing, so a repeated Enter during a pending query is dropped. queryText keeps the
     * condition for later pages, because the box is cleared right after sending.
     */
    public void onEditTextSubmit(String barcode) {
        checkClick = false;
        if (!progressDialog.isShowing()) {
            try {
                queryText = barcode;
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject jobparent = new JSONObject();
                jobparent.put("strCompToken", BaseApp.UserSession);
                jobparent.put("strCustNo", "");
                jobparent.put("strClassNo", "");
                jobparent.put("strBrandNo", "");
                jobparent.put("iBillType", 5);
                jobparent.put("iQueryType", searchNum);
                jobparent.put("strCondition", barcode);
                // Fifteen rows per page; loadMoreData and the scroll check rely on the same page
                // size.
                jobparent.put("iPerPageRow", 15);
                jobparent.put("iPageNum", iPageNum);

                jobparent.put("strToken", "");

                AppNet appNet = new AppNet(handler);
                appNet.requestNet(jobparent, "GetGdsList");

                // Clearing the box fires the text watcher, which resets paging and empties
                // searchList, so rows from an earlier search do not mix with this one. The request
                // already holds its page number.
                edit_query.setText("");
                searchListView.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_query.getWindowToken(), 0); // 隐藏键盘
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums quantity times price over every stored line and shows the sum through
     * BaseApp.FloatToInt. For lines of 3 at 1.5 and 2 at 4.0 the sum is 12.5 before formatting.
     */
    public void showMoney(){
        tuiMoney = 0;
        for (int i = 0; i < childList.size(); i++) {
            for (int n = 0; n < childList.get(i).size(); n++) {
                tuiMoney = tuiMoney + childList.get(i).get(n).getEditCountSingle()* childList.get(i).get(n).getEditPrice();
            }
        }
        tui_money.setText(BaseApp.FloatToInt(tuiMoney) + "");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus is moved back to the search box on every key press.
        edit_query.requestFocus();
        // BACK undoes one level at a time. It resets the search, then closes a pending progress
        // dialog, or else brings back a hidden grouped list, or else asks before leaving when
        // lines exist and closes at once when none do.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (expandListView.getVisibility() == View.INVISIBLE) {
                expandListView.setVisibility(View.VISIBLE);
            } else {

                if (groupList.size() != 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("确定退出编辑")
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dismiss();
                                        }
                                    }).show();
                } else {
                    dismiss();
                }
            }
            return true;
        }
        // BACK is always consumed. Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    // 搜索商品（分页) start

    int iRowCount = 0;// 总行数--根据搜索得到
    String queryText = "";// 搜索框的值
    /**
     * Receives the second and later pages requested by onScrollStateChanged and appends them;
     * unlike handler, it has no progress dialog to dismiss.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == AppNet.strWhat) {

                JSONArray array;

                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);

                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试",
                                Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT)
                                .show();

                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            array = json.getJSONArray("jsonGds");
                            // Rows are appended, then the footer is hidden until the next scroll.
                            loadMoreData(array);
                            moreView.setVisibility(View.GONE);
                            Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                        } else {
                            baseApp.playMusic(context, 4);
                            BaseApp.showToast(context, "加载失败(S):" +json.getString("strMsg"));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Appends up to 15 rows from one page. Indexes past the end of a short page throw
     * JSONException, which is caught, so a last page of 7 adds 7 rows and the other 8 tries add
     * nothing. count is then set from searchList.size() for the next scroll check.
     */
    private void loadMoreData(JSONArray array) {
        count = searchListAdapter.getCount();
        int n = 0;
        for (int i = count; i < count + 15; i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(n);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setOne_danwei(jsonObject
                        .getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject
                        .getString("cWPrice")));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject
                        .getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject
                        .getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setVendorId(jsonObject.getString("cProviderNo"));
                showGoodsInfo.setVendorName(jsonObject.getString("cProviderName"));
                n++;
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        count = searchList.size();

        Log.e("count1", "count:" + count);
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the first page of a multi-match search and hides the grouped list. count is set to the
     * number of rows received, even when a row fails to parse and is skipped.
     */
    private void prepareData(JSONArray array) {
        searchListView.setVisibility(View.VISIBLE);
        expandListView.setVisibility(View.INVISIBLE);
        count = array.length();
        for (int i = 0; i < array.length(); i++) {
            showGoodsInfo = new ShowGoodsInfo();
            JSONObject jsonObject = null;
            try {
                jsonObject = array.getJSONObject(i);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject
                        .getString("cWPrice")));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject
                        .getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject
                        .getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                showGoodsInfo.setVendorId(jsonObject.getString("cProviderNo"));
                showGoodsInfo.setVendorName(jsonObject.getString("cProviderName"));
                searchList.add(showGoodsInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Jumps to the top of the new results and hides the footer until the user scrolls.
        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();
        moreView.setVisibility(View.GONE);
    }


    /**
     * Decides on each scroll state change whether to fetch the next page. With iRowCount 40, pages
     * are requested when count is 15 and when it is 30. At 40, count >= iRowCount, and only the
     * no-more-data toast shows after a second.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" +scrollState);

        Log.i("test", "count" + count +"   最后的行数"+ lastItem);

        // The footer is shown on every scroll state change and hidden again by the delayed task or
        // by the page handler.
        moreView.setVisibility(View.VISIBLE);
        //已加载数不小于总行数时 提示没有更多数据

        if (count>= iRowCount){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,"亲，没有更多数据了啊！",Toast.LENGTH_SHORT).show();
                    moreView.setVisibility(View.GONE);
                }
            },1000);

        }else {
            // lastItem equals count only when the footer, which sits at position count, is the
            // last visible row; with 15 rows, a first visible row of 8 and 8 visible rows give
            // lastItem 15. The request is made only once scrolling has stopped.
            if(lastItem == count &&scrollState == this.SCROLL_STATE_IDLE) {

                Log.i("goodslistmain", "拉到最底部");
                // The page number goes up before the request, and the reply does not roll it back.
                iPageNum++;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strCustNo", "");
                    jsonObject.put("strClassNo", "");
                    jsonObject.put("strBrandNo", "");
                    jsonObject.put("iBillType", 5);
                    jsonObject.put("iQueryType", searchNum);
                    jsonObject.put("strCondition", queryText);
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);

                    jsonObject.put("strToken", "");

                    AppNet appNet = new AppNet(searchHandler);
                    appNet.requestNet(jsonObject, "GetGdsList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Keeps lastItem current so onScrollStateChanged can tell when the footer row has come into
     * view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem + "\nvisibleItemCount="
                + visibleItemCount + "\ntotalItemCount" + totalItemCount);

        lastItem = firstVisibleItem+visibleItemCount-1;  // 最后一个可见项的位置

    }

    // 搜索商品（分页） end
}
