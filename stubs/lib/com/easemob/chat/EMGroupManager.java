/*
 * Stand-in for the Easemob chat SDK: the group manager. Groups are kept in memory only.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	/** The group list lives in memory only, so there is nothing to read in; it needs a signed-in user. */
	public void loadAllGroups() {
		if (EMChatManager.getInstance().currentUser() == null) {
			throw new IllegalStateException("not logged in");
		}
	}
}
