/*
 * Stand-in for the Baidu location SDK: one location fix, as LocationClient hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int locType;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, int locType, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	/** The address, or null when the option did not ask for it. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
