/*
 * Plain bean for one option list entry; each setter stores its value as given, with no checks.
 */
package com.zalrador.bean;

import java.io.Serializable;

/**
 * 选项列表的一项：code、标题，checked 1 为选中。Serializable，因为 Company 持有它的列表。
 */
public class WebType implements Serializable {
	private String code;
	private String title;
	/**
	 * Starts at 0 until set, so a new entry reads as not selected.
	 */
	private int checked;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
