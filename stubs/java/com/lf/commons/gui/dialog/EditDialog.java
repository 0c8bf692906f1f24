/*
 * Stand-in for the framework type com.lf.commons.gui.dialog.EditDialog, which is not available here.
 */
package com.lf.commons.gui.dialog;

public class EditDialog {
}
