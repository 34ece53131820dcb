/*
 * Shows a list of clerks (name, number, department number) and opens a SettlleRetailType dialog
 * for the chosen one. onCreate first calls init, then fills the list from the JSON array cached in
 * the "clerkinfo" preferences under "clertlist". If that cache is empty, it calls initData, whose
 * AppNet reply arrives on handler, is cached and is parsed into the same list. A row tap, or sure
 * after a tap, passes goodsList, closeHandler and the chosen UserInfo to SettlleRetailType. When
 * that dialog posts to closeHandler, this dialog forwards the message object to the checkout
 * handler and dismisses itself.
 */
package salelist;

import adapter.ClerkListAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClerkListDialog extends Dialog {
    TextView sure;
    TextView fanhui;
    ListView listView;
    ClerkListAdapter adapter;
    ArrayList<UserInfo> list;
    ArrayList<ShowGoodsInfo> goodsList;
    Context context;
    /**
     * Text the spinner shows; it must be set before progressHandler receives what 1.
     */
    String progressMsg="";
    BaseApp baseApp;
    ProgressDialog progressDialog;
    Handler mHandler; //结账页面的handler
    /**
     * Passed to each SettlleRetailType this dialog opens. A fresh Message is built because the
     * received one is still being dispatched and cannot be sent again. Only obj is copied, and
     * what is replaced with SettlleRetailType.handlerWhat, so the checkout handler can tell this
     * close request apart.
     */
    Handler closeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message message=new Message();
            message.obj=msg.obj;
            message.what=SettlleRetailType.handlerWhat;
            mHandler.sendMessage(message);//由这里去关闭结账页面
            dismiss();
        }
    };
    /**
     * Preferences file "clerkinfo"; the key "clertlist" holds the raw JSON array of clerks from
     * the last successful request.
     */
    SharedPreferences sp;
    public ClerkListDialog(Context context, int theme, ArrayList<ShowGoodsInfo> goodsList, Handler mHandler) {
        super(context, theme);
        this.context=context;
        this.mHandler=mHandler;
        this.goodsList=goodsList;
        baseApp=new BaseApp();
        // The spinner is built here, not in onCreate, so progressHandler and onKeyDown can use it
        // whenever they run.
        progressDialog=new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sp=context.getSharedPreferences("clerkinfo",Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerklistdialog);
        // Must run before the cache is read, because it creates the list and adapter that the loop
        // below fills.
        init();
       /*缓存里有数据就直接展示，没有就进行联网请求*/
        if(!sp.getString("clertlist","").equals("")){
            try {
                // Each element needs the keys cName, cNo and cDepNo. A missing key throws
                // JSONException, which ends the loop and keeps the clerks already added.
                JSONArray array = new JSONArray(sp.getString("clertlist", ""));
                for (int i= 0;i<array.length();i++){
                    JSONObject jsonObject=array.getJSONObject(i);
                    UserInfo userInfo=new UserInfo();
                    userInfo.setComName(jsonObject.getString("cName"));
                    userInfo.setComNo(jsonObject.getString("cNo"));
                    userInfo.setDepNo(jsonObject.getString("cDepNo"));
                    list.add(userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            initData();
        }
    }
    /*控件初始化*/
    public void init(){
        fanhui=(TextView)findViewById(R.id.fanhui);
        sure=(TextView)findViewById(R.id.sure);
        listView=(ListView)findViewById(R.id.listview);
        // The adapter holds this same list object, so adding to list and calling
        // notifyDataSetChanged is enough to update the rows.
        list=new ArrayList<>();
        BaseApp.clerkNum=-1;
        adapter=new ClerkListAdapter(context,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so that sure can open settlement for the same clerk again without another
                // tap.
                BaseApp.clerkNum=position;
                adapter.notifyDataSetChanged();
                // Each tap builds and shows a new settlement dialog; earlier ones are not reused.
                SettlleRetailType settlleRetailType=new SettlleRetailType(context,R.style.transportDialog,goodsList,closeHandler,list.get(position));
                settlleRetailType.show();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position stored by the last item tap. It is static, so it is reset
                // when this dialog is initialised.
                if(BaseApp.clerkNum!=-1){
                    adapter.notifyDataSetChanged();
                    SettlleRetailType settlleRetailType=new SettlleRetailType(context,R.style.transportDialog,goodsList,closeHandler,list.get(BaseApp.clerkNum));
                    settlleRetailType.show();
                }else {
                    Toast.makeText(context,"请选择营业员",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Receives the GetEmplList reply from AppNet. Replies are handled in this order: a text
     * containing "网络状态" is shown as a toast; "0000" plays a sound and asks for a retry; "0001"
     * opens the login screen; anything else is parsed by baseApp.readJsonResult. JSONException in
     * any step is only printed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what== AppNet.strWhat){
                // Sends what 2 to hide the spinner before the reply is examined, so the spinner
                // closes on every reply with what strWhat.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str=(String)msg.obj;
                    Log.e("获得员工信息返回值",""+str);
                    if(str.contains("网络状态")){
                        BaseApp.showToast(context,str);
                    }else {
                        if(str.equals("0000")){
                            baseApp.playMusic(context,4);
                            Toast.makeText(context,"网络连接失败，重试",Toast.LENGTH_SHORT).show();
                        }else if(str.equals("0001")){
                            Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(context,LoginActiity.class);
                            context.startActivity(intent);
                        }else {
                            boolean check=baseApp.readJsonResult(str);
                            Log.e("check",""+check);
                            JSONObject json=baseApp.getJson();
                            if(check){
                                JSONArray array=json.getJSONArray("jsonEmpls");
                                // commit writes synchronously. Once the array is stored, later
                                // dialogs read it in onCreate and skip the network request.
                                SharedPreferences.Editor editor=sp.edit();
                                editor.putString("clertlist",array.toString());
                                editor.commit();
                                // Adds to whatever list already holds; init created it empty, and
                                // this path only runs when the cache was empty.
                                for (int i= 0;i<array.length();i++){
                                    JSONObject jsonObject=array.getJSONObject(i);
                                    UserInfo userInfo=new UserInfo();
                                    userInfo.setComName(jsonObject.getString("cName"));
                                    userInfo.setComNo(jsonObject.getString("cNo"));
                                    userInfo.setDepNo(jsonObject.getString("cDepNo"));
                                    list.add(userInfo);
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                // On failure the reply must carry strMsg. Its absence throws
                                // JSONException, which skips both the toast and the dismiss below.
                                String strMsg=json.getString("strMsg");
                                if(strMsg.equals("登录超时")){
                                    Intent intent=new Intent(context,LoginActiity.class);
                                    context.startActivity(intent);
                                }else {
                                    BaseApp.showToast(context,"获取员工信息错误(S):"+strMsg);
                                }
                                // Runs after both the login redirect and the error toast, so a
                                // failed request never leaves an empty picker open.
                                dismiss();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /*联网请求员工信息数据*/
    public void initData(){
        try {
            // progressMsg is set before message 1 is queued, because progressHandler reads it only
            // when it handles that message.
            progressMsg="正在获取数据...";
            progressHandler.sendEmptyMessage(1);
            AppNet appNet=new AppNet(handler);
            JSONObject json=new JSONObject();
            // Request body: department number, type 1, the session token as strCompToken and an
            // empty strToken. It goes to "GetEmplList", and the answer is delivered to handler.
            json.put("strDepNo",BaseApp.DEPNO);
            json.put("iType",1);
            json.put("strCompToken",BaseApp.UserSession);
            json.put("strToken","");
            appNet.requestNet(json,"GetEmplList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*打开进度条dialog处理逻辑*/
    Handler progressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 shows the spinner with progressMsg; any other value, such as the 2 sent by
            // handler, hides it.
            if(msg.what==1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else {
                progressDialog.dismiss();
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible spinner, and otherwise closes
        // the dialog.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }else {
                dismiss();
            }
            // Returning true consumes Back, so the default Back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
