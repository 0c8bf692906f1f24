/*
 * Reports the end of the analyzer started from the panel, by showing a status message for its
 * result and then reloading the table.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.TaskListener;

class PrognosisCustomAnalysisListener implements TaskListener {
	final DockingManager dockingManager;
	final PrognosisCustomAction outer;

	PrognosisCustomAnalysisListener(PrognosisCustomAction action, DockingManager dockingManager) {
		outer = action;
		this.dockingManager = dockingManager;
	}

	public void taskStarted(BackgroundTask source) {
	}

	/**
	 * Runs when the task stops. It needs the panel's status bar to be set, since the bar is used
	 * without a null check. Statuses 2, 6, and 4 or 5 choose the success, cancelled or failed
	 * text.
	 */
	public void taskStopped(BackgroundTask source) {
		if (outer.prognosis.analyzer != null) {
			int code = outer.prognosis.analyzer.getStatus();
			if (code == 2) {
				String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
				outer.prognosis.statusBar.showMessage(msg, StatusLevel.INFO, 5000);
			} else if (code == 6) {
				String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
				outer.prognosis.statusBar.showMessage(msg, StatusLevel.INFO, 5000);
			} else if (code == 4 || code == 5) {
				String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
				outer.prognosis.statusBar.showMessage(msg, StatusLevel.ERROR, 10000);
			}
		}
		// Clearing the analyzer before the refresh lets a new analysis be started, and removing
		// the listener means one listener serves exactly one run.
		outer.prognosis.analyzer = null;
		dockingManager.getBackgroundTaskManager().removeTaskListener(this);
		outer.prognosis.refresh();
	}

	public void taskRemoved(BackgroundTask removedTask) {
	}
}
