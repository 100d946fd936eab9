/*
 * Stand-in for the Easemob chat SDK: the chat options; they keep the flags the settings screen sets.
 */
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean bySound) {
		noticeBySound = bySound;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean byVibrate) {
		noticedByVibrate = byVibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
