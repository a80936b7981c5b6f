/*
 * Declares an empty utility class with no fields or methods.
 */
package com.zenvilix.byoa.util;

public class StatusBarUtil {

}
