package com.dravetec.bean;

import java.util.ArrayList;

/**
 * 签到点. Ids and coordinates are kept as strings, as the list screen reads them.
 */
public class SignPoiItemEntity {

	private String id;
	/** 签到点名称 */
	private String name;
	/** 创建人 */
	private String username;
	private String content;
	private String face_url;
	private String createtime;
	/** 地址 */
	private String place;
	private String mobileno;
	/** 联系人 */
	private String contact;
	private String lat;
	private String lng;
	/** 已审核 */
	private boolean isfixed;
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public boolean isIsfixed() {
		return isfixed;
	}

	public void setIsfixed(boolean isfixed) {
		this.isfixed = isfixed;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}
}
