/*
 * Collects the source and destination depots, an optional employee and a note for an outbound
 * transfer, then hands them to DbckSecond. onCreate calls init, which shows a progress dialog and
 * sends two AppNet requests: GetDepotList is answered through handler and GetEmplList through
 * handler1. Those handlers fill parallel name and number arrays and bind them to the spinners.
 * Spinner listeners copy the chosen row into the item_, name_ and dpno_ fields, which submit
 * validates and bundles. Db_list can supply a depot pair instead (result code 5); that preselects
 * both spinners and switches intent_from from 2 to 4.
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

public class DbckMain extends Activity{
    Handler handler;
    ProgressDialog progressDialog;
    Spinner sp_dc,sp_dr,sp_psr;
    ArrayAdapter<String> adapter_from, adapter_to, adapter_pe;
    /**
     * Parallel arrays filled by the handlers. Index 0 is the placeholder row and index i+1 holds
     * item i of the server list, so one spinner position indexes every array of the same list
     * directly.
     */
    String[] cDepNo, cName , cNo , cDeppeople , cDeppeopleNum;
    TextView tv_next, tv_back;
    BaseApp baseApp;
    AppNet appNet, appNet1;
    /**
     * Selection state written by the spinner listeners and onActivityResult, and read by submit.
     * item_dc and item_dr hold depot names, name_dc and name_dr the matching cNo values, and
     * dpno_dc and dpno_dr the cDepNo values.
     */
    String item_dc, item_dr, item_psr, item_psr_name = "" ,num_cNo, name_dc, name_dr, dpno_dc, dpno_dr;
    EditText et_bz;
    String note;
    public static final String TAG = "outDep";
    /**
     * Sent to DbckSecond as intent_from. init sets 2, and a depot pair returned by Db_list sets 4.
     */
    int intent_from;
    Button btn_dr;
    public DbckMain() {
        // Built in the constructor, before onCreate runs, so init can pass it to appNet. The
        // no-argument Handler binds to the looper of the thread that constructs the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed first on every reply, so the dialog opened in init closes whether the
                // depot load succeeds or fails.
                progressDialog.dismiss();
                String str = (String) msg.obj;
                Log.e("str","str  "+str);
                // The raw string is tested against the two literal codes before check is
                // consulted, so those codes take precedence over whatever readJsonResult returns.
                boolean check = baseApp.readJsonResult(str);
                JSONObject json = baseApp.getJson();
                // A raw reply of 0000 only shows a failure toast, while 0001 opens LoginActiity.
                if (str.equals("0000")) {
                    Toast.makeText(DbckMain.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                } else if (str.equals("0001")) {

                    Intent intent = new Intent(DbckMain.this, LoginActiity.class);
                    startActivity(intent);
                } else if(check) {
                    try {
                        JSONArray array = json.getJSONArray("jsonDepots");
                        int totalDep = array.length();
                        // One extra slot is reserved for the placeholder. For example, 3 depots
                        // give arrays of length 4, and spinner position 2 maps to JSON item 1.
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
                        // Adapters are created only on the first reply; later replies call
                        // notifyDataSetChanged on the existing adapters.
                        if(adapter_from == null) {
                            // Both spinners are backed by the same cName array, so their positions
                            // line up with cNo and cDepNo.
                            adapter_from = new ArrayAdapter<String>(DbckMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
                            sp_dc.setAdapter(adapter_from);
                            adapter_to = new ArrayAdapter<String>(DbckMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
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
                        // When the result is unsuccessful, a strMsg equal to the login-timeout
                        // text sends the user to LoginActiity; any other message shows a generic
                        // query-failed toast.
                        if(json.getString("strMsg").equals("登录超时")){
                            Intent intent = new Intent(DbckMain.this,LoginActiity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(DbckMain.this,"查询失败...",Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_dbck);
        // init must run before cilke, because cilke attaches listeners to the views that init
        // looks up.
        init();
        cilke();
    }

    public void init(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Stays visible until handler receives the depot reply; handler1 never dismisses it.
        progressDialog.show();
        // These start as empty strings so that the comparisons in submit operate on non-null
        // values before any spinner selection arrives.
        item_dc = "";
        item_dr = "";
        item_psr = "";
        intent_from = 2;
        btn_dr = (Button) findViewById(R.id.dbck_btn_dr);
        sp_dc = (Spinner) findViewById(R.id.sp_dcck_ck);
        sp_psr = (Spinner)findViewById(R.id.sp_psr_ck);
        sp_dr = (Spinner)findViewById(R.id.sp_drck_ck);
        et_bz = (EditText)findViewById(R.id.et_bz_ck);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext_ck);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback_ck);
        baseApp = new BaseApp();
        appNet = new AppNet(handler);
        // handler1 is a field initializer, so it is already assigned before the constructor body
        // and init run.
        appNet1 = new AppNet(handler1);
        try {
            JSONObject json = new JSONObject();
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strDepNo", BaseApp.DEPNO);
            // The depot request uses iLoadType 2 and the employee request uses iLoadType 1. Both
            // send the session and department number held in BaseApp.
            json.put("iLoadType", 2);
            json.put("strToken", "");
            JSONObject json1 = new JSONObject();
            json1.put("strCompToken", BaseApp.UserSession);
            json1.put("iLoadType", 1);
            json1.put("strDepNo", BaseApp.DEPNO);
            json1.put("strToken","");
            // Each reply goes to its own handler and writes only its own arrays and spinner, so
            // the arrival order does not affect the spinners.
            appNet.requestNet(json, "GetDepotList");
            appNet1.requestNet(json1,"GetEmplList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        et_bz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event submits at once. A key event submits only on Enter with the up
                // action, so the key-down does not submit a second time. Returning true consumes
                // the action.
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
     * Fills the employee spinner from the GetEmplList reply. Unlike handler, it does not test the
     * raw codes or strMsg, and it does nothing when check is false.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            Log.e("str","str  "+str);
            boolean check = baseApp.readJsonResult(str);
            JSONObject json = baseApp.getJson();

            if(check) {
                try {
                    JSONArray array = json.getJSONArray("jsonEmpls");
                    int totalDep = array.length();

                    // cDeppeople holds employee names and cDeppeopleNum the matching cNo values,
                    // each with the placeholder at index 0.
                    cDeppeople = new String[totalDep+1];
                    cDeppeopleNum = new String[totalDep + 1];
                    cDeppeople[0] = "请选择...";
                    cDeppeopleNum[0] = "请选择...";
                    for (int i = 0; i < totalDep; i++) {
                        JSONObject depsJson = array.getJSONObject(i);
                        cDeppeople[i+1] = depsJson.getString("cName");
                        cDeppeopleNum[i+1] = depsJson.getString("cNo");
                    }
                    if(adapter_pe == null) {
                        adapter_pe = new ArrayAdapter<String>(DbckMain.this, android.R.layout.simple_spinner_dropdown_item, cDeppeople);
                        sp_psr.setAdapter(adapter_pe);
                    }else{
                        adapter_pe.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public void submit(){
        // getSelectedItem returns null while a spinner has no adapter or no items, for example
        // before the depot list arrives, so submit stops here with a toast.
        if(sp_dc.getSelectedItem() == null || sp_dr.getSelectedItem() == null){
            Toast.makeText(DbckMain.this,"请选择调出仓库...",Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("selected",sp_dc.getSelectedItem().toString());
        // The placeholder checks read the spinner text, while the same-depot check compares
        // item_dr and item_dc as set by the listeners.
        if(sp_dc.getSelectedItem().toString().equals("请选择...")){
            Toast.makeText(DbckMain.this,"请选择调出仓库...",Toast.LENGTH_SHORT).show();
        }else if(sp_dr.getSelectedItem().toString().equals("请选择...")){
            Toast.makeText(DbckMain.this,"请选择调入仓库...",Toast.LENGTH_SHORT).show();
        }else if(item_dr.equals(item_dc)){
            Toast.makeText(DbckMain.this,"两次仓库不能相同...",Toast.LENGTH_SHORT).show();
        }else{
            // Choosing no employee is allowed: the placeholder number is replaced with an empty
            // string before it is bundled.
            if(item_psr.equals("请选择..."))
                item_psr = "";
            note = et_bz.getText().toString();
            Intent it = new Intent(DbckMain.this,DbckSecond.class);
            Bundle bundle = new Bundle();
            // type carries outDep, whereas DbrkMain sends inDep to the same DbckSecond screen.
            bundle.putString("type",TAG);
            bundle.putString("from",item_dc);
            bundle.putString("to",item_dr);
            bundle.putString("name_dc",name_dc);
            bundle.putString("name_dr", name_dr);
            bundle.putString("dpno_dc",dpno_dc);
            bundle.putString("dpno_dr",dpno_dr);
            bundle.putString("cNo", num_cNo);
            bundle.putString("item_psr", item_psr);
            bundle.putString("item_psr_name", item_psr_name);
            bundle.putString("note",note);
            bundle.putInt("intent_from", intent_from);
            it.putExtras(bundle);
            // Request code 1 is used; onActivityResult branches only on resultCode.
            startActivityForResult(it, 1);

        }

    }
    public void cilke(){
        btn_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from 4 identifies this screen to Db_list, and a chosen pair comes back with
                // resultCode 5.
                Intent it = new Intent(DbckMain.this,Db_list.class);
                it.putExtra("from",4);
                startActivityForResult(it, 1);
            }
        });

        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the handler's arrays directly. At position 0 item_dc
                // receives the placeholder text, which submit rejects.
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
        sp_psr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the employee number used by submit, and the name is kept alongside it for
                // the bundle.
                item_psr = cDeppeopleNum[position];
                item_psr_name = cDeppeople[position];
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
                // Closes the screen without setting a result.
                finish();
            }
        });
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 finishes this screen only when result is 123. Any other value, or the
        // default 888 when result is missing, keeps the screen open.
        if(resultCode == 3){
            if(data.getIntExtra("result",888) == 123){
                finish();
            }
        } else if(resultCode == 5) {
            // Code 5 carries a depot pair chosen in Db_list: the names arrive in from and to, and
            // num_cNo is set only on this path.
            Bundle bundle = data.getExtras();
            item_dc = bundle.getString("from");
            item_dr = bundle.getString("to");
            num_cNo = bundle.getString("cNo");
            intent_from = 4;
            // The spinners are re-selected by name. If the depot list has not loaded, cName is
            // null and nothing is selected. With duplicate names the last match wins. When the
            // position changes, setSelection fires the listeners, which also refresh the name_ and
            // dpno_ fields.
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
