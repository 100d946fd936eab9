/*
 * Stand-in for the Baidu map SDK: a marker or info-window image, kept as the drawable id or the view
 * it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int resourceId;
	private View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public int getResourceId() {
		return resourceId;
	}

	public View getView() {
		return view;
	}

	public void recycle() {
		view = null;
	}
}
