/*
 * Stand-in for the Baidu location SDK: the settings of a LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	boolean openGps;
	boolean isNeedAddress;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Milliseconds between fixes; below 1000 the client locates once per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
