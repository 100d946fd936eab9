package com.zalrador.widget.wheel;

import android.app.Activity;

import org.lorreno.utils.ScreenUtil;

/**
 * The screen height in pixels (ScreenUtil.getHeight), read once when made.
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		height = ScreenUtil.getHeight(activity);
	}

	public int getHeight() {
		return height;
	}
}
