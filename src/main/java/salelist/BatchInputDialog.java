/*
 * Shows a dialog where the user types quantities for every color and size variant of one product,
 * in pack and single units, and saves them into a locally stored order (Kaidan) through
 * DatabaseDao. The constructor stores its inputs, and onCreate then runs init, which binds the
 * views and builds the adapter with its count callback. In edit mode init also loads the rows
 * already staged for this product. init ends by calling getMultiStyleGoods, which posts a network
 * request. Its reply reaches handler, which fills originalList and calls sortGoods to group the
 * rows by color or size into three index-aligned lists shared with the adapter. submit then splits
 * those rows into insert, update and delete lists, writes them, and notifies the caller through
 * updateHandler.
 */
package salelist;

import adapter.BatchExpandAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.ShowGoodsDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.BatchInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.GoodCount;
import model.InputEditText;
import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量输入款色尺码
 */
public class BatchInputDialog extends Dialog implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Expandable list whose groups are the color or size labels and whose children are the
     * individual variants.
     */
    private ExpandableListView goodsList;
    private TextView fanhui, save, goodname, gnum, barcode, sortColor, sortSize;
    private TextView cangku_one, cangku_two;
    private TextView one_info, two_info, one_danwei, two_danwei;
    private TextView count_tv, countSingle_tv;
    /**
     * Receives focus at start, after each count change and before the save prompt, which moves
     * focus away from the price and count inputs.
     */
    private InputEditText focusEdit;
    private InputEditText editprice;
    //数据
    private ArrayList<String> itemList;
    /**
     * Together with itemList and itemItemList, this list forms one index-aligned set: group i has
     * label itemList.get(i), rows itemItemList.get(i) and totals countList.get(i). The adapter is
     * built on these exact list objects, so they are only cleared and refilled, never reassigned.
     */
    private ArrayList<GoodCount> countList;
    /**
     * Child rows for each group, in the same order as itemList.
     */
    private ArrayList<ArrayList<ShowGoodsInfo>> itemItemList;
    /**
     * Built once in init over the shared lists; every regrouping or depot change ends with
     * notifyDataSetChanged on it.
     */
    private BatchExpandAdapter adapter;
    private Context context;
    private DatabaseDao dataBaseDao;
    private BaseApp baseApp;
    private ShowGoodsInfo showGoodsInfo;
    private GestureDetector detector;
    private ProgressDialog progressDialog;
    private String progressMsg;
    private Handler updateHandler;//更新显示窗口
    private SharedPreferences sp;

    /**
     * Order header being filled; a kdno of 0 makes submit treat it as a new order and allocate a
     * number.
     */
    private Kaidan kaidan;
    // 排序方法 1尺码 0颜色
    private int sortType = 0;
    // 仓库类型 0出货仓 1送货仓
    private int depotType = 0;
    // 是否是编辑暂存商品
    private boolean isEdit = false;
    /**
     * Rows already stored for this product in this order, read only in edit mode and marked with
     * isStaging 1.
     */
    private ArrayList<ShowGoodsInfo> stagingList;
    /**
     * Parallel to stagingList, one key per row made of the goods number followed by the style
     * number; the network handler looks up staged rows by a key's position here.
     */
    private ArrayList<String> stagingStrList;
    /**
     * Every variant returned by the server, in response order; reset at each request and regrouped
     * by sortGoods.
     */
    private ArrayList<ShowGoodsInfo> originalList;
    private String stagingDepot = "";
    /**
     * Rebuilt on each submit: rows to update (already staged), rows to insert (new) and rows to
     * delete (staged but set to zero).
     */
    private ArrayList<ShowGoodsInfo> finalUpdateList;
    private ArrayList<ShowGoodsInfo> finalInsertList;
    private ArrayList<ShowGoodsInfo> finalDeleteList;

    /**
     * Only stores arguments and creates helpers, since the views exist only after onCreate. With
     * isEdit true, init loads staged rows for this product, and updateHandler receives a message
     * once a save succeeds.
     */
    public BatchInputDialog(Context context, int theme, ShowGoodsInfo showGoodsInfo, Kaidan kaidan, Handler updateHandler, boolean isEdit) {
        super(context, theme);
        this.context = context;
        this.showGoodsInfo = showGoodsInfo;
        this.kaidan = kaidan;
        this.isEdit = isEdit;
        this.updateHandler = updateHandler;
        baseApp = new BaseApp();
        // Preferences file holding the two depots: outNo and outName for the shipping depot,
        // songNo and songName for the delivery depot.
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        // A spinner that is shown and hidden only through progressHandler messages.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        dataBaseDao = new DatabaseDao(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batchinputdialog);
        detector = new GestureDetector(context, this);
        init();
    }

    /**
     * Must run after setContentView, because it looks up views. It fills the header, wires
     * listeners, builds the adapter, loads staged rows in edit mode, and only then starts the
     * network request that populates the list.
     */
    public void init() {
        fanhui = (TextView) findViewById(R.id.fanhui);
        save = (TextView) findViewById(R.id.save);
        goodname = (TextView) findViewById(R.id.goodname);
        gnum = (TextView) findViewById(R.id.gnum);
        barcode = (TextView) findViewById(R.id.barcode);
        sortColor = (TextView) findViewById(R.id.sort_color);
        sortSize = (TextView) findViewById(R.id.sort_size);
        cangku_one = (TextView) findViewById(R.id.cangku_one);
        cangku_two = (TextView) findViewById(R.id.cangku_two);
        one_info = (TextView) findViewById(R.id.one_info);
        two_info = (TextView) findViewById(R.id.two_info);
        one_danwei = (TextView) findViewById(R.id.one_danwei);
        two_danwei = (TextView) findViewById(R.id.two_danwei);
        save = (TextView) findViewById(R.id.save);
        count_tv = (TextView) findViewById(R.id.count);
        countSingle_tv = (TextView) findViewById(R.id.countSingle);
        editprice = (InputEditText) findViewById(R.id.editprice);
        focusEdit = (InputEditText) findViewById(R.id.focus);
        goodsList = (ExpandableListView) findViewById(R.id.goodsList);
        // 设置对应的值
        goodname.setText(showGoodsInfo.getSalename());

        // An empty goods number or barcode hides its row instead of showing just the prefix.
        if (!showGoodsInfo.getSaleNum().equals("")) {
            gnum.setText("货号：" + showGoodsInfo.getSaleNum());
        } else {
            gnum.setVisibility(View.GONE);
        }
        if (!showGoodsInfo.getBarcode().equals("")) {
            barcode.setText("条码：" + showGoodsInfo.getBarcode());
        } else {
            barcode.setVisibility(View.GONE);
        }

        // The starting price comes from the product; in edit mode it is overwritten by the price
        // stored on the first staged row.
        editprice.setText(showGoodsInfo.getOne_price() + "");
        focusEdit.requestFocus();
        one_danwei.setText(showGoodsInfo.getOne_danwei());
        // When the product has no second unit (two_count of 0 or less), the second unit label and
        // the pack total are hidden.
        if (showGoodsInfo.getTwo_count() > 0) {
            two_danwei.setText(showGoodsInfo.getTwo_danwei());
        } else {
            two_danwei.setVisibility(View.INVISIBLE);
            count_tv.setVisibility(View.INVISIBLE);
        }
        cangku_one.setText(sp.getString("outName", ""));
        cangku_two.setText(sp.getString("songName", ""));
        // 控件监听器
        cangku_one.setOnClickListener(this);
        cangku_two.setOnClickListener(this);
        sortColor.setOnClickListener(this);
        sortSize.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        save.setOnClickListener(this);

        // 初始化数据
        itemList = new ArrayList<String>();
        // Fresh lists for each init; the adapter below takes these same instances.
        countList = new ArrayList<GoodCount>();
        itemItemList = new ArrayList<ArrayList<ShowGoodsInfo>>();
        finalUpdateList = new ArrayList<ShowGoodsInfo>();
        finalInsertList = new ArrayList<ShowGoodsInfo>();
        finalDeleteList = new ArrayList<ShowGoodsInfo>();

        // 加载到布局
        adapter = new BatchExpandAdapter(context, itemList, countList, itemItemList, 0, new BatchInput() {

            // Called back for one child edit. Type 0 stores an integer pack count, and any other
            // type stores a float single count. The code then sums every child of that group into
            // its GoodCount, and sums every group for the header. Example: children 2 and 3 make
            // the group 5, and groups 5 and 4 show a header of 9.
            @Override
            public void updateCount(int type, int groupPosition, int childPosition, int count, float countSingle) {
                Log.e("更新界面", "更新界面");
                ShowGoodsInfo goodInfo = itemItemList.get(groupPosition).get(childPosition);
                if (type == 0) {
                    goodInfo.setEditCount(count);
                } else {
                    goodInfo.setEditCountSingle(countSingle);
                }
                // 获取对应组的GoodCount对象。更新成总数
                GoodCount goodCount = countList.get(groupPosition);
                // Totals are recomputed from scratch rather than adjusted by the difference, so
                // they stay right whatever the previous value was.
                int count_total = 0;
                float countSingleTotal = 0;
                for (ShowGoodsInfo goodInfoCount : itemItemList.get(groupPosition)) {
                    count_total += goodInfoCount.getEditCount();
                    countSingleTotal += goodInfoCount.getEditCountSingle();
                }
                goodCount.setCount(count_total);
                goodCount.setCountSingle(countSingleTotal);
                // 更新头部总数量
                count_total = 0;
                countSingleTotal = 0;
                for (GoodCount goodCountItem : countList) {
                    count_total += goodCountItem.getCount();
                    countSingleTotal += goodCountItem.getCountSingle();
                }
                count_tv.setText(count_total + "");
                countSingle_tv.setText(countSingleTotal + "");
                // 焦点
                focusEdit.requestFocus();
            }
        });
        // The lists are still empty here; rows appear only after the network reply runs sortGoods.
        goodsList.setAdapter(adapter);
        // 如果是编辑需要计算之前输入的商品
        if (isEdit) {
            // In edit mode the staged rows set the price, depot and grouping mode from their first
            // row, so that sortGoods and submit start from what was saved.
            stagingStrList = new ArrayList<String>();
            // 查询对应的暂存商品
            stagingList = dataBaseDao.readGoodsData(showGoodsInfo.getGoodsNo(), kaidan.getKdno());
            // Marks each staged row so that submit later routes it to update or delete, and
            // records its key for matching against server variants.
            for (ShowGoodsInfo goodsInfo : stagingList) {
                goodsInfo.setIsStaging(1);
                stagingStrList.add(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo());
            }
            // 获取出货仓还是送货仓
            String localDepot = stagingList.get(0).getSendType();
            // The depot becomes delivery (1) only if the first row's stored depot number equals
            // songNo; otherwise it stays the shipping depot (0).
            editprice.setText(stagingList.get(0).getEditPrice() + "");
            if (sp.getString("songNo", "").equals(localDepot)) {
                depotType = 1;
            }
            sortType = stagingList.get(0).getSortType();
        }
        // Must come last, because the reply handler reads stagingStrList, isEdit and the shared
        // lists prepared above.
        getMultiStyleGoods();
    }

    /**
     * 获取多颜色码
     */
    public void getMultiStyleGoods() {
        // Clears originalList, shows the spinner via message 1, and asks the server for this
        // product's variants. Both depot numbers are sent, and the stock of each depot comes back
        // in the reply read by handler. A JSONException only prints its stack trace, and then no
        // request is sent.
        try {
            originalList = new ArrayList<ShowGoodsInfo>();
            AppNet appNet = new AppNet(handler);
            progressMsg = "正在获取信息";
            progressHandler.sendEmptyMessage(1);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("strGNo", showGoodsInfo.getGoodsNo());
            jsonObject.put("strDepotNo1", sp.getString("outNo", ""));
            jsonObject.put("strDepotNo2", sp.getString("songNo", ""));
            jsonObject.put("strCompToken", BaseApp.UserSession);
            jsonObject.put("strToken", "");
            appNet.requestNet(jsonObject, "GetGdsStyleList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the bar buttons: close, save with confirmation, depot switch and grouping
        // switch.
        switch (v.getId()) {
            case R.id.fanhui:
                dismiss();
                break;
            case R.id.save:
                focusEdit.requestFocus();
                // The button set as positive is the cancel one with no listener; the negative
                // button labelled 确认 runs submit.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认保存?").setPositiveButton("取消", null).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                }).show();
                break;
            case R.id.cangku_one:
                // Switching depot keeps the entered counts; sortDepot only recolors the buttons
                // and stamps the new depotType onto every row.
                if (depotType != 0) {
                    depotType = 0;
                    sortDepot();
                }
                break;
            case R.id.cangku_two:
                if (depotType != 1) {
                    depotType = 1;
                    sortDepot();
                }
                break;
            case R.id.sort_color:
            case R.id.sort_size:
                // Maps the tapped button to 1 for size or 0 for color. The confirm is needed
                // because sortGoods(true) zeroes every entered count; choosing the mode already
                // active changes nothing.
                final int newSort = v.getId() == R.id.sort_size ? 1 : 0;
                new AlertDialog.Builder(context).setTitle("提示").setMessage("切换方式，会导致已输入的数量清0，是否切换").setPositiveButton("否", null).setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (newSort == 1 && sortType != 1) {
                            sortType = 1;
                            sortGoods(true);
                        } else if (newSort == 0) {
                            if (sortType != 0) {
                                sortType = 0;
                                sortGoods(true);
                            }
                        }
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出？").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            }).setPositiveButton("取消", null).show();
            return true;
        }
        // Back closes the dialog only through the confirm. Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进行提交
     */
    public void submit() {
        // Each save starts from empty lists, so a retried save does not double any row.
        finalUpdateList.clear();
        finalInsertList.clear();
        finalDeleteList.clear();

        try {
            // A price that is not a number throws NumberFormatException, which the catch at the
            // end only logs, so nothing is saved and no message appears.
            float price = Float.parseFloat(editprice.getText().toString());
            // A price of zero or less blocks the save and points the user to the gift mode
            // instead.
            if (price <= 0) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("赠送商品请从暂存商品界面点击键盘左上角就可以打开赠送模式，输入赠送商品").setPositiveButton("确认", null).show();
            } else {
                String sendType;
                // 出货仓
                if (depotType == 0) {
                    // The chosen depot's number is stored on each saved row as its send type.
                    sendType = sp.getString("outNo", "");
                } else {
                    sendType = sp.getString("songNo", "");
                }
                // Routes every child row. A staged row set to 0 is deleted, a staged row at 3 is
                // updated, and a new row at 2 is inserted.
                for (int i = 0; i < itemList.size(); i++) {
                    for (ShowGoodsInfo goodInfo : itemItemList.get(i)) {
                        // Rows with both counts zero are left out of the write; a staged one is
                        // deleted.
                        if (goodInfo.getEditCountSingle() == 0 && goodInfo.getEditCount() == 0) {
                            if (goodInfo.getIsStaging() == 1) {
                                finalDeleteList.add(goodInfo);
                            }
                            continue;
                        }
                        // Every kept row gets the same price and depot, and is marked as an
                        // ordinary, non-promotion item.
                        goodInfo.setEditPrice(price);
                        goodInfo.setSendType(sendType);
                        goodInfo.setGoods_type(0);
                        goodInfo.setIsPromotion(0);
                        if (goodInfo.getIsStaging() == 1) {
                            finalUpdateList.add(goodInfo);
                        } else {
                            finalInsertList.add(goodInfo);
                        }
                    }
                }

                // In edit mode an all-zero entry still passes, so the dialog closes and the caller
                // is notified; any staged rows set to zero are deleted.
                if (finalUpdateList.size() == 0 && (finalInsertList.size() == 0) && !isEdit) {
                    // Outside edit mode, nothing to insert or update means nothing is written and
                    // the dialog stays open.
                    Toast.makeText(context, "没有商品输入数量", Toast.LENGTH_SHORT).show();
                } else {
                    for (ShowGoodsInfo goodInfo : finalInsertList) {
                        Log.i("插入", "颜色：" + goodInfo.getGoodsColor() + " 尺码：" + goodInfo.getGoodsChima() + " 大包装数量:" + goodInfo.getEditCount() + " 小包装数量:" + goodInfo.getEditCountSingle());
                    }
                    for (ShowGoodsInfo goodInfo : finalUpdateList) {
                        Log.i("更新", "颜色：" + goodInfo.getGoodsColor() + " 尺码：" + goodInfo.getGoodsChima() + " 大包装数量:" + goodInfo.getEditCount() + " 小包装数量:" + goodInfo.getEditCountSingle());
                    }
                    // Deletions run only in edit mode and address each staged row by its strTime
                    // within this order.
                    if (isEdit) {
                        for (ShowGoodsInfo goodInfo : finalDeleteList) {
                            Log.i("删除", "颜色：" + goodInfo.getGoodsColor() + " 尺码：" + goodInfo.getGoodsChima() + " 大包装数量:" + goodInfo.getEditCount() + " 小包装数量:" + goodInfo.getEditCountSingle());
                            dataBaseDao.deleteGoodsData(goodInfo.getStrTime(), kaidan.getKdno());
                        }
                    }
                    // A new order gets its header fields and a fresh number from getKdNo before
                    // writeData, so the inserted rows carry that number. An existing order
                    // refreshes the same header fields, inserts new rows and updates staged ones.
                    if (kaidan.getKdno() == 0) {
                        kaidan.setComname(GoodsListMain.userType);
                        kaidan.setSaletype(GoodsListMain.saleType == 0 ? "批发单" : "零售单");
                        kaidan.setSaleTypeNum(GoodsListMain.saleType);
                        kaidan.setSaleno(BaseApp.LOGINNO);
                        kaidan.setComNo(GoodsListMain.userno);
                        Date date = new Date();
                        // The sale date is stored as year-month-day text.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        kaidan.setSaletime(format.format(date));
                        kaidan.setKdno(dataBaseDao.getKdNo());
                        // 保存数据
                        dataBaseDao.writeData(finalInsertList, kaidan);
                    } else {
                        kaidan.setComname(GoodsListMain.userType);
                        kaidan.setSaletype(GoodsListMain.saleType == 0 ? "批发单" : "零售单");
                        kaidan.setSaleTypeNum(GoodsListMain.saleType);
                        kaidan.setSaleno(BaseApp.LOGINNO);
                        kaidan.setComNo(GoodsListMain.userno);
                        Date date = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        kaidan.setSaletime(format.format(date));
                        // 进行数据的插入，更新
                        dataBaseDao.writeData(finalInsertList, kaidan);
                        dataBaseDao.updateGoodsData(finalUpdateList);
                    }
                    // 更新界面的操作
                    Message msg = new Message();
                    // The message carries the order number so the receiver of updateHandler can
                    // refresh that order; the dialog closes right after.
                    msg.what = ShowGoodsDialog.handleWhat;
                    msg.obj = kaidan.getKdno();
                    updateHandler.sendMessage(msg);
                    dismiss();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对商品按照颜色，尺码进行分组
     *
     * @param changeType 是否切换排序方式
     */
    public void sortGoods(boolean changeType) {
        // Cleared in place because the adapter holds these list objects.
        itemList.clear();
        countList.clear();
        itemItemList.clear();
        // 按颜色排序
        if (sortType == 0) {
            // Highlights the active grouping button, here color.
            sortColor.setBackgroundResource(R.color.qamaster_orange);
            sortColor.setTextColor(Color.parseColor("#ffffff"));
            sortSize.setBackgroundResource(R.color.title_color);
            sortSize.setTextColor(Color.parseColor("#ffa02c"));
            Log.e("originalList", "size:" + originalList.size());
            for (ShowGoodsInfo goodsInfo : originalList) {
                Log.e("count", "count: " + goodsInfo.getEditCount());
                Log.e("countSingle", "countSingle: " + goodsInfo.getEditCountSingle());
                // 如果不是编辑或者是切换排序方式就把编辑清空
                if (!isEdit || changeType) {
                    // Counts are zeroed when not editing or when the mode changes. On the first
                    // load in edit mode the staged rows keep their saved counts.
                    goodsInfo.setSortType(sortType);
                    goodsInfo.setDepotType(depotType);
                    goodsInfo.setEditCountSingle(0);
                    goodsInfo.setEditCount(0);
                }
                // 如果在既有列表中找不到该颜色的分组，则新建一个分组
                if (itemList.contains(goodsInfo.getGoodsColor())) {
                    // Groups follow the order in which a label first appears. Example: red, blue,
                    // red gives group red with two rows, then group blue with one.
                    int index = itemList.indexOf(goodsInfo.getGoodsColor());
                    itemItemList.get(index).add(goodsInfo);
                } else {
                    // 新建分组及分组下子项
                    itemList.add(goodsInfo.getGoodsColor());
                    ArrayList<ShowGoodsInfo> list = new ArrayList<ShowGoodsInfo>();
                    list.add(goodsInfo);
                    itemItemList.add(list);
                }
            }
        } else {
            // Same grouping as above, keyed on size instead of color.
            sortSize.setBackgroundResource(R.color.qamaster_orange);
            sortSize.setTextColor(Color.parseColor("#ffffff"));
            sortColor.setBackgroundResource(R.color.title_color);
            sortColor.setTextColor(Color.parseColor("#ffa02c"));

            for (ShowGoodsInfo goodsInfo : originalList) {
                // 如果不是编辑或者是切换排序方式就把编辑清空
                if (!isEdit || changeType) {
                    goodsInfo.setSortType(sortType);
                    goodsInfo.setDepotType(depotType);
                    goodsInfo.setEditCountSingle(0);
                    goodsInfo.setEditCount(0);
                }
                // 如果在既有列表中找不到该尺码的分组，则新建一个分组
                if (itemList.contains(goodsInfo.getGoodsChima())) {
                    int index = itemList.indexOf(goodsInfo.getGoodsChima());
                    itemItemList.get(index).add(goodsInfo);
                } else {
                    // 新建分组及分组下子项
                    itemList.add(goodsInfo.getGoodsChima());
                    ArrayList<ShowGoodsInfo> list = new ArrayList<ShowGoodsInfo>();
                    list.add(goodsInfo);
                    itemItemList.add(list);
                }
            }
        }
        Log.e("itemItemList", "size:" + itemItemList.size());
        // 循环遍历计算每个ListView中每个子项的数量和总数
        int count_total;
        float countSingle_total;
        // Builds one GoodCount per group, appended in group order so that countList stays aligned
        // with itemList.
        for (int i = 0; i < itemList.size(); i++) {
            count_total = 0;
            countSingle_total = 0;
            for (ShowGoodsInfo goodsInfo : itemItemList.get(i)) {
                count_total += goodsInfo.getEditCount();
                countSingle_total += goodsInfo.getEditCountSingle();
            }
            GoodCount goodCount = new GoodCount();
            goodCount.setCount(count_total);
            goodCount.setCountSingle(countSingle_total);
            countList.add(goodCount);
        }
        // 计算头部的总数量
        count_total = 0;
        countSingle_total = 0;
        // The header shows the sum of all group totals; after a mode switch both totals are 0.
        for (GoodCount goodCountItem : countList) {
            count_total += goodCountItem.getCount();
            countSingle_total += goodCountItem.getCountSingle();
        }
        count_tv.setText(count_total + "");
        countSingle_tv.setText(countSingle_total + "");
        // 首次加载时同步仓库显示，切换排序时只刷新列表
        if (!changeType) {
            // sortDepot also calls notifyDataSetChanged, so the list is refreshed on both
            // branches.
            sortDepot();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 适配仓库使用
     */
    public void sortDepot() {
        // 出货仓
        if (depotType == 0) {
            // Highlights the active depot button.
            cangku_one.setBackgroundResource(R.color.lanone);
            cangku_one.setTextColor(Color.parseColor("#ffffff"));
            cangku_two.setBackgroundResource(R.color.title_color);
            cangku_two.setTextColor(Color.parseColor("#007fff"));
        } else {
            cangku_two.setBackgroundResource(R.color.lanone);
            cangku_two.setTextColor(Color.parseColor("#ffffff"));
            cangku_one.setBackgroundResource(R.color.title_color);
            cangku_one.setTextColor(Color.parseColor("#007fff"));
        }
        // 更新对应ShowGoodsInfo里面的出货仓库
        for (int i = 0; i < itemItemList.size(); i++) {
            // Every row carries the selected depot so the adapter can show that depot's stock.
            for (ShowGoodsInfo showGoodsInfo : itemItemList.get(i)) {
                showGoodsInfo.setDepotType(depotType);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the AppNet reply, marked by what equal to AppNet.strWhat, and hides the spinner
     * first. A reply containing 网络状态 plays a sound and shows it. "0000" reports a failed
     * connection, and "0001" opens the login screen. Anything else is parsed as JSON.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                String str;
                try {
                    str = (String) msg.obj;
                    Log.e("str", "str:" + str);
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(context, 4);
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(context, 4);
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        // The success flag from readJsonResult picks the branch, and the parsed
                        // object is read with getJson after it.
                        boolean isSuccess = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (isSuccess) {
                            // Each element of jsonGdsStyle becomes a clone of the base product
                            // with its own style number, color and size. The stocks cStock1 and
                            // cStock2 are passed through floatDecimal.
                            JSONArray array = json.getJSONArray("jsonGdsStyle");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                ShowGoodsInfo goodsInfo = (ShowGoodsInfo) showGoodsInfo.clone();
                                goodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                                goodsInfo.setDepotType(sortType);
                                goodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                                goodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                                // In edit mode a variant that is already staged reuses the staged
                                // object, keeping its counts, isStaging flag and strTime with
                                // fresh stock. This lets submit update or delete it instead of
                                // inserting a duplicate.
                                if (isEdit && stagingStrList.contains(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo())) {
                                    ShowGoodsInfo stagingGoodsInfo = stagingList.get(stagingStrList.indexOf(goodsInfo.getGoodsNo() + goodsInfo.getStyleNo()));
                                    stagingGoodsInfo.setKucun_one(baseApp.floatDecimal(jsonObject.getDouble("cStock1")));
                                    stagingGoodsInfo.setKucun_two(baseApp.floatDecimal(jsonObject.getDouble("cStock2")));
                                    originalList.add(stagingGoodsInfo);
                                } else {
                                    goodsInfo.setKucun_one(baseApp.floatDecimal(jsonObject.getDouble("cStock1")));
                                    goodsInfo.setKucun_two(baseApp.floatDecimal(jsonObject.getDouble("cStock2")));
                                    originalList.add(goodsInfo);
                                }
                            }
                            // false keeps staged counts in edit mode and syncs the depot buttons.
                            sortGoods(false);
                        } else {
                            // On a failed query, 登录超时 sends the user to log in again; any other
                            // message closes the dialog and shows the server text.
                            baseApp.playMusic(context, 4);
                            Log.i(BaseApp.INFOTAG + "多颜色尺码查询:", json.getString("strMsg"));
                            String strMag = json.getString("strMsg");
                            if (strMag.equals("登录超时")) {
                                Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                                dismiss();
                            } else {
                                dismiss();
                                BaseApp.showToast(context, "查询失败(S):" + strMag);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 等待进度条的handler
     */
    Handler progressHandler = new Handler() {
        // A message of 1 shows the spinner with progressMsg; any other value dismisses it, as the
        // reply handler does with 2.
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
     * Returning true claims the down event, which a GestureDetector needs before it reports later
     * gestures such as flings.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only logs: a vertical travel of more than 100 pixels counts as a fling. Example: y from
        // 400 to 250 is 150, so "up" is logged. It returns false, so the event is not consumed.
        if (e1.getY() - e2.getY() > 100) {
            Log.e("onFling", "up");
        } else if (e2.getY() - e1.getY() > 100) {
            Log.e("onFling", "down");
        }
        Log.e("onFling", e1.getY() + "+" + e2.getY());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Scrolls, long presses, show presses and taps are ignored.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
