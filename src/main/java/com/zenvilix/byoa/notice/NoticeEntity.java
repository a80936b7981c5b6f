/*
 * Plain holder for one notice, kept as strings. NoticeActivity compares flag with the tab tags "0"
 * and "1", and NoticeAdapter cuts time to its first 10 characters and maps type "1" and "2" to
 * labels.
 */
package com.zenvilix.byoa.notice;

/** 通知公告: one item of mGetNotice, "title@@content@@time@@flag@@noticeID@@type". */
public class NoticeEntity {
	private String title;
	private String content;
	private String time;// 发布时间，如 2013-04-16 22:47:44
	private String flag;// 0 未读，1 已读
	private String noticeID;
	private String type;// 1 系统公告，2 部门公告

	public NoticeEntity() {
	}

	/**
	 * Leaves flag and noticeID null, so setFlag must be called before the entity reaches showTab
	 * or NoticeAdapter, both of which call equals on the flag.
	 */
	public NoticeEntity(String title, String content, String time, String type) {
		this.title = title;
		this.content = content;
		this.time = time;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
