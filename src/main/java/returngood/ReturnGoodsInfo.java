/*
 * A dialog for entering the price and count of one goods line in a return, with an optional
 * vendor. It fills its fields from the ShowGoodsInfo it is given and attaches text watchers that
 * rewrite keypad characters while a field has focus. On save, either the button or Enter on the
 * count, it checks the vendor, then parses and rounds both numbers and writes them back into that
 * same object. It then stores the line through DatabaseDao, using the vendor or customer method
 * and an insert or update chosen by isEdit. Finally it posts the object to the caller's handler
 * with what set to sendHandler and closes.
 */
package returngood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DatabaseDao;

import dialog.SelectVendorDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import model.ShowGoodsInfo;

public class ReturnGoodsInfo extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText price, goods_count;
    private TextView one_danwei, goods_info, goods_name;
    private Handler handler;
    private ShowGoodsInfo showGoodsInfo;
    private BaseApp baseApp;
    private TextChange one_watcher;
    private TextChange two_watcher;
    /**
     * True when an existing line is being edited: the fields are prefilled from the edit values
     * and submit calls an update instead of an insert.
     */
    private boolean isEdit = false;
    private DatabaseDao databaseDao;
    private String depNo;
    private SharedPreferences sp;
    private TextView save, tuiDepot;
    private TextView vendor_tv;

    private LinearLayout vendor_name;
    /**
     * Vendor mode shows the vendor row, requires a vendor id before submit and selects the vendor
     * DAO methods instead of the customer ones.
     */
    private boolean isVendor;

    public ReturnGoodsInfo(Context context, int theme, Handler handler,
                           ShowGoodsInfo showGoodsInfo, boolean is, boolean isVendor) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.showGoodsInfo = showGoodsInfo;
        this.isEdit = is;
        this.isVendor = isVendor;
        databaseDao = new DatabaseDao(context);

        // Created here but only shown or hidden through progressHandler.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.returngoodsinfo);
        // The settings must be loaded before init(), which reads the return depot name and number
        // from them, both defaulting to an empty string.
        sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
        baseApp = new BaseApp();
        init();
        initEditText();
    }

    public void init() {
        vendor_name = (LinearLayout) findViewById(R.id.vendor_name);
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_info = (TextView) findViewById(R.id.goods_info);
        price = (EditText) findViewById(R.id.price);
        one_danwei = (TextView) findViewById(R.id.one_danwei);

        goods_count = (EditText) findViewById(R.id.goods_count);
        tuiDepot = (TextView) findViewById(R.id.tui_spinner);
        vendor_tv = (TextView) findViewById(R.id.vendor_tv);
        save = (TextView) findViewById(R.id.save);

        tuiDepot.setText(sp.getString("tuiName", ""));

        // Outside vendor mode the whole vendor row is hidden, not just emptied.
        if (!isVendor) {
            vendor_name.setVisibility(View.GONE);
        }

        goods_name.setText(showGoodsInfo.getSalename());
        // Colour and size are joined by two spaces, so when both are empty the text is exactly "
        // " and the row is hidden.
        goods_info.setText(showGoodsInfo.getGoodsColor() + "  " + showGoodsInfo.getGoodsChima());
        if (goods_info.getText().toString().equals("  ")) {
            goods_info.setVisibility(View.GONE);
        }

        // Editing shows the stored price and count, for example an edit price of 12.5 appears as
        // "12.5"; a new line shows the unit price and leaves the count empty.
        if (isEdit) {
            price.setText(showGoodsInfo.getEditPrice() + "");
            goods_count.setText(showGoodsInfo.getEditCountSingle() + "");
        } else {
            price.setText(showGoodsInfo.getOne_price() + "");
        }

        one_danwei.setText(showGoodsInfo.getOne_danwei());

        depNo = sp.getString("tuiNo", "");
        // With no vendor name the label shows the placeholder prompt, and in vendor mode sound 2
        // also plays to draw attention.
        if (showGoodsInfo.getVendorName().equals("")) {
            if (isVendor) {
                baseApp.playMusic(context, 2);
            }
            vendor_tv.setText("请选择厂商");
        } else {
            vendor_tv.setText(showGoodsInfo.getVendorName());
        }

        save.setOnClickListener(this);
        vendor_tv.setOnClickListener(this);
    }

    public void initEditText() {
        one_watcher = new TextChange(1);
        two_watcher = new TextChange(2);
        // TYPE_NULL keeps the soft keyboard from opening, so input comes from hardware keys
        // handled by the watchers and onKeyUp.
        price.setInputType(InputType.TYPE_NULL);
        goods_count.setInputType(InputType.TYPE_NULL);

        // Each watcher is attached only while its field has focus and removed on blur, so text set
        // from code while unfocused is not rewritten. Selecting all on focus lets the first
        // keystroke replace the old value.
        price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("hasFocus", "hasFocus:" + hasFocus);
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

        // Starts input in the count field; Enter there submits directly.
        goods_count.requestFocus();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Enter on the price moves to the count, and Enter on the count
            // submits.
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
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;

            default:
                break;
        }
        // Back dismisses the dialog and is consumed; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                submit();
                break;
            case R.id.vendor_tv:
                SelectVendorDialog vendorDialog = new SelectVendorDialog(context, R.style.selectUserDialog, new ChangeText() {
                    @Override
                    public void setText(String[] str) {

                    }

                    @Override
                    public void leftText(String id, String name) {
                        showGoodsInfo.setVendorName(name);
                        showGoodsInfo.setVendorId(id);
                        vendor_tv.setText(name);
                    }
                }, "");
                vendorDialog.show();
                break;
        }
    }

    /**
     * 检查是否已选择厂商，未选择时提示选择
     *
     * @return 数据可提交时返回 true
     */
    public boolean checkData() {
        boolean valid = true;
        Log.e("vendorId", "vendorId:" + showGoodsInfo.getVendorId());
        // Only vendor mode with an empty vendor id blocks submission. The alert is asynchronous
        // and false is returned at once, so after picking a vendor the user must save again.
        if (isVendor && showGoodsInfo.getVendorId().equals("")) {
            baseApp.playMusic(context, 2);
            new AlertDialog.Builder(context).setTitle("提示").
                    setMessage("该商品没有厂商\n是否选择厂商").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SelectVendorDialog vendorDialog = new SelectVendorDialog(context, R.style.selectUserDialog, new ChangeText() {
                        @Override
                        public void setText(String[] str) {

                        }

                        @Override
                        public void leftText(String id, String name) {
                            showGoodsInfo.setVendorName(name);
                            showGoodsInfo.setVendorId(id);
                            vendor_tv.setText(name);
                        }
                    }, "");
                    vendorDialog.show();
                }
            }).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Message code the caller's handler receives with the saved ShowGoodsInfo as obj.
     */
    public static int sendHandler = 3;

    public void submit() {
        // The vendor check runs before parsing, so the vendor prompt can appear even when the
        // numbers are invalid.
        boolean isValid = checkData();
        try {
            if (isValid) {
                // Rounds to two decimals: "12.345" times 100 is 1234.5, Math.round gives 1235, and
                // dividing by 100 yields 12.35. An empty or malformed field throws
                // NumberFormatException, caught below.
                float one = (float) Math.round(Float.parseFloat(price.getText().toString()) * 100) / 100;
                float two = (float) Math.round(Float.parseFloat(goods_count.getText().toString()) * 100) / 100;

                //输入数字必须大于0
                if (one <= 0 || two <= 0) {
                    Toast.makeText(context, "输入数字必须大于0", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The rounded values are written into the shared object first, so both the DAO
                // call and the handler see them.
                showGoodsInfo.setEditPrice(one);
                showGoodsInfo.setEditCountSingle(two);
                if (isVendor) {
                    if (isEdit) {
                        databaseDao.updateVendor(showGoodsInfo, 1);
                    } else {
                        databaseDao.insertVendor(showGoodsInfo);
                    }
                } else {
                    if (isEdit) {
                        databaseDao.updateCustomer(showGoodsInfo, 1);
                    } else {
                        databaseDao.insertCustomer(showGoodsInfo);
                    }
                }
                // The handler is notified only after the database write, and the dialog closes
                // last.
                Message msg = new Message();
                msg.what = sendHandler;
                msg.obj = showGoodsInfo;
                handler.sendMessage(msg);
                dismiss();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, "输入个数错误...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The index picks which field the watcher edits: 1 for price, 2 for count.
     */
    class TextChange implements TextWatcher {
        int index = 1;

        public TextChange(int i) {
            index = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each change is passed to addAndRemove, which detaches this watcher before its own
            // setText so the rewrite does not call back into itself.
            String str = s.toString();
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
            // Validates both fields after any change. It skips while either is empty or a lone "-"
            // because the user may still be typing. It only shows toasts and blocks nothing.
            Log.e("str_one", "aa" + s);
            String str_one = price.getText().toString();
            String str_two = goods_count.getText().toString();
            if (str_one.equals("") || str_two.equals("") || str_one.equals("-") || str_two.equals("-")) {
                return;
            }
            try {
                //数据的验证
                float one = Float.parseFloat(str_one);
                float two = Float.parseFloat(str_two);

                if (one < 0) {
                    Toast.makeText(context, "金额不能小于0", Toast.LENGTH_SHORT).show();
                }

                if (two <= 0) {
                    Toast.makeText(context, "商品数量必须大于0", Toast.LENGTH_SHORT).show();
                }

            } catch (NumberFormatException e) {
                Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalises keypad characters and keeps the cursor at the end. The watcher is removed around
     * setText and re-added after, so the rewrite is not fed back into onTextChanged.
     */
    public void addAndRemove(EditText editText, TextChange watcher, int index,
                             String str) {
        editText.removeTextChangedListener(watcher);
        switch (index) {
            case 1:
                //处理点
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", ".").replace("#", "-")
                            .replace("。", ".");
                }
                // The -1 limit keeps trailing empty parts, so "1.2.3" splits into three parts and
                // becomes "1.2", and "1.." becomes "1.", leaving at most one point.
                String[] strs = str.split("\\.", -1);
                if (strs.length > 2) {
                    str = strs[0] + "." + strs[1];
                }
                break;

            case 2:
                // In the count all three keys become a decimal point, so no minus sign can be
                // typed through them.
                if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
                    str = str.replace("*", ".").replace("#", ".").replace("。", ".");
                }
                String[] s = str.split("\\.", -1);
                if (s.length > 2) {
                    str = s[0] + "." + s[1];
                }
                break;
        }
        // The cursor is moved to the end because setText would otherwise place it at the start.
        editText.setText(str);
        Spannable spanText = editText.getText();
        editText.setSelection(spanText.length());
        editText.addTextChangedListener(watcher);
    }

    private String progressMsg = "";
    private ProgressDialog progressDialog;
    /**
     * A message with what 1 shows the progress dialog with progressMsg; any other value dismisses
     * it.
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
}
