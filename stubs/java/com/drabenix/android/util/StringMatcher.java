package com.drabenix.android.util;

import java.util.Locale;

/**
 * Stand-in for the string matcher of the indexable list view library
 * (com.drabenix.android.util.StringMatcher), used to find the first item of an index section.
 */
public class StringMatcher {

	/**
	 * Whether value begins with keyword, letters compared without case ("b" matches "Bolzano").
	 */
	public static boolean match(String value, String keyword) {
		return value.toLowerCase(Locale.ROOT).startsWith(keyword.toLowerCase(Locale.ROOT));
	}
}
