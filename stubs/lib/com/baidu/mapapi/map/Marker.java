/*
 * Stand-in for the Baidu map SDK: a marker on the map, made from MarkerOptions; shown as an image
 * of its icon, and a tap on it goes to the map's marker listener.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final int zIndex;

	Marker(View view, LatLng position, int zIndex) {
		super(view);
		this.position = position;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}
}
