/*
 * Stand-in for the Baidu map SDK: the options of a marker; what is only drawn is not kept.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	public enum MarkerAnimateType {
		drop
	}

	private LatLng position;
	private int zIndex;
	private BitmapDescriptor icon;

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
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		return this;
	}

	@Override
	Overlay createOverlay(Context context) {
		ImageView view = new ImageView(context);
		if (icon != null) {
			// A fromView icon has resource 0, so it shows no image here, unlike the Baidu SDK,
			// which draws that view.
			view.setImageResource(icon.resId);
		}
		return new Marker(view, position, zIndex);
	}
}
