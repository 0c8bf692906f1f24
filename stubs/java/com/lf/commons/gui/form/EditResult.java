/*
 * Stand-in for the framework type com.lf.commons.gui.form.EditResult, which is not available here.
 * The outcome of a FormDialog: its result (1 saved, 2 cancelled, other: error), the properties of the datasets as loaded and as saved.
 */
package com.lf.commons.gui.form;

import java.util.Properties;
import java.util.Vector;

public interface EditResult {

	int getType();

	Vector<Properties> getNewValues();

	Vector<Properties> getOldValues();
}
