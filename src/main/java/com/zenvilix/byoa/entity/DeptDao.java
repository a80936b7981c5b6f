/*
 * Holds an ID and a name plus the grouping, ordering and contact fields noted inline, all through
 * plain accessors with no validation.
 */
package com.zenvilix.byoa.entity;

public class DeptDao {
	private String deptID;
	private String deptName;
	private String groupID;// 维护科室时用的分组id
	/**
	 * orderid, isgw and istxl are ints, so they read 0 until set rather than null.
	 */
	private int orderid;//排序号
	private int isgw;//是否是岗位
	private String linkephone;//岗位联系电话
	private String linkfax;//岗位传真电话
	private int istxl;

	/**
	 * No-argument form for filling the fields through setters one by one.
	 */
	public DeptDao() {
	};

	/**
	 * Sets only the ID and name; the other String fields stay null and the ints stay 0.
	 */
	public DeptDao(String deptID, String deptName) {
		this.deptID = deptID;
		this.deptName = deptName;
	};

	public String getDeptID() {
		return deptID;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptID(String deptID) {
		this.deptID = deptID;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	/**
	 * 维护科室时用的分组id
	 */
	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getIsgw() {
		return isgw;
	}

	public void setIsgw(int isgw) {
		this.isgw = isgw;
	}

	public String getLinkephone() {
		return linkephone;
	}

	public void setLinkephone(String linkephone) {
		this.linkephone = linkephone;
	}

	public String getLinkfax() {
		return linkfax;
	}

	public void setLinkfax(String linkfax) {
		this.linkfax = linkfax;
	}

	public int getIstxl() {
		return istxl;
	}

	public void setIstxl(int istxl) {
		this.istxl = istxl;
	}
}
