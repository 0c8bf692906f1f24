/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ConnectionComboBox, which is not available here.
 */
package com.lf.commons.gui.combo;

public class ConnectionComboBox {
}
