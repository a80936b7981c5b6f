package com.zenvilix.byoa.newlog.person.bean;

import java.util.List;

/** A department in the approver picker, with its sections (or itself) as children. */
public class OneBean {
	private List<TwoBean> list;
	private String title;

	public OneBean(List<TwoBean> list, String title) {
		this.list = list;
		this.title = title;
	}

	public List<TwoBean> getList() {
		return list;
	}

	public String getTitle() {
		return title;
	}
}
