/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabListener, which is not available here.
 */
package com.lf.commons.docking.tabbed;

public interface TabListener {
}
