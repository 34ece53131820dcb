/*
 * Collects the source and destination depots and a note for an inbound transfer, then hands them
 * to DbckSecond. onCreate calls init, which shows a progress dialog and sends one GetDepotList
 * request with iLoadType 1. handler turns the reply into parallel arrays bound to both spinners.
 * Spinner listeners copy the chosen row into the item_, name_ and dpno_ fields, which submit
 * checks and bundles. A depot pair from Db_list (result code 5) preselects the spinners and
 * changes intent_from from 3 to 5.
 */
package calbevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

public class DbrkMain extends Activity{
    Handler handler;
    ProgressDialog progressDialog;
    Spinner sp_dc,sp_dr;
    ArrayAdapter<String> adapter_from,adapter_to;
    /**
     * Index 0 holds the placeholder and index i+1 holds server item i, so a spinner position
     * indexes all three arrays.
     */
    String[] cDepNo , cName , cNo;
    TextView tv_next ,tv_back;
    Button btn_dr;

    BaseApp baseApp;
    AppNet appNet;

    /**
     * Selection state written by the spinner listeners and onActivityResult, and read by submit.
     * The item_ fields hold depot names, the name_ fields cNo values and the dpno_ fields cDepNo
     * values.
     */
    String item_dc,item_dr,num_cNo , name_dc, name_dr ,dpno_dc,dpno_dr;
    EditText et_bz;

    String note;

    public static final String TAG = "inDep";
    /**
     * 3 by default and 5 after a Db_list pair; sent to DbckSecond.
     */
    int intent_from;
    public DbrkMain() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed on every reply, whether it succeeds or fails, so the dialog from init
                // always closes once the answer arrives.
                progressDialog.dismiss();
                String str = (String) msg.obj;
                Log.e("str","str  "+str);
                boolean check = baseApp.readJsonResult(str);
                JSONObject json = baseApp.getJson();
                // The literal codes are tested before check: 0000 shows a failure toast and 0001
                // opens LoginActiity.
                if (str.equals("0000")) {
                    Toast.makeText(DbrkMain.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                } else if (str.equals("0001")) {

                    Intent intent = new Intent(DbrkMain.this, LoginActiity.class);
                    startActivity(intent);
                } else if(check) {
                    try {
                        JSONArray array = json.getJSONArray("jsonDepots");
                        int totalDep = array.length();
                        // One extra slot for the placeholder, so 3 depots produce arrays of length
                        // 4.
                        cDepNo = new String[totalDep+1];
                        cName = new String[totalDep+1];
                        cNo = new String[totalDep+1];
                        cName[0] = "请选择...";
                        cDepNo[0] = "请选择...";
                        cDepNo[0] = "请选择...";
                        for (int i = 0; i < totalDep; i++) {
                            JSONObject depsJson = array.getJSONObject(i);
                            cNo[i+1] = depsJson.getString("cNo");
                            cName[i+1] = depsJson.getString("cName");
                            cDepNo[i+1] = depsJson.getString("cDepNo");
                        }
                        // Adapters are created on the first reply only, and both spinners share
                        // cName so their positions match cNo and cDepNo.
                        if(adapter_from == null) {
                            adapter_from = new ArrayAdapter<String>(DbrkMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
                            sp_dc.setAdapter(adapter_from);
                            adapter_to = new ArrayAdapter<String>(DbrkMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
                            sp_dr.setAdapter(adapter_to);
                        }else{
                            adapter_from.notifyDataSetChanged();
                            adapter_to.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else{
                    //查询出错
                    try {
                        // A login-timeout strMsg sends the user to LoginActiity; any other failure
                        // shows a toast.
                        if(json.getString("strMsg").equals("登录超时")){
                            Intent intent = new Intent(DbrkMain.this,LoginActiity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(DbrkMain.this,"查询失败...",Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbrk);
        init();
        // init must come first, because cilke uses the views it finds.
        cilke();
    }

    public void init(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Empty start values. If submit runs before any selection, both fields are empty, so the
        // placeholder checks pass and the equality check shows the same-depot toast.
        item_dc = "";
        item_dr = "";
        sp_dc = (Spinner) findViewById(R.id.sp_dcck_rk);
        btn_dr = (Button) findViewById(R.id.btn_dbrk_dr);
        intent_from = 3;
        sp_dr = (Spinner)findViewById(R.id.sp_drck_rk);
        et_bz = (EditText)findViewById(R.id.et_bz_rk);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext_rk);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback_rk);
        baseApp = new BaseApp();
        appNet = new AppNet(handler);
        try {
            JSONObject json = new JSONObject();
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strDepNo", BaseApp.DEPNO);
            // Requests the depot list only, with iLoadType 1 where the outbound screen sends 2; no
            // employee list is loaded here.
            json.put("iLoadType",1);
            json.put("strToken","");
            appNet.requestNet(json,"GetDepotList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        et_bz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event submits directly. A key event submits only on Enter with the up
                // action, and true is returned to consume it.
                if (event != null) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == MotionEvent.ACTION_UP))
                        submit();//处理事件
                } else {
                    submit();
                }
                return true;
            }
        });
    }

    /**
     * Validates on the item_ fields rather than spinner text: a placeholder in either depot, then
     * equal names, each stops with a toast.
     */
    public void submit(){
        note = et_bz.getText().toString();
        if(item_dc.equals("请选择...")){
            Toast.makeText(DbrkMain.this,"请选择调出仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals("请选择...")){
            Toast.makeText(DbrkMain.this,"请选择调入仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals(item_dc)){
            Toast.makeText(DbrkMain.this,"两次仓库不能相同...",Toast.LENGTH_SHORT).show();
        }else{
            // Both transfer screens open DbckSecond; this one sends type inDep and no employee
            // keys.
            Intent it = new Intent(DbrkMain.this,DbckSecond.class);
            Bundle bundle = new Bundle();
            bundle.putString("type",TAG);
            bundle.putString("from",item_dc);
            bundle.putString("to",item_dr);
            bundle.putString("name_dc",name_dc);
            bundle.putString("name_dr",name_dr);
            bundle.putString("cNo", num_cNo);
            bundle.putString("dpno_dc",dpno_dc);
            bundle.putString("dpno_dr",dpno_dr);
            bundle.putString("note",note);
            bundle.putInt("intent_from", intent_from);
            it.putExtras(bundle);
            startActivityForResult(it, 1);

        }

    }
    public void cilke(){
        btn_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from 5 identifies this screen to Db_list, and a chosen pair returns with
                // resultCode 5.
                Intent it = new Intent(DbrkMain.this,Db_list.class);
                it.putExtra("from",5);
                startActivityForResult(it, 1);
            }
        });

        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores the placeholder text, which submit rejects.
                item_dc = cName[position];
                name_dc = cNo[position];
                dpno_dc = cDepNo[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_dr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                item_dr = cName[position];
                name_dr = cNo[position];
                dpno_dr = cDepNo[position];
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when result is 123; a missing result reads as 888 and keeps the screen
        // open.
        if(resultCode == 3){
            if(data.getIntExtra("result",888) == 123){
                finish();
            }
        } else if(resultCode == 5) {
            // Takes the depot names and cNo from the Db_list result; num_cNo is set only on this
            // path.
            Bundle bundle = data.getExtras();
            item_dc = bundle.getString("from");
            item_dr = bundle.getString("to");
            num_cNo = bundle.getString("cNo");
            intent_from = 5;
            // Selects by name, with the last match winning for duplicate names. This is skipped
            // when cName is still null because the depot list has not loaded. When the position
            // changes, the listeners refresh the name_ and dpno_ fields.
            for (int i = 0; cName != null && i < cName.length; i++) {
                if (cName[i].equals(item_dc)) {
                    sp_dc.setSelection(i);
                }
            }
            for (int i = 0; cName != null && i < cName.length; i++) {
                if (cName[i].equals(item_dr)) {
                    sp_dr.setSelection(i);
                }
            }
        }
    }
}
