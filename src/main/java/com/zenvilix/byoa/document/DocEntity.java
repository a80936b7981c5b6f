/*
 * Holds one document's list and detail fields as plain Strings plus two flags, with setters and
 * getters that neither check nor convert anything. Equality and hashing use only docuID, so a
 * document reached through two lists counts as one entry in a set or in contains.
 */
package com.zenvilix.byoa.document;

/**
 * One document as the lists and the detail give it. Two entities are equal when their docuID
 * is, so that a list shows a document once.
 */
public class DocEntity {
	private String title;
	private String docNO;
	private String pubDept;
	private String pubTime;
	private String docuCode;
	private String docuID;
	private String content;
	private String dbType;
	private String favorite;
	private String docFileType;
	/**
	 * Both flags are primitives, so they read false until set, while every String field starts as
	 * null.
	 */
	private boolean hasAttach;
	private boolean nbmd;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocNO() {
		return docNO;
	}

	public void setDocNO(String docNO) {
		this.docNO = docNO;
	}

	public String getPubDept() {
		return pubDept;
	}

	public void setPubDept(String pubDept) {
		this.pubDept = pubDept;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getDocuCode() {
		return docuCode;
	}

	public void setDocuCode(String docuCode) {
		this.docuCode = docuCode;
	}

	public String getDocuID() {
		return docuID;
	}

	public void setDocuID(String docuID) {
		this.docuID = docuID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getDocFileType() {
		return docFileType;
	}

	public void setDocFileType(String docFileType) {
		this.docFileType = docFileType;
	}

	public boolean isHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}

	public boolean isNbmd() {
		return nbmd;
	}

	public void setNbmd(boolean nbmd) {
		this.nbmd = nbmd;
	}

	@Override
	public boolean equals(Object o) {
		// An entity whose docuID is null is equal to no entity, not even itself, so such entities
		// are never merged as duplicates.
		return o instanceof DocEntity && docuID != null && docuID.equals(((DocEntity) o).docuID);
	}

	@Override
	public int hashCode() {
		// A null docuID hashes to 0, and equal docuIDs give equal hashes, which keeps hashing in
		// step with equals.
		return docuID == null ? 0 : docuID.hashCode();
	}
}
