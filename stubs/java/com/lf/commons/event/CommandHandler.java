/*
 * Stand-in for the framework type com.lf.commons.event.CommandHandler, which is not available here.
 */
package com.lf.commons.event;

public class CommandHandler {
}
