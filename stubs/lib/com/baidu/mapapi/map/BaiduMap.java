/*
 * Stand-in for the Baidu map SDK: the map of a MapView. It draws nothing; it keeps what the screens
 * add (overlays, the info window, the my-location data) and the map status, so they can be read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(12f, null);
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationClickListener myLocationClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** What is on the map now, in the order it was added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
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

	/** The info window shown now, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	/** A tap on a marker of this map; false when there is no listener or the marker is not on the map. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && overlays.contains(marker) && markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the my-location dot; only shown while the layer is enabled and has data. */
	public boolean performMyLocationClick() {
		return myLocationClickListener != null && myLocationEnabled && myLocationData != null
				&& myLocationClickListener.onMyLocationClick();
	}

	void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		myLocationData = null;
	}
}
