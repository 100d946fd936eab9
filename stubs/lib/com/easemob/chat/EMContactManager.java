/*
 * Stand-in for the Easemob chat SDK: the contact manager, with the contact list in memory.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager sInstance = new EMContactManager();

	private final List<String> contacts = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public synchronized void deleteContact(String userName) throws EaseMobException {
		if (userName == null || userName.length() == 0) {
			throw new EaseMobException("user name is empty");
		}
		contacts.remove(userName);
	}
}
