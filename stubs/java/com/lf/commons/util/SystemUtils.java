/*
 * Stand-in for the framework type com.lf.commons.util.SystemUtils, which is not available here.
 */
package com.lf.commons.util;

public class SystemUtils {

	public static boolean isMacOS() {
		return ArrayUtils.isMacOS();
	}

	public static boolean isWindows() {
		return ArrayUtils.isWindows();
	}

	/**
	 * Whether the program can start itself again (a language change needs a restart): true when the java
	 * launcher of this JVM and its command line are known.
	 */
	public static boolean isRestartAllowed() {
		ProcessHandle.Info info = ProcessHandle.current().info();
		return info.command().isPresent() && info.arguments().isPresent();
	}
}
