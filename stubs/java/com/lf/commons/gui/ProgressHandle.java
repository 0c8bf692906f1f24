/*
 * Stand-in for the framework type com.lf.commons.gui.ProgressHandle, which is not available here.
 */
package com.lf.commons.gui;

public class ProgressHandle {
}
