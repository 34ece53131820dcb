/*
 * Edits how a sales order is delivered and saves the choice to the local database before opening
 * settlement. The spinner position picks one of three modes and shows either the logistics
 * section, the address section, or neither; fields start from the Kaidan passed in. Logistics
 * entries load page by page into the shared BaseSale.map through initWuliu and handler, and
 * customer phone and address are fetched through getUserAddress and userInfoHandler. saveSendType
 * checks the visible section, writes to kaidan and calls DatabaseDao.updateFhType. submit then
 * opens SettlementDialog with closeHandler, which passes its result to the caller's mHandler and
 * closes this dialog; progressHandler shows and hides the spinner around logistics loads.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;
import salelist.GoodsListMain;
import salelist.SettlementDialog;

import sortlistview.SortListViewMain;

/**
 * 售单配送单
 */
public class SendTypeDialog extends Dialog implements View.OnClickListener{
    Context context;
    AppNet appNet;
    DatabaseDao databaseDao;
    ArrayList<ShowGoodsInfo>listdata;
    BaseApp baseApp;
    private Kaidan kaidan;
    TextView fanhui,save,update_tv,wuliu_tv;
    Spinner spinner,wuliu_spinner;
    String progressMsg = "";
    /**
     * Mirrors the spinner position and is saved as the order's fhtype.
     */
    int sendNum = 0;
    LinearLayout wuliu_ll,updoor;
    EditText note,linkphone,address;
    ProgressDialog progressDialog;
    /**
     * Key (cSNo) of the chosen logistics entry; empty means none chosen. It starts from kaidan and
     * is replaced by the picker.
     */
    String selectWuliu = "";
    /**
     * The caller's handler; it receives sendTypeWhat or SettlementDialog.handlerWhat when
     * settlement ends.
     */
    Handler mHandler;
    public static int sendTypeWhat = 5;
    /**
     * Paging state: iPageNum is the next page to request, from 1, and iPageCount 0 means the count
     * is not yet known.
     */
    int iPageNum = 1,iPageCount,iRowCount;
    /**
     * what 1 tells the caller with sendTypeWhat; what 2 passes obj on under
     * SettlementDialog.handlerWhat. Both then close this dialog.
     */
    Handler closeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                mHandler.sendEmptyMessage(sendTypeWhat);
                dismiss();
            }else if(msg.what == 2){
                // A new Message is built because the one being handled is still in dispatch and
                // cannot be sent again.
                Message message = new Message();
                message.obj = msg.obj;
                message.what = SettlementDialog.handlerWhat;
                mHandler.sendMessage(message);
                dismiss();
            }
        }
    };
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden for every reply, failures included, before the reply is
            // checked.
            progressHandler.sendEmptyMessage(2);
            if (msg.what== AppNet.strWhat){
                try {
                    String str = (String)msg.obj;
                    Log.e("获得物流",""+"str:"+str);
                    if(str.equals("0000")){
                        Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
                    }else if (str.equals("0001")){
                        Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    }else{
                        boolean     statu = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (statu){
                            // The page and row counts are read only from the first reply, while
                            // iPageCount is still 0.
                            if (iPageCount==0){
                                iPageCount = json.getInt("iPageCount");
                                iRowCount = json.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG+"物流总行数",iRowCount+"  总页数"+iPageCount);
                            }
                            JSONArray array = json.getJSONArray("jsonShips");
                            for (int i =0;i<array.length();i++){
                                JSONObject sJson = array.getJSONObject(i);
                                // Entries are keyed by cSNo with cSName as the value; a repeated
                                // key overwrites the earlier name.
                                BaseSale.map.put(sJson.getString("cSNo"), sJson.getString("cSName"));
                            }
                            // Pages load one after another: if the server reports iPageCount 3,
                            // replies to pages 1 and 2 request 2 and 3, and after page 3 iPageNum
                            // is 4, so loading stops.
                            iPageNum++;
                            if (iPageNum<=iPageCount){
                                initWuliu();
                            }
                        }else{
                            Log.i(BaseApp.INFOTAG+"获得物流信息","strMsg"+json.getString("strMsg"));
                            // Only the exact strMsg text for a login timeout sends the user to log
                            // in again; any other failure just shows a toast.
                            if (json.getString("strMsg").equals("登录超时")){
                                Toast.makeText(context,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                            }else{
                                Toast.makeText(context,"获得物流信息失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; no further page is requested.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Fills the phone and address fields from cLinkTel and cAddr; kaidan itself changes only when
     * the choice is saved.
     */
    Handler userInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what==AppNet.strWhat){
                try {
                    String str = (String)msg.obj;
                    Log.e("获得用户的详细信息str",""+str);
                    if(str.equals("0000")){
                        Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
                    }else if(str.equals("0001")){
                        Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    }else{
                        boolean statu = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (statu){
                            linkphone.setText(json.getString("cLinkTel"));
                            address.setText(json.getString("cAddr"));
                        }else{
                            Log.i(BaseApp.INFOTAG+"获得物流信息","strMsg"+json.getString("strMsg"));
                            if (json.getString("strMsg").equals("登录超时")){
                                Toast.makeText(context,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                                baseApp.outTimeLogin(context);
                            }else{
                                Toast.makeText(context,"获得用户地址失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * what 1 shows the spinner with progressMsg, so progressMsg must be set first; any other value
     * dismisses it.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else{
                progressDialog.dismiss();
            }
        }
    };
    public SendTypeDialog(Context context, int theme, ArrayList<ShowGoodsInfo>listdata, Handler mHandler,Kaidan kaidan) {
        super(context,theme);
        this.context = context;
        databaseDao = new DatabaseDao(context);
        this.listdata = listdata;
        this.mHandler = mHandler;
        this.kaidan = kaidan;
        // Both log calls read from kaidan and from listdata.get(0), so kaidan must not be null and
        // listdata must not be empty.
        Log.e("listdata",""+kaidan.getKdno());
        Log.e("listdata1",""+listdata.get(0).getKdno());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendtype);
        baseApp = new BaseApp();
        // The spinner dialog is built in onCreate, before any loading message can reach
        // progressHandler.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        init();
        // initEditText relies on the fields that init has just bound.
        initEditText();
    }
    public void init(){
        fanhui = (TextView)findViewById(R.id.fanhui);
        save = (TextView)findViewById(R.id.save);
        update_tv = (TextView)findViewById(R.id.update_tv);
        wuliu_tv = (TextView)findViewById(R.id.wuliu_tv);
        spinner = (Spinner)findViewById(R.id.spinner_send);
        wuliu_spinner = (Spinner)findViewById(R.id.wuliu);
        note = (EditText)findViewById(R.id.note);
        wuliu_ll = (LinearLayout)findViewById(R.id.wuliu_ll);
        updoor = (LinearLayout)findViewById(R.id.updoor);
        linkphone = (EditText)findViewById(R.id.linkphone);
        address = (EditText)findViewById(R.id.address);
        // Position 0 hides both sections, 1 shows logistics, 2 shows the address fields;
        // saveSendType checks by which section is visible.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sendNum = position;
                if (position == 0) {
                    wuliu_ll.setVisibility(View.GONE);
                    updoor.setVisibility(View.GONE);
                }else if(position==1){
                    wuliu_ll.setVisibility(View.VISIBLE);
                    updoor.setVisibility(View.GONE);
                }else if(position==2){
                    wuliu_ll.setVisibility(View.GONE);
                    updoor.setVisibility(View.VISIBLE);
                    // The customer lookup runs only when kaidan's stored address or phone is empty
                    // or a single space.
                    if (kaidan.getAddress().equals(" ")||kaidan.getAddress().equals("")||kaidan.getLinkphone().equals(" ")||kaidan.getLinkphone().equals("")){
                        getUserAddress();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectWuliu = kaidan.getWuliuNo();
        if (!selectWuliu.equals("")){
            // The label is looked up in the shared map, so it depends on logistics names having
            // been loaded before.
            wuliu_tv.setText(BaseSale.map.get(selectWuliu));
        }
        // The listener is set first, so the selection taken from kaidan's fhtype also sets sendNum
        // and which section is shown.
        spinner.setSelection(kaidan.getFhtype());
        linkphone.setText(kaidan.getLinkphone());
        address.setText(kaidan.getAddress());
        note.setText(kaidan.getNote());
        fanhui.setOnClickListener(this);
        save.setOnClickListener(this);
        update_tv.setOnClickListener(this);
        wuliu_tv.setOnClickListener(this);
    }
    public void initEditText(){
        // Returning true consumes the editor action, so the keyboard action key does nothing in
        // the phone and address fields.
        linkphone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        address .setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        note.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from a keyboard action button; a hardware Enter submits only
                // on key-up, so one press submits once.
                if (event == null) {
                    submit();
                } else if (event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER
                        && event.getAction() ==
                        KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }
        });
    }

    /**
     * 获得用户的详细信息
     */
    public void getUserAddress(){
        try {
            JSONObject json = new JSONObject();
            // The customer number comes from GoodsListMain.userno, not from kaidan.
            json.put("strCustNo",GoodsListMain.userno);
            json.put("strCompToken",BaseApp.UserSession);
            json.put("strToken","");
            AppNet net = new AppNet(userInfoHandler);
            net.requestNet(json,"GetCustDetail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得物流
     */
    public void initWuliu(){
        // The shared map is emptied before the first page request.
        if (iPageNum==1){
            BaseSale.map.clear();
        }
        progressMsg = "正在加载物流";
        progressHandler.sendEmptyMessage(1);
        AppNet appNet = new AppNet(handler);
        JSONObject json = new JSONObject();
        try {
            json.put("strCompToken",BaseApp.UserSession);
            // Each request asks for 200 rows of the page in iPageNum with no filter text.
            json.put("iQueryType",0);
            json.put("strCondition","");
            json.put("iPerPageRow",200);
            json.put("iPageNum",iPageNum);
            json.put("strToken","");
            appNet.requestNet(json,"GetShipingList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存发货方式
     */
    public boolean saveSendType(boolean isExit){
        // fhtype and note are written to kaidan before the checks, so a false return still leaves
        // them changed in memory, while the database update is skipped.
        kaidan.setFhtype(sendNum);
        kaidan.setNote(note.getText().toString());
        // Checks follow section visibility: the logistics choice is required only when that
        // section shows, the phone and address only when theirs does.
        if (wuliu_ll.getVisibility()==View.VISIBLE){
            if (selectWuliu.equals("")){
                Toast.makeText(context,"请选择物流",Toast.LENGTH_SHORT).show();
                return false;
            }else{
                kaidan.setWuliuNo(selectWuliu);
            }
        }
        if (updoor.getVisibility()==View.VISIBLE){
            if (linkphone.getText().toString().equals("")||address.getText().toString().equals("")){
                Toast.makeText(context,"输入的数据不能为空",Toast.LENGTH_SHORT).show();
                return false;
            }else{
                kaidan.setLinkphone(linkphone.getText().toString());
                kaidan.setAddress(address.getText().toString());
            }
        }
        // Only a choice that passes the checks is stored through updateFhType.
        databaseDao.updateFhType(kaidan);
        // isExit decides whether a successful save also closes the dialog; submit passes false so
        // it stays open.
        if (isExit) {
            dismiss();
        }
        return true;
    }
    public void submit(){
        // Saves without closing this dialog. It stays open while the settlement dialog is shown,
        // until closeHandler dismisses it. A failed check opens no settlement.
        if (saveSendType(false)) {
            SettlementDialog dialog = new SettlementDialog(context,R.style.selectUserDialog,closeHandler,listdata);
            dialog.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the dialog directly; it asks first. The button labelled 取消 closes
        // without saving, and the one labelled 确定 saves and closes. Other keys get the default
        // handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("是否保存该发货方式")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveSendType(true);
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                // A running logistics load's spinner is closed first; that request's reply later
                // sends another hide.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                submit();
                break;
            case R.id.fanhui:
                // Gives the same save-or-leave prompt as the back key.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("是否保存该发货方式")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveSendType(true);
                            }
                        }).show();
                break;
            case R.id.wuliu_tv:
                // A null map shows a hint to refresh; an empty map still opens the picker.
                if (BaseSale.map!=null){
                    SortListViewMain sortList = new SortListViewMain(context,R.style.selectUserDialog,BaseSale.map, new ChangeText() {
                        @Override
                        public void leftText(String text, String userno) {
                            // The picker returns the display name and the key; the label shows the
                            // name and selectWuliu keeps the key for saving.
                            wuliu_tv.setText(text);
                            selectWuliu = userno;
                            Log.e("物流",userno+" : "+text);
                        }

                        @Override
                        public void setText(String[] params) {

                        }
                    });

                    sortList.show();
                }else{
                    Toast.makeText(context,"没有物流信息,点击更新",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.update_tv:
                // Resetting both counters makes initWuliu clear the map and the reply handler read
                // the page count again.
                iPageNum = 1;
                iPageCount = 0;
                initWuliu();
                break;
        }
    }
}
