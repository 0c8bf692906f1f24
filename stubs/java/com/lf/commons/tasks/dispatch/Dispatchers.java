/*
 * Stand-in for the framework type com.lf.commons.tasks.dispatch.Dispatchers, which is not available here.
 * The executors that run the bodies of scheduled tasks.
 */
package com.lf.commons.tasks.dispatch;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Dispatchers {

	private static ExecutorService defaultDispatcher;

	/** A shared pool of daemon threads, created on first use. */
	public static synchronized Executor getDefault() {
		if (defaultDispatcher == null) {
			AtomicInteger count = new AtomicInteger();
			defaultDispatcher = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "[dispatch] worker " + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			});
		}
		return defaultDispatcher;
	}
}
