/*
 * Holds three string fields with plain getters and setters and no checks. Each field stays null
 * until its setter runs.
 */
package org.zalvilor.viewpager;

/**
 * 广告栏的一条广告：imagesrc 图片地址，imageurl 点击打开的网页，t 标题
 */
public class AdvInfo {

	private String imagesrc;
	private String imageurl;
	private String t;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
