package com.zenvilix.byoa.gusture.util;

public class StringUtil {
	/** False for null and "". */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
