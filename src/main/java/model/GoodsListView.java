/*
 * Lets a list row be dragged sideways to reveal its delete button by scrolling the row's own
 * content, not the list. dispatchTouchEvent sorts each gesture on ACTION_DOWN and on the first
 * move past the touch slop into a swipe, a vertical scroll or a blocked touch. It remembers
 * openRow, the row left open, and deleteItem scrolls rows back and forgets it.
 */
package model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import evnevik.com.fastsales.R;

/**
 * 左滑显示删除按钮的列表：行左滑打开、右滑关闭，点击其他行时关闭已打开的行
 */
public class GoodsListView extends ListView {
    /**
     * Gesture states, reset to NONE on each down. SWIPE and BLOCK keep the rest of the gesture
     * from the list, and SCROLL stops swipe detection and leaves everything to the list.
     */
    private static final int NONE = 0, SWIPE = 1, SCROLL = 2, BLOCK = 3;
    private int touchSlop, state;
    private float downX, downY;
    private View touchRow, openRow;

    public GoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 行内删除按钮（delete 或 delete_db）的宽度，即行可滑开的距离 */
    private int deleteWidth(View row) {
        View delete = row.findViewById(R.id.delete);
        if (delete == null) delete = row.findViewById(R.id.delete_db);
        // An absent or hidden button gives 0, which makes a left swipe close the row instead of
        // opening it.
        return delete == null || delete.getVisibility() != View.VISIBLE ? 0 : delete.getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                state = NONE;
                // pointToPosition gives -1 off the rows, so the child index is out of range and
                // touchRow is null, which turns off swiping for this gesture.
                touchRow = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                // A touch anywhere but on the open row's revealed button only closes that row.
                if (openRow != null && !(touchRow == openRow && x >= getWidth() - openRow.getScrollX())) {
                    // With the row scrolled left by the button's width, the button fills the
                    // rightmost scrollX pixels: a 720 px list with a 160 px button gives a zone
                    // from x 560. Returning true here without calling super keeps the down from
                    // the list, so a blocked gesture can neither click nor scroll.
                    deleteItem(openRow);
                    state = BLOCK;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == NONE && touchRow != null) {
                    float dx = x - downX, dy = y - downY;
                    // A swipe needs dx both past the slop and larger than dy. With a slop of 16,
                    // dx -30 and dy 10 is a swipe, while dx 10 and dy 30 becomes SCROLL.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        state = SWIPE;
                        // Cancels the list's own press so no item click follows the swipe.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        int width = deleteWidth(touchRow);
                        // Only a leftward drag opens a row. A rightward drag, or a row with no
                        // visible button, resets the touched row and any open one.
                        if (dx < 0 && width > 0) {
                            touchRow.scrollTo(width, 0);
                            openRow = touchRow;
                        } else {
                            deleteItem(touchRow);
                        }
                    } else if (Math.abs(dy) > touchSlop) {
                        state = SCROLL;
                    }
                }
                if (state == SWIPE || state == BLOCK) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list has seen a cancel (swipe) or no down at all (block), so swallowing the
                // up keeps it from firing an item click.
                if (state == SWIPE || state == BLOCK) return true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 将该行滑回关闭状态（删除该行前调用） */
    public void deleteItem(View row) {
        // The given row and the remembered open row may differ, so both are scrolled back before
        // the open row is forgotten.
        if (row != null) row.scrollTo(0, 0);
        if (openRow != null) openRow.scrollTo(0, 0);
        openRow = null;
    }
}
