/*
 * Shows a tappable clear mark as the right compound drawable of a text field, but only while it is
 * focused, non-empty and clearing is allowed. Focus changes, text changes and setCanClear each
 * recompute the mark through showClear. A tap on the mark empties the text, which in turn hides
 * it.
 */
package sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除标记，点击清空内容
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;
    private boolean canClear = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The mark is a square 1.3 times the text size, so 40 px text gives a 52 px mark.
        int size = (int) (getTextSize() * 1.3f);
        clearDrawable.setBounds(0, 0, size, size);
        showClear();
    }

    /** 是否允许清除（false 时不显示清除标记） */
    public void setCanClear(boolean canClear) {
        this.canClear = canClear;
        showClear();
    }

    // Called from the EditText constructor too, before clearDrawable is set.
    private void showClear() {
        if (clearDrawable == null) return;
        Drawable[] d = getCompoundDrawables();
        boolean show = canClear && isFocused() && length() > 0;
        // Only the right drawable is swapped; left, top and bottom drawables set elsewhere are
        // kept as they are.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap between the text area and the right padding lands on the clear mark.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null
                && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires onTextChanged, which hides the mark. The event still goes on
            // to super, so focus and cursor handling continue.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
