/*
 * Stand-in for the framework type com.lf.commons.dialog.options.EditorWindowUnit, which is not available here.
 * Options page "Editor": which files the editor window opens at start, and what happens to unsaved
 * changes when an editor tab is closed.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class EditorWindowUnit extends AbstractOptionsUnit {

	public static final int MODE_INITIAL_NONE = 0;
	public static final int MODE_INITIAL_RESTORE = 1;

	public static final int MODE_CLOSE_ASK = 0;
	public static final int MODE_CLOSE_SAVE = 1;
	public static final int MODE_CLOSE_DISCARD = 2;

	public EditorWindowUnit() {
		super("Editor", "The file editor window");
		addChoice("initialMode", "At start:", new int[] { MODE_INITIAL_NONE, MODE_INITIAL_RESTORE },
				new String[] { "Open no file", "Reopen the files of the last run" });
		addChoice("closeMode", "Closing a changed file:", new int[] { MODE_CLOSE_ASK, MODE_CLOSE_SAVE, MODE_CLOSE_DISCARD },
				new String[] { "Ask", "Save it", "Discard the changes" });
	}

	public static void storeDefaultValues(String path, Configuration config, int initialMode, int closeMode) {
		setInt(path, config, "initialMode", initialMode);
		setInt(path, config, "closeMode", closeMode);
	}
}
