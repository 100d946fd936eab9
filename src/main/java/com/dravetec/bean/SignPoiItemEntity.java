package com.dravetec.bean;

import com.zalrador.activity.workteam.ItemEntity;

/**
 * 签到点: an ItemEntity (id, name, content, face, time, coordinates, pictures) with the point's own
 * fields. Ids and coordinates are kept as strings, as the list screen reads them.
 */
public class SignPoiItemEntity extends ItemEntity {

	/** 创建人 */
	private String username;
	/** 地址 */
	private String place;
	private String mobileno;
	/** 联系人 */
	private String contact;
	/** 已审核 */
	private boolean isfixed;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public boolean isIsfixed() {
		return isfixed;
	}

	public void setIsfixed(boolean isfixed) {
		this.isfixed = isfixed;
	}
}
