/*
 * Stand-in for the Baidu map SDK: what BaiduMap.addOverlay takes (markers, texts).
 */
package com.baidu.mapapi.map;

import android.content.Context;

public abstract class OverlayOptions {
	/** the overlay, with the plain view that shows it on the map view */
	abstract Overlay createOverlay(Context context);
}
