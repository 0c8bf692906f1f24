/*
 * Stand-in for the framework type com.lf.commons.util.DateUtils, which is not available here.
 * Calendar arithmetic in the default time zone.
 */
package com.lf.commons.util;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateUtils {

	private static LocalDate toLocalDate(Date date) {
		return java.time.Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Calendar days from the day of from to the day of to (negative if to is earlier). */
	public static int daysBetween(Date from, Date to) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
	}

	public static double minutesBetween(Date from, Date to) {
		return (to.getTime() - from.getTime()) / 60000.0;
	}

	/** The date at 00:00:00.000 of its day. */
	public static Date stripTime(Date date) {
		return Date.from(toLocalDate(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	public static Date truncateTime(Date date) {
		return stripTime(date);
	}

	/** "1 day", "5 days"; the bare number if withUnit is false. */
	public static String formatDays(int days, boolean withUnit) {
		if (!withUnit)
			return String.valueOf(days);
		return days + (Math.abs(days) == 1 ? " day" : " days");
	}

	/** The years, months and days from the day of from to the day of to. */
	public static Period getPeriod(Date from, Date to) {
		return Period.between(toLocalDate(from), toLocalDate(to));
	}

	/** "1 year, 2 months, 3 days" (zero parts left out, "0 days" for none); "1y 2m 3d" if abbreviated. */
	public static String formatPeriod(Period period, boolean abbreviated) {
		List<String> parts = new ArrayList<>();
		addPart(parts, period.getYears(), abbreviated ? "y" : " year", abbreviated);
		addPart(parts, period.getMonths(), abbreviated ? "m" : " month", abbreviated);
		addPart(parts, period.getDays(), abbreviated ? "d" : " day", abbreviated);
		if (parts.isEmpty())
			return abbreviated ? "0d" : "0 days";
		return String.join(abbreviated ? " " : ", ", parts);
	}

	private static void addPart(List<String> parts, int value, String unit, boolean abbreviated) {
		if (value != 0)
			parts.add(value + unit + (!abbreviated && Math.abs(value) != 1 ? "s" : ""));
	}
}
