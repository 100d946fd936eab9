/*
 * Keeps one phone number in a private preferences file of its own. QdbAgent.init writes it, and it
 * is read back with an empty-string default.
 */
package com.zalrador.agent.utils;

import android.content.Context;

/**
 * The agent's own preferences (separate from the app's com.zalrador.utils.SharedPreferencesUtil).
 */
public class SharedPreferencesUtil {

	private static final String PREF_NAME = "qdb_agent";
	private static final String KEY_PHONE_NUM = "phonenum";

	/**
	 * 代理记录的手机号，没有时返回""
	 */
	public static String readPhoneNum(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_PHONE_NUM, "");
	}

	public static void savePhoneNum(Context context, String mobile) {
		// commit writes before returning; a null mobile removes the key, so the next read returns
		// the empty default.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PHONE_NUM, mobile).commit();
	}
}
