/*
 * A modal dialog for editing one goods line held in a ShowGoodsInfo. It shows the goods details
 * and offers four fields: unit price (one_edit), percentage of the single price (two_edit),
 * big-unit count (three_edit) and single count (four_edit). A TextChange watcher is attached to a
 * field only while it has focus. The watcher rewrites mapped keys through addAndRemove and
 * recomputes the linked price fields. showJisuan then redraws the total and sets the checkSub
 * gate. On confirm, checkSubmit and submitData copy the values into ShowGoodsInfo, update the
 * local database, post handleWhat to the caller's handler and close. kucunHandler turns a stock
 * reply into per-warehouse stock text.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGoodsDialogDtmdy extends Dialog implements android.view.View.OnClickListener {
    TextView goodsColor, goodsSize, jisuan, one_price, two_price, two_count, goods_size1,
            fanhui, sure, salename, salenum, kucun_one, kucun_two, two_danwei, two_danwei1, one_danwei1,one_danwei2,one_danwei3,one_danwei4;
    /**
     * Used as msg.what when submitData hands the edited ShowGoodsInfo back to the caller's
     * handler.
     */
    public static int handleWhat = 4;
    public static int finishWhat = 44;
    Context context;
    ShowGoodsInfo showGoodsInfo;
    Handler handler;
    RelativeLayout one_rl, two_rl;
    SharedPreferences sp;
    String outNo, songNo;
    ProgressDialog progressDialog;
    BaseApp baseApp;
    EditText one_edit, two_edit, three_edit, four_edit;
    /**
     * cangku_one_num and cangku_two_num keep the net stock that kucunHandler found for the outNo
     * and songNo warehouses.
     */
    int check_cangku = 1, kucunNum = 0, cangku_one_num = 0, cangku_two_num = 0;
    TextChange one_watcher, two_watcher, three_watcher, four_watcher;
    InputMethodManager imm;
    /**
     * Text shown by progressHandler when it receives what 1.
     */
    String progressMsg="";
    /**
     * Written by each showJisuan run: true when the last parsed values were all under 100000.
     * checkSubmit refuses to save while it is false.
     */
    boolean checkSub=false;
    /**
     * Handles a reply posted with what AppNet.strWhat, carrying a string. The string "0000" is
     * treated as a network failure. Any other string is read as JSON through baseApp, and each
     * warehouse entry is matched against outNo and songNo.
     */
    Handler kucunHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JSONObject json;
            JSONArray jarr;
            try {
                if(msg.what==AppNet.strWhat){
                    progressDialog.dismiss();
                    String str=(String)msg.obj;
                    Log.e("kucun",""+str);
                    // Every branch dismisses the progress dialog, so it never stays up after a
                    // reply arrives.
                    if(str.equals("0000")){
                        progressDialog.dismiss();
                        Toast.makeText(context,"请检查网络重试...",Toast.LENGTH_SHORT).show();
                    }else{
                        progressDialog.dismiss();
                        // readJsonResult must run before getJson, which returns the object that
                        // this call parsed.
                        boolean check=baseApp.readJsonResult(str);
                         json = baseApp.getJson();
                        Log.i("系统设置的仓库",outNo+"-"+songNo);
                        if (check) {
                            // Each jsonGds entry carries a warehouse number (cDepotNo), stock
                            // (cStock) and pre-sold amount (cPreSale).
                            jarr = json.getJSONArray("jsonGds");
                            ArrayList<String> cknoList=new ArrayList<>();
                            for (int j = 0; j < jarr.length(); j++) {
                                JSONObject jsonGood = jarr.getJSONObject(j);
                                String ckNo = jsonGood.getString("cDepotNo");
                                int kcNum = jsonGood.getInt("cStock");
                                int yuShowNum = jsonGood.getInt("cPreSale");
                                cknoList.add(ckNo);
                                // Net stock is stock minus pre-sold, floored at zero. For example,
                                // 10 stock and 4 pre-sold gives 6, and 3 stock and 5 pre-sold
                                // gives 0. Zero or negative stock also becomes 0.
                                if (kcNum > 0) {
                                    kcNum = kcNum - yuShowNum;
                                    if (kcNum == 0 || kcNum < 0) {
                                        kcNum = 0;
                                    }
                                } else {
                                    kcNum = 0;
                                }
                                // With a pack size, the stock is shown as a quotient in big units
                                // followed by a remainder in single units. Without a pack size, it
                                // is shown in single units alone.
                                if (showGoodsInfo.getTwo_count() != 0) {
                                    float bigNum = kcNum / showGoodsInfo.getTwo_count();
                                    float yuNum = kcNum % showGoodsInfo.getTwo_count();
                                    if (ckNo.equals(outNo)) {
                                        cangku_one_num = kcNum;
                                        kucun_one.setText(bigNum + "" + showGoodsInfo.getTwo_danwei() +
                                                yuNum + "" + showGoodsInfo.getOne_danwei() + "");
                                    }
                                    if (ckNo.equals(songNo)) {
                                        cangku_two_num = kcNum;
                                        kucun_two.setText(bigNum + "" + showGoodsInfo.getTwo_danwei() +
                                                yuNum + "" + showGoodsInfo.getOne_danwei() + "");
                                    }
                                } else {
                                    Log.i("ckNo", "kucun仓库编号" + ckNo);
                                    if (ckNo.equals(outNo)) {
                                        cangku_one_num = kcNum;
                                        kucun_one.setText(kcNum + "" + showGoodsInfo.getOne_danwei() + "");
                                    }
                                    if (ckNo.equals(songNo)) {
                                        cangku_two_num = kcNum;
                                        kucun_two.setText(kcNum + "" + showGoodsInfo.getOne_danwei() + "");
                                    }
                                }
                            }
                            // A configured warehouse missing from the reply is shown as zero
                            // stock, in the same unit layout as above.
                            if (!cknoList.contains(outNo)){
                                if (showGoodsInfo.getTwo_count() != 0) {
                                    kucun_one.setText("0" + showGoodsInfo.getTwo_danwei() + " 0" + showGoodsInfo.getOne_danwei());
                                } else {
                                    kucun_one.setText(" 0" + showGoodsInfo.getOne_danwei());
                                }
                            }
                            if (!cknoList.contains(songNo)){
                                if(showGoodsInfo.getTwo_count()!=0 ){
                                    kucun_two.setText("0" + showGoodsInfo.getTwo_danwei()+" 0"+showGoodsInfo.getOne_danwei());
                                }else{
                                    kucun_two.setText("" +" 0"+ showGoodsInfo.getOne_danwei());
                                }
                            }
                        } else {
                            // On a failed result the stock is reset to 0. The login activity is
                            // opened only when strMsg equals the login-timeout text.
                            progressDialog.dismiss();
                            Log.i(BaseApp.INFOTAG + "查询库存", "" + json.getString("strMsg"));
                            Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                            String strRes = json.getString("strMsg");
                            kucunNum = 0;
                            if (!strRes.equals("未找到商品")) {
                                if (strRes.equals("登录超时")) {
                                    Intent intent = new Intent(context, LoginActiity.class);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }catch (NullPointerException e1){
                Log.i("editGoodsDialog","空指针异常");
                e1.printStackTrace();
            }
        }
    };

    /**
     * handler receives the saved result, and themeResId is passed through to Dialog. showGoodsInfo
     * is the object that submitData edits in place.
     */
    public EditGoodsDialogDtmdy(Context context, Handler handler, int themeResId, ShowGoodsInfo showGoodsInfo) {
        super(context, themeResId);
        this.context = context;
        this.showGoodsInfo = showGoodsInfo;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showgoodsinfo_sprk);
        baseApp = new BaseApp();
        // init needs the content view set first, because it looks up every widget by id.
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void init() {
        progressDialog = new ProgressDialog(context);
        fanhui = (TextView) findViewById(R.id.fanhui);
        sure = (TextView) findViewById(R.id.sure);
        salename = (TextView) findViewById(R.id.salename);
        salenum = (TextView) findViewById(R.id.salenum);
        two_price = (TextView) findViewById(R.id.two_price);
        one_price = (TextView) findViewById(R.id.one_price);
        kucun_one = (TextView) findViewById(R.id.kucun_one);
        kucun_two = (TextView) findViewById(R.id.kucun_two);
        two_count = (TextView) findViewById(R.id.two_count);
        two_danwei = (TextView) findViewById(R.id.two_danwei);
        goodsColor = (TextView) findViewById(R.id.goods_color);
        goodsSize = (TextView) findViewById(R.id.goods_size);
        goods_size1 = (TextView) findViewById(R.id.goods_size1);
        two_danwei1 = (TextView) findViewById(R.id.two_danwei1);
        one_danwei1 = (TextView) findViewById(R.id.one_danwei1);
        one_danwei2 = (TextView) findViewById(R.id.one_danwei2);
        one_danwei3 = (TextView) findViewById(R.id.one_danwei3);
        one_danwei4 = (TextView) findViewById(R.id.one_danwei4);
        one_rl = (RelativeLayout) findViewById(R.id.one_rl);
        two_rl = (RelativeLayout) findViewById(R.id.two_rl);
        one_edit = (EditText) findViewById(R.id.one_edit);
        two_edit = (EditText) findViewById(R.id.two_edit);
        three_edit = (EditText) findViewById(R.id.three_edit);
        four_edit = (EditText) findViewById(R.id.four_edit);
        one_watcher = new TextChange(1);
        two_watcher = new TextChange(2);
        three_watcher = new TextChange(3);
        four_watcher = new TextChange(4);
        // Input type 0 keeps the soft keyboard from opening for these fields. Keys are handled
        // through the watchers and onKeyUp, and addAndRemove maps * and #.
        one_edit.setInputType(0);
        two_edit.setInputType(0);
        three_edit.setInputType(0);
        four_edit.setInputType(0);
        jisuan = (TextView) findViewById(R.id.jisuan);

        fanhui.setOnClickListener(this);
        sure.setOnClickListener(this);

        // The "cksettings" preferences hold outNo and songNo, which initData reads. They must be
        // loaded before initData runs.
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        // initEditText runs before initData. As a result, the setText calls in initData happen
        // while no watcher is attached.
        initEditText();
        initData();
    }

    public void initData() {
        salename.setText(showGoodsInfo.getSalename());
        if (showGoodsInfo.getSaleNum() != null) {
            salenum.setText(showGoodsInfo.getSaleNum() + "");
        }
        goods_size1.setText(showGoodsInfo.getGoodsSize());
        one_danwei1.setText(showGoodsInfo.getOne_danwei());
        one_danwei2.setText(showGoodsInfo.getOne_danwei());
        one_danwei3.setText(showGoodsInfo.getOne_danwei());
        two_danwei.setText(showGoodsInfo.getTwo_danwei());
        goodsColor.setText(showGoodsInfo.getGoodsColor());
        goodsSize.setText(showGoodsInfo.getGoodsChima());
        // Rounds to two decimals. For example, 12.345 becomes 1234.5, rounds to 1235, and shows as
        // 12.35.
        one_price.setText(Math.round(showGoodsInfo.getOne_price() * 100) / 100f + "元");
        two_price.setText(Math.round(showGoodsInfo.getTwo_price() * 100) / 100f + "元");
        two_count.setText(showGoodsInfo.getTwo_count() + "");
        one_edit.setText(showGoodsInfo.getEditCountSingle() + "");
        // The percentage is the unit price against the single price, to one decimal. For example,
        // a unit price of 8 and a single price of 10 give 0.8 × 1000 = 800, which shows as 80.0.
        two_edit.setText("" + (Math.round((strToFloat(one_edit.getText().toString()) / showGoodsInfo.getOne_price()) * 1000)) / 10f);
        outNo = sp.getString("outNo", "");
        songNo = sp.getString("songNo", "");


        showGoodsInfo.getSendType();
        // A pack size of 0 means there is no big unit. The big-unit row is hidden and its count
        // field disabled, so three_edit keeps its value.
        if (showGoodsInfo.getTwo_count() == 0) {
            two_rl.setVisibility(View.INVISIBLE);
            three_edit.setEnabled(false);
        }
        // Draws the first total from the values just filled in.
        showJisuan();
    }

    /**
     * Each field attaches its watcher on gaining focus and removes it on losing focus. Because of
     * this, when one watcher writes into another field, that field's watcher is not attached and
     * does not fire back.
     */
    public void initEditText() {

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
        one_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    one_edit.addTextChangedListener(one_watcher);
                    one_edit.selectAll();
                } else {

                    one_edit.removeTextChangedListener(one_watcher);
                    // A field left empty on blur is refilled with the single price so that
                    // showJisuan can parse it.
                    if (one_edit.getText().toString().equals("")) {
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
                imm.hideSoftInputFromWindow(one_edit.getWindowToken(), 0);
            }
        });
        two_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    two_edit.addTextChangedListener(two_watcher);
                    two_edit.selectAll();
                } else {
                    two_edit.removeTextChangedListener(two_watcher);
                    // An empty percentage falls back to 100, and the unit price is reset to the
                    // single price to match.
                    if (two_edit.getText().toString().equals("")) {
                        two_edit.setText("100" + "");
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
                imm.hideSoftInputFromWindow(two_edit.getWindowToken(), 0);
            }
        });
        three_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(three_edit.getWindowToken(), 0);
                    three_edit.addTextChangedListener(three_watcher);
                    three_edit.selectAll();
                } else {
                    three_edit.removeTextChangedListener(three_watcher);
                    // An empty big-unit count falls back to 0, and the unit price is reset to the
                    // single price.
                    if (three_edit.getText().toString().equals("")) {
                        three_edit.setText("0" + "");
                        one_edit.setText(showGoodsInfo.getOne_price() + "");
                        showJisuan();
                    }
                }
            }
        });

        four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("asdf","sadf");
                    four_edit.selectAll();
                    four_edit.addTextChangedListener(four_watcher);
                } else {
                    four_edit.removeTextChangedListener(four_watcher);
                    // An empty single count becomes 0 on blur. No total is redrawn here.
                    if (four_edit.getText().toString().equals("")) {
                        four_edit.setText("0" + "");
                    }
                }
                imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
            }
        });
        // Focus starts on the single-count field, which attaches its watcher when the dialog
        // opens.
        four_edit.requestFocus();

    }
    /**
     * Shows the progress dialog with progressMsg for what 1 and dismisses it for any other value.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                this.dismiss();
                break;
            case R.id.sure:
                checkSubmit();
                break;
        }

    }

    /**
     * Total units are the big-unit count times the pack size plus the single count, multiplied by
     * the unit price. For example, 2 × 12 + 3 = 27 units at 1.5 gives 40.5. The pack size is read
     * back from the two_count label.
     */
    public void showJisuan() {
        try {
            float one = Float.parseFloat(four_edit.getText().toString());
            float two = Float.parseFloat(one_edit.getText().toString());
            int three = Integer.parseInt(three_edit.getText().toString());
            float count = Float.parseFloat(two_count.getText().toString());
            // Any value at or above 100000 blocks saving by clearing checkSub, and the total text
            // is left as it was.
            if (one >= 100000 || two >= 100000 || three >= 100000||count>=100000) {
                Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
                checkSub=false;
            } else {
                checkSub=true;
                float totalMoney = (((three * count + one) * two));
                totalMoney = Math.round(totalMoney * 100) / 100f;

                jisuan.setText((three * count + one ) + one_danwei1.getText().toString() + " X " +
                        two + " 元" + "   = " + totalMoney + " 元");
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, "输入格式有错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Checks the state left by the last showJisuan and rejects saving when both counts are zero.
     * Otherwise it saves through submitData.
     */
    public void checkSubmit() {
        try {
            int one = Integer.parseInt(three_edit.getText().toString());
            float two = Float.parseFloat(four_edit.getText().toString());
            float f= one * showGoodsInfo.getTwo_count() + two;
            if(checkSub){
                if(one==0&&two==0){
                    Toast.makeText(context,"当前没有输入数量",Toast.LENGTH_SHORT).show();
                }else{
                    submitData(true);
                }
            }else{
                Toast.makeText(context, "不得多于99999.99", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * four_edit is parsed as an integer here, so a single count with decimals reaches the catch,
     * shows a toast and saves nothing.
     */
    public void submitData(boolean checkSubmit) {
        try {
            int one = Integer.parseInt(three_edit.getText().toString());
            int two = Integer.parseInt(four_edit.getText().toString());
            float f= one * showGoodsInfo.getTwo_count() + two;
            if (checkSubmit) {
                float yu_num=one*showGoodsInfo.getTwo_count()+two;
                DatabaseDao listData= new DatabaseDao(context);
                showGoodsInfo.setEditCountSingle(Float.parseFloat(one_edit.getText().toString()));
                showGoodsInfo.setEditCount(one);
                showGoodsInfo.setEditPrice(two);
                // Keeps the previous timestamp before stamping the current time. updateGoodsDatadb
                // receives both the updated object and that previous value.
                String time=showGoodsInfo.getStrTime();
                showGoodsInfo.setStrTime(System.currentTimeMillis()+"");
                listData.updateGoodsDatadb(showGoodsInfo,time);

                // The caller gets the same ShowGoodsInfo instance, now edited. The dialog closes
                // only after the message is sent.
                Message msg = new Message();
                msg.what = handleWhat;
                msg.obj = showGoodsInfo;
                handler.sendMessage(msg);
                dismiss();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, "输入有错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (one_edit.isFocused() || two_edit.isFocused()) {
                three_edit.requestFocus();
                three_edit.selectAll();
            } else if (three_edit.isFocused()) {
                four_edit.requestFocus();
                four_edit.selectAll();
            } else if (four_edit.isFocused()) {
                checkSubmit();
            }
        }
        return true;
    }

    /**
     * Back closes the progress dialog first if it is showing; otherwise it closes this dialog. Other
     * key-downs get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                this.dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One watcher per field. index chooses which field's rewrite rules and recalculation apply.
     */
    class TextChange implements TextWatcher {
        int index = 1;

        public TextChange(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            switch (index) {
                case 1:
                    addAndRemove(one_edit, one_watcher, 1, str);
                    break;
                case 2:
                    addAndRemove(two_edit, two_watcher, 2, str);
                    break;
                case 3:
                    addAndRemove(three_edit, three_watcher, 3, str);
                    break;
                case 4:
                    addAndRemove(four_edit, four_watcher, 4, str);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String str_one = one_edit.getText().toString();
                String str_two = two_edit.getText().toString();
                String str_three = three_edit.getText().toString();
                String str_four = four_edit.getText().toString();
                // Recalculates only when all four fields hold something other than empty or a lone
                // minus sign. This leaves partial input such as "-" alone until more is typed.
                if (!str_one.equals("") && !str_two.equals("") && !str_three.equals("") && !str_four.equals("")
                        && !str_one.equals("-") && !str_two.equals("-") && !str_three.equals("-") && !str_four.equals("-")) {
                    float one = Float.parseFloat(str_one);
                    float two = Float.parseFloat(str_two);
                    float three = Float.parseFloat(str_three);
                    float four = Float.parseFloat(str_four);
                    switch (index) {
                        case 1:
                            // Typing a unit price updates the percentage with the same formula as
                            // in initData.
                            two_edit.setText((Math.round((one / showGoodsInfo.getOne_price()) * 1000)) / 10f + "");
                            break;
                        // Typing a percentage sets the unit price. Without a pack size, or below
                        // one pack, the percentage applies to the single price: 80 with a single
                        // price of 10 gives 800 / 100 = 8.0.
                        case 2:
                            if(showGoodsInfo.getTwo_count()!=0){
                                if (four < showGoodsInfo.getTwo_count()) {
                                    // Below one big unit, the percentage applies to the single
                                    // price, rounded to two decimals.
                                    one_edit.setText(Math.round(two * showGoodsInfo.getOne_price()) / 100f + "");
                                } else {
                                    // At one pack or more, the percentage applies to the pack
                                    // price spread over the pack. For example, 80 × 96 / 12 / 100
                                    // gives 6.4.
                                    one_edit.setText((two * showGoodsInfo.getTwo_price()) / showGoodsInfo.getTwo_count() / 100 + "");
                                }
                            }else{
                                one_edit.setText( Math.round(two * showGoodsInfo.getOne_price()) / 100f+"");
                            }
                            break;
                        // When the single count exceeds the pack size, the unit price switches to
                        // the pack price per unit. For example, 96 / 12 gives 8.0.
                        case 4:
                            if(showGoodsInfo.getTwo_count()!=0) {
                                if (four > showGoodsInfo.getTwo_count()) {
                                    one_edit.setText((showGoodsInfo.getTwo_price() / showGoodsInfo.getTwo_count()) + "");
                                }
                            }
                            break;
                    }
                    // Each recalculation redraws the total and refreshes checkSub.
                    showJisuan();
                }

            } catch (NumberFormatException e) {
                Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * The watcher is removed before setText so the rewrite does not fire it again. It is re-added
     * at the end, and the cursor is put at the end of the new text.
     */
    public void addAndRemove(EditText editText, TextChange textChange, int index, String str) {
        editText.removeTextChangedListener(textChange);
        switch (index) {
            case 1:
                // For the price fields, * and # act as a decimal point. Text after a second point
                // is dropped: "1.2.3" splits into three parts and keeps "1.2". With limit -1,
                // "1.." keeps its empty parts and becomes "1.".
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", ".").replace("#", ".");

                }
                String[] strs = str.split("\\.", -1);
                if (strs.length > 2) {
                    str = strs[0] + "." + strs[1];
                }
                break;
            case 2:
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
                    str = str.replace("*", ".").replace("#", ".");
                }
                String[] strs2 = str.split("\\.", -1);
                if (strs2.length > 2) {
                    str = strs2[0] + "." + strs2[1];
                }
                break;
            case 3:
                // For the big-unit count, # becomes a minus sign and any * or decimal point is
                // removed. For example, "1#2" becomes "1-2" and "3.5" becomes "35".
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf(".") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", "").replace("#", "-").replace(".", "").replace("。","");
                }
                break;
            case 4:
                // For the single count, * and the full-width point become "." and # becomes a
                // minus sign, so decimals stay allowed.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf(".") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", ".").replace("#", "-").replace(".", ".").replace("。",".");
                }
                break;
        }
        editText.setText(str);
        Spannable spanText = editText.getText();
        editText.setSelection(spanText.length());
        editText.addTextChangedListener(textChange);

    }

    /**
     * Throws NumberFormatException on empty or malformed text. initData calls it right after
     * filling one_edit with a number.
     */
    public float strToFloat(String str) {
        return Float.parseFloat(str);
    }
}
