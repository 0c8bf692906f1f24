/*
 * Stand-in for the framework type com.lf.commons.table.PrintTextProvider, which is not available here.
 * A column renderer (or a field formatter) that gives the text a value prints as, where the screen
 * shows an icon or a bar.
 */
package com.lf.commons.table;

import java.awt.Component;

@FunctionalInterface
public interface PrintTextProvider {

	String getPrintText(Object value, int row, int column, Component rendererComponent);
}
