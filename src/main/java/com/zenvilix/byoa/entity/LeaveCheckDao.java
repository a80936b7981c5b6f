/*
 * Carries one record's IDs, user and department names, approval strings, flow name and travel
 * dates as Strings, each behind a plain getter and setter. Only the default constructor exists, so
 * every field is null until a setter runs. No field is checked or parsed.
 */
package com.zenvilix.byoa.entity;

public class LeaveCheckDao {
	/**
	 * applyid and approveid are Strings, so IDs with leading zeros or letters pass through
	 * unchanged.
	 */
	private String applyid;
	/**
	 * approveStrMulti and approveStrSelf are separate fields with separate accessors; setting one
	 * leaves the other unchanged.
	 */
	private String approveStrMulti;
	private String approveStrSelf;
	private String approveid;
	private String depName;
	private String userName;
	private String userPosition;
	private String reason;// 出差理由
	private String memo;
	private String tempLeader;
	private String flowName;
	/**
	 * Both dates are raw Strings; no format, and no order between leaving and returning, is
	 * checked here.
	 */
	private String leaveDate;// 出發日期
	private String returnDate;// 預計返還日期
	/**
	 * Stored exactly as given, with no phone-format check.
	 */
	private String contact;// 联系电话
	
	
	
	
	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getApplyid() {
		return applyid;
	}

	public void setApplyid(String applyid) {
		this.applyid = applyid;
	}

	public String getApproveStrMulti() {
		return approveStrMulti;
	}

	public void setApproveStrMulti(String approveStrMulti) {
		this.approveStrMulti = approveStrMulti;
	}

	public String getApproveStrSelf() {
		return approveStrSelf;
	}

	public void setApproveStrSelf(String approveStrSelf) {
		this.approveStrSelf = approveStrSelf;
	}

	public String getApproveid() {
		return approveid;
	}

	public void setApproveid(String approveid) {
		this.approveid = approveid;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPosition() {
		return userPosition;
	}

	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTempLeader() {
		return tempLeader;
	}

	public void setTempLeader(String tempLeader) {
		this.tempLeader = tempLeader;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
