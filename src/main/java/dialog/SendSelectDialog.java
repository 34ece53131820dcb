/*
 * Shows a selection dialog whose title depends on the tag given to the constructor, and asks the
 * server for the branch list as soon as it is created. initDepData sends the GetDepList request
 * through AppNet, and the reply comes back as a message to depHandler. On a good reply the handler
 * rebuilds the parallel depName and depNo arrays, keeping a placeholder first entry, and wraps
 * them in a new depAdapter. onClick acts only on fanhui, which closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送选择 对话框
 */
public class SendSelectDialog extends Dialog implements View.OnClickListener{
    private BaseApp baseApp;
    Context context;
    private int typeTag;
    TextView fanhui,title,next,query,tiaoguo;
    EditText edit_query;
    ArrayAdapter<String>depAdapter;
    ArrayAdapter<String>depotAdapter;
    /**
     * depName and depNo are parallel: entry i of one belongs to entry i of the other, and entry 0
     * is a placeholder whose number is "-1".
     */
    String[]depName = {"请选择分店"};
    String[]depNo = {"-1"};
    String[]depotName = {"请选择仓库"};
    String[]depotNo = {"-1"};
    Handler depHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what equals AppNet.strWhat are handled; their obj carries the
            // reply text.
            if (msg.what==AppNet.strWhat){
                try {
                    String str = (String)msg.obj;
                    Log.i("获得分店信息",""+str);
                    // The checks run in order: text containing the status marker is shown as is,
                    // then the two fixed codes, and anything else is parsed as JSON.
                    if (str.contains("网络状态")){
                        BaseApp.showToast(context, str);
                    }else if (str.equals("0000")){
                        Toast.makeText(context,"网络连接失败，重试",Toast.LENGTH_SHORT).show();
                    }else if(str.equals("0001")){
                        Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,LoginActiity.class);
                        // The code "0001" opens the login screen instead of showing branches.
                        context.startActivity(intent);
                    }else{
                        // The status from readJsonResult chooses the branch, and the object from
                        // getJson is read in both branches, for the list or for strMsg.
                        boolean     statu = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (statu){
                            JSONArray array = json.getJSONArray("jsonDeps");
                            // Arrays are one longer than the reply so the placeholder keeps index
                            // 0; with 3 branches both arrays hold 4 entries and branch i lands at
                            // i+1.
                            depName = new String[array.length()+1];
                            depNo = new String[array.length()+1];
                            depName[0] = "请选择分店";
                            depNo[0] = "-1";
                            for (int i=0;i<array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                depName[i+1] = object.getString("cName");
                                depNo[i+1] = object.getString("cNo");
                            }
                            // A new adapter is built because the old one still wraps the array it
                            // was given; reassigning depName does not change it.
                            depAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item,depName);
                        }else{
                            BaseApp.showToast(context,"获得分店错误(S)"+json.getString("strMsg"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing here, so the adapter is not rebuilt, and the
                    // error text is shown.
                    e.printStackTrace();
                    BaseApp.showToast(context,"获得分店错误(S)"+e.getMessage());
                }
            }
        }
    };
    Handler depotHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    public SendSelectDialog(Context context, int theme,int tag) {
        super(context, theme);
        // typeTag picks the title in init; values other than 1, 2 or 3 keep the layout's own
        // title.
        typeTag = tag;
        this.context = context;
        baseApp = new BaseApp();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendselectdialog);
        // init runs before initDepData so the views and the first adapters exist before any reply
        // can arrive.
        init();
        initDepData();
    }
    public void init(){
        // The first adapters hold only the placeholder entries until the server replies.
        depAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item,depName);
        depotAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item,depotName);

        fanhui  = (TextView)findViewById(R.id.fanhui);
        title  = (TextView)findViewById(R.id.title);
        next= (TextView)findViewById(R.id.next);
        edit_query  = (EditText)findViewById(R.id.edit_query);
        query  = (TextView)findViewById(R.id.query);
        tiaoguo = (TextView)findViewById(R.id.tiaoguo);
        switch (typeTag){
            case 1:
                title.setText("配送申请");
                break;
            case 2:
                title.setText("配送出库");
                break;
            case 3:
                title.setText("配送入库");
                break;
        }
        fanhui.setOnClickListener(this);
        next.setOnClickListener(this);
        query.setOnClickListener(this);
        tiaoguo.setOnClickListener(this);
    }
    public void initDepData(){
        try {
            AppNet appNet = new AppNet(depHandler);
            JSONObject object = new JSONObject();
            // The request carries the session token from BaseApp, with empty branch number and
            // token fields.
            object.put("strCompToken",BaseApp.UserSession);
            object.put("strDepNo","");
            object.put("strToken","");
            appNet.requestNet(object,"GetDepList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initDepotData(){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fanhui:
                dismiss();
                break;
        }
    }
}
