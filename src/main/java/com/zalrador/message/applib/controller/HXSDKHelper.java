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
	public void onInit(Context context) {
		hxModel = new DemoHXSDKModel(context.getApplicationContext());
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		options.setUseSpeaker(hxModel.getSettingMsgSpeaker());
		EMChatManager.getInstance().setChatOptions(options);
	}

	public DemoHXSDKModel getModel() {
		return hxModel;
	}

	/**
	 * 当前登录的聊天账号，未登录时为null
	 */
	public String getHXId() {
		return hxModel.getHXId();
	}

	public void setHXId(String hxId) {
		hxModel.setHXId(hxId);
	}

	public String getPassword() {
		return hxModel.getPwd();
	}

	public void setPassword(String password) {
		hxModel.setPwd(password);
	}
}
