/*
 * Shows a dialog that records a customer payment (type 1) or a top-up (type 2) and sends it to the
 * server. On creation it wires the views. Then initData asks GetCustAccounts for the customer's
 * balance and points and, for top-ups only, asks GetEmplList to fill the employee spinner. A
 * confirmed submit checks the payment method, the employee and the amount, then posts AddReceipts.
 * On success, if the dj_eighteen setting is on and the server returns a bill id, printOweSubmit
 * posts AddPrintTask before the dialog closes. The submit and print requests show progressDialog
 * through progressHandler, and each reply handler sorts the reply string into a network notice,
 * failure code 0000, relogin code 0001 or a JSON result.
 */
package shoukuan;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.NetHandler;
import apputil.NetInterface;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询欠款
 */
public class ShoukuanDialog extends Dialog {
    /**
     * Kept for toasts, alerts, preferences and launching the login screen from the reply handlers.
     */
    Context context;
    EditText skmoney;
    TextView submit_tv;
    BaseApp baseApp;
    /**
     * Customer number sent both in the balance query and in the receipt.
     */
    String custNo = "";
    /**
     * Text that the next show message (what 1) puts on progressDialog, so it must be set before
     * that message is sent.
     */
    String progressMsg = "";
    ProgressDialog progressDialog;
    TextView qkmoney, jifen, title;
    /**
     * Also sent as cBillType in the receipt, and decides whether the employee list is loaded and
     * checked.
     */
    private int type = 1;//1收款，2充值
    private Spinner spinner;// 付款方式
    private Spinner empl_select;// 员工下拉
    private ArrayAdapter<String> emplAdapter;
    /**
     * Index 0 is a placeholder. The listener maps by label, so a renamed label matches no branch
     * and leaves jsNum unchanged.
     */
    private String[] payStr = new String[]{"请选择付款方式...", "现金", "转账", "微信", "支付宝"};// 选择付款方式
    /**
     * Sent as cPayType; -1 means no method was chosen and blocks submit.
     */
    private int jsNum = 0;// 付款方式
    private String payStrSelect = "";
    /**
     * Settings file read for dj_eighteen (server printing after a receipt) and bendiNo (depot
     * number in print tasks).
     */
    private SharedPreferences sp;

    /**
     * Only stores arguments; views are looked up later in init, after onCreate sets the layout.
     */
    public ShoukuanDialog(Context context, int themeResId, String custNo, int type) {
        super(context, themeResId);
        this.context = context;
        this.custNo = custNo;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoukuan);
        // Used here as a helper for toasts and reply parsing; shared values such as DEPNO and
        // UserSession are read statically from BaseApp.
        baseApp = new BaseApp();
        // Must follow setContentView because init looks views up with findViewById.
        init();
    }

    public void init() {
        sp = context.getSharedPreferences("cksettings", context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(progressDialog.STYLE_SPINNER); // 设置进度条的形式为圆圈转的
        progressDialog.setCanceledOnTouchOutside(false);
        qkmoney = (TextView) findViewById(R.id.qkmoney);
        title = (TextView) findViewById(R.id.title);
        jifen = (TextView) findViewById(R.id.jifen);
        skmoney = (EditText) findViewById(R.id.skmoney);
        submit_tv = (TextView) findViewById(R.id.submit);
        spinner = (Spinner) findViewById(R.id.pay_type);
        empl_select = (Spinner) findViewById(R.id.empl_select);

        title.setText(type == 1 ? "收款" : "充值");
        // The employee chooser is shown only for top-ups, matching the check in submit.
        empl_select.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        skmoney.selectAll();
        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button labelled 确定, which is set as the negative button, calls submit;
                // 取消 just closes the alert.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认收款")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }).setPositiveButton("取消", null).show();
            }
        });
        // Created and stored before registration because addAndRemove removes and re-adds this
        // same instance.
        one_watcher = new TextChange(1);
        skmoney.addTextChangedListener(one_watcher);
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, payStr));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes payStr directly, since the adapter was built from that
                // array.
                payStrSelect = payStr[position];
                if (payStrSelect.equals("请选择付款方式...")) {
                    // The placeholder gives -1; the other labels give the codes 0, 1, 6 and 7 as
                    // they stand.
                    jsNum = -1;
                } else if (payStrSelect.equals("现金")) {
                    jsNum = 0;
                } else if (payStrSelect.equals("转账")) {
                    jsNum = 1;
                } else if (payStrSelect.equals("微信")) {
                    jsNum = 6;
                } else if (payStrSelect.equals("支付宝")) {
                    jsNum = 7;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        AppNet appNet;
        try {
            // The balance reply goes to qkHandler; no progress spinner is shown for this request.
            appNet = new AppNet(qkHandler);
            JSONObject json = new JSONObject();
            json.put("strCustNo", custNo);
            json.put("strDepNo", BaseApp.DEPNO);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            appNet.requestNet(json, "GetCustAccounts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The employee request runs alongside the balance request, with separate reply handling.
        if (type == 2) initEmplList();
    }

    /**
     * 获得员工列表
     */
    private void initEmplList() {
        // The reply callback fills emplNames and emplIds and binds them to empl_select.
        try {
            JSONObject json = new JSONObject();
            json.put("strDepNo", BaseApp.DEPNO);
            json.put("iType", 1);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            NetHandler handler = new NetHandler(context, "获得员工列表", new NetInterface() {
                @Override
                public void setParam(JSONObject jsonObject) {
                    try {
                        JSONArray array = jsonObject.getJSONArray("jsonEmpls");
                        if (array.length() != 0) {
                            // One extra slot keeps the placeholder at index 0, so spinner position
                            // i matches emplIds[i]. For example, 3 employees give arrays of 4,
                            // with the first employee at index 1.
                            emplNames = new String[array.length() + 1];
                            emplIds = new String[array.length() + 1];
                        } else {
                            // With no employees only the placeholder remains, so submit for a
                            // top-up stops at "请选择员工".
                            emplNames = new String[1];
                            emplIds = new String[1];
                            Toast.makeText(context, "该功能仅限零售使用", Toast.LENGTH_SHORT).show();
                        }
                        emplNames[0] = "请选择员工";
                        emplIds[0] = "-1";
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonDetail = array.getJSONObject(i);
                            emplNames[i + 1] = jsonDetail.getString("cName");
                            emplIds[i + 1] = jsonDetail.getString("cNo");
                        }
                        // The adapter is made only on the first load; submit treats a null adapter
                        // as a failed list load.
                        if (emplAdapter == null) {
                            emplAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, emplNames);
                            empl_select.setAdapter(emplAdapter);
                        } else
                            emplAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeProgress() {

                }
            });
            AppNet appNet = new AppNet(handler);
            appNet.requestNet(json, "GetEmplList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Pressing Enter in the amount field opens the same confirmation as the submit button.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (skmoney.isFocused()) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认收款")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }).setPositiveButton("取消", null).show();
            }
        }
        // Every key-up is reported as handled, whichever key it was.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during a request hides only the spinner and leaves the dialog open.
            if (progressDialog.isShowing()) {
                progressHandler.sendEmptyMessage(2);
            } else {
                this.dismiss();
            }
            return true;
        }
        // Back is consumed; other keys get the default dialog handling.
        return super.onKeyDown(keyCode, event);
    }

    public void submit() {
        try {
            // Checks run in order: payment method, then employee (top-ups only), then amount; the
            // first failure shows a toast and nothing is sent.
            if (jsNum == -1) {
                Toast.makeText(context, "没有选择付款方式", Toast.LENGTH_SHORT).show();
            } else if (type == 2 && (emplAdapter == null || empl_select.getSelectedItemPosition() == 0)) {
                if (emplAdapter == null) Toast.makeText(context, "加载员工列表失败，请重新打开界面", Toast.LENGTH_SHORT).show();
                else Toast.makeText(context, "请选择员工", Toast.LENGTH_SHORT).show();
            } else {
                // Empty text or a lone "-" makes parseFloat throw NumberFormatException, which is
                // caught below with "输入有效金额".
                float one = Float.parseFloat(skmoney.getText().toString());
                if (one <= 0) {
                    Toast.makeText(context, "输入金额不能小于等于0", Toast.LENGTH_SHORT).show();
                } else {
                    progressMsg = "正在提交...";
                    // progressMsg is set first because progressHandler reads it when it handles
                    // message 1.
                    progressHandler.sendEmptyMessage(1);
                    AppNet appNet;
                    appNet = new AppNet(handler);
                    JSONObject json = new JSONObject();
                    JSONObject jsonReceipts = new JSONObject();
                    jsonReceipts.put("cCustNo", custNo);
                    jsonReceipts.put("cDepNo", BaseApp.DEPNO);
                    jsonReceipts.put("cMkUserNo", BaseApp.LOGINNO);
                    jsonReceipts.put("cVerifyNo", BaseApp.LOGINNO);
                    long nowTime = System.currentTimeMillis();
                    // BaseApp.timeLong is added to the device clock and wrapped in the
                    // /Date(millis+zone)/ form. For example, timeLong 1000 and now 1700000 give
                    // "/Date(1701000+0800)/".
                    jsonReceipts.put("cCreateDt", "/Date(" + (BaseApp.timeLong + nowTime) + "+0800)/");
                    // Receipts use the logged-in user as saler; top-ups use the chosen employee,
                    // whose id sits at the same index as the spinner position.
                    jsonReceipts.put("cSalerId", type == 1 ? BaseApp.LOGINNO : emplIds[empl_select.getSelectedItemPosition()]);
                    jsonReceipts.put("cBillType", type);
                    jsonReceipts.put("cPayType", jsNum);
                    // one is already above 0 here, so abs leaves it unchanged.
                    jsonReceipts.put("cPay", Math.abs(one));
                    jsonReceipts.put("cReduce", 0);
                    jsonReceipts.put("cSNo", "");
                    jsonReceipts.put("cSBillNo", "");
                    jsonReceipts.put("cPayNote", "");
                    json.put("jsonReceipts", jsonReceipts);
                    json.put("strCompToken", BaseApp.UserSession);
                    json.put("strToken", "");
                    appNet.requestNet(json, "AddReceipts");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, "输入有效金额", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the GetCustAccounts reply; only AppNet.strWhat messages are read, with the reply
     * string in msg.obj.
     */
    Handler qkHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String) msg.obj;
                    Log.i("获得欠款金额", "" + str);
                    // Text containing 网络状态 is shown as is, 0000 and 0001 are fixed codes, and
                    // anything else is parsed as a JSON result.
                    if (str.contains("网络状态")) {
                        baseApp.showToast(context, str);
                    } else {
                        if (str.equals("0000")) {
                            Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        } else if (str.equals("0001")) {
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginActiity.class);
                            context.startActivity(intent);
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                // Success fills the balance and points from cRMoney and cMPoint;
                                // failure clears only the balance.
                                qkmoney.setText(json.getString("cRMoney"));
                                jifen.setText(json.getString("cMPoint"));
                            } else {
                                qkmoney.setText("");
                                baseApp.showToast(context, "获得欠款(S)" + json.getString("strMsg"));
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
     * Handles the AddReceipts reply sent by submit.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // The spinner is hidden first, so it goes away for every kind of reply, including
                // failures.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.i("新增收款单", "" + str);
                    if (str.contains("网络状态")) {
                        baseApp.showToast(context, str);
                    } else {
                        if (str.equals("0000")) {
                            Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        } else if (str.equals("0001")) {
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginActiity.class);
                            context.startActivity(intent);
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                Log.e("收款单号", "id:" + json.getString("strId"));
                                Toast.makeText(context, "收款成功", Toast.LENGTH_SHORT).show();
                                // With dj_eighteen off, or when no strId comes back, the dialog
                                // closes right after success without printing.
                                if (sp.getBoolean("dj_eighteen", false)) {
                                    if (json.getString("strId").equals("")) {
                                        ShoukuanDialog.this.dismiss();
                                    } else {
                                        // The dialog stays open until printHandler handles the
                                        // print reply.
                                        printOweSubmit(json.getString("strId"));
                                    }
                                } else ShoukuanDialog.this.dismiss();
                            } else {
                                // On failure the dialog stays open so the user can submit again.
                                baseApp.showToast(context, "修改欠款金额错误(S)" + json.getString("strMsg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    Handler printHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden for any message, even before the what check.
            progressHandler.sendEmptyMessage(2);
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String) msg.obj;
                    Log.e("服务器打印返回值", "" + str);
                    if (str.contains("网络状态")) {
                        baseApp.showToast(context, "服务器打印返回值" + str);
                    } else {
                        if (str.equals("0000")) {
                            Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        } else if (str.equals("0001")) {
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginActiity.class);
                            context.startActivity(intent);
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            Log.e("check", "" + check);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                // A reply without jsonTaskIds throws JSONException, which is
                                // caught below and leaves the dialog open.
                                JSONArray array = json.getJSONArray("jsonTaskIds");
                                Toast.makeText(context, "打印完成", Toast.LENGTH_SHORT).show();
                                Log.i("服务器打印id信息", "array:" + array);
                                ShoukuanDialog.this.dismiss();
                            } else {
                                Log.i(BaseApp.INFOTAG + "服务器打印", "" + json.getString("strMsg"));
                                String strMsg = json.getString("strMsg");
                                // A login timeout opens the login screen but keeps this dialog;
                                // other failures show the message and close it.
                                if (strMsg.equals("登录超时")) {
                                    Intent intent = new Intent(context, LoginActiity.class);
                                    context.startActivity(intent);
                                } else {
                                    baseApp.showToast(context, "服务器打印失败 错误(S):" + strMsg);
                                    ShoukuanDialog.this.dismiss();
                                }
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
     * Message 1 shows progressDialog with the current progressMsg; any other what (2 in this
     * class) dismisses it.
     */
    Handler progressHandler = new Handler() {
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
     * 服务器打印收款单
     */
    public void printOweSubmit(String listId) {
        // An empty listId still sends the request with an empty jsonTaskDetail array; the only
        // caller here passes a non-empty id.
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject shouJson = new JSONObject();
            if (!listId.equals("")) {
                shouJson.put("cFunId", "2002");//业务id，收款单2002
                shouJson.put("cBillId", listId);//单号ID
                shouJson.put("cDepNo", BaseApp.DEPNO);
                // When bendiNo is unset, the default text itself is sent as cDepotNo.
                shouJson.put("cDepotNo", sp.getString("bendiNo", "没有设置本地仓库"));//本地仓库编号
                shouJson.put("cEmplNo", BaseApp.LOGINNO);//员工编号
                array.put(shouJson);
            }
            json.put("jsonTaskDetail", array);//业务单据(单号ID、请求类型)
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            AppNet appNet = new AppNet(printHandler);
            progressMsg = "服务器正在打印...";
            progressHandler.sendEmptyMessage(1);
            appNet.requestNet(json, "AddPrintTask");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void addAndRemove(EditText editText, TextChange watcher,
                             int type, String str) {
        // The watcher is removed first, because setText below would otherwise fire onTextChanged
        // again and recurse.
        editText.removeTextChangedListener(watcher);
        switch (type) {
            case 1:
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1
                        || str.indexOf("。") != -1) {
                    // Maps * and 。 to a dot and # to a minus sign.
                    str = str.replace("*", ".").replace("#", "-").replace("。", ".");
                }
                // Limit -1 keeps trailing empty parts, so a trailing second dot is also caught.
                // For example, "12.5." splits into ["12","5",""] and becomes "12.5", and "1.2.3"
                // becomes "1.2".
                String[] strs = str.split("\\.", -1);
                if (strs.length > 2) {
                    str = strs[0] + "." + strs[1];
                }
                break;

            default:
                break;
        }
        // The text is rewritten even when unchanged, so the caret moves to the end after every
        // edit.
        editText.setText(str);
        Spannable spanText = editText.getText();
        editText.setSelection(spanText.length());
        // The watcher is re-added last so the user's next edit is watched again.
        editText.addTextChangedListener(watcher);
    }

    /**
     * The single watcher on skmoney, shared with addAndRemove so the same instance is removed and
     * re-added.
     */
    TextChange one_watcher;
    /**
     * Parallel arrays of equal length filled by initEmplList; index 0 holds the placeholder and id
     * "-1".
     */
    String[] emplIds, emplNames;

    /**
     * type picks the field to clean up; only 1, for skmoney, does anything.
     */
    class TextChange implements TextWatcher {
        int type = 1;

        public TextChange(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = s.toString();
            switch (type) {
                case 1:
                    // The cleanup runs during onTextChanged and passes this dialog's one_watcher,
                    // not this object.
                    addAndRemove(skmoney, one_watcher, type, str);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("str_one", "aa" + s);
            // Reads the field's current text instead of s, after any rewrite by addAndRemove.
            String str_one = skmoney.getText().toString();

            // An empty field or a lone "-" counts as unfinished input and is not flagged.
            if (str_one.equals("") || str_one.equals("-")) {
            } else {
                try {
                    // Only warns about a bad format and leaves the text as it is; submit parses
                    // the amount again.
                    Float.parseFloat(str_one);
                } catch (NumberFormatException e1) {
                    Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            }
        }
    }

}
