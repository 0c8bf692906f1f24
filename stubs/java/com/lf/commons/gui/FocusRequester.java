/*
 * Stand-in for the framework type com.lf.commons.gui.FocusRequester, which is not available here.
 */
package com.lf.commons.gui;

public class FocusRequester {
}
