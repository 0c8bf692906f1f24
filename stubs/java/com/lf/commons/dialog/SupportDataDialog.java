/*
 * Stand-in for the framework type com.lf.commons.dialog.SupportDataDialog, which is not available here.
 */
package com.lf.commons.dialog;

public class SupportDataDialog {
}
