/*
 * Stand-in for the framework type com.lf.commons.license.CommunityHint, which is not available here.
 * The notice shown to users of the Community Edition: Continue (0, also when closed or after the given seconds) or Register... (1).
 */
package com.lf.commons.license;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.TextDefaults;
import com.lf.commons.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CommunityHint {

	@Translations(entries = {
			@I18nEntryAnnotation(key = "TITLE", text = "Community Edition"),
			@I18nEntryAnnotation(key = "MESSAGE", text = "<html>You are using the free Community Edition for non-commercial use.<br>"
					+ "Please register a license key for commercial use and for all features.</html>"),
			@I18nEntryAnnotation(key = "BUTTON_CONTINUE", text = "Continue (%seconds%)"),
			@I18nEntryAnnotation(key = "BUTTON_REGISTER", text = "Register..."),
			@I18nEntryAnnotation(key = "BUTTON_WEBSITE", text = "Website")
	})
	protected CommunityHint() {
	}

	/** Shows the hint, modal; returns 1 for Register, 0 otherwise. */
	public static int show(int seconds, String url, Component owner, String name) {
		return show(CommunityHint.class, seconds, url, owner, name);
	}

	static int show(Class texts, int seconds, String url, Component owner, String name) {
		if (GraphicsEnvironment.isHeadless()) {
			return 0;
		}
		AtomicInteger result = new AtomicInteger(0);
		Runnable dialog = () -> result.set(showDialog(texts, seconds, url, owner, name));
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(dialog);
			} catch (Exception e) {
				return 0;
			}
		}
		return result.get();
	}

	private static String text(Class texts, String key) {
		String text = TextDefaults.getText(texts, key);
		return text != null ? text : TextDefaults.getText(CommunityHint.class, key);
	}

	private static int showDialog(Class texts, int seconds, String url, Component owner, String name) {
		Window window = owner == null ? null : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		JDialog dialog = new JDialog(window, text(texts, "TITLE"), JDialog.ModalityType.APPLICATION_MODAL);
		dialog.setName(name);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		AtomicInteger result = new AtomicInteger(0);
		AtomicInteger left = new AtomicInteger(seconds);
		JLabel message = new JLabel(text(texts, "MESSAGE"));
		message.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton cont = new JButton(text(texts, "BUTTON_CONTINUE").replace("%seconds%", String.valueOf(left.get())));
		JButton register = new JButton(text(texts, "BUTTON_REGISTER"));
		cont.addActionListener(e -> dialog.dispose());
		register.addActionListener(e -> {
			result.set(1);
			dialog.dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (url != null && Desktop.isDesktopSupported()) {
			JButton site = new JButton(text(texts, "BUTTON_WEBSITE"));
			site.setToolTipText(url);
			site.addActionListener(e -> {
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception ex) {
					site.setEnabled(false);
				}
			});
			buttons.add(site);
		}
		buttons.add(register);
		buttons.add(cont);
		Timer timer = new Timer(1000, e -> {
			if (left.decrementAndGet() <= 0) {
				dialog.dispose();
			} else {
				cont.setText(text(texts, "BUTTON_CONTINUE").replace("%seconds%", String.valueOf(left.get())));
			}
		});
		dialog.getContentPane().add(message, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(cont);
		dialog.pack();
		dialog.setLocationRelativeTo(window);
		timer.start();
		dialog.setVisible(true);
		timer.stop();
		return result.get();
	}
}
