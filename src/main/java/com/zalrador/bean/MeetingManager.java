/*
 * Row for the meeting list. state is the only field with a setter, so it is the one value callers
 * can change on an existing row.
 */
package com.zalrador.bean;

/**
 * 会议一行：state 0 未开始，1 已开始，2 已结束，-1 已作废；qrcodeimg 为签到二维码图片地址。
 */
public class MeetingManager {
	private int id;
	private String name;
	private String datestart;
	private String dateend;
	private String address;
	private String qrcodeimg;
	private int state;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDatestart() {
		return datestart;
	}

	public String getDateend() {
		return dateend;
	}

	public String getAddress() {
		return address;
	}

	public String getQrcodeimg() {
		return qrcodeimg;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
