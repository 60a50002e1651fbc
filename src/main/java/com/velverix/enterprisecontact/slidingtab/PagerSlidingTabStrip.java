package com.velverix.enterprisecontact.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs above a ViewPager, one per page title. Tapping a tab shows its page; a line under
 * the tabs follows the pager as it is swiped. The strip listens to the pager itself and passes the
 * pager's events on to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xff666666;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint;
	private final int indicatorHeight;
	private final int tabPadding;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private int indicatorColor = 0xff33b5e5;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Shows one tab per page of the pager and follows its page changes.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		selectedPosition = currentPosition;
		updateTabColors();
		invalidate();
	}

	/**
	 * The listener told of the pager's page changes after the strip.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	/**
	 * Colour of the line under the selected tab and of that tab's title.
	 */
	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		updateTabColors();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	private void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? indicatorColor : TEXT_COLOR);
		}
	}

	/**
	 * Scrolls the strip so the tab at the position, moved on by the offset, stays in view.
	 */
	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		if (position > 0 || offset > 0) {
			x -= getWidth() / 2 - tab.getWidth() / 2;
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentPositionOffset > 0f) {
			left = left + currentPositionOffset * (next.getLeft() - left);
			right = right + currentPositionOffset * (next.getRight() - right);
		}
		indicatorPaint.setColor(indicatorColor);
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabColors();
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
