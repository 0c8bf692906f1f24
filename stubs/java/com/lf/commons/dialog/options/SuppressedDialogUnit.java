/*
 * Stand-in for the framework type com.lf.commons.dialog.options.SuppressedDialogUnit, which is not available here.
 * Options page "Suppressed Dialogs": a list of the dialogs the user may switch off ("don't show again"),
 * each shown or not.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.util.ParameterMap;

public class SuppressedDialogUnit extends AbstractOptionsUnit {

	public SuppressedDialogUnit() {
		super("Suppressed Dialogs", "Dialogs that are shown (ticked) or suppressed");
		addEntryTable("Show");
	}

	/** Lists a dialog under its id (the configuration key), with its kind and description. */
	public void addDialog(String id, String displayType, String description) {
		addEntry(id, displayType, description);
	}

	public static void storeDefaultValues(String path, Configuration config, ParameterMap dialogs) {
		storeEntries(path, config, dialogs);
	}

	public static boolean getShowDialog(String path, Configuration config, String id, boolean def) {
		return getBoolean(path, config, id, def);
	}

	public static void setShowDialog(String path, Configuration config, String id, boolean show) {
		setBoolean(path, config, id, show);
	}
}
