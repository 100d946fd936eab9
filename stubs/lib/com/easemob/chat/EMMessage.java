/*
 * Stand-in for the Easemob chat SDK: a chat message with its direction. No message carries
 * attributes here.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct = Direct.SEND;

	public String getStringAttribute(String name) throws EaseMobException {
		throw new EaseMobException("no attribute " + name);
	}
}
