/*
 * Stand-in for the framework type com.lf.commons.dialog.options.DownloadUnit, which is not available here.
 * Options page "Download": where downloaded files go (the application's download folder, a chosen folder,
 * or ask each time).
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

import java.io.File;

import javax.swing.JComboBox;

public class DownloadUnit extends AbstractOptionsUnit {

	public static final int MODE_APP_DIR = 0;
	public static final int MODE_DIR = 1;
	public static final int MODE_ASK = 2;

	private final JComboBox<String> mode;

	public DownloadUnit() {
		super("Download", "Where downloaded files are stored");
		mode = addChoice("mode", "Store downloads:", new int[] { MODE_APP_DIR, MODE_DIR, MODE_ASK },
				new String[] { "In the application's download folder", "In this folder", "Ask for a folder each time" });
		addText("directory", "Folder:");
	}

	/** The application's own download folder, shown for MODE_APP_DIR. */
	public void setCurrentApplicationDirectory(File dir) {
		mode.setToolTipText(dir != null ? dir.getPath() : null);
	}

	public static void storeDefaultValues(String path, Configuration config, int mode, String directory) {
		setInt(path, config, "mode", mode);
		setString(path, config, "directory", directory);
	}
}
