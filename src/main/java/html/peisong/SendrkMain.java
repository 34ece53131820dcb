/*
 * Lets the user pick a source and a destination warehouse for a transfer-in, add a note, and pass
 * the choice on to SendckSecond. init shows a blocking progress dialog and posts a GetDepotList
 * request through AppNet, whose reply arrives in handler. handler fills the parallel name, number
 * and depot-code arrays and the two spinners. The spinner listeners copy the picked row of those
 * arrays into the item_, name_ and dpno_ fields, which submit checks and packs into a Bundle. A
 * record picked in Send_list comes back through onActivityResult, which preselects the matching
 * spinner rows and marks the flow as coming from that list.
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
import android.widget.Button;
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

public class SendrkMain extends Activity {

    TextView tv_back;
    TextView tv_next;
    EditText et_bz;//备注
    String note;//备注
    /**
     * Passed to SendckSecond as the flow of origin: init sets it to 3, and a result from Send_list
     * changes it to 5.
     */
    int intent_from ;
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
    String num_cNo;//编号

    /**
     * Parallel arrays for the source spinner: index 0 holds the placeholder and index i+1 holds
     * the i-th depot whose cDepNo differs from BaseApp.DEPNO, so one spinner position indexes all
     * three arrays.
     */
    String[] cOutName;
    String[] cOutNo;
    String[] cOutDepNo;

    /**
     * Same layout for the destination spinner, but holding only the depots whose cDepNo equals
     * BaseApp.DEPNO.
     */
    String[] cInName;
    String[] cInNo;
    String[] cInDepNo;
    AppNet appNet ;
    BaseApp baseApp;
    Button btn_dr;
    ProgressDialog progressDialog ;
    public static final String TAG  = "inDep";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendrk);
        init();
        cilke();
    }

    public void init(){
        // The dialog cannot be dismissed by touching outside it, so it stays up until handler
        // receives the depot reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // These start empty rather than null so the equals calls in submit work before any spinner
        // reports a selection; the two empty strings are equal, so pressing next then shows the
        // same-warehouse toast.
        item_dc = "";
        item_dr = "";
        sp_dc = (Spinner) findViewById(R.id.sp_dcck_rk);
        btn_dr = (Button) findViewById(R.id.btn_dbrk_dr);
        intent_from = 3;
        sp_dr = (Spinner) findViewById(R.id.sp_drck_rk);
        et_bz = (EditText) findViewById(R.id.et_bz_rk);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext_rk);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback_rk);
        baseApp =new BaseApp();
        // handler is a field initialised before onCreate runs, so it already exists when AppNet is
        // given it here.
        appNet = new AppNet(handler);
        // If building the request throws, no request is sent and the progress dialog stays
        // showing.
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
                // key release call submit; returning true consumes every editor action, including
                // Enter's key-down.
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
     * Only if all three pass does it open SendckSecond with request code 1, whose result
     * onActivityResult reads. Example: source "A" and destination "A" fail the third check.
     */
    public void submit(){
        note = et_bz.getText().toString();
        /*********************判断数据是否完整**************************/
        if(item_dc.equals("请选择...")){
            Toast.makeText(SendrkMain.this,"请选择调出仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals("请选择...")){
            Toast.makeText(SendrkMain.this,"请选择调入仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals(item_dc)){
            Toast.makeText(SendrkMain.this,"两次仓库不能相同...",Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(SendrkMain.this, SendckSecond.class);
            Bundle bundle = new Bundle();
            bundle.putString("type",TAG);
            bundle.putString("from",item_dc);
            bundle.putString("to",item_dr);
            bundle.putString("name_dc",name_dc);
            bundle.putString("name_dr",name_dr);
            // num_cNo is set only by a result from Send_list, so while intent_from is 3 this extra
            // is null.
            bundle.putString("cNo",num_cNo);
            bundle.putString("dpno_dc",dpno_dc);
            bundle.putString("dpno_dr",dpno_dr);
            bundle.putString("note",note);
            bundle.putInt("intent_from",intent_from);
            it.putExtras(bundle);
            startActivityForResult(it, 1);
        }

    }
    public void cilke(){
        btn_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The from=5 extra goes to Send_list; a reply from it with result code 5 is
                // handled in onActivityResult.
                Intent it = new Intent(SendrkMain.this,Send_list.class);
                it.putExtra("from",5);
                startActivityForResult(it,1);
            }
        });
        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the arrays that handler builds; a spinner only reports
                // selections once handler has given it an adapter, so the arrays exist by then.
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
        if(resultCode == 5){
            // Result code 5 carries a chosen record: its warehouse names and cNo replace the
            // current ones, and intent_from becomes 5.
            Bundle bundle = data.getExtras();
            item_dc = bundle.getString("from");
            item_dr = bundle.getString("to");
            num_cNo = bundle.getString("cNo");
            intent_from = 5;
            // Each loop selects every row whose name matches, so with duplicate names the last
            // match wins. The null checks skip the loop if the depot list has not arrived yet. A
            // changed selection then fires the listener, which reloads the name, number and depot
            // code from that row.
            for(int i = 0 ; cOutName != null && i<cOutName.length;i++){
                if(cOutName[i].equals(item_dc)){
                    sp_dc.setSelection(i);
                }
            }
            for(int i = 0 ; cInName != null && i<cInName.length;i++){
                if(cInName[i].equals(item_dr)){
                    sp_dr.setSelection(i);
                }
            }
        }

    }

    /**
     * Receives AppNet's reply as a String in msg.obj. "0000" shows a failure toast, "0001" opens
     * the login screen, and anything else is read through BaseApp's parse result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first so that every reply path closes it.
            progressDialog.dismiss();
            String str =(String) msg.obj;
            Log.e("str", "str  " + str);
            boolean box = baseApp.readJsonResult(str);
            JSONObject obj=baseApp.getJson();
            if(str.equals("0000")){
                Toast.makeText(SendrkMain.this,"获取信息失败",Toast.LENGTH_SHORT).show();
            }else if(str.equals("0001")){
                Intent it = new Intent(SendrkMain.this, LoginActiity.class);
                startActivity(it);
            } else{
                if(box){
                    try{
                        JSONArray array = obj.getJSONArray("jsonDepots");
                        int bignum = array.length();
                        JSONArray outarray = new JSONArray();
                        JSONArray inarray = new JSONArray();
                        for(int i =0 ; i<bignum ;i++ ) {
                            JSONObject news = array.getJSONObject(i);
                            // Depots whose cDepNo matches BaseApp.DEPNO become destinations and
                            // all others become sources. Example: 4 depots with 1 match give a
                            // cInName of length 2 and a cOutName of length 4, each with the
                            // placeholder at index 0.
                            if(news.getString("cDepNo").equals(baseApp.DEPNO)){
                                inarray.put(news);
                            }else{
                                outarray.put(news);
                            }
                        }
                        // Each array is one longer than its list to leave index 0 for the
                        // placeholder, which submit rejects.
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
                            cInDepNo[i+1] = news.getString("cDepNo");
                        }
                        // Adapters are created and attached only on the first successful reply;
                        // later replies take the else branch.
                        if(adapter_from== null) {
                            adapter_from = new ArrayAdapter<String>(SendrkMain.this, android.R.layout.simple_spinner_dropdown_item, cOutName);
                            sp_dc.setAdapter(adapter_from);
                            adapter_to = new ArrayAdapter<String>(SendrkMain.this, android.R.layout.simple_spinner_dropdown_item, cInName);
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
                    // A strMsg of 登录超时 sends the user to login and any other message shows a
                    // query-failed toast; a null obj is caught below and also gets a toast.
                    if(obj.getString("strMsg").equals("登录超时")){
                        Intent it = new Intent(SendrkMain.this, LoginActiity.class);
                        startActivity(it);
                    }else{
                        Toast.makeText(SendrkMain.this,"查询失败...",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        Toast.makeText(SendrkMain.this,"查询失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}
