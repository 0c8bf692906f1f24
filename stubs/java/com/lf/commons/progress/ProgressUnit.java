/*
 * Stand-in for the framework type com.lf.commons.progress.ProgressUnit, which is not available here.
 * A background task with a progress window (ChargeAnalyzer). Its callers start it with the docking
 * manager's startBackgroundTask, which shows its task dialog and task list entry.
 */
package com.lf.commons.progress;

import javax.swing.Icon;

import com.lf.commons.task.BackgroundTask;

public class ProgressUnit extends BackgroundTask {

	/**
	 * @param work run when the task runs
	 * @param title title of the task dialog, subtitle the line under it
	 * The other arguments are hints for the framework's own progress window that the task dialog here
	 * does not need.
	 */
	public ProgressUnit(Runnable work, String title, String subtitle, String tooltip, int index, boolean animated, boolean modal,
			int type, boolean standalone, Icon icon, boolean resizeable, boolean movable, boolean attachable, boolean dockable,
			String executedBy, boolean stopOnError) {
		super(work, title, title, subtitle, icon, null);
	}

	public void appendText(String text) {
		addText(text);
	}

	/** Sets the status code (see BackgroundTask) and adds the message to the text. */
	public void setState(int state, String message) {
		setStatus(state, message);
	}

	public boolean isStopRequested() {
		return isCancelled();
	}

	/** True once the progress has reached 100 percent. */
	public boolean isDone() {
		return getProgress() >= 100F;
	}

	/**
	 * Readies the progress display. The task dialog is opened by the docking manager when the caller starts the
	 * task (startBackgroundTask), so nothing is shown before.
	 */
	public void show(boolean dockable) {
	}
}
