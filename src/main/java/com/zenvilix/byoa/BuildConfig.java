package com.zenvilix.byoa;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
