/*
 * Stand-in for the framework type com.lf.commons.dialog.status.CronTab, which is not available here.
 * The tasks scheduled on the application's task scheduler: name, interval, runs, last run, last error.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.task.Scheduler;
import com.lf.commons.tasks.PeriodicTask;
import com.lf.commons.tasks.TaskScheduler;

import java.util.List;
import java.util.Map;

public class CronTab extends PropertyTab {

	private Scheduler manager;

	public CronTab() {
		setUpdatable(true);
	}

	public String getTitle() {
		return "Scheduler";
	}

	public void setManager(TaskScheduler manager) {
		this.manager = manager;
	}

	void setScheduler(Scheduler manager) {
		this.manager = manager;
	}

	List<String[]> rows() {
		return rows(manager);
	}

	static List<String[]> rows(Scheduler manager) {
		List<String[]> rows = newRows();
		if (manager == null)
			return rows;
		for (Map.Entry<String, PeriodicTask> e : manager.getScheduledTasks().entrySet()) {
			PeriodicTask t = e.getValue();
			add(rows, e.getKey(), t.getName() + " - " + t.getDescription() + "; every " + t.getIntervalSeconds() + " s; runs "
					+ t.getRunCount() + (t.getLastRun() != null ? "; last " + UpdateTab.DATE_FORMAT.format(t.getLastRun()) : "")
					+ (t.getLastError() != null ? "; error " + t.getLastError() : ""));
		}
		return rows;
	}
}
