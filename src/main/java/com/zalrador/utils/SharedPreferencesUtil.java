/*
 * Stores login state and settings in one private SharedPreferences file named config, and each
 * write calls commit, so the data is on disk before the method returns. Login writes its fields
 * through saveQdbPhoneNum. BaseLoginUtil reads mobile, sessionid and userid back to pick the start
 * screen, and delUserID removes the last two to log out. Sign-in and sign-off are stored as a
 * stamp of user id and day, so they read true only for the same member on the same day.
 */
package com.zalrador.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrador.config.CommKey;

import org.json.JSONObject;
import org.lorreno.utils.TimeUtils;

/**
 * 本地保存的登录信息和设置，都在一个 SharedPreferences 文件里。
 * Keys shared with callers that read through getString/getBoolean: "userid" (MyApplication),
 * CommKey.key_companyid "companyid", CommKey.key_pwd_qdb "pwd_qdb", CommKey.key_bremberpwd
 * "bremberpwd" (LoginActivity), CommKey.key_getuserinfo "getuserinfo". A missing String reads as "".
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "config";

	private static final String KEY_USERID = "userid";
	private static final String KEY_SESSIONID = "sessionid";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_HXPWD = "hxpwd";
	private static final String KEY_ROLEID = "roleid";
	private static final String KEY_FACEURL = "faceurl";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_LOCATION = "userlocation";
	private static final String KEY_WELCOMEURL = "welcomeurl";
	private static final String KEY_SIGNIN = "signin";
	private static final String KEY_SIGNOFF = "signoff";
	private static final String KEY_PICQUALITY = "picquality";
	private static final String KEY_USESPEAK = "usespeak";
	private static final String KEY_USESPEECH = "usespeech";
	private static final String KEY_TRACEINTERVAL = "trace_interval";
	private static final String KEY_MAINMODULES = "mainmodules";

	// 拍照压缩默认值，与设置页的初值一致
	private static final int DEFAULT_PIC_QUALITY = 7;

	/**
	 * Each call asks the context for the same named file; MODE_PRIVATE keeps it readable only by
	 * this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes to disk before returning, unlike apply.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// Missing keys read as false.
		return prefs(context).getBoolean(key, false);
	}

	/**
	 * 登录成功后保存登录信息。The password is kept only when rememberPwd is set; a blank companyid
	 * leaves the stored company code as it is (the login screen sends "" while its code row is hidden).
	 */
	public static void saveQdbPhoneNum(Context context, String mobile, String sessionid, String userid,
			String hxPwd, String pwd, String companyid, boolean rememberPwd, String roleid) {
		// All fields go through one editor and one commit, so the stored login is written as a
		// whole.
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString(KEY_MOBILE, mobile);
		editor.putString(KEY_SESSIONID, sessionid);
		editor.putString(KEY_USERID, userid);
		editor.putString(KEY_HXPWD, hxPwd);
		editor.putString(KEY_ROLEID, roleid);
		editor.putBoolean(CommKey.key_bremberpwd, rememberPwd);
		if (rememberPwd) {
			editor.putString(CommKey.key_pwd_qdb, pwd);
		} else {
			// Removing the key rather than blanking it means no earlier password remains once
			// remembering is turned off.
			editor.remove(CommKey.key_pwd_qdb);
		}
		// isBlank also counts the text "null", so such a value keeps the old code too.
		if (!StringUtil.isBlank(companyid)) {
			editor.putString(CommKey.key_companyid, companyid);
		}
		editor.commit();
	}

	public static String readUserid(Context context) {
		return getString(context, KEY_USERID);
	}

	public static String readSessionid(Context context) {
		return getString(context, KEY_SESSIONID);
	}

	public static String readPhoneNum(Context context) {
		return getString(context, KEY_MOBILE);
	}

	public static String readRoleid(Context context) {
		return getString(context, KEY_ROLEID);
	}

	/** 企业码，登录时作为 code 发送 */
	public static String readCompanyid(Context context) {
		return getString(context, CommKey.key_companyid);
	}

	public static void saveCompanyid(Context context, String companyid) {
		putString(context, CommKey.key_companyid, companyid);
	}

	public static void saveMobile(Context context, String mobile) {
		putString(context, KEY_MOBILE, mobile);
	}

	/**
	 * 结束本地登录：删除用户ID和sessionid，下次启动进入登录页。The phone number stays so the login
	 * screen can fill it in.
	 */
	public static void delUserID(Context context) {
		// Both keys are removed in one commit, so checkQdbLogin sees them gone together.
		prefs(context).edit().remove(KEY_USERID).remove(KEY_SESSIONID).commit();
	}

	public static String getMyFaceUrl(Context context) {
		return getString(context, KEY_FACEURL);
	}

	public static void saveMyFaceUrl(Context context, String url) {
		putString(context, KEY_FACEURL, url);
	}

	public static String getMyUserName(Context context) {
		return getString(context, KEY_USERNAME);
	}

	public static void saveMyUserName(Context context, String name) {
		putString(context, KEY_USERNAME, name);
	}

	public static void saveMyUserLocation(Context context, String location) {
		putString(context, KEY_LOCATION, location);
	}

	/**
	 * 性别，取自登录时保存的个人信息（getuserinfo 的 sex 字段）；没有时返回""。
	 */
	public static String getMyUserSex(Context context) {
		String info = getString(context, CommKey.key_getuserinfo);
		if (StringUtil.isBlank(info)) {
			return "";
		}
		try {
			// optString gives "" for a missing field, and isBlank also turns a "null" value into
			// "". Text that is not JSON lands in the catch and gives "".
			String sex = new JSONObject(info).optString("sex", "");
			return StringUtil.isBlank(sex) ? "" : sex;
		} catch (Exception e) {
			return "";
		}
	}

	/** 启动图地址，登录时由 saveWelcomeUrl 保存 */
	public static String getWelComeUrl(Context context) {
		return getString(context, KEY_WELCOMEURL);
	}

	public static void saveWelcomeUrl(Context context, String url) {
		putString(context, KEY_WELCOMEURL, url);
	}

	public static boolean getSignIn(Context context) {
		// A stamp stored for the same user on an earlier day no longer equals today's stamp, so
		// this returns false; a stamp from another user does the same.
		return signStamp(context).equals(getString(context, KEY_SIGNIN));
	}

	public static boolean getSignOff(Context context) {
		return signStamp(context).equals(getString(context, KEY_SIGNOFF));
	}

	/** 签到（signOff 为 false）或签退成功后记下，只对签到的成员当天有效 */
	public static void saveSignState(Context context, boolean signOff) {
		// Sign-in and sign-off have separate keys, so saving one leaves the other as it is.
		putString(context, signOff ? KEY_SIGNOFF : KEY_SIGNIN, signStamp(context));
	}

	/** 登录的成员和今天的日期 */
	private static String signStamp(Context context) {
		// Contains the user id, so a different member logging in on the same device starts with
		// neither state set.
		return readUserid(context) + " " + TimeUtils.getTime2(System.currentTimeMillis());
	}

	public static int getPicQuilityl(Context context) {
		// Until savePicQuility is first called this reads DEFAULT_PIC_QUALITY.
		return prefs(context).getInt(KEY_PICQUALITY, DEFAULT_PIC_QUALITY);
	}

	public static void savePicQuility(Context context, int quality) {
		prefs(context).edit().putInt(KEY_PICQUALITY, quality).commit();
	}

	/** 聊天扬声器，"true"/"false" */
	public static String getUseSPEAK(Context context) {
		// Kept as the text "true" or "false"; an unset value reads as "".
		return getString(context, KEY_USESPEAK);
	}

	public static void saveUseSpeak(Context context, String useSpeak) {
		putString(context, KEY_USESPEAK, useSpeak);
	}

	/** 语音识别，"true"/"false" */
	public static String getUseSpeech(Context context) {
		return getString(context, KEY_USESPEECH);
	}

	public static void saveUseSpeech(Context context, String useSpeech) {
		putString(context, KEY_USESPEECH, useSpeech);
	}

	/** 轨迹上报间隔，登录返回的 trace_interval */
	public static void saveTraceInterval(Context context, int interval) {
		// Stored as an int, so it must be read back with getInt; reading it with getString throws
		// ClassCastException.
		prefs(context).edit().putInt(KEY_TRACEINTERVAL, interval).commit();
	}

	/** 首页模块的缓存（服务器返回的 JSON） */
	public static String getMainModules(Context context) {
		// Returns "" until saveMainModules has stored a response.
		return getString(context, KEY_MAINMODULES);
	}

	public static void saveMainModules(Context context, String modules) {
		putString(context, KEY_MAINMODULES, modules);
	}
}
