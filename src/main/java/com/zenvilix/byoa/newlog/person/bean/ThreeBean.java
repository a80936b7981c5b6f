/*
 * Mutable row state for one person: the tick can change, while title and id are fixed at
 * construction.
 */
package com.zenvilix.byoa.newlog.person.bean;

/** A person in the picker's list, ticked or not. */
public class ThreeBean {
	private boolean checked;
	private String title;
	private String id;

	/**
	 * index is accepted but not stored; only checked, title and id are kept.
	 */
	public ThreeBean(boolean checked, String title, int index, String id) {
		this.checked = checked;
		this.title = title;
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * ThreeAdapter calls this on each checkbox click, so the tick lives in the bean and survives
	 * row recycling.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
