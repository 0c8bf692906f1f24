/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabbedWindow, which is not available here.
 */
package com.lf.commons.docking.tabbed;

public class TabbedWindow {
}
