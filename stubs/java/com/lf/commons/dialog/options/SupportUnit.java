/*
 * Stand-in for the framework type com.lf.commons.dialog.options.SupportUnit, which is not available here.
 * Options page "Support": which kinds of data (messages, attachments, licence, logs, status, screen shots)
 * go into a support report.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.util.ParameterMap;

public class SupportUnit extends AbstractOptionsUnit {

	public SupportUnit() {
		super("Support", "Data added to support reports");
		addEntryTable("Add");
	}

	public void addCategory(String id, String type, String description) {
		addEntry(id, type, description);
	}

	public static void storeDefaultValues(String path, Configuration config, ParameterMap categories) {
		storeEntries(path, config, categories);
	}

	public static boolean getCategoryEnabled(String path, Configuration config, String id) {
		return getBoolean(path, config, id, true);
	}
}
