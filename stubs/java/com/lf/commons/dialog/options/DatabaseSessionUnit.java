/*
 * Stand-in for the framework type com.lf.commons.dialog.options.DatabaseSessionUnit, which is not available here.
 * Options page "Database Session": whether the sessions of the last run are restored at start, and the
 * number of rows per table page.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class DatabaseSessionUnit extends AbstractOptionsUnit {

	public static final int MODE_NONE = 0;
	public static final int MODE_RESTORE = 1;

	public DatabaseSessionUnit() {
		super("Database Session", "The database session window");
		addChoice("initialMode", "At start:", new int[] { MODE_NONE, MODE_RESTORE },
				new String[] { "Open no session", "Restore the sessions of the last run" });
		addSpinner("listEntries", "Rows per page:", 25, 5, 10000, 5);
	}

	public static void storeDefaultValues(String path, Configuration config, int mode, int listEntries) {
		setInt(path, config, "initialMode", mode);
		setListEntries(path, config, listEntries);
	}

	public static int getInitialConnectionMode(String path, Configuration config, int def) {
		return getInt(path, config, "initialMode", def);
	}

	public static int getListEntries(String path, Configuration config, int def) {
		return getInt(path, config, "listEntries", def);
	}

	public static void setListEntries(String path, Configuration config, int listEntries) {
		setInt(path, config, "listEntries", listEntries);
	}
}
