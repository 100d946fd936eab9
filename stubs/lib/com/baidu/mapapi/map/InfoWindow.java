/*
 * Stand-in for the Baidu map SDK: a pop-up shown over a point of the map. Nothing is drawn, so it
 * keeps nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
	}
}
