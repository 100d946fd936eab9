/*
 * Plain contact record with one field per attribute; setters store values as given. Some fields
 * have only setters. The username field is the key UserDao stores contacts under, and userid is
 * what getUserByUserId2 matches.
 */
package com.zalrador.message.domain;

/**
 * A chat contact: chat id (username), user id, names, phone and company/department fields, and
 * the header letter the contact list groups by.
 */
public class User {

	/**
	 * This is the key in UserDao's map, so saving a second contact with the same value replaces
	 * the first.
	 */
	private String username;
	private String nick;
	private String beizhu;
	/**
	 * UserDao.getUserByUserId2 finds a contact by comparing this value with equals.
	 */
	private String userid;
	private String region;
	private String sex;
	private String tel;
	private String sys_company_code;
	private String sys_company_id;
	private String sys_company_name;
	private String login_username;
	private String sys_department_id;
	private String sys_department_name;
	private String sign;
	private String avatar;
	/**
	 * This holds the letter the contact list groups by; it stays null until setHeader is called.
	 */
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setSys_company_code(String sys_company_code) {
		this.sys_company_code = sys_company_code;
	}

	public void setSys_company_id(String sys_company_id) {
		this.sys_company_id = sys_company_id;
	}

	public void setSys_company_name(String sys_company_name) {
		this.sys_company_name = sys_company_name;
	}

	public void setLogin_username(String login_username) {
		this.login_username = login_username;
	}

	public void setSys_department_id(String sys_department_id) {
		this.sys_department_id = sys_department_id;
	}

	public void setSys_department_name(String sys_department_name) {
		this.sys_department_name = sys_department_name;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
