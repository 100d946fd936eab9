/*
 * Stand-in for the Easemob chat SDK: the chat manager. There is no chat server: login and logout
 * report success through the callback at once (login fails only on a blank name or password), and
 * the signed-in user, the nick and the options are kept in memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager sInstance = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;
	private String currentUserNick;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.trim().length() == 0 || password == null || password.length() == 0) {
			callback.onError(1, "user name or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = userName;
			currentUserNick = null;
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			currentUserNick = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	synchronized String currentUser() {
		return currentUser;
	}

	/** Conversations live in memory only, so there is nothing to read in; it needs a signed-in user. */
	public void loadAllConversations() {
		if (currentUser() == null) {
			throw new IllegalStateException("not logged in");
		}
	}

	/** False when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null || nick == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}
}
