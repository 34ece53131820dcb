/*
 * Lets the user pick a source and a destination depot for a transfer request, then opens
 * DbckSecond with both choices. On creation it shows a progress dialog and sends a GetDepotList
 * request through an AppNet built around handler. handleMessage reads msg.obj as the reply string,
 * fills three parallel arrays with a placeholder at index 0, and binds both spinners to the name
 * array. Spinner selections copy the entries at the chosen index into the from/to fields, and
 * submit checks them before passing them on in a Bundle. When DbckSecond returns result code 3
 * with a result extra of 123, this screen finishes too.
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

public class DbsqMain extends Activity {

    /**
     * Passed to DbckSecond as the "type" extra in submit.
     */
    public static final String TAG = "reqDep";
    Spinner sp_dc;
    Spinner sp_dr;
    EditText et_bz;
    TextView tv_next;
    TextView tv_back;
    /**
     * Parallel arrays filled in handleMessage: one index names the same depot in all three, and
     * index 0 is the placeholder.
     */
    String[] cNo;
    String[] cName;
    String[] cDepNo;
    BaseApp baseApp;
    String item_dc;
    String item_dr;
    String note;

    /**
     * name_* hold the cNo value and dpno_* the cDepNo value of the chosen row, while item_* hold
     * its cName.
     */
    String name_dc;
    String name_dr;
    String dpno_dc;
    String dpno_dr;

    /**
     * Built only on the first successful reply, and both wrap cName.
     */
    ArrayAdapter<String> adapter_from;
    ArrayAdapter<String> adapter_to;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbsq);
        init();
        cilke();
    }

    public void init() {
        // Any message reaching handler dismisses this dialog, whether the reply succeeded or
        // failed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取仓库信息...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Empty until a spinner reports a selection. If both are still empty, submit passes the
        // placeholder checks, finds the two equal and shows the same-depot toast.
        item_dc = "";
        item_dr = "";
        sp_dc = (Spinner) findViewById(R.id.sp_dcck);
        sp_dr = (Spinner) findViewById(R.id.sp_drck);
        et_bz = (EditText) findViewById(R.id.et_bz);
        tv_next = (TextView) findViewById(R.id.tv_dbsqnext);
        tv_back = (TextView) findViewById(R.id.tv_dbsqback);
        baseApp = new BaseApp();
        // The depot-list reply is delivered to handler, so handler must exist before this runs,
        // which the field initializer guarantees.
        appNet = new AppNet(handler);

        // Request the depot list; the reply arrives in handler
        try {
            JSONObject search = new JSONObject();
            // The session token and the user's department number scope which depots are returned.
            search.put("strCompToken", BaseApp.UserSession);
            search.put("iLoadType", 1);
            search.put("strDepNo", BaseApp.DEPNO);
            search.put("strToken", "");
            appNet.requestNet(search, "GetDepotList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Submit when the note field's IME action or Enter key is released
        et_bz.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action such as Done. Hardware Enter only counts
                // on ACTION_UP, so one key press submits once. Returning true consumes every
                // event.
                if (event == null) {
                    submit();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }
        });
    }

    public void submit() {
        // The checks run in order: source placeholder, destination placeholder, then equality.
        // Only when all three pass does the next screen open.
        note = et_bz.getText().toString();
        if (item_dc.equals("请选择...")) {
            Toast.makeText(this, "请选择调出仓库...", Toast.LENGTH_SHORT).show();
        } else if (item_dr.equals("请选择...")) {
            Toast.makeText(this, "请选择调入仓库...", Toast.LENGTH_SHORT).show();
        } else if (item_dr.equals(item_dc)) {
            Toast.makeText(this, "两次仓库不能相同...", Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(this, DbckSecond.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", TAG);
            bundle.putString("from", item_dc);
            bundle.putString("to", item_dr);
            bundle.putString("name_dc", name_dc);
            bundle.putString("name_dr", name_dr);
            bundle.putString("dpno_dc", dpno_dc);
            bundle.putString("dpno_dr", dpno_dr);
            bundle.putString("note", note);
            bundle.putInt("intent_from", 1);
            it.putExtras(bundle);
            // Request code 1. onActivityResult checks only the result code and the extra, not this
            // code.
            startActivityForResult(it, 1);
        }
    }

    public void cilke() {
        sp_dc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built directly on cName, so position indexes all three arrays.
                // Position 0 yields the placeholder in each.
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
                // Leaves without sending a result to the caller.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the extra is missing, the default 888 is used, which never matches 123.
        if (resultCode == 3 && data.getIntExtra("result", 888) == 123) {
            finish();
        }
    }

    AppNet appNet;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity, so
     * handleMessage can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before any branching, so failures also clear the dialog.
            progressDialog.dismiss();

            String str = (String) msg.obj;
            Log.e("str", "str  " + str);
            // The two raw status strings are checked before any JSON parsing. "0000" shows an
            // error toast, and "0001" opens the login screen.
            if (str.equals("0000")) {
                Toast.makeText(DbsqMain.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            } else if (str.equals("0001")) {
                Intent intent = new Intent(DbsqMain.this, LoginActiity.class);
                startActivity(intent);
            } else {
                // readJsonResult reports success, and getJson then returns the parsed object used
                // by both branches below.
                boolean result = baseApp.readJsonResult(str);
                JSONObject json = baseApp.getJson();
                if (result) {
                    try {
                        JSONArray arr = json.getJSONArray("jsonDepots");
                        int len = arr.length();
                        // Index 0 holds the "please select" placeholder
                        cDepNo = new String[len + 1];
                        cName = new String[len + 1];
                        cNo = new String[len + 1];
                        cName[0] = "请选择...";
                        cNo[0] = "请选择...";
                        cDepNo[0] = "请选择...";
                        for (int i = 0; i < len; i++) {
                            JSONObject subobj = arr.getJSONObject(i);
                            cNo[i + 1] = subobj.getString("cNo");
                            cName[i + 1] = subobj.getString("cName");
                            cDepNo[i + 1] = subobj.getString("cDepNo");
                        }
                        // Later successful replies do not create new adapters. They only call
                        // notifyDataSetChanged on the existing ones.
                        if (adapter_from == null) {
                            adapter_from = new ArrayAdapter<>(DbsqMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
                            sp_dc.setAdapter(adapter_from);
                            adapter_to = new ArrayAdapter<>(DbsqMain.this, android.R.layout.simple_spinner_dropdown_item, cName);
                            sp_dr.setAdapter(adapter_to);
                        } else {
                            adapter_from.notifyDataSetChanged();
                            adapter_to.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Only the exact login-timeout message returns the user to login. Any
                        // other failure message shows the generic query-failed toast.
                        if (json.getString("strMsg").equals("登录超时")) {
                            Intent intent = new Intent(DbsqMain.this, LoginActiity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DbsqMain.this, "查询失败...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
