/*
 * Runs a four-tab settings screen: a depot tab, two groups of on/off switches, and printer
 * options, all kept in the "cksettings" preferences file. onCreate first binds the views and
 * listeners (init), then loads the stored values into the state arrays and widgets (initView),
 * then fills the four spinners either from a cached depot JSON list or from a network reply
 * delivered to handler. The switch, checkbox and spinner callbacks keep dj_state, yj_state,
 * print_state and the four spinner indices in step with the screen. submit writes everything back
 * in one commit. actionBack, also reached by the Back key, decides whether to save, discard, or
 * refuse to leave while no depot is set.
 */
package uimain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.DeviceListAcitivity;
import apputil.PrintService;

import dialog.PasswordCheck;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.OpenOrClose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingTwo extends Activity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener{
    BaseApplication application;
    BaseApp baseApp;
    ProgressDialog progressDialog;
    AppNet appNet;
    SharedPreferences sp;
    SharedPreferences loginInfoSp;
    TextView fanhui,yj_six;
    TextView save,save_tv;
    EditText yj_four,print_count,printHead,name,phone,address;
    Switch dj_one,dj_two,dj_three,dj_four,dj_five,dj_six,dj_seven,dj_eight,dj_nine,dj_ten,dj_eleven,dj_twelve,dj_thirteen,dj_sixteen,dj_fiveteen,dj_seventeen,dj_eighteen,dj_nineteen,dj_twenty,dj_twenty_one;
    Switch yj_one,yj_two,yj_three,yj_five,yj_seven,yj_eight,yj_nine;
    Switch print_one;
    /**
     * One slot per dj switch, in the order the switches are declared; index 13 holds dj_sixteen
     * and index 14 holds dj_fiveteen, so the slot number does not follow the name. The preference
     * keys use the switch names, not the slot numbers.
     */
    boolean [] dj_state=new boolean[20];
    /**
     * Slots 0–3 and 5–7 mirror the yj switches. Slot 4 belongs to the yj_six text toggle, which is
     * changed only through the password dialog. yj_four is free text and has no slot.
     */
    boolean [] yj_state=new boolean[8];
    boolean [] print_state=new boolean[1];
    /**
     * True at start and after a failed depot fetch, false once a depot reply has been processed.
     * When depot validation fails, actionBack lets the screen close only while this is true.
     */
    boolean checkResult;
    LinearLayout ck_ll,print_ll;
    ScrollView dj_ll,yj_ll;
    RadioButton setting_one,setting_two,setting_three,setting_four;
    private Button textPrint;
    RadioGroup tab_rg;
    String dataStr;
    String doutStr,secondStr,bendiStr,tuiStr;
    Spinner out_spinner,tui_spinner,song_spinner,bendi_spinner;
    /**
     * Parallel arrays in which index 0 is a placeholder (number "0", prompt text), so spinner
     * position p maps to JSON element p-1. The cLocal arrays hold only the depots whose cDepNo
     * equals BaseApp.DEPNO.
     */
    String [] cName,cNo,cLocalName,cLocalNo,cDepNo,cLocalDepNo;
    ArrayAdapter<String> adapter_one, adapter_two,adapter_three,adapter_bendi;
    private PrintService printService;
    /**
     * Spinner positions into the arrays above; 0 means the placeholder is still selected, which
     * checkData treats as no choice made.
     */
    int outIndex,songIndex,bendiIndex,tuiIndex;
    CheckBox cb_one,cb_two;
    boolean checkSave;

    public enum PrintType
    {
        PRINT58,PRINT80
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstwo);
        checkResult=true;
        checkSave=false;
        application=(BaseApplication) getApplication();
        application.addActivity(this);
        baseApp=new BaseApp();
        progressDialog=new ProgressDialog(this);
        // The order matters: init must bind the views and attach the listeners before initView
        // pushes stored values into them, and initData reads sp, which initView assigns.
        init();
        initView();
        initData();
    }

    public void init(){
        fanhui=(TextView) findViewById(R.id.fanhui);
        save=(TextView) findViewById(R.id.save);
        tab_rg=(RadioGroup) findViewById(R.id.tab_rg);
        setting_one=(RadioButton) findViewById(R.id.setting_one);
        setting_two=(RadioButton) findViewById(R.id.setting_two);
        setting_three=(RadioButton) findViewById(R.id.setting_three);
        setting_four=(RadioButton) findViewById(R.id.setting_four);
        ck_ll=(LinearLayout) findViewById(R.id.ck_ll);
        dj_ll=(ScrollView) findViewById(R.id.dj_ll);
        yj_ll=(ScrollView) findViewById(R.id.yj_ll);
        print_ll=(LinearLayout) findViewById(R.id.print_ll);
        out_spinner=(Spinner) findViewById(R.id.out_spinner);
        tui_spinner=(Spinner) findViewById(R.id.tui_spinner);
        song_spinner=(Spinner) findViewById(R.id.song_spinner);
        bendi_spinner=(Spinner) findViewById(R.id.bendi_spinner);
        dj_one=(Switch) findViewById(R.id.dj_one);
        dj_two=(Switch) findViewById(R.id.dj_two);
        dj_three=(Switch) findViewById(R.id.dj_three);
        dj_four=(Switch) findViewById(R.id.dj_four);
        dj_five=(Switch) findViewById(R.id.dj_five);
        dj_six=(Switch) findViewById(R.id.dj_six);
        dj_seven=(Switch) findViewById(R.id.dj_seven);
        dj_eight=(Switch) findViewById(R.id.dj_eight);
        dj_nine=(Switch) findViewById(R.id.dj_nine);
        dj_ten=(Switch) findViewById(R.id.dj_ten);
        dj_eleven=(Switch) findViewById(R.id.dj_eleven);
        dj_twelve=(Switch) findViewById(R.id.dj_twelve);
        dj_thirteen=(Switch) findViewById(R.id.dj_thirteen);
        dj_sixteen=(Switch) findViewById(R.id.dj_sixteen);
        dj_fiveteen=(Switch) findViewById(R.id.dj_fiveteen);
        dj_seventeen=(Switch) findViewById(R.id.dj_seventeen);
        dj_eighteen=(Switch) findViewById(R.id.dj_eighteen);
        dj_nineteen=(Switch) findViewById(R.id.dj_nineteen);
        dj_twenty=(Switch) findViewById(R.id.dj_twenty);
        dj_twenty_one=(Switch) findViewById(R.id.dj_twenty_one);
        yj_one=(Switch) findViewById(R.id.yj_one);
        yj_two=(Switch) findViewById(R.id.yj_two);
        yj_three=(Switch) findViewById(R.id.yj_three);
        yj_five=(Switch) findViewById(R.id.yj_five);
        yj_seven=(Switch) findViewById(R.id.yj_seven);
        yj_eight=(Switch) findViewById(R.id.yj_eight);
        yj_nine=(Switch) findViewById(R.id.yj_nine);
        yj_six=(TextView) findViewById(R.id.yj_six);
        yj_four=(EditText) findViewById(R.id.yj_four);
        print_one=(Switch) findViewById(R.id.print_one);
        print_count=(EditText) findViewById(R.id.print_count);
        printHead=(EditText) findViewById(R.id.printHead);
        cb_one=(CheckBox) findViewById(R.id.print_type_one);
        cb_two=(CheckBox) findViewById(R.id.print_type_two);
        phone=(EditText) findViewById(R.id.phone);
        name=(EditText) findViewById(R.id.name);
        address=(EditText) findViewById(R.id.address);
        textPrint = (Button) findViewById(R.id.printTest);
        // The test button toggles a printer connection. A press with no open service creates one
        // and opens a socket to the stored deviceAddr (an empty string if none is stored); the
        // next press closes it and drops the reference. The BLE toast only reports support and
        // does not stop the connection attempt.
        textPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(AppSettingTwo.this, "不支持蓝牙", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(AppSettingTwo.this, "支持BLE", Toast.LENGTH_SHORT).show();
                }

                // A non-null printService means a socket from an earlier press is still open, so
                // this press closes it instead of opening another.
                if (printService!=null){
                    printService.closeSocket();
                    printService=null;
                }else{
                    printService = new PrintService(AppSettingTwo.this);
                    printService.createSocket(sp.getString("deviceAddr",""));
                }



            }
        });
        fanhui.setOnClickListener(this);
        save.setOnClickListener(this);
        dj_one.setOnCheckedChangeListener(this);
        dj_two.setOnCheckedChangeListener(this);
        dj_three.setOnCheckedChangeListener(this);
        dj_four.setOnCheckedChangeListener(this);
        dj_five.setOnCheckedChangeListener(this);
        dj_six.setOnCheckedChangeListener(this);
        dj_seven.setOnCheckedChangeListener(this);
        dj_eight.setOnCheckedChangeListener(this);
        dj_nine.setOnCheckedChangeListener(this);
        dj_ten.setOnCheckedChangeListener(this);
        dj_eleven.setOnCheckedChangeListener(this);
        dj_twelve.setOnCheckedChangeListener(this);
        dj_thirteen.setOnCheckedChangeListener(this);
        dj_sixteen.setOnCheckedChangeListener(this);
        dj_fiveteen.setOnCheckedChangeListener(this);
        dj_seventeen.setOnCheckedChangeListener(this);
        dj_eighteen.setOnCheckedChangeListener(this);
        dj_nineteen.setOnCheckedChangeListener(this);
        dj_twenty.setOnCheckedChangeListener(this);
        dj_twenty_one.setOnCheckedChangeListener(this);
        yj_one.setOnCheckedChangeListener(this);
        yj_two.setOnCheckedChangeListener(this);
        yj_three.setOnCheckedChangeListener(this);
        yj_five.setOnCheckedChangeListener(this);
        yj_seven.setOnCheckedChangeListener(this);
        yj_eight.setOnCheckedChangeListener(this);
        yj_nine.setOnCheckedChangeListener(this);
        print_one.setOnCheckedChangeListener(this);
        // Both print-type checkboxes get two listeners. The check-change listener keeps exactly
        // one of them checked; the click listener opens the device list screen.
        cb_one.setOnCheckedChangeListener(this);
        cb_two.setOnCheckedChangeListener(this);
        out_spinner.setOnItemSelectedListener(this);
        tui_spinner.setOnItemSelectedListener(this);
        song_spinner.setOnItemSelectedListener(this);
        bendi_spinner.setOnItemSelectedListener(this);
        cb_one.setOnClickListener(this);
        cb_two.setOnClickListener(this);
        // yj_six is a text label, not a Switch. Its state can change only after the PasswordCheck
        // dialog calls open(), which flips the label between "打开" (slot 4 true) and "关闭" (slot 4
        // false); close() leaves everything unchanged.
        yj_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordCheck dialog1=new PasswordCheck(AppSettingTwo.this, R.style.transportDialog, new OpenOrClose() {
                    @Override
                    public void open() {
                        if (yj_six.getText().toString().equals("打开")){
                            yj_six.setText("关闭");
                            yj_state[4]=false;
                        }else{
                            yj_six.setText("打开");
                            yj_state[4]=true;
                        }
                    }

                    @Override
                    public void close() {

                    }
                });
                dialog1.show();
            }
        });
    }



    public void initView(){
        // Leaving the depot tab runs checkData while the depot panel is still visible. On failure
        // the code re-checks setting_one, which fires this listener again with the setting_one
        // case and shows the depot panel back.
        tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("checkedId","d "+checkedId);
                switch (checkedId){
                    case R.id.setting_one:
                        ck_ll.setVisibility(View.VISIBLE);
                        dj_ll.setVisibility(View.GONE);
                        yj_ll.setVisibility(View.GONE);
                        print_ll.setVisibility(View.GONE);
                        break;
                    case R.id.setting_two:
                        if (checkData()){
                            ck_ll.setVisibility(View.GONE);
                            dj_ll.setVisibility(View.VISIBLE);
                            yj_ll.setVisibility(View.GONE);
                            print_ll.setVisibility(View.GONE);
                        }else{
                            setting_one.setChecked(true);
                        }
                        break;
                    case R.id.setting_three:
                        if (checkData()){
                            ck_ll.setVisibility(View.GONE);
                            dj_ll.setVisibility(View.GONE);
                            yj_ll.setVisibility(View.VISIBLE);
                            print_ll.setVisibility(View.GONE);
                        }else{
                            setting_one.setChecked(true);
                        }
                        break;
                    case R.id.setting_four:
                        if (checkData()){
                            ck_ll.setVisibility(View.GONE);
                            dj_ll.setVisibility(View.GONE);
                            yj_ll.setVisibility(View.GONE);
                            print_ll.setVisibility(View.VISIBLE);
                        }else{
                            setting_one.setChecked(true);
                        }
                        break;
                }
            }
        });
        // This is checked after the listener is attached, so the setting_one branch runs and only
        // the depot panel shows at start; that branch never calls checkData.
        setting_one.setChecked(true);
        sp=getSharedPreferences("cksettings",Context.MODE_PRIVATE);
        loginInfoSp=getSharedPreferences("logininfo",Context.MODE_PRIVATE);
        // Saved depot numbers default to "0", which matches the placeholder cNo[0]. With no saved
        // choice, showDepot therefore resolves the index to 0.
        doutStr=sp.getString("outNo","0");
        tuiStr=sp.getString("tuiNo","0");
        secondStr=sp.getString("songNo","0");
        bendiStr=sp.getString("bendiNo","0");
        Log.e("bendiStr","str:"+bendiStr);
        dj_state[0]=sp.getBoolean("dj_one",false);
        dj_state[1]=sp.getBoolean("dj_two",false);
        dj_state[2]=sp.getBoolean("dj_three",false);
        dj_state[3]=sp.getBoolean("dj_four",false);
        dj_state[4]=sp.getBoolean("dj_five",false);
        dj_state[5]=sp.getBoolean("dj_six",false);
        dj_state[6]=sp.getBoolean("dj_seven",false);
        dj_state[7]=sp.getBoolean("dj_eight",false);
        dj_state[8]=sp.getBoolean("dj_nine",false);
        dj_state[9]=sp.getBoolean("dj_ten",false);
        dj_state[10]=sp.getBoolean("dj_eleven",false);
        dj_state[11]=sp.getBoolean("dj_twelve",false);
        dj_state[12]=sp.getBoolean("dj_thirteen",false);
        dj_state[13]=sp.getBoolean("dj_sixteen",false);
        dj_state[14]=sp.getBoolean("dj_fiveteen",false);
        dj_state[15]=sp.getBoolean("dj_seventeen",false);
        dj_state[16]=sp.getBoolean("dj_eighteen",false);
        dj_state[17]=sp.getBoolean("dj_nineteen",false);
        dj_state[18]=sp.getBoolean("dj_twenty",false);
        dj_state[19]=sp.getBoolean("dj_twenty_one",false);
        // The defaults are not uniform: yj_one, yj_two and yj_nine start on when no value is
        // stored, and every other flag starts off.
        yj_state[0]=sp.getBoolean("yj_one",true);
        yj_state[1]=sp.getBoolean("yj_two",true);
        yj_state[2]=sp.getBoolean("yj_three",false);
        yj_state[3]=sp.getBoolean("yj_five",false);
        yj_state[4]=sp.getBoolean("yj_six",false);
        yj_state[5]=sp.getBoolean("yj_seven",false);
        yj_state[6]=sp.getBoolean("yj_eight",false);
        yj_state[7]=sp.getBoolean("yj_nine",true);
        // The yj_six label is set from the stored slot 4 value, because open() decides which way
        // to flip by reading the label text.
        if (yj_state[4]){
            yj_six.setText("打开");
        }else{
            yj_six.setText("关闭");
        }
        yj_four.setText(sp.getString("yj_four","135"));
        print_state[0]=sp.getBoolean("print_one",false);
        // Only the exact value "58mm" selects cb_two; any other stored value selects cb_one. Since
        // the listeners are already attached, setChecked runs onCheckedChanged, which unchecks the
        // other box.
        String printType=sp.getString("print_type","58mm");
        printHead.setText(sp.getString("printHead",""));
        if (printType.equals("58mm")){
            cb_two.setChecked(true);
        }else{
            cb_one.setChecked(true);
        }
        phone.setText(sp.getString("phone",""));
        name.setText(sp.getString("name",""));
        address.setText(sp.getString("address",""));
        // The stored count is an int, default 1, shown as text. The numeric input type limits
        // typing but does not stop an empty field, which submit catches.
        print_count.setText(""+sp.getInt("printCount",1));
        print_count.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The check-change listeners are already attached, so each setChecked that changes a
        // switch also runs onCheckedChanged and writes the same value back into its slot.
        dj_one.setChecked(dj_state[0]);
        dj_two.setChecked(dj_state[1]);
        dj_three.setChecked(dj_state[2]);
        dj_four.setChecked(dj_state[3]);
        dj_five.setChecked(dj_state[4]);
        dj_six.setChecked(dj_state[5]);
        dj_seven.setChecked(dj_state[6]);
        dj_eight.setChecked(dj_state[7]);
        dj_nine.setChecked(dj_state[8]);
        dj_ten.setChecked(dj_state[9]);
        dj_eleven.setChecked(dj_state[10]);
        dj_twelve.setChecked(dj_state[11]);
        dj_thirteen.setChecked(dj_state[12]);
        dj_sixteen.setChecked(dj_state[13]);
        dj_fiveteen.setChecked(dj_state[14]);
        dj_seventeen.setChecked(dj_state[15]);
        dj_eighteen.setChecked(dj_state[16]);
        dj_nineteen.setChecked(dj_state[17]);
        dj_twenty.setChecked(dj_state[18]);
        dj_twenty_one.setChecked(dj_state[19]);
        yj_one.setChecked(yj_state[0]);
        yj_two.setChecked(yj_state[1]);
        yj_three.setChecked(yj_state[2]);
        yj_five.setChecked(yj_state[3]);
        yj_seven.setChecked(yj_state[5]);
        yj_eight.setChecked(yj_state[6]);
        yj_nine.setChecked(yj_state[7]);
        print_one.setChecked(print_state[0]);
    }

    public void initData(){
        // A non-empty cached "jsonDepots" string is parsed and shown without any network call.
        // Only an empty cache starts the GetDepotList request, whose reply reaches handler. A
        // parse error is only logged, and the spinners then get no adapters.
        String arrayStr=sp.getString("jsonDepots","");
        if (!arrayStr.equals("")){
            JSONArray array= null;
            try {
                array = new JSONArray(arrayStr);
                showDepot(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
            progressDialog.setMessage("正在获取信息...");
            progressDialog.setCanceledOnTouchOutside(false);//点击进度条以外部分，不消失
            // Shown before the request so the screen cannot be used until handler dismisses it.
            // Touching outside the dialog does not close it; actionBack does.
            progressDialog.show();
            // AppNet is given this activity's handler, so its result comes back as a Message with
            // what == AppNet.strWhat.
            appNet=new AppNet(handler);
            JSONObject json=new JSONObject();
            try {
                json.put("strCompToken",BaseApp.UserSession);
                json.put("strDepNo",BaseApp.DEPNO);
                json.put("iLoadType",2);
                json.put("strToken","");
                appNet.requestNet(json,"GetDepotList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates only while the depot panel is visible; on any other tab it returns true. For
     * example, with outIndex 2 and tuiIndex 0 it shows a toast and returns false, because any
     * index of 0 means that spinner is still on the placeholder.
     */
    public boolean checkData(){
        boolean check=true;
        if (ck_ll.getVisibility()==View.VISIBLE){
            if (outIndex==0||tuiIndex==0||songIndex==0||bendiIndex==0){
                Toast.makeText(this,"请选择仓库...",Toast.LENGTH_SHORT).show();
                check=false;
            }
        }
        return check;
    }

    /**
     * Collects every setting in one editor and commits only at the end. The early returns for a
     * bad print count or a missing printer leave the stored file unchanged. cLocal arrays are used
     * for the bendi index, and the shared arrays are used for the other three.
     */
    public void submit(final boolean checkExit){
        SharedPreferences.Editor editor=sp.edit();
        SharedPreferences.Editor loginInfoEditor=loginInfoSp.edit();
        try {
            editor.putString("outDepNo",cDepNo[outIndex]);
            editor.putString("outName",cName[outIndex]);
            editor.putString("outNo",cNo[outIndex]);
            editor.putString("tuiDepNo",cDepNo[tuiIndex]);
            editor.putString("tuiName",cName[tuiIndex]);
            editor.putString("tuiNo",cNo[tuiIndex]);
            editor.putString("songDepNo",cDepNo[songIndex]);
            editor.putString("songName",cName[songIndex]);
            editor.putString("songNo",cNo[songIndex]);
            editor.putString("bendiDepNo",cLocalDepNo[bendiIndex]);
            editor.putString("bendiName",cLocalName[bendiIndex]);
            editor.putString("bendiNo",cLocalNo[bendiIndex]);
            editor.putBoolean("dj_one",dj_state[0]);
            editor.putBoolean("dj_two",dj_state[1]);
            editor.putBoolean("dj_three",dj_state[2]);
            editor.putBoolean("dj_four",dj_state[3]);
            editor.putBoolean("dj_five",dj_state[4]);
            editor.putBoolean("dj_six",dj_state[5]);
            editor.putBoolean("dj_seven",dj_state[6]);
            editor.putBoolean("dj_eight",dj_state[7]);
            editor.putBoolean("dj_nine",dj_state[8]);
            editor.putBoolean("dj_ten",dj_state[9]);
            editor.putBoolean("dj_eleven",dj_state[10]);
            editor.putBoolean("dj_twelve",dj_state[11]);
            editor.putBoolean("dj_thirteen",dj_state[12]);
            editor.putBoolean("dj_sixteen",dj_state[13]);
            editor.putBoolean("dj_fiveteen",dj_state[14]);
            editor.putBoolean("dj_seventeen",dj_state[15]);
            editor.putBoolean("dj_eighteen",dj_state[16]);
            editor.putBoolean("dj_nineteen",dj_state[17]);
            editor.putBoolean("dj_twenty",dj_state[18]);
            editor.putBoolean("dj_twenty_one",dj_state[19]);
            editor.putBoolean("yj_one",yj_state[0]);
            editor.putBoolean("yj_two",yj_state[1]);
            editor.putBoolean("yj_three",yj_state[2]);
            editor.putBoolean("yj_five",yj_state[3]);
            editor.putBoolean("yj_six",yj_state[4]);
            editor.putBoolean("yj_seven",yj_state[5]);
            editor.putBoolean("yj_eight",yj_state[6]);
            editor.putBoolean("yj_nine",yj_state[7]);
            editor.putString("yj_four",yj_four.getText().toString());
            editor.putBoolean("print_one",print_state[0]);
            // An empty or non-numeric field, or one past int range such as "99999999999", throws
            // NumberFormatException, which is caught below with a format toast. "0" or a negative
            // value parses but is refused here; "3" is stored as 3.
            int printCount=Integer.parseInt(print_count.getText().toString());
            if (printCount<=0){
                Toast.makeText(this,"不得小于0",Toast.LENGTH_SHORT).show();
                return;
            }else{
                editor.putInt("printCount",printCount);
            }
            // cb_two maps to "58mm" and anything else to "80mm", the reverse of the lookup in
            // initView.
            if (cb_two.isChecked()){
                editor.putString("print_type","58mm");
            }else{
                editor.putString("print_type","80mm");
            }
            editor.putString("printHead",printHead.getText().toString());
            editor.putString("phone",phone.getText().toString());
            editor.putString("name",name.getText().toString());
            editor.putString("address",address.getText().toString());
            // deviceAddr is not written by this class; it is read from the stored file. The
            // uncommitted editor values are not visible through sp.
            sp=getSharedPreferences("cksettings",Context.MODE_PRIVATE);
            // A missing printer blocks saving only when print_one is on.
            if (sp.getString("deviceAddr","").equals("")&&print_state[0]){
                Toast.makeText(this,"请设置默认打印机...",Toast.LENGTH_SHORT).show();
                return;
            }
            editor.commit();
            // Written only after the settings commit, so the login-info depot number changes only
            // on a successful save.
            loginInfoEditor.putString("depno",BaseApp.DEPNO);
            loginInfoEditor.commit();
            Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
            // The activity closes only on a successful save; every failure path leaves the screen
            // open.
            finish();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this,"输入的格式有错误",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each widget id to its state slot. yj_six has no case because it is a TextView
        // updated by the password dialog instead.
        switch (buttonView.getId()){

            case R.id.dj_one:
                dj_state[0]=isChecked;
                break;
            case R.id.dj_two:
                dj_state[1]=isChecked;
                break;
            case R.id.dj_three:
                dj_state[2]=isChecked;
                break;
            case R.id.dj_four:
                dj_state[3]=isChecked;
                break;
            case R.id.dj_five:
                dj_state[4]=isChecked;
                break;
            case R.id.dj_six:
                dj_state[5]=isChecked;
                break;
            case R.id.dj_seven:
                dj_state[6]=isChecked;
                break;
            case R.id.dj_eight:
                dj_state[7]=isChecked;
                break;
            case R.id.dj_nine:
                dj_state[8]=isChecked;
                break;
            case R.id.dj_ten:
                dj_state[9]=isChecked;
                break;
            case R.id.dj_eleven:
                dj_state[10]=isChecked;
                break;
            case R.id.dj_twelve:
                dj_state[11]=isChecked;
                break;
            case R.id.dj_thirteen:
                dj_state[12]=isChecked;
                break;
            case R.id.dj_sixteen:
                dj_state[13]=isChecked;
                break;
            case R.id.dj_fiveteen:
                dj_state[14]=isChecked;
                break;
            case R.id.dj_seventeen:
                dj_state[15]=isChecked;
                break;
            case R.id.dj_eighteen:
                dj_state[16]=isChecked;
                break;
            case R.id.dj_nineteen:
                dj_state[17]=isChecked;
                break;
            case R.id.dj_twenty:
                dj_state[18]=isChecked;
                break;
            case R.id.dj_twenty_one:
                dj_state[19]=isChecked;
                break;
            case R.id.yj_one:
                yj_state[0]=isChecked;
                break;
            case R.id.yj_two:
                yj_state[1]=isChecked;
                break;
            case R.id.yj_three:
                yj_state[2]=isChecked;
                break;
            case R.id.yj_five:
                yj_state[3]=isChecked;
                break;
            case R.id.yj_seven:
                yj_state[5]=isChecked;
                break;
            case R.id.yj_eight:
                yj_state[6]=isChecked;
                break;
            case R.id.yj_nine:
                yj_state[7]=isChecked;
                break;
            case R.id.print_one:
                print_state[0]=isChecked;
                break;
            // Keeps the two print-type boxes mutually exclusive: checking one unchecks the other,
            // and unchecking one checks the other. The nested setChecked re-enters this method
            // once, and the chain stops because CompoundButton fires no event when the value is
            // unchanged.
            case R.id.print_type_one:

                if (isChecked){
                    cb_two.setChecked(false);
                }else{
                    cb_two.setChecked(true);
                }
                break;
            case R.id.print_type_two:
                if (isChecked){
                    cb_one.setChecked(false);
                }else{
                    cb_one.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records only the selected position; the matching number and name are looked up from the
        // arrays in submit. The setSelection calls in showDepot also arrive here, and
        // onNothingSelected leaves the last index in place.
        switch (parent.getId()){
            case R.id.tui_spinner:
                tuiIndex=position;
                break;
            case R.id.out_spinner:
                outIndex=position;
                break;
            case R.id.song_spinner:
                songIndex=position;
                break;
            case R.id.bendi_spinner:
                bendiIndex=position;
                break;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * that thread and can touch the views. Other message codes are ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==AppNet.strWhat){
                // Dismissed before the result is examined, so the dialog goes away on success,
                // failure and parse errors alike.
                progressDialog.dismiss();
                try {
                    String str=(String)msg.obj;
                    Log.e("str","str  "+str);
                    // The reply "0000" is treated as a failed request. checkResult stays true, so
                    // actionBack can still close the screen without a depot.
                    if (str.equals("0000")){
                        checkResult=true;
                        Toast.makeText(AppSettingTwo.this,"获取信息失败",Toast.LENGTH_SHORT).show();
                    }else{
                        checkResult=false;
                        // readJsonResult reports success; getJson then returns the parsed reply,
                        // which is read for the depot list or for strMsg.
                        boolean sign=baseApp.readJsonResult(str);
                        JSONObject json=baseApp.getJson();
                        if (sign){
                            JSONArray array=json.getJSONArray("jsonDepots");
                            showDepot(array);
                            SharedPreferences.Editor editor=sp.edit();
                            // Caching the array means the next opening of this screen takes the
                            // no-network branch in initData.
                            editor.putString("jsonDepots",array.toString());
                            editor.commit();
                        }else{
                            Log.i(BaseApp.INFOTAG+"获得分店信息",json.getString("strMsg"));
                            // Only this exact message sends the user to the login screen and
                            // closes this one; any other failure only shows a toast.
                            if(json.getString("strMsg").equals("登录超时")){
                                Toast.makeText(AppSettingTwo.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AppSettingTwo.this, LoginActiity.class);
                                startActivity(intent);
                                AppSettingTwo.this.finish();
                            }else{
                                Toast.makeText(AppSettingTwo.this,"获得失败，请稍后再试！",Toast.LENGTH_SHORT).show();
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
     * Builds the depot arrays with the placeholder at index 0, so JSON element i lands at index
     * i+1. For example, two depots of which one has cDepNo equal to BaseApp.DEPNO give cName a
     * length of 3 and cLocalName a length of 2.
     */
    public void showDepot(JSONArray array){
        try {
            JSONArray localArray=new JSONArray();
            JSONObject depsJson;
            int totalDep=array.length();
            cDepNo=new String[totalDep+1];
            cName=new String[totalDep+1];
            cNo=new String[totalDep+1];
            cDepNo[0]="0";
            cName[0]="请选择：";
            cNo[0]="0";
            for (int i=0;i<totalDep;i++){
                depsJson=array.getJSONObject(i);
                cNo[i+1]=depsJson.getString("cNo");
                cName[i+1]=depsJson.getString("cName");
                cDepNo[i+1]=depsJson.getString("cDepNo");
                if (depsJson.getString("cDepNo").equals(BaseApp.DEPNO)){
                    localArray.put(depsJson);
                }
            }
            // Turns the saved depot numbers back into spinner positions. The loop does not stop at
            // a match, so with duplicate cNo values the last one wins. With no match the index
            // keeps its previous value, which starts at 0.
            for (int i=0;i<cNo.length;i++){
                if (doutStr.equals(cNo[i])){
                    outIndex=i;
                }
                if (tuiStr.equals(cNo[i])){
                    tuiIndex=i;
                }
                if (secondStr.equals(cNo[i])){
                    songIndex=i;
                }
            }

            int total=localArray.length();
            cLocalDepNo=new String[total+1];
            cLocalName=new String[total+1];
            cLocalNo=new String[total+1];
            cLocalDepNo[0]="0";
            cLocalName[0]="请选择：";
            cLocalNo[0]="0";
            for (int i=0;i<total;i++){
                depsJson=localArray.getJSONObject(i);
                cLocalNo[i+1]=depsJson.getString("cNo");
                cLocalName[i+1]=depsJson.getString("cName");
                cLocalDepNo[i+1]=depsJson.getString("cDepNo");
            }
            for (int i=0;i<cLocalNo.length;i++){
                if (bendiStr.equals(cLocalNo[i])){
                    bendiIndex=i;
                }
            }
            // Adapters are created only on the first call; later calls notify the existing
            // adapters instead.
            if (adapter_one==null){
                adapter_one= new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item, cName);
                out_spinner.setAdapter(adapter_one);
                adapter_two= new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item, cName);
                tui_spinner.setAdapter(adapter_two);
                adapter_three=new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,cName);
                song_spinner.setAdapter(adapter_three);
                adapter_bendi=new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,cLocalName);
                bendi_spinner.setAdapter(adapter_bendi);
            }else{
                adapter_one.notifyDataSetChanged();
                adapter_two.notifyDataSetChanged();
                adapter_three.notifyDataSetChanged();
                adapter_bendi.notifyDataSetChanged();
            }
            // Restores the saved choices on screen; each call also reaches onItemSelected with the
            // same position.
            out_spinner.setSelection(outIndex);
            tui_spinner.setSelection(tuiIndex);
            song_spinner.setSelection(songIndex);
            bendi_spinner.setSelection(bendiIndex);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Save always calls actionSave with true. fanhui goes through the same back logic as the
        // Back key.
        switch (v.getId()){
            case R.id.fanhui:
                actionBack();
                break;
            case R.id.save:
                actionSave(true);
                break;
            // A click toggles the box before this runs, so clicking an already checked box first
            // unchecks it and checks the other one. Re-checking it here restores the clicked box,
            // so it always ends up selected while the device list opens.
            case R.id.print_type_two:
                Intent intent=new Intent(this,DeviceListAcitivity.class);
                startActivity(intent);
                cb_two.setChecked(true);
                break;
            case R.id.print_type_one:
                Intent intent1=new Intent(this,DeviceListAcitivity.class);
                startActivity(intent1);
                cb_one.setChecked(true);
                break;
        }
    }

    /**
     * The cases are tried in order. An open progress dialog is only dismissed. With no committed
     * outNo (default "" here, unlike "0" in initView), a warning offers to stay or to terminate
     * the application. Otherwise, if depot validation passes, the user chooses between saving and
     * leaving unsaved. If validation fails, the screen closes only when checkResult is true.
     */
    public void actionBack(){
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }else if (sp.getString("outNo","").equals("")){
            // The positive button only closes the dialog and keeps the user on this screen to pick
            // depots; the negative button calls application.onTerminate.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请确定设置默认的仓库信息,否则程序将自动退出").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    application.onTerminate();
                }
            }).show();
        }else if (checkData()){
            new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存设置").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionSave(true);
                }
            }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }else {
            if (checkResult){
                finish();
            }else{
                Toast.makeText(this,"请选择仓库",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes settings only when checkData passes, so saving from the depot tab with any spinner on
     * its placeholder shows the toast and stores nothing.
     */
    public void actionSave(boolean checkExit){
        if (checkData()){
            submit(checkExit);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a socket left open by the test-print button, so the connection does not outlive
        // the activity.
        if (printService!=null){
            printService.closeSocket();
            printService=null;
        }
        super.onDestroy();
    }
    /**
     * 按下返回按钮时，提示是否放弃本次操作
     *
     * */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back and, while yj_four has focus, every other key are consumed, so the system never
        // finishes the activity on Back. When yj_four has focus, any other key replaces its text
        // with the key code number; for example, KEYCODE_A gives "29". Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            actionBack();

        }else if (yj_four.isFocused()){
            yj_four.setText(""+keyCode);
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
