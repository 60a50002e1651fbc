/*
 * A ScrollView that, when pulled down while already at the top, drags its first child down by half
 * the finger travel and a separate header view by a quarter, then slides both back in 200 ms on
 * release. The header is looked up by the pullHeader attribute id in the whole window once
 * attached. onInterceptTouchEvent records the touch start and the header's bounds on each
 * ACTION_DOWN, and onTouchEvent uses them on MOVE and UP. The pullState, isPulling and
 * isIntercepted flags carry the gesture between events and are reset on ACTION_UP.
 */
package com.velverix.enterprisecontact.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.velverix.enterprisecontact.R;

/**
 * 支持下拉回弹的ScrollView.
 */
public class PullScrollView extends ScrollView {

    private View headerView;
    private int headerId = View.NO_ID;
    private View contentView;
    private OnPullListener pullListener;

    /**
     * 头部原始的、当前的顶部和底部坐标。
     */
    private int headerOriginTop, headerOriginBottom, headerCurrentTop, headerCurrentBottom;
    /**
     * 下拉时，header的高度和content下移的上限偏移。
     */
    private int headerHeight, pullThreshold;
    /**
     * 触摸开始的位置, 用于判断ACTION_MOVE的方向。
     */
    private float touchStartY;
    /**
     * content原始的位置, 作为恢复的参考。
     */
    private Rect contentRect = new Rect();
    /**
     * 是否被拦截。
     */
    private boolean isIntercepted = false;
    /**
     * 当前是否处于下拉的状态。
     */
    private boolean isPulling = false;
    /**
     * onScrollChanged时是否已滚动到顶部。
     */
    private boolean isAtTop = false;
    /**
     * 记录当前状态是上拉，还是下拉。
     */
    private PullState pullState = PullState.NORMAL;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Turns off the built-in over-scroll effect, so the pull below is the only feedback at the
        // top edge.
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullScrollView);
            if (array != null) {
                // When absent, or when attrs is null, the values stay NO_ID, -1 or 0.
                this.headerId = array.getResourceId(R.styleable.PullScrollView_pullHeader, View.NO_ID);
                this.headerHeight = (int) array.getDimension(R.styleable.PullScrollView_pullHeaderHeight, -1);
                this.pullThreshold = (int) array.getDimension(R.styleable.PullScrollView_pullThreshold, -1);
                array.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // contentView stays null when there is no child, and onTouchEvent then falls back to plain
        // ScrollView handling.
        if (getChildCount() > 0) {
            // 第一个子控件作为content
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 头部可在ScrollView之外，在整个窗口中查找
        headerView = getRootView().findViewById(headerId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Move deltas are measured from here, and the header's top and bottom saved now are
            // where the release animation returns it.
            this.touchStartY = ev.getY();
            // headerView is found by the pullHeader id once the view is attached.
            this.headerCurrentTop = this.headerOriginTop = this.headerView.getTop();
            this.headerCurrentBottom = this.headerOriginBottom = headerView.getBottom();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only sets the flag; onTouchEvent clears it on the next move at the top and restarts the
        // delta there.
        if (this.getScrollY() == 0) {
            this.isAtTop = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return isIntercepted || super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (this.getScrollY() == 0) {
                    pullState = PullState.NORMAL;
                    // When the scroll has just reached the top, the start point is reset so the
                    // pull is measured from where the content stopped, not from the original
                    // ACTION_DOWN.
                    if (isAtTop) {
                        isAtTop = false;
                        touchStartY = ev.getY();
                    }
                }
                float currentY = ev.getY();
                // Positive means the finger moved down since touchStartY; negative means it moved
                // up.
                float paddingY = currentY - touchStartY;
                // 滚动状态
                if (paddingY < 0 && pullState == PullState.NORMAL) {
                    // 上滚动
                    pullState = PullState.UP;
                } else if (paddingY > 0 && pullState == PullState.NORMAL) {
                    // 下滚动
                    pullState = PullState.DOWN;
                }
                // 上滚动
                if (pullState == PullState.UP) {
                    // In UP state the view scrolls normally and any downward delta is ignored.
                    if (!(paddingY < 0)) {
                        paddingY = 0.0f;
                    }
                    isPulling = false;
                    isIntercepted = false;
                }
                // 下滚动
                else if (pullState == PullState.DOWN) {
                    // At the top getScrollY() is 0, so any downward delta starts a pull and the
                    // event is consumed instead of scrolled.
                    if (getScrollY() <= paddingY) {
                        isIntercepted = true;
                        // 设置滚动状态
                        isPulling = true;
                    }
                    // 滚动值为负数
                    if (paddingY < 0) {
                        paddingY = 0.0f;
                    }
                }
                // 正在滚动，需要移动View
                if (isPulling) {
                    // 备份原始位置
                    if (contentRect.isEmpty()) {
                        // The content's laid-out bounds are saved once per pull and cleared on
                        // ACTION_UP, so every later move offsets from the same origin.
                        contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    }

                    // Damping: a 200 px finger travel gives s = 100, so the content moves 100 px
                    // and the header 50 px.
                    float s = paddingY * 0.5f;
                    // 移动Header
                    this.headerCurrentTop = (int) (headerOriginTop + s * 0.5f);
                    this.headerCurrentBottom = (int) (headerOriginBottom + s * 0.5f);
                    // 移动Content
                    int top = (int) (contentRect.top + s);
                    int bottom = (int) (contentRect.bottom + s);

                    // bottom上限
                    int maxBottom = headerCurrentBottom - pullThreshold;
                    // The content moves only while its top stays at or above maxBottom: with
                    // headerOriginBottom 400, pullThreshold 100 and contentRect.top 0, a 400 px
                    // pull gives s = 200, headerCurrentBottom 500 and maxBottom 400, and top 200
                    // passes.
                    if (top <= maxBottom) {
                        contentView.layout(contentRect.left, top, contentRect.right, bottom);
                        // 滑动Header
                        headerView.layout(headerView.getLeft(), headerCurrentTop, headerView.getRight(), headerCurrentBottom);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!contentRect.isEmpty() && isPulling) {
                    // we will do our own scroll after the user has lifted his finger
                    //  回滚动画
                    TranslateAnimation headerAnimation = new TranslateAnimation(
                            0, 0, Math.abs(headerOriginTop - headerCurrentTop), 0);
                    headerAnimation.setDuration(200);
                    headerView.startAnimation(headerAnimation);
                    // The header is laid back at its saved bounds at once; the 200 ms animation
                    // started above draws it sliding up from the pulled offset.
                    headerView.layout(headerView.getLeft(), headerOriginTop, headerView.getRight(), headerOriginBottom);

                    //  回滚动画
                    TranslateAnimation contentAnimation = new TranslateAnimation(
                            0, 0, contentView.getTop(), contentRect.top);
                    contentAnimation.setDuration(200);
                    contentView.startAnimation(contentAnimation);
                    contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
                    contentRect.setEmpty();
                    // 下拉超过100像素时检查监听，目前没有回调
                    if (headerCurrentTop > headerOriginTop + 100) {
                        if (this.pullListener != null) {
                        }
                    }
                }
                // 恢复状态
                if (getScrollY() == 0) {
                    // pullState is kept while the view is still scrolled, so the stored direction
                    // carries into the next gesture until a move happens at the top.
                    pullState = PullState.NORMAL;
                }
                isPulling = false;
                isIntercepted = false;
                break;
            default:
                break;
        }

        // While pulling, the event is consumed so ScrollView does not scroll the content at the
        // same time.
        return isIntercepted ? true : super.onTouchEvent(ev);
    }
}
