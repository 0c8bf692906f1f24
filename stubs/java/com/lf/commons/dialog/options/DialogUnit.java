/*
 * Stand-in for the framework type com.lf.commons.dialog.options.DialogUnit, which is not available here.
 * Options page "Dialogs": the style of the file choosers and how long task dialogs stay open after their
 * task has finished (milliseconds, 0 = until closed).
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.FileSystemDialog;

public class DialogUnit extends AbstractOptionsUnit {

	public static final int STYLE_JAVA = FileSystemDialog.STYLE_JAVA;
	public static final int STYLE_OS = FileSystemDialog.STYLE_OS;

	public DialogUnit() {
		super("Dialogs", "Settings of the dialogs");
		addChoice("fileChooserStyle", "File choosers:", new int[] { STYLE_JAVA, STYLE_OS },
				new String[] { "Java style", "Operating system style" });
		addSpinner("taskDialogTimeout", "Close finished task dialogs after (ms, 0 = never):", 0, 0, 600000, 500);
	}

	public static void storeDefaultValues(String path, Configuration config, int fileChooserStyle, int taskDialogTimeout) {
		setInt(path, config, "fileChooserStyle", fileChooserStyle);
		setInt(path, config, "taskDialogTimeout", taskDialogTimeout);
	}

	public static int getFileChooserStyle(String path, Configuration config, int def) {
		return getInt(path, config, "fileChooserStyle", def);
	}

	public static int getTaskDialogTimeout(String path, Configuration config, int def) {
		return getInt(path, config, "taskDialogTimeout", def);
	}
}
