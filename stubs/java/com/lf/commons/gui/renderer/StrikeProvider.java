/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.StrikeProvider, which is not available here.
 * Tells a StrikeRenderer whether a cell is struck through.
 */
package com.lf.commons.gui.renderer;

import java.awt.Component;

public interface StrikeProvider {

	boolean displayStrike(Component table, int row, int column);
}
