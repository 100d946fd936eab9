/*
 * Stand-in for the Baidu map SDK: a change of the map status, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;	// null keeps the centre
	private final Float zoom;		// null keeps the zoom
	private final float zoomBy;

	MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		float z = zoom != null ? zoom : status.zoom + zoomBy;
		return new MapStatus(z, target != null ? target : status.target);
	}
}
