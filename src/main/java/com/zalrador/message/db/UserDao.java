/*
 * Keeps contacts in one static map keyed by username, guarded by locking on the map. Saving
 * replaces the whole map, and lookup by userid scans the values in insertion order.
 */
package com.zalrador.message.db;

import android.content.Context;

import com.zalrador.message.domain.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人存储：按聊天id（username）保存，进程内共享，所有 UserDao 实例看到同一份。
 */
public class UserDao {

	private static final Map<String, User> users = new LinkedHashMap<String, User>();

	/**
	 * The context is not used; every instance works on the same static map.
	 */
	public UserDao(Context context) {
	}

	/**
	 * 保存好友列表，替换原有的全部记录
	 */
	public void saveContactList(List<User> contactList) {
		synchronized (users) {
			users.clear();
			for (User user : contactList) {
				// If two contacts share a username, the later one wins but keeps the first one's
				// position in the order.
				users.put(user.getUsername(), user);
			}
		}
	}

	/**
	 * 按用户id查找，没有时返回null
	 */
	public User getUserByUserId2(String userId) {
		if (userId == null) {
			return null;
		}
		synchronized (users) {
			for (User user : users.values()) {
				// This is a linear scan on userid, not the map key, so it returns the first match
				// in save order.
				if (userId.equals(user.getUserid())) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * 删除联系人（聊天id）
	 */
	public void deleteContact(String username) {
		synchronized (users) {
			users.remove(username);
		}
	}
}
