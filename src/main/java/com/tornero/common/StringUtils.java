/*
 * abbreviate keeps at most upToLength leading characters; null yields "null" and lengths below 1
 * yield "".
 */
package com.tornero.common;

public class StringUtils {
	public static String abbreviate(String str, int upToLength) {
		if (str == null) {
			return "null";
		} else if (upToLength < 1) {
			return "";
		} else {
			upToLength = Math.min(upToLength, str.length());
			return str.substring(0, upToLength);
		}
	}
}
