/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormDisplay, which is not available here.
 */
package com.lf.commons.gui.form;

public class FormDisplay {
}
