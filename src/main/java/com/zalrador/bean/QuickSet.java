/*
 * Getters only, so nothing in this class sets the fields; ints default to 0, which means an unset
 * apptype counts as a built-in module.
 */
package com.zalrador.bean;

/**
 * 快捷设置的一个模块：apptype 0 为内置模块，其他为网页模块；first 为本组第一项（显示组标题）。
 */
public class QuickSet {
	private int apptype;
	private boolean first;
	private String title;
	private int id;
	private String weburl;
	private String picurl;
	private int isvisible;
	private String myrole;

	public int getApptype() {
		return apptype;
	}

	public boolean isFirst() {
		return first;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getPicurl() {
		return picurl;
	}

	public int getIsvisible() {
		return isvisible;
	}

	public String getMyrole() {
		return myrole;
	}
}
