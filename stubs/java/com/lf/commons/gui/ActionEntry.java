/*
 * Stand-in for the framework type com.lf.commons.gui.ActionEntry, which is not available here.
 */
package com.lf.commons.gui;

public class ActionEntry {
}
