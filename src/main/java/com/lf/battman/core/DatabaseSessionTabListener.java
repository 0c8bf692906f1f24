package com.lf.battman.core;

import com.lf.battman.device.CustomDeviceRegistry;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.device.PortScanner;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.unit.ConfigurationUnit;

import java.util.logging.Level;

/*
 * implements listener for tabs added / removed from BattManDatabaseSessionWindow.
 */
class DatabaseSessionTabListener implements TabListener {
	/**
	 * Window whose tabs this listener watches; findLastTab on it supplies the replacement that
	 * takes over configuration when the providing tab closes.
	 */
	final BattManDatabaseSessionWindow sessionWindow;

	DatabaseSessionTabListener(final BattManDatabaseSessionWindow sessionWindow) {
		this.sessionWindow = sessionWindow;
	}

	@Override
	public void tabAdded(TabbedWindow tabbedWindow, String tabID, TabbedWindowTab tabbedWindowTab) {
		// do nothing
	}

	/**
	 * Runs before the tab leaves the window, so a count of 1 means the tab being closed is the
	 * last one and the main window's connection actions must switch to disconnected.
	 */
	@Override
	public void tabBecomesRemoved(TabbedWindowTab tabbedWindowTab) {
		// get tab connector
		DatabaseConnector c = ((DatabaseTabbedSession) tabbedWindowTab).getConnector();
		// if disconnecting the last tab
		if (((BattManDatabaseSessionWindow) tabbedWindowTab.getTabbedWindow()).getAllTabs().length==1) {
			// update main window disconnect action
			BattmanApplication.getInstance().getMainWindow().updateEnabledStates();
		}
	}

	@Override
	public void tabIsShowing(TabbedWindowTab tabbedWindowTab) {
		// do nothing
	}
	@Override
	public void tabBecomesShown(TabbedWindowTab tabbedWindowTab) {
		// do nothing
	}
	@Override
	public void tabIsHiding(TabbedWindowTab tabbedWindowTab) {
		// do nothing
	}
	@Override
	public void tabBecomesHidden(TabbedWindowTab tabbedWindowTab) {
		// do nothing
	}

	@Override
	public void tabRemoved(TabbedWindow tabbedWindow, String tabID, TabbedWindowTab tabbedWindowTab) {
		// get tab connector
		DatabaseConnector c = ((DatabaseTabbedSession) tabbedWindowTab).getConnector();
		// get connection
		DatabaseConnection con = c.getDatabaseManager().getDatabaseConnection(c);
		// get configuration unit
		ConfigurationUnit s = BattmanApplication.getUnit("TabbedSession."+con.getID("?"));
		// check if tabbedWindowTab is unit provider
		if (tabbedWindowTab==s) {
			// find a proper replacement
			DatabaseSessionTab replacement = sessionWindow.findLastTab(c);
			// if a replacement is available
			if (replacement!=null) {
				// The closing tab was registered as the "TabbedSession.<connection id>" unit, so
				// another tab on the same connector takes over that registration; with no such tab
				// the unit stays registered to the closed tab.
				BattmanApplication.log(Level.CONFIG,"Delegating configuration responsibility from "+s+" to "+replacement);
				// delegate configuration responsibility
				DatabaseSetup.registerSession((DatabaseTabbedSession) replacement, con);
			}
		}
		// cleanup database connector
		BattmanApplication.log(Level.CONFIG,"Removing connector "+c);
		// The connector is cleaned up before it leaves the database manager, and the connection
		// and unit lookups above must run first because they go through this connector.
		c.cleanup();
		c.getDatabaseManager().removeConnector(c);
		// reset monitor port
		PortScanner.getInstance().reset();
		// reset device descriptors
		DeviceDescriptorUtils.getInstance().reset();
		// reset custom devices cache
		CustomDeviceRegistry.getInstance().clear();
	}
}
