/*
 * Stand-in for the Baidu map SDK: the map's camera (zoom level and centre).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	/** Zoom range of the stand-in map; the screens' own zoom buttons stop at these bounds. */
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		this.target = target;
	}
}
