/*
 * Stand-in for the framework type com.lf.commons.gui.form.DatasetForm, which is not available here.
 */
package com.lf.commons.gui.form;

public interface DatasetForm {
}
