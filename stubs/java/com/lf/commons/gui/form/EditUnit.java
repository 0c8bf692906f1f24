/*
 * Stand-in for the framework type com.lf.commons.gui.form.EditUnit, which is not available here.
 */
package com.lf.commons.gui.form;

public interface EditUnit {
}
