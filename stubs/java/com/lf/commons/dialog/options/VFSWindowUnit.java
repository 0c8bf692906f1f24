/*
 * Stand-in for the framework type com.lf.commons.dialog.options.VFSWindowUnit, which is not available here.
 * Options page "Network": which network (VFS) connections open at start, and the warning before a
 * connection is closed automatically.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class VFSWindowUnit extends AbstractOptionsUnit {

	public static final int MODE_NONE = 0;
	public static final int MODE_RESTORE = 1;

	public VFSWindowUnit() {
		super("Network", "The network files window");
		addChoice("initialMode", "At start:", new int[] { MODE_NONE, MODE_RESTORE },
				new String[] { "Open no connection", "Reopen the connections of the last run" });
		addCheckBox("autoWarn", "Warn before a connection is closed");
		addSpinner("autoWarnSeconds", "Warning time (seconds):", 5, 1, 300, 1);
	}

	public static void storeDefaultValues(String path, Configuration config, int mode, boolean autoWarn, int autoWarnSeconds) {
		setInt(path, config, "initialMode", mode);
		setBoolean(path, config, "autoWarn", autoWarn);
		setInt(path, config, "autoWarnSeconds", autoWarnSeconds);
	}

	public static int getInitialConnectionMode(String path, Configuration config, int def) {
		return getInt(path, config, "initialMode", def);
	}

	public static boolean getAutoWarn(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "autoWarn", def);
	}

	public static int getAutoWarnSeconds(String path, Configuration config, int def) {
		return getInt(path, config, "autoWarnSeconds", def);
	}
}
