/*
 * Stand-in for the framework type com.lf.commons.docking.ApplicationStateListener, which is not available here.
 */
package com.lf.commons.docking;

public interface ApplicationStateListener {
}
