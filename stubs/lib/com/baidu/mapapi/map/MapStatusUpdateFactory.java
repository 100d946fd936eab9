/*
 * Stand-in for the Baidu map SDK: makes MapStatusUpdate values. The map has no centre to move.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(zoom, 0);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 1);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, -1);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(null, 0);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(zoom, 0);
	}
}
