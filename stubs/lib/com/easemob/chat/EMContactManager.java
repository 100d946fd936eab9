/*
 * Stand-in for the Easemob chat SDK: the contact manager. No contacts are kept, so there is nothing
 * to delete.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager sInstance = new EMContactManager();

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public void deleteContact(String userName) throws EaseMobException {
	}
}
