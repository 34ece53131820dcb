/*
 * Lets the user enter an order number for outbound shipping, looks it up on the server and routes
 * to SaleOutMain. On start it reads the local database and jumps straight to SaleOutMain with
 * action "1" if any stored outbound data exists. A query builds a GetSaleList request through
 * AppNet, and the reply arrives on goodnoHandler. The handler opens a single match directly with
 * action "2", shows several matches in MorePopView, or reports failures and sends expired sessions
 * to the login screen. The tiaoguo button bypasses the lookup and opens SaleOutMain with action
 * "3".
 */
package saleout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.Kaidan;
import model.OutSalelistInfo;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

import uimain.SaleOutMain;

/**
 * 出库单号输入
 */
public class SaleOutInput extends Activity implements View.OnClickListener {
    TextView fanhui, next, query, tiaoguo;
    ClearEditText editText;
    private SharedPreferences sp;
    ProgressDialog progressDialog;
    BaseApplication application;
    BaseApp baseApp;
    AppNet appNet;
    MorePopView morePopView;
    /**
     * 开单单号
     */
    public static JSONObject orderHead;

    int orderStatus = 1;// 单据的状态
    /**
     * Emptied at the start of every submitCheck.
     */
    ArrayList<ShowGoodsInfo> list;
    /**
     * Set to true only by the tiaoguo button within this class.
     */
    boolean checkTiaoguo = false;//是否跳过检测 true 跳过 false 需要检测

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saleout_main);
        application = (BaseApplication) getApplication();
        application.addActivity(this);
        baseApp = new BaseApp();
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the shared static orderHead each time this activity returns from being stopped,
        // for example when the user navigates back from SaleOutMain.
        orderHead = null;
    }


    public void init() {
        sp=getSharedPreferences("saleout",MODE_PRIVATE);
        list = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        fanhui = (TextView) findViewById(R.id.fanhui);
        next = (TextView) findViewById(R.id.next);
        editText = (ClearEditText) findViewById(R.id.edit_query);
        query = (TextView) findViewById(R.id.query);
        tiaoguo = (TextView) findViewById(R.id.tiaoguo);

        // If the stored outbound data read with the "all" filter is non-empty, SaleOutMain opens
        // immediately with action "1", the same action the next button sends. An empty result
        // stays on this screen.
        DatabaseDao dao = new DatabaseDao(this);
        ArrayList<Kaidan> kaidan = dao.readSaleOutListData("all");
        if (kaidan.size() != 0) {
            Intent intent = new Intent(this, SaleOutMain.class);
            intent.putExtra("action", "1");
            startActivity(intent);
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from a soft-keyboard editor action and submits once. A
                // hardware Enter arrives as separate down and up events, so only ACTION_UP
                // submits, which avoids querying twice.
                if (event == null) {
                    submitCheck(true);
                } else {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                        submitCheck(true);
                    }
                }
                // Returning true consumes every editor action, including other keys, so the
                // default handling never runs.
                return true;
            }
        });
        fanhui.setOnClickListener(this);
        next.setOnClickListener(this);
        query.setOnClickListener(this);
        tiaoguo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.next:
                // Opens SaleOutMain with action "1" and no order, then clears the input for the
                // next number.
                Intent intent = new Intent(this, SaleOutMain.class);
                intent.putExtra("action", "1");
                startActivity(intent);
                editText.setText("");
                break;
            case R.id.query:
                 submitCheck(true);
                break;
            case R.id.tiaoguo:
                checkTiaoguo = true;
                submitCheck(false);
                break;
            default:
                break;
        }
    }

    /**
     * 提交检测
     *
     * @param check
     */
    public void submitCheck(boolean check) {
        list.clear();
        // 检测单据号
        if (check == true) {
            // With check true, empty input only shows a toast and returns, so no request or
            // spinner starts. With check false, the input is never read.
            if (editText.getText().toString().equals("")) {
                Toast.makeText(this, "输入的单号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The spinner shown here is dismissed only in goodnoHandler, when a reply message
                // arrives.
                progressDialog.setMessage("查询中");
                progressDialog.show();
                querySaleNo(editText.getText().toString());
            }
        } else {
                // Skipping the lookup goes straight to SaleOutMain with action "3" and no
                // "outsale" extra.
                Intent intent = new Intent(this, SaleOutMain.class);
                intent.putExtra("action", "3");
                startActivity(intent);
                editText.setText("");
        }

    }

    /**
     * Sends a GetSaleList request whose strCondition is the entered number. It asks for page 1
     * with at most 100 rows, empty date bounds and the session token from BaseApp.UserSession, and
     * the reply is posted to goodnoHandler. A JSONException while building the body is only
     * printed, so no request goes out and the spinner from submitCheck is not dismissed.
     */
    public void querySaleNo(String saleNo) {
        // A new AppNet is created for each request, bound to the same handler.
        appNet = new AppNet(goodnoHandler);
        JSONObject json = new JSONObject();
        try {
            json.put("strDepNo", BaseApp.DEPNO);
            json.put("strStartDt", "");
            json.put("strEndDt", "");
            json.put("iOrderStatus", -1);
            json.put("iQueryType", 1);// 查询类型
            json.put("strCondition", saleNo);
            json.put("iPerPageRow", 100);
            json.put("iPageNum", 1);//查询第几页
            json.put("iSortType", 1);// 排序类型
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            appNet.requestNet(json, "GetSaleList");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the same GetSaleList request as querySaleNo and reports to the same goodnoHandler, so
     * its replies are handled as order searches.
     */
    public void queryGoodInfo(String saleNo) {
        appNet = new AppNet(goodnoHandler);
        JSONObject json = new JSONObject();
        try {
            json.put("strDepNo", BaseApp.DEPNO);
            json.put("strStartDt", "");
            json.put("strEndDt", "");
            json.put("iOrderStatus", -1);
            json.put("iQueryType", 1);// 查询类型
            json.put("strCondition", saleNo);
            json.put("iPerPageRow", 100);
            json.put("iPageNum", 1);//查询第几页
            json.put("iSortType", 1);// 排序类型
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            appNet.requestNet(json, "GetSaleList");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 销售开单信息查询
     */
    Handler goodnoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is dismissed for every message before its what is checked, so messages
            // with any other code only close it.
            progressDialog.dismiss();
            // Only messages tagged AppNet.strWhat are read, and their obj is cast to String.
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String) msg.obj;// 返回值
                    Log.i("销售订单信息搜索", "str:" + str);
                    // Special reply strings are checked before JSON parsing. Text containing 网络状态
                    // is shown as it is, "0000" gives a retry toast, and "0001" asks for a new
                    // login and opens LoginActiity.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(SaleOutInput.this, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(SaleOutInput.this, "网络连接失败，重试", Toast.LENGTH_SHORT)
                                .show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(SaleOutInput.this, "请重新登录", Toast.LENGTH_SHORT)
                                .show();
                        Intent logout = new Intent(SaleOutInput.this, LoginActiity.class);
                        startActivity(logout);
                    } else {
                        // 返回值json解析
                        boolean isSuccess = baseApp.readJsonResult(str);
                        // The JSON is taken from the same baseApp right after readJsonResult, and
                        // both the success and failure branches read from it.
                        JSONObject json = baseApp.getJson();
                        if (isSuccess) {

                            JSONArray array = json.getJSONArray("jsonOrders");
                            // Exactly one match opens directly, more than one goes to the picker
                            // popup, and zero shows a not-found toast.
                            if (array.length() == 1) {
                                JSONObject obj = array.getJSONObject(0);
                                OutSalelistInfo info = new OutSalelistInfo();
                                info.setcNo(obj.getString("cNo"));
                                Log.e("time", "time:" + obj.getString("cOrderDt"));
                                // Characters 6 to 18 of cOrderDt must be a 13-digit count of epoch
                                // milliseconds. For example, if they are 1500000000000, that
                                // instant is formatted as yyyy-MM-dd HH:mm:ss in the device's
                                // default time zone. A shorter or non-numeric value throws an
                                // exception that neither catch clause handles.
                                String strTime = obj.getString("cOrderDt").substring(6, 19);
                                long time = Long.parseLong(strTime);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date(time);
                                String s = simpleDateFormat.format(date);
                                info.setcOrderDt(s);
                                info.setcCustNo(obj.getString("cCustNo"));
                                info.setcCustName(obj.getString("cCustName"));
                                info.setcDepNo(obj.getString("cDepNo"));
                                info.setcMkUserNo(obj.getString("cMkUserNo"));
                                info.setcMkUserName(obj.getString("cMkUserName"));
                                info.setcOrderStatus(obj.getInt("cOrderStatus"));
                                // Each amount is rounded to two decimals as a float. For example,
                                // 12.345 becomes 1234.5, Math.round gives 1235, and 1235/100
                                // yields 12.35.
                                info.setcTotalNum((float) (Math.round(obj.getDouble("cTotalNum") * 100)) / 100);
                                info.setcTotalMoney((float) (Math.round(obj.getDouble("cTotalMoney") * 100)) / 100);
                                info.setcRTotalNum((float) (Math.round(obj.getDouble("cRTotalNum") * 100)) / 100);
                                info.setcRTotalMoney((float) (Math.round(obj.getDouble("cRTotalMoney") * 100)) / 100);
                                info.setcCallNum(obj.getInt("cCallNum"));
                                // The parsed order travels as the "outsale" extra with action "2",
                                // the same pair MorePopView sends for a picked order.
                                Intent intentOut = new Intent(SaleOutInput.this, SaleOutMain.class);
                                intentOut.putExtra("outsale", info);
                                intentOut.putExtra("action", "2");
                                startActivity(intentOut);
                                editText.setText("");
                            } else if (array.length() > 0) {
                                // Each order is parsed exactly as in the single-match branch and
                                // collected for the picker popup.
                                ArrayList<OutSalelistInfo> stagList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OutSalelistInfo info = new OutSalelistInfo();
                                    info.setcNo(obj.getString("cNo"));
                                    Log.e("time", "time:" + obj.getString("cOrderDt"));
                                    String strTime = obj.getString("cOrderDt").substring(6, 19);
                                    long time = Long.parseLong(strTime);
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date(time);
                                    String s = simpleDateFormat.format(date);
                                    info.setcOrderDt(s);
                                    info.setcCustNo(obj.getString("cCustNo"));
                                    info.setcCustName(obj.getString("cCustName"));
                                    info.setcDepNo(obj.getString("cDepNo"));
                                    info.setcMkUserNo(obj.getString("cMkUserNo"));
                                    info.setcMkUserName(obj.getString("cMkUserName"));
                                    info.setcOrderStatus(obj.getInt("cOrderStatus"));
                                    info.setcTotalNum((float) (Math.round(obj.getDouble("cTotalNum") * 100)) / 100);
                                    info.setcTotalMoney((float) (Math.round(obj.getDouble("cTotalMoney") * 100)) / 100);
                                    info.setcRTotalNum((float) (Math.round(obj.getDouble("cRTotalNum") * 100)) / 100);
                                    info.setcRTotalMoney((float) (Math.round(obj.getDouble("cRTotalMoney") * 100)) / 100);
                                    info.setcCallNum(obj.getInt("cCallNum"));
                                    stagList.add(info);
                                }
                                baseApp.playMusic(SaleOutInput.this, 3);
                                morePopView = new MorePopView(SaleOutInput.this, stagList);
                                // The popup is anchored to the input's parent view, centred with a
                                // 5, 10 offset. Selecting all of the input text lets the next
                                // entry replace it.
                                morePopView.showAtLocation(((ViewGroup) editText.getParent()), Gravity.CENTER, 5, 10);
                                editText.selectAll();
                            } else {
                                baseApp.playMusic(SaleOutInput.this, 2);
                                Toast.makeText(SaleOutInput.this, "没有找到销售订单", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // On an unsuccessful reply the server's strMsg decides the outcome.
                            // 登录超时 sends the user to LoginActiity, and anything else is shown with
                            // a 查询失败(S) prefix.
                            baseApp.playMusic(SaleOutInput.this, 4);
                            Log.i(BaseApp.INFOTAG + "开单信息查询", json.getString("strMsg"));
                            String strMsg = json.getString("strMsg");
                            if (strMsg.equals("登录超时")) {
                                Intent logout = new Intent(SaleOutInput.this, LoginActiity.class);
                                startActivity(logout);
                            } else {
                                BaseApp.showToast(SaleOutInput.this,
                                        "查询失败(S):" + strMsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A NullPointerException anywhere in handling the reply is routed to
                    // baseApp.outTimeLogin, while JSONExceptions are only printed.
                    baseApp.outTimeLogin(SaleOutInput.this);
                }
            }
        }
    };
}
