/*
 * Stand-in for the framework type com.lf.commons.status.StatusUnit, which is not available here.
 * A background task that runs a Runnable and shows its status, progress and messages in a task dialog.
 */
package com.lf.commons.status;

import javax.swing.Icon;

import com.lf.commons.task.BackgroundTask;

public class StatusUnit extends BackgroundTask {

	/**
	 * @param work what the task runs
	 * @param name, title shown in the task list and dialog
	 * @param subTitle the line under the title
	 * @param timeout, addStatusText, closable, initSize, forceFront, onTop, stoppable, autoRefresh, parallel, caller,
	 *            silent how the creator wants the dialog to behave; the task manager's defaults apply here
	 */
	public StatusUnit(Runnable work, String name, String title, String subTitle, int timeout, boolean addStatusText, boolean closable,
			int initSize, boolean forceFront, Icon icon, boolean onTop, boolean stoppable, boolean autoRefresh, boolean parallel,
			String caller, boolean silent) {
		super(work, name, title, subTitle, icon, null);
	}

	/** Percent of the way from min to max that value is. */
	public static float getProgress(int min, int max, int value) {
		if (max <= min)
			return 100F;
		return Math.max(0F, Math.min(100F, (value - min) * 100F / (max - min)));
	}

	/** Whether the progress has reached 100 %. */
	public boolean isCompleted() {
		return getProgress() >= 100F;
	}

	public void write(String text) {
		addText(text);
	}
}
