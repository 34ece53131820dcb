/*
 * Runs the goods-entry screen of a sales order: the user picks a customer, searches goods by scan,
 * name, barcode, item number or initials, adds or edits lines through dialogs, then settles and
 * prints the order. Search requests go out through AppNet, and replies arrive as messages on
 * handler for the first page and on searchHandler for later pages, which the scroll listener
 * requests. The default customer arrives on userHandler. Order lines live in the local database;
 * initData reloads them into list and recomputes the purchase and return totals after every dialog
 * result. Public static fields hold the current customer and search mode, and flags in
 * SharedPreferences decide which dialogs and request types are used.
 */
package salelist;

import adapter.GoodsListAdapger;
import adapter.SearchListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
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

import dialog.EditGoodsDialog;
import dialog.GivingInfoDialog;
import dialog.SaleTypeDialog;
import dialog.SelectUserDialog;
import dialog.SendTypeDialog;
import dialog.ShowGoodsDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import model.BatchTextView;
import model.GoodsListView;
import model.Kaidan;
import model.ShowGoodsInfo;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer.Command;
import printer.PrinterCommand;

import sortlistview.ClearEditText;

import uimain.KaidanMain;

/**
 * The activity is its own click listener for the title bar views and the batch toggle, and its own
 * scroll listener for paging the search result list.
 */
public class GoodsListMain extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    TextView left_tv;
    TextView middle_tv;
    // 结算
    TextView right_tv;
    // 下拉框
    Spinner searchtype;

    /**
     * Name of the current customer shown in left_tv. "请选择" together with userno "-" is the
     * no-customer state, and searching and settling refuse to run while userno is "-". These
     * fields are static, so they are shared by every instance and outlive any one of them; both
     * print methods reset them to the walk-in customer when they finish.
     */
    public static String userType = "请选择";
    public static String userno = "-";
    public static String userPhone = "";
    public static String wuliuNo = "";
    /**
     * Search mode sent as iQueryType. It always equals the spinner position from 0 to 4, and its
     * start value 2 matches the default position read from typeSp.
     */
    public static int searchNum = 2;
    public static String userAddress = "";
    /**
     * Either 0 or 1. It is set by the sale type dialog, by the dj_eleven flag, or from a stored
     * order's sale type number. With dj_twenty_one set, a value of 1 sends settlement to the
     * retail dialog.
     */
    public static int saleType = 0;

    /**
     * Header of the order being filled. A kdno of 0 means nothing is stored yet; a ShowGoodsDialog
     * result writes the assigned number back, and new lines then carry it.
     */
    Kaidan kaidan = null;

    GoodsListView listView;
    TextView gou_money, tui_money;
    /**
     * The "cksettings" preferences: the dj_* feature flags, print settings, contact lines and the
     * depot numbers outNo and songNo. The field is re-read after the batch toggle flips
     * dj_fourteen.
     */
    SharedPreferences sp;
    ArrayList<ShowGoodsInfo> list;
    GoodsListAdapger listAdapter;
    BaseApplication application;
    BaseHandler baseHandler;
    BaseApp baseApp;
    DatabaseDao databaseDao;
    ProgressDialog progressDialog;
    SharedPreferences typeSp;
    /**
     * Holds goodsNo + styleNo for each row of list at the same index. It is rebuilt only in
     * onEditTextSubmit, so reply handling and search item clicks compare against list as it stood
     * when the query was sent.
     */
    ArrayList<String> goodNoStr;
    int selectIndex = 0;
    /**
     * Purchase total (goods type 0) and return total (goods type 1) of the current order. They are
     * recomputed by initData and showMoney and read by the 58mm receipt.
     */
    float gouMoney = 0, tuiMoney = 0;

    /**
     * Scratch row reused by prepareData, by loadMoreData and by the handler path that builds a new
     * line in non-batch mode.
     */
    ShowGoodsInfo showGoodsInfo;
    private SimpleAdapter adapter;
    /**
     * 加载更多的控件
     */
    private View moreView;
    /**
     * 当前页码
     */
    int iPageNum = 1;
    /**
     * 总页数
     */
    int iPageCount = 1;
    /**
     * 判断分页加载的关键字
     */
    private int count;
    /**
     * Adapter position of the last visible row, footer included, as set by onScroll. The next page
     * is requested when it equals count.
     */
    private int lastItem;
    /**
     * True from the moment a next-page request is sent until searchHandler receives any reply.
     * This keeps repeated idle scroll events at the bottom from sending the same page twice.
     */
    private boolean loadingMore = false;
    private TextChange one_watcher;
    /**
     * 商品列表的切换
     */
    private BatchTextView batch_toggle;
    /**
     * Rows shown in searchListView. prepareData and loadMoreData append to it, and every search
     * reset empties it.
     */
    ArrayList<ShowGoodsInfo> searchList;
    /**
     * 搜索列表的ListView
     */
    ListView searchListView;
    SearchListAdapter searchListAdapter;
    /**
     * 搜索条件
     */
    String queryText = "";
    /**
     * Total number of matching rows reported by the first-page reply. searchHandler announces that
     * no data is left once count reaches it.
     */
    int iRowCount = 0;


    ClearEditText edit_query;
    private ArrayList<HashMap<String, String>> listData;

    /**
     * 临时的存放仓库
     */
    String temporaryDepot = "";
    /**
     * Receives the first-page search reply (AppNet.strWhat) and the results of the dialogs this
     * screen opens. Each dialog branch ends either by reloading the order from the database or by
     * starting a fresh one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowGoodsInfo editInfo;
            // Reply strings are checked in this order: text containing the network-status marker,
            // the code "0000" for a failed connection, the code "0001" for an expired login, and
            // otherwise a JSON body parsed by readJsonResult.
            if (msg.what == AppNet.strWhat) {
                try {
                    // onEditTextSubmit does not send while the progress dialog is showing, so it
                    // has to be dismissed first on every reply. If it stayed up, no further search
                    // could be sent.
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    Log.e("str", "str:" + str);
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(GoodsListMain.this, 4);
                        BaseApp.showToast(GoodsListMain.this, str);
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(GoodsListMain.this, 4);
                        Toast.makeText(GoodsListMain.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(GoodsListMain.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(GoodsListMain.this, LoginActiity.class);
                        startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            // iPageCount and iRowCount from this first page control the footer and
                            // the next-page test in onScrollStateChanged, and iRowCount also
                            // controls the no-more-data toast in searchHandler.
                            iPageCount = json.getInt("iPageCount");
                            iRowCount = json.getInt("iRowCount");
                            Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                            JSONArray array = json.getJSONArray("jsonGds");
                            Log.e(BaseApp.INFOTAG + "搜索返回的结果数", "" + array.length());
                            //有返回一个结果时
                            if (array.length() == 1) {
                                // Exactly one match is applied at once without showing the search
                                // list. No match shows a toast. Two or more matches fill the
                                // search list so the user can pick one.
                                baseApp.playMusic(GoodsListMain.this, 5);
                                edit_query.setText("");
                                searchListView.setVisibility(View.INVISIBLE);
                                Log.i(BaseApp.INFOTAG + "单个商品信息", "" + array);
                                JSONObject jsonObject = array.getJSONObject(0);
                                // Batch mode matches on an equal goods number alone, so all rows of
                                // the order that carry this goods number (any style) are counted in
                                // checkCount, and showGoodsInfo1 ends as the last of them.
                                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                                    // dj_sixteen makes the batch toggle available, and dj_fourteen
                                    // is the value that toggle flips. Both must be true for this
                                    // branch; otherwise rows are matched on goods number plus
                                    // style number further down.
                                    boolean isEdit = false;
                                    ShowGoodsInfo showGoodsInfo1 = null;
                                    int checkCount = 0;
                                    for (String str1 : goodNoStr) {
                                        // goodNoStr and list share indexes, so indexOf(str1) maps
                                        // a key back to a row. When a key appears more than once,
                                        // indexOf always returns the first row that holds it.
                                        if (list.get(goodNoStr.indexOf(str1)).getGoodsNo().equals(jsonObject.getString("cGNo"))) {
                                            isEdit = true;
                                            showGoodsInfo1 = list.get(goodNoStr.indexOf(str1));
                                            checkCount++;
                                        }
                                    }
                                    // isEdit means the goods is already on the order. The barcode
                                    // from this reply is copied onto the matched row before any
                                    // dialog opens.
                                    if (isEdit) {
                                        showGoodsInfo1.setBarcode(jsonObject.getString("cBarcode"));
                                        // A direct edit needs a single-style goods that occupies
                                        // exactly one row. A multi-style goods, or one found on
                                        // several rows, goes to the batch input dialog instead.
                                        if (showGoodsInfo1.getIsMultiStyle() == 0 && checkCount == 1) {
                                            // 不是促销单，编辑已下单
                                            if (showGoodsInfo1.getIsPromotion() == 0) {
                                                showGoodsInfo1.setKdno(kaidan.getKdno());
                                                // With dj_eleven or dj_twenty_one set,
                                                // submitData(true) runs on a dialog that is never
                                                // shown, so the line is saved at once. Otherwise the
                                                // dialog is shown and the user confirms. Every add
                                                // and edit path in this class makes the same choice.
                                                if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                                    new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, 1).submitData(true);

                                                } else {
                                                    new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, 1).show();
                                                }
                                                // 编辑促销单
                                            } else if (showGoodsInfo1.getIsPromotion() == 1) {
                                                // A promotion row has its flag set to 0 on the
                                                // existing row object. It is then passed to
                                                // ShowGoodsDialog rather than to EditGoodsDialog,
                                                // which ordinary rows get.
                                                showGoodsInfo1.setIsPromotion(0);
                                                Log.e("isPromotion", "isPromotion:");
                                                if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                                    new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, kaidan).submitData(true);

                                                } else {
                                                    new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, kaidan).show();
                                                }
                                                edit_query.requestFocus();
                                            }
                                        } else {
                                            // 手动批下多件
                                            showGoodsInfo1.setEditCount(0);
                                            // Both edit counts are zeroed before the batch dialog
                                            // opens. The final true is the same argument that the
                                            // search-click path passes as isEdit, and here the
                                            // goods is known to be on the order.
                                            showGoodsInfo1.setEditCountSingle(0);
                                            BatchInputDialog dialog = new BatchInputDialog(GoodsListMain.this, R.style.selectUserDialog, showGoodsInfo1, kaidan, handler, true);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    } else {
                                        // For goods not yet on the order, a new line is built from
                                        // the reply. Color, size and style are left empty, as
                                        // prepareData and loadMoreData also do in batch mode.
                                        ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                                        showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                                        showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                                        showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                                        showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                                        showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                                        showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                                        showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                                        showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                                        showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                                        showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                                        showGoodsInfo.setGoodsColor("");
                                        showGoodsInfo.setGoodsChima("");
                                        showGoodsInfo.setStyleNo("");
                                        showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                                        showGoodsInfo.setIsMultiStyle(jsonObject.getInt("cMultiStyle"));
                                        showGoodsInfo.setKdno(kaidan.getKdno());
                                        Log.e("showgoodsinfo", "" + kaidan.getKdno());
                                        showGoodsInfo.setIsPromotion(0);
                                        // cMultiStyle 0 goes through ShowGoodsDialog. Any other
                                        // value opens the batch dialog with false, because the
                                        // goods is new to this order.
                                        if (showGoodsInfo.getIsMultiStyle() == 0) {
                                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                                ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                                                showGoodsDialog.submitData(true);
                                            } else {
                                                new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan).show();
                                            }
                                        } else {
                                            BatchInputDialog dialog = new BatchInputDialog(GoodsListMain.this, R.style.selectUserDialog, showGoodsInfo, kaidan, handler, false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                        edit_query.requestFocus();


                                    }
                                } else {
                                    // 单个商品的编辑
                                    if (goodNoStr.contains(jsonObject.getString("cGNo") + jsonObject.getString("cStyleNo"))) {
                                        // When two rows share the key, index and lastIndex differ.
                                        // The first row is used if it is not a promotion row,
                                        // otherwise the last. Example: with keys [A1, B2, A1] and
                                        // row 0 a promotion row, row 2 is edited.
                                        int index = goodNoStr.indexOf(jsonObject.getString("cGNo") + jsonObject.getString("cStyleNo"));
                                        int lastIndex = goodNoStr.lastIndexOf(jsonObject.getString("cGNo") + jsonObject.getString("cStyleNo"));
                                        ShowGoodsInfo showGoodsInfo;
                                        if (index == lastIndex) {
                                            showGoodsInfo = list.get(index);
                                        } else {
                                            //存在多个一样的商品编号 比较他们的促销单 加载其中不是促销单的那一个
                                            if (list.get(index).getIsPromotion() == 0) {
                                                showGoodsInfo = list.get(index);
                                            } else {
                                                showGoodsInfo = list.get(lastIndex);
                                            }
                                        }
                                        // If isPromotion holds any value other than 0 or 1,
                                        // neither branch runs and no dialog opens.
                                        if (showGoodsInfo.getIsPromotion() == 0) {
                                            showGoodsInfo.setKdno(kaidan.getKdno());
                                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                                EditGoodsDialog editDialog = new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, 1);
                                                editDialog.submitData(true);

                                            } else {
                                                new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, 1).show();
                                            }
                                        } else if (showGoodsInfo.getIsPromotion() == 1) {
                                            showGoodsInfo.setIsPromotion(0);
                                            Log.e("isPromotion", "isPromotion:");
                                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                                ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                                                showGoodsDialog.submitData(true);

                                            } else {
                                                new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan).show();
                                            }
                                            edit_query.requestFocus();
                                        }
                                    } else {
                                        // showGoodsInfo here is the field, not a local variable.
                                        // The new line therefore also replaces whatever row the
                                        // field held from the last search list.
                                        showGoodsInfo = new ShowGoodsInfo();
                                        showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                                        showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                                        showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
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
                                        showGoodsInfo.setKdno(kaidan.getKdno());
                                        Log.e("showgoodsinfo", "" + kaidan.getKdno());
                                        showGoodsInfo.setIsPromotion(0);
                                        if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                            ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                                            showGoodsDialog.submitData(true);

                                        } else {
                                            new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan).show();
                                        }
                                        edit_query.requestFocus();
                                    }
                                }
                                // Paging and the search list are reset after a single match, so a
                                // later scroll cannot request more pages of this query.
                                iPageCount = 1;
                                iRowCount = 0;
                                iPageNum = 1;
                                searchList.clear();
                                searchListAdapter.notifyDataSetChanged();
                                searchListView.setVisibility(View.GONE);
                            } else if (array.length() == 0) {
                                // A different sound is played for no match than for the error
                                // branches (2 against 4), and the field is cleared so the next
                                // scan starts empty.
                                baseApp.playMusic(GoodsListMain.this, 2);
                                Toast.makeText(GoodsListMain.this, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                edit_query.setText("");
                                searchListView.setVisibility(View.INVISIBLE);
                            } else {
                                //提示音
                                baseApp.playMusic(GoodsListMain.this, 3);
                                // The footer is made visible here, but prepareData hides it again
                                // at its end. After that, onScrollStateChanged shows it only while
                                // iPageNum < iPageCount.
                                moreView.setVisibility(View.VISIBLE);
                                prepareData(array);
                            }
                        } else {
                            // A reply that readJsonResult rejects resets paging and hides the
                            // search list. The message "登录超时" opens the login screen; any other
                            // message is shown with the "(S)" prefix.
                            baseApp.playMusic(GoodsListMain.this, 4);
                            Log.i(BaseApp.INFOTAG + "搜索商品error", json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            iPageNum = 1;
                            iPageCount = 1;
                            iRowCount = 0;
                            searchList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            searchListView.setVisibility(View.GONE);
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(GoodsListMain.this, LoginActiity.class);
                                startActivity(intent);
                            } else {

                                BaseApp.showToast(GoodsListMain.this, "查询失败(S):" + strMsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // Any NullPointerException raised while handling the reply is treated like an
                    // expired login and opens the login screen.
                    e.printStackTrace();
                    Toast.makeText(GoodsListMain.this, "请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GoodsListMain.this, LoginActiity.class);
                    startActivity(intent);
                }
            } else if (msg.what == ShowGoodsDialog.handleWhat) {
                // The dialog sends the order number as an Integer. Storing it on kaidan matters
                // when kdno was 0: later lines copy kaidan.getKdno(), so they join the same stored
                // order.
                int kdno = (int) msg.obj;
                kaidan.setKdno(kdno);
                initData(kdno);
                edit_query.requestFocus();
            } else if (msg.what == EditGoodsDialog.handleWhat) {
                Log.e("handler", "handler");
                editInfo = (ShowGoodsInfo) msg.obj;
                // The reload uses the kdno carried by the edited row, not kaidan's number.
                initData(editInfo.getKdno());

            } else if (msg.what == SendTypeDialog.sendTypeWhat) {

                // 重置全部
                initData(0);
                // initData(0) above has emptied the screen. Here the default customer is requested
                // again, a fresh order with kdno 0 is started, and selectType runs last so the
                // sale type is asked for again.
                initUser();
                kaidan = new Kaidan();
                kaidan.setKdno(0);
                selectType();
            } else if (msg.what == SettlementDialog.handlerWhat) {

                String str = (String) msg.obj;
                Log.e("蓝牙打印消息", "str:" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // print_type "58mm", which is also the default, selects the EscCommand
                    // receipt. Any other value uses raw command bytes through printEsc, and only
                    // when the print service exists and checkOs() returns false.
                    if (sp.getString("print_type", "58mm").equals("58mm")) {
                        sendReceipt3(jsonObject);
                    } else {
                        if (MainActivity.printService != null && !MainActivity.printService.checkOs()){
                            printEsc(jsonObject);
                        }else {
                            // Without a usable printer the order is still cleared and the walk-in
                            // customer restored, as in the print methods' finally blocks, except
                            // that selectType is not called here.
                            Toast.makeText(GoodsListMain.this, "请重新连接打印机...", Toast.LENGTH_SHORT).show();
                            gou_money.setText("0");
                            tui_money.setText("0");
                            initData(0);
                            userType = "散客";
                            userno = "HZ-1";
                            userPhone = "";
                            wuliuNo = "";
                            left_tv.setText(userType);
                            kaidan = new Kaidan();
                            kaidan.setKdno(0);
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == SaleTypeDialog.handlerWhat) {
                // A null reply from SaleTypeDialog closes this screen. Otherwise the string is
                // parsed into saleType; a non-numeric string throws NumberFormatException, which
                // this handler does not catch.
                if (msg.obj == null) {
                    finish();
                } else {
                    String smg = (String) msg.obj;
                    saleType = Integer.parseInt(smg);
                }

            }
        }
    };
    /**
     * 加载更多
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // loadingMore is cleared on every reply, whether it succeeds or fails, so the next
            // idle scroll at the bottom can try again.
            if (msg.what == AppNet.strWhat) {
                loadingMore = false;
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    if (str.contains("网络状态")) {
                        // iPageNum was advanced before the request was sent. Stepping it back on
                        // failure makes the next attempt ask for the same page instead of skipping
                        // it.
                        iPageNum -= 1;
                        BaseApp.showToast(GoodsListMain.this, str);
                    } else if (str.equals("0000")) {
                        iPageNum -= 1;
                        Toast.makeText(GoodsListMain.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(GoodsListMain.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(GoodsListMain.this, LoginActiity.class);
                        startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            // 获取到数据
                            JSONArray array = json.getJSONArray("jsonGds");
                            loadMoreData(array);
                            Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
                            moreView.setVisibility(View.GONE);
                            // loadMoreData has just set count to the loaded row total. Example: 40
                            // matching rows at 15 per page give counts of 15, 30 and then 40, and
                            // the third page brings the no-more-data toast.
                            if (count >= iRowCount) {
                                Toast.makeText(GoodsListMain.this, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);// 没有数据隐藏footer
                            }
                        } else {
                            // A rejected page also steps iPageNum back. "登录超时" opens the login
                            // screen; any other message is shown with the "(S)" prefix.
                            iPageNum -= 1;
                            String strMsg = json.getString("strMsg");
                            baseApp.playMusic(GoodsListMain.this, 4);
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(GoodsListMain.this, LoginActiity.class);
                                startActivity(intent);
                            } else {
                                BaseApp.showToast(GoodsListMain.this, "加载失败(S):" + json.getString("strMsg"));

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
     * 获取默认客户的结果
     */
    Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened by initUser is dismissed for every message, before the
            // what value is checked.
            progressDialog.dismiss();
            try {
                if (msg.what == AppNet.strWhat) {
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    // On a network or connection failure the customer falls back to the
                    // placeholder. Searching is then blocked until the user picks a customer from
                    // left_tv.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(GoodsListMain.this, str);
                        userType = "请选择";
                        userno = "-";
                        left_tv.setText(userType);
                    } else if (str.equals("0000")) {
                        Toast.makeText(GoodsListMain.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        userType = "请选择";
                        userno = "-";
                        left_tv.setText(userType);
                    } else {
                        Log.i(BaseApp.INFOTAG + "：selectUser", "" + str);
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            JSONArray array = json.getJSONArray("jsonCusts");
                            Log.e("array", array.length() + ":" + array);
                            // Only the first customer is used, which matches the single row per
                            // page that initUser asks for. An empty list leaves the current
                            // customer unchanged and shows a hint.
                            if (array.length() != 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                userno = jsonObject.getString("cCNo");
                                userType = jsonObject.getString("cCName");
                                userPhone = jsonObject.getString("cLinkTel");
                                wuliuNo = jsonObject.getString("cShipingNo");
                                left_tv.setText(userType);
                            } else {
                                Toast.makeText(GoodsListMain.this, "没有默认用户，请选择默认用户", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            baseApp.playMusic(GoodsListMain.this, 4);
                            // An expired login goes through baseApp.outTimeLogin. Any other
                            // failure resets the customer to the placeholder.
                            if (json.getString("strMsg").equals("登录超时")) {
                                Toast.makeText(GoodsListMain.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(GoodsListMain.this);
                            } else {
                                Toast.makeText(GoodsListMain.this, "获取默认客户失败...", Toast.LENGTH_SHORT).show();
                                userType = "请选择";
                                userno = "-";
                                left_tv.setText(userType);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 当Activity被初次创建的时候调用该方法
     *
     * @param savedInstanceState 如果其不为null，那么其为上次Activity意外被关闭而保存下来的状态数据（Bundle类型）
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodslist_main);
        application = (BaseApplication) getApplication();
        application.addActivity(this);
        baseHandler = application.getHandler();
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        // When have is true, a stored order is reopened from the Serializable extra, and its
        // customer is used instead of fetching the default one.
        boolean have = intent.getBooleanExtra("have", false);
        //如果是暂存的开单
        if (have) {
            kaidan = (Kaidan) intent.getSerializableExtra("kaidan");
            userType = kaidan.getComname();
            userno = kaidan.getComNo();
            Log.i("kaidan", "" + kaidan.getComname());
        } else {
            kaidan = new Kaidan();
            kaidan.setKdno(0);
            initUser();
        }
        Log.e("testscoket", "scoket:" + BaseApp.socket);
        // sp must be loaded before initSearch and init, because both read its flags. initSearch
        // must also run before init, since init uses edit_query, typeSp and searchListView, which
        // initSearch sets up.
        sp = getSharedPreferences("cksettings", 0);
        //初始化搜索界面
        initSearch();
        init();
        // A new order asks for the sale type. A stored one derives saleType from its sale type
        // number, where any non-zero value becomes 1.
        if (kaidan.getKdno() == 0) {
            selectType();
        } else {
            if (kaidan.getSaleTypeNum() == 0) {
                saleType = 0;
            } else {
                saleType = 1;
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // BaseSale's static selection state is reset every time this screen leaves the foreground,
        // not only when it finishes.
        BaseSale.checkItem = 0;
        BaseSale.list.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化 默认的客户
     */
    public void initUser() {
        // Requests one customer from GetCustList (iPerPageRow 1) with query type 4 and condition
        // "-", and the reply goes to userHandler. iPageNum is the search paging field, not a
        // separate counter.
        progressDialog.setMessage("获得客户信息...");
        progressDialog.show();
        try {
            JSONObject json = new JSONObject();
            json.put("strCompToken", BaseApp.UserSession);
            json.put("iCustType", 1);
            json.put("iQueryType", 4);
            json.put("strCondition", "-");
            json.put("iPerPageRow", 1);
            json.put("iPageNum", iPageNum);
            json.put("strToken", "");
            AppNet appNet = new AppNet(userHandler);
            appNet.requestNet(json, "GetCustList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化搜索界面
     */
    public void initSearch() {
        // Sets up the search result list, the search field and its listeners. It must run before
        // init, which reads the views and preferences created here.
        searchList = new ArrayList<>();
        searchListView = (ListView) findViewById(R.id.moregoods);
        edit_query = (ClearEditText) findViewById(R.id.edit_query);
        typeSp = getSharedPreferences("searchType", 0);
        //加载底部动画
        moreView = getLayoutInflater().inflate(R.layout.load, null);// 找到底部布局
        this.searchListAdapter = new SearchListAdapter(this, searchList);
        // The footer is added before setAdapter and occupies the position just after the last
        // result. onScroll and onScrollStateChanged rely on that position when they compare
        // lastItem with count.
        searchListView.addFooterView(moreView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnScrollListener(this);
        // Both this watcher and TextChange sit on edit_query. This one acts only on empty text, so
        // clearing the field anywhere, including in onEditTextSubmit and initData, resets paging,
        // empties the search list and brings the order list back.
        edit_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 搜索的监听内容为空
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
        // event is null when the soft keyboard's action button is used, and that path submits
        // without checking for empty text. A hardware Enter is handled only on key up and only
        // with non-empty text. Returning true consumes every editor action, including Enter key
        // down.
        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                // userno "-" means no customer is chosen; the search request sends userno as
                // strCustNo.
                if (userno.equals("-")) {
                    Toast.makeText(GoodsListMain.this, "请选择客户...", Toast.LENGTH_SHORT).show();
                } else {
                    if (event == null) {
                        listView.setVisibility(View.INVISIBLE);
                        onEditTextSubmit(edit_query.getText().toString());
                    } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        if (edit_query.getText().toString().equals("")) {
                            Toast.makeText(GoodsListMain.this, "查询条件不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            listView.setVisibility(View.INVISIBLE);
                            onEditTextSubmit(edit_query.getText().toString());
                        }
                    }

                }

                return true;
            }
        });
        //搜索条目的点击事件
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or beyond searchList.size() belong to the loading footer, so a tap
                // on the footer is ignored.
                if (position >= searchList.size()) {
                    return;
                }
                ShowGoodsInfo showGoodsInfo = searchList.get(position);
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                // Search state is cleared before the chosen goods is handled. showGoodsInfo was
                // taken from searchList first, so clearing the list does not affect it.
                searchList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
                edit_query.setText("");
                edit_query.requestFocus();
                // The batch path repeats the reply handler's matching, using goodNoStr as built at
                // the last submit, by goods number only.
                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                    int checkCount = 0;
                    boolean isEdit = false;
                    ShowGoodsInfo showGoodsInfo1 = null;
                    for (String str : goodNoStr) {
                        if (list.get(goodNoStr.indexOf(str)).getGoodsNo().equals(showGoodsInfo.getGoodsNo())) {
                            isEdit = true;
                            showGoodsInfo1 = list.get(goodNoStr.indexOf(str));
                            checkCount++;
                        }
                    }

                    if (isEdit) {
                        // As in the reply handler, a direct edit needs a single-style goods on
                        // exactly one row. Here the matched row is passed on without copying a
                        // barcode onto it.
                        if (showGoodsInfo1.getIsMultiStyle() == 0 && checkCount == 1) {
                            // 不是促销单，编辑已下单
                            if (showGoodsInfo1.getIsPromotion() == 0) {
                                showGoodsInfo1.setKdno(kaidan.getKdno());
                                if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                    new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, 1).submitData(true);

                                } else {
                                    EditGoodsDialog editDialog = new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo1, 1);
                                    editDialog.show();
                                }
                                // 编辑促销单
                            } else if (showGoodsInfo1.getIsPromotion() == 1) {
                                showGoodsInfo1.setIsPromotion(0);
                                Log.e("isPromotion", "isPromoti，on:");
                                if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                    ShowGoodsInfo showGoodsInfo2 = showGoodsInfo1;
                                    new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo2, kaidan).submitData(true);

                                } else {
                                    ShowGoodsInfo showGoodsInfo2 = showGoodsInfo1;
                                    ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo2, kaidan);
                                    showGoodsDialog.show();
                                }
                                edit_query.requestFocus();
                            }
                        } else {
                            // 手动批下多件
                            BatchInputDialog dialog = new BatchInputDialog(GoodsListMain.this, R.style.selectUserDialog, showGoodsInfo, kaidan, handler, isEdit);
                            // Here the row taken from the search list, not the matched order row,
                            // goes to the batch dialog, with isEdit true.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    } else {
                        if (showGoodsInfo.getIsMultiStyle() == 0) {
                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                                showGoodsDialog.submitData(true);
                            } else {
                                new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan).show();
                            }
                            edit_query.requestFocus();
                        } else {
                            // isEdit is false on this path because no order row carries this goods
                            // number.
                            BatchInputDialog dialog = new BatchInputDialog(GoodsListMain.this, R.style.selectUserDialog, showGoodsInfo, kaidan, handler, isEdit);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }


                } else {
                    // In non-batch mode the key is goods number plus style number, and a duplicate
                    // key is resolved by preferring the non-promotion row.
                    if (goodNoStr.contains(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo())) {
                       int index =  goodNoStr.indexOf(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo());
                        int lastIndex =  goodNoStr.lastIndexOf(showGoodsInfo.getGoodsNo() + showGoodsInfo.getStyleNo());
                        ShowGoodsInfo goodsInfo;
                        if (index==lastIndex){
                            goodsInfo  = list.get(index);

                        } else {
                            if(list.get(index).getIsPromotion()==0){
                                goodsInfo  = list.get(index);
                            }else {
                                goodsInfo  = list.get(lastIndex);
                            }
                        }

                        // kdno is set on the matched row before the promotion check. In the
                        // promotion case it is the search row showGoodsInfo, with its flag set to
                        // 0, that goes to ShowGoodsDialog, not the matched row.
                        goodsInfo.setKdno(kaidan.getKdno());
                        if (goodsInfo.getIsPromotion() == 0) {
                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                EditGoodsDialog editDialog = new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, goodsInfo, 1);
                                editDialog.submitData(true);
                            } else {
                                new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, goodsInfo, 1).show();
                            }

                        } else if (goodsInfo.getIsPromotion() == 1) {
                            showGoodsInfo.setIsPromotion(0);
                            if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                                ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                                showGoodsDialog.submitData(true);
                            } else {
                                new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan).show();
                            }

                        }
                    } else {
                        if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                            ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                            showGoodsDialog.submitData(true);
                        } else {
                            ShowGoodsDialog showGoodsDialog = new ShowGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, kaidan);
                            showGoodsDialog.show();
                        }
                        edit_query.requestFocus();
                    }


                }


            }
        });
    }

    /**
     * 初始化界面
     */

    public void init() {
        // list and goodNoStr are created here, before initData fills list for the first time.
        list = new ArrayList<>();
        goodNoStr = new ArrayList<>();
        left_tv = (TextView) findViewById(R.id.main_left_tv);
        middle_tv = (TextView) findViewById(R.id.main_middle_tv);
        right_tv = (TextView) findViewById(R.id.main_right_tv);
        gou_money = (TextView) findViewById(R.id.gou_money);
        tui_money = (TextView) findViewById(R.id.tui_money);
        searchtype = (Spinner) findViewById(R.id.searchtype);

        listView = (GoodsListView) findViewById(R.id.listview);
        //商品的拆零模式
        batch_toggle = (BatchTextView) findViewById(R.id.batch_toggle);
        // TextChange(1) rewrites the typed characters and auto-submits long input. It is the
        // second watcher on edit_query, after the one added in initSearch.
        one_watcher = new TextChange(1);
        edit_query.addTextChangedListener(one_watcher);

        left_tv.setText(userType);
        left_tv.setOnClickListener(this);
        middle_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        //上一次搜索的模式
        searchtype.setSelection(typeSp.getInt("kaidan", 2));
        // The batch toggle is available only when dj_sixteen is set, and every batch branch also
        // requires dj_sixteen, so without it those branches are unreachable.
        if (sp.getBoolean("dj_sixteen", false)) {
            batch_toggle.setVisibility(View.VISIBLE);
            batch_toggle.setOnClickListener(this);
        } else {
            batch_toggle.setVisibility(View.GONE);
        }
        listAdapter = new GoodsListAdapger(GoodsListMain.this, list, 0);
        listAdapter.setOnRightItemClickListener(new GoodsListAdapger.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, int position) {
                // deleteItem receives the child view of the adapter position. getChildAt counts
                // only the rows currently on screen, so the first visible position is subtracted.
                listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                // The row is read before removal, deleted from the database by its strTime within
                // the current order, and then removed from list. initData then reloads the order,
                // which also recomputes both totals.
                ShowGoodsInfo showGoodsInfo1 = list.get(position);
                databaseDao.deleteGoodsData(showGoodsInfo1.getStrTime(), kaidan.getKdno());
                list.remove(position);
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                initData(kaidan.getKdno());
            }
        });
        listView.setAdapter(listAdapter);
        initData(kaidan.getKdno());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an order row always opens a shown EditGoodsDialog with mode argument 0.
                // The search paths pass 1 and may submit without showing it.
                selectIndex = position;
                ShowGoodsInfo showGoodsInfo = list.get(position);
                showGoodsInfo.setKdno(kaidan.getKdno());
                EditGoodsDialog editDialog = new EditGoodsDialog(GoodsListMain.this, handler, R.style.selectUserDialog, showGoodsInfo, 0);
                editDialog.show();

            }
        });

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A single editor for typeSp is created here and reused by every selection. The key
        // "kaidan" is the one read above as the starting spinner position, with default 2.
        SharedPreferences.Editor editor = typeSp.edit();
        searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position sets searchNum to the same number and a matching hint. A position
                // outside 0 to 4 leaves searchNum unchanged, and that unchanged value is still
                // saved.
                switch (position) {
                    case 0:
                        searchNum = 0;
                        edit_query.setHint("请扫描商品");
                        break;
                    case 1:
                        searchNum = 1;
                        edit_query.setHint("请输入商品名称");
                        break;
                    case 2:
                        searchNum = 2;
                        edit_query.setHint("请扫描商品条码");
                        break;
                    case 3:
                        searchNum = 3;
                        edit_query.setHint("请输入商品货号");
                        break;
                    case 4:
                        searchNum = 4;
                        edit_query.setHint("请输入商品首字母");
                        break;
                }
                editor.putInt("kaidan", searchNum);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 初始化开单信息
     *
     * @param kdno
     */
    public void initData(int kdno) {
        // Rebuilds list from the database rows of order kdno. Because it also clears edit_query
        // and hides the search list, every dialog result ends any search still on screen.
        list.clear();
        searchListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        edit_query.setText("");
        gouMoney = 0;
        tuiMoney = 0;
        edit_query.requestFocus();
        ArrayList<ShowGoodsInfo> dataList = databaseDao.readGoodsData("all", kdno);
        for (int i = 0; i < dataList.size(); i++) {
            ShowGoodsInfo showGoodsInfo1 = dataList.get(i);
            // A line amount is price times base units, where base units = editCount * two_count +
            // editCountSingle. Example: price 2.5 with 2 big units of 12 and 3 singles gives 2.5 *
            // 27 = 67.5. Type 1 rows add to the return total and type 0 to the purchase total;
            // other types, such as the -1 rows printed as gifts, add to neither.
            if (showGoodsInfo1.getGoods_type() == 1) {
                tuiMoney = tuiMoney + showGoodsInfo1.getEditPrice() * (showGoodsInfo1.getEditCount() * showGoodsInfo1.getTwo_count() + showGoodsInfo1.getEditCountSingle());
            } else if (showGoodsInfo1.getGoods_type() == 0) {
                gouMoney = gouMoney + showGoodsInfo1.getEditPrice() * (showGoodsInfo1.getEditCount() * showGoodsInfo1.getTwo_count() + showGoodsInfo1.getEditCountSingle());
            }
            list.add(showGoodsInfo1);
        }
        Log.e("listsize", "size" + list.size());
        listAdapter.notifyDataSetChanged();
        // gouMoney and tuiMoney keep their full float values for printing; only the displayed text
        // goes through BaseApp.FloatToInt.
        gou_money.setText("" + BaseApp.FloatToInt(gouMoney));
        tui_money.setText("" + BaseApp.FloatToInt(tuiMoney));
    }

    /**
     * 判断是否是零售商
     */
    public void selectType() {

        // With dj_twenty_one the user picks the sale type, and the reply arrives as
        // SaleTypeDialog.handlerWhat. Otherwise dj_eleven alone gives 1, and neither flag gives 0.
        if (sp.getBoolean("dj_twenty_one", false)) {
            SaleTypeDialog dialog = new SaleTypeDialog(this, R.style.selectUserDialog, handler);
            dialog.show();
        } else {
            if (sp.getBoolean("dj_eleven", false)) {
                saleType = 1;
            } else {
                saleType = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 客户
            case R.id.main_left_tv:

                // The current userno and 0 are passed in, and the selection comes back through
                // leftText. setText is left empty, so only leftText changes state.
                Dialog dialog = new SelectUserDialog(GoodsListMain.this, R.style.selectUserDialog, userno, 0, new ChangeText() {
                    @Override
                    public void setText(String s[]) {

                    }

                    @Override
                    public void leftText(String userno1, String text) {
                        userno = userno1;
                        // text is split on underscores into name, shipping number, address and
                        // phone, and any part that is not given is cleared. Example: "Shop_A12"
                        // gives the name Shop, shipping number A12, and an empty address and
                        // phone. With five or more parts no case matches, so the previous details
                        // stay although userno has already changed.
                        String[] str = text.split("_");
                        switch (str.length) {
                            case 1:
                                userType = str[0];
                                wuliuNo = "";
                                userAddress = "";
                                userPhone = "";
                                break;
                            case 2:
                                userType = str[0];
                                wuliuNo = str[1];
                                userAddress = "";
                                userPhone = "";
                                break;
                            case 3:
                                userType = str[0];
                                wuliuNo = str[1];
                                userAddress = str[2];
                                userPhone = "";
                                break;
                            case 4:
                                userType = str[0];
                                wuliuNo = str[1];
                                userAddress = str[2];
                                userPhone = str[3];
                                break;
                        }

                        Log.e("选择客户", "wuliu" + wuliuNo);
                        Log.e("选择客户", "客户编码" + userno);
                        Log.e("选择客户", "地址" + userAddress);
                        left_tv.setText(userType);
                        kaidan.setComname(userType);
                        kaidan.setComNo(userno);
                        kaidan.setAddress(userAddress);
                        kaidan.setWuliuNo(wuliuNo);
                        kaidan.setFhtype(0);
                        kaidan.setNote("");
                        kaidan.setLinkphone(userPhone);
                        // The chosen customer is written to the stored order together with
                        // delivery type 0 and an empty note.
                        databaseDao.updateUserType(kaidan);

                    }
                });
                dialog.show();
                break;
            // 返回
            case R.id.main_middle_tv:
                // The application handler is sent KaidanMain.handlerWhat before this screen
                // finishes.
                baseHandler.sendEmptyMessage(KaidanMain.handlerWhat);
                finish();
                break;
            // 确定
            case R.id.main_right_tv:

                // Settlement needs at least one line and a chosen customer. The dialog is chosen
                // in order: retail settlement when dj_twenty_one is set and saleType is 1, else
                // the clerk list when dj_eleven is set, else SendTypeDialog, whose result resets
                // the screen through sendTypeWhat.
                if (list.size() != 0) {
                    if (userno.equals("-")) {
                        Toast.makeText(GoodsListMain.this, "请重新选择客户", Toast.LENGTH_SHORT).show();
                    } else {
                        if (sp.getBoolean("dj_twenty_one", false) && saleType == 1) {
                            SettlleRetailType settlleRetailType = new SettlleRetailType(GoodsListMain.this, R.style.transportDialog, list, handler);
                            settlleRetailType.show();
                        } else {
                            // 导购功能
                            if (sp.getBoolean("dj_eleven", false)) {
                                ClerkListDialog clerkdialog = new ClerkListDialog(GoodsListMain.this, R.style.selectUserDialog, list, handler);
                                clerkdialog.show();
                            } else {
                                SendTypeDialog co = new SendTypeDialog(GoodsListMain.this, R.style.selectUserDialog, list, handler, kaidan);
                                co.show();
                            }
                        }

                    }
                } else {
                    Toast.makeText(GoodsListMain.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.batch_toggle:
                searchListView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sp.edit();
                // dj_fourteen is flipped and committed right away, because onEditTextSubmit,
                // prepareData, loadMoreData and the result paths read it on every call. The search
                // list is hidden because its rows were built under the old mode.
                editor.putBoolean("dj_fourteen", sp.getBoolean("dj_fourteen", false) ? false : true);
                editor.commit();
                // Re-reading the preferences gives the committed value used to pick the toggle's
                // background.
                sp = getSharedPreferences("cksettings", 0);
                if (sp.getBoolean("dj_fourteen", false)) {
                    batch_toggle.setBackgroundResource(R.drawable.batch_open);

                } else {
                    batch_toggle.setBackgroundResource(R.drawable.batch_close);

                }
                break;
        }

    }

    /**
     * 开始查询
     *
     * @param query 查询条件
     */
    public void onEditTextSubmit(String query) {
        // goodNoStr is refreshed from list on every submit, so the reply handler can find existing
        // rows by index.
        goodNoStr.clear();
        for (int i = 0; i < list.size(); i++) {
            goodNoStr.add(list.get(i).getGoodsNo() + list.get(i).getStyleNo());
        }
        // While the progress dialog is showing a request is in flight, and this submit is dropped
        // together with its query text.
        if (!progressDialog.isShowing()) {

            try {
                AppNet appNet = new AppNet(handler);
                queryText = query;
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JSONObject json = new JSONObject();
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strCustNo", userno);
                json.put("strClassNo", "");
                json.put("strBrandNo", "");
                json.put("iQueryType", searchNum);
                json.put("strCondition", query);
                // Pages hold 15 rows. onScrollStateChanged sends the same fields with the next
                // iPageNum and the saved queryText.
                json.put("iPerPageRow", 15);
                json.put("iPageNum", iPageNum);
                json.put("strToken", "");
                // Batch mode calls GetGdsListSingle and adds the two depot numbers stored as outNo
                // and songNo; otherwise GetGdsList is called.
                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                    json.put("strDepotNo1", sp.getString("outNo", ""));
                    json.put("strDepotNo2", sp.getString("songNo", ""));
                    appNet.requestNet(json, "GetGdsListSingle");
                } else {
                    appNet.requestNet(json, "GetGdsList");
                }


                // Clearing the field fires the empty-text watcher from initSearch, which resets
                // paging and empties searchList before the reply arrives. The request above was
                // already built, so it keeps its query and page. The list is then set INVISIBLE
                // rather than the GONE the watcher chose.
                edit_query.setText("");
                searchListView.setVisibility(View.INVISIBLE);
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_query.getWindowToken(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Recomputes both totals from list in memory with the same formula as initData, without
     * reading the database.
     */
    public void showMoney() {
        tuiMoney = 0;
        gouMoney = 0;
        for (int i = 0; i < list.size(); i++) {
            ShowGoodsInfo showGoodsInfo1 = list.get(i);
            if (showGoodsInfo1.getGoods_type() == 1) {
                tuiMoney = tuiMoney + showGoodsInfo1.getEditPrice() * (showGoodsInfo1.getEditCount() * showGoodsInfo1.getTwo_count() + showGoodsInfo1.getEditCountSingle());
            } else if (showGoodsInfo1.getGoods_type() == 0) {
                gouMoney = gouMoney + showGoodsInfo1.getEditPrice() * (showGoodsInfo1.getEditCount() * showGoodsInfo1.getTwo_count() + showGoodsInfo1.getEditCountSingle());
            }
        }
        gou_money.setText("" + BaseApp.FloatToInt(gouMoney));
        tui_money.setText("" + BaseApp.FloatToInt(tuiMoney));
    }


    /**
     * 该函数会在用户按下手机上某个实体按键时回调
     *
     * @param keyCode 按键编码
     * @param event   触发事件
     * @return 如果消费了该事件，那么其返回值应该为true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus returns to the search field on every key press, whether or not the key is handled
        // here.
        edit_query.requestFocus();
        //返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always resets the search. It then cancels a visible progress dialog first, then
            // leaves the search view, and only from the order list asks whether to quit.
            iPageCount = 1;
            iRowCount = 0;
            iPageNum = 1;
            searchList.clear();
            searchListAdapter.notifyDataSetChanged();
            searchListView.setVisibility(View.GONE);
            //加载中按返回，取消加载动画
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                // 搜索界面，显示商品界面
                if (listView.getVisibility() == View.INVISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    // The button wired as positive carries the cancel label and does nothing; the
                    // negative one carries the confirm label and finishes the screen.
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定退出编辑")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty order also sends KaidanMain.GoodsMainfinsh through
                                    // the application handler before finishing.
                                    if (list.size() == 0) {
                                        baseHandler.sendEmptyMessage(KaidanMain.GoodsMainfinsh);
                                    }
                                    finish();
                                }
                            }).show();
                }

            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 291) {
            // The menu key, or key code 291, opens GivingInfoDialog for the current order with
            // this screen's handler.
            GivingInfoDialog dialog = new GivingInfoDialog(this, R.style.selectUserDialog, kaidan, handler);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 刷新页面
     */
    private void loadMoreData(JSONArray array) {
        // count starts as the adapter's row count, and the loop runs once per array element while
        // index walks the array from 0. Afterwards count is set to searchList.size(), so
        // onScrollStateChanged and searchHandler see the rows actually loaded.
        count = searchListAdapter.getCount();
        int index = 0;
        for (int i = count; i < count + array.length(); i++) {
            JSONObject jsonObject;
            try {
                // index is incremented inside the call, so a row whose fields throw JSONException
                // is skipped and the later rows still line up with the array.
                jsonObject = array.getJSONObject(index++);
                showGoodsInfo = new ShowGoodsInfo();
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
                // Batch rows carry cMultiStyle and blank color, size and style. Other rows take
                // color, size and style from the reply, which the non-batch click path uses to
                // build its key.
                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                    showGoodsInfo.setIsMultiStyle(jsonObject.getInt("cMultiStyle"));
                    showGoodsInfo.setGoodsColor("");
                    showGoodsInfo.setGoodsChima("");
                    showGoodsInfo.setStyleNo("");
                } else {
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));

                }
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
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
     * 准备数据
     */
    private void prepareData(JSONArray array) {
        // Shows the search list over the order list and appends the first page. searchList was
        // already emptied by the empty-text watcher when onEditTextSubmit cleared the field. count
        // starts at array.length() so the bottom-of-list test matches the first page.
        searchListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        count = array.length();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject;
            showGoodsInfo = new ShowGoodsInfo();
            try {
                jsonObject = array.getJSONObject(i);
                showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setSaleNum(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGNo"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                    showGoodsInfo.setIsMultiStyle(jsonObject.getInt("cMultiStyle"));
                    showGoodsInfo.setGoodsColor("");
                    showGoodsInfo.setGoodsChima("");
                    showGoodsInfo.setStyleNo("");
                } else {
                    showGoodsInfo.setGoodsColor(jsonObject.getString("cColor"));
                    showGoodsInfo.setGoodsChima(jsonObject.getString("cSize"));
                    showGoodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
                }
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setBarcode(jsonObject.getString("cBarcode"));
                // Only first-page rows get the order number here; rows added by loadMoreData do
                // not set kdno.
                showGoodsInfo.setKdno(kaidan.getKdno());
                searchList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A new result set scrolls back to the top, and the footer stays hidden until a scroll
        // event shows it.
        searchListView.setSelection(0);
        searchListAdapter.notifyDataSetChanged();
        moreView.setVisibility(View.GONE);
    }


    /**
     * 当ListView停止滚动的时候调用
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(BaseApp.INFOTAG + "goodslistmain", "scrollState=" + scrollState);
        Log.i("test", "count" + count + "   最后的行数" + lastItem);
        // The footer shows on every scroll state change while pages remain, and hides once
        // iPageNum reaches iPageCount.
        moreView.setVisibility(iPageNum < iPageCount ? View.VISIBLE : View.GONE);// 显示底部
        // A page is requested only when the footer is reached (lastItem == count), scrolling
        // has stopped, no page request is pending and pages remain. count must hold the number of
        // loaded rows for this test to line up, which is why prepareData and loadMoreData both
        // reset it.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore
                && iPageNum < iPageCount) {
            Log.i("goodslistmain", "拉到最底部");
            // The request repeats the first-page fields with queryText saved at submit. The field
            // has since been cleared, so this saved value is what keeps later pages on the same
            // query.
            iPageNum++;
            loadingMore = true;
            JSONObject json = new JSONObject();
            try {
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strCustNo", userno);
                json.put("strClassNo", "");
                json.put("strBrandNo", "");
                json.put("iQueryType", searchNum);
                json.put("strCondition", queryText);
                json.put("iPerPageRow", 15);
                json.put("iPageNum", iPageNum);
                json.put("strToken", "");
                AppNet appNet = new AppNet(searchHandler);
                if (sp.getBoolean("dj_sixteen", false) && sp.getBoolean("dj_fourteen", false)) {
                    json.put("strDepotNo1", sp.getString("outNo", ""));
                    json.put("strDepotNo2", sp.getString("songNo", ""));
                    appNet.requestNet(json, "GetGdsListSingle");
                } else {
                    appNet.requestNet(json, "GetGdsList");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 在滚动中被调用
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("goodslistmain", "firstVisibleItem=" + firstVisibleItem + "\nvisibleItemCount=" + visibleItemCount
                + "\ntotalItemCount" + totalItemCount);
        // Example: 15 loaded rows put the footer at position 15. With first visible row 8 and 8
        // rows visible, lastItem is 15, which equals count and triggers the next page once
        // scrolling is idle.
        lastItem = firstVisibleItem + visibleItemCount - 1;// 减一是因为上面加了个底部布
    }

    /**
     * 58mm 小票打印
     */
    public void sendReceipt3(JSONObject json) {
        // Builds one 58mm receipt with EscCommand per copy, printCount times with a default of 1,
        // from list, the totals and the settlement JSON. Every copy ends by dismissing the
        // progress dialog and showing the done toast.
        progressDialog.setMessage("正在打印");
        progressDialog.show();
        try {
            for (int i1 = 0; i1 < sp.getInt("printCount", 1); i1++) {
                String saleId = json.getString("strSaleId");
                String totalmoney = json.getString("totalmoney");
                // This local userType shadows the static field, so the printed customer name comes
                // from the settlement JSON, while the phone comes from the static userPhone.
                String userType = json.getString("userType");

                EscCommand esc = new EscCommand();
                esc.addSelectKanjiMode();
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);//设置为倍高倍宽
                if (!sp.getString("printHead", "").equals("")) {
                    esc.addText(sp.getString("printHead", "") + "\n\n");
                }
                esc.addText("销售单\n");
                esc.addPrintAndLineFeed();
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);//取消倍高倍宽
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
                esc.addText("单号：" + saleId + "\n");
                esc.addText("机号：" + BaseApp.LogicCode);//打印编码
                esc.addHorTab();//横向跳格
                esc.addText("销售员：" + BaseApp.LOGINNAME + "\n", "utf-8");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(new Date());
                // The formatted time has a single space, so splitting it gives the date and the
                // clock time, printed on one line separated by a horizontal tab.
                String[] times = str.split(" ");
                esc.addText(times[0], "utf-8");
                esc.addHorTab();//横向跳格
                esc.addText(times[1] + "\n", "utf-8");
                esc.addText("客户：" + userType);
                esc.addText("\n");
                esc.addText("电话：" + userPhone);
                esc.addText("\n");
                for (int i = 0; i < list.size(); i++) {
                    esc.addText("--------------------------------\n");
                    // Rows of goods type -1 are printed with the gift prefix.
                    if (list.get(i).getGoods_type() == -1) {
                        esc.addText("(赠)" + list.get(i).getSalename() + "\n");
                    } else {
                        esc.addText(list.get(i).getSalename() + "\n");
                    }

                    // Without a barcode, color and size get their own line only if either one is
                    // non-empty. With a barcode they follow it on the same line, even when both
                    // are empty.
                    if (list.get(i).getBarcode().equals("")) {
                        if (!list.get(i).getGoodsColor().equals("") || !list.get(i).getGoodsChima().equals("")) {
                            esc.addText("颜色尺码: " + list.get(i).getGoodsColor() + " " + list.get(i).getGoodsChima() + "\n");
                        }
                    } else {
                        esc.addText("条码:" + list.get(i).getBarcode() + "  " + list.get(i).getGoodsColor() + " " + list.get(i).getGoodsChima() + "\n");
                    }
                    // The printed quantity is in base units: editCount big units times two_count,
                    // plus editCountSingle.
                    float one_count = list.get(i).getEditCount() * list.get(i).getTwo_count();
                    esc.addText("数量:" + (list.get(i).getEditCountSingle() + one_count) + " ");
                    esc.addText("单价:" + list.get(i).getEditPrice() + " ");
                    one_count = list.get(i).getEditCount() * list.get(i).getTwo_count() + list.get(i).getEditCountSingle();
                    // The subtotal is rounded to cents as a float by Math.round(x * 100) / 100.
                    // Example: 67.456 becomes 6745.6, rounds to 6746, and prints as 67.46.
                    esc.addText("小计:" + (float) Math.round(list.get(i).getEditPrice() * one_count * 100) / 100);
                    esc.addText("\n");
                }
                esc.addText("--------------------------------\n");
                esc.addSetRightSideCharacterSpacing((byte) 2);//设置右侧字间距为2
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);//设置打印右对齐
                esc.addText("总计:");
                esc.addText(totalmoney + "\n");
                esc.addSetRightSideCharacterSpacing((byte) 0);
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
                esc.addText("--------------------------------\n");
                // gouMoney and tuiMoney still hold this order's totals here. The finally block
                // calls initData(0), which zeroes them, so they must be printed before it runs.
                // The amount due is the plain sum of the two stored values.
                esc.addText("购货：" + (float) Math.round(gouMoney * 100) / 100 + "     退货：" + (float) Math.round(tuiMoney * 100) / 100 + "\n");
                esc.addText("应收：" + (float) Math.round((gouMoney + tuiMoney) * 100) / 100 + "\n\n");
                // A local sp re-reads the same preferences, and each contact line is printed only
                // when it is non-empty.
                SharedPreferences sp = getSharedPreferences("cksettings", 0);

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
                // EscCommand collects boxed Byte values, which are unboxed to byte[] with
                // ArrayUtils.toPrimitive before printText.
                Vector<Byte> datas = esc.getCommand();//发送数据
                Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
                byte[] bytes = ArrayUtils.toPrimitive(Bytes);
                MainActivity.printService.printText(bytes);
                progressDialog.dismiss();
                BaseApp.showToast(this, "打印完成\n如果没打印请重启打印机");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null MainActivity.printService, is
            // reported as a print failure instead of being thrown.
            e.printStackTrace();
            BaseApp.showToast(this, "打印失败\n下次请重启打印机");
        } finally {
            // Whether printing succeeded or failed, the order is cleared, the customer becomes the
            // walk-in one "散客" with number "HZ-1", a new order with kdno 0 starts, and the sale
            // type is asked for again.
            initData(0);
            userType = "散客";
            userno = "HZ-1";
            userPhone = "";
            wuliuNo = "";
            left_tv.setText(userType);
            kaidan = new Kaidan();
            kaidan.setKdno(0);
            progressDialog.dismiss();
            selectType();
        }


    }


    // 小票
    public void printEsc(JSONObject jsonObject) {
        // Sends the initialize command and a line feed first, then prints every copy through
        // Print_Ex, which also performs the reset afterwards.
        SendDataByte(Command.ESC_Init);
        SendDataByte(Command.LF);
         Print_Ex(jsonObject);
    }

    /**
     * Every raw write goes through MainActivity.printService. The handler checks it for null
     * before calling printEsc, and nothing is checked here.
     */
    private void SendDataByte(byte[] data) {
        MainActivity.printService.printText(data);

    }

    public void addAndRemove(EditText e, TextChange t, int index, String str) {
        // The watcher is detached while the text is rewritten and attached again afterwards;
        // otherwise setText would call onTextChanged again and recurse without end.
        e.removeTextChangedListener(t);
        switch (index) {
            case 1:
                // Rule 1 maps '*' and '。' to '.' and '#' to '-'. The '-' replacement leaves the
                // text unchanged.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1 || str.indexOf("-")!=-1) {
                    str = str.replace("*", ".").replace("#", "-").replace("-", "-").replace("。", ".");
                }
                String[] strs = str.split(".");
                if (strs.length > 2) {
                    str = strs[0] + strs[1];
                }
                break;
        }

        // The rewritten text replaces the field's content, and the cursor is moved to its end so
        // typing continues after it.
        e.setText(str);
        Spannable spanText = e.getText();
        e.setSelection(spanText.length());
        e.addTextChangedListener(t);
    }

    /**
     * Text watcher for the search field, where index selects the rewrite rule in addAndRemove;
     * only rule 1 is used in this class.
     */
    class TextChange implements TextWatcher {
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
                    // Every change rewrites the field through addAndRemove, which detaches this
                    // watcher for the duration of the rewrite.
                    addAndRemove(edit_query, one_watcher, 1, str);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Input longer than 11 characters is submitted without pressing Enter; for example, a
            // 13-character code submits as soon as its 12th character arrives. The submit clears
            // the field, so the following change sees empty text and does not submit again.
            if (str.length() > 11) {
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                if (userno.equals("-")) {
                    Toast.makeText(GoodsListMain.this, "请选择客户...", Toast.LENGTH_SHORT).show();
                } else {
                    if (edit_query.getText().toString().equals("")) {
                        Toast.makeText(GoodsListMain.this, "查询条件不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        onEditTextSubmit(edit_query.getText().toString());
                    }
                }

            }
        }
    }

    /**
     * For each of printCount copies, sends raw command bytes and GBK-encoded text one line at a
     * time through SendDataByte. After all copies it sends the beep command and resets the
     * printer.
     */
    private void Print_Ex(JSONObject json) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String time = simpleDateFormat.format(new Date());


        try {
            for (int i = 0; i < sp.getInt("printCount", 1); i++) {
                SendDataByte(new byte[]{0x1b, 0x40});

                // Command.ESC_Align and GS_ExclamationMark are shared static arrays whose third
                // byte is overwritten before each send. The title values are put back to the body
                // values right after the title, so later users get the arrays in their body state.
                Command.ESC_Align[2] = 0x01;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                SendDataByte(Command.GS_ExclamationMark);
                if (!sp.getString("printHead", "").equals("")) {
                    SendDataByte((sp.getString("printHead", "") + "\n").getBytes("GBK"));
                }
                SendDataByte(("销售单\n").getBytes("GBK"));
                Command.ESC_Align[2] = 0x00;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x0;
                SendDataByte(Command.GS_ExclamationMark);
                // The sale id barcode is printed only when dj_eleven is not set.
                if (!sp.getBoolean("dj_eleven", false)) {
                    SendDataByte(BaseApp.getCodeBarCommand(json.getString("strSaleId"), 73, 2, 70, 2, 0));
                }//打印条形码
                // addSpace pads each left column to a fixed width (17 here, 10 and 13 below) so
                // the right-hand labels line up under the 48-dash separator.
                SendDataByte(("客户: " + addSpace(userType, 17) + "销售:    " + BaseApp.LOGINNAME + "\n").getBytes("GBK"));
                Log.e("data", "data:" + json);
                SendDataByte(("单号:" + json.getString("strSaleId") + "    日期:" + time + "\n").getBytes("GBK"));

                StringBuffer buffer = new StringBuffer();
                for (int h = 0; h < 48; h++) {
                    buffer.append("-");
                }
                SendDataByte(buffer.toString().getBytes("GBK"));
                for (int h = 0; h < list.size(); h++) {
                    SendDataByte(("品名:" + list.get(h).getSalename() + "\n").getBytes("GBK"));
                    SendDataByte(("规格: " + addSpace(list.get(h).getGoodsSize(), 10) + "条码: " + list.get(h).getBarcode() + "\n").getBytes("GBK"));
                    // total_money holds base units, not money. The subtotal multiplies it by the
                    // price, and that product is not rounded as it is on the 58mm receipt.
                    float total_money = list.get(h).getEditCount() * list.get(h).getTwo_count() + list.get(h).getEditCountSingle();
                    String one_count = addSpace(total_money + "", 10);
                    String price = addSpace(list.get(h).getEditPrice() + "", 10);
                    SendDataByte(("数量: " + one_count + "单价: " + price + "小计: " + addSpace(list.get(h).getEditPrice() * total_money + "", 10) + "\n").getBytes("GBK"));
                    SendDataByte(buffer.toString().getBytes("GBK"));
                    Log.e("单价", "单价:" + list.get(h).getEditPrice());
                }
                // The amount due is previous debt plus this sale's total, both parsed from strings
                // in the settlement JSON.
                float yjMoney = Float.parseFloat(json.getString("sqmoney")) + Float.parseFloat(json.getString("totalmoney"));
                float goodCount = 0;
                for (ShowGoodsInfo info : list) {
                    goodCount = goodCount + info.getEditCount() * info.getTwo_count() + info.getEditCountSingle();
                }

                // With dj_eleven or dj_twenty_one, the footer lists the payment split: checkType
                // chooses receipt or refund labels, and only non-zero amounts get a line.
                // Otherwise it prints the debt summary with previous debt, discount, amount due,
                // amount paid and remaining debt.
                if (sp.getBoolean("dj_eleven", false) || sp.getBoolean("dj_twenty_one", false)) {
                    // The totals come from the on-screen text views, and minus signs are removed
                    // from the return total before printing.
                    SendDataByte(("本次购货:  " + addSpace((gou_money.getText().toString()), 13) + "本次退货:  " + tui_money.getText().toString().replace("-", "") + "\n").getBytes("GBK"));
                    if (json.getBoolean("checkType")) {
                        SendDataByte(("应结金额:  " + addSpace("" + json.getString("totalmoney"), 13) + "实收金额:  " + json.getString("jsmoney") + "\n").getBytes("GBK"));
                    } else {
                        SendDataByte(("应退金额:  " + addSpace("" + json.getString("totalmoney"), 13) + "实退金额:  " + json.getString("jsmoney") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("vipout") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "储值收款:  " : "储值退款:  ") + json.getString("vipout") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("cCash") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "现金收款:  " : "现金退款:  ") + json.getString("cCash") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("cPos") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "银联收款:  " : "银联退款:  ") + json.getString("cPos") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("transfer") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "转账收款:  " : "转账退款:  ") + json.getString("transfer") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("cAlipay") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "支付宝收:  " : "支付宝退:  ") + json.getString("cAlipay") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("cWeiXin") != 0) {
                        SendDataByte((addSpace("", 24) + (json.getBoolean("checkType") ? "微信支付:  " : "微信退款:  ") + json.getString("cWeiXin") + "\n").getBytes("GBK"));
                    }
                    // Change is printed only for a receipt (checkType true) with a non-zero change
                    // amount.
                    if (json.getBoolean("checkType") && json.getDouble("zlmoney") != 0) {
                        SendDataByte((addSpace("", 24) + "找零金额:  " + json.getString("zlmoney") + "\n").getBytes("GBK"));
                    }
                    // The stored-value balance needs a customer number without '-' as well as a
                    // non-zero stored-value amount.
                    if (!GoodsListMain.userno.contains("-") && json.getDouble("vipout") != 0) {
                        SendDataByte((addSpace("", 24) + "储值余额:  " + json.getString("xqmoney") + "\n").getBytes("GBK"));
                    }
                    if (json.getDouble("yhmoney") != 0) {
                        SendDataByte((addSpace("", 24) + "优惠金额:  " + json.getString("yhmoney") + "\n").getBytes("GBK"));
                    }
                    SendDataByte(("营业员:  " + json.getString("clerkname") + "\n").getBytes("GBK"));
                } else {
                    SendDataByte(("上欠金额:  " + addSpace(json.getString("sqmoney"), 13) + "本次购货:  " + gou_money.getText().toString() + "\n").getBytes("GBK"));
                    SendDataByte(("本次退货:  " + addSpace(tui_money.getText().toString(), 13) + "本次优惠:  " + json.getString("yhmoney") + "\n").getBytes("GBK"));
                    SendDataByte(("应结金额:  " + addSpace("" + yjMoney, 13) + "实收金额:  " + json.getString("jsmoney") + "\n").getBytes("GBK"));
                    SendDataByte(("                        下欠金额:  " + json.getString("xqmoney") + "\n").getBytes("GBK"));
                }
                SendDataByte(buffer.toString().getBytes("GBK"));

                if (!sp.getString("phone", "").equals("")) {
                    SendDataByte((sp.getString("phone", "") + "\n").getBytes("GBK"));
                }
                if (!sp.getString("name", "").equals("")) {
                    SendDataByte((sp.getString("name", "") + "\n").getBytes("GBK"));//商家名字
                }
                if (!sp.getString("address", "").equals("")) {
                    SendDataByte((sp.getString("address", "") + "\n").getBytes("GBK"));
                }
                SendDataByte(("\n").getBytes("GBK"));
                SendDataByte("*******快销开单器  用心服务  12345678901********\n".getBytes("GBK"));
                // Feeds paper before sending the cut command, once at the end of every copy.
                SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(0x0A));
                SendDataByte(Command.GS_V_m_n);//发送切纸指令
            }


            // Bytes 2 and 3 of the shared ESC_B_m_n array are set to 3 before it is sent once,
            // after all copies.
            Command.ESC_B_m_n[2] = (byte) 0x3;
            Command.ESC_B_m_n[3] = (byte) 0x3;
            SendDataByte(Command.ESC_B_m_n);//打印机蜂鸣
            SendDataByte(Command.ESC_Init);
            SendDataByte(new byte[]{0x1b, 0x40});
            Toast.makeText(this, "打印完成", Toast.LENGTH_SHORT).show();
            // The displayed totals are zeroed only after a complete print. The finally block then
            // reloads the empty order and restores the walk-in customer in every case.
            gou_money.setText("0");
            tui_money.setText("0");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            initData(0);
            userType = "散客";
            userno = "HZ-1";
            userPhone = "";
            wuliuNo = "";
            left_tv.setText(userType);
            kaidan = new Kaidan();
            kaidan.setKdno(0);
            progressDialog.dismiss();
            selectType();
        }

    }

    /**
     * Pads str with spaces to a display width of len, counting characters that
     * baseApp.isChineseChar accepts as 2 columns and all others as 1; counting stops once len is
     * reached. With a counted width of 4 and len 10, six spaces are appended. A width at or past
     * len adds nothing, and the text is never shortened.
     */
    public String addSpace(String str, int len) {
        String str1 = str;
        String[] ss = str.split("");

        int length = 0;
        for (int j = 1; j < ss.length; j++) {
            if (baseApp.isChineseChar(ss[j])) {
                length = length + 2;
            } else {
                length = length + 1;
            }
            if (length >= len) {
                break;
            }
        }
        for (int d = 0; d < len - length; d++) {
            str1 = str1 + " ";
        }
        return str1;
    }

}
