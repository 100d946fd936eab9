/*
 * Stand-in for the Easemob chat SDK: the chat options. No chat runs here, so the flags change nothing.
 */
package com.easemob.chat;

public class EMChatOptions {
	public void setNotificationEnable(boolean enable) {
	}

	public void setNoticeBySound(boolean bySound) {
	}

	public void setNoticedByVibrate(boolean byVibrate) {
	}

	public void setUseSpeaker(boolean useSpeaker) {
	}
}
