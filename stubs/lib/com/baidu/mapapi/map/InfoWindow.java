/*
 * Stand-in for the Baidu map SDK: a pop-up shown over a point of the map. Nothing is drawn, so it
 * keeps only its click listener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.listener = listener;
	}
}
