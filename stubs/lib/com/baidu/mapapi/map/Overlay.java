/*
 * Stand-in for the Baidu map SDK: something added to a BaiduMap, which keeps it until remove().
 */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
