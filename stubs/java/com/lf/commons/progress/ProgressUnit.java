/*
 * Stand-in for the framework type com.lf.commons.progress.ProgressUnit, which is not available here.
 * A background task with a progress window (ChargeAnalyzer): show() starts it through the docking
 * manager of the program's main window, which shows its task dialog and task list entry.
 */
package com.lf.commons.progress;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.Icon;

import com.lf.commons.docking.DockingManager;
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

	/** Starts the task and shows its progress. */
	public void show(boolean dockable) {
		start(this);
	}

	static void start(BackgroundTask task) {
		DockingManager manager = null;
		for (Frame f : Frame.getFrames())
			if (manager == null && f.isDisplayable()) manager = find(f);
		if (manager != null) manager.startBackgroundTask(task, task.getIcon(), task.getName(), null);
		else {
			Thread t = new Thread(task::run, "[task] " + task.getName());
			t.setDaemon(true);
			t.start();
		}
	}

	private static DockingManager find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof DockingManager) return (DockingManager) child;
			if (child instanceof Container) {
				DockingManager m = find((Container) child);
				if (m != null) return m;
			}
		}
		return null;
	}
}
