/*
 * Stand-in for the Easemob chat SDK: a chat message with its direction and string attributes.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct = Direct.SEND;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("no attribute " + name);
		}
		return value;
	}
}
