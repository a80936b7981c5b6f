package com.zenvilix.byoa.newlog.person.bean;

/** A section (科室) or a department without sections, whose people the picker lists. */
public class TwoBean {
	private String title;
	private String id;

	public TwoBean(boolean checked, String title, String id) {
		this.title = title;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
