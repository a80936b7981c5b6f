/*
 * Plain data holder for one file entry as FileAdapter displays it, with a getter and setter per
 * field and no validation. The numeric fields are boxed Integers, so they start as null rather
 * than 0.
 */
package com.zenvilix.byoa.file;

public class FileEntity {
	/**
	 * FileAdapter builds row view tags from this number, so two entries that share it produce
	 * equal tags.
	 */
	private Integer no;
	private String title;
	private String remoteUrl;
	private String size;
	private String owner;
	private String docType;
	/**
	 * FileAdapter unboxes this and enables the open button only when it equals 1.
	 */
	private Integer isDown;
	private String fileType;
	private String localPath;
	private String uploadTime;
	private String fileName;
	
	public String getDocType() {
		return docType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public Integer getIsDown() {
		return isDown;
	}

	public String getLocalPath() {
		return localPath;
	}

	public Integer getNo() {
		return no;
	}

	public String getOwner() {
		return owner;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setIsDown(Integer isDown) {
		this.isDown = isDown;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setNo(Integer no) {
		this.no = no;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	
}
