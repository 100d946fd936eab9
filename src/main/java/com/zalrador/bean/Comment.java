package com.zalrador.bean;

/**
 * One comment under a visit or a team post. reply_userid and reply_name are empty when the comment
 * answers nobody.
 */
public class Comment {

	private String id;
	private String userid;
	private String name;
	private String reply_userid;
	private String reply_name;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public void setReply_userid(String reply_userid) {
		this.reply_userid = reply_userid;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
