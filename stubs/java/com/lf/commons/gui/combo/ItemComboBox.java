/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ItemComboBox, which is not available here.
 */
package com.lf.commons.gui.combo;

public class ItemComboBox {
}
