/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseUpdateLogWindow, which is not available here.
 * The docking window the database updater writes its log to: one read-only text tab per update run.
 */
package com.lf.commons.docking.db;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DatabaseUpdateLogWindow extends TabbedWindow {

	private LogTab current;

	public DatabaseUpdateLogWindow() {
		super("Database Updates", DatabaseUpdateLogWindow.class.getResource("/com/lf/commons/resource/data_16.png"));
		helpKey = "COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW";
	}

	/** Starts a new log tab with this title; the lines written afterwards go there. */
	public void startLog(String title) {
		current = new LogTab(title);
		addTab(current);
	}

	/** Appends a line to the current log tab (a new one is started if there is none); any thread may call it. */
	public void log(String line) {
		if (current == null)
			startLog(getTitle());
		LogTab tab = current;
		DockingManager.edt(() -> {
			tab.text.append(line);
			tab.text.append("\n");
			tab.text.setCaretPosition(tab.text.getDocument().getLength());
		});
	}

	private static class LogTab extends TabbedWindowTab {
		final JTextArea text = new JTextArea();

		LogTab(String title) {
			super(title, title, true, null);
			text.setEditable(false);
			text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			add(new JScrollPane(text), BorderLayout.CENTER);
		}
	}
}
