package com.velverix.enterprisecontact.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * Indeterminate progress line: coloured sections, separated by gaps, move from left to right
 * along the middle of the bounds. A new section, in the next colour, enters at the left each time
 * the sections have moved one place on. The interpolator places the sections along the line.
 */
public class SmoothProgressDrawable extends Drawable implements Animatable {

	private static final long FRAME_DURATION = 1000 / 60;
	private static final float OFFSET_PER_FRAME = 0.01f;
	private static final int SECTIONS_COUNT = 4;

	private int[] colors;
	private float speed;
	private float strokeWidth;
	private int separatorLength;
	private Interpolator interpolator;
	private final Paint paint;
	private int alpha = 255;

	private boolean running;
	/** How far the sections have moved towards the next place, 0 to 1. */
	private float currentOffset;
	/** Colour of the section entering at the left. */
	private int colorIndex;
	/** Showing only the sections that entered since progressiveStart. */
	private boolean progressiveStarting;
	/** Letting the sections run out since progressiveStop; no new section is shown. */
	private boolean finishing;
	/** Sections that entered since progressiveStart or progressiveStop. */
	private int enteredSections;

	private final Runnable updater = new Runnable() {
		@Override
		public void run() {
			currentOffset += OFFSET_PER_FRAME * speed;
			while (currentOffset >= 1f) {
				currentOffset -= 1f;
				colorIndex = (colorIndex - 1 + colors.length) % colors.length;
				enteredSections++;
			}
			if (progressiveStarting && enteredSections >= SECTIONS_COUNT) {
				progressiveStarting = false;
			}
			if (finishing && enteredSections > SECTIONS_COUNT) {
				// 所有旧的段都已移出
				stop();
				return;
			}
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
			invalidateSelf();
		}
	};

	SmoothProgressDrawable(int[] colors, float speed, float strokeWidth, int separatorLength,
			ProgressStyle progressStyle, Interpolator interpolator) {
		this.colors = colors;
		this.speed = speed;
		this.strokeWidth = strokeWidth;
		this.separatorLength = separatorLength;
		this.interpolator = interpolator;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(progressStyle == ProgressStyle.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
	}

	public void setColors(int[] colors) {
		if (colors == null || colors.length == 0) {
			return;
		}
		this.colors = colors;
		colorIndex = 0;
		invalidateSelf();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		paint.setStrokeWidth(strokeWidth);
		invalidateSelf();
	}

	public void setSeparatorLength(int separatorLength) {
		this.separatorLength = separatorLength;
		invalidateSelf();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!running) {
			return;
		}
		Rect bounds = getBounds();
		// 圆头会超出线段两端半个线宽，所以两端各留出半个线宽
		float inset = paint.getStrokeCap() == Paint.Cap.ROUND ? strokeWidth / 2 : 0;
		float left = bounds.left + inset;
		float width = bounds.width() - 2 * inset;
		if (width <= 0) {
			return;
		}
		float y = bounds.centerY();
		// section -1 is the one entering at the left, SECTIONS_COUNT - 1 the one leaving at the right
		for (int i = -1; i < SECTIONS_COUNT; i++) {
			if (progressiveStarting && i >= enteredSections) {
				continue; // entered before progressiveStart
			}
			if (finishing && i <= enteredSections - 2) {
				continue; // entered after progressiveStop
			}
			float start = place((i + currentOffset) / SECTIONS_COUNT);
			float end = place((i + 1 + currentOffset) / SECTIONS_COUNT);
			float x1 = left + start * width;
			float x2 = left + end * width - separatorLength;
			if (x2 <= x1) {
				continue;
			}
			int color = colors[((colorIndex + i + 1) % colors.length + colors.length) % colors.length];
			paint.setColor(color);
			paint.setAlpha(Color.alpha(color) * alpha / 255);
			canvas.drawLine(x1, y, x2, y, paint);
		}
	}

	private float place(float position) {
		position = Math.max(0f, Math.min(1f, position));
		return interpolator == null ? position : interpolator.getInterpolation(position);
	}

	@Override
	public void start() {
		progressiveStarting = false;
		finishing = false;
		if (running) {
			return;
		}
		running = true;
		scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DURATION);
		invalidateSelf();
	}

	@Override
	public void stop() {
		progressiveStarting = false;
		finishing = false;
		if (!running) {
			return;
		}
		running = false;
		unscheduleSelf(updater);
		invalidateSelf();
	}

	/**
	 * Stops the animation; the line disappears.
	 */
	public void stopProgress() {
		stop();
	}

	/**
	 * Starts from an empty line: the sections come in one by one from the left.
	 */
	public void progressiveStart() {
		if (running) {
			stop();
		}
		currentOffset = 0f;
		start();
		progressiveStarting = true;
		enteredSections = 0;
	}

	/**
	 * No new section comes in; the animation stops once the shown sections have left at the
	 * right.
	 */
	public void progressiveStop() {
		if (!running || finishing) {
			return;
		}
		progressiveStarting = false;
		finishing = true;
		enteredSections = 0;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
