/*
 * Plain holder for one mail's content, fjrName, ID, type, publish time, title and attachment flag,
 * read and written only through its getters and setters.
 */
package com.zenvilix.byoa.mail;

/** 邮件信息 */
public class MailEntity {

	private String content;// 邮件内容
	private String fjrName;
	private String mailID;
	private String mailType;
	private String pubTime;

	private String title;

	/**
	 * A Boolean object rather than boolean, so it stays null until setHasAttach is called;
	 * unboxing it to a boolean before then throws.
	 */
	private Boolean hasAttach;

	public String getContent() {
		return content;
	}

	public String getFjrName() {
		return fjrName;
	}

	public String getMailID() {
		return mailID;
	}

	public String getMailType() {
		return mailType;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFjrName(String fjrName) {
		this.fjrName = fjrName;
	}

	public void setMailID(String mailID) {
		this.mailID = mailID;
	}

	public void setMailType(String mailType) {
		this.mailType = mailType;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(Boolean hasAttach) {
		this.hasAttach = hasAttach;
	}
	
	
}
