/*
 * Stand-in for the framework type com.lf.commons.installer.InstallerSupport, which is not available here.
 * Update checks run through the install4j updater, so they need an installation.
 */
package com.lf.commons.installer;

public class InstallerSupport {

	private InstallerSupport() {
	}

	public static boolean isUpdateSupported() {
		return InstallerInfo.isInstalled();
	}
}
