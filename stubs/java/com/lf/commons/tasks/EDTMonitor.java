/*
 * Stand-in for the framework type com.lf.commons.tasks.EDTMonitor, which is not available here.
 * Watches the Swing event thread: a daemon thread posts a ping to it twice a second; when the event thread
 * has not answered for longer than the threshold, the handler gets the time of the last answer and the
 * event thread's stack, once per freeze. It is also a status bar item showing the event thread's delay.
 */
package com.lf.commons.tasks;

import java.awt.EventQueue;
import java.util.Date;
import java.util.function.BiConsumer;

import javax.swing.JLabel;

public class EDTMonitor extends JLabel {

	private static final long PING_MILLIS = 500;

	private final BiConsumer<Date, StackTraceElement[]> handler;
	private volatile int thresholdMillis;
	private volatile long lastAnswer = System.currentTimeMillis();
	private volatile boolean reported;
	private volatile Thread eventThread;
	private volatile boolean stopped;
	private Thread watcher;

	private EDTMonitor(BiConsumer<Date, StackTraceElement[]> handler, int thresholdMillis) {
		super("EDT");
		this.handler = handler;
		this.thresholdMillis = thresholdMillis;
	}

	/**
	 * Starts a monitor.
	 * @param handler told (since, stack of the event thread) when the event thread is blocked too long
	 * @param thresholdMillis the blocking time that counts as a freeze
	 */
	public static EDTMonitor start(BiConsumer<Date, StackTraceElement[]> handler, int thresholdMillis) {
		EDTMonitor m = new EDTMonitor(handler, thresholdMillis);
		m.startWatching();
		return m;
	}

	private synchronized void startWatching() {
		stopped = false;
		if (watcher == null || !watcher.isAlive()) {
			watcher = new Thread(this::watch, "[edt] Monitor");
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	public void setThreshold(int thresholdMillis) {
		this.thresholdMillis = thresholdMillis;
	}

	/** Ends the watching thread. */
	public void stop() {
		stopped = true;
	}

	// Taken off the status bar, the monitor stops; put back, it watches again.
	@Override
	public void addNotify() {
		super.addNotify();
		startWatching();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		stop();
	}

	private void watch() {
		while (!stopped) {
			EventQueue.invokeLater(() -> {
				eventThread = Thread.currentThread();
				long now = System.currentTimeMillis();
				long delay = now - lastAnswer - PING_MILLIS;
				lastAnswer = now;
				reported = false;
				setToolTipText("Event thread delay: " + Math.max(0, delay) + " ms");
			});
			try {
				Thread.sleep(PING_MILLIS);
			} catch (InterruptedException ex) {
				return;
			}
			long blocked = System.currentTimeMillis() - lastAnswer;
			if (blocked > thresholdMillis && !reported && eventThread != null) {
				reported = true;
				StackTraceElement[] stack = eventThread.getStackTrace();
				Date since = new Date(lastAnswer);
				// The handler may open dialogs; they come up once the event thread is free again.
				new Thread(() -> handler.accept(since, stack), "[edt] Freeze Report").start();
			}
		}
	}

}
