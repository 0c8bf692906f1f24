/*
 * Stand-in for the framework type com.lf.commons.gui.ActionControl, which is not available here.
 */
package com.lf.commons.gui;

public interface ActionControl {
}
