/*
 * Stand-in for the framework type com.lf.commons.table.EnabledCheck, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel.
 */
package com.lf.commons.table;

public interface EnabledCheck {

	boolean checkEnabled(Object comp);
}
