/*
 * Adds a view as tall as the status bar to the top of the activity's decor view, hidden at first.
 * The setters then show it, hide it or set its background. Below API 19 the constructor returns
 * before creating the view, so statusBarTintView stays null and the setters' null checks make them
 * do nothing.
 */
package org.lorreno.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在透明状态栏（API 19 起）下面的窗口顶部放一个与状态栏等高的色块。
 * Below API 19 the calls change nothing.
 */
public class SystemBarTintManager {

	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		decor.addView(statusBarTintView);
	}

	private static int getStatusBarHeight(Activity activity) {
		// The height is looked up by name among the platform's own dimension resources in the
		// "android" package.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return activity.getResources().getDimensionPixelSize(id);
	}

	/** 显示或隐藏状态栏色块 */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarTintView != null) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** 色块的颜色或图片资源 */
	public void setStatusBarTintResource(int res) {
		if (statusBarTintView != null) {
			statusBarTintView.setBackgroundResource(res);
		}
	}
}
