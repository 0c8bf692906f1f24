/*
 * Stand-in for the framework type com.lf.commons.gui.button.ColorButton, which is not available here.
 * A button painted in its own eight colours by a ColorButtonUI (see there for their meaning).
 */
package com.lf.commons.gui.button;

import java.awt.Color;

import com.lf.commons.plaf.button.ColorButtonUI;

public class ColorButton extends javax.swing.JButton {

	public ColorButton(Color c0, Color c1, Color c2, Color c3, Color c4, Color c5, Color c6, Color c7) {
		setUI(createColorUI(new Color[] { c0, c1, c2, c3, c4, c5, c6, c7 }));
		setForeground(c5);
	}

	public ColorButton() {
		this(Color.WHITE, new Color(0xdde8f5), new Color(0xb8cde8), Color.LIGHT_GRAY, Color.BLACK, Color.BLACK, Color.WHITE,
				Color.DARK_GRAY);
	}

	protected ColorButtonUI createColorUI(Color[] colors) {
		return new ColorButtonUI(colors);
	}

	/** A look and feel change keeps the colour UI and its colours. */
	@Override
	public void updateUI() {
		if (ui instanceof ColorButtonUI) setUI(createColorUI(((ColorButtonUI) ui).getColors()));
		else super.updateUI();
	}
}
