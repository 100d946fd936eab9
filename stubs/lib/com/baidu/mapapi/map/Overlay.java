/*
 * Stand-in for the Baidu map SDK: something added to a BaiduMap, which keeps it until remove().
 * It is shown as a plain child view of the map view.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class Overlay {
	BaiduMap map;
	final View view;

	Overlay(View view) {
		this.view = view;
	}

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map.mapView.removeView(view);
			map = null;
		}
	}
}
