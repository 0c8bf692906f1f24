/*
 * Stand-in for the framework type com.lf.vfslib.lang.JavaUtils, which is not available here.
 */
package com.lf.vfslib.lang;

import java.util.Arrays;

public class JavaUtils {

	private JavaUtils() {
	}

	/** A copy of the array (null for none) with the element appended */
	public static String[] addToArray(String[] array, String element) {
		String[] result = array != null ? Arrays.copyOf(array, array.length + 1) : new String[1];
		result[result.length - 1] = element;
		return result;
	}
}
