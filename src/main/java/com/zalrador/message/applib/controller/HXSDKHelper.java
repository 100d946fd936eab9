package com.zalrador.message.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.zalrador.DemoHXSDKModel;

/**
 * Holds the chat SDK's settings model and the signed-in chat account (id and password, kept by
 * the model). The app makes one helper (MyApplication.hxSDKHelper); getInstance returns it.
 */
public class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;
	protected DemoHXSDKModel hxModel = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化：读取保存的消息设置并交给聊天SDK
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		hxModel = new DemoHXSDKModel(appContext);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		options.setUseSpeaker(hxModel.getSettingMsgSpeaker());
		EMChatManager.getInstance().setChatOptions(options);
	}

	/**
	 * Null until onInit has run.
	 */
	public DemoHXSDKModel getModel() {
		return hxModel;
	}

	/**
	 * 当前登录的聊天账号，未登录时为null
	 */
	public String getHXId() {
		return hxModel == null ? null : hxModel.getHXId();
	}

	public void setHXId(String hxId) {
		if (hxModel != null) {
			hxModel.setHXId(hxId);
		}
	}

	public String getPassword() {
		return hxModel == null ? null : hxModel.getPwd();
	}

	public void setPassword(String password) {
		if (hxModel != null) {
			hxModel.setPwd(password);
		}
	}
}
