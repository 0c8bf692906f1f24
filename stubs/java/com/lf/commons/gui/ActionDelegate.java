/*
 * Stand-in for the framework type com.lf.commons.gui.ActionDelegate, which is not available here.
 */
package com.lf.commons.gui;

public interface ActionDelegate {
}
