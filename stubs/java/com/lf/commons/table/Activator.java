/*
 * Stand-in for the framework type com.lf.commons.table.Activator, which is not available here.
 * Decides whether a table action (or a menu command, as a CommandHandler) is active for the TablePanel.
 */
package com.lf.commons.table;

import com.lf.commons.event.CommandHandler;

@FunctionalInterface
public interface Activator extends CommandHandler {
}
