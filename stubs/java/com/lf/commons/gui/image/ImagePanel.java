/*
 * Stand-in for the framework type com.lf.commons.gui.image.ImagePanel, which is not available here.
 * A panel that draws an image scaled to fit it (keeping its proportions, centred); the program places
 * buttons on it relative to getImageSize().
 */
package com.lf.commons.gui.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {

	private Image image;

	public ImagePanel() {
		setOpaque(false);
	}

	public void setImage(Image image) {
		this.image = image != null ? new ImageIcon(image).getImage() : null;
		repaint();
	}

	public Image getImage() {
		return image;
	}

	/** @return the size the image is drawn at now */
	public Dimension getImageSize() {
		if (image == null) return new Dimension(0, 0);
		int w = image.getWidth(null), h = image.getHeight(null);
		Insets in = getInsets();
		int aw = getWidth() - in.left - in.right, ah = getHeight() - in.top - in.bottom;
		if (w <= 0 || h <= 0 || aw <= 0 || ah <= 0) return new Dimension(Math.max(w, 0), Math.max(h, 0));
		double f = Math.min((double) aw / w, (double) ah / h);
		return new Dimension((int) Math.round(w * f), (int) Math.round(h * f));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) return;
		Dimension d = getImageSize();
		Insets in = getInsets();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, in.left, in.top, d.width, d.height, this);
		g2.dispose();
	}
}
