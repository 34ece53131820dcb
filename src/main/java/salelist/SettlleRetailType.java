/*
 * Settles one stored sale order in a dialog. It loads the order header by the order number of the
 * first list item and fetches the customer's VIP balance and points. The operator then splits the
 * amount across payment channels through PayMoneyEditDialog popups, and the paid total and change
 * are recomputed after each edit. The mutable float fields carry state between click handlers,
 * popup callbacks and submit(), while the text views hold the per-channel amounts and are parsed
 * again each time. The sign of the order total picks a receiving flow or a refund flow. After a
 * successful save, the result goes to closeHandler, to listMainHandler, or into a print-task
 * request whose reply deletes the local order.
 */
package salelist;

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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.SendTypeDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.Kaidan;
import model.ShowGoodsInfo;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable row, so onClick dispatches on the view id.
 * Server replies come back on the Handler fields that each AppNet request is built with.
 */
public class SettlleRetailType extends Dialog implements View.OnClickListener {

    private BaseApp baseApp;
    private DatabaseDao databaseDao;
    private SharedPreferences sp;
    /**
     * Order number taken from the first list item in initData; it keys the local read, the
     * upload-time bookkeeping and the deletes after saving or printing.
     */
    private int kdno = 0;
    private ProgressDialog progressDialog;
    /**
     * The *_out views hold each channel's amount as text ("0" when cleared). calculateMoney and
     * submit parse them again rather than keeping separate numbers, so the text is the source of
     * truth for channel amounts.
     */
    private TextView vip_remain, jifen_remain, money_sj, vip_out, jifen_out, money_out, union_out, ali_out,
    weixin_out, youhui_out, collection, fanhui, money, emplname, money_zl, transfer_out,
    js_type, pay_type, money_zl_tv;
    private RelativeLayout vip_rl, jifen_rl, money_rl, union_rl, ali_rl, weixin_rl, youhui_rl, transfer_rl;
    private LinearLayout payment_vip_rl, payment_jifen_rl, payment_money_rl, payment_union_rl,
    payment_ali_rl, payment_weixin_rl, payment_youhui_rl, payment_transfer_rl;
    /**
     * jifen_note and youhui_note start as null while the other notes start empty; org.json drops a
     * key whose put value is null, so cPrePayNote is left out of the request until the points
     * popup has set a note.
     */
    private String progressMsg = "", vipnote = "", jifen_note, money_note = "", union_note = "",
    ali_note = "", weixin_note = "", transfer_note = "", youhui_note;
    private Context context;
    private ArrayList<ShowGoodsInfo> listdata;
    /**
     * moneyFloat is the stored order total and moneyFloatEnd is that total minus the discount.
     * moneySj is the sum of channel amounts and zlMoney is the change read at collection time.
     * moneyRemain is the usable VIP balance. jiFBL is the points ratio, where 0 means it has not
     * been fetched yet.
     */
    float moneyRemain = 0, moneyVipOut = 0, jifenRemain = 0, moneyJifenOut = 0, jiFBL = 0,
    moneyFloatEnd = 0, moneyFloat = 0, moneySj = 0, zlMoney = 0;
    /**
     * Discount amount, set only by the discount popup; it lowers moneyFloatEnd but is never added
     * into moneySj.
     */
    private float moneyYh = 0;
    private Handler listMainHandler;
    private Handler closeHandler;
    private UserInfo userInfo;
    private Kaidan kaidan;
    /**
     * uploadTime is what the local store returns at submit; submitTime is the timestamp actually
     * sent, and it is handed back to the store when the save gets the "0000" reply.
     */
    long uploadTime = 0, submitTime = 0;
    /**
     * Public static so the receiving side of listMainHandler can recognise the message carrying
     * the settlement summary JSON when the print_one setting is on.
     */
    public static int handlerWhat = 6;

    /**
     * Used where the list screen owns the dialog: closeHandler and userInfo stay null, so the
     * operator name comes from BaseApp.LOGINNAME and a saved order goes to listMainHandler or to
     * printing.
     */
    public SettlleRetailType(Context context, int theme, ArrayList<ShowGoodsInfo> listdata, Handler listMainHandler) {
        super(context, theme);
        this.context = context;
        this.listdata = listdata;
        this.listMainHandler = listMainHandler;
    }

    /**
     * Used when settling for a chosen user: listMainHandler stays null, userInfo supplies the
     * displayed name and the maker and verifier numbers, and the saved summary goes to
     * closeHandler.
     */
    public SettlleRetailType(Context context, int theme, ArrayList<ShowGoodsInfo> listdata, Handler closeHandler, UserInfo userInfo) {
        super(context, theme);
        this.context = context;
        this.listdata = listdata;
        this.closeHandler = closeHandler;
        this.userInfo = userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retail_type);
        // The helpers must exist before initData runs, because initData reads the database and
        // starts a request that shows progressDialog.
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(context);
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // init has to run first because initData writes into the views it binds.
        init();
        initData();

    }

    /**
     * Binds every view and wires the click listeners; the VIP and points rows are wired only for
     * customers whose userno has no "-".
     */
    public void init() {
        fanhui = (TextView)findViewById(R.id.fanhui);
        money = (TextView)findViewById(R.id.money);
        emplname = (TextView)findViewById(R.id.emplname);
        money_sj = (TextView)findViewById(R.id.money_sj);
        js_type = (TextView)findViewById(R.id.js_type);
        pay_type = (TextView)findViewById(R.id.pay_type_tv);
        money_zl = (TextView)findViewById(R.id.money_zl);
        money_zl_tv = (TextView)findViewById(R.id.money_zl_tv);
        collection = (TextView)findViewById(R.id.collection);
        payment_vip_rl = (LinearLayout)findViewById(R.id.payment_vip_rl);
        payment_jifen_rl = (LinearLayout)findViewById(R.id.payment_jifen_rl);
        payment_money_rl = (LinearLayout)findViewById(R.id.payment_money_rl);
        payment_union_rl = (LinearLayout)findViewById(R.id.payment_union_rl);
        payment_ali_rl = (LinearLayout)findViewById(R.id.payment_ali_rl);
        payment_weixin_rl = (LinearLayout)findViewById(R.id.payment_weixin_rl);
        payment_youhui_rl = (LinearLayout)findViewById(R.id.payment_youhui_rl);
        payment_transfer_rl = (LinearLayout)findViewById(R.id.payment_transfer_rl);
        vip_rl = (RelativeLayout)findViewById(R.id.vip_rl);
        jifen_rl = (RelativeLayout)findViewById(R.id.jifen_rl);
        money_rl = (RelativeLayout)findViewById(R.id.money_rl);
        union_rl = (RelativeLayout)findViewById(R.id.union_rl);
        ali_rl = (RelativeLayout)findViewById(R.id.ali_rl);
        weixin_rl = (RelativeLayout)findViewById(R.id.weixin_rl);
        youhui_rl = (RelativeLayout)findViewById(R.id.youhui_rl);
        transfer_rl = (RelativeLayout)findViewById(R.id.transfer_rl);
        vip_remain = (TextView)findViewById(R.id.vip_remain);
        jifen_remain = (TextView)findViewById(R.id.jifen_remain);
        vip_out = (TextView)findViewById(R.id.vip_out);
        jifen_out = (TextView)findViewById(R.id.jifen_out);
        money_out = (TextView)findViewById(R.id.money_out);
        union_out = (TextView)findViewById(R.id.union_out);
        ali_out = (TextView)findViewById(R.id.ali_out);
        weixin_out = (TextView)findViewById(R.id.weixin_out);
        youhui_out = (TextView)findViewById(R.id.youhui_out);
        transfer_out = (TextView)findViewById(R.id.transfer_out);
        // With no userInfo, the logged-in name is shown; otherwise the chosen user's name is
        // shown, and submit uses the matching number.
        if (userInfo == null) {
            emplname.setText(BaseApp.LOGINNAME);
        } else {
            emplname.setText(userInfo.getComName());
        }

        // A userno containing "-" dims the VIP and points rows and leaves them without a listener,
        // so they cannot be opened; qkMoney also forces both balances to 0 for such customers.
        if (GoodsListMain.userno.contains("-")) {
            vip_rl.setAlpha(0.3f);
        } else {
            vip_rl.setOnClickListener(this);
        }

        if (GoodsListMain.userno.contains("-")) {
            jifen_rl.setAlpha(0.3f);
        } else {
            jifen_rl.setOnClickListener(this);
        }
        // The remaining rows are always clickable; in the refund flow, onClick itself ignores the
        // discount and points rows.
        fanhui.setOnClickListener(this);
        money_rl.setOnClickListener(this);
        union_rl.setOnClickListener(this);
        ali_rl.setOnClickListener(this);
        weixin_rl.setOnClickListener(this);
        youhui_rl.setOnClickListener(this);
        transfer_rl.setOnClickListener(this);
        emplname.setOnClickListener(this);
        collection.setOnClickListener(this);
    }

    /**
     * Requires listdata to be non-empty, because get(0) throws on an empty list. When the store
     * has no row for the order, a toast is shown and the dialog closes before any network call.
     */
    public void initData() {
        kdno = listdata.get(0).getKdno();
        ArrayList<Kaidan> list = databaseDao.readSaleListData(kdno + "");
        if (list.size() == 0) {
            Toast.makeText(context, "数据没有了啊", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        } else {
            kaidan = list.get(0);
            moneyFloat = kaidan.getSalemoney();
            // A negative stored total means money goes back to the customer. The labels switch to
            // refund wording and the discount and points rows are dimmed; their clicks then do
            // nothing, because onClick checks moneyFloatEnd >= 0.
            if (moneyFloat >= 0) {
                pay_type.setText("应收金额");
                money_zl_tv.setText("找零:");
            } else {
                pay_type.setText("应退金额");
                money_zl_tv.setText("应收:");
                youhui_rl.setAlpha(0.3f);
                jifen_rl.setAlpha(0.3f);
            }
            // Until a discount is entered, the effective total equals the stored one; only the
            // discount callback changes it afterwards.
            moneyFloatEnd = moneyFloat;
            // Shown without sign, so a refund of -35 displays the same digits as a sale of 35;
            // pay_type carries the direction.
            money.setText(BaseApp.FloatToInt(Math.abs(moneyFloatEnd)) + "");
        }

        try {
            // The message is set before what=1 is sent because progressHandler reads progressMsg
            // when it handles the message, not when it is sent.
            progressMsg = "获得用户欠款...";
            progressHandler.sendEmptyMessage(1);
            AppNet appNet = new AppNet(qkMoney);
            JSONObject json = new JSONObject();
            // Asks GetCustAccounts for this order's customer in the current department; the reply
            // arrives on qkMoney.
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strCustNo", kaidan.getComNo());
            json.put("strDepNo", BaseApp.DEPNO);
            json.put("strToken", "");
            appNet.requestNet(json, "GetCustAccounts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress spinner for what=1 with the current progressMsg and hides it for any
     * other value; the other handlers send 2 to close it.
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
     * Handles the account-balance reply. A text containing "网络状态" is shown as it is, "0000" means
     * the connection failed and "0001" sends the user to login; anything else is parsed as a JSON
     * result.
     */
    Handler qkMoney = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String)msg.obj;
                    Log.i("获得欠款金额", str + "");
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {

                            if (GoodsListMain.userno.contains("-")) {
                                moneyRemain = 0;
                                vip_remain.setText("0");
                                jifenRemain = 0;
                                jifen_remain.setText("0");
                            } else {
                                // cRMoney counts as usable balance only when negative: -120 gives
                                // moneyRemain 120, while 50 or 0 gives 0.
                                moneyRemain = Float.parseFloat(json.getString("cRMoney"));
                                moneyRemain = moneyRemain < 0 ? -moneyRemain : 0;
                                vip_remain.setText(moneyRemain + "");

                                // Points are read as an int and kept in a float field, so the
                                // display shows a decimal form such as "300.0".
                                jifenRemain = json.getInt("cMPoint");
                                jifen_remain.setText(jifenRemain + "");
                            }

                        } else {
                            // A failed lookup shows the server message and closes the settlement
                            // dialog, so settling cannot go on without balances.
                            vip_remain.setText("----");
                            BaseApp.showToast(context, "获得欠款错误(S)" + json.getString("strMsg"));
                            dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the GetParam reply for the points ratio: it stores cValue in jiFBL and opens the
     * points popup at once. Because jiFBL then stays non-zero, later points clicks skip the
     * request.
     */
    Handler getParam = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String)msg.obj;
                    Log.i("参数查询接口", str + "");
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            jiFBL = Float.parseFloat(json.getString("cValue"));
                            userJiFen();
                        } else {
                            BaseApp.showToast(context, "参数查询接口(S)" + json.getString("strMsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens the points popup with a cap of the unpaid remainder times jiFBL, plus the current
     * points field times jiFBL, so a re-edit does not count the field's own earlier amount. With
     * total 100, paid 60, ratio 2 and field "5", the cap is 40*2 + 5*2 = 90.
     */
    public void userJiFen() {
        float maxJiFen = 0;
        // In the refund flow both numbers are negative, so the remainder is moneySj -
        // moneyFloatEnd: total -50 with -20 already refunded leaves 30.
        if (moneyFloatEnd < 0) {
            maxJiFen = baseApp.floatDecimal(moneySj - moneyFloatEnd) * jiFBL;
        } else {
            maxJiFen = baseApp.floatDecimal(moneyFloatEnd - moneySj) * jiFBL;
        }
        maxJiFen = baseApp.floatDecimal(Math.abs(Float.parseFloat(jifen_out.getText().toString())) * jiFBL + maxJiFen);
        // Passes the customer's points as the balance, 6 as the channel code, and the current
        // field times jiFBL as the starting value, along with the ratio itself.
        PayMoneyEditDialog payMoney = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, jifenRemain, maxJiFen, 6, Float.parseFloat(jifen_out.getText().toString()) * jiFBL, jiFBL, new UpdateMoney() {
            @Override
            public void update(float money, String payNote) {
                // Zero clears the channel and hides its row. Otherwise the field stores the amount
                // divided by jiFBL, so 30 with ratio 2 becomes "15.0", and the totals are
                // recomputed.
                if (money == 0) {
                    jifen_remain.setText(jifenRemain + "");
                    jifen_out.setText("0");
                    jifen_note = "";
                    payment_jifen_rl.setVisibility(View.INVISIBLE);
                } else {
                    jifen_remain.setText(jifenRemain + "");
                    jifen_out.setText((money / jiFBL) + "");
                    jifen_note = payNote;
                    payment_jifen_rl.setVisibility(View.VISIBLE);
                }
                calculateMoney();
            }
        });
        payMoney.show();
    }

    /**
     * Handles the AddPrintTask reply. On success, and on any failure other than "登录超时", it deletes
     * the local order, notifies the list with SendTypeDialog.sendTypeWhat and closes. On "登录超时" it
     * only opens login and keeps the order.
     */
    Handler printHandlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // Closes the spinner directly instead of going through progressHandler.
                progressDialog.dismiss();
                try {
                    String str = (String)msg.obj;
                    Log.e("服务器打印返回值", str + "");
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        Log.e("check", check + "");
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            // The returned task id array is only logged.
                            JSONArray array = json.getJSONArray("jsonTaskIds");
                            Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
                            Log.i("打印任务id信息", "array:" + array);
                            databaseDao.deleteSaleData(kdno);
                            listMainHandler.sendEmptyMessage(SendTypeDialog.sendTypeWhat);
                            dismiss();
                        } else {
                            Log.i(BaseApp.INFOTAG + "服务器打印", json.getString("strMsg") + "");
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(context, LoginActiity.class);
                                context.startActivity(intent);
                            } else {
                                BaseApp.showToast(context, "打印失败错误(S):" + strMsg);
                                databaseDao.deleteSaleData(kdno);
                                listMainHandler.sendEmptyMessage(SendTypeDialog.sendTypeWhat);
                                dismiss();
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
     * Handles the AddCustSaleEx reply. The spinner is hidden for every message, before what is
     * checked.
     */
    Handler saleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressHandler.sendEmptyMessage(2);
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String)msg.obj;
                    Log.e("保存订单", str + "");
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(context, 4);
                        databaseDao.useUploadTime(false, kdno, "salelist", submitTime);
                        Toast.makeText(context, "网络状态不好", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        Log.e("保存订单json", json + "");
                        if (check) {
                            databaseDao.deleteSaleData(kdno);
                            Toast.makeText(context, "保存订单成功", Toast.LENGTH_SHORT).show();
                            databaseDao.deleteSaleData(kdno);

                            // Builds the settlement summary that is passed on to closeHandler or
                            // to the list screen. All amounts are unsigned, and checkType tells a
                            // sale (true) from a refund.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("strSaleId", json.getString("strSaleId"));
                            jsonObject.put("sqmoney", moneyRemain + "");
                            jsonObject.put("totalmoney", baseApp.floatDecimal(Math.abs(moneyFloatEnd)) + "");
                            jsonObject.put("yhmoney", moneyYh + "");
                            // For a refund, the settled amount includes the change: moneySj -60
                            // with zlMoney 10 gives |-50| = 50. The remaining balance is
                            // |moneyRemain - moneyVipOut|, so a balance of 120 with 30 paid by VIP
                            // gives 90.
                            if (moneyFloatEnd < 0) {
                                jsonObject.put("jsmoney", baseApp.floatDecimal(Math.abs(moneySj + zlMoney)) + "");
                                jsonObject.put("xqmoney", baseApp.floatDecimal(Math.abs(moneyRemain - moneyVipOut)) + "");
                            } else {
                                jsonObject.put("jsmoney", baseApp.floatDecimal(Math.abs(moneySj)) + "");
                                jsonObject.put("xqmoney", baseApp.floatDecimal(Math.abs(moneyRemain - moneyVipOut)) + "");
                            }
                            jsonObject.put("userType", GoodsListMain.userType);
                            jsonObject.put("clerkname", emplname.getText().toString());
                            jsonObject.put("checkType", moneyFloatEnd >= 0);
                            jsonObject.put("cPos", baseApp.floatDecimal(Math.abs(baseApp.strToFloat(union_out.getText().toString()))) + "");
                            jsonObject.put("transfer", Math.abs(baseApp.strToFloat(transfer_out.getText().toString())) + "");
                            jsonObject.put("cCash", baseApp.floatDecimal(Math.abs(baseApp.strToFloat(money_out.getText().toString()))) + "");
                            // Multiplying by 100, rounding and dividing keeps two decimals: 12.346
                            // becomes 1234.6, rounds to 1235, and ends as 12.35.
                            jsonObject.put("vipout", baseApp.floatDecimal(Math.abs(Math.round(moneyVipOut * 100.0f) / 100.0f)) + "");
                            // Change is reported only for sales; a refund always sends "0".
                            jsonObject.put("zlmoney", moneyFloatEnd >= 0 ?  Math.round(zlMoney * 100.0f) / 100.0f + "" : 0 + "");
                            jsonObject.put("cAlipay", Math.round(Math.abs(baseApp.strToFloat(ali_out.getText().toString())) * 100.0f) / 100.0f + "");
                            jsonObject.put("cWeiXin", Math.round(Math.abs(baseApp.strToFloat(weixin_out.getText().toString())) * 100.0f) / 100.0f + "");
                            // closeHandler takes priority. Without it, the print_one setting
                            // decides whether the list screen gets the summary or this dialog
                            // queues server print tasks itself.
                            if (closeHandler != null) {
                                Message message = new Message();
                                message.obj = jsonObject.toString();
                                closeHandler.sendMessage(message);
                            } else {
                                if (sp.getBoolean("print_one", false)) {
                                    Message message = new Message();
                                    message.obj = jsonObject.toString();
                                    message.what = handlerWhat;
                                    listMainHandler.sendMessage(message);
                                } else {
                                    progressMsg = "正在打印...";
                                    progressHandler.sendEmptyMessage(1);
                                    AppNet appNet = new AppNet(printHandlr);
                                    JSONObject jsonPrint = new JSONObject();
                                    JSONArray array = new JSONArray();
                                    try {
                                        // One print task is added per non-empty bill id in the
                                        // save reply. The sale bill is always considered, the
                                        // strRGoodsId bill only when dj_seven is on, and the
                                        // strRPayId and strPayId bills only when dj_twenty is on.
                                        // Each task carries the same department, outgoing depot
                                        // and employee number.
                                        if (!json.getString("strSaleId").equals("")) {
                                            JSONObject saleJson = new JSONObject();
                                            saleJson.put("cFunId", "2043");
                                            saleJson.put("cBillId", json.getString("strSaleId"));
                                            saleJson.put("cDepNo", BaseApp.DEPNO);
                                            saleJson.put("cDepotNo", sp.getString("outNo", ""));
                                            saleJson.put("cEmplNo", BaseApp.LOGINNO);
                                            array.put(saleJson);
                                        }
                                        if (sp.getBoolean("dj_seven", false)) {
                                            if (!json.getString("strRGoodsId").equals("")) {
                                                JSONObject tuiPayJson = new JSONObject();
                                                tuiPayJson.put("cFunId", "2013");
                                                tuiPayJson.put("cBillId", json.getString("strRGoodsId"));
                                                tuiPayJson.put("cDepNo", BaseApp.DEPNO);
                                                tuiPayJson.put("cDepotNo", sp.getString("outNo", ""));
                                                tuiPayJson.put("cEmplNo", BaseApp.LOGINNO);
                                                array.put(tuiPayJson);
                                            }
                                        }
                                        if (sp.getBoolean("dj_twenty", false)) {
                                            if (!json.getString("strRPayId").equals("")) {
                                                JSONObject tuiSaleJSon = new JSONObject();
                                                tuiSaleJSon.put("cFunId", "2028");
                                                tuiSaleJSon.put("cBillId", json.getString("strRPayId"));
                                                tuiSaleJSon.put("cDepNo", BaseApp.DEPNO);
                                                tuiSaleJSon.put("cDepotNo", sp.getString("outNo", ""));
                                                tuiSaleJSon.put("cEmplNo", BaseApp.LOGINNO);
                                                array.put(tuiSaleJSon);
                                            }
                                            if (!json.getString("strPayId").equals("")) {
                                                JSONObject payJson = new JSONObject();
                                                payJson.put("cFunId", "2002");
                                                payJson.put("cBillId", json.getString("strPayId"));
                                                payJson.put("cDepNo", BaseApp.DEPNO);
                                                payJson.put("cDepotNo", sp.getString("outNo", ""));
                                                payJson.put("cEmplNo", BaseApp.LOGINNO);
                                                array.put(payJson);
                                            }
                                        }
                                        // The array may be empty when every id is blank; the
                                        // request is still sent.
                                        jsonPrint.put("strCompToken", BaseApp.UserSession);
                                        jsonPrint.put("jsonTaskDetail", array);
                                        jsonPrint.put("strToken", "");
                                        appNet.requestNet(jsonPrint, "AddPrintTask");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The dialog closes after every successful save, whichever route the
                            // summary took; a pending print reply is still handled by printHandlr.
                            dismiss();
                        } else {
                            Log.i(BaseApp.INFOTAG + "新增订单error", "strMsg：" + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            // A session timeout only leads to login; any other message is shown,
                            // and the dialog stays open so the operator can try again.
                            if (strMsg.equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginActiity.class);
                                context.startActivity(intent);
                            } else {
                                BaseApp.showToast(context, "保存订单错误(S)：" + strMsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActiity.class);
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * Before the switch, maxMoney is set to the amount still unpaid: moneyFloatEnd - moneySj for a
     * sale, or moneySj - moneyFloatEnd for a refund. Each channel then adds its own current
     * amount, so with total 100, paid 70 and cash 40, the cash popup caps at 30 + 40 = 70.
     */
    @Override
    public void onClick(View v) {
        float maxMoney = 0;
        if (moneyFloatEnd < 0) {
            maxMoney = baseApp.floatDecimal(moneySj - moneyFloatEnd);
        } else {
            maxMoney = baseApp.floatDecimal(moneyFloatEnd - moneySj);
        }
        switch (v.getId()) {
            case R.id.fanhui:
                dismiss();
                break;
            case R.id.vip_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(vip_out.getText().toString())) + maxMoney);
                // The VIP popup also receives moneyRemain as the available balance and uses
                // channel code 0.
                PayMoneyEditDialog payMoney = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, moneyRemain, maxMoney, 0, Float.parseFloat(vip_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            vip_remain.setText(moneyRemain + "");
                            vip_out.setText("0");
                            vipnote = "";
                            payment_vip_rl.setVisibility(View.INVISIBLE);
                        } else {
                            vip_remain.setText(moneyRemain + "");
                            // In the refund flow, amounts are stored negative so their sum has the
                            // same sign as moneyFloatEnd; entering 20 then shows "-20.0".
                            vip_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            vipnote = payNote;
                            payment_vip_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                payMoney.show();
                break;
            case R.id.jifen_rl:
                // A zero ratio means it has not been fetched. The fetch happens only for a sale,
                // so in the refund flow this click does nothing; after a fetch, getParam opens the
                // popup.
                if (jiFBL == 0) {
                    if (moneyFloatEnd >= 0) {
                        progressMsg = "正在获得积分";
                        progressHandler.sendEmptyMessage(1);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("strIdentName", "JiFDHBL");
                            json.put("strCompToken", BaseApp.UserSession);
                            json.put("strToken", "");
                            AppNet appNet = new AppNet(getParam);
                            appNet.requestNet(json, "GetParam");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    userJiFen();
                }
                break;
            case R.id.money_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(money_out.getText().toString())) + maxMoney);
                // Cash uses channel code 1; unlike the VIP popup, no balance is passed.
                PayMoneyEditDialog payMoney1 = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 1, Float.parseFloat(money_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            money_out.setText("0");
                            money_note = "";
                            payment_money_rl.setVisibility(View.INVISIBLE);
                        } else {
                            money_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            money_note = payNote;
                            payment_money_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                payMoney1.show();
                break;
            case R.id.union_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(union_out.getText().toString())) + maxMoney);
                // Bank card uses channel code 2; the transfer popup below passes the same code.
                PayMoneyEditDialog payMoney2 = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 2, Float.parseFloat(union_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            union_out.setText("0");
                            union_note = "";
                            payment_union_rl.setVisibility(View.INVISIBLE);
                        } else {
                            union_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            union_note = payNote;
                            payment_union_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                payMoney2.show();
                break;
            case R.id.ali_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(ali_out.getText().toString())) + maxMoney);
                PayMoneyEditDialog payMoney3 = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 3, Float.parseFloat(ali_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            ali_out.setText("0");
                            ali_note = "";
                            payment_ali_rl.setVisibility(View.INVISIBLE);
                        } else {
                            ali_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            ali_note = payNote;
                            payment_ali_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                payMoney3.show();
                break;
            case R.id.weixin_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(weixin_out.getText().toString())) + maxMoney);
                PayMoneyEditDialog payMoney4 = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 4, Float.parseFloat(weixin_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            weixin_out.setText("0");
                            weixin_note = "";
                            payment_weixin_rl.setVisibility(View.INVISIBLE);
                        } else {
                            weixin_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            weixin_note = payNote;
                            payment_weixin_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                payMoney4.show();
                break;
            case R.id.transfer_rl:
                maxMoney = baseApp.floatDecimal(Math.abs(Float.parseFloat(transfer_out.getText().toString())) + maxMoney);
                PayMoneyEditDialog paytransfer = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 2, Float.parseFloat(transfer_out.getText().toString()), new UpdateMoney() {
                    @Override
                    public void update(float money, String payNote) {

                        if (money == 0) {
                            transfer_out.setText("0");
                            transfer_note = "";
                            payment_transfer_rl.setVisibility(View.INVISIBLE);
                        } else {
                            transfer_out.setText((moneyFloatEnd >= 0 ? money : -money) + "");
                            transfer_note = payNote;
                            payment_transfer_rl.setVisibility(View.VISIBLE);
                        }

                        calculateMoney();
                    }
                });
                paytransfer.show();
                break;
            case R.id.youhui_rl:
                // The discount is offered only for a sale. If the payments already exceed the
                // total and no discount is set, the row is dimmed and no popup opens.
                if (moneyFloatEnd >= 0) {

                    if (moneySj > moneyFloatEnd && moneyYh == 0) {
                        youhui_rl.setAlpha(0.3f);
                    } else {
                        youhui_rl.setAlpha(1f);
                        // The cap here does not add back the current discount: total 100 with
                        // discount 10 makes moneyFloatEnd 90, and with 50 paid the cap is 40.
                        maxMoney = baseApp.floatDecimal(moneyFloatEnd - moneySj);
                        PayMoneyEditDialog payMoney5 = new PayMoneyEditDialog(context, R.style.selectUserDialog, moneyFloatEnd >= 0, maxMoney, 5, Float.parseFloat(youhui_out.getText().toString()), new UpdateMoney() {
                            @Override
                            public void update(float money, String payNote) {

                                // A discount changes moneyFloatEnd rather than the paid sum, so
                                // calculateMoney then shows a smaller remainder and smaller
                                // change.
                                if (money == 0) {
                                    moneyYh = 0;
                                    moneyFloatEnd = moneyFloat - moneyYh;
                                    youhui_out.setText("0");
                                    payment_youhui_rl.setVisibility(View.INVISIBLE);
                                } else {
                                    moneyYh = money;
                                    moneyFloatEnd = moneyFloat - moneyYh;
                                    youhui_out.setText(money + "");
                                    youhui_note = payNote;
                                    payment_youhui_rl.setVisibility(View.VISIBLE);
                                }

                                calculateMoney();
                            }
                        });
                        payMoney5.show();
                    }
                }

                break;
            case R.id.collection:

                // The change comes from the text that calculateMoney last wrote, so it matches the
                // most recent edit.
                zlMoney = Float.parseFloat(money_zl.getText().toString());

                // For a sale, paid plus discount is compared with the rounded stored total. Less
                // is rejected, equal submits at once, and more asks for confirmation showing the
                // change; for example, paid 120 on 100 shows change 20.
                if (moneyFloatEnd >= 0) {
                    Log.e("moneySj", moneySj + " : " + moneyYh + " ： " + moneyFloatEnd);
                    if ((moneySj + moneyYh) < baseApp.floatDecimal(moneyFloat)) {
                        Toast.makeText(context, "输入金额有误", Toast.LENGTH_SHORT).show();
                    } else if ((moneySj + moneyYh) == baseApp.floatDecimal(moneyFloat)) {
                        submit();
                    } else if ((moneySj + moneyYh) > baseApp.floatDecimal(moneyFloat)) {
                        // The button labelled "确定" is the negative button and is the one that
                        // submits; the positive "取消" button has no action.
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("是否提交订单" + (zlMoney == 0 ? "" : "    找零: " + zlMoney + "元"))
                                .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }).show();
                    }
                } else {
                    // For a refund both values are negative. A value below the total, such as -60
                    // against -50, refunds more and asks for confirmation; an equal value submits;
                    // a value above it, including 0, is rejected as too little.
                    if (moneySj < moneyFloatEnd) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("是否提交订单" + (zlMoney == 0 ? "" : "    找零: " + zlMoney + "元"))
                                .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }).show();
                    } else if (moneySj == moneyFloatEnd) {
                        submit();
                    } else if (moneySj > moneyFloatEnd) {
                        Toast.makeText(context, "退款金额有误", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    /**
     * Recomputes the paid total, the settle label and the change from the text of each payment
     * field. moneyVipOut follows the VIP field, 0 included. moneyJifenOut is only overwritten by a
     * non-zero field, so it keeps its last non-zero value after the field goes back to 0.
     */
    public void calculateMoney() {
        float sj_money = 0;
        if (baseApp.strToFloat(vip_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(vip_out.getText().toString());
            moneyVipOut = baseApp.strToFloat(vip_out.getText().toString());
        } else {
            moneyVipOut = 0;
        }

        // The points field is added as it stands, in the units update stored it (amount divided by
        // jiFBL).
        if (baseApp.strToFloat(jifen_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(jifen_out.getText().toString());
            moneyJifenOut = baseApp.strToFloat(jifen_out.getText().toString());
        }

        if (baseApp.strToFloat(money_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(money_out.getText().toString());
        }
        if (baseApp.strToFloat(transfer_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(transfer_out.getText().toString());
        }

        if (baseApp.strToFloat(union_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(union_out.getText().toString());
        }

        if (baseApp.strToFloat(ali_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(ali_out.getText().toString());
        }

        if (baseApp.strToFloat(weixin_out.getText().toString()) != 0) {
            sj_money += baseApp.strToFloat(weixin_out.getText().toString());
        }
        // The paid total is stored after BaseApp.FloatToInt and shown without sign.
        moneySj = BaseApp.FloatToInt(sj_money);
        money_sj.setText(Math.abs(moneySj) + "");

        if (moneyFloatEnd >= 0) {
            js_type.setText("实结金额: ");
        } else {
            js_type.setText("实退金额: ");
        }

        // For a sale, the change is paid minus total when paid reaches the total: total 90 with
        // 100 paid gives 10. For a refund, it is total minus paid when paid is at or below the
        // total: -50 against -60 gives 10. Otherwise it is "0".
        if (moneyFloatEnd >= 0) {
            if (moneySj >= moneyFloatEnd) {
                money_zl.setText(BaseApp.FloatToInt(moneySj - moneyFloatEnd) + "");
            } else {
                money_zl.setText("0");
            }
        } else {
            if (moneySj <= moneyFloatEnd) {
                money_zl.setText(BaseApp.FloatToInt(moneyFloatEnd - moneySj) + "");
            } else {
                money_zl.setText("0");
            }
        }
    }

    /**
     * Builds and sends the AddCustSaleEx request from the header, the channel amounts and every
     * list item; the reply arrives on saleHandler.
     */
    public void submit() {
        // Reads the stored upload time for this order first; a non-zero value replaces the clock
        // for both order and verify timestamps.
        uploadTime = databaseDao.useUploadTime(true, kdno, "salelist", 0);
        try {
            if (!emplname.equals("请选择")) {
                long timeLong = System.currentTimeMillis();
                progressMsg = "正在保存订单...";
                progressHandler.sendEmptyMessage(1);
                AppNet appNet = new AppNet(saleHandler);
                JSONObject json = new JSONObject();
                JSONObject orderHead = new JSONObject();

                // The timestamp is the device clock plus the BaseApp.timeLong offset, written as
                // "/Date(ms+0800)/", and the same value is used for the verify time below.
                if (uploadTime == 0) {
                    submitTime = timeLong + BaseApp.timeLong;
                    orderHead.put("cOrderDt", "/Date(" + submitTime + "+0800)/");
                } else {
                    submitTime = uploadTime;
                    orderHead.put("cOrderDt", "/Date(" + uploadTime + "+0800)/");
                }

                orderHead.put("cCustNo", kaidan.getComNo() + "");
                orderHead.put("cDepNo", BaseApp.DEPNO);
                orderHead.put("cDepotNo", sp.getString("outNo", ""));
                orderHead.put("cRDepotNo", sp.getString("tuiNo", ""));
                orderHead.put("cMkUserNo", userInfo == null ? BaseApp.LOGINNO : userInfo.getComNo());
                orderHead.put("cOrderStatus", 2);
                orderHead.put("cVerifyNo", userInfo == null ? BaseApp.LOGINNO : userInfo.getComNo());

                if (uploadTime == 0) {
                    submitTime = timeLong + BaseApp.timeLong;
                    orderHead.put("cVerifyDt", "/Date(" + submitTime + "+0800)/");
                } else {
                    submitTime = uploadTime;
                    orderHead.put("cVerifyDt", "/Date(" + uploadTime + "+0800)/");
                }

                orderHead.put("cPayType", 255);
                // Every channel starts at 0 with its note, and only non-zero fields overwrite it
                // with their unsigned amount, so the server always receives the full set of keys.
                JSONObject jsonPay = new JSONObject();
                jsonPay.put("cCash", 0);//现金
                jsonPay.put("cCashNote", money_note);//现金备注
                jsonPay.put("cTransfer", 0);
                jsonPay.put("cTransferNote", transfer_note);
                jsonPay.put("cCredit", 0);//vip
                jsonPay.put("cCreditNote", vipnote);//vip备注
                jsonPay.put("cPos", 0);//银联
                jsonPay.put("cPosNote", union_note);//银联备注
                jsonPay.put("cMPoint", 0);//积分
                jsonPay.put("cPrePayNote", jifen_note);//积分备注
                jsonPay.put("cWeiXin", 0);//微信
                jsonPay.put("cWeiXinNote", weixin_note);//微信备注
                jsonPay.put("cAlipay", 0);//支付宝
                jsonPay.put("cAlilpayNote", ali_note);//支付宝备注

                if (baseApp.strToFloat(vip_out.getText().toString()) != 0) {
                    jsonPay.put("cCredit", Math.abs(baseApp.strToFloat(vip_out.getText().toString())));//vip
                }

                // Cash is net of change: a sale with cash 120 and change 20 sends 100, and a
                // refund with cash -60 and zlMoney 10 sends |-50| = 50.
                if (baseApp.strToFloat(money_out.getText().toString()) != 0) {
                    if (moneyFloatEnd < 0) {
                        jsonPay.put("cCash", Math.abs(baseApp.strToFloat(money_out.getText().toString()) + zlMoney));//现金
                    } else {
                        jsonPay.put("cCash", Math.abs(baseApp.strToFloat(money_out.getText().toString()) - zlMoney));//现金
                    }
                }

                if (baseApp.strToFloat(union_out.getText().toString()) != 0) {
                    jsonPay.put("cPos", Math.abs(baseApp.strToFloat(union_out.getText().toString())));//银联
                }

                if (baseApp.strToFloat(transfer_out.getText().toString()) != 0) {
                    jsonPay.put("cTransfer", Math.abs(baseApp.strToFloat(transfer_out.getText().toString())));//转账
                }

                if (baseApp.strToFloat(ali_out.getText().toString()) != 0) {
                    jsonPay.put("cAlipay", Math.abs(baseApp.strToFloat(ali_out.getText().toString())));//支付宝
                }

                if (baseApp.strToFloat(weixin_out.getText().toString()) != 0) {
                    jsonPay.put("cWeiXin", Math.abs(baseApp.strToFloat(weixin_out.getText().toString())));//微信
                }
                if (baseApp.strToFloat(jifen_out.getText().toString()) != 0) {
                    // The points field is multiplied by jiFBL again, so an entry of 30 stored as
                    // "15.0" with ratio 2 is sent as 30.
                    jsonPay.put("cMPoint", Math.abs(baseApp.strToFloat(jifen_out.getText().toString())) * jiFBL);//积分
                }
                orderHead.put("jsonPay", jsonPay);

                // The sign of the paid sum picks the bill type. Zero or positive gives type 1 with
                // the discount and cPay = |paid - change|, so 120 paid with 20 change gives 100.
                // Negative gives type 2 with cPay = |paid + change| and no discount.
                if (moneySj == 0) {
                    orderHead.put("cBillType", 1);
                    orderHead.put("cPay", Math.abs(moneySj - zlMoney));
                    orderHead.put("cReduce", moneyYh);
                } else if (moneySj > 0) {//应收
                    orderHead.put("cBillType", 1);
                    orderHead.put("cPay", Math.abs(moneySj - zlMoney));//应收 实收-找零
                    orderHead.put("cReduce", moneyYh);//优惠
                } else {//应退
                    orderHead.put("cBillType", 2);
                    orderHead.put("cPay", Math.abs(moneySj + zlMoney));//应退 实收+找零
                    orderHead.put("cReduce", 0);//优惠
                }
                orderHead.put("cSalesType", 1);//销售类型
                orderHead.put("cSupplyMode", 0);//供货方式
                JSONArray array = new JSONArray();
                // Each item becomes one detail line. Quantity is packs times pack size plus
                // singles, kept to two decimals, so 3 packs of 12 plus 5 gives 41. The rebate is
                // edited price over list price, so 8 over 10 gives 0.8, and it is 0 when the list
                // price is 0.
                for (int i = 0; i < listdata.size(); i++) {
                    JSONObject goodsJson = new JSONObject();
                    ShowGoodsInfo showGoodsInfo = listdata.get(i);
                    goodsJson.put("cGNo", showGoodsInfo.getGoodsNo());
                    goodsJson.put("cStyleNo", showGoodsInfo.getStyleNo());
                    goodsJson.put("cType", showGoodsInfo.getGoods_type());
                    goodsJson.put("cReqNum", Math.round((showGoodsInfo.getEditCount() * showGoodsInfo.getTwo_count() + showGoodsInfo.getEditCountSingle()) * 100.0f) / 100.0f);
                    goodsJson.put("cQPrice", showGoodsInfo.getOne_price());
                    goodsJson.put("cPrice", showGoodsInfo.getEditPrice());
                    Log.e("parcent", showGoodsInfo.getEditPrice() + " : " + showGoodsInfo.getOne_price());

                    float parcent = 0;
                    if (showGoodsInfo.getOne_price() != 0) {
                        parcent = showGoodsInfo.getEditPrice() / showGoodsInfo.getOne_price();
                    }
                    goodsJson.put("cRebate", parcent);
                    // Each line carries its own depot number from the item's send type, apart from
                    // the header's depots.
                    goodsJson.put("cDepotNo", showGoodsInfo.getSendType());
                    array.put(goodsJson);
                }
                json.put("jsonOrderHead", orderHead);
                json.put("jsonOrderDetail", array);
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strToken", "");
                appNet.requestNet(json, "AddCustSaleEx");
            } else {
                progressDialog.dismiss();
                if (emplname.equals("请选择")) {
                    Toast.makeText(context, "请选择操作员", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "金额有误", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            progressDialog.dismiss();
            Toast.makeText(context, "输入金额错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Callback through which PayMoneyEditDialog returns the entered amount and note; each
     * implementation treats 0 as clearing its channel and then calls calculateMoney.
     */
    public interface UpdateMoney {
        void update(float money, String payNote);
    }
}
