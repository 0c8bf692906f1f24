/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormContentBuilder, which is not available here.
 */
package com.lf.commons.gui.form;

public class FormContentBuilder {
}
