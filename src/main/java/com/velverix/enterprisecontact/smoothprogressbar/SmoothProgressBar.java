package com.velverix.enterprisecontact.smoothprogressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

/**
 * Thin indeterminate progress bar drawn by a SmoothProgressDrawable.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context) {
		this(context, null);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		makeIndeterminate();
		resetDrawable();
	}

	/**
	 * Makes the bar indeterminate.
	 */
	public void makeIndeterminate() {
		setIndeterminate(true);
	}

	/**
	 * Puts a new SmoothProgressDrawable with the default settings in place as the indeterminate
	 * drawable; it keeps running if the one it replaces was running.
	 */
	public void resetDrawable() {
		Drawable old = getIndeterminateDrawable();
		boolean wasRunning = old instanceof SmoothProgressDrawable && ((SmoothProgressDrawable) old).isRunning();
		if (old instanceof SmoothProgressDrawable) {
			((SmoothProgressDrawable) old).stop();
		}
		SmoothProgressDrawable drawable = new SmoothProgressBuilder(getContext()).build();
		setIndeterminateDrawable(drawable);
		if (wasRunning) {
			drawable.start();
		}
	}

	/**
	 * Starts the animation.
	 */
	public void start() {
		drawable().start();
	}

	/**
	 * Stops the animation at once.
	 */
	public void stop() {
		drawable().stop();
	}

	/**
	 * Starts from an empty line, the sections coming in one by one.
	 */
	public void progressiveStart() {
		drawable().progressiveStart();
	}

	/**
	 * Lets the shown sections run out, then stops.
	 */
	public void progressiveStop() {
		drawable().progressiveStop();
	}

	/**
	 * Separator length between the sections, in pixels.
	 */
	public void setSeparatorLength(int separatorLength) {
		drawable().setSeparatorLength(separatorLength);
	}

	/**
	 * Stroke width of the sections, in pixels.
	 */
	public void setStrokeWidth(float strokeWidth) {
		drawable().setStrokeWidth(strokeWidth);
	}

	public void setSectionInterpolator(Interpolator interpolator) {
		drawable().setInterpolator(interpolator);
	}

	/**
	 * Colours of the sections, in turn.
	 */
	public void setColors(int[] colors) {
		drawable().setColors(colors);
	}

	private SmoothProgressDrawable drawable() {
		if (!(getIndeterminateDrawable() instanceof SmoothProgressDrawable)) {
			resetDrawable();
		}
		return (SmoothProgressDrawable) getIndeterminateDrawable();
	}
}
