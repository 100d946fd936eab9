package com.zalrador.utils;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

/**
 * Puts a group of overlays (for example the lines and markers of a route) on a BaiduMap and takes
 * them off together. A subclass says what the group holds.
 */
public abstract class OverlayManager {

	protected BaiduMap mBaiduMap;
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	/** 要加到地图上的覆盖物 **/
	public abstract List<OverlayOptions> getOverlayOptions();

	/** 加到地图上；先去掉上次加的，所以可重复调用 **/
	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/** 从地图上去掉本组覆盖物 **/
	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}
}
