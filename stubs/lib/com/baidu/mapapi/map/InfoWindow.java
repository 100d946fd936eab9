/*
 * Stand-in for the Baidu map SDK: a pop-up shown over a point of the map: the view it is made from,
 * and the listener a tap on it goes to.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, final OnInfoWindowClickListener listener) {
		view = bitmapDescriptor.view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onInfoWindowClick();
			}
		});
	}
}
