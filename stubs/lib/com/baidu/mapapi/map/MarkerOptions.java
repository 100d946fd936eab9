/*
 * Stand-in for the Baidu map SDK: the options of a marker; what is only drawn is not kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	public enum MarkerAnimateType {
		drop
	}

	private LatLng position;
	private int zIndex;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(position, zIndex);
	}
}
