/*
 * Stand-in for the framework type com.lf.commons.gui.button.DropDownButton, which is not available here.
 * A button with a menu of choices (such as the print orientations): choosing one makes its command the
 * button's action command and fires the button; a click on the button repeats the last choice. As a
 * ConfigurationUnit it keeps the last choice.
 */
package com.lf.commons.gui.button;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurationUnit;

public class DropDownButton extends JButton implements ConfigurationUnit {

	private static final int ARROW = 12;
	private final JPopupMenu menu = new JPopupMenu();

	public DropDownButton() {
		this(null, null);
	}

	public DropDownButton(String text, Icon icon) {
		super(text, icon);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled() && e.getX() >= getWidth() - ARROW - 2 && menu.getComponentCount() > 0) {
					getModel().setArmed(false);
					getModel().setPressed(false);
					menu.show(DropDownButton.this, 0, getHeight());
					e.consume();
				}
			}
		});
	}

	/** Adds a choice; the first choice added becomes the action command. */
	public JMenuItem addItem(String text, Icon icon, String actionCommand) {
		JMenuItem item = new JMenuItem(text, icon);
		item.setActionCommand(actionCommand);
		item.addActionListener(e -> {
			setActionCommand(actionCommand);
			doClick(0);
		});
		if (menu.getComponentCount() == 0) setActionCommand(actionCommand);
		menu.add(item);
		return item;
	}

	public JPopupMenu getPopupMenu() {
		return menu;
	}

	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent event) {
		if (!menu.isVisible()) super.fireActionPerformed(event);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(d.width + ARROW, d.height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = getWidth() - ARROW, y = getHeight() / 2;
		g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
		g.fillPolygon(new Polygon(new int[] { x, x + 7, x + 3 }, new int[] { y - 2, y - 2, y + 2 }, 3));
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		String command = config != null ? config.getProperty(path + ".command", null) : null;
		if (command == null) return;
		for (MenuElement e : menu.getSubElements())
			if (command.equals(((JMenuItem) e.getComponent()).getActionCommand())) setActionCommand(command);
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		if (config != null && getActionCommand() != null) config.setObject(path + ".command", getActionCommand());
	}
}
