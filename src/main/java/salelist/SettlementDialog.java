/*
 * Settles a sale order in a dialog. It loads the stored order header for the kdno of the first
 * goods row, lets the user pick a receipt or refund side and a payment method, and uploads the
 * header and goods lines through AppNet. Replies arrive on Handler fields: qkMoney writes the
 * reply's cRMoney into qkmoney and recomputes totals, handler processes the save reply and opens
 * printCheck, and printHandlr handles the server print task. onCreate must run init before
 * initView, because initView reads kdno, sp and the views that init looks up. The caller's
 * mHandler receives what=1 once local sale data is deleted, and what=2 with a JSON string of
 * amounts for local printing.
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
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

/**
 * Serves as the click listener for the fanhui, save and update_yh views, which init registers, and
 * routes them through onClick.
 */
public class SettlementDialog extends Dialog implements View.OnClickListener {
    Context context;
    /**
     * Goods rows that submit turns into jsonOrderDetail. The list must not be empty, because init
     * reads kdno from element 0.
     */
    ArrayList<ShowGoodsInfo> listdata;
    SharedPreferences sp;

    TextView fanhui, save, comname, qkmoney, bcmoney, update_yh, yjmoney, jhmoney, yhmoney;
    ClearEditText sjmoney;
    EditText ykmoney, stmoney, dsmoney, note;
    RadioButton sk_one, sk_two, tui_one, tui_two, rbone, rbtwo, rbthree, rbfive;
    Spinner paytype;
    LinearLayout sj_ll, shou_ll, tui_ll, ds_ll, settlement_ll;
    private Kaidan kaidan;

    AppNet appNet;
    DatabaseDao databaseDao;
    ProgressDialog progressDialog;
    Handler mHandler;
    BaseApp baseApp;
    public static int handlerWhat = 6;
    /**
     * Upload time that databaseDao.useUploadTime returns for this kdno. When it is 0, submit
     * builds a new timestamp; otherwise it sends this stored value again, so a resubmitted order
     * keeps its date.
     */
    long uploadTime = 0l;
    /**
     * Timestamp last sent as cOrderDt or cVerifyDt. When the save reply is "0000", handler writes
     * it back through useUploadTime(false, ...), and the next submit then reads it as uploadTime.
     */
    long submitTime = 0l;
    /**
     * Value sent as cOrderStatus when dj_two is off. initView sets it to 2 when dj_one is on and
     * to 1 otherwise.
     */
    int shNum = 1;
    String progressMsg = "";
    /**
     * Pay type code sent as cPayType. The placeholder entry gives -1, which makes onClick refuse
     * to save; the spinner entries give 0, 1, 2, 4, 6 or 7; submit forces 3 when nothing is paid.
     */
    int jsNum = 0;
    /**
     * Bill type sent as cBillType: 1 on the receipt side and 2 on the refund side, but 1 again
     * when both refund amounts are zero.
     */
    int jsType = 0;
    int iPageCount = 0;
    int iRowCount = 0;
    /**
     * Starts as the server label; init replaces it with the other label when the print_one
     * preference is true, and printCheck branches on which label it holds.
     */
    String printType = "服务器打印";
    int kdno = 0;
    String ckNo;
    /**
     * saleId, tuiPayId, payId and tuiId are filled from a successful save reply. An empty string
     * means the server returned no such bill, and printCheck then adds no print task for it.
     */
    String saleId = "";
    String tuiPayId = "";
    String payId = "";
    String tuiId = "";
    /**
     * True on the receipt side (sk_one). submit uses it to choose whether cPay and cReduce come
     * from sjmoney and yhmoney or from stmoney and ykmoney.
     */
    boolean check_sk_type = true;
    ArrayAdapter<String> adapter;
    String[] payStr;
    String tuiNo;
    /**
     * Three spinner choices: payStr1 is used when the order's fhtype is 1 and is the only one with
     * the fourth entry, which maps to jsNum 2; payStr2 is the other receipt list; payStr3 serves
     * the refund side and has no card entry.
     */
    String[] payStr1 = {"请选择付款方式...", "现金", "转账", "代收", "刷卡", "微信", "支付宝"};
    String[] payStr2 = {"请选择付款方式...", "现金", "转账", "刷卡", "微信", "支付宝"};
    String[] payStr3 = {"请选择付款方式...", "现金", "转账", "微信", "支付宝"};
    /**
     * Label of the current spinner choice. submit compares it again to detect the
     * collect-on-delivery style choice that maps to jsNum 2.
     */
    String payStrSelect = "";
    /**
     * One watcher per amount field; the index passed to TextChange picks the EditText it
     * normalises.
     */
    TextChange one_watcher, two_watcher, three_watcher;

    /**
     * Only stores its arguments. Views, the DAO and the progress dialog are created in onCreate.
     */
    public SettlementDialog(Context context, int theme, Handler mHandler, ArrayList<ShowGoodsInfo> listdata) {
        super(context, theme);
        this.context = context;
        this.mHandler = mHandler;
        this.listdata = listdata;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement);
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(context);
        progressDialog = new ProgressDialog(context);
        // The watchers must exist before init, because init attaches them to sjmoney, ykmoney and
        // stmoney.
        one_watcher = new TextChange(1);
        two_watcher = new TextChange(2);
        three_watcher = new TextChange(3);
        init();
        // initView reads the order from the database and may call submit straight away, so the
        // views and preferences from init must already be set.
        initView();
        initEditText();
    }

    public void init() {
        // All goods rows are expected to share one kdno; only the first row's kdno is used to look
        // up the order and its upload time.
        kdno = listdata.get(0).getKdno();
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        // The cksettings preferences also hold dj_one, dj_two, dj_seven, dj_twenty, outNo and
        // tuiNo, which later steps read through sp.
        if (sp.getBoolean("print_one", false)) {
            printType = "蓝牙打印";
        } else {
            printType = "服务器打印";
        }
        settlement_ll = (LinearLayout) findViewById(R.id.settlement_ll);

        fanhui = (TextView) findViewById(R.id.fanhui);
        save = (TextView) findViewById(R.id.save);
        comname = (TextView) findViewById(R.id.comname);
        qkmoney = (TextView) findViewById(R.id.qkmoney);
        bcmoney = (TextView) findViewById(R.id.bcmoney);
        update_yh = (TextView) findViewById(R.id.update_yh);
        yjmoney = (TextView) findViewById(R.id.yjmoney);
        jhmoney = (TextView) findViewById(R.id.jhmoney);
        yhmoney = (TextView) findViewById(R.id.yhmoney);
        sjmoney = (ClearEditText) findViewById(R.id.sjmoney);
        dsmoney = (EditText) findViewById(R.id.dsmoney);
        note = (EditText) findViewById(R.id.note);
        sj_ll = (LinearLayout) findViewById(R.id.sj_ll);
        sk_one = (RadioButton) findViewById(R.id.sk_one);
        sk_two = (RadioButton) findViewById(R.id.sk_two);
        paytype = (Spinner) findViewById(R.id.paytype);
        tui_one = (RadioButton) findViewById(R.id.tui_one);
        tui_two = (RadioButton) findViewById(R.id.tui_two);
        shou_ll = (LinearLayout) findViewById(R.id.shou_ll);
        tui_ll = (LinearLayout) findViewById(R.id.tui_ll);
        ykmoney = (EditText) findViewById(R.id.ykmoney);
        stmoney = (EditText) findViewById(R.id.stmoney);
        ds_ll = (LinearLayout) findViewById(R.id.ds_ll);
        rbone = (RadioButton) findViewById(R.id.rbone);
        rbtwo = (RadioButton) findViewById(R.id.rbtwo);
        rbthree = (RadioButton) findViewById(R.id.rbthree);
        rbfive = (RadioButton) findViewById(R.id.rbfive);

        fanhui.setOnClickListener(this);
        save.setOnClickListener(this);
        update_yh.setOnClickListener(this);
        // Each watcher rewrites its own field in onTextChanged, and afterTextChanged recomputes
        // totals while shou_ll is visible.
        sjmoney.addTextChangedListener(one_watcher);
        ykmoney.addTextChangedListener(two_watcher);
        stmoney.addTextChangedListener(three_watcher);

        // Input type 0 is TYPE_NULL, so no soft keyboard editor is attached to these amount
        // fields.
        dsmoney.setInputType(0);
        sjmoney.setInputType(0);
        ykmoney.setInputType(0);
        stmoney.setInputType(0);

        // Selecting the whole text lets the first typed character replace the current amount
        // instead of being appended.
        sjmoney.selectAll();
        sjmoney.setSelected(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible progress dialog; only a second press closes the settlement
        // dialog. Returning true keeps the default handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initView() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // Looks up the stored order by kdno as a string. With no row, save is disabled and the
        // method returns before any listener is attached or submit is called.
        ArrayList<Kaidan> list = databaseDao.readSaleListData("" + kdno);
        if (list.size() == 0) {
            Toast.makeText(context, "数据丢失，请重启启动程序", Toast.LENGTH_SHORT).show();
            save.setEnabled(false);
            return;
        } else {
            kaidan = list.get(0);
            comname.setText(kaidan.getComname());
            // bcmoney shows the sale money passed through FloatToInt. Later code parses this text
            // back to a float, so it must stay numeric.
            bcmoney.setText("" + BaseApp.FloatToInt(Float.valueOf(kaidan.getSalemoney())));
        }
        // On the receipt side the spinner list depends on the delivery type. The adapter is
        // rebuilt with whatever payStr holds at that moment, including when this button becomes
        // unchecked.
        sk_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check_sk_type = true;
                    tui_ll.setVisibility(View.GONE);
                    // An fhtype of 1 selects payStr1, the only list with the entry mapped to jsNum
                    // 2.
                    if (kaidan.getFhtype() == 1) {
                        payStr = payStr1;
                    } else {
                        payStr = payStr2;
                    }
                } else {
                    shou_ll.setVisibility(View.GONE);
                }
                paytype.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, payStr));
            }
        });
        // The refund side switches payStr to payStr3, hides the receipt panel and moves focus to
        // ykmoney with its text selected.
        sk_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check_sk_type = false;
                    shou_ll.setVisibility(View.GONE);
                    payStr = payStr3;
                    ykmoney.requestFocus();
                    ykmoney.selectAll();
                } else {
                    tui_ll.setVisibility(View.GONE);
                }
            }
        });
        // Maps the chosen label to jsNum and shows or hides the panel for the active side. The
        // placeholder entry hides it again.
        paytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes payStr, so payStr must still be the array the current
                // adapter was built from.
                payStrSelect = payStr[position];
                sjmoney.setEnabled(true);
                sjmoney.setCanClear(true);
                // Each new choice resets the paid amount to "0". That passes through one_watcher,
                // which recomputes the totals.
                sjmoney.setText("0");
                if (payStrSelect.equals("请选择付款方式...")) {
                    jsNum = -1;
                } else if (payStrSelect.equals("现金")) {
                    jsNum = 0;
                } else if (payStrSelect.equals("转账")) {
                    jsNum = 1;
                } else if (payStrSelect.equals("代收")) {
                    jsNum = 2;
                    sjmoney.setEnabled(false);
                    sjmoney.setCanClear(false);
                    // For the jsNum 2 choice, the amount is locked to the absolute sale money, so
                    // a negative total such as -50 is shown as 50.
                    sjmoney.setText("" + Math.abs(kaidan.getSalemoney()));
                } else if (payStrSelect.equals("刷卡")) {
                    jsNum = 4;
                } else if (payStrSelect.equals("微信")) {
                    jsNum = 6;
                } else if (payStrSelect.equals("支付宝")) {
                    jsNum = 7;
                }

                // Any real choice reveals the amount panel of the checked side; the placeholder
                // hides it.
                if (jsNum != -1) {
                    if (sk_one.isChecked()) {
                        shou_ll.setVisibility(View.VISIBLE);
                    } else {
                        tui_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sk_one.isChecked()) {
                        shou_ll.setVisibility(View.GONE);
                    } else {
                        tui_ll.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // rbone, rbtwo, rbthree and rbfive also set jsNum, overwriting the spinner's code. They
        // switch between sj_ll and ds_ll; only rbthree shows ds_ll.
        rbone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 0;
                    sj_ll.setVisibility(View.VISIBLE);
                    ds_ll.setVisibility(View.GONE);
                }
            }
        });
        rbtwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 1;
                    sj_ll.setVisibility(View.VISIBLE);
                    ds_ll.setVisibility(View.GONE);
                }
            }
        });
        rbthree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 2;
                    sj_ll.setVisibility(View.GONE);
                    ds_ll.setVisibility(View.VISIBLE);
                }
            }
        });
        rbfive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 4;
                    sj_ll.setVisibility(View.VISIBLE);
                    ds_ll.setVisibility(View.GONE);
                }
            }
        });

        // On the refund side, tui_one and tui_two set jsNum to 0 or 1 and change no visibility.
        tui_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 0;
                }
            }
        });
        tui_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jsNum = 1;
                }
            }
        });

        // The listeners above are registered first so that this initial check runs them and sets
        // payStr. A non-negative sale amount selects the receipt side; a negative one selects the
        // refund side.
        if (Float.parseFloat(bcmoney.getText().toString()) >= 0) {
            sk_one.setChecked(true);
        } else {
            sk_two.setChecked(true);
        }

        // With dj_one on, the customer's balance is fetched before any saving and the order is
        // later sent with status 2. With it off, the dialog saves at once without showing the
        // settlement panel.
        boolean check_sh = sp.getBoolean("dj_one", false);
        Log.e("check_sh", "sdd " + check_sh);
        if (check_sh) {
            shNum = 2;
            progressMsg = "获得用户欠款...";
            // progressMsg must be set before this message, because progressHandler reads it when
            // it shows the dialog.
            progressHandler.sendEmptyMessage(1);
            // The reply is posted to qkMoney, which fills qkmoney and calls initData.
            appNet = new AppNet(qkMoney);
            JSONObject json = new JSONObject();
            try {
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strCustNo", kaidan.getComNo());
                json.put("strDepNo", BaseApp.DEPNO);
                json.put("strToken", "");
                appNet.requestNet(json, "GetCustAccounts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The settlement panel stays invisible while submit runs directly with shNum 1, using
            // the amounts the fields hold at this point.
            settlement_ll.setVisibility(View.INVISIBLE);
            shNum = 1;
            submit();
        }
    }

    /**
     * Each amount field selects its whole text when it gains focus, so typing replaces the value.
     */
    public void initEditText() {
        sjmoney
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            sjmoney.requestFocus();
                            sjmoney.selectAll();
                        }
                    }
                });
        ykmoney
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            ykmoney.requestFocus();
                            ykmoney.selectAll();
                        }
                    }
                });
        stmoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    stmoney.requestFocus();
                    stmoney.selectAll();
                }
            }
        });
    }

    /**
     * Computes the two derived amounts from bcmoney, qkmoney and sjmoney. Example: bcmoney 120,
     * qkmoney 30, sjmoney 100 gives yjmoney 150 and jhmoney 50, with FloatToInt applied to both.
     */
    public void initData() {
        String qkStr = qkmoney.getText().toString();
        try {
            // qkmoney is empty when qkMoney got a failed reply or the balance was never fetched.
            // The totals are then left unchanged and only a toast is shown.
            if (qkStr.equals("")) {
                Toast.makeText(context, "获取欠款失败，稍后再试...", Toast.LENGTH_SHORT).show();
            } else {
                String bcStr = bcmoney.getText().toString();
                String sjStr = sjmoney.getText().toString();
                float one = Float.parseFloat(bcStr);
                float two = Float.parseFloat(qkStr);
                float three = Float.parseFloat(sjStr);
                yjmoney.setText("" + BaseApp.FloatToInt(Float.valueOf(one + two)));
                jhmoney.setText("" + BaseApp.FloatToInt(Float.valueOf(one + two - three)));
            }
        } catch (NumberFormatException e) {
            jhmoney.setText("0");
            e.printStackTrace();
        }
    }

    /**
     * Validates the amounts, derives jsType and jsNum, builds the order header and goods lines,
     * and posts them to AddCustSale or AddCustSaleEx. The reply goes to handler.
     */
    public void submit() {
        // Reads any previously stored upload time for this kdno, so a retried save sends the same
        // order date.
        uploadTime = databaseDao.useUploadTime(true, kdno, "salelist", 0L);

        boolean check_auto = sp.getBoolean("dj_two", false);
        boolean check_sh = sp.getBoolean("dj_one", false);
        try {
            // An empty paid amount stops the save here with a toast. Any other non-numeric field,
            // including yhmoney, ykmoney or stmoney, ends in the NumberFormatException branch
            // below.
            if (!sjmoney.getText().toString().equals("")) {
                float paymoney = Float.parseFloat(sjmoney.getText().toString());
                long timeLong = System.currentTimeMillis();

                float youhuiMoney = Float.parseFloat(yhmoney.getText().toString());
                float ykMoney = Float.parseFloat(ykmoney.getText().toString());
                float stMoney = Float.parseFloat(stmoney.getText().toString());

                boolean checkNum = false;
                // Which side is being saved is taken from tui_ll's visibility: refund amounts must
                // not be negative when it is visible, and the paid amount must not be negative
                // otherwise.
                if (tui_ll.getVisibility() == View.VISIBLE) {
                    if (ykMoney < 0 || stMoney < 0) {
                        checkNum = true;
                    }
                } else {
                    if (paymoney < 0) {
                        checkNum = true;
                    }
                }
                Log.e("checkNum", "checkNum:" + checkNum);
                if (checkNum) {
                    Toast.makeText(context, "输入的金额不能小于0", Toast.LENGTH_SHORT).show();
                } else {
                    progressMsg = "正在保存订单...";
                    progressHandler.sendEmptyMessage(1);
                    appNet = new AppNet(handler);

                    // Receipt side: jsType 1. Unless jsNum 2 was chosen, a paid amount of 0 forces
                    // jsNum 3. Refund side: jsType 2, but ykMoney 0 with stMoney 0 turns it into
                    // jsType 1 with jsNum 3.
                    if (tui_ll.getVisibility() == View.GONE) {
                        jsType = 1;
                        if (payStrSelect.equals("代收")) {
                            jsType = 1;
                            jsNum = 2;
                        } else {
                            if (paymoney == 0) {
                                jsNum = 3;
                                jsType = 1;
                            }
                        }
                    } else {
                        jsType = 2;
                        if (ykMoney == 0 && stMoney == 0) {
                            jsNum = 3;
                            jsType = 1;
                        }
                    }

                    JSONObject json = new JSONObject();
                    JSONObject orderHead = new JSONObject();
                    orderHead.put("cId", "");
                    // Dates use the "/Date(millis+0800)/" form. A new date adds BaseApp.timeLong
                    // to the current millis; a stored uploadTime is sent as is and also becomes
                    // submitTime.
                    if (uploadTime == 0) {
                        submitTime = BaseApp.timeLong + timeLong;
                        orderHead.put("cOrderDt", "/Date(" + submitTime + "+0800)/");
                    } else {
                        submitTime = uploadTime;
                        orderHead.put("cOrderDt", "/Date(" + uploadTime + "+0800)/");
                    }
                    orderHead.put("cCustNo", "" + kaidan.getComNo());
                    tuiNo = sp.getString("tuiNo", "");
                    ckNo = sp.getString("outNo", "");
                    orderHead.put("cDepNo", BaseApp.DEPNO);
                    orderHead.put("cDepotNo", ckNo);
                    orderHead.put("cRDepotNo", tuiNo);
                    orderHead.put("cMkUserNo", BaseApp.LOGINNO);

                    // dj_two forces status 2 and makes the request go to AddCustSaleEx instead of
                    // AddCustSale.
                    if (check_auto) {
                        orderHead.put("cOrderStatus", 2);
                    } else {
                        orderHead.put("cOrderStatus", shNum);
                    }
                    orderHead.put("cVerifyNo", BaseApp.LOGINNO);

                    // A verify date is sent only when dj_one is on, and it equals the order date;
                    // otherwise cVerifyDt is an empty string.
                    if (check_sh) {
                        if (uploadTime == 0) {
                            submitTime = BaseApp.timeLong + timeLong;
                            orderHead.put("cVerifyDt", "/Date(" + submitTime + "+0800)/");
                        } else {
                            submitTime = uploadTime;
                            orderHead.put("cVerifyDt", "/Date(" + uploadTime + "+0800)/");
                        }
                    } else {
                        orderHead.put("cVerifyDt", "");
                    }
                    orderHead.put("cBillType", jsType);
                    orderHead.put("cPayType", jsNum);
                    orderHead.put("cPayNote", kaidan.getNote());
                    // When jsNum is 3, cPay carries the full sale money instead of the typed
                    // amount. On the refund side, cReduce comes from ykmoney and cPay from
                    // stmoney.
                    if (check_sk_type) {
                        orderHead.put("cPay", jsNum == 3 ? kaidan.getSalemoney() : paymoney);
                        orderHead.put("cReduce", youhuiMoney);
                    } else {
                        orderHead.put("cReduce", ykMoney);
                        orderHead.put("cPay", jsNum == 3 ? kaidan.getSalemoney() : stMoney);
                    }
                    orderHead.put("cSupplyMode", kaidan.getFhtype());
                    orderHead.put("cSNo", kaidan.getWuliuNo());
                    orderHead.put("cAddress", kaidan.getAddress());
                    orderHead.put("cLinkMan", GoodsListMain.userType);
                    orderHead.put("cLinkTel", kaidan.getLinkphone());
                    orderHead.put("cNote", kaidan.getNote());
                    orderHead.put("cSalesType", 0);

                    JSONArray array = new JSONArray();
                    // Builds one detail object per goods row, in list order.
                    for (int i = 0; i < listdata.size(); i++) {
                        JSONObject goodsJson = new JSONObject();
                        ShowGoodsInfo showGoodsInfo = listdata.get(i);
                        goodsJson.put("cGNo", showGoodsInfo.getGoodsNo());
                        goodsJson.put("cStyleNo", showGoodsInfo.getStyleNo());
                        goodsJson.put("cType", showGoodsInfo.getGoods_type());
                        // The quantity is editCount times two_count plus editCountSingle, rounded
                        // to two decimals. Example: 2 × 12 + 5 gives 29.0.
                        goodsJson.put("cReqNum", Math.round((showGoodsInfo.getEditCount() * showGoodsInfo.getTwo_count() + showGoodsInfo.getEditCountSingle()) * 100f) / 100f);
                        goodsJson.put("cQPrice", showGoodsInfo.getOne_price());
                        goodsJson.put("cPrice", showGoodsInfo.getEditPrice());
                        Log.e("parcent", showGoodsInfo.getEditPrice() + " : " + showGoodsInfo.getOne_price());
                        float parcent = 0;
                        // The rebate is the edited price divided by one_price, for example 8 / 10
                        // = 0.8. It stays 0 when one_price is 0, which avoids a division by zero.
                        if (showGoodsInfo.getOne_price() != 0) {
                            parcent = showGoodsInfo.getEditPrice() / showGoodsInfo.getOne_price();
                        }
                        goodsJson.put("cRebate", parcent);
                        goodsJson.put("cDepotNo", showGoodsInfo.getSendType());
                        array.put(goodsJson);
                    }
                    json.put("jsonOrderHead", orderHead);
                    json.put("jsonOrderDetail", array);
                    json.put("strCompToken", BaseApp.UserSession);
                    json.put("strToken", "");
                    Log.i("是否自动出库", "check: " + check_auto);
                    if (check_auto) {
                        appNet.requestNet(json, "AddCustSaleEx");
                    } else {
                        appNet.requestNet(json, "AddCustSale");
                    }
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, "请输入有效金额", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            progressDialog.dismiss();
            Toast.makeText(context, "输入金额错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                dismiss();
                break;
            case R.id.save:
                // jsNum -1 means the placeholder is still selected. Any other value, including one
                // set by the rb buttons, lets submit run.
                if (jsNum == -1) {
                    Toast.makeText(context, "请选择付款方式", Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
                break;
            case R.id.update_yh:
                try {
                    // The discount is offered only when jhmoney parses to zero or more. The
                    // negative button's handler moves jhmoney into yhmoney and sets jhmoney to
                    // "0"; the positive one does nothing. A non-numeric jhmoney is only logged.
                    if (Float.parseFloat(jhmoney.getText().toString()) < 0) {
                        Toast.makeText(context, "不能优惠", Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("是否优惠").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                yhmoney.setText(jhmoney.getText().toString());
                                jhmoney.setText("0");
                            }
                        }).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after a successful save and asks whether to print. Declining deletes the local sale
     * data, sends what=1 to mHandler and closes this dialog; accepting either hands the amounts to
     * mHandler or queues server print tasks.
     */
    public void printCheck() {
        new AlertDialog.Builder(context).setTitle("销售单打印").setMessage("是否打印销售单：当前打印方式为：" + printType).setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Mark the alert as still showing through its private field
                    Field field = dialog.getClass()
                            .getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                    // Once the order is saved on the server, the local copy is removed and the
                    // caller is told through what=1.
                    databaseDao.deleteSaleData(kdno);
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    dismiss();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For the print_one label, a JSON string of saleId and the displayed amounts goes
                // to mHandler as what=2. The local data is then deleted and both dialogs are
                // closed without any network call.
                if (printType.equals("蓝牙打印")) {
                    context.getSharedPreferences("cksettings", Context.MODE_PRIVATE).getString("macAddress", "");
                    try {
                        Message msg = new Message();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("strSaleId", saleId);
                        jsonObject.put("totalmoney", bcmoney.getText().toString());
                        jsonObject.put("sqmoney", qkmoney.getText().toString());
                        jsonObject.put("yhmoney", yhmoney.getText().toString());
                        jsonObject.put("jsmoney", sjmoney.getText().toString());
                        jsonObject.put("xqmoney", jhmoney.getText().toString());
                        jsonObject.put("userType", GoodsListMain.userType);
                        Log.e("usertype", "type:" + GoodsListMain.userType);
                        msg.obj = jsonObject.toString();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                        databaseDao.deleteSaleData(kdno);
                        dismiss();
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (printType.equals("服务器打印")) {
                    // For the server label, each non-empty bill id becomes one task entry with a
                    // fixed cFunId. dj_seven gates the tuiId entry, which uses the tuiNo depot;
                    // dj_twenty gates the tuiPayId and payId entries.
                    progressMsg = "正在打印...";
                    progressHandler.sendEmptyMessage(1);
                    appNet = new AppNet(printHandlr);
                    JSONObject json = new JSONObject();
                    JSONArray array = new JSONArray();
                    try {
                        if (!saleId.equals("")) {
                            JSONObject saleJson = new JSONObject();
                            saleJson.put("cFunId", "2001");
                            saleJson.put("cBillId", saleId);
                            saleJson.put("cDepNo", BaseApp.DEPNO);
                            saleJson.put("cDepotNo", ckNo);
                            saleJson.put("cEmplNo", BaseApp.LOGINNO);
                            array.put(saleJson);
                        }

                        boolean check_seven = sp.getBoolean("dj_seven", false);
                        if (check_seven) {
                            if (!tuiId.equals("")) {
                                JSONObject tuiPayJson = new JSONObject();
                                tuiPayJson.put("cFunId", "2013");
                                tuiPayJson.put("cBillId", tuiId);
                                tuiPayJson.put("cDepNo", BaseApp.DEPNO);
                                tuiPayJson.put("cDepotNo", tuiNo);
                                tuiPayJson.put("cEmplNo", BaseApp.LOGINNO);
                                array.put(tuiPayJson);
                            }
                        }
                        boolean check_twenty = sp.getBoolean("dj_twenty", false);
                        if (check_twenty) {
                            if (!tuiPayId.equals("")) {
                                JSONObject tuiSaleJSon = new JSONObject();
                                tuiSaleJSon.put("cFunId", "2028");
                                tuiSaleJSon.put("cBillId", tuiPayId);
                                tuiSaleJSon.put("cDepNo", BaseApp.DEPNO);
                                tuiSaleJSon.put("cDepotNo", ckNo);
                                tuiSaleJSon.put("cEmplNo", BaseApp.LOGINNO);
                                array.put(tuiSaleJSon);
                            }

                            if (!payId.equals("")) {
                                JSONObject payJson = new JSONObject();
                                payJson.put("cFunId", "2002");
                                payJson.put("cBillId", payId);
                                payJson.put("cDepNo", BaseApp.DEPNO);
                                payJson.put("cDepotNo", ckNo);
                                payJson.put("cEmplNo", BaseApp.LOGINNO);
                                array.put(payJson);
                            }
                        }

                        json.put("strCompToken", BaseApp.UserSession);
                        json.put("jsonTaskDetail", array);
                        json.put("strToken", "");
                        appNet.requestNet(json, "AddPrintTask");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                }
                return true;
            }
        }).show();
    }

    /**
     * Receives the save reply from AppNet. The progress dialog is closed first, then the string is
     * matched: network text, "0001" for re-login, "0000" for storing submitTime, or a JSON result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("保存订单", "" + str);
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActiity.class);
                        context.startActivity(intent);
                    } else if (str.equals("0000")) {
                        // Storing submitTime under this kdno makes the next submit reuse the same
                        // order and verify dates.
                        databaseDao.useUploadTime(false, kdno, "salelist", submitTime);
                        Toast.makeText(context, "网络状态不好", Toast.LENGTH_SHORT).show();
                    } else {
                        // readJsonResult parses the reply and getJson returns the parsed object,
                        // so the two must be called in this order.
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (check) {
                            Toast.makeText(context, "保存订单成功", Toast.LENGTH_SHORT).show();

                            // These ids feed printCheck's server tasks. A missing key throws
                            // JSONException, which is only logged, and printCheck is then skipped.
                            saleId = json.getString("strSaleId");
                            tuiId = json.getString("strRGoodsId");
                            payId = json.getString("strPayId");
                            tuiPayId = json.getString("strRPayId");
                            printCheck();
                        } else {
                            Log.i(BaseApp.INFOTAG + "新增订单error", "strMsg：" + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT)
                                        .show();
                                Intent intent = new Intent(context, LoginActiity.class);
                                context.startActivity(intent);
                            } else {
                                BaseApp.showToast(context, "保存订单错误(S)：" + strMsg);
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
            }
        }
    };

    /**
     * Receives the AddPrintTask reply. Success and any failure other than a login timeout both
     * delete the local sale data, close this dialog and send what=1. A login timeout only opens
     * the login screen and keeps the data.
     */
    Handler printHandlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressDialog.dismiss();
                try {
                    String str = (String) msg.obj;
                    Log.e("服务器打印返回值", "" + str);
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
                            JSONArray array = json.getJSONArray("jsonTaskIds");
                            Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
                            Log.i("打印任务id信息", "array:" + array);
                            databaseDao.deleteSaleData(kdno);
                            dismiss();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            Log.i(BaseApp.INFOTAG + "服务器打印", "" + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent intent = new Intent(context, LoginActiity.class);
                                context.startActivity(intent);
                            } else {
                                BaseApp.showToast(context, "打印失败错误(S):" + strMsg);
                                databaseDao.deleteSaleData(kdno);
                                dismiss();
                                mHandler.sendEmptyMessage(1);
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
     * Receives the balance reply started in initView. Success writes cRMoney into qkmoney and runs
     * initData, so yjmoney and jhmoney include the balance.
     */
    Handler qkMoney = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressDialog.dismiss();
                try {
                    String str = (String) msg.obj;
                    Log.i("获得欠款金额", "" + str);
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
                            qkmoney.setText(json.getString("cRMoney"));
                            initData();
                        } else {
                            // Clearing qkmoney makes a later initData show a toast instead of
                            // computing with a stale balance.
                            qkmoney.setText("");
                            BaseApp.showToast(context, "获得欠款错误(S)" + json.getString("strMsg"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * Normalises a typed amount: "*" and "。" become ".", while "#" and "-" are removed. Only the
     * first two dot-separated parts are kept, so "1.2.3" becomes "1.2" and "12*5" becomes "12.5".
     */
    public void addAndRemove(EditText editText, TextChange textChange, String str) {
        // The watcher is removed around setText, because setText would otherwise call
        // onTextChanged again and repeat endlessly.
        editText.removeTextChangedListener(textChange);

        if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("-") != -1 || str.indexOf("。") != -1) {
            str = str.replace("*", ".").replace("#", "").replace("-", "").replace("。", ".");
        }
        // The -1 limit keeps trailing empty parts, so "1.2." splits into three parts and is cut
        // back to "1.2".
        String[] strs = str.split("\\.", -1);
        if (strs.length > 2) {
            str = strs[0] + "." + strs[1];
        }
        editText.setText(str);
        Spannable spanText = editText.getText();
        // setText moves the cursor to the start, so it is put back at the end for further typing.
        editText.setSelection(spanText.length());
        editText.addTextChangedListener(textChange);
    }

    /**
     * what=1 shows the progress dialog with the current progressMsg; any other what closes it.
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
     * Opens the shared Bluetooth socket on a background thread. An empty address does nothing, a
     * null socket is created through baseApp.connect, and an existing socket is reconnected, with
     * IOException only logged.
     */
    public void openPortDialogueClicked(final String macAddress) {
        new Thread(new Runnable() {
            public void run() {
                if (!macAddress.equals("")) {
                    if (BaseApp.socket == null) {
                        BaseApp.socket = baseApp.connect(macAddress);
                    } else {
                        try {
                            BaseApp.socket.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * index 1, 2 or 3 selects sjmoney, ykmoney or stmoney, each paired with its own watcher field.
     */
    class TextChange implements TextWatcher {
        int index = 1;

        public TextChange(int i) {
            index = i;
        }

        /**
         * Every change is passed to addAndRemove, which rewrites the field. Normalisation
         * therefore happens as each key is typed.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = s.toString();
            switch (index) {
                case 1:
                    addAndRemove(sjmoney, one_watcher, str);
                    break;
                case 2:
                    addAndRemove(ykmoney, two_watcher, str);
                    break;
                case 3:
                    addAndRemove(stmoney, three_watcher, str);
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * While the receipt panel is visible, any edit clears the discount in yhmoney and
         * recomputes the totals, provided sjmoney is not empty.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (shou_ll.getVisibility() == View.VISIBLE) {
                yhmoney.setText("" + 0);
                if (!sjmoney.getText().toString().equals("")) {
                    initData();
                }
            }
        }
    }
}
