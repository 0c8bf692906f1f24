/*
 * Stand-in for the framework type com.lf.commons.gui.button.ColorButton, which is not available here.
 */
package com.lf.commons.gui.button;

public class ColorButton {
}
