/*
 * Stand-in for the framework type com.lf.commons.task.BackgroundTask, which is not available here.
 * A piece of work (its source, usually a Runnable) that a BackgroundTaskManager runs on its own thread,
 * with a status code, a progress value, a text log and listeners. Status codes as the callers read them:
 * 0 new, 1 running, 2 done, 3 done with warnings, 4 invalid parameters, 5 failed, 6 cancelled, 7 timed out.
 */
package com.lf.commons.task;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Icon;

public class BackgroundTask implements Task, ConfigurableUnit {

	public static final int STATUS_NEW = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_WARNING = 3;
	public static final int STATUS_INVALID = 4;
	public static final int STATUS_FAILED = 5;
	public static final int STATUS_CANCELLED = 6;
	public static final int STATUS_TIMEOUT = 7;

	private final Object source;
	private final String name;
	private final String title;
	private final String subTitle;
	private final Icon icon;
	private final String helpID;

	private volatile int status = STATUS_NEW;
	private volatile float progress = 0F;
	private volatile boolean indeterminate;
	private volatile boolean cancelled;
	private volatile boolean started;
	private volatile boolean autoRemove = true;
	private volatile Thread thread;
	private final StringBuffer text = new StringBuffer();

	private final List<Consumer<BackgroundTask>> taskListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<BackgroundTask>> finishListeners = new CopyOnWriteArrayList<>();

	/**
	 * @param source the work (run when the task runs, if it is a Runnable) or the object the task works for
	 * @param name short name (task list, thread name)
	 * @param title title of the task dialog
	 * @param subTitle line under the title
	 */
	public BackgroundTask(Object source, String name, String title, String subTitle, Icon icon, String helpID) {
		this.source = source;
		this.name = name != null ? name : title;
		this.title = title != null ? title : name;
		this.subTitle = subTitle;
		this.icon = icon;
		this.helpID = helpID;
	}

	/**
	 * The work; the default runs the source. A subclass that does the work itself overrides this.
	 */
	protected void execute() throws Exception {
		if (source instanceof Runnable)
			((Runnable) source).run();
	}

	/**
	 * Runs the work in the calling thread, with the status and listener bookkeeping around it.
	 */
	public final void run() {
		synchronized (this) {
			if (started)
				throw new IllegalStateException("Task already started: " + name);
			started = true;
			thread = Thread.currentThread();
		}
		if (status == STATUS_NEW)
			status = STATUS_RUNNING;
		fire(taskListeners);
		try {
			if (cancelled)
				throw new InterruptedException();
			execute();
			if (status <= STATUS_RUNNING)
				status = cancelled ? STATUS_CANCELLED : STATUS_DONE;
		} catch (InterruptedException ex) {
			setStatus(STATUS_CANCELLED, null);
		} catch (Throwable ex) {
			setStatus(STATUS_FAILED, ex.toString() + System.lineSeparator());
		} finally {
			if (!indeterminate && status == STATUS_DONE)
				progress = 100F;
			thread = null;
			Thread.interrupted();
			fire(taskListeners);
			fire(finishListeners);
		}
	}

	private void fire(List<Consumer<BackgroundTask>> listeners) {
		for (Consumer<BackgroundTask> l : listeners) {
			try {
				l.accept(this);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	public Object getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public Icon getIcon() {
		return icon;
	}

	/** The help topic of the task dialog. */
	public String getHelpID() {
		return helpID;
	}

	public int getStatus() {
		return status;
	}

	/** Same as getStatus(). */
	public int getState() {
		return status;
	}

	/**
	 * Sets the status and appends the message (if any) to the text.
	 */
	public void setStatus(int status, String message) {
		this.status = status;
		if (message != null)
			addText(message);
	}

	public void addText(String message) {
		if (message != null)
			text.append(message);
	}

	public String getText() {
		return text.toString();
	}

	/** Progress in percent, 0 to 100. */
	public void setProgress(float percent) {
		progress = Math.max(0F, Math.min(100F, percent));
	}

	public float getProgress() {
		return progress;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	/**
	 * Percent of the work done: (offset + processed) of total.
	 */
	public static float computeProgress(long offset, int total, int processed) {
		if (total <= 0)
			return 100F;
		return Math.min(100F, (offset + processed) * 100F / total);
	}

	/** Asks the work to stop; it sees this through isCancelled() and as an interrupt. */
	public void cancel() {
		cancelled = true;
		Thread t = thread;
		if (t != null)
			t.interrupt();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** True once the work has ended, whatever its status. */
	public boolean isFinished() {
		return started && thread == null && status >= STATUS_DONE;
	}

	public boolean isRunning() {
		return started && !isFinished();
	}

	public boolean isAutoRemove() {
		return autoRemove;
	}

	/** Whether the manager forgets the task (and its dialog closes) as soon as it has finished. */
	public void setAutoRemove(boolean autoRemove) {
		this.autoRemove = autoRemove;
	}

	/** Told when the task starts and when it stops. */
	public void addTaskListener(Consumer<BackgroundTask> listener) {
		taskListeners.add(listener);
	}

	/** Told once, when the task has stopped. */
	public void addFinishListener(Consumer<BackgroundTask> listener) {
		finishListeners.add(listener);
	}

	// ConfigurableUnit: the program registers its tasks as units; a task keeps no state between runs.

	public void configureUnit(String path, Configuration config) {
	}

	public void storeUnit(String path, Configuration config) {
	}

	@Override
	public String toString() {
		return name;
	}
}
