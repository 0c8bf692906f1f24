/*
 * Stand-in for the framework type com.lf.commons.docking.DockingWindow, which is not available here.
 */
package com.lf.commons.docking;

public interface DockingWindow {
}
