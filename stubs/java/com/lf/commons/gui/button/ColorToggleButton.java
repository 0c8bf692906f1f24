/*
 * Stand-in for the framework type com.lf.commons.gui.button.ColorToggleButton, which is not available here.
 * A ColorButton whose UI is a ToggleButtonUI (colour getters); a charger slot, socket or waste button.
 */
package com.lf.commons.gui.button;

import java.awt.Color;

import com.lf.commons.plaf.button.ColorButtonUI;
import com.lf.commons.plaf.ui.ToggleButtonUI;

public class ColorToggleButton extends ColorButton {

	public ColorToggleButton(Color c0, Color c1, Color c2, Color c3, Color c4, Color c5, Color c6, Color c7) {
		super(c0, c1, c2, c3, c4, c5, c6, c7);
	}

	public ColorToggleButton() {
		super();
	}

	@Override
	protected ColorButtonUI createColorUI(Color[] colors) {
		return new ToggleButtonUI(colors);
	}
}
