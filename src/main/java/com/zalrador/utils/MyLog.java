package com.zalrador.utils;

/**
 * Same job as Logger, kept for its callers; it writes through Logger.
 */
public class MyLog {

	public static void i(String tag, String msg) {
		Logger.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Logger.e(tag, msg);
	}
}
