package com.zalrador.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 文本与 Map 互转。
 * Objects become HashMap, arrays ArrayList, JSON null becomes null, and whole numbers stay whole
 * (Integer or Long), so String.valueOf(map.get("resid")) gives "0". Text that is not a JSON object
 * gives null.
 */
public class JsonMessageConverter implements MessageConverter {

	@Override
	public Map<String, Object> convertStringToMap(String msg) {
		try {
			Object value = new JSONTokener(msg).nextValue();
			if (value instanceof JSONObject) {
				return toMap((JSONObject) value);
			}
		} catch (JSONException e) {
			// not JSON
		}
		return null;
	}

	@Override
	public String convertMapToString(Map<String, Object> msg) {
		return new JSONObject(msg).toString();
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(obj.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toJava(array.get(i)));
		}
		return list;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		} else if (value == JSONObject.NULL) {
			return null;
		}
		// String, Boolean, Integer, Long or Double as the tokener read them
		return value;
	}
}
