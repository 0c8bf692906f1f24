/*
 * Stand-in for the framework type com.lf.commons.table.ActionEnabler, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel.
 */
package com.lf.commons.table;

import java.awt.Component;

@FunctionalInterface
public interface ActionEnabler {

	boolean isEnabled(Component component);
}
