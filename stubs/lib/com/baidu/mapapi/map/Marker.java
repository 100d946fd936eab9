/*
 * Stand-in for the Baidu map SDK: a marker on the map, made from MarkerOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final int zIndex;

	Marker(LatLng position, int zIndex) {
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
