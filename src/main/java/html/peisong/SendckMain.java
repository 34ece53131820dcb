/*
 * Lets the user pick an outgoing depot, an incoming depot and an optional delivery person, then
 * hands those choices and a note to SendckSecond. On creation it shows a progress dialog and sends
 * two requests through AppNet: the depot list is answered in handler and the employee list in
 * handler1. Each handler parses its JSON into parallel name and number arrays, with a "请选择..."
 * placeholder at index 0, and binds them to spinners. The spinner listeners copy the selected
 * index into the item, name and dpno fields, and submit() checks and bundles those fields. A
 * result from Send_list can preselect both depots by name.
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

public class SendckMain extends Activity {
    Spinner sp_dc, sp_psr, sp_dr;
    EditText et_bz;
    Button btn_dr;
    TextView tv_next, tv_back;
    /**
     * These are written by the spinner listeners and by onActivityResult, and read by submit();
     * num_cNo is only set when Send_list returns result code 5.
     */
    String note, item_dr, item_psr, name_dr, name_dc, dpno_dc, dpno_dr, num_cNo;
    /**
     * item_psr_name starts empty, so the bundle carries "" if no delivery-person selection event
     * has arrived.
     */
    String item_dc, item_psr_name = "";
    AppNet appNet,appNet1;
    BaseApp baseApp;
    /**
     * Defaults to 2 in init() and becomes 4 after a result-code-5 return from Send_list; it is
     * forwarded unchanged to SendckSecond.
     */
    int intent_from;
    ProgressDialog progressDialog;
    /**
     * Each group is a set of parallel arrays: index i of cOutName, cOutNo and cOutDepNo describe
     * the same depot, and index 0 always holds the placeholder text.
     */
    String[] cOutName, cOutNo, cDeppeopleNum, cDeppeople, cInName, cInNo, cOutDepNo, cInDepNo;
    ArrayAdapter<String> adapter_from, adapter_to, adapter_pe;
    public static final String TAG = "outDep";

    /**
     * Receives the GetDepotList reply as a String in msg.obj and fills the outgoing and incoming
     * depot spinners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only this handler dismisses the dialog shown in init(), so the dialog stays up until
            // the depot reply arrives.
            progressDialog.dismiss();
            String str = (String) msg.obj;
            Log.e("str", "str  " + str);
            boolean check = baseApp.readJsonResult(str);
            JSONObject json = baseApp.getJson();
            // The literal codes "0000" and "0001" are tested before check, so they win even if
            // readJsonResult accepted the string; "0001" opens the login screen.
            if (str.equals("0000")) {
                Toast.makeText(SendckMain.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            } else if (str.equals("0001")) {
                startActivity(new Intent(SendckMain.this,
                        LoginActiity.class));
            } else if (check) {
                try {
                    JSONArray array = json.getJSONArray("jsonDepots");
                    int totalDep = array.length();
                    JSONArray arr = new JSONArray();// 出库封装
                    JSONArray arr2 = new JSONArray();// 入库封装
                    // Depots whose cDepNo equals BaseApp.DEPNO go to the outgoing list and all
                    // others to the incoming list. For example, with three depots of which one
                    // matches, cOutName gets length 2 and cInName gets length 3.
                    for (int i = 0; i < totalDep; i++) {
                        JSONObject depsJson = array.getJSONObject(i);
                        if (depsJson.getString("cDepNo").equals(
                                BaseApp.DEPNO)) {
                            arr.put(depsJson);
                        } else {
                            arr2.put(depsJson);
                        }
                    }
                    // Each array is one longer than its list so the placeholder sits at index 0
                    // and a spinner position maps straight onto an array index.
                    cOutName = new String[arr.length() + 1];
                    cOutNo = new String[arr.length() + 1];
                    cOutDepNo = new String[arr.length() + 1];
                    cOutName[0] = "请选择...";
                    cOutNo[0] = "请选择...";
                    cOutDepNo[0] = "请选择...";
                    cInName = new String[arr2.length() + 1];
                    cInNo = new String[arr2.length() + 1];
                    cInDepNo = new String[arr2.length() + 1];
                    cInName[0] = "请选择...";
                    cInNo[0] = "请选择...";
                    cInDepNo[0] = "请选择...";
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject depsJson = arr.getJSONObject(i);
                        cOutNo[i + 1] = depsJson.getString("cNo");
                        cOutName[i + 1] = depsJson.getString("cName");
                        cOutDepNo[i + 1] = depsJson.getString("cDepNo");
                    }
                    for (int i = 0; i < arr2.length(); i++) {
                        JSONObject depsJson2 = arr2.getJSONObject(i);
                        cInNo[i + 1] = depsJson2.getString("cNo");
                        cInName[i + 1] = depsJson2.getString("cName");
                        cInDepNo[i + 1] = depsJson2.getString("cDepNo");
                    }
                    // Adapters are created only on the first successful reply; on a later reply
                    // the existing adapters are only notified.
                    if (null == adapter_from) {
                        adapter_from = new ArrayAdapter<String>(
                                SendckMain.this,
                                android.R.layout.simple_spinner_dropdown_item,
                                cOutName);
                        sp_dc.setAdapter(adapter_from);
                        adapter_to= new ArrayAdapter<String>(
                                SendckMain.this,
                                android.R.layout.simple_spinner_dropdown_item,
                                cInName);
                        sp_dr.setAdapter(adapter_to);
                    } else {
                        adapter_from.notifyDataSetChanged();
                        adapter_to.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // When check is false, a strMsg of "登录超时" (login timeout) sends the user to login;
                // any other message shows a query-failed toast.
                try {
                    if (json.getString("strMsg").equals("登录超时")) {
                        Intent intent = new Intent(SendckMain.this, LoginActiity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SendckMain.this, "查询失败...",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Receives the GetEmplList reply and fills the delivery-person spinner. Unlike handler, it
     * does not touch the progress dialog or test the "0000"/"0001" codes.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            Log.e("str", "str  " + str);
            boolean check = baseApp.readJsonResult(str);
            JSONObject json = baseApp.getJson();
            if (check) {
                try {
                    JSONArray array = json.getJSONArray("jsonEmpls");
                    int totalDep = array.length();
                    // This uses the same layout as the depot arrays: cDeppeople holds names and
                    // cDeppeopleNum holds employee numbers, with the placeholder at index 0 of
                    // both.
                    cDeppeople = new String[totalDep + 1];
                    cDeppeopleNum = new String[totalDep + 1];
                    cDeppeople[0] = "请选择...";
                    cDeppeopleNum[0] = "请选择...";
                    for (int i = 0; i < totalDep; i++) {
                        JSONObject depsJson = array.getJSONObject(i);
                        cDeppeople[i + 1] = depsJson.getString("cName");
                        cDeppeopleNum[i + 1] = depsJson.getString("cNo");
                    }
                    if (null == adapter_pe) {
                        adapter_pe = new ArrayAdapter<String>(
                                SendckMain.this,
                                android.R.layout.simple_spinner_dropdown_item,
                                cDeppeople);
                        sp_psr.setAdapter(adapter_pe);
                    } else {
                        adapter_pe.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendck);
        // init() must run before cilke() because cilke() attaches listeners to the views that
        // init() looks up.
        init();
        cilke();
    }

    public void init() {
        // The dialog is shown before the requests go out and cannot be dismissed by touching
        // outside it; handler closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Selections start empty. Once an adapter is set, the spinner listeners overwrite them,
        // and position 0 yields the placeholder text.
        item_dc = "";
        item_dr = "";
        item_psr = "";
        intent_from = 2;

        btn_dr = (Button) findViewById(R.id.dbck_btn_dr);
        sp_dc = (Spinner) findViewById(R.id.sp_dcck_ck);//调出
        sp_psr = (Spinner) findViewById(R.id.sp_psr_ck);
        sp_dr = (Spinner) findViewById(R.id.sp_drck_ck);//调入
        et_bz = (EditText) findViewById(R.id.et_bz_ck);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext_ck);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback_ck);
        baseApp = new BaseApp();
        appNet = new AppNet(handler);//仓库
        appNet1=new AppNet(handler1);//配送人

        // Both requests share this body: the company token from BaseApp.UserSession plus an empty
        // depot number and an empty token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("strCompToken", BaseApp.UserSession);
            jsonObject.put("strDepNo", "");
            jsonObject.put("strToken", "");
            appNet.requestNet(jsonObject, "GetDepotList");
            appNet1.requestNet(jsonObject, "GetEmplList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null event (an IME action button) or an Enter key release on the note field triggers
        // submit(); returning true consumes every editor action.
        et_bz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    submit();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    submit();

                }
                return true;
            }
        });
    }


    /**
     * Checks run in order: an outgoing depot is chosen, an incoming depot is chosen, and the two
     * names differ. The delivery person is optional, and a placeholder choice is sent as "". The
     * next screen is started with request code 1, so its result comes back through
     * onActivityResult.
     */
    public void submit() {
        if (item_dc.equals("请选择...")) {
            Toast.makeText(SendckMain.this, "请选择调出仓库...",
                    Toast.LENGTH_SHORT).show();

        } else if (item_dr.equals("请选择...")) {
            Toast.makeText(SendckMain.this, "请选择调入仓库...",
                    Toast.LENGTH_SHORT).show();
        } else if (item_dr.equals(item_dc)) {
            Toast.makeText(SendckMain.this, "两次仓库不能相同...",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (item_psr.equals("请选择...")) {
                item_psr = "";
            }
            note = et_bz.getText().toString();
            Intent it = new Intent(this, SendckSecond.class);
            Bundle bundle = new Bundle();
            // The "type" entry carries TAG, "outDep".
            bundle.putString("type", TAG);
            bundle.putString("from", item_dc);
            bundle.putString("to", item_dr);

            bundle.putString("name_dc", name_dc);
            bundle.putString("name_dr", name_dr);
            bundle.putString("dpno_dc", dpno_dc);
            bundle.putString("dpno_dr", dpno_dr);
            bundle.putString("cNo", num_cNo);
            bundle.putString("item_psr", item_psr);
            bundle.putString("item_psr_name", item_psr_name);
            bundle.putString("note", note);
            bundle.putInt("intent_from", intent_from);
            it.putExtras(bundle);
            startActivityForResult(it, 1);
        }
    }

    /**
     * Wires the button, spinner and text-view listeners. btn_dr opens Send_list with from=4, and
     * its reply is handled in onActivityResult.
     */
    public void cilke() {
        btn_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SendckMain.this, Send_list.class);
                it.putExtra("from", 4);
                startActivityForResult(it, 1);
            }
        });
        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the arrays directly because the adapter was built from
                // cOutName. name_dc receives the cNo entry and dpno_dc receives the cDepNo entry,
                // so position 0 stores the placeholder in all three fields.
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
        sp_psr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // item_psr holds the employee number and item_psr_name holds the display name,
                // taken from the same index.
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
                // Tapping "next" and pressing Enter in the note field both go through the same
                // submit() checks.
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
        // Result code 3 closes this screen only when the "result" extra is 123; a missing extra
        // reads as 888 and leaves the screen open.
        if (resultCode == 3) {
            int result = data.getIntExtra("result", 888);
            if (result == 123) {
                finish();
            }
        } else if (resultCode == 5) {
            // Result code 5 from Send_list supplies the depot names and cNo and switches
            // intent_from to 4.
            Bundle bundle = data.getExtras();
            item_dc = bundle.getString("from");
            item_dr = bundle.getString("to");
            num_cNo = bundle.getString("cNo");
            intent_from = 4;
            // Spinner positions are matched by name. The null checks skip matching if the depot
            // reply has not arrived yet. The loop does not break, so with duplicate names the last
            // match is selected, and that selection re-runs the listener, which also refreshes the
            // number fields.
            for (int i = 0; cOutName != null && i < cOutName.length; i++) {
                if (cOutName[i].equals(item_dc)) {
                    sp_dc.setSelection(i);//设置spinner的位置
                }
            }
            for (int j = 0; cInName != null && j < cInName.length; j++) {
                if (cInName[j].equals(item_dr)) {
                    sp_dr.setSelection(j);
                }
            }
        }

    }
}
