/*
 * Dialog for entering the price and count of one ShowGoodsInfo item, which it then hands back to
 * the caller's Handler. init fills the views from the item. initEditText gives each field a
 * filtering TextChange watcher, attached only while that field has focus. Enter on the count
 * field, or a tap on save, runs submit. submit parses the fields, rounds the price to two decimals
 * and writes both values into the same item. It then posts the item with what set to updateCode or
 * insertCode, depending on isEdit, and closes the dialog. The price field is disabled and not
 * focusable, so count is normally the only field the user edits.
 */
package labelprint;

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

import dialog.SelectVendorDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import model.ShowGoodsInfo;

/**
 * 待编辑的商品
 */
public class PrintGoodsInfo extends Dialog implements View.OnClickListener {
    /**
     * Message.what values for submit: updateCode is sent when isEdit is true, insertCode
     * otherwise.
     */
    public static int updateCode = 3;
    public static int insertCode = 4;
    private LinearLayout vendor_name, depot;
    private TextView save;
    private Context context;
    private Handler handler;
    private ShowGoodsInfo showGoodsInfo;
    // 调拨单位
    private TextView one_danwei;
    // 选择的供应商
    private TextView vendor_tv;
    private TextView tuiDepot;
    private TextView goods_name, goods_info;
    private EditText goods_count, price;

    private SharedPreferences sp;
    /**
     * one_watcher filters the price field (index 1) and two_watcher the count field (index 2).
     */
    private TextChange one_watcher, two_watcher;
    /**
     * Text that progressHandler puts on progressDialog when it gets what == 1.
     */
    private String progressMsg = "";
    private String depNo;
    private AppNet appNet;
    private BaseApp baseApp;
    private InputMethodManager imm;
    // 加载提示
    private ProgressDialog progressDialog;
    /**
     * Chooses which stored values init shows and which message code submit sends.
     */
    private boolean isEdit = false;

    /**
     * what == 1 shows the spinner with progressMsg; any other what value dismisses it.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * progressDialog is built here rather than in onCreate, so progressHandler can use it as soon
     * as the dialog object exists; touches outside it do not cancel it.
     */
    public PrintGoodsInfo(Context context, int theme, Handler handler, ShowGoodsInfo showGoodsInfo, boolean isEdit) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.showGoodsInfo = showGoodsInfo;
        this.isEdit = isEdit;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, whose findViewById calls look up views in this layout.
        setContentView(R.layout.returngoodsinfo);
        // Mode 0 is Context.MODE_PRIVATE; the same "cksettings" file also drives BatchTextView.
        sp = context.getSharedPreferences("cksettings", 0);
        baseApp = new BaseApp();
        // init has to come first because initEditText uses the price and goods_count references it
        // assigns.
        init();
        initEditText();
    }

    public void init() {
        vendor_name = (LinearLayout) findViewById(R.id.vendor_name);
        depot = (LinearLayout) findViewById(R.id.depot);
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_info = (TextView) findViewById(R.id.goods_info);
        price = (EditText) findViewById(R.id.price);
        one_danwei = (TextView) findViewById(R.id.one_danwei);
        goods_count = (EditText) findViewById(R.id.goods_count);
        tuiDepot = (TextView) findViewById(R.id.tui_spinner);
        vendor_tv = (TextView) findViewById(R.id.vendor_tv);
        save = (TextView) findViewById(R.id.save);
        // Shows the stored "tuiName" setting, or an empty string if it was never saved.
        tuiDepot.setText(sp.getString("tuiName",""));
        vendor_name.setVisibility(View.GONE);
        depot.setVisibility(View.GONE);
        // The price is display-only here; it comes from the item, not from typing.
        price.setEnabled(false);
        price.setFocusable(false);
        goods_name.setText(showGoodsInfo.getSalename());
        goods_info.setText(showGoodsInfo.getGoodsColor() + "  " + showGoodsInfo.getGoodsChima());
        // Color and size are joined with two spaces, so when both are empty strings the result is
        // exactly "  " and the row is hidden.
        if (goods_info.getText().toString().equals("  ")) {
            goods_info.setVisibility(View.GONE);
        }
        // When editing, the previously entered price and count are restored. Otherwise the unit
        // price is shown and the count is left empty, e.g. a one_price of 12.5 displays "12.5".
        if (isEdit){
            price.setText("" + showGoodsInfo.getEditPrice());
            goods_count.setText("" + showGoodsInfo.getEditCount());
        }else{
            price.setText("" + showGoodsInfo.getOne_price());
        }
        one_danwei.setText(showGoodsInfo.getOne_danwei());
        save.setOnClickListener(this);
        vendor_tv.setOnClickListener(this);
    }

    public void initEditText() {
        one_watcher = new TextChange(1);
        two_watcher = new TextChange(2);
        // TYPE_NULL keeps these fields from asking for the soft keyboard, so text arrives as key
        // events.
        price.setInputType(InputType.TYPE_NULL);
        goods_count.setInputType(InputType.TYPE_NULL);
        price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("hasFocus", "hasFocus:" + hasFocus);
                // Selecting all means the first key press replaces the old value. The watcher is
                // attached only now, so the setText calls in init are never filtered.
                if (hasFocus) {
                    price.setSelectAllOnFocus(true);
                    price.selectAll();
                    price.addTextChangedListener(one_watcher);
                } else {

                    price.removeTextChangedListener(one_watcher);
                }
            }
        });
        goods_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("hasFocus1", "hasFocus:" + hasFocus);
                if (hasFocus) {
                    goods_count.setSelectAllOnFocus(true);
                    goods_count.selectAll();
                    goods_count.addTextChangedListener(two_watcher);
                } else {
                    goods_count.removeTextChangedListener(two_watcher);
                }
            }
        });
        // Count gets focus at start, which triggers the listener above and attaches two_watcher.
        goods_count.requestFocus();
    }

    /**
     * Returns true for every key, so no key-up ever reaches the default Dialog handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // On the price field, Enter moves to the count field. On
            // the count field, Enter submits.
            case KeyEvent.KEYCODE_ENTER:
                if (price.isFocused()) {
                    goods_count.requestFocus();
                } else if (goods_count.isFocused()) {
                    submit();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the dialog and is reported as handled.
            // Other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                submit();
                break;
            case R.id.vendor_tv:
                // 打开供应商选择
                SelectVendorDialog vendorDialog = new SelectVendorDialog(context, R.style.selectUserDialog, new ChangeText() {
                    @Override
                    public void leftText(String vendor_id, String vendor_name) {
                        showGoodsInfo.setVendorName(vendor_name);
                        showGoodsInfo.setVendorId(vendor_id);
                        vendor_tv.setText(vendor_name);
                    }

                    @Override
                    public void setText(String[] params) {
                    }
                }, "");
                vendorDialog.show();
                break;
        }
    }

    /**
     * Empty or non-numeric input throws NumberFormatException, which shows a toast and leaves the
     * dialog open with nothing sent.
     */
    public void submit() {
        try {
            // Rounds to two decimals through Math.round on the float times 100, e.g. "3.456" gives
            // 345.6, rounded to 346, then divided to 3.46.
            float one = ((float)Math.round(Float.parseFloat(price.getText().toString()) * 100)) / 100;
            // Count must be a whole number: "2.5" fails here and falls into the catch.
            int two = Integer.parseInt(goods_count.getText().toString());
            // Zero or negative values show a toast and return before the item is changed.
            if (one <= (float) 0 || two <= 0) {
                Toast.makeText(context, "输入数字必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            // Changes the same object passed to the constructor, and that reference is what the
            // handler receives.
            showGoodsInfo.setEditPrice(one);
            showGoodsInfo.setEditCount(two);
            if (isEdit){
                Message msg = new Message();
                msg.what = updateCode;
                msg.obj = showGoodsInfo;
                handler.sendMessage(msg);
            }else {
                Message msg = new Message();
                msg.what = insertCode;
                msg.obj = showGoodsInfo;
                handler.sendMessage(msg);
            }
            // Reached only after a message was sent; any earlier return or exception keeps the
            // dialog open.
            PrintGoodsInfo.this.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, "输入个数错误...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 过滤edittext中的数据，当textChange在单个edittext中使用时使用，其他情况下禁用
     *
     * @param str        要过滤的字符串
     */
    public void addAndRemove(EditText editText, TextChange textChange, int index, String str) {
        editText.removeTextChangedListener(textChange);
        switch (index) {
            case 1:
                // For price, '*' and '。' become '.', and '#' becomes a minus sign.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", ".").replace("#", "-").replace("。", ".");
                }
                // Limit -1 keeps trailing empty parts, so "1.2." splits into three and is cut to
                // "1.2".
                String[] strs_one = str.split("\\.", -1);
                if (strs_one.length > 2) {
                    str = strs_one[0] + "." + strs_one[1];
                }
                break;
            case 2:
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
                    // For count, '#' also becomes '.', and any dot later makes Integer.parseInt in
                    // submit throw.
                    str = str.replace("*", ".").replace("#", ".").replace("。", ".");
                }
                String[] strs_two = str.split("\\.", -1);
                if (strs_two.length > 2) {
                    str = strs_two[0] + "." + strs_two[1];
                }
                break;
        }
        // The whole text is replaced even if nothing changed, which resets the selection.
        editText.setText(str);
        Spannable spanText = editText.getText();
        editText.setSelection(spanText.length());
        editText.addTextChangedListener(textChange);
    }

    /**
     * TextWatcher.在onTextChanged中过滤非法字符
     */
    class TextChange implements TextWatcher {
        int index = 1;

        public TextChange(int flag) {
            this.index = flag;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Each change triggers a full rewrite of the field through addAndRemove.
            String str = charSequence.toString();
            switch (index) {
                case 1:
                    addAndRemove(price, one_watcher, 1, str);
                    break;
                case 2:
                    addAndRemove(goods_count, two_watcher, 2, str);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks both fields whenever the watched one changes. It skips when either field is
            // empty or a lone "-", since those are partial entries, and only shows toasts without
            // blocking submit.
            Log.e("str_one", "aa" + s);
            String str_one = price.getText().toString();
            String str_two = goods_count.getText().toString();
            if (str_one.equals("") || str_two.equals("") || str_one.equals("-") || str_two.equals("-")) {
                return;
            }
            try {
                float one = Float.parseFloat(str_one);
                float two = Float.parseFloat(str_two);
                if (one < (float) 0) {
                    Toast.makeText(context, "金额不能小于0", Toast.LENGTH_SHORT).show();
                }
                if (two <= (float) 0) {
                    Toast.makeText(context, "商品数量必须大于0", Toast.LENGTH_SHORT).show();
                }

            } catch (NumberFormatException e) {
                Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
