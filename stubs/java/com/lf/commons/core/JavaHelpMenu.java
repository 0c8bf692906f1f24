/*
 * Stand-in for the framework type com.lf.commons.core.JavaHelpMenu, which is not available here.
 * The development menu that opens every help page the application maps.
 */
package com.lf.commons.core;

import com.lf.commons.help.HelpDialog;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JavaHelpMenu {

	private JavaHelpMenu() {
	}

	/**
	 * Fills the menu with one item per help id of the provider, which shows its page (in the help
	 * dialog, through the provider), and one that opens the log file if there is one.
	 */
	public static void populate(JMenu menu, HelpProvider provider, File logFile, HelpDialog helpDialog) {
		menu.removeAll();
		List<String> ids = new ArrayList<>();
		for (Object id : provider.getHelpUrls().keySet()) {
			ids.add(String.valueOf(id));
		}
		Collections.sort(ids);
		for (String id : ids) {
			String url = provider.getHelpUrl(id);
			if (url == null || url.isEmpty()) {
				continue;
			}
			JMenuItem item = new JMenuItem(id);
			item.setToolTipText(url);
			item.addActionListener(e -> provider.showHelp(url));
			menu.add(item);
		}
		if (logFile != null && Desktop.isDesktopSupported()) {
			menu.addSeparator();
			JMenuItem item = new JMenuItem(logFile.getName());
			item.addActionListener(e -> {
				try {
					Desktop.getDesktop().open(logFile);
				} catch (Exception ex) {
					item.setEnabled(false);
				}
			});
			menu.add(item);
		}
	}
}
