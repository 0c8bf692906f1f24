/*
 * Stand-in for the framework type com.lf.commons.gui.SearchActivator, which is not available here.
 */
package com.lf.commons.gui;

public class SearchActivator {
}
