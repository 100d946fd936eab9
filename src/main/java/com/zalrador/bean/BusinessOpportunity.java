/*
 * Plain Serializable bean whose getters and setters pass values through unchanged. Being
 * Serializable lets the whole object be put into an Intent extra and read back as a copy.
 */
package com.zalrador.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One visit plan (or business opportunity): title, customer, planned date (predicttime, the
 * server's "plantime"), remark and pictures. Passed whole to the edit screen as an extra.
 */
public class BusinessOpportunity implements Serializable {

	/**
	 * Fixed at 1, so a serialized object still reads back after compatible field changes; change
	 * it only when older serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int that is 0 until set.
	 */
	private int id;
	private String title;
	private String customer;
	private String predicttime;
	private String remark;
	/**
	 * Unlike ItemEntity, both URL lists start null, so callers must check them before use; the
	 * ArrayList type is itself Serializable, which keeps the whole object serializable.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getPredicttime() {
		return predicttime;
	}

	public void setPredicttime(String predicttime) {
		this.predicttime = predicttime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}
}
