/*
 * Stand-in for the Baidu map SDK: what BaiduMap.addOverlay takes (markers, texts).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
