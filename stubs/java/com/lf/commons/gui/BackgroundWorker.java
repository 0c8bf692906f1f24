/*
 * Stand-in for the framework type com.lf.commons.gui.BackgroundWorker, which is not available here.
 * Runs work on its own thread: construct() there, then finished() on the event thread (a subclass
 * overrides them), or for createWorker a step on the event thread, the work after a delay on the worker
 * thread, and a last step on the event thread. join() waits until all is done; on the event thread it
 * keeps the events going meanwhile, so work that calls invokeAndWait cannot lock it.
 */
package com.lf.commons.gui;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

public class BackgroundWorker {

	private final int priority;
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile Object value;
	private Thread thread;

	/**
	 * @param priority priority of the worker thread (1 lowest to 10 highest)
	 */
	public BackgroundWorker(int priority) {
		this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
	}

	/**
	 * A worker of steps; each may be null.
	 * @param before run on the event thread first
	 * @param delay milliseconds between before and work
	 * @param work run on the worker thread
	 * @param after run on the event thread at the end
	 */
	public static BackgroundWorker createWorker(int priority, Runnable before, int delay, Runnable work, Runnable after) {
		return new BackgroundWorker(priority) {
			@Override
			public Object construct() {
				if (before != null) onEdtAndWait(before);
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						return null;
					}
				}
				if (work != null) work.run();
				return null;
			}

			@Override
			public void finished() {
				if (after != null) after.run();
			}
		};
	}

	public static BackgroundWorker createWorker(int priority, Runnable before, Runnable work, Runnable after) {
		return createWorker(priority, before, 0, work, after);
	}

	private static void onEdtAndWait(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			} catch (java.lang.reflect.InvocationTargetException ex) {
				ex.getCause().printStackTrace();
			}
		}
	}

	/** The work, on the worker thread; its result is getValue(). */
	public Object construct() {
		return null;
	}

	/** Runs on the event thread after construct(). */
	public void finished() {
	}

	public Object getValue() {
		return value;
	}

	public synchronized void start() {
		if (thread != null) return;
		thread = new Thread(() -> {
			try {
				value = construct();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				SwingUtilities.invokeLater(() -> {
					try {
						finished();
					} finally {
						done.countDown();
					}
				});
			}
		}, "[gui] BackgroundWorker");
		thread.setDaemon(true);
		thread.setPriority(priority);
		thread.start();
	}

	public void interrupt() {
		Thread t = thread;
		if (t != null) t.interrupt();
	}

	/** Waits until construct() and finished() have run (returns at once if the worker was not started). */
	public void join() {
		synchronized (this) {
			if (thread == null) return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				done.await();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		if (done.getCount() == 0) return;
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Thread waiter = new Thread(() -> {
			try {
				done.await();
			} catch (InterruptedException ex) {
				// end the loop anyway
			}
			loop.exit();
		}, "[gui] BackgroundWorker join");
		waiter.setDaemon(true);
		waiter.start();
		loop.enter();
	}
}
