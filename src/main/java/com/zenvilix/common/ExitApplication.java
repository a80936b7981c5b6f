package com.zenvilix.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open activities so that "exit" can close them all.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	/** Keeps one screen of the given class: other held instances of it are closed. */
	public void addActivity(Activity activity, Class<?> cls) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a != activity && a.getClass() == cls) {
				activities.remove(a);
				a.finish();
			}
		}
		addActivity(activity);
	}

	public void exit() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
