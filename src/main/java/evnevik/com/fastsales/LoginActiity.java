/*
 * Runs the login screen. It seeds and clears stored settings, shows a timed logo overlay, and then
 * logs a user in through a two-step network exchange. An address lookup, sent on resume or by
 * submit when no host is known, stores host data in static BaseApp fields. If the user has pressed
 * login, the reply handler for that lookup then sends the EmpLogin request. The login reply fills
 * the BaseApp session fields and opens MainActivity. The flags checkLogin, checkLoginBtn and
 * noDoubleClick, together with the progress dialog, gate these requests. Replies come back through
 * the single handler field.
 */
package evnevik.com.fastsales;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.UpdateManager;

import database.DatabaseDao;
import database.RegionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class LoginActiity extends Activity implements View.OnClickListener {

    BaseApplication application;
    ClearEditText username, password;
    TextView loginBtn, version, settigns;
    AppNet appNet;
    boolean isExit = false;
    ProgressDialog progressDialog;
    SharedPreferences sp;
    RelativeLayout showLogo;
    ImageView imageView, logoimage;
    /**
     * Gate for submit. It is set false when a request starts. It is set back to true when an
     * address reply arrives, on each error or failed-login reply, on empty input, and when back
     * closes the progress dialog.
     */
    boolean checkLogin = true;
    /**
     * Tells the address-reply branch to continue straight into the login request. Only submit sets
     * it. onResume and the settings click clear it, and so does submit on its permission path.
     */
    boolean checkLoginBtn = false;
    /**
     * Shared by the login button and the password editor action. After one submit it blocks both
     * for 1500 ms, until a Timer thread sets it back to true.
     */
    private boolean noDoubleClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with the application lets its onTerminate finish this activity together with
        // the others in its list.
        application = (BaseApplication) getApplication();
        application.addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.login_avtivity);
        progressDialog = new ProgressDialog(this);
        baseApp = new BaseApp();
        baseApp.playMusic(this, 0);
        new DatabaseDao(this);
        checkPermission();
        initFirst();
        initCache();
        initAddress();
        // checkApp must run before init because it assigns the sp field that init reads for the
        // saved user name. init must run before onResume because it creates appNet, which
        // getService uses.
        checkApp();
        init();
    }


    protected void onResume() {
        super.onResume();
        // Clearing this first means the lookup sent by getService only refreshes host data and
        // starts the update check. It logs in only if the user submits before that reply arrives.
        checkLoginBtn = false;
        getService();
    }

    private void checkPermission(){
        // On API 23 and above, both permissions are requested together with request code 123, but
        // only when phone state is not yet granted. telephonyManager is fetched in every case so
        // that login can read the device id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void getService() {
        // Builds a body holding only the company number and asks AppNet for the server address at
        // the stored host and port. The reply reaches handler as AppNet.getServerWhat. Built-in
        // defaults apply until checkApp has stored its own values.
        SharedPreferences sp = getSharedPreferences("logininfo", MODE_PRIVATE);
        String address = sp.getString("address", "psi1.server.example");
        String port = sp.getString("port", "2810");
        JSONObject json = new JSONObject();
        try {
            json.put("strCompNo", sp.getString("number", "demo"));
            appNet.requestNetAddress(address, port, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * addContentView places a full-screen white layer with the centered logo above the login
     * layout set earlier. The posted Runnable hides it after 2000 ms on the main thread.
     */
    public void initFirst() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        showLogo = new RelativeLayout(this);
        showLogo.setBackgroundColor(Color.WHITE);
        logoimage = new ImageView(this);
        logoimage.setBackgroundResource(R.drawable.logo);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        showLogo.addView(logoimage, layoutParams);
        addContentView(showLogo, lp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLogo.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Every start of the login screen blanks three cached lists kept in separate preference files.
     * commit writes each one synchronously before the rest of onCreate runs.
     */
    public void initCache() {
        // 出库清空
        SharedPreferences sp = getSharedPreferences("cksettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("jsonDepots", "");
        editor.commit();
        // 收银员清理
        SharedPreferences clerkSp = getSharedPreferences("clerkinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor11 = clerkSp.edit();
        editor11.putString("clertlist", "");
        editor11.commit();
        // 送货清理
        SharedPreferences peisong = getSharedPreferences("peisong", MODE_PRIVATE);
        SharedPreferences.Editor sendEditor = peisong.edit();
        sendEditor.putString("jsonDepots", "");
        sendEditor.commit();
    }

    public void initAddress() {
        // Region data is written to the database on a separate thread so onCreate is not blocked.
        // Nothing here waits for the write to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegionManager regionManager = new RegionManager(LoginActiity.this);
                regionManager.writeDateBase();
            }
        }).start();
    }


    public void checkApp() {
        sp = getSharedPreferences("logininfo", MODE_PRIVATE);
        // The first flag reads 0 only until this block stores 1, so the host, port and company
        // number defaults are written once and later edits from settings are kept. The sp assigned
        // above is the field that init, submit and handler read.
        int checkNUm = sp.getInt("first", 0);
        if (checkNUm == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("first", 1);
            editor.putString("address", "psi1.server.example");
            editor.putString("port", "2810");
            editor.putString("number", "demo");
            editor.commit();
        }
    }

    public void init() {
        imageView = (ImageView) findViewById(R.id.imageview);
        username = (ClearEditText) findViewById(R.id.username);
        password = (ClearEditText) findViewById(R.id.password);
        loginBtn = (TextView) findViewById(R.id.loginbtn);
        version = (TextView) findViewById(R.id.version);
        settigns = (TextView) findViewById(R.id.settings);
        version.setText("版本号：" + getVersion());
        // A saved user name is restored, and focus then moves to the password so a returning user
        // only types that.
        username.setText(sp.getString("username", ""));
        if (!username.getText().toString().equals("")) {
            password.requestFocus();
        }
        loginBtn.setOnClickListener(this);
        settigns.setOnClickListener(this);
        // AppNet is given handler, whose message codes are checked in handleMessage below.
        appNet = new AppNet(handler);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The screen size is only logged; nothing else uses it.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.i("分辨率", screenWidth + " + height:" + screenHeight);
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                password.requestFocus();
                return true;
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same guard as the login button: submit runs at most once per 1500 ms window, and
                // the Timer thread only resets the flag.
                if (noDoubleClick) {
                    submit();
                    noDoubleClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            noDoubleClick = true;
                        }
                    }, 1500);
                }
                return true;
            }
        });
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * activity, the main thread, so its code may touch views. It handles two codes: the address
     * reply and the login reply.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("MissingPermission")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.getServerWhat) {
                String str = (String) msg.obj;
                Log.e("str", str + "");
                Log.e("serverwhat", "str");
                // Each address reply ends the pending state before its content is checked: the
                // dialog closes and submit is enabled again.
                progressDialog.dismiss();
                checkLogin = true;
                // A reply containing this marker text is an error. If the stored port differs from
                // the value the code expects, a hint to change the port is shown instead of the
                // reply. Resetting strHost makes the next submit repeat the lookup.
                if (str.contains("网络状态")) {
                    baseApp.playMusic(LoginActiity.this, 4);
                    progressDialog.dismiss();
                    if (!sp.getString("port", "2813").equals("2810")) {
                        BaseApp.showToast(LoginActiity.this, "请将端口改为2810");
                    } else {
                        BaseApp.showToast(LoginActiity.this, str);
                    }
                    BaseApp.strHost = null;
                } else if (str.equals("0000")) {
                    baseApp.playMusic(LoginActiity.this, 4);
                    Toast.makeText(LoginActiity.this, "请检查登录设置", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Expected shape: "result" is an array whose element 0 is a JSON object
                        // encoded as a string and whose element 1 is a success boolean. Any other
                        // shape, or a missing key, lands in the catch below and shows the settings
                        // toast.
                        JSONObject jsonObject = new JSONObject(str);
                        JSONArray array = jsonObject.getJSONArray("result");
                        String strJson = (String) array.get(0);
                        JSONObject result = new JSONObject(strJson);
                        boolean check = array.getBoolean(1);
                        if (check) {
                            // Host, TCP port, HTTP port and URL go into static BaseApp fields for
                            // later requests. A non-null strHost is what lets submit skip the
                            // lookup next time.
                            BaseApp.strHost = result.getString("strHost");
                            BaseApp.tcpPort = result.getString("iPort");
                            BaseApp.strPort = result.getString("iHttpPort");
                            BaseApp.strUrl = result.getString("strURL");
                            new UpdateManager(LoginActiity.this).downUpdateFile();
                            // Only an attempt started by submit continues into login here; a
                            // lookup sent from onResume stops after storing the host data.
                            if (checkLoginBtn) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("strCompNo", sp.getString("number", "demo"));
                                jsonObject1.put("strLoginNo", username.getText().toString());
                                jsonObject1.put("strPwd", password.getText().toString());
                                jsonObject1.put("strMachineCode", telephonyManager.getDeviceId());
                                jsonObject1.put("strToken", "");
                                Log.e("address1", System.currentTimeMillis() + "");
                                appNet.requestNet(jsonObject1, "EmpLogin");
                            }
                        } else {
                            baseApp.playMusic(LoginActiity.this, 4);
                            BaseApp.showToast(LoginActiity.this, "登录失败(S)" + result.getString("strMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        baseApp.playMusic(LoginActiity.this, 4);
                        Toast.makeText(LoginActiity.this, "请检查登录设置", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == AppNet.strWhat) {
                // The login reply always closes the dialog first, whatever its content.
                progressDialog.dismiss();
                try {
                    String str = (String) msg.obj;
                    // the login response carries the session token, so only its length is logged
                    Log.e("strLogin", "length:" + str.length());

                    if (str.contains("网络状态")) {
                        baseApp.playMusic(LoginActiity.this, 4);
                        BaseApp.showToast(LoginActiity.this, str);
                        checkLogin = true;
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(LoginActiity.this, 4);
                        Toast.makeText(LoginActiity.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        checkLogin = true;
                    } else {
                        // readJsonResult supplies the success flag, and getJson is then called on
                        // the same BaseApp instance. The object it returns is read for fields in
                        // both branches below.
                        boolean check = baseApp.readJsonResult(str);
                        JSONObject result = baseApp.getJson();
                        progressDialog.dismiss();
                        if (check) {
                            BaseApp.UserSession = result.getString("strCompToken");
                            JSONObject userinfo = result.getJSONObject("jsonLoginUser");
                            BaseApp.LOGINNO = userinfo.getString("cNo");
                            BaseApp.LOGINNAME = userinfo.getString("cName");
                            BaseApp.DEPNO = userinfo.getString("cDepNo");
                            BaseApp.LOGINROLE = userinfo.getString("cRoleNo");
                            BaseApp.CHECKDAY = userinfo.getInt("cValidity");
                            BaseApp.LogicCode = userinfo.getString("cLogicCode");
                            String timeStr = userinfo.getString("cSRVTime");
                            // Characters 6 to 18 of cSRVTime, 13 in all, are parsed as a
                            // millisecond count; for example "/Date(1234567890123)/" yields
                            // 1234567890123. timeLong keeps server time minus device time, so a
                            // server clock 5000 ms ahead stores 5000.
                            long timeSet = Long.parseLong(timeStr.substring(6, 19));
                            BaseApp.timeLong = timeSet - System.currentTimeMillis();
                            // A department number is stored only when none is saved yet, so an
                            // existing value is not overwritten on later logins.
                            if (sp.getString("depno", "").equals("")) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("depno", userinfo.getString("cDepNo"));
                                editor.commit();
                            }
                            // Validity days choose the outcome. Above 30 opens MainActivity at
                            // once. From 1 to 30 first shows the remaining-days dialog and opens
                            // MainActivity when it is confirmed; 12, for example, shows the
                            // dialog. Zero or less stays on this screen with an expiry toast.
                            if (BaseApp.CHECKDAY > 0) {
                                if (BaseApp.CHECKDAY <= 30) {
                                    new AlertDialog.Builder(LoginActiity.this)
                                            .setTitle("登录提示")
                                            .setMessage("您的软件还有" + BaseApp.CHECKDAY + "到期\n请及时购买使用天数")
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(LoginActiity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    // finish removes the login screen, so back from
                                                    // MainActivity does not return here.
                                                    finish();
                                                }
                                            })
                                            .show();
                                } else {
                                    Intent intent = new Intent(LoginActiity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                baseApp.playMusic(LoginActiity.this, 2);
                                BaseApp.showToast(LoginActiity.this, "服务已到期\n请重新购买软件");
                            }
                        } else {
                            // A rejected login enables submit again so the user can retry.
                            checkLogin = true;
                            try {
                                Log.i(baseApp.INFOTAG + "登录失败的信息", result.getString("strMsg"));
                                String strMsg = result.getString("strMsg");
                                // strMsg is compared exactly. The two known texts each get their
                                // own toast with sound code 2; any other message is shown after a
                                // generic prefix with sound code 4.
                                if (strMsg.equals("密码错误")) {
                                    baseApp.playMusic(LoginActiity.this, 2);
                                    Toast.makeText(LoginActiity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                                } else if (strMsg.equals("设备已停用")) {
                                    baseApp.playMusic(LoginActiity.this, 2);
                                    Toast.makeText(LoginActiity.this, "设备已停用", Toast.LENGTH_SHORT).show();
                                } else {
                                    baseApp.playMusic(LoginActiity.this, 4);
                                    BaseApp.showToast(LoginActiity.this, "登录失败(S)\n" + result.getString("strMsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkLogin = true;
                    baseApp.playMusic(LoginActiity.this, 4);
                    BaseApp.showToast(LoginActiity.this, "登录失败(S)");
                }
            }
        }
    };

    @SuppressLint("MissingPermission")
    public void submit() {
        // Set before the checks so that an address reply from this attempt continues into login.
        // Within submit it is cleared only on the permission path.
        checkLoginBtn = true;
        if (checkLogin && !progressDialog.isShowing()) {
            if (!username.getText().toString().equals("") && !password.getText().toString().equals("")) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    BaseApp.showToast(this, "请授予读取手机状态权限");
                    checkLoginBtn = false;
                    checkPermission();
                    return;
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", username.getText().toString());
                editor.commit();
                // From here the gate stays closed until a reply, an error or a back press opens it
                // again.
                checkLogin = false;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("正在登陆...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // With no known host the address lookup goes first. Its reply handler sees
                // checkLoginBtn set and then sends the same login body that the else branch builds
                // here.
                if (BaseApp.strHost == null) {
                    SharedPreferences sp = getSharedPreferences("logininfo", MODE_PRIVATE);
                    String address = sp.getString("address", "psi1.server.example");
                    String port = sp.getString("port", "2810");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("strCompNo", sp.getString("number", "demo"));
                        appNet.requestNetAddress(address, port, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("strCompNo", sp.getString("number", "demo"));
                        jsonObject.put("strLoginNo", username.getText().toString());
                        jsonObject.put("strPwd", password.getText().toString());
                        // getDeviceId needs READ_PHONE_STATE, which is checked earlier in submit; the
                        // lint warning is suppressed above.
                        jsonObject.put("strMachineCode", telephonyManager.getDeviceId());
                        jsonObject.put("strToken", "");
                        Log.e("address1", System.currentTimeMillis() + "");
                        appNet.requestNet(jsonObject, "EmpLogin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                checkLogin = true;
                BaseApp.showToast(this, "用户名和密码不能为空！");
            }
        }
    }

    BaseApp baseApp;
    private TelephonyManager telephonyManager;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbtn:
                if (noDoubleClick) {
                    submit();
                    noDoubleClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            noDoubleClick = true;
                        }
                    }, 1500);

                }
                break;
            case R.id.settings:
                // Clearing the flag means an address reply that arrives later on this handler does
                // not send a login. The settings dialog also receives this handler.
                checkLoginBtn = false;
                LoginSettingDialog dialog = new LoginSettingDialog(this, R.style.selectUserDialog, handler);
                dialog.show();
                break;
        }
    }


    /**
     * Back never leaves directly. With a request pending, the first press closes the progress
     * dialog and re-enables submit. Otherwise two presses within 1500 ms terminate the app. Other
     * keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                checkLogin = true;
            } else {
                if (isExit == false) {
                    isExit = true;
                    Toast.makeText(this, "在按一次退出程序", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 1500);
                } else {
                    // onTerminate finishes every activity registered with the application and then
                    // calls System.exit.
                    application.onTerminate();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns versionName and, as a side effect, stores versionCode in BaseApp.versionId. If the
     * package lookup throws, "0.0.1" is returned and versionId keeps its previous value.
     */
    public String getVersion() {
        String version = "0.0.1";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            BaseApp.versionId = packageInfo.versionCode;
            Log.i("versioncode", "code:" + BaseApp.versionId);
            Log.i("versioncode", "code:" + packageInfo.versionName);
            version = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
