package com.velverix.enterprisecontact.pullrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;

/**
 * Wraps one scrolling content view. Pulling the content down while it is scrolled to its top
 * moves it down and shows a hint above it; let go past the header's height, the layout enters the
 * refreshing state (content held below the hint) and tells the listener. finishRefreshing() ends that state.
 */
public class PullRefreshLayout extends ViewGroup {

	/** The content follows half of the finger's way. */
	private static final float DRAG_RATE = 0.5f;
	/**
	 * Milliseconds for every offset animation.
	 */
	private static final int ANIMATE_DURATION = 200;

	/**
	 * The constructor adds the header before any children from XML, so it is always child 0.
	 */
	private final TextView header;
	private final int touchSlop;
	/**
	 * 48dp in pixels. It is both the header's height and the pull distance needed to refresh, and
	 * twice it is the furthest pull.
	 */
	private final int refreshOffset;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean beingDragged;
	/**
	 * -1 means no pointer is tracked; findPointerIndex then gives -1 and moves are ignored.
	 */
	private int activePointerId = -1;
	private float initialDownY;
	/**
	 * The drag origin, initialDownY plus the touch slop, so the offset starts at 0 rather than
	 * jumping by the slop.
	 */
	private float initialMotionY;
	/** How far the content is moved down, in pixels. */
	private int currentOffset;
	private ValueAnimator animator;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xff888888);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		header.setText(R.string.pull_refresh_pull);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, refreshOffset));
	}

	/**
	 * Sets the listener told when a pull ends in the refreshing state.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends the refreshing state: the content goes back to the top.
	 */
	public void finishRefreshing() {
		refreshing = false;
		header.setText(R.string.pull_refresh_pull);
		animateOffsetTo(0);
	}

	/**
	 * Only the first child that is not the header is measured and laid out; any further children
	 * are not.
	 */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Clamped at 0 when the padding is larger than the view.
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		header.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(refreshOffset, MeasureSpec.EXACTLY));
		View content = getContent();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + currentOffset;
		int right = getMeasuredWidth() - getPaddingRight();
		// The header sits directly above the content. At offset 0 it lies above the top padding.
		header.layout(left, top - refreshOffset, right, top);
		View content = getContent();
		if (content != null) {
			content.layout(left, top, right, top + content.getMeasuredHeight());
		}
	}

	/**
	 * This moves the children in place without a new layout pass. onLayout reads currentOffset, so
	 * a later layout puts them in the same spot.
	 */
	private void setOffset(int offset) {
		int delta = offset - currentOffset;
		if (delta == 0) {
			return;
		}
		currentOffset = offset;
		header.offsetTopAndBottom(delta);
		View content = getContent();
		if (content != null) {
			content.offsetTopAndBottom(delta);
		}
		invalidate();
	}

	private void animateOffsetTo(int offset) {
		// A running animation is cancelled first so two animators never fight over the offset.
		if (animator != null) {
			animator.cancel();
		}
		if (currentOffset == offset) {
			return;
		}
		animator = ValueAnimator.ofInt(currentOffset, offset);
		animator.setDuration(ANIMATE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * True when the content can still scroll up, so a downward pull belongs to it.
	 */
	private boolean canContentScrollUp() {
		View content = getContent();
		return content != null && content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or while the content can still scroll up, the gesture is left to the
		// content.
		if (!isEnabled() || refreshing || canContentScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			initialDownY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			activePointerId = -1;
			break;
		}
		// Once a drag starts, returning true takes the rest of the gesture from the content.
		return beingDragged;
	}

	private void checkDragStart(MotionEvent ev) {
		// This follows only the first pointer. If that pointer lifts, the index is -1 and later
		// moves are ignored.
		int index = ev.findPointerIndex(activePointerId);
		if (index < 0 || beingDragged) {
			return;
		}
		float y = ev.getY(index);
		// Only a downward move past the slop starts a drag; upward moves never do.
		if (y - initialDownY > touchSlop) {
			// With slop 8 and down at y=100, the origin is 108, so at y=148 the offset is
			// (148-108)*0.5 = 20.
			initialMotionY = initialDownY + touchSlop;
			beingDragged = true;
			if (animator != null) {
				animator.cancel();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Here no child took the down event. If the content can still scroll up, the gesture
			// is given up.
			if (canContentScrollUp()) {
				return false;
			}
			activePointerId = ev.getPointerId(0);
			initialDownY = ev.getY();
			beingDragged = false;
			// Returning true on down is what brings the later move and up events here.
			return true;
		case MotionEvent.ACTION_MOVE: {
			checkDragStart(ev);
			int index = ev.findPointerIndex(activePointerId);
			if (!beingDragged || index < 0) {
				return true;
			}
			int offset = (int) ((ev.getY(index) - initialMotionY) * DRAG_RATE);
			// The offset is held between 0 and 2*refreshOffset: at density 2, 96px gives at most
			// 192px.
			offset = Math.max(0, Math.min(offset, refreshOffset * 2));
			setOffset(offset);
			header.setText(offset >= refreshOffset ? R.string.pull_refresh_release
					: R.string.pull_refresh_pull);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragged = beingDragged;
			beingDragged = false;
			activePointerId = -1;
			// Only a real UP at or past the threshold starts a refresh; a CANCEL or a short pull
			// snaps back to 0.
			if (wasDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& currentOffset >= refreshOffset) {
				// refreshing is set before the listener runs, so touches during the refresh are
				// ignored. The listener is told before the offset animation ends.
				refreshing = true;
				header.setText(R.string.pull_refresh_refreshing);
				animateOffsetTo(refreshOffset);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				header.setText(R.string.pull_refresh_pull);
				animateOffsetTo(0);
			}
			return true;
		}
		// Other actions, such as a second pointer, are consumed too.
		return true;
	}
}
