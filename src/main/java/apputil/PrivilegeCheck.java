/*
 * Asks the server whether the logged-in role holds a privilege on a named resource, and passes the
 * returned cAuth string to a PrivilegeGet callback. getData builds the JSON request and gives
 * AppNet a per-request Handler. That handler forwards each reply to the shared handler, which
 * branches on the reply text. Network-status text and "0000" show a toast, while "0001" or a 登录超时
 * message open the login screen. A successful reply, or a 未找到记录 message, hands cAuth to the
 * callback. progressHandler shows or dismisses progressDialog, so that field must be assigned
 * before either message is sent.
 */
package apputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;

import interface_model.PrivilegeGet;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeCheck {
	Context context;
	/**
	 * A fresh BaseApp made by the constructor, used by the handler to parse each reply; the
	 * handler then reads the parsed object back through getJson.
	 */
	BaseApp baseApp;
	private PrivilegeGet privilegeGet;
	ProgressDialog progressDialog;
	private String resName;

	public PrivilegeCheck(Context context) {
		this.context = context;
		baseApp = new BaseApp();
	}

	public void getData(final PrivilegeGet privilegeGet, String resName,
						String privName) {
		// The handler reads these fields when the reply arrives. Each request restores its own
		// values just before its reply is handled.
		this.resName = resName;
		this.privilegeGet = privilegeGet;
		// Kept as a final local so the inner handler still has this request's name after a later
		// getData call has overwritten the field.
		final String requestResName = resName;
		try {
			AppNet appNet = new AppNet(new Handler() {
				public void handleMessage(Message msg) {
					PrivilegeCheck.this.resName = requestResName;
					PrivilegeCheck.this.privilegeGet = privilegeGet;
					handler.handleMessage(msg);
				}
			});
			JSONObject object = new JSONObject();
			object.put("strRoleNo", BaseApp.LOGINROLE);
			object.put("strResName", resName);
			object.put("strPrivName", privName);
			object.put("strCompToken", BaseApp.UserSession);
			object.put("strToken", "");
			// The reply comes back through the per-request handler above, which forwards it to the
			// shared handler below.
			appNet.requestNet(object, "CheckPrivilege");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages whose what equals AppNet.strWhat are handled; the reply text arrives
			// in msg.obj.
			if (msg.what == AppNet.strWhat) {
				try {
					String s = (String) msg.obj;
					Log.e(resName + "权限返回值", "" + s);
					// This check runs first, so network-status text shows as a toast before any
					// attempt is made to parse it as JSON.
					if (s.contains("网络状态")) {// 判断网络
						BaseApp.showToast(context, s);
					} else if (s.equals("0000")) {
						Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT)
								.show();
					} else if (s.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context, LoginActiity.class);
						context.startActivity(intent);
					} else {
						// check picks the branch: true reads cAuth from the parsed object, false
						// reads strMsg from it.
						boolean check = baseApp.readJsonResult(s);
						Log.e("check", "" + check);
						JSONObject json = baseApp.getJson();
						if (check) {
							String cAuth = json.getString("cAuth");
							privilegeGet.getPriviege(cAuth);
							Log.i("权限信息", "cAuth:" + cAuth);
						} else {
							Log.i(BaseApp.INFOTAG + resName + "获得权限",
									"" + json.getString("strMsg"));
							String strMsg = json.getString("strMsg");
							if (strMsg.equals("登录超时")) {
								Intent intent = new Intent(context,
										LoginActiity.class);
								context.startActivity(intent);
							} else if (strMsg.equals("未找到记录")) {
								// This failure message still hands over cAuth, so such replies
								// must carry a cAuth key or a JSONException is logged and the
								// callback never runs.
								privilegeGet.getPriviege(json.getString("cAuth"));
							} else {
								BaseApp.showToast(context, "获得权限错误(S):" + strMsg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Read by progressHandler at show time, so set it before sending what 1.
	 */
	String progressMsg = "";
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 sets the text and shows the dialog; any other value dismisses it.
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();

			} else {
				progressDialog.dismiss();
			}
		}
	};
}
