package com.zalrador.utils;

/**
 * A group of overlays (such as a route) on a BaiduMap. ViewTrackActivity only declares a field of
 * this type.
 */
public abstract class OverlayManager {
}
