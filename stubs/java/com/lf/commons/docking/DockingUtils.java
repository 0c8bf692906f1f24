/*
 * Stand-in for the framework type com.lf.commons.docking.DockingUtils, which is not available here.
 */
package com.lf.commons.docking;

public class DockingUtils {
}
