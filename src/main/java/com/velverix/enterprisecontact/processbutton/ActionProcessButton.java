package com.velverix.enterprisecontact.processbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.velverix.enterprisecontact.R;

/**
 * 带处理状态的按钮。进度 0：普通按钮；1..99：忙碌（深色底、文字“请稍候…”、底部进度条）；
 * 100：完成（绿色底、文字“✓ 完成”）。回到 0 时恢复原来的文字和颜色。
 */
public class ActionProcessButton extends Button {

    /** ENDLESS 模式下色块走完一趟的时间 */
    private static final long ENDLESS_PERIOD = 1200L;

    /**
     * Null means the bar is drawn from the progress value. onDraw checks only for ENDLESS.
     */
    private ProgressMode mode;
    private int progress;
    /**
     * The text and colours saved on leaving 0. They are null while the button is in the normal
     * state.
     */
    private CharSequence normalText;
    private ColorStateList normalTextColors;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float density;

    public ActionProcessButton(Context context) {
        super(context);
        init(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Density turns the dp sizes in onDraw into pixels: at density 2, the 2dp inset is 4px and
        // the 4dp bar is 8px.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 设置忙碌时进度条的画法
     */
    public void setMode(ProgressMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * 0 普通，1..99 忙碌，100 完成
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        // The text is saved only on the step away from 0. Going 1 to 50 to 100 keeps the first
        // saved text, so busy or done text is never taken as the normal text.
        if (this.progress == 0 && progress != 0) {
            // 离开普通状态前记下原来的文字和颜色
            normalText = getText();
            normalTextColors = getTextColors();
        }
        this.progress = progress;
        if (progress == 0) {
            // Null means nothing was saved (already at 0), so a repeated 0 leaves the current text
            // alone.
            if (normalText != null) {
                setText(normalText);
                setTextColor(normalTextColors);
                normalText = null;
                normalTextColors = null;
            }
        } else {
            setText(progress == 100 ? R.string.widget_button_done : R.string.widget_button_busy);
            setTextColor(getResources().getColor(R.color.widget_text_on_colour));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted before super.onDraw so the text lands on top of it.
        if (progress > 0) {
            float inset = 2 * density;
            // Adding the scroll offsets keeps the rectangle over the visible area while the text
            // is scrolled.
            float left = getScrollX() + inset;
            float top = getScrollY() + inset;
            float right = getScrollX() + getWidth() - inset;
            float bottom = getScrollY() + getHeight() - inset;
            float radius = 2 * density;

            // 盖住原来的背景：忙碌深灰蓝，完成绿色
            paint.setColor(getResources().getColor(progress == 100 ? R.color.widget_button_done_bg : R.color.widget_button_busy_bg));
            rect.set(left, top, right, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);

            if (progress < 100) {
                // 底部进度条
                float barTop = bottom - 4 * density;
                float width = right - left;
                paint.setColor(getResources().getColor(R.color.widget_button_busy_bar));
                if (mode == ProgressMode.ENDLESS) {
                    // Width 300px gives a 100px segment. Over 1200ms, start runs from left-100 to
                    // left+300, so the segment slides in from the left edge and out at the right;
                    // at fraction 0.5 it covers left+100 to left+200.
                    float segment = width / 3;
                    float fraction = (SystemClock.uptimeMillis() % ENDLESS_PERIOD) / (float) ENDLESS_PERIOD;
                    float start = left - segment + fraction * (width + segment);
                    rect.set(Math.max(left, start), barTop, Math.min(right, start + segment), bottom);
                } else {
                    // Progress 25 on a 300px width draws a 75px bar.
                    rect.set(left, barTop, left + width * progress / 100f, bottom);
                }
                // At either end of the sweep the clipped rect can be empty, and it is then
                // skipped.
                if (rect.right > rect.left) {
                    canvas.drawRect(rect, paint);
                }
            }
        }
        super.onDraw(canvas);
        // This keeps redrawing only in ENDLESS busy state, about once per 60Hz frame. It stops by
        // itself once progress leaves 1..99 or the mode changes.
        if (progress > 0 && progress < 100 && mode == ProgressMode.ENDLESS) {
            // 忙碌时不停重画，色块才会移动
            postInvalidateDelayed(16);
        }
    }
}
