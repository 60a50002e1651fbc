/*
 * Container for an overlay window that moves the window with the finger. Each touch converts the
 * finger's screen position into the window's x and y and pushes them through
 * WindowManager.updateViewLayout on the params object given by setWindowParams, which must be set
 * before dragging has any effect.
 */
package com.velverix.enterprisecontact.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 可以拖动，容纳 {@link android.view.Window} 的布局。
 */
public final class DraggableWindowLayout extends RelativeLayout {

    private WindowManager.LayoutParams windowParams = null;
    private WindowManager wm = null;

    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    /**
     * 系统状态栏的高度，window的y从它下面算起。
     */
    private int statusBarHeight = 25;

    /**
     * 在应用自定义View的时候，才会用到, 主要用于在代码中创建一个View。
     */
    public DraggableWindowLayout(Context ctx) {
        super(ctx);
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The 25 px default is kept when the platform has no status_bar_height dimen; otherwise
        // its pixel size replaces it.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        }
    }

    /***
     * 更新window位置。
     */
    private void updateWindowPosition() {
        try {
            if (wm != null && this.windowParams != null) {
                // The finger's screen position minus the offset where it first touched inside the
                // view gives the window origin: raw (300, 525) with a 25 px status bar and a touch
                // at (100, 40) moves the window to (200, 460).
                windowParams.x = (int) (rawX - downX);
                windowParams.y = (int) (rawY - downY);
                wm.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("View", "==== 更新来电弹屏位置失败 ======");
        }
    }

    /**
     * 设置window参数。
     */
    public final void setWindowParams(WindowManager.LayoutParams layoutParams) {
        this.windowParams = layoutParams;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.rawX = event.getRawX();
        // Window y is measured below the status bar, so its height is taken off.
        this.rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下时
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动时
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP: // 手指松开时
                updateWindowPosition();
                this.downY = 0;
                this.downX = 0;
                break;
            default:
                break;
        }
        // Returning true, also for ACTION_DOWN, makes this view receive the MOVE and UP events of
        // the gesture.
        return true;
    }
}
