/*
 * Shift-handover screen. When it opens it shows the last handover time from exchangeSp and sends a
 * Handover request with iType 0; the reply fills six received totals, six refund totals, and their
 * two sums. Pressing next asks for confirmation, sets checkEx, and sends iType 1, so the same
 * handler takes its other path: it stores the current time as lasttime and prints a receipt when a
 * printer service is available. The spinner is driven through progressHandler, and the receipt
 * reads its amounts back from the TextViews, so it prints exactly what the screen shows.
 */
package uimain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import printer.Command;
import printer.PrinterCommand;

public class ExchangeMain extends Activity implements View.OnClickListener{

    BaseApplication application;
    BaseApp baseApp;
    ProgressDialog progressDialog;

    /**
     * sp ("cksettings") supplies the print settings printCount, printHead and printNote1 to
     * printNote4, while exchangeSp ("exchangeSet") holds only lasttime.
     */
    SharedPreferences sp;
    SharedPreferences exchangeSp;
    TextView fanhui,next,changedate,creditTotal,moneyTotal,unionTotal,transferTotal,weixinTotal
            ,aliTotal,creditTuiTotal,moneyTuiTotal,unionTuiTotal,transferTuiTotal,weixinTuiTotal
            ,aliTuiTotal,money,moneyTui;

    String progressMsg="";
    /**
     * False while the totals are loading; the confirm dialog sets it to true and nothing resets
     * it, so every reply after confirmation goes down the store-and-print path.
     */
    boolean checkEx=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        application = (BaseApplication) getApplication();
        application.addActivity(ExchangeMain.this);
        baseApp=new BaseApp();
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        sp= getSharedPreferences("cksettings", MODE_PRIVATE);
        exchangeSp=getSharedPreferences("exchangeSet",MODE_PRIVATE);
        init();
        initData(0);
    }

    public void init(){

        fanhui=(TextView)findViewById(R.id.fanhui);
        next=(TextView)findViewById(R.id.next);

        changedate=(TextView)findViewById(R.id.changedate);

        money=(TextView)findViewById(R.id.money);
        moneyTui=(TextView)findViewById(R.id.moneyTui);

        creditTotal=(TextView)findViewById(R.id.creditTotal);
        moneyTotal=(TextView)findViewById(R.id.moneyTotal);
        unionTotal=(TextView)findViewById(R.id.unionTotal);
        aliTotal=(TextView)findViewById(R.id.aliTotal);
        weixinTotal=(TextView)findViewById(R.id.weixinTotal);
        transferTotal=(TextView)findViewById(R.id.transferTotal);

        creditTuiTotal=(TextView)findViewById(R.id.creditTuiTotal);
        moneyTuiTotal=(TextView)findViewById(R.id.moneyTuiTotal);
        unionTuiTotal=(TextView)findViewById(R.id.unionTuiTotal);
        aliTuiTotal=(TextView)findViewById(R.id.aliTuiTotal);
        weixinTuiTotal=(TextView)findViewById(R.id.weixinTuiTotal);
        transferTuiTotal=(TextView)findViewById(R.id.transferTuiTotal);
        // The empty default means a missing key and a stored empty value both display "无".
        if (exchangeSp.getString("lasttime","").equals("")){
            changedate.setText("上次交接班时间:     "+"无");
        }else {
            changedate.setText("上次交接班时间: "+exchangeSp.getString("lasttime",""));
        }

        fanhui.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    public void initData(int type){
        try {
            // progressMsg must be set before the message is sent, because progressHandler reads
            // the field only when it handles message 1.
            progressMsg = "正在获取...";
            progressHandler.sendEmptyMessage(1);
            // A new AppNet is created for each call, and each one is bound to the same handler.
            AppNet appNet = new AppNet(handler);
            JSONObject json = new JSONObject();

            json.put("iType", type);   // 0 - 获取接班数据 1 -更新交接班数据
            json.put("cMkUserNo", BaseApp.LOGINNO);//交班人编号
            // The handover time and successor number are always sent empty; only the user number
            // and the company session identify the shift.
            json.put("cOffwork","");//交接班时间
            json.put("cSuccessorNo","");//接班人编号
            json.put("strCompToken", BaseApp.UserSession);// 公司token
            json.put("strToken", "");//用户token
            appNet.requestNet(json, "Handover");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if(msg.what == AppNet.strWhat){
                // The spinner is dismissed for every reply before any branching, so it also closes
                // on error and re-login paths.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("交接班返回值",""+str);
                    // Replies are checked in this order: text containing 网络状态 is shown as-is, the
                    // exact codes 0000 and 0001 are handled next (0001 opens the login screen),
                    // and only then is the text parsed as JSON.
                    if(str.contains("网络状态")){
                        BaseApp.showToast(ExchangeMain.this,str);
                    }else {
                        if (str.equals("0000")){
                            Toast.makeText(ExchangeMain.this,"网络连接失败，重试",Toast.LENGTH_SHORT).show();
                        }else if (str.equals("0001")){
                            Toast.makeText(ExchangeMain.this,"请重新登录",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ExchangeMain.this, LoginActiity.class);
                            startActivity(intent);
                        } else {
                            boolean check = baseApp.readJsonResult(str);
                            Log.e("check", "" + check);
                            JSONObject json = baseApp.getJson();
                            if (check) {
                                if (!checkEx) {
                                    creditTotal.setText(json.getString("cCreditTotal"));
                                    moneyTotal.setText(json.getString("cCashTotal"));
                                    unionTotal.setText(json.getString("cPosTotal"));
                                    transferTotal.setText(json.getString("cTransferTotal"));
                                    weixinTotal.setText(json.getString("cWeiXinTotal"));
                                    aliTotal.setText(json.getString("cAlipayTotal"));
                                    creditTuiTotal.setText(json.getString("cRCreditTotal"));
                                    moneyTuiTotal.setText(json.getString("cRCashTotal"));
                                    unionTuiTotal.setText(json.getString("cRPosTotal"));
                                    transferTuiTotal.setText(json.getString("cRTransferTotal"));
                                    weixinTuiTotal.setText(json.getString("cRWeiXinTotal"));
                                    aliTuiTotal.setText(json.getString("cRAlipayTotal"));
                                    // Sums the six received totals as doubles and passes the
                                    // result to floatDecimal. For example, credit 10, POS 20.5,
                                    // cash 30 and the rest 0 give 60.5 before floatDecimal. A
                                    // non-numeric field makes getDouble throw into the catch,
                                    // after the setText calls above have already run.
                                    money.setText(""+baseApp.floatDecimal(json.getDouble("cCreditTotal")+json.getDouble("cPosTotal")+json.getDouble("cCashTotal")
                                    +json.getDouble("cTransferTotal")+json.getDouble("cWeiXinTotal")+json.getDouble("cAlipayTotal")));
                                    moneyTui.setText(""+baseApp.floatDecimal(json.getDouble("cRCreditTotal")+json.getDouble("cRPosTotal")+json.getDouble("cRCashTotal")
                                            +json.getDouble("cRTransferTotal")+json.getDouble("cRWeiXinTotal")+json.getDouble("cRAlipayTotal")));
                                } else {
                                    // The stored time is the device clock in yyyy-MM-dd HH:mm:ss.
                                    // changedate is not updated here, so the receipt still prints
                                    // the previous handover time that was shown when the screen
                                    // opened.
                                    SharedPreferences.Editor editor = exchangeSp.edit();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String timeStr = sdf.format(new Date());
                                    editor.putString("lasttime", timeStr);
                                    editor.commit();

                                    Toast.makeText(ExchangeMain.this, "交接完成", Toast.LENGTH_SHORT).show();

                                    //打印
                                    if(MainActivity.printService!=null&&!MainActivity.printService.checkOs()){
                                            // Reached only when printService is non-null and
                                            // checkOs() returns false. Otherwise a reconnect toast
                                            // appears and the screen stays open, because finish is
                                            // called only at the end of Print_Ex.
                                            printEsc();
                                    }else {
                                        Toast.makeText(ExchangeMain.this,"请重新连接打印机...",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Log.i(BaseApp.INFOTAG + "交接班", ""+json.getString("strMsg"));

                                String strMsg = json.getString("strMsg");
                                // Only the exact strMsg 登录超时 opens the login screen; any other
                                // message is shown with a 交接班错误(S) prefix.
                                if(strMsg.equals("登录超时")){
                                    Intent intent = new Intent(ExchangeMain.this, LoginActiity.class);
                                    startActivity(intent);
                                }else {
                                    BaseApp.showToast(ExchangeMain.this,"交接班错误(S):"+strMsg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 1 shows the spinner with the current progressMsg; every other value, including
            // the 2 sent by handler, dismisses it.
            if(msg.what ==1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fanhui:
                finish();
                break;
            case R.id.next:
                // The button slots are swapped: the positive slot is labelled 取消 and does nothing,
                // while the negative slot labelled 确定 starts the handover.
                new AlertDialog.Builder(this).setTitle("操作提示").setMessage("是否交班?")
                        .setPositiveButton("取消",null)
                        .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before the request is sent, so the reply to iType 1 is
                                // routed to the store-and-print branch.
                                checkEx=true;
                                initData(1);
                            }
                        }).show();
                break;
        }
    }

    //打印
    public void printEsc() {
        SendDataByte(Command.ESC_Init);
        SendDataByte(Command.LF);
        Print_Ex();
    }

    private void SendDataByte(byte[] data) {
        // Dereferences MainActivity.printService without checking it; the caller reaches printEsc
        // only after the non-null check in handler.
        MainActivity.printService.printText(data);
    }

    @SuppressLint("SimpleDateFormat")
    private void Print_Ex() {

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis()+ BaseApp.timeLong);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sdf.format(new Date());
        try {
            // printCount is the number of copies, default 1, and it is read again on each pass. A
            // value of 0 or less prints no copy, but the commands after the loop are still sent
            // and the screen still finishes.
            for (int i = 0; i < sp.getInt("printCount", 1); i++) {
                // ESC @ resets the printer at the start of each copy, so each copy begins from
                // default settings.
                SendDataByte(new byte[]{0x1B, 0x40});
                // Command.ESC_Align and Command.GS_ExclamationMark are shared arrays changed in
                // place at index 2: 0x01 and 0x11 for the header, then both set back to 0x00 for
                // the body so the later rows print with the body values.
                Command.ESC_Align[2] = 0x01;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                SendDataByte(Command.GS_ExclamationMark);

                if(!sp.getString("printHead","").equals("")){
                    SendDataByte((sp.getString("printHead","")+"\n").getBytes("GBK"));
                }

                SendDataByte("交接班\n".getBytes("GBK"));
                Command.ESC_Align[2] = 0x00;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                SendDataByte(Command.GS_ExclamationMark);

                SendDataByte((changedate.getText().toString()+"\n").getBytes("GBK"));

                StringBuffer sbAll=new StringBuffer();
                for (int k=0;k<48;k++){
                    sbAll.append("-");
                }
                // The 48-dash separator is sent without a newline, so the first amount row follows
                // it directly.
                SendDataByte((sbAll.toString()).getBytes("GBK"));

                // The received amount is padded to width 10 with baseApp.addSpace so the 退 column
                // lines up across rows; the refund amount is printed unpadded.
                SendDataByte(("余额:    收:"+baseApp.addSpace(creditTotal.getText().toString(),10)+"  退:"+""+creditTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                SendDataByte(("现金:    收:"+baseApp.addSpace(moneyTotal.getText().toString(),10)+"  退:"+""+moneyTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                SendDataByte(("刷卡:    收:"+baseApp.addSpace(unionTotal.getText().toString(),10)+"  退:"+""+unionTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                SendDataByte(("转账:    收:"+baseApp.addSpace(transferTotal.getText().toString(),10)+"  退:"+""+transferTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                SendDataByte(("支付宝:  收:"+baseApp.addSpace(aliTotal.getText().toString(),10)+"  退:"+""+aliTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                SendDataByte(("微信:    收:"+baseApp.addSpace(weixinTotal.getText().toString(),10)+"  退:"+""+weixinTuiTotal.getText().toString()+"\n")
                        .getBytes("GBK"));
                // The totals come from the money and moneyTui views that handler filled with the
                // floatDecimal sums.
                SendDataByte(("\n总计: 收:"+money.getText().toString()+"   退:"
                        +moneyTui.getText().toString()+"\n").getBytes("GBK"));


                SendDataByte((sbAll.toString()).getBytes("GBK"));
                // Each of the four note lines is printed only when its setting is non-empty.
                if(!sp.getString("printNote1","").equals("")){
                    SendDataByte((sp.getString("printNote1","")+"\n").getBytes("GBK"));
                }
                if(!sp.getString("printNote2","").equals("")){
                    SendDataByte((sp.getString("printNote2","")+"\n").getBytes("GBK"));
                }
                if(!sp.getString("printNote3","").equals("")){
                    SendDataByte((sp.getString("printNote3","")+"\n").getBytes("GBK"));
                }
                if(!sp.getString("printNote4","").equals("")){
                    SendDataByte((sp.getString("printNote4","")+"\n").getBytes("GBK"));
                }
                SendDataByte("\n".getBytes("GBK"));
                SendDataByte("********快销开单器  服务电话:12345678900*******\n".getBytes("GBK"));
                SendDataByte("\n\n\n".getBytes("GBK"));
                // Each copy ends by feeding paper with POS_Set_PrtAndFeedPaper(50) and then
                // sending Command.GS_V_m_n.
                SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(50));
                SendDataByte(Command.GS_V_m_n);
            }
            // After all copies, bytes 2 and 3 of the shared ESC_B_m_n array are set to 0x03 and
            // sent once, followed by a printer init.
            Command.ESC_B_m_n[2] = 0x03;
            Command.ESC_B_m_n[3] = 0x03;

            SendDataByte(Command.ESC_B_m_n);
            SendDataByte(Command.ESC_Init);
            Toast.makeText(this,"打印完成",Toast.LENGTH_SHORT).show();
            // Runs only if every GBK encoding succeeded; an UnsupportedEncodingException skips
            // both the toast and finish, leaving the screen open.
            finish();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //字符串拼接
    public String addSpace(String str,int totalLength){
        String returnStr=str;
        // Counts display width: a character for which baseApp.isChineseChar returns true adds 2
        // and any other adds 1. Counting stops once the width reaches totalLength.
        int strLength=0;
        String[] ss=str.split("");
        for (int i=1;i<ss.length;i++){
            if(baseApp.isChineseChar(ss[i])){
                strLength=strLength+2;
            }else {
                strLength=strLength+1;
            }
            if(strLength>=totalLength){
                break;
            }
        }

        // Pads with totalLength minus the counted width. A string already at or past totalLength
        // gets no padding and is never truncated.
        for (int j=0;j<totalLength-strLength;j++){
            returnStr=returnStr+" ";
        }
        return returnStr;
    }
}
