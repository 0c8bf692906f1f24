package com.lf.battman.core;

import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.docking.db.Tabs.clickOn;
import static com.lf.battman.docking.db.Tabs.waitFor;

import com.lf.battman.TestApp;
import com.lf.battman.docking.db.MyBatteryTab;

/** What the database job tests do as the user does, beside the session tab tests' helpers (Tabs). */
final class Ui {

	/**
	 * Holds static helpers only; never instantiated.
	 */
	private Ui() {
	}

	static boolean enabled(String menuItem) throws Exception {
		// Menu state is read on the event thread.
		return onEdt(() -> TestApp.menuItem(menuItem).isEnabled());
	}

	/** The user clicks into the session (its search field): its window becomes the active one (its tab gets the Connect/Disconnect actions). */
	static void activateSession() throws Exception {
		clickOn(onEdt(() -> TestApp.session().findTab(MyBatteryTab.class).getTablePanel().getSearchField()));
		// The wait ends only when the My Batteries tab is the action manager's active delegate.
		waitFor(() -> onEdt(() -> BattmanApplication.getInstance().getMainWindow().getActionManager().getActiveDelegate() instanceof MyBatteryTab));
	}
}
