/*
 * Stand-in for the Baidu map SDK: a change of the map status, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final Float zoom;		// null keeps the zoom
	private final float zoomBy;

	MapStatusUpdate(Float zoom, float zoomBy) {
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(zoom != null ? zoom : status.zoom + zoomBy);
	}
}
