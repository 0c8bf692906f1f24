/*
 * Stand-in for the framework type com.lf.commons.gui.form.DialogComponent, which is not available here.
 */
package com.lf.commons.gui.form;

public interface DialogComponent {
}
