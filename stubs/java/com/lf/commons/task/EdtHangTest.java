/*
 * Stand-in for the framework type com.lf.commons.task.EdtHangTest, which is not available here.
 * Blocks the Swing event thread for a while, to try out the EDT freeze monitor.
 */
package com.lf.commons.task;

import com.lf.commons.docking.DockingManager;

import javax.swing.SwingUtilities;

public class EdtHangTest {

	/** Blocks the event thread for the given seconds, starting as soon as it is free. */
	public static void start(DockingManager manager, final int seconds) {
		SwingUtilities.invokeLater(() -> {
			try {
				Thread.sleep(seconds * 1000L);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		});
	}
}
