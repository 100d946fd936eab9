package com.zalrador.bean;

import java.io.Serializable;

/**
 * 商机（拜访计划）：客户、预计时间和备注。Serializable，可放进 Intent。
 */
public class BusinessOpportunity implements Serializable {
	private String customer;
	private String predicttime;
	private String remark;

	public String getCustomer() {
		return customer;
	}

	public String getPredicttime() {
		return predicttime;
	}

	public String getRemark() {
		return remark;
	}
}
