package com.zalrador.utils;

import android.util.Log;

/**
 * 日志输出到 android.util.Log。A null message is logged as "null".
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
