/*
 * Holds plain state with no logic linking the fields: each getter returns the stored value and
 * each setter overwrites it. Counts and coordinates are kept as strings, so any arithmetic or map
 * placement needs parsing by the caller. The int fields are 0 until set.
 */
package com.zalrador.activity.workteam;

import java.util.ArrayList;

import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;

/**
 * One row of the work-team feed, also used for sign records and partake rows, and the base of
 * SignPoiItemEntity. Plain bean; the lists start empty so a row without pictures, praises or
 * comments needs no null checks.
 */
public class ItemEntity {

	private String id; // 动态或签到记录id
	private String content;
	private String name;
	private String createtime;
	private String userid;
	private String face_url;
	/**
	 * Starts as "0" rather than null, so the count is a numeric string even when no setter has
	 * run.
	 */
	private String praise_times = "0"; // 点赞数，数字串
	private String comment_times = "0"; // 评论数，数字串
	/**
	 * imageUrls and bigUrls are separate lists; nothing here keeps them the same length, so
	 * pairing a thumbnail with its large picture by index relies on whoever fills them.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>(); // 缩略图地址
	private ArrayList<String> bigUrls = new ArrayList<>(); // 大图地址
	private ArrayList<Praise> praiseList = new ArrayList<>();
	private ArrayList<Comment> commentList = new ArrayList<>();
	private String sign_type;
	private String address;
	private int rightAudit; // 审批权限，0为无权限
	private String auditlog;
	private String lat; // 纬度，数字串
	private String lng; // 经度，数字串
	/**
	 * False until set; it is not sent anywhere by this class.
	 */
	private boolean showmenu;
	private int overtimetag; // 加班批阅，0为未批阅
	private String isvalid;
	private String typecolor; // 类型颜色，如 #000000

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public String getPraise_times() {
		return praise_times;
	}

	public void setPraise_times(String praise_times) {
		this.praise_times = praise_times;
	}

	public String getComment_times() {
		return comment_times;
	}

	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}

	public ArrayList<String> getImageUrls() {
		// Returns the stored list itself, not a copy, so adding to it changes this row.
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		// Stores the given list by reference; passing null replaces the empty default, and later
		// getImageUrls calls then return null.
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public ArrayList<Praise> getPraiseList() {
		// Returns the live list, so a praise added through it is part of this row at once;
		// praise_times is not updated with it.
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<Comment> getCommentList() {
		// Like getPraiseList, this returns the live list; comment_times is a separate field and is
		// not kept in step with it.
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRightAudit() {
		return rightAudit;
	}

	public void setRightAudit(int rightAudit) {
		this.rightAudit = rightAudit;
	}

	public String getAuditlog() {
		return auditlog;
	}

	public void setAuditlog(String auditlog) {
		this.auditlog = auditlog;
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

	public boolean isShowmenu() {
		return showmenu;
	}

	public void setShowmenu(boolean showmenu) {
		this.showmenu = showmenu;
	}

	public int getOvertimetag() {
		// 0 until set, which by the field's rule counts as not yet reviewed.
		return overtimetag;
	}

	public void setOvertimetag(int overtimetag) {
		this.overtimetag = overtimetag;
	}

	public String getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(String isvalid) {
		this.isvalid = isvalid;
	}

	public String getTypecolor() {
		return typecolor;
	}

	public void setTypecolor(String typecolor) {
		this.typecolor = typecolor;
	}
}
