/*
 * Stand-in for the framework type com.lf.commons.dialog.StatusDialog, which is not available here.
 * The About / status information dialog: one tab per page the program adds (About, Application, Encoding,
 * Look & Feel, OS, Java, Threads, ...), closed with its Close button. getCompleteStatusInfo gives the same
 * pages as text entries for a support report.
 */
package com.lf.commons.dialog;

import com.lf.commons.db.DatabaseManager;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.ApplicationTab;
import com.lf.commons.dialog.status.ArgumentTab;
import com.lf.commons.dialog.status.ConnectorTab;
import com.lf.commons.dialog.status.CronTab;
import com.lf.commons.dialog.status.EncodingTab;
import com.lf.commons.dialog.status.JavaTab;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.dialog.status.OSTab;
import com.lf.commons.dialog.status.PeriodicTab;
import com.lf.commons.dialog.status.PropertyTab;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.io.DataEntry;
import com.lf.commons.task.PeriodicTasks;
import com.lf.commons.task.Scheduler;
import com.lf.commons.tasks.PeriodicTaskScheduler;
import com.lf.commons.tasks.TaskScheduler;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class StatusDialog extends CustomDialog {

	private final JTabbedPane tabs = new JTabbedPane();

	public StatusDialog(Window owner) {
		super(owner, "Status Information");
		setMainComponent(tabs);
		getButtonCancel().getParent().remove(getButtonCancel());
		getButtonOK().setText("Close");
	}

	/** Adds a page; its component name is the tab title. */
	public void addTab(JComponent tab) {
		tabs.addTab(tab.getName(), tab);
	}

	/** Selects the first page of the given class (full class name). */
	public void setSelectedTab(String className) {
		for (Component c : tabs.getComponents())
			if (c.getClass().getName().equals(className)) {
				tabs.setSelectedComponent(c);
				return;
			}
	}

	/**
	 * The status pages as text entries: about, application properties (the given ones, else the defaults),
	 * encoding, look and feel, OS, Java, threads, scheduled and periodic tasks, database connectors and
	 * the arguments.
	 */
	public static DataEntry[] getCompleteStatusInfo(Properties props, Scheduler scheduler, PeriodicTasks periodic,
			DatabaseManager manager, String usage, String[] args, String appName, String version, ImageIcon icon,
			ImageIcon splash, String infoText, boolean translated) {
		List<DataEntry> entries = new ArrayList<>();
		AboutTab about = new AboutTab();
		about.setTitleText(appName);
		about.setBuildText(version);
		about.setInfoText(infoText);
		entries.add(new DataEntry(about.getTitle(), about.toText()));

		ApplicationTab app = new ApplicationTab();
		if (props != null)
			app.setPropertyProvider(() -> props);
		entries.add(new DataEntry(app.getTitle(), app.toText()));
		for (PropertyTab t : new PropertyTab[] { new EncodingTab(), new LookAndFeelTab(), new OSTab(), new JavaTab(), new ThreadTab() })
			entries.add(new DataEntry(t.getTitle(), t.toText()));
		if (scheduler instanceof TaskScheduler) {
			CronTab cron = new CronTab();
			cron.setManager((TaskScheduler) scheduler);
			entries.add(new DataEntry(cron.getTitle(), cron.toText()));
		}
		if (periodic instanceof PeriodicTaskScheduler) {
			PeriodicTab p = new PeriodicTab();
			p.setManager((PeriodicTaskScheduler) periodic);
			entries.add(new DataEntry(p.getTitle(), p.toText()));
		}
		if (manager != null) {
			ConnectorTab con = new ConnectorTab();
			con.setDatabaseManager(manager);
			entries.add(new DataEntry(con.getTitle(), con.toText()));
		}
		ArgumentTab arg = new ArgumentTab();
		arg.setArguments(usage, args);
		entries.add(new DataEntry(arg.getTitle(), arg.toText()));
		return entries.toArray(new DataEntry[0]);
	}
}
