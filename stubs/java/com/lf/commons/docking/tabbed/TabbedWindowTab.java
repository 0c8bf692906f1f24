/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabbedWindowTab, which is not available here.
 */
package com.lf.commons.docking.tabbed;

public class TabbedWindowTab {
}
