/*
 * Stand-in for the Baidu map SDK: the map of a MapView. It draws no map; it keeps what the screens
 * add (overlays, the info window) and the map status, which the screens read back, and shows the
 * overlays and the info window as plain child views of the MapView. A tap on a marker goes to the
 * marker listener.
 */
package com.baidu.mapapi.map;

import android.view.View;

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
	final MapView mapView;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		final Overlay overlay = options.createOverlay(mapView.getContext());
		overlay.map = this;
		overlays.add(overlay);
		mapView.addView(overlay.view);
		if (overlay instanceof Marker) {
			overlay.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick((Marker) overlay);
					}
				}
			});
		}
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		hideInfoWindow();
		for (Overlay o : overlays) {
			mapView.removeView(o.view);
		}
		overlays.clear();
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
		hideInfoWindow();
		this.infoWindow = infoWindow;
		mapView.addView(infoWindow.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	// The my-location layer draws nothing, so no tap reaches this listener.
	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
	}
}
