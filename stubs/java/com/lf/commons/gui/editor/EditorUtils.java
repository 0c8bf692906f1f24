/*
 * Stand-in for the framework type com.lf.commons.gui.editor.EditorUtils, which is not available here.
 * The printable content of a form, as com.lf.commons.gui.form.FormViewFactory (which does the work).
 */
package com.lf.commons.gui.editor;

import java.util.Hashtable;
import java.util.Vector;

import com.lf.commons.gui.form.FormViewFactory;
import com.lf.commons.util.ParameterMap;

public class EditorUtils {

	private EditorUtils() {
	}

	public static ParameterMap collectPanels(ParameterMap tabs, Hashtable formatters, Vector leaveOut) {
		return FormViewFactory.create(tabs, formatters, leaveOut);
	}
}
