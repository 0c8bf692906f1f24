/*
 * Stand-in for the framework type com.lf.commons.gui.panels.GradientPanel, which is not available here.
 * A panel whose background runs from a left colour to a right colour.
 */
package com.lf.commons.gui.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class GradientPanel extends JPanel {

	private Color leftColor;
	private Color rightColor;

	public GradientPanel() {
		setOpaque(false);
	}

	public void setLeftColor(Color color) {
		leftColor = color;
		repaint();
	}


	public void setRightColor(Color color) {
		rightColor = color;
		repaint();
	}


	private Color or(Color c) {
		return c != null ? c : UIManager.getColor("Panel.background");
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		paintBackground(g2, or(leftColor), or(rightColor));
		g2.dispose();
		super.paintComponent(g);
	}

	protected void paintBackground(Graphics2D g, Color left, Color right) {
		g.setPaint(new GradientPaint(0, 0, left, getWidth(), 0, right));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
