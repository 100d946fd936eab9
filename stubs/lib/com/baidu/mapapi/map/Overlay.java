/*
 * Stand-in for the Baidu map SDK: something added to a BaiduMap; remove() takes it off again.
 */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
