/*
 * Shows the rows of the service configuration table in a paged table and lets the user edit, view,
 * delete, print, restore or update them. The static showServiceConfigDialog fetches a shared
 * dialog and passes it the connector through setConnector. setConnector decides read-only mode and
 * builds the SQL-backed loader once. refresh then reloads in the background and re-enables the
 * panel on the event thread. Toolbar actions, the row-state filter and the two external buttons
 * all arrive in actionPerformed, which defers to the event thread and dispatches by command or
 * source. Delete and restore remove rows through an updatable result set and write one changelog
 * entry per row, with the value replaced by a checksum placeholder.
 */
package com.lf.battman.dialog;

import com.lf.battman.battery.ServiceConfigEntry;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattManSessionData;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.ChangelogSettings;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsConfig;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.StreamUtils;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.ReportFactory;
import com.lf.commons.report.ReportUnit;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.PrintOrientationMenu;
import com.lf.commons.table.TableAction;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.loader.DatabaseTableLoader;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.unit.GuiUnit;
import com.lf.commons.unit.UnitComponent;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.TextJoiner;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The ids declared here are the keys later passed to BattmanApplication.getDatabaseValue. The code
 * then substitutes %rowstates%, %constraints% and %pks% in the returned text itself. DATA_QUERY
 * selects ten columns, CFCREATED twice, and their order must match both the row converter and
 * COLUMN_DEFS.
 */
@SQL({
		@SQL.Statement(id = "COUNT_QUERY", value = "select count(*) from %SYSCONFIG% where CFROWSTATE in %rowstates% %constraints%", replace = true, rpatterns = "%SYSCONFIG%,%rowstates%,%constraints%", rvalues = "BATTMANSYS.SYSCONFIG,\"('A', 'I', 'D')\", "),
		@SQL.Statement(id = "DATA_QUERY", value = "select CFROWSTATE,CFCREATED,CFSERVICEID,CFQUALIFIER,CFKEY,CFVALUE,CFCREATED,CFCRUSER,CFCHANGED,CFCHUSER from %SYSCONFIG% where CFROWSTATE in %rowstates% %constraints% order by CFSERVICEID asc, CFQUALIFIER asc, CFKEY asc", replace = true, rpatterns = "%SYSCONFIG%,%rowstates%,%constraints%", rvalues = "BATTMANSYS.SYSCONFIG,\"('A', 'I', 'D')\", "),
		@SQL.Statement(id = "SELECT_FOR_DELETE", value = "select %SYSCONFIG%.* from %SYSCONFIG% where %pks%", replace = true, rpatterns = "%SYSCONFIG%,%pks%", rvalues = "BATTMANSYS.SYSCONFIG,\"(CFSERVICEID='database' and CFQUALIFIER='Default' and CFKEY='changelog.delete.enabled')\"",
				concurrency = "CONCUR_UPDATABLE"),
		@SQL.Statement(id = "SELECT_FOR_DELETE_ALL", value = "select %SYSCONFIG%.* from %SYSCONFIG%", replace = true, rpatterns = "%SYSCONFIG%", rvalues = "BATTMANSYS.SYSCONFIG", concurrency = "CONCUR_UPDATABLE") })
public class ServiceConfigCustom extends JPanel implements GuiUnit, ActionListener {

	// Ten columns in the same order the row converter fills each row. getColumnIndex lookups in
	// the editor, delete and print code find columns by these keys, such as CFSERVICEID, so
	// renaming a key breaks them. Headers are looked up once, when the class is initialised.
	public static final ColumnDef[] COLUMN_DEFS = {
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CFROWSTATE"),
					"CFROWSTATE", true),
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CREATED"), "CREATED",
					true),
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CFSERVICEID"),
					"CFSERVICEID", true),
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CFQUALIFIER"),
					"CFQUALIFIER", true),
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CFKEY"), "CFKEY",
					true),
			new ColumnDef(BattmanApplication.getText(ServiceConfigCustom.class, "COLUMN_CFVALUE"), "CFVALUE",
					true),
			new ColumnDef("",
					"CFCREATED", false),
			new ColumnDef("",
					"CFCRUSER", false),
			new ColumnDef("",
					"CFCHANGED", false),
			new ColumnDef("",
					"CFCHUSER", false) };

	// Set only through setComponents and may stay null; refresh checks for null, but the timed
	// messages after delete, restore and update call it directly.
	protected StatusBar statusBar = null;
	// Matched by identity in actionPerformed to start the update flow.
	protected AbstractButton buttonUpdate = null;
	// Matched by identity in actionPerformed to start the restore flow.
	protected AbstractButton buttonRestore = null;
	// Set by setConnector. setupLoaders, deleteSelection, print, restoreDefaults and
	// updateDefaults all read it.
	protected DatabaseConnector dbConnector = null;
	// True when the session access level is "USER_RO". refresh then leaves the table disabled, and
	// the View button replaces Edit as the default.
	protected boolean readOnly = false;

	/**
	 * Creates new form ServiceConfigCustom
	 */
	@Translations(entries = {
			@I18nEntryAnnotation(key = "DIALOG_TITLE", text = "Service Configuration Dialog"),
			@I18nEntryAnnotation(key = "BUTTON_CLOSE", text = "Close"),
			@I18nEntryAnnotation(key = "BUTTON_UPDATE", text = "Update"),
			@I18nEntryAnnotation(key = "BUTTON_RESTORE", text = "Restore Defaults"),
			// Table definitions
			@I18nEntryAnnotation(key = "TABLE_TITLE", text = "Service Configuration"),
			// Column headers
			@I18nEntryAnnotation(key = "COLUMN_CFROWSTATE", text = "St"),
			@I18nEntryAnnotation(key = "COLUMN_CREATED", text = "Created"),
			@I18nEntryAnnotation(key = "COLUMN_CFSERVICEID", text = "Service ID"),
			@I18nEntryAnnotation(key = "COLUMN_CFQUALIFIER", text = "Service Qualifier"),
			@I18nEntryAnnotation(key = "COLUMN_CFKEY", text = "Key"),
			@I18nEntryAnnotation(key = "COLUMN_CFVALUE", text = "Value"),
			@I18nEntryAnnotation(key = "TOOLTIP_EDIT", text = "Edit the selected keys"),
			@I18nEntryAnnotation(key = "TOOLTIP_VIEW", text = "View the selected keys (read-only)"),
			@I18nEntryAnnotation(key = "TOOLTIP_DELETE", text = "Delete the selected keys (final delete)"),
			@I18nEntryAnnotation(key = "TOOLTIP_REFRESH", text = "Refresh the key list"),
			@I18nEntryAnnotation(key = "TOOLTIP_PRINT", text = "Print the key list, press arrow to choose orientation"),
			@I18nEntryAnnotation(key = "TOOLTIP_UPDATE", text = "Add new keys and values, existing keys are kept"),
			@I18nEntryAnnotation(key = "TOOLTIP_RESTORE", text = "Restore the default keys and values"),
			// Popup menu contents
			@I18nEntryAnnotation(key = "POPUP_EDIT", text = "Edit..."),
			@I18nEntryAnnotation(key = "POPUP_VIEW", text = "View..."),
			@I18nEntryAnnotation(key = "POPUP_DELETE", text = "Delete..."),
			@I18nEntryAnnotation(key = "POPUP_REFRESH", text = "Refresh List"),
			@I18nEntryAnnotation(key = "POPUP_PRINT", text = "Print..."),
			@I18nEntryAnnotation(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
			@I18nEntryAnnotation(key = "SUCCESS_DELETED", text = "Successfully deleted %count% key(s)"),
			@I18nEntryAnnotation(key = "ASK_DELETE", text = "<html>Shall the key dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@I18nEntryAnnotation(key = "BUTTON_DELETE", text = "Delete"),
			@I18nEntryAnnotation(key = "BUTTON_DELETE_KEEP", text = "Keep"),
			@I18nEntryAnnotation(key = "HINT_SAVED", text = "Users must reconnect to get the new service configuration effective"),
			@I18nEntryAnnotation(key = "PRINT_TITLE", text = "Service Configuration [%database%]"),
			@I18nEntryAnnotation(key = "PRINT_SEARCH", text = "searching for"),
			@I18nEntryAnnotation(key = "PRINT_FILTER", text = "filtering"),
			@I18nEntryAnnotation(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
			@I18nEntryAnnotation(key = "RESTORE_DATA", text = "Restore Now"),
			@I18nEntryAnnotation(key = "RESTORE_DATA_MESSAGE", text = "<html>All existing keys and values will to be deleted.<br>Do you want to restore the defaults now?</html>"),
			@I18nEntryAnnotation(key = "UPDATE_DATA", text = "Update Now"),
			@I18nEntryAnnotation(key = "UPDATE_DATA_MESSAGE", text = "<html>New keys and values will to be added.<br>Do you want to update the defaults now?</html>"),
			@I18nEntryAnnotation(key = "MESSAGE_RESTORE_OK", text = "Default keys and values have been restored"),
			@I18nEntryAnnotation(key = "MESSAGE_RESTORE_FAILED", text = "Sorry, the restore could not be completed"),
			@I18nEntryAnnotation(key = "MESSAGE_UPDATE_OK", text = "Keys and values are up-to-date now"),
			@I18nEntryAnnotation(key = "MESSAGE_UPDATE_FAILED", text = "Sorry, the update could not be completed") })
	public ServiceConfigCustom() {
		// Must run first, because it creates tablePanel, which every following line uses.
		initComponents();
		// only get text and icons at runtime but not at design time
		if (Beans.isDesignTime()) {
			// In a GUI designer only the empty table is built; no texts, icons or actions are
			// loaded.
			return;
		}
		BattmanApplication.countTexts(this, getClass());

		this.tablePanel.setTitle(BattmanApplication.getText(ServiceConfigCustom.class, "TABLE_TITLE"));
		ImageIcon icon = (ImageIcon) ResourceCache.getInstance()
				.request(CoreConstants.ICON_WINDOW_GEAR.toString());
		this.tablePanel.setIcon(BalloonTips.scaleIcon(icon, 24));

		// The action names Edit, View, Delete and Refresh match the commands actionPerformed
		// handles. Print offers an orientation menu, with "printLandscape" as its default command.
		// Only the three row actions carry the "+" selection rule.
		this.tablePanel.getToolBar().setActions(new TableAction[] {
				new TableAction("Edit",
						BattmanApplication.getText(getClass(), "TOOLTIP_EDIT"),
						BattmanApplication.getText(getClass(), "POPUP_EDIT")).setSelectionRule("+"),
				new TableAction("View",
						BattmanApplication.getText(getClass(), "TOOLTIP_VIEW"),
						BattmanApplication.getText(getClass(), "POPUP_VIEW")).setSelectionRule("+"),
				new TableAction("Separator"),
				new TableAction("Delete",
						BattmanApplication.getText(getClass(), "TOOLTIP_DELETE"),
						BattmanApplication.getText(getClass(), "POPUP_DELETE")).setSelectionRule("+"),
				new TableAction("Separator"),
				new TableAction("Refresh",
						BattmanApplication.getText(getClass(), "TOOLTIP_REFRESH"),
						BattmanApplication.getText(getClass(), "POPUP_REFRESH")),
				new TableAction("Print",
						BattmanApplication.getText(getClass(), "TOOLTIP_PRINT"), null,
						BattmanApplication.getText(getClass(), "POPUP_PRINT"),
						PrintOrientationMenu.create(this.tablePanel), "printLandscape",
						"always") });

		// The converter fills cells in the order of COLUMN_DEFS, so the same array must define the
		// columns.
		this.tablePanel.setColumns(COLUMN_DEFS);
		this.tablePanel.setMultiSelection(true);
		this.tablePanel.setSortable(false);
		// A renderer for the row-state column only; other columns keep the panel's default
		// rendering.
		RowStateRenderer stateRenderer = new RowStateRenderer();
		this.tablePanel.setColumnRenderer("CFROWSTATE", stateRenderer);
		// Fifteen rows per page; print reports the pager's first and last row of this page.
		this.tablePanel.getPager().setPageSize(15);

		this.tablePanel.setClusterSelection(false);
	}

	// Registers this panel as listener on both buttons so actionPerformed can match them by
	// source. Calling it twice adds the listener twice, and one click would then start two
	// confirmation dialogs.
	public void setComponents(StatusBar statusBar, AbstractButton buttonUpdate,
			AbstractButton buttonRestore) {
		this.statusBar = statusBar;
		this.buttonUpdate = buttonUpdate;
		this.buttonUpdate.addActionListener(this);
		this.buttonRestore = buttonRestore;
		this.buttonRestore.addActionListener(this);
	}

	/**
	 * Set the connector
	 */
	public void setConnector(DatabaseConnector dbConnector) {
		// The access level is read once per call. Calling this again with another connector
		// updates readOnly and the default button, but setupLoaders does not rebuild an existing
		// loader.
		this.dbConnector = dbConnector;
		JButton buttonPrimary = (JButton) this.tablePanel.getToolBar().getButton("Edit");
		this.readOnly = "USER_RO"
				.equals(((BattManDatabaseManager) dbConnector.getDatabaseManager()).getSessionAccessLevel(dbConnector));
		if (this.readOnly) {
			// Read-only sessions get View as the button that activates by default, so no edit
			// dialog opens.
			buttonPrimary = (JButton) this.tablePanel.getToolBar().getButton("View");
		}
		this.tablePanel.setDefaultButton(buttonPrimary);

		// Builds the loader on the first connected call; later calls do nothing here.
		setupLoaders();
	}

	public DatabaseConnector getConnector() {
		return this.dbConnector;
	}

	/**
	 * Setup the loaders for the data and for the count
	 */
	protected void setupLoaders() {

		// Without a connection no loader is built and tablePanel.getLoader() stays null. Each
		// refresh calls this again, so the loader is created once the connector is connected.
		if (!dbConnector.isConnected()) {
			return;
		}
		
		// The loader is created only once. It keeps the connector given at this point, while both
		// SQL providers read the dbConnector field every time they run.
		if (this.tablePanel.getLoader() == null) {
            // Called on every load, so a change of the row-state filter takes effect at the next
            // refresh without rebuilding the loader.
            SQLProvider dataProvider = () -> {
                String rowTypes = ServiceConfigCustom.this.tablePanel.getRowStates();
                String stmt = BattmanApplication.getDatabaseValue(ServiceConfigCustom.class,
                        "DATA_QUERY", ServiceConfigCustom.this.dbConnector, true)
                        .replaceAll("(%rowstates%)", rowTypes);
                // No extra constraints are used, so the placeholder is removed entirely.
                stmt = stmt.replaceAll("(%constraints%)", "");
                return stmt;
            };
			// Builds the matching count statement with the same row-state substitution, so the
			// pager's total agrees with the data query.
			SQLProvider countProvider = (() -> {
				String rowTypes = tablePanel.getRowStates();
				String stmt = BattmanApplication.getDatabaseValue(ServiceConfigCustom.class,
						"COUNT_QUERY", dbConnector, true).replaceAll("(%rowstates%)", rowTypes);
				stmt = stmt.replaceAll("(%constraints%)", "");
				return stmt;
			});
			TableLoader loader = new DatabaseTableLoader(this.dbConnector, countProvider,
					dataProvider);
			// Turns one result row of DATA_QUERY into a table row. For example, source index 1, a
			// Timestamp, becomes formatted text in dest[1]. Source index 5, CFVALUE, is read fully
			// when it is a Clob and kept when it is a String. Anything else, including null,
			// becomes an empty string.
			loader.setRowConverter((Object[] dataObjects) -> {
                int colIdx = 0;
                int idx = 0;
                Object[] dest = new Object[ServiceConfigCustom.COLUMN_DEFS.length];
                dest[colIdx++] = dataObjects[idx++]; // CFROWSTATE
                Timestamp created = (Timestamp) dataObjects[idx++]; // CFCREATED
                // The creation time is shown through the same formatter as MeasurementTab, as text
                // rather than a Timestamp.
                dest[colIdx++] = MeasurementTab.FORMAT_CREATED.format(Long.valueOf(created.getTime()));
                dest[colIdx++] = dataObjects[idx++]; // CFSERVICEID
                dest[colIdx++] = dataObjects[idx++]; // CFQUALIFIER
                dest[colIdx++] = dataObjects[idx++]; // CFKEY
                Object value = dataObjects[idx++]; // CFVALUE
                try {
                    if (value instanceof Clob) {
                        // fetch the CLOB
                        dest[colIdx++] = new String(StreamUtils.readFully(((Clob) value).getCharacterStream()));
                    } else if (value instanceof String) {
                        // simple string
                        dest[colIdx++] = value;
                    } else {
                        // unlikely case
                        dest[colIdx++] = "";
                    }
                } catch (Exception ex) {
                    BattmanApplication.logException(ex);
                }
                // The raw CFCREATED value from the second occurrence in the query fills the hidden
                // column, next to the formatted one at dest[1].
                dest[colIdx++] = dataObjects[idx++]; // CFCREATED
                dest[colIdx++] = dataObjects[idx++]; // CFCRUSER
                dest[colIdx++] = dataObjects[idx++]; // CFCHANGED
                dest[colIdx++] = dataObjects[idx++]; // CFCHUSER
                return dest;
            });
			this.tablePanel.setLoader(loader, null, null, false);
		}
	}

	@Override
	public void configureUnit(String aUnitName, Configuration theConfiguration) {
		// Table settings are restored before the first refresh, so the saved row-state filter
		// already applies to the first query.
		this.tablePanel.configureUnit(aUnitName, theConfiguration);
		refresh();

		// register for changes
		this.tablePanel.getRowStateFilter().addActionListener(this);
		this.tablePanel.getRowStateFilter().registerUnit(this);
	}

	@Override
	public void storeUnit(String aUnitName, Configuration theConfiguration) {
		this.tablePanel.storeUnit(aUnitName, theConfiguration);
	}

	@Override
	public void unitRegistered(UnitComponent aUnitComp, String aUnitName) {
	}

	@Override
	public void unitUnregistered(UnitComponent aUnitComp, String aUnitName) {
	}

	public void refresh() {
		refresh(null);
	}

	// doWhenDone runs on the event thread after the load finishes. When load returns null, no
	// thread is started and doWhenDone is never called, so the success messages passed in by
	// callers are not shown.
	public void refresh(Runnable doWhenDone) {
		setupLoaders();
		this.tablePanel.clearData();
		// Defaults to true when the key is not configured; the value decides whether the panel
		// keeps its scroll position and UI state across the reload.
		boolean keepUI = (Boolean) CommonsConfig.getValue("GUIUnitScrollRestore",
				true);
		BackgroundWorker b = this.tablePanel.load(keepUI);
		if (b != null) {
			// start a thread to reset the status bar when the load is done
			new Thread(() -> {
				// Waits on a separate thread so the event thread is not blocked while the load
				// runs.
				b.join();
				// enable the UI in the event thread
				SwingUtilities.invokeLater(() -> {
					try {
						// The table is enabled again only for sessions that are not read-only.
						ServiceConfigCustom.this.tablePanel.setEnabled(!ServiceConfigCustom.this.readOnly);
						if (ServiceConfigCustom.this.statusBar != null) {
							ServiceConfigCustom.this.statusBar.setMessage((String) null);
						}
					} catch (Exception e) {
						BattmanApplication.logException(e);
					} finally {
						// Runs in finally, so the caller's message still appears when enabling the
						// table throws.
						if (doWhenDone != null) {
							doWhenDone.run();
						}
					}
				});
			}, "[battman] Service Config Refresher").start();
		}
	}

	/**
	 * Shows the service configuration dialog for the given connection.
	 *
	 * @param dbConnector the database connection
	 */
	public static void showServiceConfigDialog(DatabaseConnector dbConnector) {
		BattmanApplication application = BattmanApplication.getInstance();
		DialogFactory factory = DialogFactory.getInstance();
		// Checked before request, because on the first call the unit is registered and not
		// refreshed.
		boolean hasInstance = factory.hasSharedInstance(DialogFactory.SERVICE_CONFIG_CUSTOM_KEY);
		final CustomDialog cd = (CustomDialog) factory.request(DialogFactory.SERVICE_CONFIG_CUSTOM_KEY);
		final ServiceConfigCustom gui = (ServiceConfigCustom) cd.getMainComponent();
		// Computed again here from the session access level and passed to the table panel.
		// setConnector keeps its own copy in the readOnly field.
		boolean readOnly = "USER_RO"
				.equals(((BattManDatabaseManager) dbConnector.getDatabaseManager())
						.getSessionAccessLevel(dbConnector));
		gui.setConnector(dbConnector);
		gui.getTablePanel().setReadOnly(readOnly);
		String UNIT_NAME = "ServiceConfigCustom";
		if (!hasInstance) {
			BattmanApplication.registerUnit(UNIT_NAME, cd);
		} else {
			// refresh after connect
			gui.refresh();
		}

		// A visible dialog is only brought to the front, not executed again.
		if (!cd.isVisible()) {
			cd.execute();
		}
		cd.toFront();
		BattManSessionData sd = ((BattManSessionData) dbConnector.getSessionData());
		// Session data can be null, in which case the changelog configuration is not reloaded.
		if (sd != null) {
			// Copies the current service configuration into the session's changelog settings after
			// the dialog has been shown.
			sd.setChangelogConfig(ServiceConfigUtils.loadServiceConfig(dbConnector));
		}
		try {
			// Saves the table settings under the same unit name used for registration. A failure
			// is only logged, so the dialog stays usable.
			gui.storeUnit(UNIT_NAME, application.getSettings().getConfiguration());
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
	}

	private void startEditor(String actionCommand) {
		// Each selected row is an object array indexed like COLUMN_DEFS, so columns are found
		// through getColumnIndex.
		Object[][] selections = this.tablePanel.getSelectedRows();
		ServiceConfigEntry[] entries = new ServiceConfigEntry[selections.length];
		for (int index = 0; index < selections.length; index++) {
			Object[] oa = selections[index];
			String servicePtr = String.valueOf(oa[this.tablePanel.getColumnIndex("CFSERVICEID")]);
			String instancePtr = String.valueOf(oa[this.tablePanel.getColumnIndex("CFQUALIFIER")]);
			String keyPtr = String.valueOf(oa[this.tablePanel.getColumnIndex("CFKEY")]);
			// The fourth constructor argument is the setting type that ChangelogSettings reports
			// for the key, not the stored value.
			String valuePtr = ChangelogSettings.getSettingType(keyPtr);
			entries[index] = new ServiceConfigEntry(servicePtr, instancePtr, keyPtr, valuePtr);
		}
		// determine the action
		int action = 2;
		if (actionCommand.equals("View")) {
			action = 4;
		}
		// An empty selection returns here after building an empty array, so no editor opens.
		if (entries.length == 0) {
			return;
		}
		String searchString = null;
		// The search text is passed only while a search is active; otherwise the editor receives
		// null.
		if (this.tablePanel.isSearchActive()) {
			searchString = this.tablePanel.getSearchText();
		}
		Vector dirtyFlags = ServiceConfigUtils.editServiceConfigDatasets(entries,
				action, searchString);
		// Reloads only when the editor reports at least one changed dataset; null or an empty
		// vector means nothing changed.
		if (dirtyFlags != null && !dirtyFlags.isEmpty()) {
			// some datasets have been updated, refresh now
			refresh();
		}
	}

	/**
	 * Delete the selected datasets
	 */
	protected void deleteSelection() {
		// Asks first. The dialog is registered as a unit only while it is shown and removed again
		// right after execute returns.
		ChoiceDialog cd = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
		cd.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));
		cd.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().attachMenu((JDialog) cd);
		cd.setSize(new Dimension(440, 180));
		cd.setHelpID(CommonsConfig.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		// add the buttons and give them names

		JButton buttonYes = cd.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE"));
		buttonYes.setName("BUTTON_DELETE");
		JButton buttonNo = cd.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP"));
		buttonNo.setName("BUTTON_DELETE_KEEP");
		JButton buttonCancel = cd.addButton(2);
		buttonCancel.setName("BUTTON_CANCEL");
		// Sets the default to button index 1, the second button added, so Enter does not pick the
		// first button, Delete.
		cd.setDefaultButton(1);
		String uName = "DeleteServiceConfigDialog";
		BattmanApplication.registerUnit(uName, cd);
		int answer = cd.execute();
		BattmanApplication.removeUnit(uName);
		// Any answer other than 0 returns before any database work is done.
		if (answer != 0) {
			return;
		}
		// The user is asked first, and only then is the connection checked; a disconnected
		// connector deletes nothing and shows no message.
		if (!this.dbConnector.isConnected()) {
			return; // Nothing to delete
		}

		// Get a connection from the pool

		Connection connection = null;
		// A failure to get a pooled connection is ignored here, and connection stays null.
		try {
			connection = this.dbConnector.getConnectionFromPool();
		} catch (Exception ignoreIt) {
		}
		ResultSet results = null;
		int count = 0;
		boolean success = true;
		boolean autoCommit = true;
		try {
			// The value returned here is kept in autoCommit and passed back to finishTransaction.
			// A failure to start the transaction releases the connection and ends the delete
			// without a message.
			autoCommit = DBUtils.startTransaction(connection);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			DBUtils.releaseConnectionFromPool(this.dbConnector, connection);
			return; // Bad luck
		}

		// Bound to the application's database manager at this point and called once for each
		// deleted row.
		ChangelogDeleteProcessor del = BattmanApplication.getInstance().getDatabaseManager()::logDelete;
		try {
			// The WHERE clause lists one primary-key condition per selected row, joined with "or".
			// For example, rows (database, Default, k1) and (database, Default, k'2) give
			// (CFSERVICEID='database' and CFQUALIFIER='Default' and CFKEY='k1') or
			// (CFSERVICEID='database' and CFQUALIFIER='Default' and CFKEY='k''2').
			TextJoiner compositeKey = new TextJoiner(" or ");
			// the selection is identified by the primary key
			Object[][] selections = this.tablePanel.getSelectedRows();
			// count is the number of selected rows, not the number of rows the query actually
			// deletes, and it feeds the success message.
			count = selections.length;
			for (Object[] selection : selections) {
				// quotes are doubled to keep the values inside the SQL literals
				String serviceID = String.valueOf(selection[this.tablePanel.getColumnIndex("CFSERVICEID")])
						.replace("'", "''");
				String qualifier = String.valueOf(selection[this.tablePanel.getColumnIndex("CFQUALIFIER")])
						.replace("'", "''");
				String ikKey = String.valueOf(selection[this.tablePanel.getColumnIndex("CFKEY")])
						.replace("'", "''");
				String c = "(CFSERVICEID='" + serviceID + "' and CFQUALIFIER='" + qualifier + "' and CFKEY='"
						+ ikKey + "')";
				compositeKey.add(c);
			}
			String stmt = BattmanApplication.getDatabaseValue(ServiceConfigCustom.class, "SELECT_FOR_DELETE",
					this.dbConnector, true).replaceAll("(%pks%)", compositeKey.toString());
			// The result set must be updatable, because rows are removed through deleteRow and not
			// through a DELETE statement.
			results = DBUtils.executeQuery(connection, stmt, ResultSet.CONCUR_UPDATABLE);
			while (results.next()) {
				List<ImmutablePair<String, String>> exclude = new ArrayList<>();
				// exclude the value, a checksum placeholder is logged instead
				char[] o = this.dbConnector.getCharacters(results, "CFVALUE");
				String newValue = o != null ? new String(o) : null;
				ImmutablePair<String, String> exVal = new ImmutablePair<>("CFVALUE",
						ChangelogUtils.calculateChecksumPlaceholder(newValue));
				exclude.add(exVal);
				// The row's other columns are collected while the cursor still points at it. After
				// deleteRow the current row's data can no longer be read, so this must come first.
				JDBCConfiguration tuple = ChangelogUtils.convertTupleDataNoLOBs(results, this.dbConnector, exclude);
				results.deleteRow();
				// The changelog entry is written inside the same transaction, so it is committed
				// or rolled back together with the delete.
				del.createDELETEChangelog(this.dbConnector, "SYSCONFIG", tuple, null);
			}
			DBUtils.closeRSAndStatement(results);
		} catch (Exception e) {
			// Any failure while building, querying, deleting or logging reaches finishTransaction
			// as success false.
			success = false;
		} finally {
			try {
				// A failure while finishing the transaction also counts as a failed delete.
				DBUtils.finishTransaction(connection, success, autoCommit);
			} catch (Exception e) {
				success = false;
			}
		}
		// Released only after the transaction is finished, whatever the outcome.
		DBUtils.releaseConnectionFromPool(this.dbConnector, connection);
		if (success) {
			final String finalTextMessage = BattmanApplication.getTextReplaced(getClass(),
					"SUCCESS_DELETED", new String[] { "(%count%)" }, new String[] { String.valueOf(count) });
			// The success message waits for the reload, so it appears together with the updated
			// list.
			refresh(() -> {
				ServiceConfigCustom.this.statusBar.showTimedMessage(finalTextMessage, StatusLevel.INFO, 5000);
			});

		} else {
			// Errors go to the main window's docking status bar rather than this panel's statusBar
			// field.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar()
					.showMessage(BattmanApplication.getText(getClass(), "ERROR_DELETED"), StatusLevel.ERROR);
		}
	}

	/**
	 *
	 * @param cmd the print command, portrait or landscape
	 */
	private void print(String cmd) {
		BattmanApplication application = BattmanApplication.getInstance();
		ApplicationSettings settings = application.getSettings();
		PrintingManager printingManager = application.getPrintingManager();
		DeployInfo deploy = application.getDeployInfo();
		BattManDatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();
		DatabaseConnection dbConnection = this.dbConnector.getDatabaseManager()
				.getDatabaseConnection(this.dbConnector);
		// Any command other than "printPortrait" prints in landscape with orientation 2.
		boolean isVertical = cmd.equals("printPortrait");
		int orient = 1; // portrait
		if (!isVertical) {
			orient = 2;
		}
		// Preview, PDF opening, scale and paper size come from the printing options unit, with
		// defaults true, true, 100 and 6 when unset.
		boolean showPreview = PrintingUnit.getShowPreview("OptionsPrinting",
				settings.getConfiguration(), true);
		boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting",
				settings.getConfiguration(), true);
		int scale = PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(),
				100);
		// The percentage from the printing options is converted to the float scale the report
		// factory expects.
		float scaleVal = PrintingUtils.toFloatScale(scale);
		String font = deploy.getPrintFont();
		int paperSize = PrintingUnit.getPaperSize("OptionsPrinting",
				settings.getConfiguration(),
				6);
		// The print title includes the connection name, and "?" is passed for getName to use when
		// there is none.
		String headerText = BattmanApplication.getTextReplaced(getClass(), "PRINT_TITLE", new String[] {
				"(%database%)" },
				new String[] { dbConnection.getName("?") });
		int totalRows = this.tablePanel.getPager().getTotalRows();
		// For an empty table the first row is printed as 0, whatever the pager reports.
		int firstRow = totalRows == 0 ? 0 : this.tablePanel.getPager().getFirstRow();
		int lastRow = this.tablePanel.getPager().getLastRow();
		// With the default text and a pager at rows 16 to 30 of 40, the subject reads "Items
		// 16...30 of 40".
		String subject = BattmanApplication.getTextReplaced(getClass(),
				"PRINT_ITEMS", new String[] { "(%from%)", "(%to%)", "(%total%)" },
				new String[] { String.valueOf(firstRow), String.valueOf(lastRow),
						String.valueOf(totalRows) });
		// A search takes precedence; filter text is added only when no search is active, and never
		// both.
		if (this.tablePanel.isSearchActive()) {
			// add search string information
			subject += " (" + BattmanApplication.getText(getClass(), "PRINT_SEARCH") + " \""
					+ this.tablePanel.getSearchText() + "\")";
		} else if (this.tablePanel.isFilterActive()) {
			// add filter information
			subject += " (" + BattmanApplication.getText(getClass(), "PRINT_FILTER") + " \""
					+ this.tablePanel.getFilterText() + "\")";
		}
		String hostUser = manager.getSessionUserLogin(this.dbConnector);
		String progVendor = deploy.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		String iconUrl = MainWindow.batteryIconUrl.toString();
		BufferedImage appIcon = BalloonTips.toBufferedImage(ResourceCache.getImage(iconUrl));
		String footer = deploy.getFooter();
		// The report is built from the table panel itself, so it prints the rows the panel
		// currently holds.
		ReportUnit aUnit = ReportFactory.createTableReport(this.tablePanel,
				(byte) orient, scaleVal, font, paperSize,
				headerText, subject,
				hostUser,
				appIcon, progVendor, footer, true, false, null, null, null,
				3, null, null, true);
		// check for the printer to be available
		String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting",
				settings.getConfiguration(), "");
		// A blank or whitespace-only printer name is treated as no printer.
		printerName = printerName != null && printerName.trim().isEmpty() ? null : printerName;
		boolean available = printerName != null ? PrintingManager
				.isPrinterAvailable(printerName, true) : false;

		// A printer is passed only when one is named and reported available; otherwise processAuto
		// receives null.
		printingManager.processAuto(false,
				printerName != null && available ? PrintingManager.findPrinter(printerName) : null,
				application.getMainWindow(), application.getMainWindow().getDockingManager(), aUnit, showPreview,
				openPDF);

	}

	// Returns null when the user cancels, false when deleting or recreating fails, and true when
	// the defaults were recreated. actionPerformed relies on all three results.
	private Boolean restoreDefaults() {
		ChoiceDialog cd = ChoiceDialog.createWarningDialog(this);
		JButton button = cd.addButton(3);
		button.setText(BattmanApplication.getText(getClass(), "RESTORE_DATA"));
		button.setName("BUTTON_YES");
		button = cd.addButton(2);
		button.setName("BUTTON_CANCEL");
		String text = BattmanApplication.getText(getClass(), "RESTORE_DATA_MESSAGE");
		cd.setDefaultButton(1);
		cd.setMessageText(text);
		String uName = "RestoreServiceConfig";
		BattmanApplication.registerUnit(uName, cd);
		int answer = cd.execute();
		BattmanApplication.removeUnit(uName);
		// Any answer other than 0 means cancel, and no database work is done.
		if (answer != 0) {
			return null;
		}
		Connection connection = null;
		ResultSet results = null;
		boolean success = false;
		ChangelogDeleteProcessor del = BattmanApplication.getInstance().getDatabaseManager()::logDelete;
		try {
			connection = this.dbConnector.getConnectionFromPool();
			String stmt = BattmanApplication.getDatabaseValue(getClass(), "SELECT_FOR_DELETE_ALL", this.dbConnector,
					true);
			// Selects every row of the table for removal through the updatable result set.
			results = DBUtils.executeQuery(connection, stmt, ResultSet.CONCUR_UPDATABLE);
			// Works like the selection delete: value replaced by a checksum placeholder, tuple
			// read before deleteRow, then one changelog entry per row.
			while (results.next()) {
				List<ImmutablePair<String, String>> exclude = new ArrayList<>();
				// exclude the value, a checksum placeholder is logged instead
				char[] o = this.dbConnector.getCharacters(results, "CFVALUE");
				String newValue = o != null ? new String(o) : null;
				ImmutablePair<String, String> exVal = new ImmutablePair<>("CFVALUE",
						ChangelogUtils.calculateChecksumPlaceholder(newValue));
				exclude.add(exVal);
				JDBCConfiguration tuple = ChangelogUtils.convertTupleDataNoLOBs(results, this.dbConnector, exclude);
				results.deleteRow();
				del.createDELETEChangelog(this.dbConnector, "SYSCONFIG", tuple, null);
			}
			DBUtils.closeRSAndStatement(results);
			// all keys deleted, create the defaults
			success = ServiceConfigUtils.createDefaultKeysAndValues(this.dbConnector);
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			// The pooled connection is released even when deleting or creating fails.
			DBUtils.releaseConnectionFromPool(this.dbConnector, connection);
		}
		return success;
	}

	// Uses the same three results as restoreDefaults: null for cancel, then the result of
	// updateKeysAndValues. The confirmation text says existing keys are kept and new ones added.
	private Boolean updateDefaults() {
		ChoiceDialog cd = ChoiceDialog.createWarningDialog(this);
		JButton button = cd.addButton(3);
		button.setText(BattmanApplication.getText(getClass(), "UPDATE_DATA"));
		button.setName("BUTTON_YES");
		button = cd.addButton(2);
		button.setName("BUTTON_CANCEL");
		String text = BattmanApplication.getText(getClass(), "UPDATE_DATA_MESSAGE");
		cd.setDefaultButton(1);
		cd.setMessageText(text);
		String uName = "UpdateServiceConfig";
		BattmanApplication.registerUnit(uName, cd);
		int answer = cd.execute();
		BattmanApplication.removeUnit(uName);
		if (answer != 0) {
			return null;
		}
		Connection connection = null;
		boolean success = false;
		try {
			connection = this.dbConnector.getConnectionFromPool();
			// updateKeysAndValues receives the connector, not the pooled connection taken on the
			// line above.
			success = ServiceConfigUtils.updateKeysAndValues(this.dbConnector);
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.releaseConnectionFromPool(this.dbConnector, connection);
		}
		return success;
	}

	public TablePanel getTablePanel() {
		return this.tablePanel;
	}

	private void initComponents() {
		this.tablePanel = new TablePanel();
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		// One cell that fills both ways, so the table panel takes the whole panel.
		setLayout(new TableLayout(new double[][] {
				// Columns
				{ TableLayout.FILL },
				// Rows
				{ TableLayout.FILL } }));
		this.tablePanel.setName("tablePanel");
		add(this.tablePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Deferred so the handler runs after the current event finishes, which lets the
		// confirmation dialogs open outside the button's own event. Commands are checked before
		// sources, so a source that sends one of these commands is handled by its command.
		SwingUtilities.invokeLater(() -> {
			String cmd = e.getActionCommand();
			Object source = e.getSource();
			if (cmd.equals("Edit") || cmd.equals("View")) {
				startEditor(cmd);
			} else if (cmd.equals("Delete")) {
				deleteSelection();
			} else if (cmd.equals("Refresh")) {
				refresh();
			} else if (cmd.equals("printPortrait") || cmd.equals("printLandscape")) {
				print(cmd);
			} else if (source == this.tablePanel.getRowStateFilter()) {
				refresh();
			} else if (source == this.buttonRestore) {
				Boolean result = restoreDefaults();
				// A null result means the user cancelled, and no message is shown.
				if (result != null) {
					if (result) {
						final String textMessage = BattmanApplication.getText(ServiceConfigCustom.class, "MESSAGE_RESTORE_OK");
						// On success the info message waits for the reload to finish and stays for
						// 5 seconds.
						refresh(() -> {
                            ServiceConfigCustom.this.statusBar.showTimedMessage(textMessage, StatusLevel.INFO, 5000);
                        });
					} else {
						final String textMessage = BattmanApplication.getText(ServiceConfigCustom.class, "MESSAGE_RESTORE_FAILED");
						// On failure the error is shown at once for 10 seconds, and the list is
						// not reloaded.
						this.statusBar.showTimedMessage(textMessage, StatusLevel.ERROR, 10000);
					}
				}
			} else if (source == this.buttonUpdate) {
				Boolean result = updateDefaults();
				if (result != null) {
					if (result) {
						final String textMessage = BattmanApplication.getText(ServiceConfigCustom.class, "MESSAGE_UPDATE_OK");
						refresh(() -> {
                            ServiceConfigCustom.this.statusBar.showTimedMessage(textMessage, StatusLevel.INFO, 5000);
                        });
					} else {
						final String textMessage = BattmanApplication.getText(ServiceConfigCustom.class, "MESSAGE_UPDATE_FAILED");
						this.statusBar.showTimedMessage(textMessage, StatusLevel.ERROR, 10000);
					}
				}
			}
		});
	}

	// Declared last but created in initComponents, which the constructor calls before anything
	// reads it.
	private TablePanel tablePanel;
}
