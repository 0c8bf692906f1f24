/*
 * Stand-in for the framework type com.lf.commons.docking.WindowConfigurator, which is not available here.
 */
package com.lf.commons.docking;

public class WindowConfigurator {
}
