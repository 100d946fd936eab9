package com.zalrador.bean;

/**
 * One praise: who gave it. The name may be blank; the lists then show part of the user id.
 */
public class Praise {

	private String userid;
	private String name;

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
}
