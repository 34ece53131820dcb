/*
 * A dialog for choosing a sending and a receiving employee from two spinners and entering whole
 * and split quantities, which it passes to a ChangeText callback. On creation it binds its views,
 * then sends two AppNet requests. One fetches a parameter that decides which quantity rows are
 * visible. The other fetches the employee list, fills both spinners and preselects the logged-in
 * employee. Spinner choices are stored in fields that submitData reads when the confirm view is
 * clicked. A Handler shows the shared progress dialog, and each request's removeProgress hides it.
 */
package saleout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.NetHandler;
import apputil.NetInterface;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectEmplDialog extends Dialog implements AdapterView.OnItemSelectedListener,View.OnClickListener{

    private Context context;
    private TextView fanhui;
    private TextView sure;
    private Spinner sendEmpl;
    private Spinner findEmpl;
    private ArrayAdapter<String> sendEmplAdapter ;
    private ArrayAdapter<String> findEmplAdapter ;
    private EditText whole_count;
    private EditText split_count;
    private LinearLayout whole_ll;
    private LinearLayout split_ll;

    private ProgressDialog progressDialog;
    private ChangeText changeText;

    private int wholeCount;
    private int splitCount;

    /**
     * Set from the GetParamEx reply: "0" shows only the whole row, "1" only the split row, "2"
     * both; any other value leaves the layout's visibility as it is.
     */
    private String wuLShLLX = "2";

    /**
     * These stay empty strings until a spinner reports a selection, so confirming before the
     * employee list loads passes empty numbers and names.
     */
    private String sendEmplNo = "";
    private String findEmplNo = "";
    private String sendEmplName = "";
    private String findEmplName = "";
    /**
     * Parallel arrays indexed by spinner position, with a placeholder at index 0; onItemSelected
     * reads both at the same position, so they must keep the same length and order as the adapter.
     */
    private String[] sName;
    private String[] sNo;

    private String progressMsg = "";

    /**
     * The context is kept for toasts, the progress dialog and the adapters; changeText receives
     * the result on confirm.
     */
    public SelectEmplDialog(@NonNull Context context, @StyleRes int themeResId,ChangeText changeText) {
        super(context, themeResId);
        this.context = context;
        this.changeText = changeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saleoutempl);
        init();
        // init must run first because the network callbacks in initData use the views and the
        // progress dialog that init creates.
        initData();
    }

    /**
     * spinner 选中状态的监听回调，记录所选员工
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener and are told apart by view id. Choosing position 0
        // records the placeholder name and the number "no", which submitData does not reject.
        switch (parent.getId()){
            case R.id.find_empl:
                findEmplName = sName[position];
                findEmplNo = sNo[position];
                break;
            case R.id.send_empl:
                sendEmplName = sName[position];
                sendEmplNo = sNo[position];
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fanhui:
                dismiss();
                break;
            case R.id.sure:
                submitData();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    protected void init(){
        fanhui = findViewById(R.id.fanhui);
        sure = findViewById(R.id.sure);
        sendEmpl = findViewById(R.id.send_empl);
        findEmpl = findViewById(R.id.find_empl);
        whole_count = findViewById(R.id.whole_count);
        split_count = findViewById(R.id.split_count);
        whole_ll = findViewById(R.id.whole_ll);
        split_ll = findViewById(R.id.split_ll);
        // 设置editText的数字输入模式
        whole_count.setInputType(InputType.TYPE_CLASS_NUMBER);
        split_count.setInputType(InputType.TYPE_CLASS_NUMBER);
        whole_count.selectAll();
        // The single progress dialog here is shown by progressHandler and hidden by both request
        // callbacks.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        sendEmpl.setOnItemSelectedListener(this);
        findEmpl.setOnItemSelectedListener(this);
        // 设置事件监听器
        fanhui.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * 修改的数量与spinner选择好的员工信息 去修改填写
     * <数量不能为空>
     */
    public void submitData(){
        try {
            // parseInt throws on empty text, so both fields need a number even when one row is
            // hidden. For example, whole "3" with split empty ends in the catch block and shows
            // the toast.
            wholeCount = Integer.parseInt(whole_count.getText().toString());
            splitCount = Integer.parseInt(split_count.getText().toString());

            // Only the case where both quantities are zero is rejected; whole 0 with split 2 is
            // accepted.
            if(wholeCount == 0 && splitCount == 0) {
                Toast.makeText(context, "请输入有效数量", Toast.LENGTH_SHORT).show();
                return;
            }

            // The quantities go out first as strings, then the employee data follows in the order
            // send number, find number, send name, find name.
            changeText.leftText(""+wholeCount,""+splitCount);
            // 调用改变的方法，将修改的值传出
            changeText.setText(new String[]{sendEmplNo,findEmplNo,sendEmplName,findEmplName});
            dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, "请输入有效数量", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化数据
     */
    protected void initData(){
        try {
            progressMsg = BaseApp.loadingStr;
            // A message with what 1 makes the handler show the dialog with progressMsg, so
            // progressMsg must be set before sending.
            progressHandler.sendEmptyMessage(1);
            // 获取基础参数
            JSONObject jsonOb = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject param = new JSONObject();
            // Requests one parameter, identified by section and ident, wrapped in the jsonParam
            // array alongside the session token.
            param.put("strSection","ChuKD");
            param.put("strIdent","WuLShLLX");
            array.put(param);
            jsonOb.put("jsonParam",array);
            jsonOb.put("strCompToken",BaseApp.UserSession);
            jsonOb.put("strToken","");
            AppNet net = new AppNet(new NetHandler(context, "获得基础参数", new NetInterface() {
                @Override
                public void setParam(JSONObject jsonObject) {
                    JSONArray arrayParam = null;
                    try {
                        arrayParam = jsonObject.getJSONArray("jsonValue");
                        // Only the first element's cValue is read; a missing key throws
                        // JSONException, which is caught, and the row visibility is left
                        // unchanged.
                        wuLShLLX = arrayParam.getJSONObject(0).getString("cValue");
                        switch (wuLShLLX){
                            case "0":
                                whole_ll.setVisibility(View.VISIBLE);
                                split_ll.setVisibility(View.GONE);
                                break;
                            case "1":
                                whole_ll.setVisibility(View.GONE);
                                split_ll.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                whole_ll.setVisibility(View.VISIBLE);
                                split_ll.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeProgress() {
                    // Both requests share one progress dialog, so whichever finishes first hides
                    // it while the other may still be pending; the isShowing check makes the
                    // second call do nothing.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }));
            // The two requests are sent one after the other without waiting, so their replies can
            // arrive in either order.
            net.requestNet(jsonOb,"GetParamEx");
            // 获取员工信息
            JSONObject json = new JSONObject();
            json.put("strDepNo",BaseApp.DEPNO);
            json.put("strCompToken",BaseApp.UserSession);
            json.put("strToken",BaseApp.UserSession);
            AppNet   appnet = new AppNet(new NetHandler(context, "获得员工信息", new NetInterface() {
                @Override
                public void setParam(JSONObject jsonObject) {
                    JSONArray ja;
                    try {
                        ja = jsonObject.getJSONArray("jsonEmpls");

                        // One slot is added for the placeholder. For example, 3 employees give
                        // arrays of length 4, with employee i stored at i+1.
                        sName = new String[ja.length()+1];
                        sNo = new String[ja.length()+1];
                        sName[0] = "请选择...";
                        sNo[0] = "no";
                        int indexName = 0;          // 默认等于0，如果找到登录员工 就等于那个员工的index
                        for (int i=0;i<ja.length();i++){
                            JSONObject jo = ja.getJSONObject(i);
                            sName[i+1] = jo.getString("cName");
                            sNo[i+1] = jo.getString("cNo");
                            // If the logged-in number appears more than once, the last match wins.
                            // If it is not found, indexName stays 0 and the placeholder is
                            // preselected.
                            if(jo.getString("cNo").equals(BaseApp.LOGINNO)){
                                indexName = i+1;
                            }
                        }

                        // Both adapters are created only on the first reply, from the same sName
                        // array. Setting the selection lets the listener record the logged-in
                        // employee as the default for both roles.
                        if(sendEmplAdapter == null) {
                            sendEmplAdapter = new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_dropdown_item, sName);
                            //加载适配器
                            sendEmpl.setAdapter(sendEmplAdapter);

                            findEmplAdapter = new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_dropdown_item, sName);
                            //加载适配器
                            findEmpl.setAdapter(findEmplAdapter);
                            findEmpl.setSelection(indexName);
                            sendEmpl.setSelection(indexName);
                        }else{
                            sendEmplAdapter.notifyDataSetChanged();
                            findEmplAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeProgress() {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }));
            appnet.requestNet(json,"GetEmplList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A message with what 1 shows the progress dialog with the current progressMsg; any other
     * value dismisses it.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else{
                progressDialog.dismiss();
            }
        }
    };
}
