/*
 * Stand-in for the framework type com.lf.commons.plaf.button.ColorButtonUI, which is not available here.
 * Paints a button in eight colours, one set per button: 0 background, 1 background under the mouse,
 * 2 background while pressed, 3 background when disabled, 4 focus ring, 5 text, 6 highlight line,
 * 7 border.
 */
package com.lf.commons.plaf.button;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class ColorButtonUI extends BasicButtonUI {

	protected final Color[] colors = new Color[8];

	public ColorButtonUI(Color... colors) {
		for (int i = 0; i < 8; i++)
			this.colors[i] = colors != null && i < colors.length ? colors[i] : null;
	}

	/** Sets the eight colours (see the class comment) and repaints the button. */
	public void setColors(AbstractButton button, Color c0, Color c1, Color c2, Color c3, Color c4, Color c5, Color c6, Color c7) {
		Color[] c = { c0, c1, c2, c3, c4, c5, c6, c7 };
		System.arraycopy(c, 0, colors, 0, 8);
		if (button != null) {
			button.setForeground(c5);
			button.repaint();
		}
	}

	public Color getBackgroundColor() {
		return colors[0];
	}

	public Color getForegroundColor() {
		return colors[1];
	}

	public Color getBorderColor() {
		return colors[2];
	}

	public Color getShadowColor() {
		return colors[3];
	}

	public Color getHighlightColor() {
		return colors[4];
	}

	public Color getTextColor() {
		return colors[5];
	}

	public Color getAccentColor() {
		return colors[6];
	}

	public Color getDisabledColor() {
		return colors[7];
	}

	public Color[] getColors() {
		return colors.clone();
	}

	private static Color or(Color c, Color fallback) {
		return c != null ? c : fallback;
	}

	@Override
	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setRolloverEnabled(true);
		b.setContentAreaFilled(false);
		b.setOpaque(false);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel m = b.getModel();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color bg = or(colors[0], b.getBackground());
		if (!m.isEnabled()) bg = or(colors[3], bg);
		else if (m.isPressed() && m.isArmed() || m.isSelected()) bg = or(colors[2], bg);
		else if (m.isRollover()) bg = or(colors[1], bg);
		int w = c.getWidth() - 1, h = c.getHeight() - 1, arc = Math.min(10, Math.min(w, h) / 3);
		g2.setColor(bg);
		g2.fillRoundRect(0, 0, w, h, arc, arc);
		if (colors[6] != null && m.isEnabled()) {
			g2.setColor(colors[6]);
			g2.drawLine(arc / 2 + 1, 1, w - arc / 2 - 1, 1);
		}
		g2.setColor(or(colors[7], Color.DARK_GRAY));
		g2.drawRoundRect(0, 0, w, h, arc, arc);
		if (b.isFocusOwner() && b.isFocusPainted()) {
			g2.setColor(or(colors[4], Color.BLACK));
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 1f, 1f }, 0f));
			g2.drawRoundRect(2, 2, w - 4, h - 4, arc, arc);
		}
		g2.dispose();
		b.setForeground(m.isEnabled() ? or(colors[5], b.getForeground()) : Color.GRAY);
		super.paint(g, c);
	}

	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
		// painted with the background
	}

	@Override
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		// painted with the background
	}
}
