/*
 * Stand-in for the framework type com.lf.commons.gui.memory.OutOfMemoryListener, which is not available here.
 */
package com.lf.commons.gui.memory;

public interface OutOfMemoryListener {
}
