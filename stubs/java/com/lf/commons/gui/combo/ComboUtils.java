/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboUtils, which is not available here.
 */
package com.lf.commons.gui.combo;

public class ComboUtils {
}
