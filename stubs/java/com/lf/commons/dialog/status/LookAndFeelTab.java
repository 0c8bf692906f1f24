/*
 * Stand-in for the framework type com.lf.commons.dialog.status.LookAndFeelTab, which is not available here.
 */
package com.lf.commons.dialog.status;

public class LookAndFeelTab {
}
