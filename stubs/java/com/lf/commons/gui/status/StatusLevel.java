/*
 * Stand-in for the framework type com.lf.commons.gui.status.StatusLevel, which is not available here.
 * The level of a status bar message: it decides the icon shown beside the text. The callers use several
 * names for the same level; the extra names are aliases of the six levels.
 */
package com.lf.commons.gui.status;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public enum StatusLevel {
	IDLE(null),
	INFO("OptionPane.informationIcon"),
	SUCCESS(null),
	BUSY(null),
	WARNING("OptionPane.warningIcon"),
	ERROR("OptionPane.errorIcon");

	public static final StatusLevel NONE = IDLE;
	public static final StatusLevel IGNORE = IDLE;
	public static final StatusLevel NORMAL = IDLE;
	public static final StatusLevel LOW = INFO;
	public static final StatusLevel OK = SUCCESS;
	public static final StatusLevel PROGRESS = BUSY;
	public static final StatusLevel HIGH = ERROR;
	public static final StatusLevel LEVEL_IDLE = IDLE;
	public static final StatusLevel LEVEL_INFO = INFO;
	public static final StatusLevel LEVEL_SUCCESS = SUCCESS;
	public static final StatusLevel LEVEL_PROGRESS = BUSY;
	public static final StatusLevel LEVEL_ERROR = ERROR;

	private final String uiKey;
	private ImageIcon icon;

	StatusLevel(String uiKey) {
		this.uiKey = uiKey;
	}

	/**
	 * @return a 16 pixel icon for this level, null for IDLE
	 */
	public synchronized ImageIcon getIcon() {
		if (this == IDLE) return null;
		if (icon == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			Icon ui = uiKey != null ? UIManager.getIcon(uiKey) : null;
			if (ui != null && ui.getIconWidth() > 0) {
				g.scale(16.0 / ui.getIconWidth(), 16.0 / ui.getIconHeight());
				ui.paintIcon(null, g, 0, 0);
			} else {
				g.setColor(this == SUCCESS ? new Color(0x2e9e3e) : this == BUSY ? new Color(0x3c78c8)
						: this == WARNING ? new Color(0xe0a000) : this == ERROR ? new Color(0xd02020) : new Color(0x3c78c8));
				g.fillOval(2, 2, 12, 12);
			}
			g.dispose();
			icon = new ImageIcon(img);
		}
		return icon;
	}
}
