/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ThreadTab, which is not available here.
 * The live threads of the JVM with their state, priority and group.
 */
package com.lf.commons.dialog.status;

import java.util.ArrayList;
import java.util.List;

public class ThreadTab extends PropertyTab {

	public ThreadTab() {
		setUpdatable(true);
	}

	public String getTitle() {
		return "Threads";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
		threads.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		for (Thread t : threads) {
			ThreadGroup g = t.getThreadGroup();
			add(rows, t.getName(), t.getState() + ", priority " + t.getPriority() + (t.isDaemon() ? ", daemon" : "")
					+ (g != null ? ", group " + g.getName() : ""));
		}
		return rows;
	}
}
