/*
 * Stand-in for the framework type com.lf.commons.gui.button.DropDownButton, which is not available here.
 */
package com.lf.commons.gui.button;

public class DropDownButton {
}
