/*
 * Groups one DocEntity, a list of DocAttachmentDao and a YbyjDao so they travel together; the
 * setters store the given references without copying them.
 */
package com.zenvilix.byoa.entity;

import com.zenvilix.byoa.document.DocEntity;

import java.util.ArrayList;

public class DocDetailDao {
	private DocEntity deDao;
	private ArrayList<DocAttachmentDao> dadDao;

	public YbyjDao getYbDao() {
		return ybDao;
	}

	public void setYbDao(YbyjDao ybDao) {
		this.ybDao = ybDao;
	}

	// 要件
	private YbyjDao ybDao;

	public DocEntity getDeDao() {
		return deDao;
	}

	public void setDeDao(DocEntity deDao) {
		this.deDao = deDao;
	}

	public ArrayList<DocAttachmentDao> getDadDao() {
		return dadDao;
	}

	public void setDadDao(ArrayList<DocAttachmentDao> dadDao) {
		this.dadDao = dadDao;
	}
}
