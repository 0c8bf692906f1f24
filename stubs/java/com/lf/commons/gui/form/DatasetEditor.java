/*
 * Stand-in for the framework type com.lf.commons.gui.form.DatasetEditor, which is not available here.
 */
package com.lf.commons.gui.form;

public interface DatasetEditor {
}
