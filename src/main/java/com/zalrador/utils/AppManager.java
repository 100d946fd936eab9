package com.zalrador.utils;

import android.app.Activity;
import android.os.Build;

import java.util.Stack;

/**
 * 应用内 Activity 栈：基类在 onCreate 时加入，onDestroy 时移除。
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity from the stack and finishes it unless it is already finishing or
	 * destroyed (the base classes call this from onDestroy).
	 */
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		boolean destroyed = Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
		if (!activity.isFinishing() && !destroyed) {
			activity.finish();
		}
	}

	/** 结束栈里所有 Activity */
	public void finishAllActivity() {
		Activity[] all = activityStack.toArray(new Activity[activityStack.size()]);
		activityStack.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
