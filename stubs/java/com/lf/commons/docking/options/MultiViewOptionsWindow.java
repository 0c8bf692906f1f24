/*
 * Stand-in for the framework type com.lf.commons.docking.options.MultiViewOptionsWindow, which is not available here.
 */
package com.lf.commons.docking.options;

public class MultiViewOptionsWindow {
}
