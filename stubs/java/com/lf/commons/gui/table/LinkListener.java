/*
 * Stand-in for the framework type com.lf.commons.gui.table.LinkListener, which is not available here.
 */
package com.lf.commons.gui.table;

public interface LinkListener {
}
