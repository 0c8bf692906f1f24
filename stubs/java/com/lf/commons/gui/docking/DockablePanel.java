/*
 * Stand-in for the framework type com.lf.commons.gui.docking.DockablePanel, which is not available here.
 */
package com.lf.commons.gui.docking;

public interface DockablePanel {
}
