/*
 * Stand-in for the Baidu map SDK: the map view. A plain FrameLayout holding the built-in ZoomControls
 * child (the screens find it among the children and hide it), one BaiduMap, and the views of the
 * map's overlays and info window.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	// The stand-in loads and draws no tiles, so there is nothing to resume, pause or end.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
