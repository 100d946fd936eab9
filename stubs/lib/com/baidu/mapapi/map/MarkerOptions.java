/*
 * Stand-in for the Baidu map SDK: the options of a marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	public enum MarkerAnimateType {
		drop
	}

	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private boolean draggable;
	private MarkerAnimateType animateType;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		this.animateType = animateType;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (position == null || icon == null) {
			throw new IllegalArgumentException("marker needs a position and an icon");
		}
		return new Marker(position, icon, zIndex);
	}
}
