/*
 * Stand-in for the framework type com.lf.commons.tasks.TaskScheduler, which is not available here.
 * Runs named periodic tasks: a timer thread decides when a task is due and hands its command to the
 * dispatcher (an Executor). Tasks scheduled before start() begin when it is called.
 */
package com.lf.commons.tasks;

import com.lf.commons.task.Scheduler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler implements Scheduler {

	private final String name;
	private Executor dispatcher = Runnable::run;
	private ScheduledExecutorService timer;
	private final Map<String, PeriodicTask> tasks = new LinkedHashMap<>();
	private final Map<String, ScheduledFuture<?>> futures = new LinkedHashMap<>();

	/** @param name name of the timer thread, or null */
	public TaskScheduler(String name) {
		this.name = name != null ? name : getClass().getSimpleName();
	}

	public synchronized void setDispatcher(Executor dispatcher) {
		this.dispatcher = dispatcher != null ? dispatcher : Runnable::run;
	}

	public synchronized void start() {
		if (timer != null)
			return;
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "[scheduler] " + name);
			t.setDaemon(true);
			return t;
		});
		for (String id : tasks.keySet())
			plan(id, tasks.get(id));
	}

	private void plan(String id, PeriodicTask task) {
		final Executor d = dispatcher;
		futures.put(id, timer.scheduleWithFixedDelay(() -> d.execute(task::execute), task.getFirstDelaySeconds(),
				task.getIntervalSeconds(), TimeUnit.SECONDS));
	}

	/** Schedules the task under the id, replacing a task scheduled there before. */
	public synchronized void schedule(String id, PeriodicTask task) {
		cancel(id);
		tasks.put(id, task);
		if (timer != null)
			plan(id, task);
	}

	public synchronized boolean isScheduled(String id) {
		return tasks.containsKey(id);
	}

	public synchronized PeriodicTask getTask(String id) {
		return tasks.get(id);
	}

	public synchronized void cancel(String id) {
		ScheduledFuture<?> f = futures.remove(id);
		if (f != null)
			f.cancel(false);
		tasks.remove(id);
	}

	public synchronized Map<String, PeriodicTask> getScheduledTasks() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(tasks));
	}
}
