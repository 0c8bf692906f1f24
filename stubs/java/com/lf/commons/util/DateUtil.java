/*
 * Stand-in for the framework type com.lf.commons.util.DateUtil, which is not available here.
 * Another name the program uses for DateUtils.
 */
package com.lf.commons.util;

import java.util.Date;

public class DateUtil {

	public static int daysBetween(Date from, Date to) {
		return DateUtils.daysBetween(from, to);
	}
}
