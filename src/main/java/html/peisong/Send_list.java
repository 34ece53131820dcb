/*
 * Lists distribution orders for the depot saved in preferences and returns the one the user taps
 * to the calling screen. The caller's "from" extra chooses the mode: 4 sends
 * GetDistributeApplyList with the saved depot as the outgoing depot and parses the reply in
 * handler1, while 5 sends GetDistributeOutList with it as the incoming depot and parses the reply
 * in handler. A search typed into edit_query goes through querySubmit, which shows the progress
 * dialog and calls initdata. The handler dismisses the dialog, refills the shared list of Dbxq and
 * rebinds myadapter. Tapping a row sets result code 5 with the order number and both depot names,
 * then finishes, asking first when the order's cCallNum is above zero.
 */
package html.peisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.Dbxq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_list extends Activity {

    EditText edit_query;
    ListView listView;
    TextView tv_back;
    SearchView searchView;
    /**
     * Orders from the latest successful reply; myadapter is built over this same ArrayList, so
     * clearing or filling it changes what the adapter reports.
     */
    ArrayList<Dbxq> list;

    /**
     * Mode taken from the launching intent: 4 and 5 each send a request, and any other value,
     * including the default 0, sends none.
     */
    int from;
    /**
     * Replaced with a new adapter on each reply that yields rows, so it is null until the first
     * one arrives.
     */
    myadapter myadapter;
    BaseApp baseApp;
    /**
     * Shown by querySubmit and dismissed at the top of both handlers; while it is showing,
     * querySubmit starts no new request.
     */
    ProgressDialog progressDialog;
    /**
     * Private "cksettings" preferences; only "bendiNo" is read, as the depot number put into each
     * request.
     */
    SharedPreferences sp;
    AppNet appNet;
    /**
     * A single intent is reused for every tap, so each tap's putExtras overwrites the same three
     * keys before setResult.
     */
    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_list);
        // init must run before initEditText because init is where edit_query is looked up.
        init();
        initEditText();

    }

    /**
     * Routes a search term to the request for the current mode; the matching handler receives the
     * reply.
     */
    public void initdata(String con) {
        if (from == 4) {
            initdata_ck(con);
        } else if (from == 5) {
            initdata_rk(con);
        }
    }

    public void init() {
        progressDialog = new ProgressDialog(this);
        sp = getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        list = new ArrayList<Dbxq>();
        tv_back = (TextView) findViewById(R.id.db_list_back);
        baseApp = new BaseApp();
        searchView = (SearchView) findViewById(R.id.search_db_list);
        edit_query = (EditText) findViewById(R.id.edit_query);
        listView = (ListView) findViewById(R.id.db_list_listview);
        // Falls back to 0 when the caller passed no "from" extra.
        from = getIntent().getIntExtra("from", 0);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Log.e("callNum", "num:" + list.get(position).getcCallNum());
                // Orders with a cCallNum above zero are the ones myadapter paints red, and only
                // these need the confirmation below.
                if (list.get(position).getcCallNum() > 0) {
                    final String cNo = list.get(position).getcNo();
                    Bundle bundle = new Bundle();
                    bundle.putString("cNo", cNo);
                    bundle.putString("from", list.get(position).getcOutDepotName());
                    bundle.putString("to", list.get(position).getcInDepotName());
                    // The caller reads "cNo", "from" and "to" from the result; "from" and "to"
                    // carry the depot names, not the mode value.
                    intent.putExtras(bundle);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Send_list.this);
                    builder.setMessage("本单已经处理是否再次处理？");
                    builder.setTitle("提示");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Result code 5 is used in both branches, so the caller cannot tell a
                            // confirmed reprocess from a first pick by the code.
                            setResult(5, intent);
                            finish();
                            dialog.dismiss();
                        }
                    });
                    // Cancelling only closes the prompt; the extras already put into intent stay
                    // there until the next tap overwrites them.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                } else {
                    // Orders with cCallNum of zero or below return at once with the same extras
                    // and no prompt.
                    final String cNo = list.get(position).getcNo();
                    Bundle bundle = new Bundle();
                    bundle.putString("cNo", cNo);
                    bundle.putString("from", list.get(position).getcOutDepotName());
                    bundle.putString("to", list.get(position).getcInDepotName());
                    intent.putExtras(bundle);
                    setResult(5, intent);
                    finish();
                }

            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Submits the search from the keyboard, whether it comes from an editor action or from a
     * hardware Enter key.
     */
    public void initEditText() {
        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from a soft keyboard action button, and it is passed on
                // without the emptiness check below; querySubmit then repeats that check.
                if (event == null) {
                    querySubmit(edit_query.getText().toString());
                } else if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (edit_query.getText().toString().equals("")) {
                        Toast.makeText(Send_list.this, "查询条件不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        querySubmit(edit_query.getText().toString());
                    }
                }
                // Returning true consumes every editor action, including the Enter ACTION_DOWN
                // that is otherwise ignored.
                return true;
            }
        });
    }

    /**
     * Receives the GetDistributeOutList reply sent by initdata_rk; msg.obj is expected to be a
     * non-null reply string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissed before any branch, so the dialog closes even when parsing throws below.
            progressDialog.dismiss();
            String result = msg.obj.toString();
            Log.e("配送入库str", "str:" + result);
            // The two reply codes are handled before JSON parsing; here "0001" opens the login
            // screen directly.
            if (result.equals("0000")) {
                Toast.makeText(Send_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                baseApp.playMusic(Send_list.this, 2);
            } else if (result.equals("0001")) {
                Toast.makeText(Send_list.this, "请重新登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Send_list.this, LoginActiity.class));
            } else {
                // The boolean from readJsonResult chooses between the success path and the strMsg
                // error path, and the object from getJson is read right after it.
                boolean ss = baseApp.readJsonResult(result);
                JSONObject jsonObject = baseApp.getJson();

                try {

                    if (ss) {
                        // Clearing first drops the previous search's rows; edit_query is emptied
                        // so the next search starts from a blank box.
                        list.clear();
                        edit_query.setText("");
                        baseApp.playMusic(Send_list.this, 3);
                        JSONArray jsonArray = jsonObject.getJSONArray("jsonOrders");
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Dbxq dbxq = new Dbxq();
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                dbxq.setcNo(jsonObject1.getString("cNo"));
                                // characters 6..16 of the date string hold the epoch seconds
                                String str1 = jsonObject1.getString("cOrderDt");
                                // Ten characters are parsed as an int and treated as seconds, e.g.
                                // "1500000000" becomes 1500000000000 ms in formatData; a value of
                                // 0 gives an empty string.
                                String time1 = formatData("yyyy-MM-dd HH:mm:ss", Integer.parseInt(str1.substring(6, 16)));
                                dbxq.setcOrderDt(time1);
                                dbxq.setcOutDepotNo(jsonObject1.getString("cOutDepotNo"));
                                dbxq.setcOutDepotName(jsonObject1.getString("cOutDepotName"));
                                dbxq.setcInDepotNo(jsonObject1.getString("cInDepotNo"));
                                dbxq.setcInDepotName(jsonObject1.getString("cInDepotName"));
                                dbxq.setcMkUserNo(jsonObject1.getString("cMkUserNo"));
                                dbxq.setcMkUserName(jsonObject1.getString("cMkUserName"));
                                dbxq.setcVerifyNo(jsonObject1.getString("cVerifyNo"));
                                dbxq.setcVerifyName(jsonObject1.getString("cVerifyName"));
                                String str = jsonObject1.getString("cVerifyDt");
                                // cVerifyDt is cut and converted the same way as cOrderDt.
                                String time = formatData("yyyy-MM-dd HH:mm:ss", Integer.parseInt(str.substring(6, 16)));
                                dbxq.setcVerifyDt(time);
                                // Only this handler copies the delivery, inspection and apply-id
                                // fields; handler1 leaves them unset on its Dbxq objects.
                                dbxq.setcDeliveryNo(jsonObject1.getString("cDeliveryNo"));
                                dbxq.setcDeliveryName(jsonObject1.getString("cDeliveryName"));
                                dbxq.setcInspectionNo(jsonObject1.getString("cInspectionNo"));
                                dbxq.setcInspectionName(jsonObject1.getString("cInspectionName"));
                                dbxq.setcApplyId(jsonObject1.getString("cApplyId"));
                                dbxq.setcOrderStatus(jsonObject1.getInt("cOrderStatus"));
                                dbxq.setcTotalNum(jsonObject1.getInt("cTotalNum"));
                                dbxq.setcCallNum(jsonObject1.getInt("cCallNum"));


                                list.add(dbxq);
                            }


                        } else {
                            // An empty array still falls through to the new adapter below, so the
                            // list view is rebound to the cleared list and shows no rows.
                            Toast.makeText(Send_list.this, "没有配送单", Toast.LENGTH_SHORT).show();

                        }
                        myadapter = new myadapter(Send_list.this, list);
                        listView.setAdapter(myadapter);
                    } else {
                        baseApp.playMusic(Send_list.this, 4);
                        Log.i(BaseApp.INFOTAG + "查询配送申请单error", jsonObject.getString("strMsg"));
                        String error = jsonObject.getString("strMsg");
                        // The error text is compared as an exact string; only that message sends
                        // the user back to log in, and any other is shown with the "查询失败(S):"
                        // prefix.
                        if (error.equals("登录超时")) {
                            Toast.makeText(Send_list.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                            baseApp.outTimeLogin(Send_list.this);
                        } else {
                            BaseApp.showToast(Send_list.this, "查询失败(S):" + error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(Send_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    baseApp.playMusic(Send_list.this, 2);
                }
            }

        }
    };

    /**
     * Receives the GetDistributeApplyList reply sent by initdata_ck; unlike handler, it answers
     * "0001" through outTimeLogin and keeps the old adapter when no rows come back.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            String result = msg.obj.toString();
            Log.e("配送出库str", "str:" + result);
            if (result.equals("0000")) {
                Toast.makeText(Send_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                baseApp.playMusic(Send_list.this, 2);
            } else if (result.equals("0001")) {
                Toast.makeText(Send_list.this, "请重新登录...", Toast.LENGTH_SHORT).show();
                baseApp.outTimeLogin(Send_list.this);
            } else {

                boolean ss = baseApp.readJsonResult(result);
                JSONObject jsonObject = baseApp.getJson();
                try {

                    if (ss) {
                        list.clear();
                        edit_query.setText("");
                        baseApp.playMusic(Send_list.this, 3);
                        JSONArray jsonArray = jsonObject.getJSONArray("jsonOrders");
                        // The list was just cleared, and the existing adapter shares it, so
                        // notifyDataSetChanged empties the view without building a new adapter.
                        if (jsonArray.length() == 0) {
                            if (myadapter != null) {
                                myadapter.notifyDataSetChanged();
                            }
                            // Sound 2 is played in addition to sound 3 above, so an empty result
                            // plays both.
                            baseApp.playMusic(Send_list.this, 2);
                            Toast.makeText(Send_list.this, "没有配送单", Toast.LENGTH_SHORT).show();
                        } else {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Dbxq dbxq = new Dbxq();
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                dbxq.setcNo(jsonObject1.getString("cNo"));
                                String str1 = jsonObject1.getString("cOrderDt");
                                String time1 = formatData("yyyy-MM-dd HH:mm:ss", Integer.parseInt(str1.substring(6, 16)));
                                dbxq.setcOrderDt(time1);
                                dbxq.setcOutDepotNo(jsonObject1.getString("cOutDepotNo"));
                                dbxq.setcOutDepotName(jsonObject1.getString("cOutDepotName"));
                                dbxq.setcInDepotNo(jsonObject1.getString("cInDepotNo"));
                                dbxq.setcInDepotName(jsonObject1.getString("cInDepotName"));
                                dbxq.setcMkUserNo(jsonObject1.getString("cMkUserNo"));
                                dbxq.setcMkUserName(jsonObject1.getString("cMkUserName"));
                                dbxq.setcVerifyNo(jsonObject1.getString("cVerifyNo"));
                                dbxq.setcVerifyName(jsonObject1.getString("cVerifyName"));
                                String str = jsonObject1.getString("cVerifyDt");
                                String time = formatData("yyyy-MM-dd HH:mm:ss", Integer.parseInt(str.substring(6, 16)));
                                dbxq.setcVerifyDt(time);
                                dbxq.setcOrderStatus(jsonObject1.getInt("cOrderStatus"));
                                dbxq.setcTotalNum(jsonObject1.getInt("cTotalNum"));
                                dbxq.setcCallNum(jsonObject1.getInt("cCallNum"));

                                list.add(dbxq);
                            }
                            // An adapter is built only when rows were parsed, which is why
                            // myadapter can still be null on an empty first reply.
                            myadapter = new myadapter(Send_list.this, list);
                            listView.setAdapter(myadapter);
                        }
                    } else {
                        baseApp.playMusic(Send_list.this, 4);
                        Log.i(BaseApp.INFOTAG + "查询配送入库单error", jsonObject.getString("strMsg"));
                        String error = jsonObject.getString("strMsg");
                        if (error.equals("登录超时")) {
                            Toast.makeText(Send_list.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                            baseApp.outTimeLogin(Send_list.this);
                        } else {
                            BaseApp.showToast(Send_list.this, "查询失败(S):" + error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(Send_list.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    baseApp.playMusic(Send_list.this, 2);
                }
            }
        }
    };

    /**
     * Builds the request for mode 4, in which the saved depot is the outgoing depot and the
     * incoming depot is left blank.
     */
    public void initdata_ck(String con) {

        appNet = new AppNet(handler1);
        JSONObject jsonObject = new JSONObject();
        try {
            // If no "bendiNo" is saved, getString returns null and org.json's put removes the key,
            // so the request goes out without it.
            jsonObject.put("strOutDepotNo", sp.getString("bendiNo", null));
            jsonObject.put("strInDepotNo", "");
            jsonObject.put("strStartDt", "");
            jsonObject.put("strEndDt", "");
            jsonObject.put("iOrderStatus", 2);
            jsonObject.put("iQueryType", 1);
            jsonObject.put("strCondition", con);
            // Asks for page 1 with 200 rows per page; no other page is ever requested.
            jsonObject.put("iPerPageRow", 200);
            jsonObject.put("iPageNum", 1);
            jsonObject.put("strCompToken", BaseApp.UserSession);
            jsonObject.put("strToken", "");
            jsonObject.put("iSortType", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches handler1 through the AppNet built above with it; a new AppNet is made
        // on each call.
        appNet.requestNet(jsonObject, "GetDistributeApplyList");
    }

    /**
     * Builds the request for mode 5, with the saved depot as the incoming depot and the outgoing
     * depot left blank; its reply reaches handler.
     */
    public void initdata_rk(String con) {
        appNet = new AppNet(handler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("strOutDepotNo", "");
            jsonObject.put("strInDepotNo", sp.getString("bendiNo", null));
            jsonObject.put("strStartDt", "");
            jsonObject.put("strEndDt", "");
            jsonObject.put("iOrderStatus", 2);
            jsonObject.put("iQueryType", 1);
            jsonObject.put("strCondition", con);
            jsonObject.put("iPerPageRow", 200);
            jsonObject.put("iPageNum", 1);
            jsonObject.put("strCompToken", BaseApp.UserSession);
            jsonObject.put("strToken", "");
            jsonObject.put("iSortType", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        appNet.requestNet(jsonObject, "GetDistributeOutList");
    }

    /**
     * Starts a search only when the term is non-empty and no request is already pending.
     */
    public void querySubmit(String query) {
        if (query.equals("")) {
            Toast.makeText(Send_list.this, "", Toast.LENGTH_SHORT).show();
        } else {
            // A showing dialog means a request is still in flight, so the call is dropped instead
            // of sending a second request.
            if (!progressDialog.isShowing()) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("查询中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                initdata(query);
            }
        }
    }

    /**
     * Turns a Unix time in seconds into text in the given pattern, using the device's default time
     * zone; 0 is treated as no date and gives "".
     */
    public static String formatData(String dataFormat, long timeStamp) {
        String result = "";
        if (timeStamp == 0) {
            result = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat(dataFormat);
            // Seconds are scaled to milliseconds, e.g. 60 becomes 60000, one minute after the
            // epoch, before formatting.
            result = format.format(new java.sql.Date(timeStamp * 1000));
        }
        return result;

    }

    /**
     * Shows one row per Dbxq, with order number, outgoing depot, order time, incoming depot and
     * creator name.
     */
    class myadapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<Dbxq> list;

        public myadapter(Context context, ArrayList<Dbxq> list) {
            this.context = context;
            // Keeps the caller's list reference instead of a copy, so the activity's list.clear()
            // and notifyDataSetChanged reach this adapter.
            this.list = list;
            inflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the views only for a new row, and reuses the cached holder from
            // the tag when a row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_db_list, null);

                holder.dh = (TextView) convertView.findViewById(R.id.item_db_list_tv_dh);
                holder.cc = (TextView) convertView.findViewById(R.id.item_db_list_tv_cc);
                holder.sj = (TextView) convertView.findViewById(R.id.item_db_list_tv_sj);
                holder.rc = (TextView) convertView.findViewById(R.id.item_db_list_tv_rc);
                holder.jsr = (TextView) convertView.findViewById(R.id.item_db_list_tv_jsr);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Dbxq dbxq = list.get(position);
            holder.dh.setText(dbxq.getcNo());
            holder.cc.setText(dbxq.getcOutDepotName());
            holder.sj.setText(dbxq.getcOrderDt());
            holder.rc.setText(dbxq.getcInDepotName());
            holder.jsr.setText(dbxq.getcMkUserName());

            // Both colors are set explicitly, so a recycled red row does not keep its color for an
            // order with a cCallNum of zero.
            if (dbxq.getcCallNum() > 0) {
                convertView.setBackgroundResource(R.color.red);
            } else {
                convertView.setBackgroundResource(R.color.qamaster_white);
            }

            return convertView;
        }


        /**
         * Caches the row's text views so a recycled row skips findViewById; linearLayout is never
         * assigned here.
         */
        private class ViewHolder {


            TextView dh, cc, sj, rc, jsr;
            LinearLayout linearLayout;
        }

    }

}
