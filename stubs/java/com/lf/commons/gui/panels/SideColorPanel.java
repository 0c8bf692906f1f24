/*
 * Stand-in for the framework type com.lf.commons.gui.panels.SideColorPanel, which is not available here.
 * A panel in its right colour with a stripe of its left colour along the left side.
 */
package com.lf.commons.gui.panels;

import java.awt.Color;
import java.awt.Graphics2D;

public class SideColorPanel extends GradientPanel {

	private static final int STRIPE = 6;

	@Override
	protected void paintBackground(Graphics2D g, Color left, Color right) {
		g.setColor(right);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(left);
		g.fillRect(0, 0, Math.min(STRIPE, getWidth()), getHeight());
	}
}
