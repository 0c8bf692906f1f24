/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.OutputWindow, which is not available here.
 */
package com.lf.commons.docking.tabbed;

public class OutputWindow {
}
