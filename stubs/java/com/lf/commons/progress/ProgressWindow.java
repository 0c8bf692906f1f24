/*
 * Stand-in for the framework type com.lf.commons.progress.ProgressWindow, which is not available here.
 * A background task with a progress window (ChargeAnalyzer3), as ProgressUnit: its callers start it with
 * the docking manager's startBackgroundTask.
 */
package com.lf.commons.progress;

import javax.swing.Icon;

import com.lf.commons.task.BackgroundTask;

public class ProgressWindow extends BackgroundTask {

	/**
	 * @param work run when the task runs
	 * @param headerTitle title of the task dialog, headerText the line under it
	 * @param title name of the task (task list)
	 * @param enableCancel whether the user may cancel
	 * The other arguments are hints for the framework's own progress window that the task dialog here
	 * does not need.
	 */
	public ProgressWindow(Runnable work, String headerTitle, String headerText, String title, int progressId, boolean indeterminate,
			boolean enableStatsTab, int createdBy, boolean enableCancel, Icon icon, boolean resizable, boolean closable,
			boolean anonymous, boolean openRunWindow, String windowTitle, boolean reuseWindow) {
		super(work, windowTitle != null ? windowTitle : title, headerTitle, headerText, icon, null);
	}

	public static float computePercent(long offset, int total, int processed) {
		return computeProgress(offset, total, processed);
	}

	public void appendText(String text) {
		addText(text);
	}

	/** Sets the status code (see BackgroundTask) and adds the message to the text. */
	public void appendStatus(int status, String message) {
		setStatus(status, message);
	}

	/** True once the progress has reached 100 percent. */
	public boolean isCompleted() {
		return getProgress() >= 100F;
	}

	/** Readies the progress display; the docking manager opens the task dialog when the caller starts the task. */
	public void showWindow(boolean openRunWindow) {
	}
}
