/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormDisplay, which is not available here.
 * The printable content of a form, as com.lf.commons.gui.form.FormViewFactory (which does the work).
 */
package com.lf.commons.gui.form;

import java.util.Hashtable;
import java.util.Vector;

import com.lf.commons.gui.form.FormViewFactory;
import com.lf.commons.util.ParameterMap;

public class FormDisplay {

	private FormDisplay() {
	}

	public static ParameterMap buildFormatters(ParameterMap tabs, Hashtable formatters, Vector leaveOut) {
		return FormViewFactory.create(tabs, formatters, leaveOut);
	}
}
