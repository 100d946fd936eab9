/*
 * Stand-in for the Baidu map SDK: the options of a text label on the map, shown as a plain text
 * view; size, colour and place are only drawn, so they are not kept.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private String text;

	public TextOptions text(String text) {
		this.text = text;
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
	Overlay createOverlay(Context context) {
		TextView view = new TextView(context);
		view.setText(text);
		return new Text(view);
	}
}
