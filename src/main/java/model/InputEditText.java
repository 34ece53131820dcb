/*
 * EditText fed by key events instead of the soft keyboard. A watcher maps or strips '#', '-', '*',
 * '。' and '.' according to two XML flags on every change. A focus listener, added only when
 * enabled, selects all on entry and refills an empty field with "0" on exit.
 */
package model;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import evnevik.com.fastsales.R;

/**
 * 输入控件。按数字键实现数字输入。实现软键盘的数字输入
 */
public class InputEditText extends EditText implements View.OnFocusChangeListener {
    private Context context;
    private boolean inputMinus = false;         //默认不能输入-号
    private boolean inputDot = false;           //默认不能输入点
    private boolean focuschange = false;        //默认不能获取焦点改变
    private boolean isDefault = false;          //默认显示内容为0

    public InputEditText(Context context) {
        super(context);
    }

    /**
     * Reads flags 0-3 of the InputEditText styleable in the order of the fields above; only this
     * constructor applies them and runs init.
     */
    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputEditText);
        inputMinus = ta.getBoolean(0, false);
        inputDot = ta.getBoolean(1, false);
        focuschange = ta.getBoolean(2, false);
        isDefault = ta.getBoolean(3, false);
        init();
        ta.recycle();
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextChange textChange;

    private void init() {
        setInputType(InputType.TYPE_NULL);
        textChange = new TextChange();
        addTextChangedListener(textChange);
        if (focuschange) {
            setOnFocusChangeListener(this);
        }
        // Runs after the watcher is attached, so the "0" also goes through addAndRemove.
        if (isDefault) {
            setText("0");
        }
    }

    /**
     * 移除textchangelisener
     */
    public void removeTextChangedListener() {
        removeTextChangedListener(textChange);
    }

    /**
     * With inputMinus, '#' becomes '-', otherwise both are removed. With inputDot, '*' and '。'
     * become '.', otherwise all three are removed. With both off, "1#2*3" becomes "123". The
     * watcher is detached around setText to avoid re-entry.
     */
    private void addAndRemove(TextWatcher textChange, String str) {
        removeTextChangedListener(textChange);
        String s;
        if (inputMinus) {
            s = str.replace("#","-");
        } else {
            s = str.replace("#","").replace("-", "");
        }
        if (inputDot) {
            s = s.replace("*", ".").replace("。", ".");
        } else {
            s = s.replace("*", "").replace("。", "").replace(".", "");
        }
        setText(s);
        Spannable spanText = getText();
        setSelection(spanText.length());
        addTextChangedListener(textChange);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Selecting all on focus lets the next key replace the value; leaving an empty field
        // writes "0".
        if (hasFocus) {
            selectAll();
        } else {
            if (getText().toString().equals("")) {
                setText("0");
            }
        }
    }

    private class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String str = charSequence.toString();
            addAndRemove(this, str);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only warns; an empty or lone "." value stays in the field.
            if (editable.toString().equals("") || editable.toString().equals(".")) {
                Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
