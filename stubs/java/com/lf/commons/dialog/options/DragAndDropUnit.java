/*
 * Stand-in for the framework type com.lf.commons.dialog.options.DragAndDropUnit, which is not available here.
 * Options page "Drag & Drop": drag and drop on or off as a whole, and each gesture on or off.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.util.ParameterMap;

public class DragAndDropUnit extends AbstractOptionsUnit {

	public DragAndDropUnit() {
		super("Drag & Drop", "Drag and drop gestures");
		addCheckBox("dragAndDropEnabled", "Enable drag and drop");
		addEntryTable("Enabled");
	}

	public void addGesture(String id, String type, String description) {
		addEntry(id, type, description);
	}

	public static void storeDefaultValues(String path, Configuration config, ParameterMap gestures) {
		storeEntries(path, config, gestures);
	}

	/** Off unless switched on. */
	public static boolean getDragAndDropEnabled(String path, Configuration config) {
		return getBoolean(path, config, "dragAndDropEnabled", false);
	}

	public static void setDragAndDropEnabled(String path, Configuration config, boolean enabled) {
		setBoolean(path, config, "dragAndDropEnabled", enabled);
	}

	/** On only while drag and drop is on and the gesture is not switched off. */
	public static boolean getGestureEnabled(String path, Configuration config, String id) {
		return getDragAndDropEnabled(path, config) && getBoolean(path, config, id, true);
	}
}
