/*
 * Settings screen that, as soon as it opens, shows a spinner and asks the server for the
 * department list tied to the current user's department, then stores the reply in four parallel
 * arrays. onCreate wires the back text view and the radio groups in init, then starts the request
 * in initData. AppNet is given handler, and handler only acts on messages whose what equals
 * AppNet.strWhat: it dismisses the spinner and parses the reply through baseApp. The back key and
 * the back text view follow one rule: close the spinner if it is showing, otherwise finish the
 * screen.
 */
package uimain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends Activity implements
        RadioGroup.OnCheckedChangeListener,View.OnClickListener {

    /**
     * Built in onCreate around the handler field, which is the only place replies to its requests
     * are processed.
     */
    AppNet appNet;
    BaseApp baseApp;

    RadioGroup out_rg;
    RadioGroup tui_rg;
    RadioGroup song_rg;
    RadioGroup dout_rg;
    RadioGroup dataloc_rg;

    TextView fanhui;
    TextView save;

    RadioButton dout_one;
    RadioButton dout_two;

    RadioButton data_server;
    RadioButton data_self;

    ProgressDialog progressDialog;

    //部门资料数组
    String[] cDepNo;
    /**
     * Parallel arrays, indexed by position in the reply's jsonDeps array: entry i gives
     * cSaleDepotNo to cDepNo[i], cReturnDepotNo to cRDepNo[i], and its cName and cNo to the same
     * index here; all four stay null until a successful reply arrives.
     */
    String[] cRDepNo;
    String[] cName;
    String[] cNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // The handler field is set by its initializer while the activity is constructed, so it is
        // already non-null when passed here.
        appNet = new AppNet(handler);
        baseApp = new BaseApp();
        // progressDialog has to exist before initData runs, because initData configures and shows
        // it straight away.
        progressDialog = new ProgressDialog(this);
        init();
        initData();
    }

    public void init() {
        fanhui=(TextView)findViewById(R.id.fanhui);
        save=(TextView)findViewById(R.id.save);
        fanhui.setOnClickListener(this);

        out_rg = (RadioGroup) findViewById(R.id.out_rg);
        tui_rg = (RadioGroup) findViewById(R.id.tui_rg);
        song_rg = (RadioGroup) findViewById(R.id.song_rg);
        dout_rg = (RadioGroup) findViewById(R.id.dout_rg);

        dout_one=(RadioButton)findViewById(R.id.dout_one);
        dout_two=(RadioButton)findViewById(R.id.dout_two);

        dataloc_rg = (RadioGroup) findViewById(R.id.dataloc_rg);
        data_server=(RadioButton)findViewById(R.id.data_server);
        data_self=(RadioButton)findViewById(R.id.data_self);

        out_rg.setOnCheckedChangeListener(this);
        tui_rg.setOnCheckedChangeListener(this);
        song_rg.setOnCheckedChangeListener(this);
        dout_rg.setOnCheckedChangeListener(this);
        dataloc_rg.setOnCheckedChangeListener(this);
    }

    /**
     * Back closes the spinner first if it is showing, otherwise leaves the screen; other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                finish();
            }
        }
        // Back is always consumed here, after the dismiss-or-finish choice above; any other key
        // falls through to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public void initView(int len){

    }

    public void initData() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("获取中...");
        // The spinner cannot be closed by touching outside it; the back key, handled in onKeyDown,
        // is what dismisses it while the request is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            JSONObject json = new JSONObject();
            // Both token fields are sent empty, so the department number is the only value the
            // request carries.
            json.put("strCompToken", "");
            json.put("strDepNo", BaseApp.DEPNO);//当前用户部门编号
            json.put("strToken", "");
            appNet.requestNet(json, "GetDepList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受消息，处理消息，此Handler会与当前主线程一块运行
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                try {
                    // Dismissing before any parsing ensures the spinner closes even when a
                    // JSONException sends control to the catch below.
                    progressDialog.dismiss();
                    String str = (String) msg.obj;
                    // The boolean from readJsonResult picks the branch, and getJson supplies the
                    // parsed object to both branches; the failure branch reads only its strMsg
                    // field.
                    boolean check = baseApp.readJsonResult(str);
                    JSONObject json = baseApp.getJson();
                    if (check) {
                        JSONArray array = json.getJSONArray("jsonDeps");
                        // The arrays are sized to the reply, so an empty jsonDeps leaves four
                        // zero-length arrays. They are allocated before the loop, so an entry
                        // missing any of the four keys makes getString throw and leaves the later
                        // slots null.
                        int totalDep = array.length();
                        cDepNo = new String[totalDep];
                        cRDepNo = new String[totalDep];
                        cName = new String[totalDep];
                        cNo = new String[totalDep];
                        for (int i = 0; i < totalDep; i++) {
                            JSONObject depsJson = array.getJSONObject(i);
                            cDepNo[i] = depsJson.getString("cSaleDepotNo");
                            cRDepNo[i] = depsJson.getString("cReturnDepotNo");
                            cName[i] = depsJson.getString("cName");
                            cNo[i] = depsJson.getString("cNo");
                        }
                    } else {
                        Log.i(BaseApp.INFOTAG + "获得分店信息", json.getString("strMsg"));
                        Toast.makeText(AppSetting.this, "获得失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only fanhui is given this listener in init, so its id is the only case; it uses the same
        // dismiss-or-finish rule as the back key.
        switch (v.getId()){
            case R.id.fanhui:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    finish();
                }
                break;
        }
    }
}
