/*
 * Stand-in for the framework type com.lf.commons.s.DeviceLogger, which is not available here.
 * The logger a database connection hands out for device data, as far as the device windows show it: its state,
 * 1 logging into the database (from the start), 2 database error, 4 logging to a file instead.
 */
package com.lf.commons.s;

public class DeviceLogger {

	public static final int DATABASE = 1;
	public static final int DATABASE_ERROR = 2;
	public static final int FILE = 4;

	private volatile int state = DATABASE;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Same as getState (the chargers read it under this name). */
	public int getLoggerId() {
		return state;
	}
}
