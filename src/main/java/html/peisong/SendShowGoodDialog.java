/*
 * Shows a dialog where the user enters an item's quantity as a big-unit count and a small-unit
 * count for a transfer request line, along with current stock in two warehouses. onCreate builds
 * the views and, in edit mode, prefills them from the ShowGoodsInfo. It then asks the server for
 * stock through AppNet: kucunHandler parses the reply into the two stock rows, and progressHandler
 * shows or hides the spinner. The entry fields bypass the system keyboard, and TextChange watchers
 * rewrite * and # through addAndRemove while a field has focus. Confirm or Enter runs submit,
 * which validates, saves through DatabaseDao, reports to the caller's handler and dismisses;
 * onStop then sends finishWhat.
 */
package html.peisong;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.EditGoodsDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.Kaidan;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendShowGoodDialog extends Dialog  implements View.OnClickListener{

    Context context;

    BaseApp baseApp;
    ShowGoodsInfo showGoodsInfo;

    TextView fanhui;
    TextView sure;
    TextView salename;
    TextView salenum;
    TextView one_stock;
    TextView one_stock_single;
    TextView two_stock;
    TextView two_stock_single;
    TextView goodsSize;
    TextView goodsColor;
    TextView two_danwei1;
    TextView one_danwei4;
    TextView ck_from;
    TextView ck_to;
    LinearLayout price_ll;
    EditText one_edit;
    EditText three_edit;
    EditText four_edit;

    TextChange one_wathcer;
    TextChange three_watcher;
    TextChange four_watcher;
    /**
     * State for onKeyUp's Enter handling, kept per dialog instance, so each newly built dialog
     * starts again at true.
     */
    boolean is_key=true;

    SharedPreferences sp;

    /**
     * Original total in small units, computed once in init before any edit, so submit can report
     * how far the new total moved from it.
     */
    float num_yuanlai;
    // 1为新增商品，2为编辑已有商品
    int mode;
    /**
     * Message code sent to the caller's handler after a new item is written (mode 1); edit mode
     * uses EditGoodsDialog.handleWhat instead.
     */
    public static int handleWhat=3;
    /**
     * Sent from onStop, so the caller hears about every close: back button, confirm and system
     * dismissal alike.
     */
    public static int finishWhat=33;

    Handler handler;
    InputMethodManager imm;
    ProgressDialog progressDialog;
    String progressMsg;
    String from;
    String to;
    String stockNo;
    /**
     * Compared with "reqDep" in init to hide the price row; the constructor overwrites this
     * default with the passed value.
     */
    String actionType="";
    public SendShowGoodDialog(Context context,Handler handler,int theme,ShowGoodsInfo showGoodsInfo,
                              Kaidan kaidan,String from,String to,int mode,String stockNo,String actionType) {
        super(context, theme);
        Log.e("actionType","actionType:"+actionType);
        this.context=context;
        this.showGoodsInfo=showGoodsInfo;
        this.handler=handler;
        this.from=from;
        this.to=to;
        this.mode=mode;
        // Created once here and reused; only progressHandler shows or dismisses it, and it cannot
        // be closed by touching outside.
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.stockNo=stockNo;
        this.actionType=actionType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showgoodinfo_sendsq);
        // Instance used for readJsonResult, getJson and outTimeLogin in kucunHandler; it must
        // exist before initStock fires the network request at the end of init.
        baseApp=new BaseApp();
        init();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Runs after dismiss() as well, so in submit the result message goes into the handler's
        // queue ahead of this finish message.
        handler.sendEmptyMessage(finishWhat);
    }
    public void init()
    {
        // Original quantity in small units, e.g. editCount 2, two_count 12 and editCountSingle 5
        // give 2*12+5 = 29.
        num_yuanlai=showGoodsInfo.getEditCount()*showGoodsInfo.getTwo_count()+showGoodsInfo.getEditCountSingle();
        fanhui=(TextView)findViewById(R.id.tv_dbsqdback);
        sure=(TextView)findViewById(R.id.tv_dbsqdsure);

        salename=(TextView)findViewById(R.id.tv_dbsqdhm);
        salenum=(TextView)findViewById(R.id.tv_dbsqdhh);
        one_stock=(TextView)findViewById(R.id.one_stock);
        one_stock_single=(TextView)findViewById(R.id.one_stock_single);
        goodsColor=(TextView)findViewById(R.id.goods_color);
        goodsSize=(TextView)findViewById(R.id.goods_size);
        two_stock=(TextView)findViewById(R.id.two_stock);
        two_stock_single=(TextView)findViewById(R.id.two_stock_single);
        two_danwei1=(TextView)findViewById(R.id.two_danwei1dbsq);
        one_danwei4=(TextView)findViewById(R.id.one_danwei4dbsq);
        ck_from=(TextView)findViewById(R.id.tv_dbsqckfrom);
        ck_to=(TextView)findViewById(R.id.tv_dbsqckto);
        price_ll=(LinearLayout)findViewById(R.id.price_ll);

        one_edit=(EditText)findViewById(R.id.one_edit);
        three_edit=(EditText)findViewById(R.id.three_editdbsq);
        four_edit=(EditText)findViewById(R.id.four_editdbsq);

        // Placeholder "0" plus the small-unit name until kucunHandler replaces it with the real
        // stock.
        one_stock_single.setText("0"+showGoodsInfo.getOne_danwei());
        two_stock_single.setText("0"+showGoodsInfo.getOne_danwei());

        // Each watcher is created once and kept in a field because the focus listeners must remove
        // the same instance they added.
        one_wathcer=new TextChange(1);
        three_watcher=new TextChange(3);
        four_watcher=new TextChange(4);
        //点了请求调拨
        if(actionType.equals("reqDep"))
        {
            // The price row is hidden for a transfer request, but one_edit still holds the price,
            // and submit parses it either way.
            price_ll.setVisibility(View.GONE);
        }
        // 设置不调用系统键盘
        one_edit.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL on the quantity fields too, so input comes only from hardware keys, where *
        // and # are remapped by the watchers.
        three_edit.setInputType(InputType.TYPE_NULL);
        four_edit.setInputType(InputType.TYPE_NULL);

        // Price is prefilled from the item; submit reads it back as a float, so an unparsable
        // value blocks saving.
        one_edit.setText(showGoodsInfo.getOne_price()+"");

        fanhui.setOnClickListener(this);
        sure.setOnClickListener(this);
        sp=context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        // initEditText runs before initData so the focus listeners are already attached when
        // initData requests focus and the watchers get added.
        initEditText();
        initData();
    }
    public void initData()
    {
        // Only edit mode prefills quantities; in mode 1 the fields keep their layout defaults.
        if(mode==2)
        {
            //编辑
            if(showGoodsInfo.getTwo_count()!=0)
            {
                // Big-unit count goes in as stored; selectAll lets the first key typed replace it.
                three_edit.setText(showGoodsInfo.getEditCount()+"");

                three_edit.selectAll();
                three_edit.setSelected(true);
                three_edit.setFocusable(true);
                three_edit.setFocusableInTouchMode(true);
                three_edit.requestFocus();
                three_edit.setCursorVisible(true);
                three_edit.setSelected(true);
            }
            else
            {
                //没有大单位的商品，禁用大单位输入
                three_edit.setEnabled(false);
                three_edit.setText("0");
            }

            if(showGoodsInfo.getTwo_count()!=0)
            {
                // Only the remainder below one big unit is shown, e.g. editCountSingle 14 with
                // two_count 12 shows 2.
                four_edit.setText(showGoodsInfo.getEditCountSingle()%showGoodsInfo.getTwo_count()+"");
            }
            else
            {
                // With no big unit the whole small count is shown and this field takes focus.
                four_edit.setText(showGoodsInfo.getEditCountSingle()+"");

                four_edit.setFocusable(true);
                four_edit.setFocusableInTouchMode(true);
                four_edit.requestFocus();
                four_edit.setCursorVisible(true);
                four_edit.setSelected(true);

                four_edit.selectAll();
            }
        }
        salename.setText(showGoodsInfo.getSalename());
        salenum.setText(showGoodsInfo.getSaleNum());
        if(showGoodsInfo.getSaleNum().equals(""))
        {
            // An empty sale number hides its label rather than leaving a blank row.
            salenum.setVisibility(View.GONE);
        }
        goodsColor.setText(showGoodsInfo.getGoodsColor());
        goodsSize.setText(showGoodsInfo.getGoodsChima());
        // Color and size labels are hidden together only when both are empty; if either has text,
        // both stay visible.
        if(goodsColor.getText().toString().equals("")&&(goodsSize.getText().toString().equals("")))
        {
            goodsSize.setVisibility(View.GONE);
            goodsColor.setVisibility(View.GONE);
        }
        two_danwei1.setText(showGoodsInfo.getTwo_danwei());
        one_danwei4.setText(showGoodsInfo.getOne_danwei());

        one_stock.setText(showGoodsInfo.getOne_price()+"");
        ck_from.setText(from);
        ck_to.setText(to);

        // Repeats the focus choice for every mode, so new items (mode 1) also start in the right
        // field: the small field when there is no big unit, otherwise the big field.
        if(showGoodsInfo.getTwo_count()==0)
        {
            four_edit.setSelected(true);
            four_edit.selectAll();
            four_edit.setFocusable(true);
            four_edit.setFocusableInTouchMode(true);
            four_edit.requestFocus();
            four_edit.setCursorVisible(true);
            three_edit.setEnabled(false);
        }
        else
        {
            three_edit.selectAll();
            three_edit.setSelected(true);
            three_edit.setFocusable(true);
            three_edit.setFocusableInTouchMode(true);
            three_edit.requestFocus();
            three_edit.setCursorVisible(true);
        }
        // Stock is fetched last, after all static labels are filled.
        initStock();
    }
    //获取库存
    public void initStock()
    {
        try
        {
            // progressMsg is set before sending message 1, because progressHandler reads the field
            // when it handles that message.
            progressMsg="正在获得库存信息。。。";
            progressHandler.sendEmptyMessage(1);
            AppNet appNet=new AppNet(kucunHandler);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("strGNo", showGoodsInfo.getGoodsNo());
            Log.i("strGNo", "商品编码"+showGoodsInfo.getGoodsNo());
            jsonObject.put("strStyleNo", showGoodsInfo.getStyleNo());
            jsonObject.put("strCompToken", BaseApp.UserSession);
            // No depot is sent; the reply's rows are matched against stockNo locally in
            // kucunHandler.
            jsonObject.put("strDepotNo", "");
            jsonObject.put("strToken", "");
            appNet.requestNet(jsonObject, "GetGdsCount");
        }catch (JSONException e)
        {
            e.printStackTrace();

        }

    }
    Handler kucunHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try
            {
                if (msg.what == AppNet.strWhat)
                {
                    // The spinner is dismissed first, before any branch, so every reply with
                    // AppNet.strWhat closes it; messages with other codes leave it showing.
                    progressHandler.sendEmptyMessage(2);
                    String jsonResult=(String)msg.obj;
                    Log.e("kucun",""+jsonResult);
                    // 检查网络状态
                    if(jsonResult.contains("网络状态"))
                    {
                        BaseApp.showToast(context,(String)msg.obj);
                    }
                    else
                    {
                        if (jsonResult.equals("0000")) {
                            Toast.makeText(context, "检查登录设置", Toast.LENGTH_SHORT).show();
                        } else if (jsonResult.equals("0001")) {
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                            baseApp.outTimeLogin(context);
                        }
                        else
                        {
                            boolean is_number=baseApp.readJsonResult(jsonResult);
                            // The parsed object is read from the same baseApp right after
                            // readJsonResult; both the success and the error branch read from it.
                            JSONObject resultObject=baseApp.getJson();
                            if(is_number)
                            {
                                JSONArray kcJsonArray=resultObject.getJSONArray("jsonGds");
                                // stockNo is split on "_": part 0 feeds the one_stock row and part
                                // 1 the two_stock row, so it needs at least two parts.
                                String  [] stockNos=stockNo.split("_");
                                for(int tempi=0;tempi<kcJsonArray.length();tempi++)
                                {
                                    JSONObject tempKc=kcJsonArray.getJSONObject(tempi);
                                    // 仓库编号
                                    String ckNo=tempKc.getString("cDepotNo");
                                    //库存总数
                                    float kcNumTotal;
                                    // 判断是不是"一号仓"
                                    if(ckNo.equals(stockNos[0]))
                                    {
                                        // Stock total for the first warehouse; each JSON row is
                                        // checked against both parts of stockNo independently.
                                        kcNumTotal= (float) tempKc.getDouble("cStock");
                                        //如果是数量1的商品 (数量单位就是一号单位)
                                        if(showGoodsInfo.getTwo_count()==0)
                                        {
                                            one_stock_single.setText(BaseApp.FloatToInt(kcNumTotal) + showGoodsInfo.getOne_danwei());
                                        }
                                        else
                                        {
                                            //大单位数量
                                            int bigNum=(int)(kcNumTotal/showGoodsInfo.getTwo_count());
                                            //小单位数量
                                            float num=(Math.round(((kcNumTotal%showGoodsInfo.getTwo_count()))*100))/(float)100;
                                            one_stock.setText(bigNum + showGoodsInfo.getTwo_danwei());
                                            one_stock.setVisibility(View.VISIBLE);
                                            one_stock_single.setText(BaseApp.FloatToInt(num) + showGoodsInfo.getOne_danwei());
                                        }
                                    }
                                    // 判断是不是"二号仓"
                                    if(ckNo.equals(stockNos[1]))
                                    {
                                        // Same split as for the first warehouse, written into the
                                        // two_stock views.
                                        kcNumTotal= (float) tempKc.getDouble("cStock");
                                        //如果是数量1的商品 (数量单位就是一号单位)
                                        if(showGoodsInfo.getTwo_count()==0)
                                        {
                                            two_stock_single.setText(BaseApp.FloatToInt(kcNumTotal)+showGoodsInfo.getOne_danwei());
                                        }
                                        else
                                        {
                                            //大单位数量
                                            int bigNum=(int)(kcNumTotal/showGoodsInfo.getTwo_count());
                                            //小单位数量
                                            float num=(Math.round(((kcNumTotal%showGoodsInfo.getTwo_count()))*100))/(float)100;
                                            two_stock.setText(bigNum + showGoodsInfo.getTwo_danwei());
                                            two_stock.setVisibility(View.VISIBLE);
                                            two_stock_single.setText(BaseApp.FloatToInt(num) + showGoodsInfo.getOne_danwei());
                                        }
                                    }

                                }
                            }
                            else
                            {
                                // readJsonResult returned false: strMsg picks which message to
                                // show, and "登录超时" also forces a new login.
                                Log.i(BaseApp.INFOTAG+"查询库存", ""+resultObject.getString("strMsg"));
                                String strRes=resultObject.getString("strMsg");
                                if(strRes.equals("未找到商品"))
                                {
                                    BaseApp.showToast(context,"查询库存错误："+"(S)"+strRes);
                                }
                                else if(strRes.equals("登录超时"))
                                {
                                    Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                                    baseApp.outTimeLogin(context);
                                }
                                else
                                {
                                    BaseApp.showToast(context,strRes);
                                }
                            }
                        }
                    }

                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }catch (NullPointerException e)
            {
                // Any null during parsing, for example a missing result object, is treated as an
                // expired session and sends the user to log in again.
                Log.i("showGoodsDialog","空指针异常");
                e.printStackTrace();
                Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
                baseApp.outTimeLogin(context);
            }
        }
    };

    Handler  progressHandler=new Handler(){
        // Message 1 shows the spinner with progressMsg; any other code dismisses it.
        public void handleMessage(android.os.Message msg) { super.handleMessage(msg);

            if(msg.what==1)
            {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }
            else{
                progressDialog.dismiss();
            }
        }
    };
    // 让EditText不能点击出系统键盘
    public void initEditText()
    {
        imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard that may already be up for the quantity fields.
        imm.hideSoftInputFromWindow(three_edit.getWindowToken(),0);
        imm.hideSoftInputFromWindow(four_edit.getWindowToken(),0);

        // The price field only selects its text on focus; it gets no watcher here.
        one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    one_edit.selectAll();
                }
            }
        });

        three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // Watcher is added on focus gain and removed on focus loss, so it is never
                    // attached twice and only rewrites text the user types.
                    InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(three_edit.getWindowToken(),0);
                    three_edit.addTextChangedListener(three_watcher);
                    three_edit.selectAll();
                }
                else
                {
                    // The watcher is removed before an empty field is reset to "0", so that reset
                    // is not passed through addAndRemove.
                    three_edit.removeTextChangedListener(three_watcher);
                    if(three_edit.getText().toString().equals(""))
                    {
                        three_edit.setText("0");
                    }
                }
            }
        });

        four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    Log.e("hasFocus",""+hasFocus);
                    four_edit.selectAll();
                    four_edit.addTextChangedListener(four_watcher);

                }
                else
                {
                    four_edit.removeTextChangedListener(four_watcher);
                    if(four_edit.getText().toString().equals(""))
                    {
                        four_edit.setText("0");
                    }
                }
                // Runs on both focus gain and loss to keep the keyboard hidden for the small
                // field.
                imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Back just dismisses; onStop still sends finishWhat to the caller.
            case R.id.tv_dbsqdback:
                dismiss();
                break;
            case R.id.tv_dbsqdsure:
                String str_three=three_edit.getText().toString();
                String str_four=four_edit.getText().toString();

                // Only emptiness is checked here; submit catches non-numeric text through its
                // parse step.
                if(!str_three.equals("")&&!str_four.equals(""))
                {
                    Log.i("0","1");
                    submit();
                }
                else
                {
                    Toast.makeText(context,"请输入有效数字",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("key",""+keyCode);
        switch (keyCode) {

            // The first Enter moves from the big field to the small
            // one; is_key is never set back to true, so every later Enter submits. Without a big
            // unit (two_count 0) every Enter submits.
            case KeyEvent.KEYCODE_ENTER:
                if(showGoodsInfo.getTwo_count()==0)
                {
                    is_key=false;
                }
                if(is_key)
                {
                    four_edit.setSelected(true);
                    four_edit.selectAll();
                    four_edit.setFocusable(true);
                    four_edit.setFocusableInTouchMode(true);
                    four_edit.requestFocus();
                    four_edit.setCursorVisible(true);
                    is_key=false;
                }
                else
                {
                    String str_three=three_edit.getText().toString();
                    String str_four=four_edit.getText().toString();
                    if(!str_three.equals("")&&!str_four.equals(""))
                    {
                        Log.i("0","1");
                        submit();
                    }
                    else
                    {
                        Toast.makeText(context,"请输入有效数字",Toast.LENGTH_SHORT).show();
                    }

                }
                break;


            default:
                break;
        }
        // Every key, Enter included, still goes on to the default Dialog handling.
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // No extra handling on key down; all custom work happens on key up.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the big count as an int and the small count and price as floats, checks them in a
     * fixed order, then saves and notifies the caller.
     */
    public void submit(){
        int one;
        float two;
        float price;
        try
        {
            // The big count must be a whole number: "1.5" fails parseInt and shows the
            // invalid-number toast, while the small field accepts decimals.
            one=Integer.parseInt(three_edit.getText().toString());
            two=Float.parseFloat(four_edit.getText().toString());
            price=Float.parseFloat(one_edit.getText().toString());
        }catch (NumberFormatException e)
        {
            Toast.makeText(context,"请输入有效数字",Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in order: both zero, big over 9999, small over 9999, big negative, small
        // negative; the first failure shows its toast and nothing is saved.
        if(one==0&&two==0)
        {
            Toast.makeText(context,"当前没有输入数量",Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(one>9999)
            {
                Toast.makeText(context,"大单位输入数值过大",Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(two>9999)
                {
                    Toast.makeText(context,"小单位输入数值过大",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(one<0)
                    {
                        Toast.makeText(context,"数量输入不能为负",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if(two<0)
                        {
                            Toast.makeText(context,"数量输入不能为负",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            DatabaseDao listData=new DatabaseDao(context);
                            showGoodsInfo.setEditCount(one);
                            showGoodsInfo.setEditCountSingle(two);
                            showGoodsInfo.setEditPrice(price);
                            // The item's kdno is reset to 0 before it is written or updated.
                            showGoodsInfo.setKdno(0);

                            Message msg=new Message();
                            // 新增模式
                            if(mode==1)
                            {
                                // 写入申请单商品
                                listData.writeDatasqd(showGoodsInfo);
                                // New item: what is handleWhat and obj is 0; any mode other than 1
                                // or 2 sends a message with what 0.
                                msg.what=handleWhat;
                                msg.obj=0;
                            }
                            // 编辑模式
                            else if(mode==2)
                            {
                                // The old time is kept before the item gets a fresh timestamp and
                                // is passed to updateGoodsDatadb along with the updated object.
                                String time=showGoodsInfo.getStrTime();
                                showGoodsInfo.setStrTime(System.currentTimeMillis()+"");
                                listData.updateGoodsDatadb(showGoodsInfo,time);
                                //总数量与原值之差
                                msg.arg1=(int) ((one*(showGoodsInfo.getTwo_count())+two)-num_yuanlai);
                                msg.what=EditGoodsDialog.handleWhat;
                                msg.obj=showGoodsInfo;
                            }

                            // The result is sent before dismiss(), so the caller receives it ahead
                            // of onStop's finishWhat.
                            handler.sendMessage(msg);
                            dismiss();
                        }
                    }
                }
            }
        }
    }



    // index: 区分输入框，按其规则替换*和#
    public void addAndRemove(EditText editText,TextChange watcher,int index,String str)
    {
        // The watcher is detached first; otherwise setText below would fire onTextChanged again
        // and recurse.
        editText.removeTextChangedListener(watcher);
        switch (index) {
            //第一个单位
            case 1:
                //如果包含*或者#，*变成.，#变成-
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", ".").replace("#", "-");
                }
                // The -1 limit keeps trailing empty parts; with more than one dot only the first
                // two parts are joined, e.g. "1.2.3" becomes "1.2" and "1.." becomes "1.".
                String[] strs2 = str.split("\\.", -1);
                if (strs2.length > 2) {

                    //删"."
                    str = strs2[0] + "." + strs2[1];
                }

                break;
            case 2:
                //如果包含*或者#，变成.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", ".").replace("#", ".");
                }
                String[] strs = str.split(".");
                if (strs.length > 2) {
                    //删"."
                    str = strs[0] + strs[1];
                }

                break;

            case 3:
                //如果包含*或者#，删除*，#变成-
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", "").replace("#", "-");
                }
                break;

            case 4:
                //如果包含*或者#，删除*，#变成-
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", "").replace("#", "-");
                }
                break;

            default:
                break;
        }

        // The text is written back even when unchanged, then the cursor is moved to the end and
        // the watcher reattached.
        editText.setText(str);
        Spannable spanText = editText.getText();
        editText.setSelection(spanText.length());
        editText.addTextChangedListener(watcher);

    }
    /**
     * Watcher bound to one input field by index (1, 3 or 4), matching the cases in addAndRemove.
     */
    class TextChange implements TextWatcher
    {
        int index=1;
        public TextChange(int index)
        {
            this.index=index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // s is the field's full current text, so every keystroke sends the whole string
            // through addAndRemove.
            String str=s.toString();
            switch (index) {
                case 1:
                    addAndRemove(one_edit, one_wathcer, 1, str);
                    break;
                case 3:
                    addAndRemove(three_edit, three_watcher, 3, str);
                    break;
                case 4:
                    addAndRemove(four_edit, four_watcher, 4, str);
                    break;

                default:
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only logs the text; all rewriting has already happened in onTextChanged.
            Log.e("str_one", "aa"+s);
            String str_three=three_edit.getText().toString();
            String str_four=four_edit.getText().toString();
        }
    }
}
