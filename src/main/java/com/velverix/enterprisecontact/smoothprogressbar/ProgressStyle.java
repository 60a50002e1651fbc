package com.velverix.enterprisecontact.smoothprogressbar;

/**
 * How the ends of the moving sections of a SmoothProgressDrawable are drawn.
 */
public enum ProgressStyle {
	/** Square ends. */
	NORMAL,
	/** Round ends. */
	ROUNDED
}
