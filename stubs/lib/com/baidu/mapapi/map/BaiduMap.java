/*
 * Stand-in for the Baidu map SDK: the map of a MapView. It draws nothing; it keeps what the screens
 * add (overlays, the info window) and the map status, which the screens read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private MapStatus mapStatus = new MapStatus(12f);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	// Kept for a tap on a marker, which only a test can make: nothing is drawn.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	// Nothing is drawn, so no tap reaches this listener.
	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
	}
}
