/*
 * Stand-in for the framework type com.lf.commons.gui.FindDialog, which is not available here.
 */
package com.lf.commons.gui;

public class FindDialog {
}
