/*
 * Stand-in for the framework type com.lf.commons.util.ThreadUtils, which is not available here.
 */
package com.lf.commons.util;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

public class ThreadUtils {

	/**
	 * Waits until condition holds for subject or timeoutMillis pass; true if it holds. On the event dispatch
	 * thread the events go on being dispatched meanwhile, so dialogs keep working.
	 */
	public static <T> boolean waitUntil(long timeoutMillis, T subject, Predicate<T> condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		if (SwingUtilities.isEventDispatchThread()) {
			SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			Thread waiter = new Thread(() -> {
				poll(end, subject, condition);
				// exit() fails while enter() has not been reached yet
				while (!loop.exit()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}, "waitUntil");
			waiter.setDaemon(true);
			waiter.start();
			loop.enter();
			return condition.test(subject);
		}
		return poll(end, subject, condition);
	}

	private static <T> boolean poll(long end, T subject, Predicate<T> condition) {
		while (!condition.test(subject)) {
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return condition.test(subject);
			}
		}
		return true;
	}
}
