/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ItemComboBox, which is not available here.
 * The main window's connection combo box, a ConnectionComboBox.
 */
package com.lf.commons.gui.combo;

public class ItemComboBox extends ConnectionComboBox {
}
