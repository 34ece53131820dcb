/*
 * Collects a purchase line for one goods item: unit price, that price as a percentage of the base
 * price, whole batches, and loose units. onCreate binds the views and installs focus listeners
 * that attach each field's TextChange watcher only while that field has focus. It then requests
 * the item's price over the network, and priceHandler fills in the base price and the batch price.
 * Each edit passes through addAndRemove, which rewrites characters, and then afterTextChanged,
 * which cross-updates the price and percentage before showJisuan recomputes the total and sets
 * checkSub. Confirming runs checkSubmit and then submitData, which saves the item and sends
 * handleWhat to the caller's handler; onStop sends finishWhat.
 */
package calvatec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.EditGoodInfo;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's handler gets handleWhat with obj 0 after a save, and finishWhat whenever the dialog
 * stops, so it must tell the two apart by what value.
 */
public class ShowGoodsDialogsprk  extends Dialog implements View.OnClickListener {

    /**
     * 标识handler的what值
     */
    public static int handleWhat=3,finishWhat=33;
    /**
     * 进度条
     */
    ProgressDialog progressDialog;
    BaseApp baseApp;
    Context context;
    ShowGoodsInfo showGoodsInfo;
    Handler handler;
    //返回按钮
    TextView fanhui,sure;
    //各种控件
    TextView salename,salenum,two_price,one_price,jisuan,two_count,goodsColor,goodsSize,goods_size1;
    TextView one_danwei1,one_danwei2,one_danwei3,one_danwei4,two_danwei1;
    TextView two_danwei;
    InputMethodManager imm;

    /**
     * The theme id goes to Dialog; the Kaidan argument is not stored. The ProgressDialog is built
     * here so that it already exists when onCreate's price request shows it.
     */
    public ShowGoodsDialogsprk(Context context, Handler handler, int selectUserDialog, ShowGoodsInfo showGoodsInfo, Kaidan kaidan) {
        super(context, selectUserDialog);
        this.context=context;
        this.showGoodsInfo=showGoodsInfo;
        this.handler=handler;
        progressDialog=new ProgressDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodsinput);
        // Used by priceHandler to parse the JSON reply and to start a re-login.
        baseApp=new BaseApp();
        init();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, whether the item was saved or the dialog was cancelled, so the
        // caller always receives finishWhat.
        handler.sendEmptyMessage(finishWhat);
    }


    /**
     * Order matters here: every view and sp must be assigned before initEditText, which requests
     * focus, and before initData, which reads sp and fills the fields.
     */
    public void init(){
        fanhui=((TextView)findViewById(R.id.fanhui));
        sure=((TextView)findViewById(R.id.sure));
        salename=((TextView)findViewById(R.id.salename));
        salenum=((TextView)findViewById(R.id.salenum));
        two_price=((TextView)findViewById(R.id.two_price));
        one_price=((TextView)findViewById(R.id.one_price));
        goodsColor=((TextView)findViewById(R.id.goods_color));
        goodsSize=((TextView)findViewById(R.id.goods_size));
        two_count=((TextView)findViewById(R.id.two_count));
        two_danwei=((TextView)findViewById(R.id.two_danwei));
        goods_size1=((TextView)findViewById(R.id.goods_size1));
        two_danwei1=((TextView)findViewById(R.id.two_danwei1));
        one_danwei1=((TextView)findViewById(R.id.one_danwei1));
        one_danwei2=((TextView)findViewById(R.id.one_danwei2));
        one_danwei3=((TextView)findViewById(R.id.one_danwei3));
        one_danwei4=((TextView)findViewById(R.id.one_danwei4));
        edit_group_one=((LinearLayout)findViewById(R.id.edit_group_one));
        one_rl = ((RelativeLayout)findViewById(R.id.one_rl));
        two_rl = ((RelativeLayout)findViewById(R.id.two_rl));
        one_edit=((EditText)findViewById(R.id.one_edit));
        two_edit=((EditText)findViewById(R.id.two_edit));
        three_edit=((EditText)findViewById(R.id.three_edit));
        four_edit=((EditText)findViewById(R.id.four_edit));
        one_watcher=new TextChange(1);
        two_watcher=new TextChange(2);
        three_watcher=new TextChange(3);
        four_watcher=new TextChange(4);
        // Input type 0 (TYPE_NULL) keeps the soft keyboard from attaching to these fields, so
        // input arrives as key events, which onKeyUp also watches for Enter.
        one_edit.setInputType(0);
        two_edit.setInputType(0);
        three_edit.setInputType(0);
        four_edit.setInputType(0);
        jisuan=((TextView)findViewById(R.id.jisuan));
        kucun_one_ll=((LinearLayout)findViewById(R.id.kucun_one_ll));
        kucun_two_ll=((LinearLayout)findViewById(R.id.kucun_two_ll));
        fanhui.setOnClickListener(this);
        this.sure.setOnClickListener(this);
        sp=context.getSharedPreferences("cksettings",0);
        initEditText();
        initData();
    }
    /**
     * Shows the progress dialog through progressHandler (what 1) and posts GetGoodsDetail with the
     * goods number and session token; the reply comes back asynchronously on priceHandler, which
     * hides the progress dialog again.
     */
    public void initPrice(){

        progressMsg = "正在获取价格信息...";
        progressHandler.sendEmptyMessage(1);
        JSONObject json=new JSONObject();
        try {
            json.put("strGNo",showGoodsInfo.getGoodsNo());
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken","");
            AppNet appNet =new AppNet(priceHandler);
            appNet.requestNet(json,"GetGoodsDetail");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 控件的初始化
     */
    public void initData(){
        // The price request returns later, so the fields set below and the first showJisuan run
        // before one_edit holds the fetched price.
        initPrice();
        salename.setText(showGoodsInfo.getSalename());
        if(showGoodsInfo.getSaleNum()!=null){
            salenum.setText("" + showGoodsInfo.getSaleNum());
        }
        goods_size1.setText(showGoodsInfo.getGoodsSize());
        one_danwei1.setText(showGoodsInfo.getOne_danwei());
        one_danwei2.setText(showGoodsInfo.getOne_danwei());
        one_danwei3.setText(showGoodsInfo.getOne_danwei());
        one_danwei4.setText(showGoodsInfo.getOne_danwei());
        two_danwei.setText(showGoodsInfo.getTwo_danwei());
        two_danwei1.setText(showGoodsInfo.getTwo_danwei());
        goodsSize.setText(showGoodsInfo.getGoodsChima());
        goodsColor.setText(showGoodsInfo.getGoodsColor());
        two_count.setText("" + showGoodsInfo.getTwo_count());
        outNo=sp.getString("outNo","");
        songNo=sp.getString("songNo","");
        //如果换算数量是0，隐藏整批并禁止输入整批
        if(showGoodsInfo.getTwo_count()==0){
            two_rl.setVisibility(View.INVISIBLE);
            three_edit.setEnabled(false);
        }
        // If any of the four fields is still empty, a parse fails inside showJisuan and it leaves
        // jisuan and checkSub unchanged.
        showJisuan();
    }
    /**
     * Each watcher is attached only while its own field is focused, so setText calls on other
     * fields, such as afterTextChanged writing two_edit, don't fire their watchers and loop back.
     * A field left empty on focus loss is refilled with its default.
     */
    public void initEditText(){

        one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    Log.e("one_edit",""+hasFocus);
                    one_edit.addTextChangedListener(one_watcher);
                    one_edit.selectAll();
                }else{
                    one_edit.removeTextChangedListener(one_watcher);

                    if(one_edit.getText().toString().equals("")){
                        // The watcher is already detached at this point, so restoring the base
                        // price doesn't recompute the percentage field.
                        one_edit.setText(""+showGoodsInfo.getOne_price());
                        showJisuan();
                    }
                }
            }
        });
        two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Log.e("two_edit",""+hasFocus);
                    two_edit.addTextChangedListener(two_watcher);
                    two_edit.selectAll();}else{
                    two_edit.removeTextChangedListener(two_watcher);

                    if(two_edit.getText().toString().equals("")){
                        // An empty percentage resets to 100 and the price returns to the base
                        // price, so the pair stays consistent.
                        two_edit.setText("100");
                        one_edit.setText("" +showGoodsInfo.getOne_price());
                        showJisuan();
                    }}
            }
        });
        three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Log.e("three_edit",""+hasFocus);
                    // Hides any soft keyboard whenever the batch field takes focus.
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
                    three_edit.addTextChangedListener(three_watcher);
                    three_edit.selectAll();
                }else{
                    Log.e("three_edit",""+hasFocus);
                    three_edit.removeTextChangedListener(three_watcher);

                    if(three_edit.getText().toString().equals("")){
                        // An empty batch count becomes 0 and the price goes back to the base
                        // price.
                        three_edit.setText("0");
                        one_edit.setText("" +showGoodsInfo.getOne_price());
                        showJisuan();
                    }}
            }
        });
        four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Log.e("four_edit",""+hasFocus);
                    four_edit.selectAll();
                    four_edit.addTextChangedListener(four_watcher);}
                else {
                    four_edit.removeTextChangedListener(four_watcher);
                    //不输入就改为零
                    if (four_edit.getText().toString().equals("")) {
                        four_edit.setText("0");
                        showJisuan();
                    }
                }
            }
        });
        //换算数量为0时先让零头获取光标，否则让整批获取光标
        if(showGoodsInfo.getTwo_count()==0){
            // requestFocusFromTouch also takes focus in touch mode, and gaining focus fires the
            // listener above, which attaches that field's watcher.
            four_edit.requestFocus();
            four_edit.requestFocusFromTouch();
        }else{
            three_edit.requestFocus();
            three_edit.requestFocusFromTouch();
        }

    }

    @Override
    public void onClick(View v) {
        // Confirm first rejects any empty field with a toast; checkSubmit then checks the values
        // themselves.
        switch (v.getId()){
            case R.id.fanhui:
                dismiss();
                break;
            case R.id.sure:
                String str_one=one_edit.getText().toString();
                String str_two=two_edit.getText().toString();
                String str_three=three_edit.getText().toString();
                String str_four=four_edit.getText().toString();
                if(str_one.equals("")||str_two.equals("")||str_three.equals("")||str_four.equals("")){
                    Toast.makeText(context,"请输入有效数字",Toast.LENGTH_SHORT).show();
                }
                else{
                    checkSubmit();
                }
                break;
        }
    }

    /**
     * 算出现在输入的值的总数量，和金额
     */
    public void showJisuan(){
        try{
        float four=Float.parseFloat(four_edit.getText().toString());
        float two =Float.parseFloat(one_edit.getText().toString());
        int three=Integer.parseInt(three_edit.getText().toString());
        float count=Float.parseFloat(two_count.getText().toString());
        /**如果超过99999.99就拦截，不再有效。*/
        if(four>=100000
                ||two>=100000||three>=100000
                ||count>=100000 ){
            Toast.makeText(context,"不得多于99999.99",Toast.LENGTH_SHORT)
                    .show();
            checkSub=false;
        }else{
            checkSub=true;
        float stocknum = (three*count+four)*two;
            // Rounds to cents: 40.456 becomes 4045.6, rounds to 4046, and gives 40.46.
            stocknum=(float)Math.round(stocknum*100)/100;
            float num=(three*count+four);
        jisuan.setText(num+one_danwei1.getText().toString()+" X "+two+" 元   = "+stocknum+" 元");
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }
    /**
     * Relies on checkSub from the most recent showJisuan run, and refuses when both the batch
     * count and the loose count are zero. A decimal batch count or a lone "-" fails the parse and
     * shows a format toast.
     */
    public void checkSubmit(){
        try {

        int one=Integer.parseInt(three_edit.getText().toString());
        float two=Float.parseFloat(four_edit.getText().toString());
            float sum=one*showGoodsInfo.getTwo_count()+two;
        if(!checkSub){
            Toast.makeText(context,"不得多于99999.99",Toast.LENGTH_SHORT)
                    .show();
        }else if(one==0&&two==0){
            Toast.makeText(context,"当前没有输入数量",Toast.LENGTH_SHORT).show();
        }else {
            submitData(true);
        }
        } catch (NumberFormatException e) {
            Toast.makeText(context,"输入的格式有错误",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the price, batch count and loose count onto showGoodsInfo, sets kdno to 0, and writes
     * the item through writeDatasqd. It then sends handleWhat to the caller and dismisses, and the
     * dismissal leads to onStop. With a false argument only the two count parses run.
     */
    public void submitData(boolean checkSubmit){

        int one=Integer.parseInt(three_edit.getText().toString());
        float two=Float.parseFloat(four_edit.getText().toString());
        if(checkSubmit) {

            float editPrice = Float.parseFloat(one_edit.getText().toString());
            DatabaseDao listData = new DatabaseDao(context);
            showGoodsInfo.setEditPrice(editPrice);
            showGoodsInfo.setEditCount(one);
            showGoodsInfo.setEditCountSingle(two);
            showGoodsInfo.setKdno(0);
            listData.writeDatasqd(showGoodsInfo);
            Message msg = new Message();
            msg.what = handleWhat;
            msg.obj  = 0;
            handler.sendMessage(msg);
            dismiss();
        }

    }
    LinearLayout kucun_one_ll,kucun_two_ll;
    RelativeLayout one_rl,two_rl;

    SharedPreferences sp;
    /**
     * One watcher per EditText; the index 1 to 4 matches one_edit to four_edit and picks the
     * branch in TextChange and addAndRemove.
     */
    TextChange one_watcher,two_watcher,three_watcher,four_watcher;
    /**
     * 编辑批发价格的输入框线性控件
     */
    LinearLayout  edit_group_one;
    EditText  one_edit;
    EditText two_edit,three_edit,four_edit;
    String outNo,songNo;
    /**
     * Read by progressHandler when it receives what 1.
     */
    String progressMsg="";
    /**
     * 获取商品价格handler
     */
    Handler priceHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /**请求的标识*/
            if (msg.what== AppNet.strWhat){
                progressHandler.sendEmptyMessage(2);
                try {

                    String str= (String) msg.obj;
                    Log.i("获得商品进价",""+str);
                    if(str.equals("0000")){
                        Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
                        dismiss();
                        return;
                    }else
                    if(str.equals("0001")){
                        Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                        return;
                    }else if(str.contains("网络状态")){
                        BaseApp.showToast(context,str);
                        dismiss();
                        return;
                    }
                    boolean read=baseApp.readJsonResult(str);

                    JSONObject json=baseApp.getJson();
                    if(read){
                       JSONObject jsonGoodsDetail=json.getJSONObject("jsonGoodsDetail");
//                        讲double改为float，然后四舍五入，在除以100；
                        one_price.setText(""+(float)Math.round(jsonGoodsDetail.getDouble("cPPrice")*100)/100);
                        two_price.setText(""+(float)Math.round(jsonGoodsDetail.getDouble("cPPrice")*showGoodsInfo.getTwo_count()*100)/100);

                        // With yj_six set, the edit group is hidden and the displayed prices are
                        // masked, but showGoodsInfo and one_edit still receive the real values.
                        if(sp.getBoolean("yj_six",false)){
                            edit_group_one.setVisibility(View.INVISIBLE);
                            one_price.setText("*** 元");
                            two_price.setText("*** 元");
                        }else{
                            edit_group_one.setVisibility(View.VISIBLE);
                        }
                       showGoodsInfo.setOne_price((float)Math.round(jsonGoodsDetail.getDouble("cPPrice")*100)/100);
                        showGoodsInfo.setTwo_price((float)Math.round(jsonGoodsDetail.getDouble("cPPrice")*showGoodsInfo.getTwo_count()*100)/100);

                        // one_edit normally lacks focus here, so its watcher is detached and
                        // two_edit is not recomputed from this value.
                        one_edit.setText(""+showGoodsInfo.getOne_price());

                    }else{
                        /**请求失败，登录超时就重新登录*/
                        Log.i(BaseApp.INFOTAG+"获得商品进价","strMsg"+json.getString("strMsg"));
                        if(json.getString("strMsg").equals("登录超时")){
                            Toast.makeText(context,"登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                            baseApp .outTimeLogin(context);
                        }else{
                            Toast.makeText(context,"获得商品进价失败",Toast.LENGTH_SHORT).show();
                            /**返回成功，但是是其他失败原因*/
                            dismiss();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                } catch (NullPointerException e){
                    Toast.makeText(context,"请重试。。。",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
dismiss();}
            }
        }
    };

    /**
     * what 1 shows the dialog with progressMsg; any other what value dismisses it.
     */
    Handler progressHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();}
            else{
                progressDialog.dismiss();
            }
        }
    };
    /**判断是否有输入，有才能提交*/
    boolean checkSub=false;
    /**
     * onTextChanged normalises the raw text through addAndRemove; afterTextChanged then
     * cross-updates the price or percentage and reruns showJisuan. It stops early if any field is
     * empty or holds only "-".
     */
    class TextChange implements TextWatcher {
        int index=1;
        public TextChange(int index) {
            this.index=index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // addAndRemove detaches this watcher while it calls setText, so rewriting the text
            // doesn't re-enter onTextChanged.
            String str=s.toString();
            switch (index){
                case 1 :
                    addAndRemove(one_edit,one_watcher,1,str);
                    break;
                case 2 :
                    addAndRemove(two_edit,two_watcher,2,str);
                    break;
                case 3:
                    addAndRemove(three_edit,three_watcher,3,str);
                    break;
                case 4:
                    addAndRemove(four_edit,four_watcher,4,str);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("str_one","aa"+s);
            String str_one=one_edit.getText().toString();
            String str_two=two_edit.getText().toString();
            String str_three=three_edit.getText().toString();
            String str_four=four_edit.getText().toString();
            if( ( str_one.equals("") || str_two.equals("") ||str_three.equals("") || str_four.equals(""))
                    ||(	str_one.equals("-") ||	str_two.equals("-") ||str_three.equals("-") || str_four.equals("-") ) )
                return;

            try {
                float one=Float.parseFloat(str_one);
                float two=Float.parseFloat(str_two);
                float three=Float.parseFloat(str_three);
                float four=Float.parseFloat(str_four);
                /**当输入第一种价格的时候，改变第二种价格*/
                switch (index){
                    case 1 :
                        // Percentage = price / base price × 100, kept to two decimals: a price of
                        // 7.65 on a base of 8.5 gives 0.9, then 9000, then 90.0.
                        two_edit.setText(""+Math.round((one/showGoodsInfo.getOne_price())*10000)/100f);

                        break;
                    case 2 :
                        // Turns the percentage back into a price. With fewer loose units than one
                        // batch, the base price is scaled and rounded to cents (90 of 8.5
                        // gives 7.65, shown as 7.65). Otherwise the batch price is split per unit
                        // without rounding (90 of 85 over 10 gives 7.65).
                        if(showGoodsInfo.getTwo_count()!=0){
                            if(four<showGoodsInfo.getTwo_count())
                            one_edit.setText(""+Math.round(two*showGoodsInfo.getOne_price())/100f);
                            else
                                one_edit.setText(""+(showGoodsInfo.getTwo_price()*two/showGoodsInfo.getTwo_count()/100));
                        }else one_edit.setText(""+Math.round(two*showGoodsInfo.getOne_price())/100f);
                        break;
                    case 3:
                        // The batch count changes no price; only the total is recomputed below.
                        break;
                    case 4 :
                        //零头超过换算数量时，按整批价格算出进价
                        if(showGoodsInfo.getTwo_count()!=0&&four>showGoodsInfo.getTwo_count())
                            one_edit.setText(""+ Math.round(showGoodsInfo.getTwo_price()/showGoodsInfo.getTwo_count()*100)/100f);
                        break;
                }


                // Runs after every accepted change so that the total and checkSub follow the
                // latest input.
                showJisuan();

            } catch (NumberFormatException e1) {
                Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }

        }
    }

    /**
     * Maps keypad characters. In the price field * and 。 become a decimal point and # a minus. In
     * the percentage field all three become a point. In the batch field points, * and 。 are
     * removed and # becomes a minus. In the loose field they become a point and # a minus. For the
     * first two fields extra decimal parts are dropped: "1.2.3" splits into three parts and
     * becomes "1.2".
     */
    public void addAndRemove(EditText editText,TextChange textWatcher,int index,String str){
        editText .removeTextChangedListener(textWatcher);
        switch (index){
            case 1:
                if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf("。")!=-1)
                    str=str.replace("*",".").replace("#","-").replace("。",".");
                String[]strs=str.split("\\.",-1);
                if(strs.length>2){
                    str=strs[0]+"."+strs[1];
                }
                break;
            case 2:
                if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf("。")!=-1)
                    str=str.replace("*",".").replace("#",".").replace("。",".");
                String[]strsss=str.split("\\.",-1);
                if(strsss.length>2){
                    str=strsss[0]+"."+strsss[1];
                }
                break;
            case 3:
                if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1)
                    str=str.replace("*","").replace("#","-").replace(".","").replace("。","");
                break;
            case 4:
                if(str.indexOf("*")!=-1||str.indexOf("#")!=-1||str.indexOf(".")!=-1||str.indexOf("。")!=-1)
                    str=str.replace("*",".").replace("#","-").replace(".",".").replace("。",".");
                break;
        }
        editText.setText(str);
        Spannable spanText = editText.getText();
        // setText resets the selection, so the cursor is moved back to the end for continued
        // typing.
        editText.setSelection(spanText.length());
        editText .addTextChangedListener(textWatcher);
    }
    /**
     * Enter moves from price or percentage to batches, then to loose units, then submits.
     * Returning true consumes every key-up event at the dialog level.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //输入后回车，就转到另外的一个焦点
        if(keyCode==KeyEvent.KEYCODE_ENTER){
            if(one_edit.isFocused()||two_edit.isFocused()){
                three_edit.requestFocus();
                three_edit.selectAll();
            }else if(three_edit.isFocused()){
                four_edit.requestFocus();
                four_edit.selectAll();
            }else if(four_edit.isFocused()){
                checkSubmit();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // While the progress dialog is showing, Back only hides it; a second press closes this
            // dialog.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                return true;
            }else{
                dismiss();
            }
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==291){
            EditGoodInfo editGoodInfo=new EditGoodInfo(context,R.style.selectUserDialog,showGoodsInfo.getGoodsNo());
            editGoodInfo.show();
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }




}
