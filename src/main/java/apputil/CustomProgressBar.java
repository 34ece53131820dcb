/*
 * Custom View that draws a rounded grey track, a filled part sized by curProgress over
 * maxProgress, and centered text made of the description plus the whole percent. Each setter
 * stores its value and calls invalidate, so onDraw rebuilds the whole picture from the fields.
 */
package apputil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：画出进度、说明文字和百分比
 */
public class CustomProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private String progressDesc = "";
    private int maxProgress = 100, curProgress = 0, progressColor = Color.parseColor("#008fff");
    private float density;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setProgressDesc(String progressDesc) {
        this.progressDesc = progressDesc;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes what the parent offers; height asks for 24dp (48px at density 2.0), which
        // resolveSize caps by an AT_MOST limit and replaces with an EXACTLY one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Integer math truncates and the result is clamped to 0..100: 37 of 120 gives 3700/120 =
        // 30, negative progress draws empty, values past the max draw full, and a maxProgress of
        // zero or less shows 0 instead of dividing by zero.
        int percent = maxProgress <= 0 ? 0 : Math.max(0, Math.min(100, curProgress * 100 / maxProgress));
        // A corner radius of half the height makes both ends fully round.
        float r = h / 2f;
        paint.setColor(Color.parseColor("#DDDDDD"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(progressColor);
        rect.set(0, 0, w * percent / 100f, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(h * 0.55f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline is shifted by half of ascent plus descent to center the glyphs: with ascent
        // -20 and descent 5 it lands 7.5px below the middle.
        canvas.drawText(progressDesc + " " + percent + "%", w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
