/*
 * Stand-in for the framework type com.lf.commons.docking.db.ConnectionStateChangeListener, which is not available here.
 */
package com.lf.commons.docking.db;

public interface ConnectionStateChangeListener {
}
