/*
 * Stand-in for the Baidu location SDK: the settings of a LocationClient. Mode and coordinate type
 * change nothing here.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	boolean isNeedAddress;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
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
