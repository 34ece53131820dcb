/*
 * Lets the user type the amount for one payment or refund line; payType selects the icon, the
 * label and which upper limit applies. Every edit of input_money goes through TextChange.
 * onTextChanged sends the text to addAndRemove, which detaches the watcher, filters the
 * characters, writes the text back and reattaches the watcher. afterTextChanged then parses the
 * value and shows or hides warn_ll. sub_btn refuses while warn_ll is visible. Otherwise it passes
 * the amount returned by BaseApp.FloatToInt and the note to updateMoney.update, then dismisses.
 */
package salelist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

public class PayMoneyEditDialog extends Dialog {
    TextView fanhui;
    TextView sub_btn;
    EditText input_money;
    EditText pay_note;
    TextView pay_type;
    /**
     * Read as 0 to 6 by init. Types 0 and 6 are limited by both remainMoney and maxMoney, type 1
     * has no limit, and other types are limited by maxMoney alone.
     */
    int  payType=0;
    /**
     * Amount to prefill; 0 means prefill with maxMoney instead.
     */
    float money=0;
    float remainMoney=0;//会员卡计算会用到的卡余额
    float maxMoney=0;//输入金额最大不能超过的值
    TextChange one_watcher;
    /**
     * true labels the field as a payment and applies the per-type limits; false labels it as a
     * refund and applies only the maxMoney limit, with no limit for type 1.
     */
    boolean checkType=false;
    ImageView imageView;
    Context context;
    TextView edit_warn;
    LinearLayout warn_ll;
    SettlleRetailType.UpdateMoney updateMoney;
    float jiFenBl=0;
    /*带积分兑换比率参数的构造方法*/
    public PayMoneyEditDialog(Context context, int themeResId, boolean checkType, float remainMoney,float maxMoney, int payType, float money,float jiFenBl,SettlleRetailType.UpdateMoney updateMoney) {
        super(context, themeResId);
        this.payType=payType;
        this.money=money;
        this.updateMoney=updateMoney;
        this.context=context;
        this.checkType=checkType;
        this.remainMoney=remainMoney;
        this.maxMoney=maxMoney;
    }
    public PayMoneyEditDialog(Context context, int themeResId, boolean checkType, float remainMoney,float maxMoney, int payType, float money,SettlleRetailType.UpdateMoney updateMoney) {
        super(context, themeResId);
        this.payType=payType;
        this.money=money;
        this.updateMoney=updateMoney;
        this.context=context;
        this.checkType=checkType;
        this.remainMoney=remainMoney;
        this.maxMoney=maxMoney;
        this.jiFenBl=jiFenBl;
    }
    /**
     * Leaves remainMoney at 0. With checkType true and type 0 or 6, any maxMoney of 0 or more then
     * makes remainMoney the limit, so every price above 0 shows the warning.
     */
    public PayMoneyEditDialog(Context context,int themeResId,boolean checkType,float maxMoney, int payType, float money, SettlleRetailType.UpdateMoney updateMoney){
        super(context,themeResId);
        this.payType=payType;
        this.money=money;
        this.updateMoney=updateMoney;
        this.context=context;
        this.checkType=checkType;
        this.maxMoney=maxMoney;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymoneyedit);
        init();
    }
    public void init(){
        fanhui=(TextView)findViewById(R.id.fanhui);
        sub_btn=(TextView)findViewById(R.id.sub_btn);
        pay_type=(TextView)findViewById(R.id.pay_type);
        input_money=(EditText)findViewById(R.id.input_money);
        pay_note=(EditText)findViewById(R.id.pay_note);
        imageView=(ImageView)findViewById(R.id.pay_type_icon);
        warn_ll=(LinearLayout)findViewById(R.id.warn_ll);
        edit_warn=(TextView)findViewById(R.id.edit_warn);
        // Type 6 uses filter mode 2, which drops '*' and '。' instead of turning them into a
        // decimal point.
        if(payType==6){
            one_watcher=new TextChange(2);
        }else {
            one_watcher=new TextChange(1);
        }
        input_money.addTextChangedListener(one_watcher);
        // TYPE_NULL keeps the soft keyboard hidden, so text arrives from key events and from the
        // setText calls in this class.
        input_money.setInputType(InputType.TYPE_NULL);
        if(checkType){
            pay_type.setText("付款金额");
        }else {
            pay_type.setText("退款金额");
        }
        switch (payType){
            case 0:
                imageView.setImageResource(R.drawable.pay_vip);
                break;
            case 1:
                imageView.setImageResource(R.drawable.pay_money);
                break;
            case 2:
                imageView.setImageResource(R.drawable.pay_union);
                break;
            case 3:
                imageView.setImageResource(R.drawable.pay_ali);
                break;
            case 4:
                imageView.setImageResource(R.drawable.pay_weixin);
                break;
            case 5:
                pay_type.setText("优惠金额");
                imageView.setImageResource(R.drawable.pay_youhui);
                break;
            case 6:
                pay_type.setText("积分兑换");
                imageView.setImageResource(R.drawable.pay_integral);
                break;
        }
        // Example: money 0 and maxMoney 35.5 prefill "35.5"; money 12 prefills "12.0" because the
        // float is turned into a string.
        if(money==0){
            input_money.setText(""+maxMoney);
        }else {
            input_money.setText(""+money);
        }
        // Selecting everything lets the first typed key replace the prefilled amount.
        input_money.selectAll();
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible warning means the last afterTextChanged check failed. The toast text
                // is chosen by payType, and nothing is sent.
                if(warn_ll.getVisibility()==View.VISIBLE){
                   if(payType==0){
                       Toast.makeText(context,"卡余额不足",Toast.LENGTH_SHORT).show();
                       return;
                   }else if(payType==6){
                       Toast.makeText(context,"积分不足",Toast.LENGTH_SHORT).show();
                       return;
                   }else {
                       Toast.makeText(context,"输入金额有误",Toast.LENGTH_SHORT).show();
                       return;
                   }

                }else {
                    try{
                        // Text that will not parse, such as "" or ".", throws here. The exception
                        // is only printed, so nothing is sent and the dialog stays open.
                        float temp=Float.parseFloat(input_money.getText().toString());
                        updateMoney.update(BaseApp.FloatToInt(temp).floatValue(),pay_note.getText().toString());
                        dismiss();
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Watcher attached to input_money. index chooses the filter mode passed to addAndRemove, and
     * afterTextChanged applies the limit checks of the enclosing dialog.
     */
    class TextChange implements TextWatcher {
        int index=1;//1为金额输入,2为积分输入
        public TextChange(int index){
            this.index=index;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str=s.toString();
            switch (index){
                case 1:
                    // Both modes filter input_money with one_watcher; only the mode number
                    // differs.
                    addAndRemove(input_money,one_watcher,1,str);//执行公共的处理
                    break;
                case 2:
                    addAndRemove(input_money,one_watcher,2,str);
                    break;
            }

        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.e("str_one","aa"+s);
            float price;
            String str_one=input_money.getText().toString();
            // An empty field or a lone "-" leaves the warning as it was, without parsing.
            if(str_one.equals("")||str_one.equals("-")){
                return;
            }
            try {
                price = Float.parseFloat(str_one);
                if(checkType){
                    if(payType==0){
                        /*最大金额不小于卡余额时以卡余额为上限，否则以最大金额为上限*/
                        if(maxMoney>=remainMoney){
                            // Example: maxMoney 80, remainMoney 50, price 60: 80 >= 50, so the
                            // balance is the limit, and 60 > 50 shows input_not_enough.
                            if(price>remainMoney){
                                edit_warn.setText(R.string.input_not_enough);
                                warn_ll.setVisibility(View.VISIBLE);
                            }else {
                                warn_ll.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            if(price>maxMoney){
                                edit_warn.setText(R.string.input_not_enough);
                                warn_ll.setVisibility(View.VISIBLE);
                            }else {
                                warn_ll.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else if(payType==6){
                        // Same choice of limit as type 0. Example: remainMoney 200, maxMoney 150,
                        // price 180: 150 >= 200 is false, so maxMoney is the limit, and 180 > 150
                        // shows input_error1.
                        if(maxMoney>=remainMoney){
                            if(price>remainMoney){
                                edit_warn.setText(R.string.input_jifen_not_enough);
                                warn_ll.setVisibility(View.VISIBLE);
                            }else {
                                warn_ll.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            if(price>maxMoney){
                                edit_warn.setText(R.string.input_error1);
                                warn_ll.setVisibility(View.VISIBLE);
                            }else {
                                warn_ll.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else if(payType==1){
                        //现金不做上限提示
                        warn_ll.setVisibility(View.INVISIBLE);
                    }else {
                        // Types 2 to 5 may not exceed maxMoney.
                        if(price>maxMoney){
                            edit_warn.setText(R.string.input_error);
                            warn_ll.setVisibility(View.VISIBLE);
                        }else {
                            warn_ll.setVisibility(View.INVISIBLE);
                        }
                    }
                }else {
                    if(payType==1){
                        //现金不做上限提示
                        warn_ll.setVisibility(View.INVISIBLE);
                    }else {
                        if(price>maxMoney){
                            edit_warn.setText(R.string.input_error);
                            warn_ll.setVisibility(View.VISIBLE);
                        }else {
                            warn_ll.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // The warning is shown without setting edit_warn, so it keeps whatever text it
                // last had.
                warn_ll.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }
    /*过滤输入字符后回写到输入框*/
    public void addAndRemove(EditText editText,TextChange textChange,int index,String str){
        /*防止死循环*/
        editText.removeTextChangedListener(textChange);
        // Mode 1 example: "1*5#" becomes "1.5". Mode 2 example: "12*3" becomes "123".
        switch (index){
            case 1://number_one
                //去掉#和减号，*和。变成.
                if(!(str.indexOf("*")==-1&&str.indexOf("#")==-1)||(str.indexOf("。")!=-1)||(str.indexOf("-")!=-1)){
                    str=str.replace("*",".").replace("#","").replace("-","").replace("。",".");
                }
                // The limit -1 keeps trailing empty pieces. "1.2.3" splits into 3 pieces and
                // becomes "1.2", and "1.." also splits into 3 pieces and becomes "1.", so at most
                // one point survives.
                String[] newStr_one=str.split("\\.",-1);
                if(newStr_one.length>2){
                    str=newStr_one[0]+"."+newStr_one[1];
                }
                break;
            case 2:
                if(!(str.indexOf("*")==-1&&str.indexOf("#")==-1)||(str.indexOf("。")!=-1)||(str.indexOf("-")!=-1)){
                    str=str.replace("*","").replace("#","").replace("-","").replace("。","");//去掉*、#、减号和。
                }
                // In mode 2 a typed '.' is not removed; as in mode 1, only the first point is
                // kept, so "5.5.5" becomes "5.5".
                String[] newStr_two=str.split("\\.",-1);
                if(newStr_two.length>2){
                    str=newStr_two[0]+"."+newStr_two[1];
                }
                break;
        }
        // The text is always written back, even when unchanged. The watcher was removed above, so
        // this write does not call onTextChanged again.
        editText.setText(str);
        Spannable span = editText.getText();//光标移到末尾
        // Puts the cursor after the last character, because setText would otherwise move it.
        editText.setSelection(span.length());
        // Reattached last, so later edits are filtered and checked again.
        editText.addTextChangedListener(textChange);
    }
}
