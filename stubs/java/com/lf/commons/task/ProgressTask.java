/*
 * Stand-in for the framework type com.lf.commons.task.ProgressTask, which is not available here.
 * A background task whose work is a Runnable reporting progress, status and text, shown in a task dialog
 * with the given titles. Progress units of other names (ProgressUnit, ProgressWindow, StatusUnit) are
 * the same thing and may extend this.
 */
package com.lf.commons.task;

import javax.swing.Icon;

public class ProgressTask extends BackgroundTask {

	/**
	 * @param work the work, run on the task's thread
	 * @param mainTitle title of the task dialog
	 * @param subTitle line under the title
	 * @param windowTitle name of the task (task list, window title)
	 * @param autoRemove remove the task as soon as it has finished
	 * The other arguments are layout hints and a tool tip for the framework's task dialog, which the dialog here
	 * does not need.
	 */
	public ProgressTask(Runnable work, String mainTitle, String subTitle, String windowTitle, int taskId,
			boolean displayTitle, boolean statusInTitle, int descriptionLines, boolean mayMaximize, Icon icon,
			boolean modal, boolean option1, boolean option2, boolean autoRemove, String tooltip, boolean async) {
		super(work, windowTitle, mainTitle, subTitle, icon, null);
		setAutoRemove(autoRemove);
	}
}
