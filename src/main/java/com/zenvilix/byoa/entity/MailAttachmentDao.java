/*
 * Holds one attachment's three String fields with plain getters and setters; DocAttachmentDao
 * extends it and writes these three fields to a Parcel in the order id, title, name.
 */
package com.zenvilix.byoa.entity;

/**
 * 邮件附件: one item of mGetMailAttach, "attachid@@attachtitle@@attachname".
 */
public class MailAttachmentDao {
	private String attachid;// 附件id，下载时传给 attachDownMail
	private String attachtitle;// 附件标题
	private String attachname;// 附件文件名，可带路径

	public String getAttachid() {
		return attachid;
	}

	public void setAttachid(String attachid) {
		this.attachid = attachid;
	}

	public String getAttachtitle() {
		return attachtitle;
	}

	public void setAttachtitle(String attachtitle) {
		this.attachtitle = attachtitle;
	}

	public String getAttachname() {
		return attachname;
	}

	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}
}
