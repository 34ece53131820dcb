/*
 * Handles the strWhat replies from AppNet.requestNet and decides what the user sees. It first
 * closes the caller's progress indicator, then routes by reply: 网络状态 strings and "0000" become
 * toasts, and "0001" opens the login screen. Any other string is parsed by BaseApp: a passing
 * result goes to netInterface.setParam, while a failing one shows strMsg, or opens login when
 * strMsg is 登录超时. showParam labels the logs and error toasts, and messages with any other what
 * value are ignored.
 */
package apputil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类，对网络请求的数据做初步集中处理
 */
public class NetHandler extends Handler {
    /**
     * Used for toasts and for starting LoginActiity.
     */
    private Context context;
    private String showParam;
    /**
     * Callback that owns the progress view and receives the parsed JSON on success.
     */
    private NetInterface netInterface;
    private BaseApp baseApp;

    public NetHandler(Context context, String showParam,
            NetInterface netInterface) {
        super();
        this.context = context;
        this.showParam = showParam;
        this.netInterface = netInterface;
        // readJsonResult and then getJson are called on this same instance, in that order, for
        // each reply.
        baseApp = new BaseApp();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == AppNet.strWhat) {
            try {
                JSONObject json;
                // Runs before any branch, so the progress indicator closes on failures as well as
                // on success.
                netInterface.removeProgress();
                // 获取数据
                String str = (String) msg.obj;
                Log.e(showParam + "返回值", "" + str);
                // 先判断网络是否通畅，再判断逻辑是否通过，且提示
                if (str.contains("网络状态")) {
                    BaseApp.showToast(context, "网络状态: " + str);

                } else if (str.equals("0000")) {
                    Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT)
                            .show();

                } else if (str.equals("0001")) {
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActiity.class);
                    context.startActivity(intent);

                } else {
                    // Only strings that are not one of the AppNet marker replies are parsed here.
                    boolean check = baseApp.readJsonResult(str);
                    Log.e("check", "" + check);
                    json = baseApp.getJson();
                    // 前半段数据为后台反馈结果，后半段为错误结果
                    if (check) {
                        // 获取了对的数据，真正的对接具体操作
                        netInterface.setParam(json);

                    } else {
                        // 逻辑出错
                        Log.i(BaseApp.INFOTAG + showParam,
                                "" + json.getString("strMsg"));
                        // getString throws JSONException when strMsg is missing; the catch below
                        // only prints it, so no toast or redirect follows.
                        String strMsg = json.getString("strMsg");
                        if (strMsg.equals("登录超时")) {
                            Intent intent = new Intent(context,
                                    LoginActiity.class);
                            context.startActivity(intent);
                        } else {
                            BaseApp.showToast(context, showParam + " 错误(S):"
                                    + strMsg);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
