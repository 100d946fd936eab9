/*
 * Stand-in for the Baidu map SDK: a point as latitude and longitude. The stand-in map draws nothing,
 * so nothing reads the coordinates back.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public LatLng(double latitude, double longitude) {
	}
}
