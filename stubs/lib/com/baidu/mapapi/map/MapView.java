/*
 * Stand-in for the Baidu map SDK: the map view. A plain FrameLayout holding the built-in ZoomControls
 * child (the screens find it among the children and hide it) and one BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ZoomControls zoom = new ZoomControls(context);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		});
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}
		});
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	// The stand-in loads and draws no tiles, so there is nothing to pause or resume.
	public void onResume() {
	}

	public void onPause() {
	}

	/** Ends the map: what was added to it is dropped. */
	public void onDestroy() {
		map.clear();
	}
}
