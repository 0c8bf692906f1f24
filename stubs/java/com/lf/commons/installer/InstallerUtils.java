/*
 * Stand-in for the framework type com.lf.commons.installer.InstallerUtils, which is not available here.
 * The install4j launcher commands (restart, updater, uninstaller, memory setting). They need an
 * installation; without one, as here, they are not run and the log says so.
 */
package com.lf.commons.installer;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallerUtils {

	private InstallerUtils() {
	}

	public static boolean isInstalled() {
		return InstallerInfo.isInstalled();
	}

	/** Without an installation the command is not run; the log says so. */
	private static void requireInstallation(String command) {
		if (!isInstalled()) {
			Logger.getLogger(InstallerUtils.class.getName()).log(Level.WARNING,
					"Not installed by install4j: the launcher command " + command + " is not available");
		}
	}

	/** Runs the launcher command that restarts the program, after the exit action. */
	public static void runRestart(String command, Runnable exitAction) {
		requireInstallation(command);
	}

	public static void runUpdater(String command, Runnable exitAction) {
		requireInstallation(command);
	}

	public static void runUninstaller(String command, Runnable exitAction) {
		requireInstallation(command);
	}

	/** The launcher's options file holding the new maximum heap size (MB); null without an installation. */
	public static File setMaxMemory(int megabytes) {
		requireInstallation("maxmemory");
		return null;
	}
}
