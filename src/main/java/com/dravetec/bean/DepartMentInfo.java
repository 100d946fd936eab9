package com.dravetec.bean;

import java.io.Serializable;

/**
 * 部门. Serializable, because a selection travels between screens as an extra. The id "-1" stands
 * for all departments; pid "0" marks a top-level department.
 */
public class DepartMentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String departmentid;
	private String departmentname;
	private String pid;
	/** 是否选中 */
	private boolean bCheck;

	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public boolean isbCheck() {
		return bCheck;
	}

	public void setbCheck(boolean bCheck) {
		this.bCheck = bCheck;
	}
}
