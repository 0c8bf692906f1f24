/*
 * Stand-in for the framework type com.lf.commons.dialog.status.PeriodicTab, which is not available here.
 * The application's periodic tasks (auto-save, keep-alive), shown as CronTab shows scheduled tasks.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.tasks.PeriodicTaskScheduler;

public class PeriodicTab extends CronTab {

	@Override
	public String getTitle() {
		return "Periodic Tasks";
	}

	public void setManager(PeriodicTaskScheduler manager) {
		setScheduler(manager);
	}
}
