/*
 * Stand-in for the framework type com.lf.commons.gui.docking.DockingStates, which is not available here.
 */
package com.lf.commons.gui.docking;

public class DockingStates {
}
