/*
 * Stand-in for the framework type com.lf.commons.util.DateUtil, which is not available here.
 */
package com.lf.commons.util;

public class DateUtil {
}
