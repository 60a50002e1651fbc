package com.velverix.enterprisecontact.smoothprogressbar;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Collects the settings of a SmoothProgressDrawable; build() makes the drawable.
 */
public class SmoothProgressBuilder {

	private int[] colors = new int[] { 0xff33b5e5 };
	private float speed = 1.0f;
	private float strokeWidth;
	private int separatorLength;
	private ProgressStyle progressStyle = ProgressStyle.NORMAL;
	private Interpolator interpolator = new AccelerateInterpolator();

	public SmoothProgressBuilder(Context context) {
		// 默认线宽和间隔都是4dp
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
		separatorLength = (int) strokeWidth;
	}

	public SmoothProgressBuilder setColors(int[] colors) {
		if (colors != null && colors.length > 0) {
			this.colors = colors;
		}
		return this;
	}

	public SmoothProgressBuilder setSpeed(float speed) {
		this.speed = speed;
		return this;
	}

	public SmoothProgressBuilder setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public SmoothProgressBuilder setSeparatorLength(int separatorLength) {
		this.separatorLength = separatorLength;
		return this;
	}

	public SmoothProgressBuilder setProgressStyle(ProgressStyle progressStyle) {
		this.progressStyle = progressStyle;
		return this;
	}

	public SmoothProgressBuilder setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public SmoothProgressDrawable build() {
		return new SmoothProgressDrawable(colors, speed, strokeWidth, separatorLength,
				progressStyle, interpolator);
	}
}
