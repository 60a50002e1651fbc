/*
 * A toggle switch drawn from bitmaps on top of CheckBox, keeping its own checked flag instead of
 * the inherited one. A tap animates the thumb to the opposite side, a drag moves it directly and
 * on release animates it toward the nearer end, and toggle() jumps there without animation.
 * Animation runs as 16 ms steps reposted through UiPoster until the thumb reaches an end, after
 * which setChecked is posted and notifies the listener. Positions are the thumb's centre in track
 * coordinates, from offPosition at the left to onPosition at the right.
 */
package com.velverix.enterprisecontact.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velverix.enterprisecontact.R;

public class SwitchButton extends CheckBox {

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener secondCheckedChangeListener;
    /**
     * Shadows CompoundButton's own state; isChecked, setChecked and toggle all use this field.
     */
    private boolean checked;
    /**
     * 是否正在进行通知回调。
     */
    private boolean isNotifying;
    /**
     * 需要被接下来的操作改变的Checked的状态。
     */
    private boolean pendingChecked;
    private Bitmap thumb;
    private Bitmap maskBitmap;
    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private Bitmap frameBitmap;
    private Bitmap trackBitmap;
    private Paint paint;
    private RectF layerRect;
    private PorterDuffXfermode srcInMode;
    private float trackHeight;
    private float trackWidth;
    private float thumbWidth;
    private float touchDownX;
    private float touchDownY;
    private float currentPosition;
    private float onPosition;
    private float offPosition;
    private float startPosition;
    /**
     * thumb的实际坐标，currentPosition是thumbX的中心。
     */
    private float thumbX;
    private int alpha;
    /**
     * 控件时候被允许使用，允许使用alpha = 255,禁用alpha = 127。
     */
    private final int maxAlpha = 255;
    private PerformClickTask performClickTask;
    /**
     * 在这个时间之内认为是click。
     */
    private int clickTimeout;
    /**
     * 认为的最小滑动距离。
     */
    private int touchSlop;
    private ViewParent parentView;

    /**
     * 动画距离。
     */
    private float animDistance;
    /**
     * Animation speed in dp per second; at density 2, animDistance becomes 700 px per second.
     */
    private final float animDistanceDp = 350;
    /**
     * 垂直方向上和控件边缘的距离。
     */
    private float verticalPadding;
    private final float verticalPaddingDp = 15;
    /**
     * 当前动画在x坐标上的速度.
     */
    float animVelocity;
    /**
     * 动画当前在x坐标上的绝对位置。
     */
    float animPosition;
    boolean isAnimating;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        alpha = maxAlpha;
        checked = false;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        Resources resources = context.getResources();
        // A release sooner than this after the press, and within the touch slop, counts as a
        // click.
        clickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The bitmaps must be decoded before the widths below are read.
        maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_mask);
        thumbPressed = BitmapFactory.decodeResource(resources, R.drawable.switch_thumb_pressed);
        thumbNormal = BitmapFactory.decodeResource(resources, R.drawable.switch_thumb_normal);
        frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_frame);
        trackBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_bottom);
        thumb = thumbNormal;
        thumbWidth = thumbPressed.getWidth();
        trackWidth = trackBitmap.getWidth();
        trackHeight = trackBitmap.getHeight();
        // With a 100 px track and a 40 px thumb, the centre runs from 20 (off) to 80 (on), which
        // positionToOffset turns into left edges 0 and 60.
        offPosition = thumbWidth / 2;
        onPosition = trackWidth - thumbWidth / 2;
        currentPosition = checked ? onPosition : offPosition;
        thumbX = positionToOffset(currentPosition);
        float density = getResources().getDisplayMetrics().density;
        animDistance = (int) (animDistanceDp * density + 0.5f);
        verticalPadding = (int) (verticalPaddingDp * density + 0.5f);
        // The drawing layer spans the track, shifted down by the vertical padding to match where
        // onDraw places every bitmap.
        layerRect = new RectF(0, verticalPadding, trackBitmap.getWidth(), trackBitmap.getHeight() + verticalPadding);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void postSetChecked(final boolean checked) {
        // The state change is posted after 10 ms instead of applied inline, so listeners run after
        // the animation step returns.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }

    /**
     * 按16毫秒一帧推进动画位置，到达端点时停止并设置状态。
     */
    private void doAnimationStep() {
        // Each step advances by velocity times 16 ms: at 700 px/s that is 11.2 px, so a 60 px
        // travel ends after six steps.
        animPosition += animVelocity * 16.0f / 1000.0f;
        // The animation stops at whichever end it reaches: on at the right, off at the left.
        if (animPosition >= onPosition) {
            isAnimating = false;
            animPosition = onPosition;
            postSetChecked(true);
        } else if (animPosition <= offPosition) {
            isAnimating = false;
            animPosition = offPosition;
            postSetChecked(false);
        }
        currentPosition = animPosition;
        thumbX = positionToOffset(currentPosition);
        invalidate();
    }

    private class SwitchRunnable implements Runnable {

        @Override
        public void run() {
            if (!isAnimating) {
                return;
            }
            doAnimationStep();
            // Reposts itself through UiPoster, which delays each step by 16 ms.
            UiPoster.postToUi(this);
        }
    }

    private class PerformClickTask implements Runnable {

        @Override
        public void run() {
            performClick();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    private void animateTo(boolean newChecked) {
        isAnimating = true;
        // Checking moves the thumb right (positive velocity) and unchecking moves it left.
        animVelocity = newChecked ? animDistance : -animDistance;
        animPosition = currentPosition;
        // The first step runs immediately on the calling thread; later steps arrive through
        // UiPoster.
        new SwitchRunnable().run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole switch is drawn into one layer with the current alpha, so disabling fades the
        // track, frame and thumb together.
        canvas.saveLayerAlpha(layerRect, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(trackBitmap, 0, verticalPadding, paint);
        // SRC_IN paints the mask only where the track already has pixels and, inside the mask
        // bitmap, replaces the track with it; the mode is reset so the frame and thumb draw
        // normally.
        paint.setXfermode(srcInMode);
        canvas.drawBitmap(maskBitmap, thumbX, verticalPadding, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(frameBitmap, 0, verticalPadding, paint);
        canvas.drawBitmap(thumb, thumbX, verticalPadding, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: width is the track width, and height adds the vertical
        // padding above and below, so a 50 px track with 23 px padding measures 96 px tall.
        setMeasuredDimension((int) trackWidth, (int) (trackHeight + verticalPadding * 2));
    }

    private float positionToOffset(float position) {
        return position - thumbWidth / 2.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = Math.abs(currentX - touchDownX);
        float deltaY = Math.abs(currentY - touchDownY);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 防止父控件拦截触摸事件
                parentView = this.getParent();
                if (parentView != null) {
                    // Stops a scrolling parent from taking over a horizontal drag.
                    parentView.requestDisallowInterceptTouchEvent(true);
                }
                touchDownX = currentX;
                touchDownY = currentY;
                thumb = thumbPressed;
                // A drag starts from whichever end matches the current state.
                startPosition = checked ? onPosition : offPosition;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // The position is clamped between the two ends.
                currentPosition = startPosition + currentX - touchDownX;
                if (currentPosition <= offPosition) {
                    currentPosition = offPosition;
                }
                if (currentPosition >= onPosition) {
                    currentPosition = onPosition;
                }
                // mid is the track centre: with off 20 and on 80, (20 - 80) / 2 + 80 = 50, so
                // releasing with the centre past 50 turns the switch on.
                float mid = (offPosition - onPosition) / 2f + onPosition;
                pendingChecked = currentPosition > mid;
                thumbX = positionToOffset(currentPosition);
                break;

            case MotionEvent.ACTION_UP: {
                thumb = thumbNormal;
                long pressDuration = event.getEventTime() - event.getDownTime();

                // Both axes within the touch slop and a short press make a tap; otherwise the
                // release is treated as the end of a drag.
                if (deltaY < touchSlop && deltaX < touchSlop && pressDuration < clickTimeout) {
                    if (performClickTask == null) {
                        performClickTask = new PerformClickTask();
                    }
                    // post returns false when the task cannot be queued, and the click then runs
                    // right away.
                    if (!post(performClickTask)) {
                        performClick();
                    }
                    break;
                }
                // After a drag, the switch animates toward the side the thumb was released on.
                animateTo(pendingChecked);
                break;
            }
            default:
                break;
        }
        invalidate();
        // When disabled, returning false on ACTION_DOWN means the rest of the gesture is not
        // delivered to this view.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // The new state is applied by the animation once it reaches an end, not here.
        animateTo(!checked);
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values are ignored, so setting the current state again neither redraws nor
        // notifies.
        if (this.checked != checked) {
            this.checked = checked;
            currentPosition = checked ? onPosition : offPosition;
            thumbX = positionToOffset(currentPosition);
            invalidate();
            // isNotifying guards against re-entry: a listener that calls setChecked changes the
            // state but does not start a nested round of callbacks.
            if (!isNotifying) {
                isNotifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                if (secondCheckedChangeListener != null) {
                    secondCheckedChangeListener.onCheckedChanged(this, this.checked);
                }
                isNotifying = false;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        alpha = (enabled ? maxAlpha : maxAlpha / 2);
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Jumps straight to the other state without the slide animation, notifying listeners
        // through setChecked.
        setChecked(!checked);
    }
}
