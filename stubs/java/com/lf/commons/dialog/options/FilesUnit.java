/*
 * Stand-in for the framework type com.lf.commons.dialog.options.FilesUnit, which is not available here.
 * Options page "Files": PGP header version of exported files, use of local data for URLs, local data caching.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class FilesUnit extends AbstractOptionsUnit {

	public FilesUnit() {
		super("Files", "Settings for files read and written by the application");
		addText("pgpHeaderVersion", "PGP header version:");
		addCheckBox("useLocalData", "Use local copies of data files given by URL");
		addCheckBox("localDataCaching", "Cache data read from URLs locally");
	}

	public static void storeDefaultValues(String path, Configuration config, String pgpHeaderVersion, boolean useLocalData,
			boolean localDataCaching) {
		setPGPHeaderVersion(path, config, pgpHeaderVersion);
		setBoolean(path, config, "useLocalData", useLocalData);
		setBoolean(path, config, "localDataCaching", localDataCaching);
	}

	public static String getPGPHeaderVersion(String path, Configuration config, String def) {
		return getString(path, config, "pgpHeaderVersion", def);
	}

	public static void setPGPHeaderVersion(String path, Configuration config, String version) {
		setString(path, config, "pgpHeaderVersion", version);
	}

	public static boolean getUseLocalData(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "useLocalData", def);
	}

	public static boolean getLocalDataCaching(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "localDataCaching", def);
	}
}
