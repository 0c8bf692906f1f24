package com.lf.battman.dialog;

import com.lf.battman.charge.ChargeAnalyzer;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.table.TableAction;

import java.awt.event.ActionEvent;

/**
 * Handles one action of the prognosis panel on the event thread: start and reset buttons,
 * lifecycle phase choice and the table tool bar (edit/view, refresh, print).
 */
class PrognosisCustomAction implements Runnable {

	final PrognosisCustom prognosis;

	final ActionEvent event;

	PrognosisCustomAction(PrognosisCustom prognosis, ActionEvent event) {
		this.prognosis = prognosis;
		this.event = event;
	}

	@Override
	public void run() {
		// Start and reset are enabled if the table is enabled or the click came from the start
		// button; a read-only session never enables them.
		boolean enabled = prognosis.tablePanel.isEnabled() || (event != null && event.getSource() == prognosis.buttonStart);
		enabled &= !prognosis.readOnly;
		if (prognosis.buttonStart != null)
			prognosis.buttonStart.setEnabled(enabled);
		if (prognosis.buttonReset != null)
			prognosis.buttonReset.setEnabled(enabled);
		// A null event only refreshes the button states.
		if (event == null)
			return;
		Object source = event.getSource();
		if (source == prognosis.buttonLifecycles_I18N) {
			// Null leaves the current phases unchanged.
			String[] phases = PrognosisCustom.chooseLifecyclePhases(prognosis.currentPhases);
			if (phases != null) {
				prognosis.currentPhases = phases;
				prognosis.updateCurrentPhases();
			}
		} else if (source instanceof TableAction) {
			TableAction<?> action = (TableAction<?>) source;
			// The command must not be null; commands other than these four are ignored.
			String command = action.getCommand();
			if (command.equals("Edit") || command.equals("View")) {
				// The flag is true only for View.
				BatteryUtils.editSelectedBatteryDatasets(prognosis.tablePanel, command.equals("View"));
			} else if (command.equals("Refresh")) {
				prognosis.refresh();
			} else if (command.equals("Print")) {
				prognosis.print(action.getSelectedOption());
			}
		} else if (source == prognosis.buttonStart) {
			try {
				// The listener reports the outcome, clears the analyzer and reloads the table; it is
				// added before the task starts, as in analyzeFirstSession.
				prognosis.analyzer = ChargeAnalyzer.startChargeAnalysis(null, null, prognosis.dbConnector,
					prognosis.radioButtonAllLifecycles_I18N.isSelected(), prognosis.currentPhases, false, 0, true);
				DockingManager dockingManager = BattmanApplication.getInstance().getMainWindow().getDockingManager();
				dockingManager.getBackgroundTaskManager().addTaskListener(new PrognosisCustomAnalysisListener(this, dockingManager));
				dockingManager.startBackgroundTask(prognosis.analyzer, prognosis.analyzer.getTitle(), "PrognosisTaskDialog", null);
			} catch (Exception ex) {
				// A failed start is only logged, not shown to the user.
				BattmanApplication.logException(ex);
			}
		} else if (source == prognosis.buttonReset) {
			// Null means no reset happened, so there is no message and no refresh.
			Boolean reset = prognosis.resetPrognosis();
			if (reset != null) {
				if (reset) {
					// Success shows for 5 seconds, failure for 10.
					prognosis.statusBar.showMessage(BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_RESET_OK"), StatusLevel.INFO, 5000);
				} else {
					prognosis.statusBar.showMessage(BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_RESET_FAILED"), StatusLevel.ERROR, 10000);
				}
				prognosis.refresh();
			}
		}
	}

}
