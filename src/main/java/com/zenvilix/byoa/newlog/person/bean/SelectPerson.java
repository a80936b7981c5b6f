/*
 * Holds the id and display name of one chosen approver. Both are set once in the constructor and
 * only read afterwards.
 */
package com.zenvilix.byoa.newlog.person.bean;

/** A person chosen as approver. */
public class SelectPerson {
	private String id;
	private String name;

	public SelectPerson(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
