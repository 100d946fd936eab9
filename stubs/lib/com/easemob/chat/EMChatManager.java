/*
 * Stand-in for the Easemob chat SDK: the chat manager. There is no chat server: login and logout
 * report success through the callback at once, and only the signed-in user and the options are kept.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager sInstance = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		currentUser = userName;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** No conversations are kept, so there is nothing to read in. */
	public void loadAllConversations() {
	}

	/** False when nobody is signed in; the nick goes nowhere else. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}
}
