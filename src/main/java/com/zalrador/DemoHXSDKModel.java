/*
 * Each setting is read and written straight through one private SharedPreferences file, and
 * nothing is cached in the object, so any instance opened on the same file sees the same values.
 * Every setter calls commit, which writes the value before it returns. Every getter supplies its
 * own default when the key is absent.
 */
package com.zalrador;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat settings kept in SharedPreferences: the new-message notification, sound, vibrate and
 * speaker switches (all on until changed) and the signed-in chat account.
 */
public class DemoHXSDKModel {

	/**
	 * Every instance opens the file by this name, so the name and the keys below decide which
	 * stored values are found.
	 */
	private static final String PREF_NAME = "hx_sdk_model";
	private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_MSG_SPEAKER = "setting_msg_speaker";
	private static final String KEY_HXID = "hxid";
	private static final String KEY_PWD = "pwd";

	private SharedPreferences prefs;

	public DemoHXSDKModel(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgNotification() {
		return prefs.getBoolean(KEY_MSG_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean enabled) {
		// The boolean that commit returns is not checked here, so a write that does not succeed is
		// not reported to the caller.
		prefs.edit().putBoolean(KEY_MSG_NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return prefs.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		prefs.edit().putBoolean(KEY_MSG_SOUND, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return prefs.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		prefs.edit().putBoolean(KEY_MSG_VIBRATE, enabled).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return prefs.getBoolean(KEY_MSG_SPEAKER, true);
	}

	public void setSettingMsgSpeaker(boolean enabled) {
		prefs.edit().putBoolean(KEY_MSG_SPEAKER, enabled).commit();
	}

	/**
	 * Null when no chat account is signed in.
	 */
	public String getHXId() {
		return prefs.getString(KEY_HXID, null);
	}

	/**
	 * Null removes the stored account.
	 */
	public void setHXId(String hxId) {
		prefs.edit().putString(KEY_HXID, hxId).commit();
	}

	public String getPwd() {
		// Kept in the same file as the account id and read with the same null default.
		return prefs.getString(KEY_PWD, null);
	}

	public void setPwd(String pwd) {
		// As with setHXId, putString with null removes the key, so the next getPwd returns null.
		prefs.edit().putString(KEY_PWD, pwd).commit();
	}
}
