/*
 * Stand-in for the Baidu map SDK: a marker or info-window image: the drawable resource or the view
 * it is made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final int resId;
	final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	public void recycle() {
	}
}
