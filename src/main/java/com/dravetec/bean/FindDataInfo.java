/*
 * One entry of the find page, with title, picture url, web url and a split flag, all held as
 * strings behind getters.
 */
package com.dravetec.bean;

/**
 * 发现页一行：标题、图片、网页地址；issplit "0" 为短分隔线。id 为数字文字。
 */
public class FindDataInfo {
	private String id;
	private String title;
	private String picurl;
	private String weburl;
	private String issplit;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getIssplit() {
		return issplit;
	}
}
