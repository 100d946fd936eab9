/*
 * Stand-in for the Baidu map SDK: the map's camera; the screens read its zoom level.
 */
package com.baidu.mapapi.map;

public class MapStatus {
	/** Zoom range of the stand-in map; the screens' own zoom buttons stop at these bounds. */
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	public final float zoom;

	MapStatus(float zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
