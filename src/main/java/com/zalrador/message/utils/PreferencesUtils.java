package com.zalrador.message.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 里的字符串；没有时返回 ""。
 */
public class PreferencesUtils {

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
}
