/*
 * Plain record of one field worker's position fix: the user, coordinates, time, place text, name
 * and sort header, plus phone, avatar url and location type. The adapters read it through getters,
 * and it is also passed between screens in serialized form.
 */
package com.dravetec.bean;

import java.io.Serializable;

/**
 * 外勤人员的一条签退定位. Serializable, because a row travels to the map screen as an extra.
 */
public class FieldManagerPhoneBook implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized rows readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Has a setter and no getter here.
	 */
	private int id;
	private int userID;
	/**
	 * Latitude and longitude as doubles; lbstype describes how they were found.
	 */
	private double lat;
	private double lng;
	private String curtime;
	private String location;
	private String name;
	/** 姓名拼音首字母, the sort and section key */
	private String header;
	private String mobileno;
	private String faceurl;
	private String lbstype;

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getCurtime() {
		return curtime;
	}

	public void setCurtime(String curtime) {
		this.curtime = curtime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getLbstype() {
		return lbstype;
	}

	public void setLbstype(String lbstype) {
		this.lbstype = lbstype;
	}
}
