/*
 * Read-only row: it has getters only, so every field keeps its default (0, false or null) unless
 * it is set by some means outside these methods.
 */
package com.zalrador.bean;

/**
 * 合同登记一行：status 1 / -1 各有标记图标；deleted 为真时可长按删除。
 */
public class Contract {
	private int id;
	private String name;
	private String code;
	private String enddate;
	private String username;
	private int status;
	private boolean deleted;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getUsername() {
		return username;
	}

	public int getStatus() {
		return status;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
