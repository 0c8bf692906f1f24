/*
 * Stand-in for the framework type com.lf.commons.event.EventHandler, which is not available here.
 * Receives numbered events with parameters from a component it is added to.
 */
package com.lf.commons.event;

public interface EventHandler {

	/** @return whether the event may go on (false vetoes it) */
	boolean handleEvent(int event, Object... params);
}
