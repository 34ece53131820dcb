/*
 * Distribution menu that makes sure the depot list is cached before the user goes on. On creation,
 * initData returns early if the "peisong" preferences already hold a "jsonDepots" string.
 * Otherwise it shows the spinner through progressHandler and sends a GetDepotList request through
 * AppNet, with handler receiving the reply. handler hides the spinner, interprets the reply and
 * stores the returned array under "jsonDepots", so later launches skip the request. Three of the
 * four buttons use the same permission-gated pattern: PrivilegeCheck returns "true" to open the
 * matching screen, and anything else plays sound 2 and shows a toast.
 */
package uimain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.PrivilegeCheck;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import html.peisong.SendckMain;
import html.peisong.SendrkMain;
import html.peisong.SendsqMain;

import interface_model.PrivilegeGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送模块
 */
public class PeisongMain extends Activity implements View.OnClickListener {
    TextView sendQuery, sendIn, sendOut, sendReq;
    Intent intent;
    BaseApp baseApp;
    private SharedPreferences sp;
    private String progressMsg = "";
    private ProgressDialog progressDialog;
    private PrivilegeCheck privilegeCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peisong);
        privilegeCheck = new PrivilegeCheck(this);
        sp = getSharedPreferences("peisong", MODE_PRIVATE);
        baseApp = new BaseApp();
        // init must come first: initData posts to progressHandler, which uses the progressDialog
        // created in init.
        init();
        initData();
    }

    public void init() {
        sendQuery = (TextView) findViewById(R.id.send_query);
        sendIn = (TextView) findViewById(R.id.send_input);
        sendOut = (TextView) findViewById(R.id.send_output);
        sendReq = (TextView) findViewById(R.id.send_req);
        sendReq.setOnClickListener(this);
        sendQuery.setOnClickListener(this);
        sendIn.setOnClickListener(this);
        sendOut.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取信息...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initData() {
        try {
            String jsonSendDepots = sp.getString("jsonDepots", "");
            //判断是否存在门店信息
            if (!jsonSendDepots.equals("")) {
                return;
            }
            // progressHandler reads progressMsg when it handles message 1, so the text has to be
            // set before the message is sent.
            progressMsg = "正在加载数据...";
            progressHandler.sendEmptyMessage(1);
            AppNet gainVipInfo = new AppNet(handler);
            JSONObject parms = new JSONObject();
            // The session token and the depot number come from static fields on BaseApp.
            parms.put("strCompToken", BaseApp.UserSession);
            parms.put("strDepNo", BaseApp.DEPNO);
            parms.put("iLoadType", 0);
            parms.put("strToken", "");
            // The reply is handled in handler, which acts only on messages whose what equals
            // AppNet.strWhat.
            gainVipInfo.requestNet(parms, "GetDepotList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_query:
                //配送单据查询
                Toast.makeText(this, "等待功能完善", Toast.LENGTH_SHORT).show();
                break;
            // Checks the "PeiSD"/"New" permission before the request screen opens.
            case R.id.send_req:
                //配送申请单
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String strResult) {
                        if (strResult.equals("true")) {
                            intent = new Intent(PeisongMain.this, SendsqMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(PeisongMain.this, 2);
                            Toast.makeText(PeisongMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "PeiSD", "New");
                break;
            // Checks the "PeiSChKD"/"New" permission before the outbound screen opens.
            case R.id.send_output:
                //配送出库开单
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String strResult) {
                        if (strResult.equals("true")) {
                            intent = new Intent(PeisongMain.this, SendckMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(PeisongMain.this, 2);
                            Toast.makeText(PeisongMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "PeiSChKD", "New");
                break;
            // Checks the "PeiSRKD"/"New" permission before the inbound screen opens.
            case R.id.send_input:
                //配送入库开单
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String strResult) {
                        if (strResult.equals("true")) {
                            intent = new Intent(PeisongMain.this, SendrkMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(PeisongMain.this, 2);
                            Toast.makeText(PeisongMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "PeiSRKD", "New");
                break;
            default:
                break;
        }
    }
    /**
     * Field initializers run at construction, so both handlers exist before onCreate calls
     * initData.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is dismissed for every message, before the what check, so it closes even
            // when the message is ignored.
            progressHandler.sendEmptyMessage(2);
            if (msg.what == AppNet.strWhat) {
                try {
                    String tmsg = (String) msg.obj;
                    Log.e("str", "str  " + tmsg);
                    // A reply containing "网络状态" is shown as given and nothing else is done.
                    if (tmsg.contains("网络状态")) {
                        BaseApp.showToast(PeisongMain.this, tmsg);
                        return;
                    } else if (tmsg.equals("0000")) {
                        baseApp.playMusic(PeisongMain.this, 4);
                        Toast.makeText(PeisongMain.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (tmsg.equals("0001")) {
                        Toast.makeText(PeisongMain.this, "请重新登录",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                PeisongMain.this,
                                LoginActiity.class);
                        startActivity(intent);
                    } else {
                        // readJsonResult returns the success flag, and getJson returns the parsed
                        // object that both branches below read.
                        boolean flag = baseApp.readJsonResult(tmsg);
                        JSONObject jsonObject = baseApp.getJson();
                        if (flag) {
                            JSONArray jsonDepots = jsonObject.getJSONArray("jsonDepots");
                            SharedPreferences.Editor editor = sp.edit();
                            // Storing the array as a string is what makes the cache check in
                            // initData return early on the next creation.
                            editor.putString("jsonDepots", jsonDepots.toString());
                            editor.commit();
                        } else {
                            Log.i(BaseApp.INFOTAG + "获得分店信息", jsonObject.getString("strMsg"));
                            // Only a "登录超时" message sends the user to login and also finishes this
                            // screen; any other failure gets a generic retry toast.
                            if (jsonObject.getString("strMsg").equals("登录超时")) {
                                Toast.makeText(PeisongMain.this, "登录超时，请重新登录",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(
                                        PeisongMain.this,
                                        LoginActiity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(PeisongMain.this, "获得失败，请稍后再试！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the spinner has already been
                    // dismissed by this point.
                    e.printStackTrace();
                }
            }
        }
    };
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 shows the spinner with the current progressMsg, and any other what hides
            // it.
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };
}
