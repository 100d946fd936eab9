/*
 * Stand-in for the Baidu map SDK: the options of a text label on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private String text;
	private LatLng position;
	private int fontSize = 12;
	private int fontColor = 0xFF000000;

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (text == null || position == null) {
			throw new IllegalArgumentException("text needs a text and a position");
		}
		return new Text(text, position);
	}
}
