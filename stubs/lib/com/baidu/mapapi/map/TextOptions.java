/*
 * Stand-in for the Baidu map SDK: the options of a text label on the map. A label is only drawn,
 * so nothing is kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	public TextOptions text(String text) {
		return this;
	}

	public TextOptions position(LatLng position) {
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Text();
	}
}
