/*
 * Lets the user pick the source and destination warehouses for a transfer request, add a note, and
 * open SendckSecond with the choice. init shows a progress dialog and sends a GetDepotList request
 * through AppNet. Its reply reaches handler, which splits the depots into two placeholder-led
 * lists and fills both spinners. The spinner listeners copy the chosen row of the parallel arrays
 * into the item_, name_ and dpno_ fields. submit validates those fields and packs them into a
 * Bundle tagged reqDep with intent_from 1. A result from that screen can close this one.
 */
package html.peisong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendsqMain extends Activity {

    TextView tv_back;
    TextView tv_next;
    EditText et_bz;//备注

    String note;//备注
    Spinner sp_dc;
    Spinner sp_dr;
    ArrayAdapter<String> adapter_to;
    ArrayAdapter<String> adapter_from;

    String dpno_dc;//调出仓库代码
    String dpno_dr;//调入仓库代码
    String item_dc;//仓名
    String item_dr;

    String name_dc;//仓库编号
    String name_dr;
    /**
     * Parallel arrays for the source spinner: index 0 is the placeholder and index i+1 is the i-th
     * depot whose cDepNo differs from BaseApp.DEPNO, so a spinner position reads all three at
     * once.
     */
    String[] cOutName;
    String[] cOutNo;
    String[] cOutDepNo;

    /**
     * Same layout for the destination spinner, holding only the depots whose cDepNo equals
     * BaseApp.DEPNO.
     */
    String[] cInName;
    String[] cInNo;
    String[] cInDepNo;
    AppNet appNet ;
    BaseApp baseApp;

    ProgressDialog progressDialog ;
    public static final String TAG = "reqDep";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendsq);
        init();
        cilke();
    }
    public void init(){
        // The dialog cannot be cancelled by touching outside it and closes only when handler
        // receives a reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // These start empty rather than null so submit can call equals before any selection; the
        // two empty strings are equal, so an early press gets the same-warehouse toast.
        item_dc = "";
        item_dr = "";
        sp_dc = (Spinner) findViewById(R.id.sp_dcck);
        sp_dr = (Spinner) findViewById(R.id.sp_drck);
        et_bz = (EditText) findViewById(R.id.et_bz);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback);
        baseApp =new BaseApp();
        // handler is a field initialised before onCreate, so it exists when passed to AppNet here.
        appNet = new AppNet(handler);
        // If building the request throws, nothing is sent and the progress dialog stays up.
        try{
            JSONObject req =new JSONObject();
            req.put("strCompToken", BaseApp.UserSession);
            req.put("strDepNo", "");
            req.put("strToken", "");
            appNet.requestNet(req,"GetDepotList");
        }catch (JSONException e){
            e.printStackTrace();
        }
        et_bz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from the keyboard's action button, so both that and an Enter
                // key release submit; returning true consumes every editor action.
                if(event == null) {
                    submit();
                }
                else if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    submit();
                }
                return true;
            }
        });
    }
    /**
     * The checks run in order: source placeholder, then destination placeholder, then equal names.
     * Only when all pass is SendckSecond started with request code 1, whose result
     * onActivityResult handles. Example: picking "B" on both sides fails the third check.
     */
    public void submit(){
        note = et_bz.getText().toString();
        /*********************判断数据是否完整**************************/
        if(item_dc.equals("请选择...")){
            Toast.makeText(SendsqMain.this,"请选择调出仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals("请选择...")){
            Toast.makeText(SendsqMain.this,"请选择调入仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals(item_dc)){
            Toast.makeText(SendsqMain.this,"两次仓库不能相同...",Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(SendsqMain.this, SendckSecond.class);
            Bundle bundle = new Bundle();
            bundle.putString("type",TAG);
            bundle.putString("from",item_dc);
            bundle.putString("to",item_dr);

            bundle.putString("name_dc",name_dc);
            bundle.putString("name_dr",name_dr);
            bundle.putString("dpno_dc",dpno_dc);
            bundle.putString("dpno_dr",dpno_dr);
            bundle.putString("note",note);
            // This method always sends intent_from 1 and puts no cNo extra.
            bundle.putInt("intent_from",1);
            it.putExtras(bundle);
            startActivityForResult(it, 1);
        }

    }
    public void cilke(){
        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the arrays built in handler; the listener fires only after
                // handler sets an adapter, so the arrays exist.
                item_dc = cOutName[position];
                name_dc = cOutNo[position];
                dpno_dc = cOutDepNo[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_dr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                item_dr = cInName[position];
                name_dr = cInNo[position];
                dpno_dr = cInDepNo[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3) {
            int id = data.getIntExtra("result", 888);
            if (id == 123) {
                finish();
            }
        }
    }

    /**
     * Receives AppNet's reply as a String in msg.obj. "0000" shows a failure toast and "0001"
     * opens login; only other replies are parsed through BaseApp.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first so that every reply path closes it.
            progressDialog.dismiss();
            String str =(String) msg.obj;
            Log.e("str", "str  " + str);
            if(str.equals("0000")){
                Toast.makeText(SendsqMain.this,"获取信息失败",Toast.LENGTH_SHORT).show();
            }else if(str.equals("0001")){
                Intent it = new Intent(SendsqMain.this, LoginActiity.class);
                startActivity(it);
            } else{
                // box selects the branch: true reads jsonDepots from the parsed object, and false
                // reads its strMsg.
                boolean box = baseApp.readJsonResult(str);
                JSONObject obj=baseApp.getJson();
                if(box){
                    try{
                        JSONArray array = obj.getJSONArray("jsonDepots");
                        int bignum = array.length();
                        JSONArray outarray = new JSONArray();
                        JSONArray inarray = new JSONArray();
                        for(int i =0 ; i<bignum ;i++ ) {
                            JSONObject news = array.getJSONObject(i);
                            // Depots whose cDepNo equals BaseApp.DEPNO go to the destination list
                            // and all others to the source list. Example: 5 depots with 2 matches
                            // give a cInName of length 3 and a cOutName of length 4.
                            if(news.getString("cDepNo").equals(baseApp.DEPNO)){
                                inarray.put(news);
                            }else{
                                outarray.put(news);
                            }
                        }
                        // Each array is one longer than its list so that index 0 holds the
                        // placeholder that submit rejects.
                        cOutName = new String [outarray.length()+1];
                        cOutNo = new String [outarray.length()+1];
                        cOutDepNo = new String[outarray.length()+1];

                        cOutName[0]="请选择...";
                        cOutNo[0]="请选择...";
                        cOutDepNo[0] = "请选择...";

                        cInName = new String [inarray.length()+1];
                        cInNo = new String [inarray.length()+1];
                        cInDepNo = new String[inarray.length()+1];

                        cInName[0]="请选择...";
                        cInNo[0]="请选择...";
                        cInDepNo[0] = "请选择...";
                        for(int i = 0 ; i < outarray.length();i++){
                            JSONObject news = outarray.getJSONObject(i);
                            cOutNo[i+1] = news.getString("cNo");
                            cOutName[i+1] = news.getString("cName");
                            cOutDepNo[i+1] = news.getString("cDepNo");
                        }
                        for(int i = 0 ; i < inarray.length();i++){
                            JSONObject news = inarray.getJSONObject(i);
                            cInNo[i+1] = news.getString("cNo");
                            cInName[i+1] = news.getString("cName");
                            Log.e("inarray","array:"+news.getString("cName"));
                            cInDepNo[i+1] = news.getString("cDepNo");
                        }
                       // Adapters are created and attached only on the first successful reply;
                       // later replies take the else branch.
                       if(adapter_from== null) {
                           adapter_from = new ArrayAdapter<String>(SendsqMain.this, android.R.layout.simple_spinner_dropdown_item, cOutName);
                           sp_dc.setAdapter(adapter_from);
                           adapter_to = new ArrayAdapter<String>(SendsqMain.this, android.R.layout.simple_spinner_dropdown_item, cInName);
                           sp_dr.setAdapter(adapter_to);
                       }else{
                           adapter_from.notifyDataSetChanged();
                           adapter_to.notifyDataSetChanged();
                       }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else{
                    try{
                    // A strMsg of 登录超时 opens login and any other message shows a query-failed
                    // toast; a null obj is caught below and only logged, with no toast.
                    if(obj.getString("strMsg").equals("登录超时")){
                        Intent it = new Intent(SendsqMain.this, LoginActiity.class);
                        startActivity(it);
                    }else{
                        Toast.makeText(SendsqMain.this,"查询失败...",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();

                    }
                }
            }
        }
    };
}
