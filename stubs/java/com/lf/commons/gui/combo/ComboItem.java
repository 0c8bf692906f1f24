/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboItem, which is not available here.
 */
package com.lf.commons.gui.combo;

public class ComboItem {
}
