/*
 * Stand-in for the framework type com.lf.commons.gui.buttons.ColorToggleButton, which is not available here.
 */
package com.lf.commons.gui.buttons;

public class ColorToggleButton {
}
