package com.zalrador;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zalrador.message.applib.controller.HXSDKHelper;
import com.zalrador.message.domain.TopUser;
import com.zalrador.message.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: adds the in-memory contact and top-contact lists to HXSDKHelper, and
 * logs out of the chat SDK.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	// 内存中的好友列表
	private Map<String, User> contactList;
	// 内存中的置顶联系人
	private Map<String, TopUser> topUserList;

	/**
	 * Never null: callers change the returned map itself (e.g. remove a deleted contact).
	 */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public synchronized Map<String, TopUser> getTopUserList() {
		if (topUserList == null) {
			topUserList = new HashMap<String, TopUser>();
		}
		return topUserList;
	}

	public synchronized void setTopUserList(Map<String, TopUser> topUserList) {
		this.topUserList = topUserList;
	}

	/**
	 * 退出登录：先清掉本地的账号和联系人，再退出聊天SDK；callback 可为null。
	 */
	public void logout(final EMCallBack callback) {
		setHXId(null);
		setPassword(null);
		synchronized (this) {
			contactList = null;
			topUserList = null;
		}
		EMChatManager.getInstance().logout(callback);
	}
}
