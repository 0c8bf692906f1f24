/*
 * Stand-in for the framework type com.lf.commons.gui.widgets.ImageLabel, which is not available here.
 * A label whose icon is drawn scaled to a share of the label's size (keeping its proportions).
 */
package com.lf.commons.gui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ImageLabel extends JLabel {

	private int scalePercent = 100;
	private ImageIcon image;

	/** Share of the label's width and height the icon may take. */
	public void setScalePercent(int percent) {
		scalePercent = Math.max(1, percent);
		repaint();
	}

	public void setIcon(ImageIcon icon) {
		image = icon;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null || image.getIconWidth() <= 0) return;
		double f = Math.min(getWidth() * scalePercent / 100.0 / image.getIconWidth(), getHeight() * scalePercent / 100.0 / image.getIconHeight());
		int w = (int) (image.getIconWidth() * f), h = (int) (image.getIconHeight() * f);
		int x = getHorizontalAlignment() == SwingConstants.LEFT ? 0 : getHorizontalAlignment() == SwingConstants.RIGHT ? getWidth() - w : (getWidth() - w) / 2;
		int y = getVerticalAlignment() == SwingConstants.TOP ? 0 : getVerticalAlignment() == SwingConstants.BOTTOM ? getHeight() - h : (getHeight() - h) / 2;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		Image img = image.getImage();
		g2.drawImage(img, x, y, w, h, this);
		g2.dispose();
	}
}
