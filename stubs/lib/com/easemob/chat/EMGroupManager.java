/*
 * Stand-in for the Easemob chat SDK: the group manager. No groups are kept.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	public void loadAllGroups() {
	}
}
