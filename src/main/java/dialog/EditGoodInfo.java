/*
 * Shows a dialog that loads one goods record by goodNo, lets the user edit its name, barcode,
 * model and content, and saves it back. init sends a "GetGoodsDetail" request through AppNet.
 * detailHandler fills the fields from the reply's jsonGoodsDetail and keeps that object in
 * goodInfoJson. submit writes the edited values into that same object and posts it as "AddGoods",
 * and handler shows the result. Both reply handlers check the reply string the same way. Both also
 * close the spinner that progressHandler opened with progressMsg. A TextWatcher rewrites the
 * content field as the user types.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGoodInfo extends Dialog implements View.OnFocusChangeListener {
    EditText goodname, goodbar, goodsize, goodcontent, empl;
    TextView savegoods;
    Context context;
    String goodNo;
    BaseApp baseApp;
    /**
     * The record as returned by the server. submit edits it in place, so any keys the dialog
     * doesn't show are sent back unchanged. It stays null until a detail reply succeeds.
     */
    JSONObject goodInfoJson;
    TextChange one_watcher;
    ProgressDialog progressDialog;
    /**
     * Text for the spinner; set it before sending message 1 to progressHandler.
     */
    String progressMsg = "";
    /**
     * Handles the GetGoodsDetail reply. It first closes the spinner by sending 2, since any value
     * other than 1 closes it. It then checks the reply string in order: exact "0000", exact
     * "0001", anything containing "网络状态", else JSON. For JSON, baseApp.readJsonResult gives the
     * success flag and baseApp.getJson the parsed reply.
     */
    Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.i("获得商品详情str", str + "");
                    // A null msg.obj passes the log line but throws here. The NullPointerException
                    // catch below then shows a retry toast.
                    if (str.equals("0000")) {
                        Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);

                    } else {
                        Boolean flag = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (flag) {
                            goodInfoJson = json.getJSONObject("jsonGoodsDetail");
                            goodname.setText(goodInfoJson.getString("cGName"));
                            goodbar.setText(goodInfoJson.getString("cBarcode"));
                            goodsize.setText(goodInfoJson.getString("cModel"));
                            goodcontent.setText(goodInfoJson.getString("cContent"));
                        } else {
                            Log.i(BaseApp.INFOTAG + "获得商品详情", "strMsg" + json.getString("strMsg"));
                            if (json.getString("strMsg").equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                            } else {
                                Toast.makeText(context, "获得商品详情失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Toast.makeText(context, "请重试。。。", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    public EditGoodInfo(Context context, int themeResId, String goodNo) {
        super(context, themeResId);
        this.context = context;
        this.goodNo = goodNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editgoodinfo);
        // A fresh BaseApp instance, used only for its instance helpers such as readJsonResult,
        // getJson, outTimeLogin and playMusic.
        baseApp = new BaseApp();
        init();
    }

    public void init() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        goodname = (EditText) findViewById(R.id.goodname);
        goodbar = (EditText) findViewById(R.id.goodbar);
        goodsize = (EditText) findViewById(R.id.goodsize);
        goodcontent = (EditText) findViewById(R.id.goodcontent);
        empl = (EditText) findViewById(R.id.empl);
        savegoods = (TextView) findViewById(R.id.savegoods);
        // Index 1 selects the content-field case in TextChange.onTextChanged.
        one_watcher = new TextChange(1);
        goodcontent.addTextChangedListener(one_watcher);
        empl.setText(BaseApp.LOGINNAME);
        goodname.setOnFocusChangeListener(this);
        goodbar.setOnFocusChangeListener(this);
        goodsize.setOnFocusChangeListener(this);
        goodcontent.setOnFocusChangeListener(this);
        savegoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Any editor action on the name field selects all of the barcode text. Returning true
        // marks the action as handled.
        goodname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                goodbar.selectAll();
                return true;
            }
        });


        // The request goes out last, after every view is bound, because its reply writes into
        // those views.
        getGoodsInfo();
    }


    //获得商品详情
    public void getGoodsInfo() {
        // Shows the spinner, then sends strGNo, the company session token and an empty strToken.
        // detailHandler receives the reply.
        JSONObject detailJson;
        try {
            progressMsg = "正在获取...";
            progressHandler.sendEmptyMessage(1);
            detailJson = new JSONObject();

            detailJson.put("strGNo", goodNo);
            detailJson.put("strCompToken", BaseApp.UserSession);
            detailJson.put("strToken", "");

            new AppNet(detailHandler).requestNet(detailJson, "GetGoodsDetail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the AddGoods reply with the same status checks as detailHandler. On success it
     * dismisses the dialog. Failures play sound 4 and show a message, and a login timeout sends
     * the user to log in again. Here a NullPointerException opens LoginActiity instead of asking
     * for a retry.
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
                    Log.e("修改商品档案", str + "");
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(context, 4);
                        BaseApp.showToast(context, str);

                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(context, 4);
                        Toast.makeText(context, "网络状态不好", Toast.LENGTH_SHORT).show();
                    } else {
                        Boolean flag = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        Log.e("修改商品json", json + "");
                        if (flag) {

                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
                                    .show();
                            dismiss();

                        } else {
                            baseApp.playMusic(context, 4);
                            Log.i(BaseApp.INFOTAG + "修改商品error", "strMsg：" + json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                            } else {
                                BaseApp.showToast(context, "修改商品错误(S)：" + strMsg);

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

    // 1：显示进度框，其他：关闭进度框
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The message is read at show time, so whatever progressMsg holds when message 1
                // is handled is displayed.
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };

    //提交保存
    public void submit() {
        // Saves the edits. The content is parsed first, so bad input stops before any request. For
        // example, an empty content field makes Float.parseFloat("") throw, and the format-error
        // toast is shown. A record that never loaded also stops here, and the spinner only opens
        // once both checks pass.
        JSONObject json;
        if (checkSubmit()) {
            try {

                float one = (float) Float
                        .parseFloat(goodcontent.getText().toString());
                long time = System.currentTimeMillis();
                if (goodInfoJson == null) {
                    Toast.makeText(context, "获得商品详情失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressMsg = "正在提交...";
                progressHandler.sendEmptyMessage(1);
                AppNet appNet = new AppNet(handler);
                json = new JSONObject();
                goodInfoJson.put("cGName", goodname.getText().toString());
                goodInfoJson.put("cBarcode", goodbar.getText().toString());
                goodInfoJson.put("cModel", goodsize.getText().toString());
                // cContent is sent as a number, not as the typed text.
                goodInfoJson.put("cContent", one);
                goodInfoJson.put("cEmplNo", BaseApp.LOGINNO);
                // The date uses the /Date(milliseconds+zone)/ form: current time plus
                // BaseApp.timeLong. For example, a time of 1000 with timeLong 0 gives
                // "/Date(1000+0800)/".
                goodInfoJson.put("cCreateDt", "/Date(" + (BaseApp.timeLong + time) + "+0800)/");
                json.put("jsonGoods", goodInfoJson);
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strToken", "");
                appNet.requestNet(json, "AddGoods");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(context, "输入格式有错误", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    //检查数据正确性
    public boolean checkSubmit() {
        // Only the name is required, and only the exact empty string fails. A name of spaces
        // passes.
        if (goodname.getText().toString().equals("")) {
            Toast.makeText(context, "品名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.goodname:
                    goodname.selectAll();
                    break;
                case R.id.goodbar:
                    goodbar.selectAll();
                    break;
                case R.id.goodsize:
                    goodsize.selectAll();
                    break;
                case R.id.goodcontent:
                    goodcontent.selectAll();
                    break;

                default:
                    break;
            }

        }
    }

    //公共部分，添加，和删除
    public void addAndRemove(EditText id, TextChange watcher, int num, String content) {
        id.removeTextChangedListener(watcher);
        switch (num) {
            case 1:
                if (content.indexOf("*") != -1 || content.indexOf("#") != -1 || content.indexOf("。") != -1) {
                    content = content.replace("*", ".");
                    content = content.replace("#", "");
                    content = content.replace("。", ".");
                }
                // A limit of -1 keeps trailing empty parts, so "1.." splits into three parts and
                // mode 1 turns it into "1.".
                String[] strViews = content.split("\\.", -1);
                if (strViews.length > 2) {
                    content = strViews[0] + "." + content.substring(strViews[0].length() + 1).replace(".", "");
                }
                break;
            case 2:
                if (content.indexOf("*") != -1 || content.indexOf("#") != -1 || content.indexOf("。") != -1) {
                    content = content.replace("*", ".");
                    content = content.replace("#", "");
                    content = content.replace("。", ".");
                }
                String[] strViews1 = content.split("\\.", -1);
                if (strViews1.length > 2) {
                    content = strViews1[0] + "." + strViews1[1];
                }
                break;
            default:
                break;
        }
        id.setText(content);
        Spannable spanText = id.getText();
        // setText moves the cursor to the start, so it is put back at the end to let typing
        // continue.
        id.setSelection(spanText.length());
        id.addTextChangedListener(watcher);
    }


    //公共类，用来添加或删除
    class TextChange implements TextWatcher {
        /**
         * Chooses which field and mode onTextChanged normalises; only 1 is handled.
         */
        int index = 1;

        public TextChange(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every change to the content field is normalised at once through addAndRemove in mode
            // 1.
            String str = s.toString();
            switch (index) {
                case 1:
                    addAndRemove(goodcontent, one_watcher, 1, str);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("str_one", "aa" + s);
            // The field is read after normalisation. An empty field or a lone "-" is accepted so
            // the user can still be typing a negative number. Anything else that Float.parseFloat
            // rejects, such as "1-2", shows a format toast. The parsed value serves only as this
            // check.
            String str_one = goodcontent.getText().toString();
            if (str_one.equals("")) {

            } else if (str_one.equals("-")) {

            } else {
                try {
                    float back_one = Float.parseFloat(str_one);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

    }

}
