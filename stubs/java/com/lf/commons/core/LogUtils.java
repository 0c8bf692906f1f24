/*
 * Stand-in for the framework type com.lf.commons.core.LogUtils, which is not available here.
 */
package com.lf.commons.core;

import java.util.logging.Level;

public class LogUtils {

	private LogUtils() {
	}

	public static void log(Level level, String message) {
		Commons.log(level, message);
	}
}
