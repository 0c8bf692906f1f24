/*
 * Stand-in for the framework type com.lf.commons.gui.buttons.ColorToggleButton, which is not available here.
 * The same button as com.lf.commons.gui.button.ColorToggleButton (SkyRCPanel names it so).
 */
package com.lf.commons.gui.buttons;

public class ColorToggleButton extends com.lf.commons.gui.button.ColorToggleButton {
}
