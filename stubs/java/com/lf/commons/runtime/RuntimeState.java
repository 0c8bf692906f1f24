/*
 * Stand-in for the framework type com.lf.commons.runtime.RuntimeState, which is not available here.
 * Whether the Java runtime is still running normally, that is, not shutting down.
 */
package com.lf.commons.runtime;

public class RuntimeState {

	private static volatile boolean shuttingDown;

	static {
		try {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> shuttingDown = true, "RuntimeState"));
		} catch (IllegalStateException e) {
			shuttingDown = true;
		}
	}

	private RuntimeState() {
	}

	public static boolean isActive() {
		return !shuttingDown;
	}
}
