/*
 * Stand-in for the framework type com.lf.commons.installer.InstallerInfo, which is not available here.
 * Whether the program runs from an install4j installation: only an install4j launcher knows its compiler variables (see the com.install4j stand-in), so here it does not.
 */
package com.lf.commons.installer;

import com.install4j.api.launcher.Variables;

import java.io.File;

public class InstallerInfo {

	private InstallerInfo() {
	}

	public static boolean isInstalled() {
		try {
			return Variables.getCompilerVariable("sys.version") != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The installer the program was installed from, or null if it was not installed. */
	public static File getInstallerFile() {
		try {
			String path = Variables.getCompilerVariable("sys.installerFile");
			return path != null ? new File(path) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
