/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ArgumentTab, which is not available here.
 */
package com.lf.commons.dialog.status;

public class ArgumentTab {
}
