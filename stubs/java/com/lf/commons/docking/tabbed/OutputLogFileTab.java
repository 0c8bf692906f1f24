/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.OutputLogFileTab, which is not available here.
 */
package com.lf.commons.docking.tabbed;

public class OutputLogFileTab {
}
