/*
 * A dialog that lets a logged-in user change their password: it reads the old password, the new
 * one and a repeat of the new one, checks that none is empty and that the two new entries match,
 * asks for confirmation, then sends an "UpdateLoginPwd" JSON request through AppNet. AppNet
 * reports back through the handler field, which hides the spinner via progressHandler and then
 * branches on the reply text. A successful JSON result closes the dialog; "0001" or a "登录超时"
 * message sends the user to outTimeLogin. Closing by the back key or either back control always
 * asks for confirmation first.
 */
package uimain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码对话框
 *
 */

public class ResetPassWord extends Dialog implements View.OnClickListener{
	private ImageView fanhui_im;
	private TextView fanhui;
	private TextView sure;
	private EditText original;
	private EditText newpsd;
	private EditText confirm;

	/**
	 * All toasts, alert dialogs, the progress dialog and the preferences are built from this
	 * context rather than from the dialog itself.
	 */
	private Context context;
	private BaseApp baseApp;

	private String progressMsg;//ProgressDialog提示信息
	private SharedPreferences  sp;//SharedPreferences
	private ProgressDialog progressDialog;

	public ResetPassWord(Context context) {
		super(context);
		this.context=context;
	}

	public ResetPassWord(Context context, int theme) {
		super(context,theme);
		this.context=context;
	}

	public ResetPassWord(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpsd);

		baseApp=new BaseApp();
		// The "logininfo" preferences supply the "username" that submit sends as strLoginNo, so sp
		// must be set here before any submit can run.
		sp=context.getSharedPreferences("logininfo", Context.MODE_PRIVATE);//公共存储：登录信息
		progressDialog=new ProgressDialog(context);//等待提示界面
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//ProgressDialog风格,样式：spinner
		progressDialog.setCanceledOnTouchOutside(false);//是否允许点击界面外而取消加载提示框


		fanhui_im = (ImageView) findViewById(R.id.fanhui_im);
		fanhui = (TextView) findViewById(R.id.fanhui);
		sure= (TextView) findViewById(R.id.sure);
		original=(EditText)findViewById(R.id.original);
		newpsd=(EditText)findViewById(R.id.newpsd);
		confirm=(EditText)findViewById(R.id.confirm);


		fanhui_im.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);

		// A null event (an IME action) or a key-down runs the same empty and match checks and then
		// calls submit; a key-up does nothing, and returning true consumes both cases.
		confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event!=null&&event.getAction()==KeyEvent.ACTION_DOWN){
					if(confirm.getText().toString().equals("")){
						Toast.makeText(context, "输入密码为空", Toast.LENGTH_SHORT).show();
					}else if(confirm.getText().toString().equals(newpsd.getText().toString())){
						submit();
					}else{
						Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}else if (event==null){
					if(confirm.getText().toString().equals("")){
						Toast.makeText(context, "输入密码为空", Toast.LENGTH_SHORT).show();
					}else if(confirm.getText().toString().equals(newpsd.getText().toString())){
						submit();
					}else{
						Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
	}
	/**
	 * 提交
	 * */
	public void submit(){
		// Any single empty field stops here with a toast; the test is an exact comparison with "",
		// so a field holding only spaces passes.
		if(original.getText().toString().equals("")||newpsd.getText().toString().equals("")||confirm.getText().toString().equals("")){
			Toast.makeText(context, "请输入有效密码", Toast.LENGTH_SHORT).show();
		}else {
			if (confirm.getText().toString().equals(newpsd.getText().toString())) {
				// The request is sent from the negative button labelled "确认"; the positive button
				// labelled "取消" has no listener and only closes the alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(context); //实例化一个AlertDialog.Builder对象
				builder.setTitle("提示").setMessage("确认修改密码")
						.setPositiveButton("取消", null)
						.setNegativeButton("确认", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									progressMsg = "正在提交...";
									// A what of 1 makes progressHandler show the spinner with
									// progressMsg, so progressMsg has to be assigned before this
									// message is sent.
									progressHandler.sendEmptyMessage(1);
									// 创建AppNet
									AppNet appNet = new AppNet(handler);
									// 创建json
									JSONObject json = new JSONObject();
									// 将值保存在json中
									json.put("strLoginNo", sp.getString("username", ""));
									json.put("strOrigPwd", original.getText().toString());
									json.put("strNewPwd", newpsd.getText().toString());
									// The company token comes from the static BaseApp.UserSession;
									// strToken is sent empty.
									json.put("strCompToken", BaseApp.UserSession);
									json.put("strToken", "");
									//json请求
									appNet.requestNet(json, "UpdateLoginPwd");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).show();
			} else {
				Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sure:// 确认信息
				submit();
				break;
			case R.id.fanhui_im:// 返回
			case R.id.fanhui:// 返回
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示").setMessage("是否退出")
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ResetPassWord.this.dismiss();
							}
						}).show();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示").setMessage("是否退出")
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ResetPassWord.this.dismiss();
						}
					}).show();
		}
		// The back key is always consumed, so the dialog stays open unless the user picks "确定" in
		// the alert; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 1.弹出等待提示框
	 * 2.取消等待提示框
	 * */
	Handler progressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				progressDialog.setMessage(progressMsg);
				progressDialog.show();//弹出加载提示框
			}else{
				progressDialog.dismiss();//取消加载提示框
			}
		}
	};
	/**
	 * 数据业务处理
	 * */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages whose what equals AppNet.strWhat are handled, and their obj is read as
			// a String. The checks run in order: text containing "网络状态" is shown as is, "0000"
			// shows a network failure toast, "0001" forces a re-login, and anything else is parsed
			// as JSON.
			if(msg.what==AppNet.strWhat){
				progressHandler.sendEmptyMessage(2);//取消等待对话框
				try {
					String str=(String)msg.obj;
					Log.e("str", "修改密码:" + str);
					if (str.contains("网络状态")) {
						baseApp.playMusic(context, 4);
						BaseApp.showToast(context, str);
					} else if (str.equals("0000")) {
						baseApp.playMusic(context, 4);
						Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
					} else  if(str.equals("0001")){
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						baseApp.outTimeLogin(context);
					}else {
						// readJsonResult parses the reply and keeps it inside baseApp, so getJson
						// must be called afterwards on the same baseApp instance to read strMsg.
						boolean b= baseApp.readJsonResult(str);//读json
						JSONObject jo= baseApp.getJson();
						if(b){
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
							ResetPassWord.this.dismiss();
						}else{
							baseApp.playMusic(context, 4);
							Log.i(BaseApp.INFOTAG+"修改密码", jo.getString("strMsg"));
							String strMsg=jo.getString("strMsg");
							if(strMsg.equals("登录超时")){
								Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
							}else{
								BaseApp.showToast(context, ""+strMsg);
								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e){
					e.printStackTrace();
				}
			}
		}
	};
}
