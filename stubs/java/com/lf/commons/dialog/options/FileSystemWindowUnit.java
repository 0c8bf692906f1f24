/*
 * Stand-in for the framework type com.lf.commons.dialog.options.FileSystemWindowUnit, which is not available here.
 * Options page "File System": the folder the file system window opens first.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class FileSystemWindowUnit extends AbstractOptionsUnit {

	public static final int MODE_ROOT = 0;
	public static final int MODE_HOME = 1;
	public static final int MODE_DIR = 2;

	public FileSystemWindowUnit() {
		super("File System", "The file system window");
		addChoice("initialMode", "Open first:", new int[] { MODE_ROOT, MODE_HOME, MODE_DIR },
				new String[] { "The file system roots", "The home folder", "This folder" });
		addText("initialDirectory", "Folder:");
	}

	public static void storeDefaultValues(String path, Configuration config, int mode, String directory) {
		setInt(path, config, "initialMode", mode);
		setString(path, config, "initialDirectory", directory);
	}

	public static int getInitialDirectoryMode(String path, Configuration config, int def) {
		return getInt(path, config, "initialMode", def);
	}

	public static String getInitialDirectory(String path, Configuration config, String def) {
		return getString(path, config, "initialDirectory", def);
	}
}
