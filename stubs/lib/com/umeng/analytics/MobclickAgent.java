/*
 * Stand-in for the Umeng analytics SDK: nothing is sent anywhere; in debug mode the calls are logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean sDebug;
	private static boolean sActivityDurationTrack = true;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/** When off, pages are counted through onPageStart/onPageEnd instead of by activity. */
	public static void openActivityDurationTrack(boolean track) {
		sActivityDurationTrack = track;
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig " + context.getPackageName());
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName() + (sActivityDurationTrack ? "" : " (session only)"));
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName() + (sActivityDurationTrack ? "" : " (session only)"));
	}

	private static void log(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}
}
