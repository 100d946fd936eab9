/*
 * Has only getters, so its fields stay null unless something sets them without going through these
 * methods.
 */
package com.zalrador.bean;

/**
 * 任务的一条备注：作者、头像、时间和内容。
 */
public class AddMark {
	private String name;
	private String faceurl;
	private String addtime;
	private String content;

	public String getName() {
		return name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}
}
