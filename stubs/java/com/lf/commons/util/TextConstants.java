/*
 * Stand-in for the framework type com.lf.commons.util.TextConstants, which is not available here.
 */
package com.lf.commons.util;

public class TextConstants {

	public static final String NEW_LINE = "\n";
}
