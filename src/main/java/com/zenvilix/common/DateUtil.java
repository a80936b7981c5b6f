package com.zenvilix.common;

/**
 * The date helpers that StartupActivity and NewMainActivity call by this name; they live in MyTime.
 */
public class DateUtil extends MyTime {
}
