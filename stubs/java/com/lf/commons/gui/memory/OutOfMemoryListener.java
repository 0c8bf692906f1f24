/*
 * Stand-in for the framework type com.lf.commons.gui.memory.OutOfMemoryListener, which is not available here.
 * Told by the status bar's memory indicator when the heap use stays above its threshold; listeners with a
 * higher priority are told first.
 */
package com.lf.commons.gui.memory;

public interface OutOfMemoryListener {

	int getPriority();

	void handleOutOfMemory();
}
