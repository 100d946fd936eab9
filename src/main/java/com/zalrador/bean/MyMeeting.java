/*
 * Plain bean whose setters store values unchanged; every field, the ids included, is a string and
 * starts null.
 */
package com.zalrador.bean;

/**
 * 我的会议：二维码列表的一行，字段与 /meeting/mymeeting/ 返回的一致
 */
public class MyMeeting {

	private String id;
	/**
	 * Kept apart from id, so code that opens a meeting must choose which of the two identifiers to
	 * pass.
	 */
	private String meetingId;
	private String meetingname;
	private String datestart;
	private String dateend;
	/**
	 * Holds whatever string is set; nothing here checks whether it is an image address or the
	 * code's content.
	 */
	private String qrcode;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingname() {
		return meetingname;
	}

	public void setMeetingname(String meetingname) {
		this.meetingname = meetingname;
	}

	public String getDatestart() {
		return datestart;
	}

	public void setDatestart(String datestart) {
		this.datestart = datestart;
	}

	public String getDateend() {
		return dateend;
	}

	public void setDateend(String dateend) {
		this.dateend = dateend;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
