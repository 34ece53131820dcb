/*
 * Shows one goods item in a dialog. The user enters a unit price, a percentage of the list price
 * and a quantity in big and small units, and the result becomes one line in a local sales order.
 * On creation it fills the fields from the passed ShowGoodsInfo and the "cksettings" preferences,
 * then asks the server for per-warehouse stock. kucunHandler turns that reply into the two
 * warehouse rows and the stock limit kucunNum. Text watchers, attached only while their field has
 * focus, tidy keystrokes, keep price and percentage in step, and let showJisuan redraw the total.
 * Confirming runs checkSubmit and then submitData, which stores the line through DatabaseDao and
 * reports the order number to the caller's handler.
 */
package dialog;

import android.annotation.SuppressLint;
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
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.GoodsListMain;

/**
 * Holds the edit fields, the stock state and the one-shot submit guard. The caller supplies the
 * Handler that receives the saved order number and the close notice, and also the Kaidan the line
 * is added to.
 */
public class ShowGoodsDialog extends Dialog implements View.OnClickListener {
    /*与handler通信*/
    public static int handleWhat = 3, finishWhat = 33;

    /*从上一个页面传入的*/
    ShowGoodsInfo showGoodsInfo;
    Context context;
    /**
     * The caller's handler gets handleWhat with the order number after a save, and finishWhat from
     * onStop.
     */
    Handler handler;
    /**
     * Order header shared with the caller. submitData fills its fields and assigns a number while
     * it is still 0, so a caller that passes the same object again adds to that order.
     */
    Kaidan kaidan;

    /*控件初始化*/
    TextView fanhui, sure, salename, salenum, ckOne, ckTwo, one_danwei1, one_danwei2, one_danwei3, one_danwei4, one_price, two_price, two_danwei, two_danwei1;
    TextView kucun_one, kucun_two, kucun_one_one, kucun_two_two, tuidepot, jisuan, two_count, goodsColor, goodsSize, goods_size1;
    /**
     * Field roles, as read by showJisuan and submitData: one_edit is the unit price, two_edit the
     * percentage of the list price, three_edit the count of big units (an integer) and four_edit
     * the count of small units (may be fractional or negative).
     */
    EditText one_edit, two_edit, three_edit, four_edit;
    LinearLayout kucun_one_ll, kucun_two_ll, tui_ll;
    RelativeLayout one_rl, two_rl;

    /**
     * One watcher per field, indexed 1 to 4 to match the edits above; each is attached only while
     * its field has focus.
     */
    TextChange one_watcher, two_watcher, three_watcher, four_watcher;
    SharedPreferences sp;
    /**
     * check_cangku picks the sending warehouse for submitData (1 uses outNo, 2 uses songNo).
     * kucunNum is the sellable small-unit stock that checkSubmit compares against, and the
     * cangku_*_num fields hold each warehouse's figure so a row tap can switch kucunNum without a
     * new query.
     */
    int check_cangku = 1, kucunNum = 0, cangku_one_num = 0, cangku_two_num = 0;
    BaseApp baseApp;
    InputMethodManager imm;
    /**
     * Warehouse numbers read from preferences in initData. They are matched against cDepotNo in
     * the stock reply and written as the item's send type.
     */
    String progressMsg = "", outNo, songNo, tuiNo;
    ProgressDialog progressDialog;
    /**
     * checkSub is true only after showJisuan last parsed every field within the 99999.99 limit.
     * isExit makes submitData run at most once per dialog, since nothing in this class resets it.
     */
    boolean checkSub = false, isExit = false;

    /**
     * theme is a style resource. showGoodsInfo and kaidan are changed through their setters by
     * submitData, so the caller's objects carry the edits.
     */
    public ShowGoodsDialog(Context context, Handler handler, int theme, ShowGoodsInfo showGoodsInfo, Kaidan kaidan) {
        super(context, theme);
        this.context = context;
        this.showGoodsInfo = showGoodsInfo;
        this.handler = handler;
        this.kaidan = kaidan;
        // Created once and shared by progressHandler, kucunHandler and the back key in onKeyDown.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.showgoodsinfo);
        // Used for its helpers: playMusic, readJsonResult with getJson, and floatDecimal.
        baseApp = new BaseApp();
        // Warehouse names and numbers and the yj_* switches all come from this preference file;
        // init reads it, so it must be loaded first.
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whichever way the dialog closes, so the caller gets finishWhat in each case; after
        // a save it is queued behind the handleWhat message sent by submitData.
        handler.sendEmptyMessage(finishWhat);
    }

    //数据初始化
    public void init() {
        fanhui = (TextView) findViewById(R.id.fanhui);
        sure = (TextView) findViewById(R.id.sure);

        salename = (TextView) findViewById(R.id.salename);
        salenum = (TextView) findViewById(R.id.salenum);

        two_price = (TextView) findViewById(R.id.two_price);
        one_price = (TextView) findViewById(R.id.one_price);

        kucun_one = (TextView) findViewById(R.id.kucun_one);
        kucun_two = (TextView) findViewById(R.id.kucun_two);

        kucun_one_one = (TextView) findViewById(R.id.kucun_one_one);
        kucun_two_two = (TextView) findViewById(R.id.kucun_two_two);

        tui_ll = (LinearLayout) findViewById(R.id.tui_ll);

        two_count = (TextView) findViewById(R.id.two_count);
        two_danwei = (TextView) findViewById(R.id.two_danwei);
        goodsColor = (TextView) findViewById(R.id.goods_color);
        goodsSize = (TextView) findViewById(R.id.goods_size);
        tuidepot = (TextView) findViewById(R.id.tuidepot);
        goods_size1 = (TextView) findViewById(R.id.goods_size1);

        two_danwei1 = (TextView) findViewById(R.id.two_danwei1);

        one_danwei1 = (TextView) findViewById(R.id.one_danwei1);
        one_danwei2 = (TextView) findViewById(R.id.one_danwei2);
        one_danwei3 = (TextView) findViewById(R.id.one_danwei3);
        one_danwei4 = (TextView) findViewById(R.id.one_danwei4);

        //赋值仓库1跟仓库2
        ckOne = (TextView) findViewById(R.id.ckone);
        ckTwo = (TextView) findViewById(R.id.cktwo);

        one_rl = (RelativeLayout) findViewById(R.id.one_rl);
        two_rl = (RelativeLayout) findViewById(R.id.two_rl);

        one_edit = (EditText) findViewById(R.id.one_edit);
        two_edit = (EditText) findViewById(R.id.two_edit);
        three_edit = (EditText) findViewById(R.id.three_edit);
        four_edit = (EditText) findViewById(R.id.four_edit);
        // Sellable-stock rows are shown only when yj_eight is on and yj_seven off. That is the
        // same switch pair under which kucunHandler subtracts pre-sold quantity from stock.
        if (sp.getBoolean("yj_eight", false)) {
            if (!sp.getBoolean("yj_seven", false)) {
                kucun_one.setVisibility(View.VISIBLE);
                kucun_two.setVisibility(View.VISIBLE);
            }
        }

        tuidepot.setText("退货仓库：" + sp.getString("tuiName", "仓库无"));

        // Watchers are created here but attached by the focus listeners in initEditText. setText
        // calls on an unfocused field therefore do not re-enter the calculation.
        one_watcher = new TextChange(1);
        two_watcher = new TextChange(2);
        three_watcher = new TextChange(3);
        four_watcher = new TextChange(4);

        //屏蔽键盘弹出

        one_edit.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL on all four fields no soft keyboard opens, so input arrives as key
        // events; addAndRemove maps the * and # keys to a decimal point or a minus sign.
        two_edit.setInputType(InputType.TYPE_NULL);
        three_edit.setInputType(InputType.TYPE_NULL);
        four_edit.setInputType(InputType.TYPE_NULL);

        jisuan = (TextView) findViewById(R.id.jisuan);
        kucun_one_ll = (LinearLayout) findViewById(R.id.kucun_one_ll);
        kucun_two_ll = (LinearLayout) findViewById(R.id.kucun_two_ll);

        fanhui.setOnClickListener(this);
        sure.setOnClickListener(this);
        kucun_one_ll.setOnClickListener(this);
        kucun_two_ll.setOnClickListener(this);
        initEditText();//更新监听方法

        // initData ends by starting the stock query, so the request goes out only after every view
        // is bound.
        initData();

    }

    //initData();数据
    public void initData() {

        //更新传入的值
        salename.setText(showGoodsInfo.getSalename());

        // The sale count is optional; when it is null the label is left as it is.
        if (showGoodsInfo.getSaleNum() != null)
            salenum.setText(showGoodsInfo.getSaleNum() + "");
        goods_size1.setText(showGoodsInfo.getGoodsSize());
        one_danwei1.setText(showGoodsInfo.getOne_danwei());
        one_danwei2.setText(showGoodsInfo.getOne_danwei());
        one_danwei3.setText(showGoodsInfo.getOne_danwei());
        one_danwei4.setText(showGoodsInfo.getOne_danwei());
        two_danwei.setText(showGoodsInfo.getTwo_danwei());
        two_danwei1.setText(showGoodsInfo.getTwo_danwei());
        goodsColor.setText(showGoodsInfo.getGoodsColor());
        goodsSize.setText(showGoodsInfo.getGoodsChima());
        // Rounded to cents for display: 12.3456 becomes round(1234.56) = 1235, then 12.35.
        one_price.setText(Math.round(showGoodsInfo.getOne_price() * 100) / 100f + "元");
        two_price.setText(Math.round(showGoodsInfo.getTwo_price() * 100) / 100f + "元");
        // showJisuan parses two_count back from this label, so it must hold a plain number.
        two_count.setText(showGoodsInfo.getTwo_count() + "");
        ckOne.setText(sp.getString("outName", "仓库无"));
        ckTwo.setText(sp.getString("songName", "仓库无"));
        //传入仓库ID
        outNo = sp.getString("outNo", "");
        songNo = sp.getString("songNo", "");
        tuiNo = sp.getString("tuiNo", "");

        //没有大单位时隐藏大单位输入
        if (showGoodsInfo.getTwo_count() == 0) {
            two_rl.setVisibility(View.INVISIBLE);
            three_edit.setEnabled(false);
            three_edit.setFocusable(true);
        }
        // The price starts at the list price so that showJisuan below can draw an initial total.
        one_edit.setText(showGoodsInfo.getOne_price() + "");

        showJisuan();
        initKucun();
    }

    //查询库存
    public void initKucun() {
        // progressHandler reads progressMsg when it shows the dialog, so the text is set before
        // the message is sent.
        progressMsg = "获得库存信息...";
        progressHandler.sendEmptyMessage(1);
        try {
            // The reply is posted to kucunHandler, which also dismisses the progress dialog.
            AppNet appNet = new AppNet(kucunHandler);
            JSONObject jsobj = new JSONObject();
            jsobj.put("strGNo", showGoodsInfo.getGoodsNo());
            Log.i("strGNo", "商品编码" + showGoodsInfo.getGoodsNo());
            jsobj.put("strStyleNo", showGoodsInfo.getStyleNo());
            jsobj.put("strCompToken", BaseApp.UserSession);
            jsobj.put("strDepotNo", "");
            jsobj.put("strToken", "");
            // GetGdsCount is expected to answer with a jsonGds array of per-depot stock entries,
            // which kucunHandler parses.
            appNet.requestNet(jsobj, "GetGdsCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化输入框初始化方法
    public void initEditText() {
        // Each field attaches its watcher on focus and detaches it on blur, so only the field
        // being edited reacts to text changes. This stops one_edit's watcher, which writes
        // two_edit, and two_edit's watcher, which writes one_edit, from triggering each other.
        // selectAll lets the next key replace the whole value.
        one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("one_edit", hasFocus + "");
                    one_edit.addTextChangedListener(one_watcher);
                    one_edit.selectAll();
                } else {
                    one_edit.removeTextChangedListener(one_watcher);
                    // A price field left empty is refilled with the list price and the total
                    // redrawn, so totals are not left resting on a blank price.
                    if (one_edit.getText().toString().equals("")) {
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
            }
        });

        two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("two_edit", hasFocus + "");
                    two_edit.addTextChangedListener(two_watcher);
                    two_edit.selectAll();
                } else {
                    two_edit.removeTextChangedListener(two_watcher);
                    if (two_edit.getText().toString().equals("")) {
                        // A blank percentage resets to 100 and the price to the list price, which
                        // keeps the pair consistent (100% of list).
                        two_edit.setText("100");
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
            }
        });


        three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("three_edit", hasFocus + "");
                    //打开输入法是，关闭键盘
                    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
                    three_edit.addTextChangedListener(three_watcher);
                    three_edit.selectAll();
                } else {
                    Log.e("three_edit", hasFocus + "");
                    three_edit.removeTextChangedListener(three_watcher);
                    if (three_edit.getText().toString().equals("")) {
                        // A blank big-unit count becomes 0 and the price resets to the list price.
                        three_edit.setText("0");
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
            }
        });


        four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("four_edit", hasFocus + "");
                    four_edit.selectAll();
                    four_edit.addTextChangedListener(four_watcher);
                } else {
                    four_edit.removeTextChangedListener(four_watcher);
                    if (four_edit.getText().toString().equals("")) {
                        // A blank small-unit count becomes 0; the price is left as entered.
                        four_edit.setText("0");
                        showJisuan();
                    }
                }
            }
        });

        // Initial focus goes to the first quantity field in use. This fires its focus listener and
        // so attaches its watcher.
        if (showGoodsInfo.getTwo_count() == 0) {
            four_edit.requestFocus();
            four_edit.requestFocusFromTouch();
        } else {
            three_edit.requestFocus();
            three_edit.requestFocusFromTouch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.fanhui:
                dismiss();
                break;
            //确定
            case R.id.sure:
                // All four fields must be non-empty here; format, limits and stock are checked in
                // checkSubmit.
                String str_one = one_edit.getText().toString(), str_two = two_edit.getText().toString(), str_three = three_edit.getText().toString(), str_four = four_edit.getText().toString();
                if (str_one.equals("") || str_two.equals("") || str_three.equals("") || str_four.equals("")) {
                    Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
                } else {
                    checkSubmit();
                }
                break;
            //仓库一
            case R.id.kucun_one_ll:
                // Selecting a warehouse row sets both the send warehouse for submitData and the
                // stock limit checkSubmit compares against; the highlighted row shows the choice.
                check_cangku = 1;
                kucunNum = cangku_one_num;
                kucun_one_ll.setBackgroundColor(Color.parseColor("#bddd22"));
                kucun_two_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
                break;
            //仓库二
            case R.id.kucun_two_ll:
                check_cangku = 2;
                kucunNum = cangku_two_num;
                kucun_one_ll.setBackgroundColor(Color.parseColor("#eeeeee"));
                kucun_two_ll.setBackgroundColor(Color.parseColor("#bddd22"));
                break;
            default:
                break;
        }
    }

    //计算方法
    public void showJisuan() {
        // Totals are counted in small units: big count × two_count + small count, then × price.
        // Example: 2 big units of 12 plus 3 small gives 27, and at 1.5 per unit that is 40.5,
        // rounded to cents.
        try {
            float one = Float.parseFloat(four_edit.getText().toString());
            float two = Float.parseFloat(one_edit.getText().toString());
            int three = Integer.parseInt(three_edit.getText().toString());
            float count = Float.parseFloat(two_count.getText().toString());
            // Any value of 100000 or more blocks submitting by clearing checkSub; checkSubmit
            // reads that flag instead of checking again.
            if (one >= 100000 || two >= 100000 || three >= 100000 || count >= 100000) {
                Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
                checkSub = false;
            } else {
                checkSub = true;
                float totalCount = three * count + one;
                float totalMoney = totalCount * two;
                totalMoney = Math.round(totalMoney * 100) / 100f;
                jisuan.setText(three * count + one + one_danwei1.getText().toString() + " X " + two + " 元" + "   = " + totalMoney + " 元");
                // A negative total means goods coming back, so the warehouse rows are swapped for
                // the return-warehouse row. This matches submitData, which sends negative lines to
                // tuiNo.
                if (totalCount >= 0) {
                    kucun_one_ll.setVisibility(View.VISIBLE);
                    kucun_two_ll.setVisibility(View.VISIBLE);
                    tui_ll.setVisibility(View.GONE);
                } else {
                    kucun_one_ll.setVisibility(View.GONE);
                    kucun_two_ll.setVisibility(View.GONE);
                    tui_ll.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: the checkSub flag from showJisuan, a non-zero quantity, a non-zero
     * price unless the item is a promotion, then stock. Each failure shows a message and returns
     * without saving.
     */
    public void checkSubmit() {

        try {
            float price = Float.parseFloat(one_edit.getText().toString());
            int one = Integer.parseInt(three_edit.getText().toString());
            float two = Float.parseFloat(four_edit.getText().toString());
            // Same small-unit total as showJisuan, but two_count comes from the model instead of
            // the label; e.g. 1 big unit of 6 plus 2 small gives 8.
            float num = one * showGoodsInfo.getTwo_count() + two;
            if (checkSub) {
                if (one != 0 || two != 0) {
                    Log.e("checkKucun", num + " : " + kucunNum);
                    // A zero price is refused here unless the item is already marked as a
                    // promotion; gift lines must be entered another way.
                    if (price == 0 && showGoodsInfo.getIsPromotion() == 0) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("商品售价不能为0，如果该商品为赠送商品，请返回到暂存界面点击菜单键，进行赠送商品销售")
                                .setPositiveButton("确认", null).show();
                    } else {
                        // Selling more than kucunNum needs confirmation only while preference
                        // yj_one is on (default on). The sound and alert come first, and only the
                        // button labelled yes, set as the negative button, submits. With yj_one
                        // off the sale goes straight through.
                        if (num > kucunNum) {

                            boolean prompt = sp.getBoolean("yj_one", true);
                            if (num > 0) {
                                if (prompt) {
                                    baseApp.playMusic(context, 2);
                                    new AlertDialog.Builder(context).setTitle("销售确认").setMessage("当前库存小于销售数量，是否继续销售？").setPositiveButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNegativeButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitData(true);
                                        }
                                    }).show();
                                } else {
                                    submitData(true);
                                }
                            } else {
                                submitData(true);
                            }
                        } else {
                            submitData(true);
                        }
                    }
                } else {
                    Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, "输入的格式有错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Runs the save 500 ms later on the current thread's looper. isExit is set before posting, so
     * repeated Enter presses or taps in that window cannot queue a second save.
     */
    public void submitData(boolean checkSubmit) {

        if (isExit == false) {
            isExit = true;
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    if (checkSubmit) {
                        float num, editPrice;
                        // With preferences missing, the line falls back to one small unit at list
                        // price from the outNo warehouse, and the fields are not read.
                        if (sp == null) {
                            num = 1;
                            editPrice = showGoodsInfo.getOne_price();
                            showGoodsInfo.setEditPrice(editPrice);
                            showGoodsInfo.setEditCount(0);
                            showGoodsInfo.setEditCountSingle(1);
                            sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
                            showGoodsInfo.setSendType(sp.getString("outNo", ""));
                        } else {
                            // Fields are read again here, after the delay, so the save uses their
                            // values at that moment.
                            int one = Integer.parseInt(three_edit.getText().toString());
                            float two = Float.parseFloat(four_edit.getText().toString());
                            num = one * showGoodsInfo.getTwo_count() + two;
                            //保存价格
                            editPrice = Float.parseFloat(one_edit.getText().toString());
                            showGoodsInfo.setEditPrice(editPrice);
                            showGoodsInfo.setEditCount(one);
                            showGoodsInfo.setEditCountSingle(two);
                            // Any other check_cangku leaves the send type as it already was on the
                            // model.
                            if (check_cangku == 1) {
                                showGoodsInfo.setSendType(outNo);
                            } else if (check_cangku == 2) {
                                showGoodsInfo.setSendType(songNo);
                            }
                        }

                        DatabaseDao listData = new DatabaseDao(context);
                        //判断退货单
                        if (num < 0) {
                            showGoodsInfo.setGoods_type(1);
                            showGoodsInfo.setSendType(tuiNo);
                        } else if (editPrice == 0) {//赠送单
                            showGoodsInfo.setGoods_type(-1);
                            showGoodsInfo.setIsPromotion(1);
                        } else {
                            showGoodsInfo.setGoods_type(0);//普通商品
                        }

                        //保存销售单号
                        showGoodsInfo.setKdno(kaidan.getKdno());

                        // Order number 0 means a new order: the header is filled and a number
                        // drawn from DatabaseDao.getKdNo; otherwise only the header fields are
                        // refreshed. saleType 0 gives the wholesale label and any other value the
                        // retail label; the date is formatted yyyy-MM-dd.
                        if (kaidan.getKdno() == 0) {
                            kaidan.setComname(GoodsListMain.userType);
                            kaidan.setSaletype((GoodsListMain.saleType == 0) ? "批发单" : "零售单");
                            kaidan.setSaleTypeNum(GoodsListMain.saleType);
                            kaidan.setSaleno(BaseApp.LOGINNO);
                            kaidan.setComNo(GoodsListMain.userno);
                            Date date = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            kaidan.setSaletime(format.format(date));
                            kaidan.setKdno(listData.getKdNo());
                        } else {
                            kaidan.setComname(GoodsListMain.userType);
                            kaidan.setSaletype(GoodsListMain.saleType == 0 ? "批发单" : "零售单");
                            kaidan.setSaleTypeNum(GoodsListMain.saleType);
                            kaidan.setSaleno(BaseApp.LOGINNO);
                            kaidan.setComNo(GoodsListMain.userno);
                            Date date = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            kaidan.setSaletime(format.format(date));
                        }

                        // The item is written together with its header. The order number then goes
                        // to the caller as handleWhat before the dialog closes, and closing in
                        // turn triggers onStop's finishWhat.
                        listData.writeData(showGoodsInfo, kaidan);
                        Message msg = new Message();
                        msg.what = handleWhat;
                        msg.obj = kaidan.getKdno();
                        handler.sendMessage(msg);
                        dismiss();
                    }
                }
            }, 500);
        }
    }

    //进度框显示与关闭
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        // what 1 shows the progress dialog with progressMsg; any other value dismisses it.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };

    //库存查询结果
    @SuppressLint("HandlerLeak")
    Handler kucunHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only replies tagged AppNet.strWhat are handled; any other message is ignored and
                // leaves the progress dialog open.
                if (msg.what == AppNet.strWhat) {
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    Log.e("kucun", str + "");
                    // Plain-string replies are checked first. A network notice is shown as it is,
                    // 0000 asks for the login settings to be checked, and 0001 opens the login
                    // screen; anything else goes to the JSON reader.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "检查登录设置", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, LoginActiity.class);
                        context.startActivity(i);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject jsobj = baseApp.getJson();
                        Log.i("系统设置的仓库", outNo + "-" + songNo + "-" + tuiNo);
                        // On success each jsonGds entry holds a depot number, its total stock and
                        // its pre-sold quantity; every depot number is collected in list for the
                        // absence checks after the loop.
                        if (check) {
                            JSONArray jsonGds = jsobj.getJSONArray("jsonGds");
                            List<String> list = new ArrayList<String>();

                            for (int i = 0; i < jsonGds.length(); i++) {
                                JSONObject jsonArray = jsonGds.getJSONObject(i);
                                String ckNo = jsonArray.getString("cDepotNo");
                                int kcNumTotal = jsonArray.getInt("cStock");
                                int yuShowNum = jsonArray.getInt("cPreSale");
                                // Sellable stock is zero unless total stock is positive. With
                                // yj_eight on and yj_seven off it is total minus pre-sold, floored
                                // at 0 (10 in stock with 4 pre-sold gives 6; 3 with 5 gives 0);
                                // otherwise it is the full total.
                                int kcNum = 0;
                                list.add(ckNo);
                                if (kcNumTotal > 0) {
                                    if (sp.getBoolean("yj_eight", false)) {
                                        if (!sp.getBoolean("yj_seven", false)) {
                                            kcNum = kcNumTotal - yuShowNum;
                                            if (kcNum == 0 || kcNum < 0) {
                                                kcNum = 0;
                                            }
                                        } else {
                                            kcNum = kcNumTotal;
                                        }
                                    } else {
                                        kcNum = kcNumTotal;
                                    }
                                }
                                Log.e("two_count", "count:" + showGoodsInfo.getTwo_count());
                                // With a big unit, stock is shown as whole big units plus leftover
                                // small units: 27 with 12 per big unit gives 2 and 3.
                                if (showGoodsInfo.getTwo_count() != 0) {
                                    int bigNumTotal = (int) (kcNumTotal / showGoodsInfo.getTwo_count());
                                    float yuNumTotal = kcNumTotal % showGoodsInfo.getTwo_count();
                                    int bigNum = (int) (kcNum / showGoodsInfo.getTwo_count());
                                    float yuNum = kcNum % showGoodsInfo.getTwo_count();
                                    // When outNo and songNo are the same number, one depot fills
                                    // both rows.
                                    if (ckNo.equals(outNo)) {
                                        Log.e("kcNum", "num:" + kcNum);
                                        cangku_one_num = kcNum;
                                        // This also sets kucunNum, as the no-big-unit branch does.
                                        kucunNum = kcNum;
                                        kucun_one.setText("可售数量:" + bigNum + "" + showGoodsInfo.getTwo_danwei() + yuNum + "" + showGoodsInfo.getOne_danwei());
                                        kucun_one_one.setText("仓库库存:" + bigNumTotal + "" + showGoodsInfo.getTwo_danwei() + yuNumTotal + "" + showGoodsInfo.getOne_danwei());
                                        Log.e("仓库一：", bigNum + "" + showGoodsInfo.getTwo_danwei() + yuNum + "" + showGoodsInfo.getOne_danwei());
                                    }
                                    if (ckNo.equals(songNo)) {
                                        cangku_two_num = kcNum;
                                        kucun_two.setText("可售数量:" + bigNum + "" + showGoodsInfo.getTwo_danwei() + yuNum + "" + showGoodsInfo.getOne_danwei());
                                        kucun_two_two.setText("仓库库存:" + bigNumTotal + "" + showGoodsInfo.getTwo_danwei() + yuNumTotal + "" + showGoodsInfo.getOne_danwei());
                                        Log.e("仓库二：", bigNum + "" + showGoodsInfo.getTwo_danwei() + yuNum + "" + showGoodsInfo.getOne_danwei());
                                    }
                                } else {
                                    Log.i("ckNo", "kucun仓库编号" + ckNo);
                                    // Without a big unit the figures are shown in small units
                                    // only.
                                    if (ckNo.equals(outNo)) {
                                        cangku_one_num = kcNum;
                                        kucunNum = kcNum;
                                        kucun_one.setText("可售数量:" + kcNum + "" + showGoodsInfo.getOne_danwei());
                                        kucun_one_one.setText("仓库库存:" + kcNumTotal + "" + showGoodsInfo.getOne_danwei());
                                    }
                                    if (ckNo.equals(songNo)) {
                                        cangku_two_num = kcNum;
                                        kucun_two.setText("可售数量:" + kcNum + "" + showGoodsInfo.getOne_danwei());
                                        kucun_two_two.setText("仓库库存:" + kcNumTotal + "" + showGoodsInfo.getOne_danwei());
                                    }
                                }

                            }
                            Log.e("listtest", "check:" + list.contains(outNo));
                            // Configured warehouses missing from the reply are shown as zero
                            // stock. kucunNum and the cangku_*_num fields are not touched and keep
                            // their previous values.
                            if (!list.contains(outNo)) {
                                if (showGoodsInfo.getTwo_count() != 0) {
                                    kucun_one.setText("可售数量:" + "0" + showGoodsInfo.getTwo_danwei() + " " + "0" + showGoodsInfo.getOne_danwei());
                                    kucun_one_one.setText("仓库数量:" + "0" + showGoodsInfo.getTwo_danwei() + " " + "0" + showGoodsInfo.getOne_danwei());
                                } else {
                                    kucun_one.setText("可售数量: 0" + showGoodsInfo.getOne_danwei());
                                    kucun_one_one.setText("仓库数量: 0" + showGoodsInfo.getOne_danwei());
                                }
                            }

                            if (!list.contains(songNo)) {
                                if (showGoodsInfo.getTwo_count() != 0) {
                                    kucun_two.setText("可售数量:" + "0" + showGoodsInfo.getTwo_danwei() + " " + "0" + showGoodsInfo.getOne_danwei());
                                    kucun_two_two.setText("仓库数量:" + "0" + showGoodsInfo.getTwo_danwei() + " " + "0" + showGoodsInfo.getOne_danwei());
                                } else {
                                    kucun_two.setText("可售数量: 0" + showGoodsInfo.getOne_danwei());
                                    kucun_two_two.setText("仓库数量: 0" + showGoodsInfo.getOne_danwei());
                                }
                            }

                        } else {
                            Log.i(BaseApp.INFOTAG + "查询库存", "" + jsobj.getString("strMsg"));

                            String strRes = jsobj.getString("strMsg");
                            // After a failed query the stock limit is 0, so with yj_one on any
                            // positive quantity leads to checkSubmit's over-stock confirmation.
                            kucunNum = 0;
                            // Known messages: goods not found is shown with a prefix, a login
                            // timeout opens the login screen, and any other message is shown as
                            // received.
                            if (strRes.equals("未找到商品")) {
                                BaseApp.showToast(context, "查询库存错误：(S)" + strRes);
                            } else if (strRes.equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(context, LoginActiity.class);
                                context.startActivity(i);
                            } else {
                                BaseApp.showToast(context, strRes);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.i("showGoodsDialog", "空指针异常");
                e.printStackTrace();
                Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, LoginActiity.class);
                context.startActivity(i);
            }
        }
    };


    //显示常用售价
    @SuppressLint("HandlerLeak")
    Handler showPriceHandler = new Handler() {
        // ShowGoodsPrice posts the chosen price as a String, and it replaces the price field. The
        // total is recomputed only if the price field has focus, because its watcher is attached
        // only then.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            one_edit.setText((String) msg.obj);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter moves focus from price or percentage to the big-unit field
        // (or the small-unit field when big units are disabled), then to the small-unit field,
        // then submits. onKeyDown only logs Enter, so the action happens on key up.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (one_edit.isFocused() || two_edit.isFocused()) {
                Log.e("isEnabled", "check: " + three_edit.isEnabled());
                if (three_edit.isEnabled()) {
                    Log.e("key", "three");
                    three_edit.requestFocus();
                    three_edit.selectAll();
                } else {
                    Log.e("key", "four");
                    four_edit.requestFocus();
                    four_edit.selectAll();
                }
            } else if (three_edit.isFocused()) {
                Log.e("key", "four");
                four_edit.requestFocus();
                four_edit.selectAll();
            } else if (four_edit.isFocused()) {
                checkSubmit();
            }
        }
        // Every key-up is reported as handled, keys other than Enter included.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the progress dialog first, then the dialog itself. Keys not handled here
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                dismiss();
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.e("123456", "123456");
        } else if (("" + keyCode).equals(sp.getString("yj_four", "135"))) {
            if (showGoodsInfo.getTwo_count() != 0) {
                ShowGoodsPrice dialog = new ShowGoodsPrice(context, R.style.selectUserDialog, showGoodsInfo.getGoodsNo(), showGoodsInfo.getTwo_count(), showPriceHandler);
                dialog.show();
            } else {
                ShowGoodsPrice dialog = new ShowGoodsPrice(context, R.style.selectUserDialog, showGoodsInfo.getGoodsNo(), showGoodsInfo.getTwo_count(), showPriceHandler);
                dialog.show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Watcher tied to one field by index 1 to 4. onTextChanged tidies the typed text through
     * addAndRemove, and afterTextChanged keeps price and percentage in step and redraws the total.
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
                    addAndRemove(one_edit, one_watcher, 1, str);
                    break;
                case 2:
                    addAndRemove(two_edit, two_watcher, 2, str);
                    break;
                case 3:
                    addAndRemove(three_edit, three_watcher, 3, str);
                    break;
                case 4:
                    addAndRemove(four_edit, four_watcher, 4, str);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("str_one", "aa" + s);
            String str_one = one_edit.getText().toString(), str_two = two_edit.getText().toString(), str_three = three_edit.getText().toString(), str_four = four_edit.getText().toString();
            // An empty field or a lone minus sign anywhere means input is incomplete, so nothing
            // is recomputed.
            if (str_one.equals("") || str_two.equals("") || str_three.equals("") || str_four.equals("") || str_one.equals("-") || str_two.equals("-") || str_three.equals("-") || str_four.equals("-")) {
            } else {

                try {

                    float one = Float.parseFloat(str_one);

                    float two = Float.parseFloat(str_two);
                    float three = Float.parseFloat(str_three);
                    float four = Float.parseFloat(str_four);
                    switch (index) {
                        case 1:
                            // When the price changes, the percentage becomes price / list price,
                            // to two decimals. Price 8 with list price 10 gives round(0.8 × 10000)
                            // / 100 = 80.0.
                            two_edit.setText(Math.round((one / showGoodsInfo.getOne_price()) * 10000) / 100.0f + "");
                            break;
                        case 2:
                            // When the percentage changes, it applies to two_price if there is a
                            // big unit and at least two_count small units are entered; otherwise
                            // it applies to the list price through floatDecimal. For example, 90
                            // against a list price of 10 gives 9.
                            if (showGoodsInfo.getTwo_count() != 0) {
                                if (four < showGoodsInfo.getTwo_count()) {

                                    one_edit.setText(baseApp.floatDecimal((two / 100) * showGoodsInfo.getOne_price()) + "");
                                } else {

                                    one_edit.setText(showGoodsInfo.getTwo_price() * two / 100 + "");
                                }

                            } else {
                                one_edit.setText(baseApp.floatDecimal((two / 100) * showGoodsInfo.getOne_price()) + "");
                            }
                            break;
                        default:
                            break;
                    }
                    // Redrawn for every index, including the quantity fields 3 and 4, which change
                    // no other field.
                    showJisuan();

                } catch (NumberFormatException e) {
                    Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        }


    }

    //设置触点与输入框
    public void addAndRemove(EditText editText, TextChange watcher, int index, String str) {
        // The watcher is detached around setText because rewriting the text from inside
        // onTextChanged would call the same watcher again. The cursor then moves to the end so
        // typing continues after the rewritten text.
        editText.removeTextChangedListener(watcher);
        switch (index) {
            case 1:
                // For price and percentage, * and the full-width 。 become a decimal point and #
                // and - are dropped, so these fields stay non-negative. Anything after a second
                // dot is cut off: 1.2.3 becomes 1.2.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1 || str.indexOf("-") != -1) {
                    str = str.replace("*", ".").replace("#", "").replace("-", "").replace("。", ".");
                }
                String[] strs = str.split("\\.", -1);
                if (strs.length > 2) {
                    str = strs[0] + "." + strs[1];
                }
                break;
            case 2:
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1 || str.indexOf("-") != -1) {
                    str = str.replace("*", ".").replace("#", "").replace("-", "").replace("。", ".");
                }
                String[] strs2 = str.split("\\.", -1);
                if (strs2.length > 2) {
                    str = strs2[0] + "." + strs2[1];
                }
                break;
            case 3:
                // The big-unit count stays an integer: * and both kinds of dot are removed, and #
                // becomes a minus sign for return quantities.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf(".") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", "").replace("#", "-").replace(".", "").replace("。", "");
                }
                break;
            case 4:
                // The small-unit count may be fractional or negative: * and 。 become a dot, and #
                // becomes a minus sign.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf(".") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", ".").replace("#", "-").replace(".", ".").replace("。", ".");
                }
                break;
            default:
                break;
        }
        editText.setText(str);
        Spannable spanText = editText.getText();
        int position = spanText.length();
        editText.setSelection(position);
        editText.addTextChangedListener(watcher);
    }

}
