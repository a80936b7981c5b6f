package com.zenvilix.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the screens show them, "yyyy-MM-dd".
 */
public class MyTime {
	private static final String PATTERN = "yyyy-MM-dd";

	/** monthOfYear counts from 0, as DatePicker gives it. */
	public static String getDate(int year, int monthOfYear, int dayOfMonth) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
	}

	/** Today. */
	public static String getDate() {
		return new SimpleDateFormat(PATTERN, Locale.US).format(Calendar.getInstance().getTime());
	}

	public static String getCurDate() {
		return getDate();
	}

	public static String getCurrentDate() {
		return getDate();
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** 1 when the first date is later than the second, 0 when equal, -1 when earlier. */
	public static int getTimeCompareSize(String first, String second) {
		return Long.signum(dateDiff(second, first, PATTERN));
	}

	/** Whole days from the first date to the second; 0 when either does not parse. */
	public static long dateDiff(String from, String to, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		try {
			long ms = format.parse(to).getTime() - format.parse(from).getTime();
			return Math.round(ms / (24 * 3600 * 1000.0));
		} catch (ParseException e) {
			return 0;
		}
	}
}
