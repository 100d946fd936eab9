/*
 * Holds the profile of a logged-in user as a serializable set of string properties. Each has a
 * plain getter and setter with no checks, so any field may be null until it is set. toString
 * prints every field, which suits logging the whole profile at once.
 */
package com.dravetec.bean;

import java.io.Serializable;

public class LoginUserInfo implements Serializable{
	
	/**
	 * Pinned at 1 so Java serialization keeps accepting stored or passed instances after edits
	 * that leave the field layout compatible; changing it makes earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from userid; nothing here links or copies one into the other, so callers must set
	 * each one they need.
	 */
	private String id;
	private String userid;
	private String name;
	private String login_username;
	private String mobileno;
	private String faceurl;
	private String sys_company_code;
	private String sys_company_name;
	private String sys_company_id;
	private String sys_department_id;
	private String sys_department_name;
	private String sex;
	private String email;
	private String jobno;
	private String rank;
	private String myrole;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogin_username() {
		return login_username;
	}
	public void setLogin_username(String login_username) {
		this.login_username = login_username;
	}
	public String getMobileno() {
		return mobileno;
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
	
	/**
	 * Static accessor for the fixed serialization version; it reads the constant and has no link
	 * to any instance's state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getSys_company_code() {
		return sys_company_code;
	}
	public void setSys_company_code(String sys_company_code) {
		this.sys_company_code = sys_company_code;
	}
	public String getSys_company_name() {
		return sys_company_name;
	}
	public void setSys_company_name(String sys_company_name) {
		this.sys_company_name = sys_company_name;
	}
	public String getSys_company_id() {
		return sys_company_id;
	}
	public void setSys_company_id(String sys_company_id) {
		this.sys_company_id = sys_company_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSys_department_id() {
		return sys_department_id;
	}
	public void setSys_department_id(String sys_department_id) {
		this.sys_department_id = sys_department_id;
	}
	public String getSys_department_name() {
		return sys_department_name;
	}
	public void setSys_department_name(String sys_department_name) {
		this.sys_department_name = sys_department_name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getJobno() {
		return jobno;
	}
	public void setJobno(String jobno) {
		this.jobno = jobno;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getMyrole() {
		return myrole;
	}
	public void setMyrole(String myrole) {
		this.myrole = myrole;
	}
	@Override
	public String toString() {
		// Lists every field in declaration order, with unset ones printing as the word null, so
		// one call shows the whole profile.
		return "LoginUserInfo [id=" + id + ", userid=" + userid + ", name="
				+ name + ", login_username=" + login_username + ", mobileno="
				+ mobileno + ", faceurl=" + faceurl + ", sys_company_code="
				+ sys_company_code + ", sys_company_name=" + sys_company_name
				+ ", sys_company_id=" + sys_company_id
				+ ", sys_department_id=" + sys_department_id
				+ ", sys_department_name=" + sys_department_name + ", sex="
				+ sex + ", email=" + email + ", jobno=" + jobno + ", rank="
				+ rank + ", myrole=" + myrole + "]";
	}
	
}
