package com.zalrador.bean;

/**
 * 签到列表左侧的成员. id 0 stands for "全部" (no member filter).
 */
public class Members {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
