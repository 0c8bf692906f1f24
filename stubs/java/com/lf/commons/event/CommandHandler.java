/*
 * Stand-in for the framework type com.lf.commons.event.CommandHandler, which is not available here.
 * Decides for a menu command whether it is active for the component it works on (the program passes its
 * table Activators).
 */
package com.lf.commons.event;

import java.awt.Component;

@FunctionalInterface
public interface CommandHandler {

	boolean isActive(Component component);
}
