/*
 * Stand-in for the framework type com.lf.commons.gui.GuiUtils, which is not available here.
 * The same helpers as BalloonTips under another name (EnerGeniePowerSwitch).
 */
package com.lf.commons.gui;

import java.awt.Color;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComponent;

import com.lf.commons.gui.button.LinkButton;

import net.java.balloontip.BalloonTip;

public class GuiUtils {

	/** Colour of an active (switched on) element. */
	public static final Color ACTIVE_COLOR = BalloonTips.ACCENT_COLOR;

	private GuiUtils() {
	}

	public static BalloonTip showBalloonTip(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose) {
		return BalloonTips.show(id, anchor, text, seconds, once, closeWhen, onClose, null);
	}

	public static BalloonTip showBalloonTip(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		return BalloonTips.show(id, anchor, text, seconds, once, closeWhen, onClose, link);
	}
}
