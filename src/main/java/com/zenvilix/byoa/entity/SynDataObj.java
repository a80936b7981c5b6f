/*
 * Bundles lists of DeptDao, BmksDao, PersonDao and GroupDao with String settings into one object.
 * The settings are name-and-dept, gusture, startui, rights and port IDs. Each list is stored and
 * returned by reference, so changing a list after setting it changes what this object holds. Any
 * field is null until its setter runs.
 */
package com.zenvilix.byoa.entity;

import java.util.List;

public class SynDataObj {
	/**
	 * The four lists have independent setters; filling one leaves the others null.
	 */
	private List<DeptDao> listDept;
	private List<BmksDao> listBmks;
	private List<PersonDao> listPerson;
	private List<GroupDao> listGroup;
	/**
	 * nameAndDept holds one combined String; nothing here splits it.
	 */
	private String nameAndDept;
	private String gusture;
	public String getStartui() {
		return startui;
	}

	public void setStartui(String startui) {
		this.startui = startui;
	}

	//启动UI
	private String startui;
	/**
	 * dailyRights and leaveRights are Strings, so their values are compared as text.
	 */
	private String dailyRights;
	public String getDailyRights() {
		return dailyRights;
	}

	public void setDailyRights(String dailyRights) {
		this.dailyRights = dailyRights;
	}

	public List<DeptDao> getListDept() {
		return listDept;
	}

	public List<BmksDao> getListBmks() {
		return listBmks;
	}

	public void setListBmks(List<BmksDao> listBmks) {
		this.listBmks = listBmks;
	}

	/**
	 * agentPortid and agentPortidDefault are separate fields; nothing here falls back from one to
	 * the other.
	 */
	private String agentPortid;
	private String agentPortidDefault;
	private String relationMajorPortid;
	private String leaveRights;

	public String getLeaveRights() {
		return leaveRights;
	}

	public void setLeaveRights(String leaveRights) {
		this.leaveRights = leaveRights;
	}

	public List<PersonDao> getListPerson() {
		return listPerson;
	}

	public void setListDept(List<DeptDao> listDept) {
		this.listDept = listDept;
	}

	public void setListPerson(List<PersonDao> listPerson) {
		this.listPerson = listPerson;
	}

	public String getNameAndDept() {
		return nameAndDept;
	}

	public void setNameAndDept(String nameAndDept) {
		this.nameAndDept = nameAndDept;
	}

	public List<GroupDao> getListGroup() {
		return listGroup;
	}

	public void setListGroup(List<GroupDao> listGroup) {
		this.listGroup = listGroup;
	}

	public String getGusture() {
		return gusture;
	}

	public void setGusture(String gusture) {
		this.gusture = gusture;
	}

	public String getAgentPortid() {
		return agentPortid;
	}

	public void setAgentPortid(String agentPortid) {
		this.agentPortid = agentPortid;
	}

	public String getAgentPortidDefault() {
		return agentPortidDefault;
	}

	public void setAgentPortidDefault(String agentPortidDefault) {
		this.agentPortidDefault = agentPortidDefault;
	}

	public String getRelationMajorPortid() {
		return relationMajorPortid;
	}

	public void setRelationMajorPortid(String relationMajorPortid) {
		this.relationMajorPortid = relationMajorPortid;
	}

}
