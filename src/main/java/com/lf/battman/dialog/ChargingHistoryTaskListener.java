/*
 * Ties one analysis run, started from ChargingHistoryCustom, to the owner's status bar and start
 * button. On start it shows a progress message, makes the status progress bar indeterminate and
 * disables the button. On stop it undoes both and reports the analyzer's final status. It then
 * clears owner.analyzer, unregisters itself and calls refresh, so the table, prognosis and chart
 * show the new results.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskListener;

/**
 * Gets notified if the task is started/stopped.
 */
class ChargingHistoryTaskListener implements BackgroundTaskListener {
	final DockingManager dockingManager;
	final ChargingHistoryCustom owner;
	
	ChargingHistoryTaskListener(final ChargingHistoryCustom owner, 
			final DockingManager dockingManager) {
		this.owner = owner;
		this.dockingManager = dockingManager;
	}
	
	/**
	 * Fired when started.
	 */
	@Override
	public void taskStarted(final BackgroundTask task) {
		String mcomp = BattmanApplication.getText(ChargingHistoryCustom.class, "MESSAGE_ANALYSIS_RUNNING");
    	this.owner.statusBar.setMessage(mcomp, StatusLevel.PROGRESS);
    	
    	this.owner.statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
    	this.owner.buttonStart.setEnabled(false);
	}

	/**
	 * Fired when stopped; reports the result and refreshes the dialog.
	 */
	@Override
	public void taskStopped(final BackgroundTask task) {
    	this.owner.statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
    	this.owner.buttonStart.setEnabled(true);
    	// The status is read from the owner's field before that field is cleared below; any other
    	// status code shows no message.
    	if (this.owner.analyzer != null) {
    		int status = this.owner.analyzer.getStatus();
    		if (status == 2) { // done
    			String s = BattmanApplication.getText(ChargingHistoryCustom.class, "MESSAGE_ANALYSIS_OK");
    	    	this.owner.statusBar.showMessage(s, StatusLevel.INFO, 5000);
    		} else if (status == 6) { // cancelled
    			String s = BattmanApplication.getText(ChargingHistoryCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
    	    	this.owner.statusBar.showMessage(s, StatusLevel.INFO, 5000);
    		} else if (status == 4 ||
    				status == 5) { // error
    			String s = BattmanApplication.getText(ChargingHistoryCustom.class, "MESSAGE_ANALYSIS_FAILED");
    	    	this.owner.statusBar.showMessage(s, StatusLevel.ERROR, 10000);
    		}
    	}
		// Clearing the field allows a new start in actionPerformed, and removing the listener
		// keeps it from reacting to later tasks.
		this.owner.analyzer = null;
    	this.dockingManager.getBackgroundTaskManager().removeTaskListener(this);
		this.owner.refresh();
	}
	
	@Override
	public void taskRemoved(final BackgroundTask task) {
	}
}
