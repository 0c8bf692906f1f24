/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormViewFactory, which is not available here.
 */
package com.lf.commons.gui.form;

public class FormViewFactory {
}
