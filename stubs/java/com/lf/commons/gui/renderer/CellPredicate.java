/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.CellPredicate, which is not available here.
 */
package com.lf.commons.gui.renderer;

public interface CellPredicate {
}
