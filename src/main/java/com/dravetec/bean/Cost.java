/*
 * Holds one application row's title text, approve and status codes and bottom text, exposed only
 * through getters.
 */
package com.dravetec.bean;

/**
 * 报销（或出差）申请一行：approve 0 未操作，1 已批准，-1 已拒绝；status 非 0 为已报销。
 */
public class Cost {
	private String titlemsg;
	private int approve;
	private int status;
	private String bottommsg;

	public String getTitlemsg() {
		return titlemsg;
	}

	public int getApprove() {
		return approve;
	}

	public int getStatus() {
		return status;
	}

	public String getBottommsg() {
		return bottommsg;
	}
}
