/*
 * Holds four String values, document, mail, notice and msg, each behind a plain getter and setter;
 * nothing parses them, and each is null until set.
 */
package com.zenvilix.byoa.entity;

public class UnReadDao {
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private String document;
	private String mail;
	private String notice;
	private String msg;


	public String getDocument() {
		return document;
	}

	public String getMail() {
		return mail;
	}

	public String getNotice() {
		return notice;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
