/*
 * Stand-in for the framework type com.lf.commons.event.EventHandler, which is not available here.
 */
package com.lf.commons.event;

public interface EventHandler {
}
