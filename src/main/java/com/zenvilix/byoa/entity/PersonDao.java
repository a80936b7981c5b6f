/*
 * Carries one person's IDs, names, several phone fields, position and flags, mostly as Strings. It
 * has plain accessors and three constructors for different amounts of starting data. Nothing is
 * validated; unset Strings are null and unset ints are 0.
 */
package com.zenvilix.byoa.entity;

public class PersonDao {
	private String depID;
	private String deptName;
	private String ksName;
	private String userName;
	private String pID;
	private String mobilePhone;
	private String telPhone;
	private String mobile2;
	private String position;
	/**
	 * isLeader is a String, unlike txl and roleid, so its values are compared as text.
	 */
	private String isLeader;
	private String dh1;
	private String dh2;
	private String telHome;
	/**
	 * orderid is an int and reads 0 until set.
	 */
	private int orderid;
	private int txl;//通讯录中是那种人员类型:1：是，0：否
	private int roleid;//是1:管理员。0:不是

	
	public PersonDao() {
	};

	/**
	 * Sets only userName; every other field keeps its default.
	 */
	public PersonDao(String name) {
		this.userName = name;
	}

	/**
	 * All five parameters are Strings, so passing telPhone and mobilePhone in the wrong order
	 * still compiles and silently swaps them; the order is pID, userName, telPhone, mobilePhone,
	 * depID.
	 */
	public PersonDao(String pID, String userName, String telPhone, String mobilePhone,String depID) {
		this.pID = pID;
		this.userName = userName;
		this.telPhone = telPhone;
		this.mobilePhone = mobilePhone;
		this.depID = depID;
	};

	public String getDepID() {
		return depID;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getKsName() {
		return ksName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getPosition() {
		return position;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public String getUserName() {
		return userName;
	}

	public String getpID() {
		return pID;
	}
	
	public void setDepID(String depID) {
		this.depID = depID;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setKsName(String ksName) {
		this.ksName = ksName;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getIsLeader() {
		return isLeader;
	}

	public void setIsLeader(String isLeader) {
		this.isLeader = isLeader;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getDh1() {
		return dh1;
	}

	public void setDh1(String dh1) {
		this.dh1 = dh1;
	}

	public String getDh2() {
		return dh2;
	}

	public void setDh2(String dh2) {
		this.dh2 = dh2;
	}

	public String getTelHome() {
		return telHome;
	}

	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	/**
	 * Returns the stored int, not a boolean, despite the is- prefix; callers test its value
	 * directly.
	 */
	public int isTxl() {
		return txl;
	}

	public void setTxl(int txl) {
		this.txl = txl;
	}

	public int getRoleid() {
		return roleid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	
}
