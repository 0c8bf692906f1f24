/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormStateBuilder, which is not available here.
 */
package com.lf.commons.gui.form;

public class FormStateBuilder {
}
