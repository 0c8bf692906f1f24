/*
 * Stand-in for the framework type com.lf.commons.docking.ApplicationStateListener, which is not available here.
 * Registered with the DockingManager: asked whether the program may exit, told to apply its initial states once its
 * window is in place, and told when the program exits.
 */
package com.lf.commons.docking;

public interface ApplicationStateListener {

	boolean canExit();

	void applyInitialStates();

	void doOnExit();
}
