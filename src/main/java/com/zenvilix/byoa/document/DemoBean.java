package com.zenvilix.byoa.document;

/**
 * One row of the person pickers: the name shown, the person's id, and whether the row can be
 * checked.
 */
public class DemoBean {
	private String title;
	private String id;
	private boolean checkable;

	public DemoBean(String title, String id, boolean checkable) {
		this.title = title;
		this.id = id;
		this.checkable = checkable;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public boolean isCheckable() {
		return checkable;
	}
}
