/*
 * Stand-in for the framework type com.lf.commons.gui.ProgressHandle, which is not available here.
 * A handle on the progress bar of a StatusBar: begin() marks work as running (the status bar's cancel
 * button shows while a cancel action is set), end()/stop() resets the bar.
 */
package com.lf.commons.gui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressHandle {

	private final StatusBar owner;
	private final JProgressBar bar;
	private boolean running;

	ProgressHandle(StatusBar owner, JProgressBar bar) {
		this.owner = owner;
		this.bar = bar;
	}

	public JProgressBar getProgressBar() {
		return bar;
	}

	public void setMaximum(int max) {
		StatusBar.edt(() -> bar.setMaximum(max));
	}

	public synchronized void begin() {
		if (running) return;
		running = true;
		StatusBar.edt(() -> {
			bar.setValue(bar.getMinimum());
			owner.progressChanged(+1);
		});
	}

	public synchronized void end() {
		if (!running) return;
		running = false;
		StatusBar.edt(() -> {
			bar.setIndeterminate(false);
			bar.setValue(bar.getMinimum());
			owner.progressChanged(-1);
		});
	}

	/** Stops the bar whatever handle started it. */
	public void stop() {
		end();
		StatusBar.edt(() -> {
			bar.setIndeterminate(false);
			bar.setValue(bar.getMinimum());
		});
	}

	boolean isRunning() {
		return running;
	}

}
