package com.zalrador.bean;

import com.zalrador.activity.workteam.ItemEntity;

/**
 * One visit to a customer as the visit list shows it: a feed row (ItemEntity: text, place,
 * pictures, praises, comments) with the visitor, the reason and the next visit date.
 */
public class Visit extends ItemEntity {

	private String userID;
	private String faceurl;
	private String reason;
	private String area;
	private String nextTime;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getNextTime() {
		return nextTime;
	}

	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}
}
