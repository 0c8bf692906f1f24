/*
 * Abstract base for database tabs that show a paged, sortable table inside a database session
 * window and share connection and view actions with the main window. The constructor configures
 * the table panel and names the supported actions. Tab lifecycle callbacks attach the tab as a
 * tab-change listener and add or remove the filter and search views in the first multi-view
 * options window and search window found. startControl enables the shared actions from the
 * connection state, and processAction runs them: refresh, hide, connect, disconnect, reconnect and
 * help. Subclasses implement setupFilters to create filterview, which is built lazily while
 * connected and discarded by tearDownFilters.
 */
package com.lf.battman.docking.db;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CoreProperties;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseTablePanelSessionTab;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.ActionControl;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.ColumnInfo;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;

import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lombok.SneakyThrows;

/**
 * Can be used to display data from the database in a table<br>
 * [provides many common actions]
 */
public abstract class BattManTablePanelSessionTab extends DatabaseTablePanelSessionTab implements ActionControl, ActionListener, ChangeListener {

	@Translations(entries={@I18nEntryAnnotation(key="CONNECT_SUCCESS",text="Connection established"),
			@I18nEntryAnnotation(key="CONNECT_FAILED",text="Could not connect to database, maybe the server is down"),
			@I18nEntryAnnotation(key="DISCONNECT_SUCCESS",text="Session has been disconnected"),
			@I18nEntryAnnotation(key="DISCONNECT_FAILED",text="Could not disconnect from database"),
			@I18nEntryAnnotation(key="RECONNECT_SUCCESS",text="Session has been reconnected")})
	@SneakyThrows
	 public BattManTablePanelSessionTab() {
		super();
		
		if (!java.beans.Beans.isDesignTime())	
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Standard constructor with support for common actions.
	 * 
	 * @param tabIdentifier
	 *            a unique tab identifier
	 * @param helpID
	 *            may be <code>null</code>
	 */
	public BattManTablePanelSessionTab(String tabIdentifier, String tabTitle, boolean closeable, javax.swing.Icon tabIcon, JMenu menuentry,
			String helpID) {
		super(tabIdentifier, tabTitle, closeable, tabIcon, menuentry);
		// A null helpID leaves the superclass help ID untouched, and startControl then never
		// enables the Help action.
		if (helpID != null) super.setHelpID(helpID);
		
		BattmanApplication app=BattmanApplication.getInstance();
		MainWindow win=app.getMainWindow();

		// configure table panel
		super.tablePanel.getModel().setPageSize((Integer)(CoreProperties.getProperty("DatabaseSessionUnitListEntries",25)));
		super.tablePanel.setStatusBar(win.getDockingManager().getStatusBar());
		super.tablePanel.setMultiSelection(false);
		super.tablePanel.setSortable(true);
		super.tablePanel.getModel().addListener(this);
		super.tablePanel.setExportable(true);
		
		// These command strings must match those looked up in startControl and compared in
		// processAction; a name missing here is never offered.
		supportedActions = new String[] { "Refresh", "Hide Window", "DB Connect", "DB Disconnect", "DB Reconnect", "Help" };
		// Asks the main window to recompute which actions are enabled now that this tab declares
		// its actions.
		win.updateEnabledStates();
	}

	/**
	 * @see DatabaseTablePanelSessionTab#tabAdded(DatabaseTabbedSession)
	 */
	public void tabAdded(DatabaseTabbedSession newSession) {
		super.tabAdded(newSession);
		// Keeps the owning session until tabRemoved clears it.
		parentSession = newSession;
		
		try {
			// Only BattMan session windows get this tab as a tab-change listener. A failed cast or
			// a closed window is ignored, and the tab then gets no change notifications.
			BattManDatabaseSessionWindow dbsession=(BattManDatabaseSessionWindow)newSession.getTabbedWindow();
			dbsession.addTabChangeListener(this);
		} catch (Exception e) {
			// ClassCastException or window is closed
		}
	}

	/**
	 * @see DatabaseTablePanelSessionTab#tabRemoved()
	 */
	public void tabRemoved() {
		BattmanApplication app=BattmanApplication.getInstance();
		DatabaseManager dbm=app.getDatabaseManager();

		// disconnect database
		DatabaseConnector conn=super.getTabbedSession().getConnector();
		// The session connection is closed only if it is open, before the superclass removes the
		// tab.
		if (conn.isConnected())
			dbm.disconnect(conn);

		super.tabRemoved();
		app.getMainWindow().updateEnabledStates();

		try {
			// Uses the tabbedSession field after super.tabRemoved to detach the listener added in
			// tabAdded; any failure is ignored just as in tabAdded.
			BattManDatabaseSessionWindow dbsession=(BattManDatabaseSessionWindow)super.tabbedSession.getTabbedWindow();
			dbsession.removeTabChangeListener(this);
		} catch (Exception e) {
			// ClassCastException or window is closed
		}
		
        // update translations
        BattmanApplication.countTextsOf(this);
        // Text counting is repeated for the filter and search panels only when those views and
        // their panels exist.
        if(filterview!=null && filterview.getOptionsPanel()!=null)
			BattmanApplication.countTextsOf(filterview.getOptionsPanel());
        if(searchview!=null && searchview.getDBTableSearchOptionsPanel()!=null)
			BattmanApplication.countTextsOf(searchview.getDBTableSearchOptionsPanel());

		parentSession=null;
	}

	/**
	 * @see DatabaseTablePanelSessionTab#tabBecomesShown()
	 */
	public void tabBecomesShown() {
		super.tabBecomesShown();
		BattmanApplication app=BattmanApplication.getInstance();
		app.getMainWindow().updateEnabledStates();
		DatabaseConnector conn=super.getTabbedSession().getConnector();

		// While connected, filters are created once and then put into view. After a disconnect
		// they are torn down, so the next connected showing creates them again.
		if (conn.isConnected()) {
			if (filterview == null)
				setupFilters();
			if (filterview != null) {
				try {
					DockingWindow[] resp = app.getMainWindow().getDockingManager().findWindows(MultiViewOptionsWindow.class);
					// Only the first options window found receives the view; with none open,
					// nothing is shown and no error is raised.
					if (resp.length >= 1) {
						MultiViewOptionsWindow dw = (MultiViewOptionsWindow) resp[0];
						dw.setVisibleView(dw.addView(filterview));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}
		} else {
			// remove option panel when not connected
			tearDownFilters();
		}

		// search options
		if (searchview != null) {
			try {
				DockingWindow[] resp = app.getMainWindow().getDockingManager().findWindows(MultiViewSearchOptionsWindow.class);
				if (resp.length >= 1) {
					MultiViewSearchOptionsWindow dw = (MultiViewSearchOptionsWindow) resp[0];
					dw.setVisibleView(dw.addView(searchview));
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
		}
	}

	/**
	 * Refreshes the tab if it has not been initialized yet.
	 */
	public void tabIsShowing() {
		// refresh (last chance to populate content)
		if (!initialized)
			refresh();
	}

	/**
	 * @see DatabaseTablePanelSessionTab#tabBecomesHidden()
	 */
	public void tabBecomesHidden() {
		// Hiding removes the views from the shared windows but keeps filterview. The next
		// tabBecomesShown therefore re-adds the same view instead of calling setupFilters again.
		super.tabBecomesHidden();
		BattmanApplication app=BattmanApplication.getInstance();

		// remove filter options
		if (filterview != null) {
			try {
				DockingWindow[] resp = app.getMainWindow().getDockingManager().findWindows(MultiViewOptionsWindow.class);
				if (resp.length >= 1) {
					MultiViewOptionsWindow dw = (MultiViewOptionsWindow) resp[0];
					dw.removeView(filterview);
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
		}

		// remove search options
		if (searchview != null) {
			try {
				DockingWindow[] resp = app.getMainWindow().getDockingManager().findWindows(MultiViewSearchOptionsWindow.class);
				if (resp.length >= 1) {
					MultiViewSearchOptionsWindow dw = (MultiViewSearchOptionsWindow) resp[0];
					dw.removeView(searchview);
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
		}
	}

	/**
	 * @see DatabaseTablePanelSessionTab#refresh()
	 */
	public void refresh() {
		BattmanApplication app=BattmanApplication.getInstance();
		BattManDatabaseManager dbm=app.getDatabaseManager();

		DatabaseConnector conn=super.getTabbedSession().getConnector();
		// The table becomes read-only exactly when the session's access level is "USER_RO".
		boolean _readover="USER_RO".equals(dbm.getSessionAccessLevel(conn));
		super.tablePanel.setReadOnly(_readover);
		// every tab's default action (double-click, Enter) is View for read-only users, else Edit
		super.tablePanel.setDefaultButton(super.tablePanel.getToolBar().getButton(_readover ? "View" : "Edit"));

		// The read-only flag and default button are set before the superclass reloads the table.
		super.refresh();

		// (re)load options in case of successful DB connection
		if (conn.isConnected()) {
			if (filterview == null)
				setupFilters();
			if (filterview != null) {
				try {
					DockingWindow[] resp = app.getMainWindow().getDockingManager().findWindows(
							MultiViewOptionsWindow.class);
					if (resp.length >= 1) {
						MultiViewOptionsWindow dw = (MultiViewOptionsWindow) resp[0];
						dw.setVisibleView(dw.addView(filterview));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}
		} else {
			// remove option panel when not connected
			tearDownFilters();
		}
	}

	/**
	 * called on tab change
	 */
	public void stateChanged(ChangeEvent evt) {
	}

	/**
	 * Sets up all options and components related to the right-hand side filter
	 * options
	 */
	abstract protected void setupFilters();

	/**
	 * Removes all options and components related to the right-hand side filter
	 * options
	 */
	protected void tearDownFilters() {
		// Detaches the filter view from the table and the options window. It then nulls the field
		// so the next connected showing or refresh calls setupFilters again.
		if (filterview != null) {
			tablePanel.setFilterView((CollapsibleOptionsView) null);

			try {
				DockingWindow[] resp = BattmanApplication.getInstance().getMainWindow().getDockingManager().findWindows(
						MultiViewOptionsWindow.class);
				if (resp.length >= 1) {
					MultiViewOptionsWindow dw = (MultiViewOptionsWindow) resp[0];
					dw.removeView(filterview);
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}

			// help GC
			filterview = null;
		}
	}

	// Interface 'ActionControl'

	/**
	 * @see com.lf.commons.gui.ActionControl#getActionDelegate()
	 */
	public ActionControl getActionDelegate() {
		return this;
	}

	/**
	 * @see com.lf.commons.gui.ActionControl#getSupportedActions()
	 */
	public String[] getSupportedActions() {
		return supportedActions;
	}

	/**
	 * @see com.lf.commons.gui.ActionControl#getSharedActions()
	 */
	public SharedAction[] getSharedActions() {
		return actions;
	}

	/**
	 * @see com.lf.commons.gui.ActionControl#startControl(com.lf.commons.gui.SharedAction[])
	 */
	public void startControl(SharedAction[] for_actions) {
		// Keeps the actions until stopControl. A null array just clears them and enables nothing.
		actions = for_actions;
		if (actions == null)
			return;

		DatabaseConnector conn=super.getTabbedSession().getConnector();
		boolean connected =conn.isConnected();
		boolean _embedded=conn instanceof DerbyEmbeddedConnector;

		SharedAction action;

		// Refresh
		action = SharedAction.find(for_actions, "Refresh");
		// Refresh needs both a table model and an open connection.
		boolean hasmodel = tablePanel.getModel() != null;
		if (action != null)
			action.setAvailable((hasmodel) && connected);

		// Hide Window
		action = SharedAction.find(for_actions, "Hide Window");
		if (action != null)
			action.setAvailable(true);
		
		// Connect
		action = SharedAction.find(for_actions, "DB Connect");
		if (action != null)
			action.setAvailable(!connected);

		// Disconnect
		action = SharedAction.find(for_actions, "DB Disconnect");
		if (action != null)
			action.setAvailable(connected);

		// Reconnect
		action = SharedAction.find(for_actions,"DB Reconnect");
		// Reconnect is offered only for connected sessions that are not embedded Derby.
		if (action != null) 
			action.setAvailable(connected && !_embedded);
		
		// Help
		action = SharedAction.find(for_actions, "Help");
		// Help is only ever enabled here, never disabled, and only when a help ID was given.
		if (action != null && super.helpID!=null)
			action.setAvailable(true);
	}

	/**
	 * @see com.lf.commons.gui.ActionControl#stopControl()
	 */
	public void stopControl() {
		// Drops the shared actions, so getSharedActions returns null until the next startControl.
		actions = null;
	}

	/**
	 * @see com.lf.commons.gui.ActionControl#processAction(com.lf.commons.gui.SharedAction)
	 */
	public void processAction(SharedAction action) {

		// Commands are matched by their exact strings. Nothing runs when the tab has no window or
		// docking manager.
		DatabaseConnector conn=super.getTabbedSession().getConnector();

		// get reference to parent docking manager
		TabbedWindow dw = super.tabbedSession.getTabbedWindow();
		DockingManager dm = dw != null ? dw.getDockingManager() : null;
		if (dm == null)
			return;

		BattmanApplication app=BattmanApplication.getInstance();
		DatabaseManager dbm=app.getDatabaseManager();

		/* Refresh */
		if (action.getCommand().equals("Refresh")) {
			refresh();
		}

		/* Hide Window */
		else if (action.getCommand().equals("Hide Window")) {
			dm.hideWindow(dw);
		}

		/* DB Connect */
		else if (action.getCommand().equals("DB Connect")) {
			// The connector is reset before the connect attempt. Success and failure are reported
			// in the status bar, with errors kept up twice as long as info messages.
			dbm.reset(conn);
			boolean suc=dbm.connect(conn, true, null, true);

			if (suc) {
				String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"CONNECT_SUCCESS");
				dm.getStatusBar().showMessage(hint,StatusLevel.INFO,5000);

				// update tab tooltip
				String tip=DBUtils.getConnectorDetails(conn);
				// The tab tooltip is refreshed with the connector details after each successful
				// connect or disconnect.
				super.tabbedSession.getTabbedWindow().setToolTipTextForTab(super.tabbedSession,tip);

				// activate options on tool bar
				setupFilters();
				// the tabs take the access level of the user now logged in
				super.tabbedSession.refresh(null);
				if(filterview!=null) {
					try {
						DockingWindow[] resp=app.getMainWindow().getDockingManager().findWindows(MultiViewOptionsWindow.class);
						if(resp.length>=1) {
							MultiViewOptionsWindow dw2=(MultiViewOptionsWindow)resp[0];
							dw2.setVisibleView(dw2.addView(filterview));
						}
					} catch(Exception exc) {
						BattmanApplication.logException(exc);
					}
				}
			} else {
				String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"CONNECT_FAILED");
				dm.getStatusBar().showMessage(hint,StatusLevel.ERROR,10000);

				// close filter options
				tearDownFilters();
			}
		}

		/* DB Disconnect */
		else if (action.getCommand().equals("DB Disconnect")) {
			// disconnect form DB
			boolean suc = dbm.disconnect(conn);

			if (suc) {
				// show result in status bar
				String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"DISCONNECT_SUCCESS");
				dm.getStatusBar().showMessage(hint,StatusLevel.INFO,5000);

				// update tab tooltip
				String tip=DBUtils.getConnectorDetails(conn);
				super.tabbedSession.getTabbedWindow().setToolTipTextForTab(super.tabbedSession,tip);

				// remove filter options
				tearDownFilters();
			} else {
				// show result in status bar
				String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"DISCONNECT_FAILED");
				dm.getStatusBar().showMessage(hint,StatusLevel.ERROR,10000);
			}
		}

		/* DB Reconnect */
		else if (action.getCommand().equals("DB Reconnect")) {
			// disconnect
			boolean suc = dbm.disconnect(conn);

			// reconnect
			if (suc) {
				// update tab tooltip
				String tip=DBUtils.getConnectorDetails(conn);
				super.tabbedSession.getTabbedWindow().setToolTipTextForTab(super.tabbedSession,tip);

				dbm.reset(conn);
				// Clearing the stored user and password params means the following connect does
				// not reuse the previous login's values.
				conn.getParams().setProperty("PARAM_DB_USER","");
				conn.getParams().setProperty("PARAM_DB_USER_PWD","");

				suc=dbm.connect(conn, true, null, true);

				if (suc) {
					String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"RECONNECT_SUCCESS");
					dm.getStatusBar().showMessage(hint,StatusLevel.INFO,5000);

					// update tab tooltip
					String tip2=DBUtils.getConnectorDetails(conn);
					super.tabbedSession.getTabbedWindow().setToolTipTextForTab(super.tabbedSession,tip2);

					// activate options on tool bar
					setupFilters();
					// the tabs take the access level of the user now logged in
					super.tabbedSession.refresh(null);
					if(filterview!=null) {
						try {
							DockingWindow[] resp=app.getMainWindow().getDockingManager().findWindows(MultiViewOptionsWindow.class);
							if(resp.length>=1) {
								MultiViewOptionsWindow dw2=(MultiViewOptionsWindow)resp[0];
								dw2.setVisibleView(dw2.addView(filterview));
							}
						} catch(Exception exc) {
							BattmanApplication.logException(exc);
						}
					}
				} else {
					// A failed reconnect reuses the plain connect failure text and closes the
					// filter options.
					String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"CONNECT_FAILED");
					dm.getStatusBar().showMessage(hint,StatusLevel.ERROR,10000);

					// close filter options
					tearDownFilters();
				}
			} else {
				// show result in status bar
				String hint=BattmanApplication.getText(BattManTablePanelSessionTab.class,"DISCONNECT_FAILED");
				dm.getStatusBar().showMessage(hint,StatusLevel.ERROR,10000);
			}
		}

		/* Help */
		else if (action.getCommand().equals("Help") && super.helpID != null) {
			ArrayUtils.openHelp(super.helpID);
		}
	}

	/**
	 * Extracts table structures of interesting database tables from the given
	 * connector
	 */
	protected static ColumnInfo[] extractTableColumns(DatabaseConnector c, String _use_catalog, String _use_schema, String _table) {
		try {
			// Returns null on any failure, including failure to obtain a pooled connection, so
			// callers must handle a null column array.
			Connection conn=c.getConnectionFromPool();
			try {
				ColumnInfo[] mds=DBUtils.extractTableColumns(conn,c,_use_catalog,_use_schema,_table);
				return mds;
			} finally {
				// The pooled connection goes back to the pool whether or not extraction succeeds.
				DBUtils.releaseConnectionFromPool(c,conn);
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
			return null;
		}
	}

	/**
	 * Loads configuration values from centralized repository
	 */
	public void configureUnit(String path, Configuration config) {
		// Table settings such as columns and sorting are owned by the table panel, so
		// configuration is delegated to it unchanged.
		super.tablePanel.configureUnit(path,config);
	}

	/**
	 * Saves configuration values from centralized repository
	 */
	public void storeUnit(String path, Configuration config) {
		super.tablePanel.storeUnit(path,config);
	}

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitRegistry,
	 *      java.lang.String)
	 */
	public void unitRegistered(UnitRegistry registry, String path) {

	}

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitRegistry,
	 *      java.lang.String)
	 */
	public void unitUnregistered(UnitRegistry registry, String path) {

	}

	// Fields

	// actions
	protected String[] supportedActions = null;
	/**
	 * Holds the array passed to startControl; it is null before that call and after stopControl.
	 */
	protected SharedAction[] actions = null;

	// data options
	protected CollapsibleOptionsView filterview = null;

	// search options
	protected DBTableSearchOptionsView searchview = null;

	// reference to parent session
	protected DatabaseTabbedSession parentSession = null;

}
