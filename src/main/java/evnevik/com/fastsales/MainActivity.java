/*
 * Home screen: a grid of fourteen icons whose tapped position opens a sales, stock, printing or
 * settings screen, several of them only after PrivilegeCheck returns "true" for a module code.
 * onCreate registers with BaseApplication, builds the grid, checks the warehouse settings in
 * "cksettings" and "logininfo", starts a paged download of the shipping list, and creates the
 * printer service when "print_one" is on. Replies to that download come back as messages to the
 * handler field, which stores each page in BaseSale.map and in list and requests the next page
 * until the reported page count is reached. The static printService is shared with other screens;
 * getBtStatus connects it to the stored device before screens that print, and onResume rebuilds it
 * or closes its socket. BACK must be pressed twice within 1.5 seconds to exit.
 */
package evnevik.com.fastsales;

import adapter.MainGridAdapger;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.PrintService;
import apputil.PrivilegeCheck;
import apputil.UpdateManager;

import calbevia.CalbeviaMain;

import calvatec.SprkSecond;

import interface_model.PrivilegeGet;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import labelprint.BarcodeLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import saleout.SaleOutInput;

import salequery.SaleQuery;

import shoukuan.ShoukuanMain;

import uimain.AppSettingTwo;
import uimain.ExchangeMain;
import uimain.KaidanMain;
import uimain.Pandian;
import uimain.PeisongMain;
import uimain.ResetPassWord;
import uimain.ReturnGoods;

public class MainActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * The grid listener's switch handles positions 0 to 13, one for each of these 14 drawables, so
     * the two must change together.
     */
    private int[] icon = {R.drawable.main_one, R.drawable.main_threeteen, R.drawable.main_three, R.drawable.calbevia
            , R.drawable.peisong, R.drawable.pandian
            , R.drawable.main_seven, R.drawable.main_two, R.drawable.main_eight, R.drawable.main_nine
            , R.drawable.exchange, R.drawable.resetpsd, R.drawable.main_ten, R.drawable.main_eleven};
    /**
     * Set by the first BACK press and cleared by a Timer 1500 ms later; a second press while it is
     * true exits.
     */
    boolean isExit = false;
    private Intent intent = null;
    /**
     * Static, so the instance outlives this activity and is reached from other screens; onResume,
     * connection and the settings tile replace or clear it.
     */
    public static PrintService printService;
    private SharedPreferences sp,loginInfoSp;
    BaseApplication application;
    BaseApp baseApp;
    private AppNet appNet;
    /**
     * iPageNum starts at 1 and rises after each successful page; iPageCount stays 0 until the
     * first successful reply supplies the totals.
     */
    int iPageNum=1,iPageCount,iRowCount;
    /**
     * Collects "cSNo : cSName" strings from every downloaded page, in arrival order.
     */
    ArrayList<String> list;
    private PrivilegeCheck privilegeCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast fails with ClassCastException unless the manifest's application class is
        // BaseApplication.
        application = (BaseApplication) MainActivity.this.getApplication();
        application.addActivity(this);
        baseApp = new BaseApp();
        // The handler field initializer ran when the activity was constructed, before onCreate, so
        // AppNet receives a non-null handler here.
        appNet=new AppNet(handler);
        list=new ArrayList<>();
        privilegeCheck=new PrivilegeCheck(this);
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支持BLE", Toast.LENGTH_SHORT).show();
        }
        init();
        // initSettins must precede connection, which reads sp; onResume also reads sp, and it runs
        // after onCreate, so sp is set by then.
        initSettins();
        // Starts the shipping-list download at page 1; later pages are requested from
        // handleMessage.
        initWuliu();
        connection();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no service, or with "print_one" off, a fresh PrintService is built; otherwise the
        // existing one has its socket closed, so getBtStatus reconnects it when a printing screen
        // is opened.
        if (printService == null || !sp.getBoolean("print_one", false)) {
            printService = new PrintService(MainActivity.this);
        } else {
            printService.closeSocket();
        }

    }

    public void init() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Bluetooth is switched on at startup whenever the device has an adapter.
            adapter.enable();
        }
        Log.i("ble检测", "ble:" + MainActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new MainGridAdapger(this, icon, null));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // PrivilegeCheck answers through this callback with the module code
                        // "XiaoShD" and action "New"; only the exact string "true" opens the
                        // screen, and any other value plays sound 2 and shows a no-permission
                        // toast.
                        privilegeCheck.getData(new PrivilegeGet() {
                            @Override
                            public void getPriviege(String cAuth) {
                                if(cAuth.equals("true")){
                                    // Connects the shared printer before opening a screen that can
                                    // print.
                                    getBtStatus();
                                    intent = new Intent(MainActivity.this, KaidanMain.class);
                                    startActivity(intent);
                                }else{
                                    baseApp.playMusic(MainActivity.this, 2);
                                    Toast.makeText(MainActivity.this,"无此权限",Toast.LENGTH_SHORT).show();
                                }
                            }
                        },"XiaoShD","New");
                        break;
                    case 1:
                        getBtStatus();
                        intent = new Intent(MainActivity.this, SaleQuery.class);
                        startActivity(intent);
                        break;
                    case 2:
                        privilegeCheck.getData(new PrivilegeGet() {
                            @Override
                            public void getPriviege(String cAuth) {
                                if(cAuth.equals("true")){
                                    getBtStatus();
                                    intent = new Intent(MainActivity.this, SaleOutInput.class);
                                    startActivity(intent);
                                }else{
                                    baseApp.playMusic(MainActivity.this, 2);
                                    Toast.makeText(MainActivity.this,"无此权限",Toast.LENGTH_SHORT).show();
                                }
                            }
                        },"ChuKD","New");
                        break;
                    case 3:
                        getBtStatus();
                        intent = new Intent(MainActivity.this, CalbeviaMain.class);
                        startActivity(intent);
                        break;
                    case 4:
                        getBtStatus();
                        intent = new Intent(MainActivity.this, PeisongMain.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(MainActivity.this, Pandian.class);
                        startActivity(intent);
                        break;
                    case 6:
                        privilegeCheck.getData(new PrivilegeGet() {
                            @Override
                            public void getPriviege(String cAuth) {
                                if(cAuth.equals("true")){
                                    intent = new Intent(MainActivity.this, SprkSecond.class);
                                    startActivity(intent);
                                }else{
                                    baseApp.playMusic(MainActivity.this, 2);
                                    Toast.makeText(MainActivity.this,"无此权限",Toast.LENGTH_SHORT).show();
                                }
                            }
                        },"RuKD","New");
                        break;
                    case 7:
                        privilegeCheck.getData(new PrivilegeGet() {
                            @Override
                            public void getPriviege(String cAuth) {
                                if(cAuth.equals("true")){
                                    intent = new Intent(MainActivity.this, ShoukuanMain.class);
                                    startActivity(intent);
                                }else{
                                    baseApp.playMusic(MainActivity.this, 2);
                                    Toast.makeText(MainActivity.this,"无此权限",Toast.LENGTH_SHORT).show();
                                }
                            }
                        },"ShouKD","New");
                        break;
                    case 8:
                        // Both buttons open BarcodeLabel and differ only in the printType extra
                        // they pass.
                        AlertDialog.Builder dialog=new AlertDialog.Builder(MainActivity.this);
                        dialog.setMessage("请选择打印类型！");
                        dialog.setTitle("提示");
                        dialog.setPositiveButton("标签打印", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent=new Intent(MainActivity.this, BarcodeLabel.class);
                                intent.putExtra("printType","2023");
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("条码打印", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent=new Intent(MainActivity.this, BarcodeLabel.class);
                                intent.putExtra("printType","2024");
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        // show() returns the built AlertDialog; turning off outside-touch cancel
                        // means a touch outside the dialog no longer closes it, so a choice is
                        // made with a button or BACK.
                        dialog.show().setCanceledOnTouchOutside(false);

                        break;
                    case 9:
                        intent = new Intent(MainActivity.this, ReturnGoods.class);
                        startActivity(intent);
                        break;
                    case 10:
                        // The exchange screen opens only while the "dj_eleven" setting is true;
                        // otherwise a toast asks for retail mode to be switched on.
                        if (sp.getBoolean("dj_eleven", false)) {
                            getBtStatus();
                            intent = new Intent(MainActivity.this, ExchangeMain.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, "请打开零售模式", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 11:
                        ResetPassWord resetDialog = new ResetPassWord(MainActivity.this, R.style.selectUserDialog);
                        resetDialog.show();
                        break;
                    case 12:
                        //系统设置
                        if(sp.getString("deviceAddr", "").equals("")){
                            // With no stored printer address, the shared service is dropped, so
                            // the next onResume builds a new PrintService.
                            printService=null;
                        }
                        intent = new Intent(MainActivity.this, AppSettingTwo.class);
                        startActivity(intent);
                        break;
                    case 13:
                        UpdateManager updateManager = new UpdateManager(MainActivity.this);
                        // Each tap builds a new UpdateManager and starts its download at once.
                        updateManager.downUpdateFile();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Requests one page of up to 200 shipping entries for the current iPageNum using the session
     * token. With 450 rows and 3 pages, calls go out for pages 1, 2 and 3, and after page 3
     * iPageNum becomes 4, which is past iPageCount, so paging stops.
     */
    public void initWuliu(){
        JSONObject json=new JSONObject();
        try {
            json.put("strCompToken",baseApp.UserSession);
            json.put("iQueryType", 0);
            json.put("strCondition", "");
            json.put("iPerPageRow", 200);
            json.put("iPageNum", iPageNum);
            json.put("strToken","");
            appNet.requestNet(json, "GetShipingList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initSettins(){
        sp = getSharedPreferences("cksettings", 0);
        loginInfoSp=getSharedPreferences("logininfo",0);
        // A missing default warehouse sends the user to settings first; otherwise, a stored
        // "depno" that is non-empty and differs from BaseApp.DEPNO means another account logged
        // in, which also sends the user to settings.
        if (sp.getString("outNo", "").equals("")) {
            Toast.makeText(MainActivity.this, "请先设置默认仓库", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MainActivity.this, AppSettingTwo.class);
            startActivity(intent);
        } else if (!loginInfoSp.getString("depno","").equals("")&&!loginInfoSp.getString("depno","").equals(BaseApp.DEPNO)) {
            Toast.makeText(MainActivity.this, "账号已切换，请先设置仓库", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MainActivity.this, AppSettingTwo.class);
            startActivity(intent);
        }
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with AppNet.strWhat are handled, and their obj is cast to String;
            // other what values are ignored.
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String)msg.obj;
                    Log.i("str", "" + str);
                    // "0000" shows a check-network toast and "0001" opens the login screen;
                    // neither branch requests more pages.
                    if (str.equals("0000")) {
                        Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(MainActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent  intent=new Intent(MainActivity.this, LoginActiity.class);
                        startActivity(intent);
                    }else if (str.contains("网络状态")) {
                        baseApp.showToast(MainActivity.this, str);
                    } else {
                        // The flag from readJsonResult picks the success branch, and getJson
                        // supplies the object read, used for both the rows and strMsg.
                        boolean flag = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (flag) {
                            // Totals are read only from the first successful page, because
                            // iPageCount is 0 only until then.
                            if(iPageCount==0){
                                iPageCount = json.getInt("iPageCount");//总页数
                                iRowCount=json.getInt("iRowCount");//总行数
                                Log.i(BaseApp.INFOTAG+"物流总行数",iRowCount+"  总页数"+iPageCount);
                            }
                            JSONArray jsonArray = json.getJSONArray("jsonShips");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                // A repeated cSNo overwrites its name in the map, while list still
                                // gains a second entry.
                                BaseSale.map.put(job.getString("cSNo"), job.getString("cSName"));
                                list.add(job.getString("cSNo")+" : "+job.getString("cSName"));
                            }
                            iPageNum++;
                            if(iPageNum<=iPageCount){
                                initWuliu();
                            }
                        } else {
                            // A failed reply stops paging, because initWuliu is not called again;
                            // "登录超时" (login timeout) gets its own toast.
                            Log.i(BaseApp.INFOTAG+"获得物流信息","strMsg"+json.getString("strMsg"));
                            if (json.getString("strMsg").equals("登录超时")) {
                                Toast.makeText(MainActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, "获得物流信息失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a null obj ends handling of this message without a toast
                    // and also stops paging.
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    };
    private void connection() {
        // The printer service is created at startup only when "print_one" is on; onResume covers
        // the other cases.
        if (sp.getBoolean("print_one", false)) {
            printService = new PrintService(MainActivity.this);
        }
    }

    public void getBtStatus() {
        // The empty first branch makes this do nothing unless a service exists and "print_one" is
        // on; then it connects to the stored "deviceAddr", which is empty if none was saved.
        if (printService == null || !sp.getBoolean("print_one", false)) {
        } else {
            printService.createSocket(sp.getString("deviceAddr", ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The toast text means "press once more to exit".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了“返回键”
            if (!isExit) {
                isExit = true;
                Toast.makeText(MainActivity.this, "在按一次退出程序", Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                // The TimerTask runs on the Timer's own thread and only resets the flag, so a
                // second press later than 1500 ms starts the cycle again.
                timer.schedule(new TimerTask() {

                    public void run() {
                        isExit = false;
                    }
                }, 1500);
            } else {

                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                if (adapter != null) {
                    // Exit switches Bluetooth off before calling application.onTerminate.
                    adapter.disable();
                }
                application.onTerminate();
            }
            return true;
        }
        // BACK is always consumed, so it never finishes the activity by default. Other keys get
        // the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
