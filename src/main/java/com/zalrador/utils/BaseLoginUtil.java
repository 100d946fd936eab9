package com.zalrador.utils;

import android.content.Context;

/**
 * 启动时判断登录状态（Welcome）。Welcome opens the main screen only when both checks are true,
 * otherwise the login screen.
 */
public class BaseLoginUtil {

	/**
	 * True once a login has been stored on this device (a saved phone number); false on a fresh
	 * install and after the phone number was cleared (change of phone).
	 */
	public static boolean checkIsFirstLogin(Context context) {
		return !StringUtil.isBlank(SharedPreferencesUtil.readPhoneNum(context));
	}

	/** 本地保存了 sessionid 和用户ID，即已登录；delUserID 之后为 false */
	public static boolean checkQdbLogin(Context context) {
		return !StringUtil.isBlank(SharedPreferencesUtil.readSessionid(context))
				&& !StringUtil.isBlank(SharedPreferencesUtil.readUserid(context));
	}
}
