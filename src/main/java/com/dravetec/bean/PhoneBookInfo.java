/*
 * Models one phone book contact and names the SQLite table and columns used to store it. The col_
 * constants hold the SQL column names that AbstractSQLManager builds its table from. The instance
 * fields hold one row's values plus two in-memory extras, a selection flag and an index header,
 * that have no column. Several accessors use property names that differ from their backing fields,
 * and equality and hashing rest on the user name alone.
 */
package com.dravetec.bean;

import java.io.Serializable;

/**
 * 通讯录 联系人信息
 */
public class PhoneBookInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static String TABLE_NAME = "t_phonebook";
	
	/**
	 * Role codes kept as strings; myrole is also a String, so comparisons with it must use equals
	 * rather than ==.
	 */
	public static final String role_super_admin="1";
	public static final String role_admin="2";
	public static final String role_putong="3";
	
	/**
	 * Each constant's value, not its Java name, is the real SQL column name; for example
	 * col_py_first_username maps to the stored column py_frist_usernmae, so queries should always
	 * go through these constants.
	 */
	public static String col_id="_id";
	public static String col_userid="userid";
	public static String col_username="username";
	public static String clo_faceurl="faceurl";
	public static String col_departmentid="departmentid";
	public static String col_departmentname="departmentname";
	public static String col_py_first_username="py_frist_usernmae";
	public static String col_py_first_departname="py_frist_departname";
	public static String col_py_all_username="py_all_username";
	public static String col_py_all_departmentname="py_all_departname";
	public static String col_mobile="mobile";
	public static String col_mobile_ex1="mobile_ex1";
	public static String col_email="email";
	public static String col_rank="rank";
	public static String col_jobno="jobno";
	public static String col_sex="sex";
	public static String col_desc="desc";
	public static String col_role="role";
	public static String col_myrights="myrights";
	public static String col_status="status";
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Starts as the literal text _id, the same as the column name, until set_id replaces it.
	 */
	private String _id="_id";
	/**
	 * Exposed as the userid property through getUserid and setUserid; there is no getId, so
	 * bean-style mapping sees only userid.
	 */
	private String id;// 用户ID
	private String name;// 用户名称
	private String faceurl;// 用户头像Url
	private String mobileno;// 手机
	private String mobile_ex1;// 手机
	private String email;// 电子邮箱
	private String rank;
	private String desc;
	private String myrole;

	private String sex; // 性别
	private String jobno; // 工号
	private String myrights; // 能用权限
	
	
	/**
	 * Exposed as departmentid through getDepartmentid and setDepartmentid, not under its own field
	 * name.
	 */
	private String deparidID;// 部门ID
	private String departname;// 部门名称
	
	private String py_first_username;// 用户拼音首字母
	private String py_first_departname;// 拼音首字母
	private String py_all_username;// 用户拼音全拼
	private String py_all_departmentname;// 部门拼音全拼
	private String status;
	
	/**
	 * Has no column constant, so it is never part of the stored table layout.
	 */
	private String header; // 索引；
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
	public String getHeader() {
		return header;
	}

	public String getMyrights() {
		return myrights;
	}

	public void setMyrights(String myrights) {
		this.myrights = myrights;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	public String getUserid() {
		return id;
	}

	public void setUserid(String userid) {
		this.id = userid;
	}

	public String getUsername() {
		return name;
	}

	public void setUsername(String username) {
		this.name = username;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getDepartmentid() {
		return deparidID;
	}

	public void setDepartmentid(String departmentid) {
		this.deparidID = departmentid;
	}

	public String getDepartmentname() {
		return departname;
	}

	public void setDepartmentname(String departmentname) {
		this.departname = departmentname;
	}

	public String getPy_first_username() {
		return py_first_username;
	}

	public void setPy_first_username(String py_first_username) {
		this.py_first_username = py_first_username;
	}

	public String getPy_first_departname() {
		return py_first_departname;
	}

	public void setPy_first_departname(String py_first_departname) {
		this.py_first_departname = py_first_departname;
	}

	public String getPy_all_username() {
		return py_all_username;
	}

	public void setPy_all_username(String py_all_username) {
		this.py_all_username = py_all_username;
	}

	public String getPy_all_departmentname() {
		return py_all_departmentname;
	}

	public void setPy_all_departmentname(String py_all_departmentname) {
		this.py_all_departmentname = py_all_departmentname;
	}

	public String getMobile() {
		return mobileno;
	}

	public void setMobile(String mobile) {
		this.mobileno = mobile;
	}

	public String getMobile_ex1() {
		return mobile_ex1;
	}

	public void setMobile_ex1(String mobile_ex1) {
		this.mobile_ex1 = mobile_ex1;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getJobno() {
		return jobno;
	}

	public void setJobno(String jobno) {
		this.jobno = jobno;
	}

	
	
	/**
	 * Selection state only; like header it has no column in the phone book table.
	 */
	private boolean bCheck = false;
	public boolean isbCheck() {
		return bCheck;
	}

	public void setbCheck(boolean bCheck) {
		this.bCheck = bCheck;
	}
	public String getMyrole() {
		return myrole;
	}

	public void setMyrole(String myrole) {
		this.myrole = myrole;
	}

	/**
	 * 重新hashCode 在 认为全名一样的就一样
	 * 
	 */
	@Override
	public int hashCode() {
		// Hashes only the user name, times 17, which keeps hashCode consistent with equals;
		// getUsername must not return null here or a NullPointerException is thrown.
		return this.getUsername().hashCode() * 17;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof PhoneBookInfo)) {
			return false;
		}
		// Contacts count as equal when their names match even if their user ids differ, so a
		// HashSet holding two contacts both named A, with ids 1 and 2, keeps only one of them.
		return this.getUsername().equals(((PhoneBookInfo) o).getUsername());
	}

	@Override
	public String toString() {
		// Prints stored fields plus bCheck for debugging; header is left out.
		return "PhoneBookInfo [_id=" + _id + ", userid=" + id + ", name=" + name
				+ ", face_url=" + faceurl + ",status="+status
				+ ",  myrights="+myrights
				+",mobileno="+mobileno
				+ ", sys_department_id=" + deparidID
				+ ", sys_department_name=" + departname
				+ ", py_first_username=" + py_first_username
				+ ", py_first_departname=" + py_first_departname
				+ ", py_all_username=" + py_all_username
				+ ", py_all_departmentname=" + py_all_departmentname
				+ ", mobile_ex1=" + mobile_ex1 + ", email="
				+ email + ", rank=" + rank + ", desc=" + desc 
				+ ", sex="+ sex +", jobno="+jobno +", myrole="+myrole
				+ ", bCheck=" + bCheck +"]";
	}
}
