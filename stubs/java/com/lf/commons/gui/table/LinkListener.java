/*
 * Stand-in for the framework type com.lf.commons.gui.table.LinkListener, which is not available here.
 * A LinkAction under the name MyBatteryTab uses.
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.renderer.LinkAction;

@FunctionalInterface
public interface LinkListener extends LinkAction {
}
