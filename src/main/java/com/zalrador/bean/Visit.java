package com.zalrador.bean;

import java.util.ArrayList;

/**
 * One visit to a customer as the visit list shows it. The counts are kept as decimal strings;
 * imageUrls and bigUrls have the same length and order.
 */
public class Visit {

	private String id;
	private String userID;
	private String name;
	private String faceurl;
	private String content;
	private String reason;
	private String address;
	private String area;
	private String lat;
	private String lng;
	private String createtime;
	private String nextTime;
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;
	private String praise_times;
	private String comment_times;
	private ArrayList<Praise> praiseList;
	private ArrayList<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getNextTime() {
		return nextTime;
	}

	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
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

	public String getPraise_times() {
		return praise_times;
	}

	public void setPraise_times(String praise_times) {
		this.praise_times = praise_times;
	}

	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
