/*
 * Stand-in for the framework type com.lf.commons.plaf.ui.ToggleButtonUI, which is not available here.
 * The ColorButtonUI of a ColorToggleButton, with further getters for its first four colours.
 */
package com.lf.commons.plaf.ui;

import java.awt.Color;

import com.lf.commons.plaf.button.ColorButtonUI;

public class ToggleButtonUI extends ColorButtonUI {

	public ToggleButtonUI(Color... colors) {
		super(colors);
	}

	public Color getBackgroundOn() {
		return colors[0];
	}

	public Color getForegroundOn() {
		return colors[1];
	}

	public Color getBackgroundOff() {
		return colors[2];
	}

	public Color getForegroundOff() {
		return colors[3];
	}
}
