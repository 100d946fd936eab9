package com.zalrador.widget.wheel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity's display, in pixels, read once when made.
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
