/*
 * Stand-in for the framework type com.lf.commons.gui.status.StatusLevel, which is not available here.
 */
package com.lf.commons.gui.status;

public class StatusLevel {
}
