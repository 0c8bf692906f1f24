/*
 * A Swing panel that lists batteries with stored waste-prevention results (rows whose PVRECHARGED
 * is set) and starts charge analyses for one database connection. The host calls setComponents to
 * hand over its status bar and Start/Reset buttons, then setConnector, which fills the connection
 * labels and installs the table loader through setupLoaders. configureUnit restores the
 * per-connection settings and triggers refresh, which loads the table in the background and
 * re-enables controls on the event thread. actionPerformed routes toolbar and button events,
 * starting an analysis task, a table reset or printing. The static analyzeFirstSession and
 * analyzeNewMXDATA read the same configuration keys that storeUnit writes, so the checkboxes saved
 * from this panel decide whether those automatic analyses run.
 */
package com.lf.battman.dialog;

import com.lf.battman.b.restore.RestoreBatteriesDialogs;
import com.lf.battman.charge.ChargeAnalyzer3;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.battman.docking.db.renderer.LifecyclePhaseRenderer;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.renderer.LinkAction;
import com.lf.commons.gui.link.LinkCellRenderer;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Language;
import com.lf.commons.i18n.TitledBorders;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.PrintMenu;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.loader.QueryLoader;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.table.renderer.TextRenderer;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.TablePrintFactory;
import com.lf.commons.task.TaskListener;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.UnitManager;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The row converter reads each result row by position, so the select list of DATA_QUERY must keep
 * the same column order as COLUMN_DEFS and the converter's steps. The coalesce calls take size,
 * voltage and capacity from the joined battery type when it has them and fall back to the
 * battery's own values. The %constraints% placeholder defaults to the same "PVRECHARGED is not
 * NULL" text that setupLoaders substitutes.
 */
@SQL({
	// This statement uses the same joins and constraint as DATA_QUERY and is handed to the
	// QueryLoader together with it. A change to the joins or filter of one statement needs the
	// same change in the other to keep them in step.
	@SQL.Statement(id = "COUNT_QUERY", value = "select count(*) from %MYBATTERY% left outer join %BATTERY% on BAID=MYBAID " + 
			"left outer join %VWLICURRENTPHASE% on LIMYID=MYID " + 
			"left outer join %PREVENTION% on PVMYID=MYID where %constraints% ", 
			replace = true, rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PREVENTION%,%constraints%", 
			rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PREVENTION,PVRECHARGED is not NULL"),
	@SQL.Statement(id = "DATA_QUERY", value = "select MYID,MYROWSTATE,MYNAME,PVRECHARGED,PVBATTCOUNT,PVBATTWEIGHT,LIPHASE,BANAME," + 
			"coalesce(BASIZE,MYSIZE) as MYSIZE,coalesce(BAVOLTAGE,MYVOLTAGE) as MYVOLTAGE,coalesce(BACAPACITY,MYCAPACITY) as MYCAPACITY," + 
			"MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER,MYCAPAUNIT,BACAPAUNIT,BAROWSTATE,PVCREATED from %MYBATTERY% " + 
			"left outer join %BATTERY% on BAID=MYBAID and BAROWSTATE in ('A', 'I') left outer join %VWLICURRENTPHASE% on LIMYID=MYID " + 
			"left outer join %PREVENTION% on PVMYID=MYID where %constraints% order by MYNAME asc", 
			replace = true, rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PREVENTION%,%constraints%", 
			rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PREVENTION,PVRECHARGED is not NULL")
})
public class WastePreventionCustom extends JPanel implements ConfigurableUnit, ActionListener {
	// Static and shared by every instance. It holds the connection ids for which
	// analyzeFirstSession has already started an analysis, so each connection gets at most one
	// such run while the class stays loaded. It stays null until the first run starts, and it is
	// only touched inside the synchronized static methods.
	public static Vector firstSessions = null;
	
	// The visible columns come first and the hidden ones carry audit, unit and state values that
	// renderers and the converter still read. BAROWSTATE, for example, drives the link renderer's
	// inactive check. The header texts are looked up once, when the class is initialised. Index
	// order here, the select order of DATA_QUERY and the converter's sequence must all agree.
	protected static final ColumnDefinition COLUMN_DEFS[] = {
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYID"), "MYID", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYROWSTATE"), "MYROWSTATE", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYNAME"), "MYNAME", true),
		new ColumnDefinition(BattmanApplication.getText(WastePreventionCustom.class, "COLUMN_PVRECHARGED"), "PVRECHARGED", true),
		new ColumnDefinition(BattmanApplication.getText(WastePreventionCustom.class, "COLUMN_PVBATTCOUNT"), "PVBATTCOUNT", true),
		new ColumnDefinition(BattmanApplication.getText(WastePreventionCustom.class, "COLUMN_PVBATTWEIGHT"), "PVBATTWEIGHT", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_LIPHASE"), "LIPHASE", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_BANAME"), "BANAME", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYSIZE"), "MYSIZE", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYVOLTAGE"), "MYVOLTAGE", true),
		new ColumnDefinition(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCAPACITY"), "MYCAPACITY", true),
		new ColumnDefinition("", "MYCREATED", false),
		new ColumnDefinition("", "MYCRUSER", false),
		new ColumnDefinition("", "MYCHANGED", false),
		new ColumnDefinition("", "MYCHUSER", false),
		new ColumnDefinition("", "MYCAPAUNIT", false),
		new ColumnDefinition("", "BACAPAUNIT", false),
		new ColumnDefinition("", "BAROWSTATE", false),
		new ColumnDefinition("", "PVCREATED", false)
	};
	
	// Set through setComponents and possibly null. refresh checks it before showing its hint.
	protected StatusBar statusBar = null;
	// Start and Reset are owned by the hosting dialog. This panel only listens to them and
	// switches them on or off according to readOnly and the table state.
	protected AbstractButton buttonStart = null;
	protected AbstractButton buttonReset = null;
	protected DatabaseConnector dbConnector = null;
	protected Vector types = null;
	// Derived in setConnector from the session access level. When true, the table and both buttons
	// are kept disabled, and a double-click opens View instead of Edit.
	protected boolean readOnly = false;
	
	// Lifecycle phase codes used when Start runs without the all-lifecycles option. configureUnit
	// replaces the default with the stored array, which can be null, and storeUnit writes it back
	// unchanged.
	protected String[] currentPhases = { "DEPLOYED" };
	// The task started by the Start button. The task's stop listener clears it after reporting the
	// outcome.
	protected BackgroundTask analyzer = null;
	
	private JPanel panelLeft;
	private JLabel labelLastRun_I18N;
	private JLabel labelLastRun;
	private JLabel labelConnection_I18N;
	private JLabel labelConnection;
	private JLabel labelDBHost_I18N;
	private JLabel labelDBHost;
	private JLabel labelDB_I18N;
	private JLabel labelDB;
	private JPanel panelRight;
	private JCheckBox checkBoxFirstSession_I18N;
	private JCheckBox checkBoxNewMXDATA_I18N;
	JRadioButton radioButtonAllLifecycles_I18N;
	private JRadioButton radioButtonLifecycles_I18N;
	JButton buttonLifecycles_I18N;
	private JLabel labelLifecycles;
	// The central table. Its loader, renderers, toolbar and saved unit state are all configured
	// through this field.
	TablePanel tablePanel;

	// The constructor stops right after building the components when running inside a GUI builder,
	// so design tools never reach the application texts, icons or table setup below. Several texts
	// come from the PrognosisCustom key set rather than this class.
	@Translations({
		@I18nEntryAnnotation(key = "DIALOG_TITLE", value = "Update Waste Prevention"),
		@I18nEntryAnnotation(key = "TABLE_TITLE", value = "My Batteries (Waste Prevention)"),
		@I18nEntryAnnotation(key = "PRINT_TITLE", value = "My Batteries (Waste Prevention) [%database%]"),
		@I18nEntryAnnotation(key = "COLUMN_PVRECHARGED", value = "Charged"),
		@I18nEntryAnnotation(key = "COLUMN_PVBATTCOUNT", value = "Count"),
		@I18nEntryAnnotation(key = "COLUMN_PVBATTWEIGHT", value = "Weight")
	})
	public WastePreventionCustom() {
		initComponents();
		
		if (Beans.isDesignTime()) return;
		
		BattmanApplication.countTexts(this, getClass());
		
		TitledBorders.setTitle(panelRight, BattmanApplication.getText(PrognosisCustom.class, "BORDER_TITLE"));
		tablePanel.setTitle(BattmanApplication.getText(WastePreventionCustom.class, "TABLE_TITLE"));
		
		ImageIcon ii = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_RECYCLE.toString());
		tablePanel.setIcon(BalloonTips.scaleIcon(ii, 24));
		
		// The toolbar offers only Refresh and Print. Print carries a PrintMenu with
		// "printLandscape" as its preset option, and the chosen option string later reaches
		// print() through actionPerformed.
		tablePanel.getToolBar().setActions(new ToolbarAction[] {
			new ToolbarAction("Refresh",
				BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_REFRESH"),
				BattmanApplication.getText(PrognosisCustom.class, "POPUP_REFRESH")
			), 
			new ToolbarAction("Print", 
				BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_PRINT"), null, 
				BattmanApplication.getText(PrognosisCustom.class, "POPUP_PRINT"), 
				PrintMenu.create(tablePanel), "printLandscape", "always")
		});
		
		// Columns are registered first because the renderers below are attached by column name.
		tablePanel.setColumns(COLUMN_DEFS);
		tablePanel.setSortingEnabled(true);
		tablePanel.setColumnControlVisible(false);
		
		RowStateRenderer mrr = new RowStateRenderer();
		tablePanel.setColumnRenderer("MYROWSTATE", mrr);
		
		LinkCellRenderer jhcl = new LinkCellRenderer();
		// Inactive batteries are shown differently
		jhcl.setInactiveCondition((c, r, col) -> {
			try {
				return String.valueOf(tablePanel.getColumnValue(r, "BAROWSTATE")).equals("I");
			} catch (Exception e) {
				BattmanApplication.logException(e);
				return false;
			}
		});		
		tablePanel.setColumnRenderer("BANAME", jhcl);
		
		tablePanel.setColumnRenderer("LIPHASE", new LifecyclePhaseRenderer(tablePanel));
		
		// One right-aligned renderer instance is shared by all numeric columns. The converter
		// turns their values into formatted strings, so the alignment comes from this renderer and
		// not from the value type.
		TextRenderer rr = new TextRenderer();
		rr.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setColumnRenderer("MYCAPACITY", rr);
		tablePanel.setColumnRenderer("MYVOLTAGE", rr);
		tablePanel.setColumnRenderer("PVRECHARGED", rr);
		tablePanel.setColumnRenderer("PVBATTCOUNT", rr);
		tablePanel.setColumnRenderer("PVBATTWEIGHT", rr);
		tablePanel.setColumnRenderer("MYID", rr);
		
		// Each toolbar page shows 15 rows.
		tablePanel.getToolBar().setPageSize(15);
		
		tablePanel.setAutoResize(false);
		
		buttonLifecycles_I18N.addActionListener(this);
		// Ties the enabled state of the Choose button to the phase-list radio button.
		BalloonTips.bindEnabled(radioButtonLifecycles_I18N, new Component[] { buttonLifecycles_I18N });
	}

	// Each call adds this panel as a listener again. Calling it twice with the same buttons would
	// make every click run twice.
	public void setComponents(StatusBar _statusBar, AbstractButton _buttonStart, AbstractButton _buttonReset) {
		statusBar = _statusBar;
		buttonStart = _buttonStart;
		buttonStart.addActionListener(this);
		buttonReset = _buttonReset;
		buttonReset.addActionListener(this);
	}

	// Must run before configureUnit, storeUnit and refresh, which all dereference dbConnector.
	// After storing the connector, it chooses the double-click target, fills the connection labels
	// and installs the loader.
	public void setConnector(DatabaseConnector _dbConnector) {
		dbConnector = _dbConnector;
		DatabaseConnection dbc = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		
		JButton jb = (JButton)tablePanel.getToolBar().getButton("Edit");
		
		// Only the exact level "USER_RO" makes the panel read-only. Any other value, including
		// null, leaves editing allowed.
		readOnly = "USER_RO".equals(((BattManDatabaseManager)dbConnector.getDatabaseManager()).getSessionAccessLevel(dbConnector));
		if (readOnly) {
			jb = (JButton)tablePanel.getToolBar().getButton("View");
		}
		tablePanel.setDoubleClickButton(jb);
		
		// An empty label lets the row converter fill in the last-run date from the first loaded
		// row.
		labelLastRun.setText("");
		labelConnection.setText(dbc.getName(""));
		labelDBHost.setText(dbConnector.getParamDatabaseHost());
		String prodV = dbConnector.getDatabaseProductName();
		if (prodV == null) prodV = "";
		String prodVer = dbConnector.getDatabaseProductVersion();
		if (prodVer == null) prodVer = "";
		// The product name is prefixed only when the version does not already start with it,
		// ignoring case. For example, name "PostgreSQL" with version "15.2" shows "PostgreSQL
		// 15.2", while version "PostgreSQL 15.2" is shown as is. A null name becomes empty, and
		// every string starts with the empty string, so only the version is shown.
		String fullVer = (!prodVer.toLowerCase().startsWith(prodV.toLowerCase())) ? (prodV + " " + prodVer) : prodVer; 
		labelDB.setText(fullVer);
		labelDB.setToolTipText(fullVer);

		setupLoaders();
	}
	
	public DatabaseConnector getConnector() {
		return dbConnector;
	}
	
	// Returns silently while disconnected, so an early call leaves the table without a loader
	// until a later call finds the connection open. The loader is installed only when none exists,
	// so the repeated calls from refresh do no further work.
	protected void setupLoaders() {
		if (!dbConnector.isConnected()) return;
		
		if (tablePanel.getLoader() == null) {
			// The providers are called whenever the loader needs SQL. Each call resolves the
			// statement for the current connector and replaces any remaining %constraints%
			// placeholder. The percent signs have no regex meaning, so replaceAll matches the
			// placeholder literally.
			SQLProvider sp1 = () -> { 
				String sql = BattmanApplication.getDatabaseValue(WastePreventionCustom.class, "DATA_QUERY", dbConnector, true);
				sql = sql.replaceAll("(%constraints%)", "PVRECHARGED is not NULL");
				return sql;
			};
			
			SQLProvider sp2 = () -> { 
				String sql = BattmanApplication.getDatabaseValue(WastePreventionCustom.class, "COUNT_QUERY", dbConnector, true);
				sql = sql.replaceAll("(%constraints%)", "PVRECHARGED is not NULL");
				return sql;
			};
			
			// Add query loader
			TableLoader loader = new QueryLoader(dbConnector, sp2, sp1);
			
			// Setup custom actions
			LinkAction as1 = (t) -> {
				// The clicked link's value is cast to Integer: the MYID, whose battery type (MYBAID) BatteryUtils
				// opens. It opens with mode 4 when the table is in edit mode and mode 2 otherwise.
				int myID = (Integer)t.getValue();
				// The Integer cast relies on the raw MYID that the row converter stores on each
				// link through setUserObject. The loaded record supplies MYBAID, the battery type
				// whose dataset is opened.
				JDBCConfiguration battery = RestoreBatteriesDialogs.loadBatteryConfig(myID, dbConnector);
				
				BatteryUtils.editBatteryDatasets(new String[] { String.valueOf(battery.getInt("MYBAID")) }, tablePanel.isEditMode() ? 4 : 2, null);
				t.setHandled(false);
			};

			// strArray holds one result row in select order, as objects rather than strings, which
			// is why PVCREATED is later cast to Date. The converter returns a row of
			// COLUMN_DEFS.length values for the table.
			loader.setRowConverter((strArray) -> {
				// The integer columns compute their fallback with Integer.parseInt before
				// formatting, so a null or non-integer value throws. The query's constraint
				// guarantees only that PVRECHARGED is non-null. With the grouping pattern and an
				// English locale, a PVRECHARGED of 12345 should appear as "12,345 mAh".
				Object r[] = null;
				Language locale = BattmanApplication.getInstance().getLocale();
				r = new Object[COLUMN_DEFS.length];
				int i = 0;
				// i indexes the output row and j the input row. They advance together, so after
				// each step strArray[j - 1] is the value just consumed; only the capacity slot is
				// filled out of order.
				int j = 0;
				
				String key = null;
				LinkValue ll = null;
				String volt = null;
				String mycapa = null;
				String mycapaunit = null;
				
				
				// MYID
				r[i++] = NumberParser.format(
					strArray[j++], Language.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(strArray[j - 1])))
				);
				// MYROWSTATE
				r[i++] = strArray[j++];
				// MYNAME
				r[i++] = strArray[j++];
				// PVRECHARGED
				r[i++] = NumberParser.format(
					strArray[j++], Language.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(strArray[j - 1]))))
						+ " mAh";
				// PVBATTCOUNT
				r[i++] = NumberParser.format(
					strArray[j++], Language.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(strArray[j - 1])))
				);
				// PVBATTWEIGHT
				r[i++] = NumberParser.format(
					strArray[j++], Language.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(strArray[j - 1])))
				) + " g";
				// LIPHASE
				r[i++] = strArray[j++];
				// BANAME
				key = (String)strArray[j++];
				// A missing type name still gets a LinkValue, with empty text and no action, so
				// the setUserObject call at the end always has a target.
				ll = (key != null) ? new LinkValue(key, as1, key) : new LinkValue("", (String)null, "");
				r[i++] = ll;
				// MYSIZE
				r[i++] = strArray[j++];
				// MYVOLTAGE
				volt = NumberParser.format(strArray[j++], Language.toLocale(locale), "##########.##########", String.valueOf(strArray[j - 1]));
				// When the voltage is null, the formatted text comes back as the word "null",
				// which becomes an empty cell. Otherwise " V" is appended.
				volt = volt.equals("null") ? "" : (volt + " V");
				r[i++] = volt;
				// MYCAPACITY
				mycapa = NumberParser.format(strArray[j++], Language.toLocale(locale), "##########.##########", String.valueOf(strArray[j - 1]));
				// The capacity unit columns come later in the row, so this slot is reserved now
				// and filled once both units are known.
				int capaIndex = i;
				r[i++] = ""; // To be replaced later
				// MYCREATED
				r[i++] = strArray[j++];
				// MYCRUSER
				r[i++] = strArray[j++];
				// MYCHANGED
				r[i++] = strArray[j++];
				// MYCHUSER
				r[i++] = strArray[j++];
				// MYCAPAUNIT
				r[i++] = strArray[j++];
				// String.valueOf turns a null unit into "null", which the checks below treat as
				// missing.
				String mtunit = String.valueOf(strArray[j - 1]);
				// BACAPAUNIT
				r[i++] = strArray[j++];
				String bunit = String.valueOf(strArray[j - 1]);
				
				// The battery's own unit wins unless it is null or blank, in which case the
				// battery type's unit is used. For example, capacity "2500" with MYCAPAUNIT blank
				// and BACAPAUNIT "mAh" gives "2500 mAh".
				mycapaunit = mtunit.equals("null") ? null : mtunit;
				mycapaunit = (mycapaunit == null || mycapaunit.trim().isEmpty()) ? null : mycapaunit;
				
				r[capaIndex] = mycapa.equals("null") ? "" : (mycapa + " " + (mycapaunit != null ? mycapaunit : bunit));
				
				// BAROWSTATE
				r[i++] = strArray[j++];
				// PVCREATED
				r[i++] = strArray[j++];
				
				// Only the first row converted after the label was cleared sets it, so the date
				// shown is the PVCREATED of the first row in MYNAME order. A null date leaves the
				// label empty, so the next row tries again.
				if (labelLastRun.getText().isEmpty()) {
					updateLastRun((Date)strArray[j - 1]);
				}
				// the link works on the battery's MYID
				ll.setUserObject(strArray[0]);
				
				return r;
			});
			
			tablePanel.setLoader(loader, null, null, false);
		}
	}
	
	// Settings are kept per unit name and connection id, so each database has its own. For unit
	// "U" and connection id "7", the phases live under "U_7:currentPhases". When the stored phases
	// cannot be read, the previous value stays. The toolbar listeners are added on every call, so
	// repeated calls add duplicates.
	public void configureUnit(String unitName, Configuration configuration) {
		tablePanel.configureUnit(unitName, configuration);
		
		String cProps = unitName + "_" + dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID("?");
		
		// The static analyze methods read keys built as cProps_connid plus the component name and
		// ".selected", so their cProps argument must equal the unit name used here.
		ConfigurationBinder.restore(cProps, configuration, checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigurationBinder.restore(cProps, configuration, checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		ConfigurationBinder.restore(cProps, configuration, radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigurationBinder.restore(cProps, configuration, radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		String key = cProps + ":currentPhases";
		if (configuration.contains(key)) {
			try {
				currentPhases = (String[])configuration.getObject(key, String[].class, null);
			} catch (Exception e) {
				;
			}
		}
		
		// The phase label is updated and the table reloaded only after all stored values are in
		// place.
		updateCurrentPhases();
		refresh();

		tablePanel.getToolBar().addActionListener(this);
		tablePanel.getToolBar().addListener(this);
	}
	
	// Mirrors configureUnit key for key. Keeping both key sets identical is what lets saved
	// settings reappear and reach the static analyze methods.
	public void storeUnit(String unitName, Configuration configuration) {
		tablePanel.storeUnit(unitName, configuration);
		
		String cProps = unitName + "_" + dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID("?");
		
		ConfigurationBinder.store(cProps, configuration, checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigurationBinder.store(cProps, configuration, checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		ConfigurationBinder.store(cProps, configuration, radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigurationBinder.store(cProps, configuration, radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		String key = cProps + ":currentPhases";
		configuration.setObject(key, currentPhases);
	}

	public void unitRegistered(UnitManager unit, String unitName) {
		;
	}

	public void unitUnregistered(UnitManager unit, String unitName) {
		;
	}

	// Clearing the last-run label lets the new load refill it. If load returns no worker, the
	// enabled state of the controls is left as it is.
	public void refresh() {
		labelLastRun.setText("");
		
		setupLoaders();
		tablePanel.reset();
		
		// The GUIUnitScrollRestore setting, true by default, is passed to load as its restore
		// flag.
		boolean restore = (Boolean)CommonsCore.getSetting("GUIUnitScrollRestore", true);
		BackgroundWorker b = tablePanel.load(restore);
		
		if (b != null) {
			(new Thread(() -> {
				// Waiting happens on a separate named thread so the event thread is not blocked.
				// The enable and empty-hint steps then run back on the event thread through
				// invokeLater.
				b.join();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							tablePanel.setEnabled(!readOnly);
							if (buttonStart != null) buttonStart.setEnabled(!readOnly);
							if (buttonReset != null) buttonReset.setEnabled(!readOnly);
							
							// The hint under INITIAL_EMPTY appears for 15 seconds when the
							// finished load produced no rows.
							if (statusBar != null && tablePanel.getData().length == 0) {
								String msg = BattmanApplication.getText(PrognosisCustom.class, "INITIAL_EMPTY");
								statusBar.showMessage(msg, StatusLevel.INFO, 15 * 1000);
							}
						} catch (Exception se) {
							BattmanApplication.logException(se);
						}
					}
				});
			}, "[battman] Waste Refresher")).start();
		}
	}

	// property is the option chosen in the Print menu. The printing options come from the
	// "OptionsPrinting" unit, falling back to preview on, PDF opening on, scale 100 and the given
	// paper size default.
	private void print(String property) {
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		PrintingManager pm = app.getPrintingManager();
		DeployInfo di = app.getDeployInfo();
		BattManDatabaseManager dbm = app.getDatabaseManager();
		DatabaseConnection dbc = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		
		// Only "printPortrait" selects 1; every other option, including the preset
		// "printLandscape", selects 2.
		byte orientation = (byte) (property.equals("printPortrait") ? 1 : 2);		
		boolean previewByDefault = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true); 
		boolean openPdf = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
		float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100));
		
		String tit = di.getTitle();
		int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
		
		String baseTitle = BattmanApplication.getTextReplaced(getClass(), "PRINT_TITLE", new String[] {"(%database%)"}, new String[] {dbc.getName("?")});
		
		// These texts fill the %from%, %to% and %total% placeholders. For example, a total of 42
		// with rows 16 to 30 on the page gives 16, 30 and 42. With a total of 0, the start is
		// forced to 0.
		String cnt = String.valueOf(tablePanel.getToolBar().getTotalCount());
		String start = String.valueOf(cnt.equals("0") ? 0 : tablePanel.getToolBar().getFirstIndex());
		String end = String.valueOf(tablePanel.getToolBar().getLastIndex());
			
		String items = BattmanApplication.getTextReplaced(PrognosisCustom.class, "PRINT_ITEMS", new String[] {"(%from%)", "(%to%)", "(%total%)"}, new String[] {start, end, cnt});

		// Search text takes precedence: when both search and filter are active, only the search is
		// named in the header.
		if (tablePanel.isSearchActive()) {
			items += " (" + BattmanApplication.getText(PrognosisCustom.class, "PRINT_SEARCH");
			items += (" \"" + tablePanel.getSearchText()) + "\")";
		} else if (tablePanel.isFilterActive()) {
			items += " (" + BattmanApplication.getText(PrognosisCustom.class, "PRINT_FILTER");
			items += (" \"" + tablePanel.getFilterText()) + "\")";
		}
				
		String username = dbm.getSessionUserLogin(dbConnector);
		String copyright = di.getCopyright().replaceAll("(^Copyright[ ]*)", "");

		BufferedImage icon = BalloonTips.toBufferedImage(ResourceCache.loadIcon(MainWindow.batteryIconUrl.toString()));
		String footer = di.getFooter();
		 
		BackgroundTask creator = TablePrintFactory.createPrintTask(tablePanel, orientation, scale, tit, paperSize, 
			baseTitle, 
			items, username, icon, copyright, footer, true, false, null, null, null, 
				3, null, null, true);

		String defaultPrinter = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
		// A configured printer is used only if its name is non-blank and the printer is currently
		// available. Otherwise null is passed and PrintingManager chooses.
		boolean chosen = (defaultPrinter != null 
				&& !defaultPrinter.trim().isEmpty() && PrintingManager.isPrinterAvailable(defaultPrinter, true));

		pm.processAuto(false,
				chosen
					? (defaultPrinter != null ? PrintingManager.findPrinter(defaultPrinter)
							: null)
					: null,
				app.getMainWindow(),
				app.getMainWindow().getDockingManager(),
				creator,
				previewByDefault,
				openPdf);
	}

	public TablePanel getTablePanel() {
		return tablePanel;
	}

	// The tooltip always lists every phase, but the label shows at most six display texts followed
	// by ", ...". For example, eight phases show the first six and the ellipsis. A null phase
	// array clears only the label text.
	protected void updateCurrentPhases() {
		if (currentPhases == null) {
			labelLifecycles.setText("");
		} else {
			String[] xphases = LifecycleUtils.getLifecyclePhasesDisplayTexts(currentPhases);
			labelLifecycles.setToolTipText(StringUtils.join(xphases, ", "));
			String s = StringUtils.join(xphases, ", ");
			
			int maxx = 6;
			if (currentPhases.length > maxx) {
				String[] xp = new String[0];
				for (int i = 0; i < maxx; i++) {
					xp = (String[])ArrayUtils.append(xp, xphases[i]);
				}
				s = StringUtils.join(xp, ", ") + ", ...";
			}
			
			labelLifecycles.setText(s);
		}
	}
		
	// DateUtils.daysBetween gives the age in days. 0 selects the TODAY text, 1 the YESTERDAY text,
	// and anything else the DAYS_AGO text with %days% replaced. A run three days old fills %days%
	// with 3, after the formatted date and three spaces.
	protected void updateLastRun(Date lastRun) {
		if (lastRun == null) {
			labelLastRun.setText("");
		} else {
			int days = DateUtils.daysBetween(lastRun, new Date());
			
			String daysTxt = null;
			
			if (days == 0) {
				daysTxt = CommonsCore.getText(UpdateTab.class, "TODAY");
			} else if (days == 1) {
				daysTxt = CommonsCore.getText(UpdateTab.class, "YESTERDAY");
			} else {
				daysTxt = " " + CommonsCore.getText(UpdateTab.class, "DAYS_AGO").replaceAll("(%days%)", String.valueOf(days));
			}
			
			labelLastRun.setText(UpdateTab.DATE_FORMAT.format(lastRun) + "   " + daysTxt);
		}
	}

	// Synchronized on the class, together with analyzeNewMXDATA, so two callers cannot both start
	// a first-session run for one connection. It returns false when disconnected, when this
	// connection already had its run, or when the stored checkbox value is false, missing or
	// unreadable. It returns true once a task has been started.
	public static synchronized boolean analyzeFirstSession(DatabaseConnector dbConnector, String cProps, Configuration configuration) {
		
		if (!dbConnector.isConnected()) {
			BattmanApplication.log2(Level.WARNING, ArrayUtils.getCallerName(false) + ": Connect to database first!");
			return false;
		}
		
		String connid = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID(null);
		
		// A connection id is recorded only after a task has started, so a call that returned false
		// earlier can still succeed once the setting is enabled.
		if (firstSessions != null && firstSessions.contains(connid)) {
			return false;
		}
		
		boolean firstSession = false;
		String newcProps = cProps + "_" + connid;
		
		String key = newcProps + ":checkBoxFirstSession.selected";
		
		if (configuration.contains(key)) {
			try {
				firstSession = configuration.getBoolean(key);
			} catch (Exception e) {
				;
			}
		} else {
			BattmanApplication.log2(Level.WARNING, "Missing config variable " + key);
		}
		
		if (!firstSession) return false;
		
		// The list is created only when a run is about to start.
		if (firstSessions == null) firstSessions = new Vector(0);
		
		BattmanApplication.log2(Level.CONFIG, "Analyzing measurements for first session" +
					" [connid=" + connid + "]");

		boolean allLifecycles = false;
		String key2 = newcProps + ":radioButtonAllLifecycles.selected";
		if (configuration.contains(key2)) {
			try {
				allLifecycles = configuration.getBoolean(key2);
			} catch (Exception e) {
				;
			}
		}

		// Here the default phase list is empty, while analyzeNewMXDATA and the panel default to
		// DEPLOYED.
		String[] currentPhases = { };
		String key3 = newcProps + ":currentPhases";
		if (configuration.contains(key3)) {
			try {
				currentPhases = (String[])configuration.getObject(key3, String[].class, null);
			} catch (Exception e) {
				;
			}
		}

		final BackgroundTask analyzer = ChargeAnalyzer3.createAnalyzer(null, null, dbConnector,
					allLifecycles, currentPhases, null, 
					true,
					0,
					true, true);

		final DockingManager dm = BattmanApplication.getInstance().getMainWindow().getDockingManager();
		
		// The listener is registered before the task starts so its end is not missed. The status
		// number only selects which message key appears in the docking status bar.
		dm.getBackgroundTaskManager().addListener(new TaskListener() {
			public void taskStarted(BackgroundTask creator) {}

			public void taskStopped(BackgroundTask creator) {}

			public void taskRemoved(BackgroundTask creator) {
				if (analyzer != null) {
					int status = analyzer.getStatus();
					
					if (status == 2) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
						dm.getStatusBar().showMessage(msg, StatusLevel.INFO, 5 * 1000);
					} else if (status == 6) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
						dm.getStatusBar().showMessage(msg, StatusLevel.INFO, 5 * 1000);
					} else if (status == 4 || status == 5) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
						dm.getStatusBar().showMessage(msg, StatusLevel.ERROR, 10 * 1000);
					}
				}
				
				// After one report, the listener unregisters itself so it does not react to later
				// tasks.
				dm.getBackgroundTaskManager().removeListener(this);
			}
		});
		dm.startBackgroundTask(analyzer, analyzer.getName(), "PreventionTaskDialog", null);
		
		// The id is recorded even though the task has only started, so a failed or cancelled run
		// is not repeated for this connection.
		firstSessions.addElement(connid);
		return true;
	}
	
	// Unlike the first-session check, a missing checkbox key here counts as enabled, matching the
	// checkbox's preselected state. myIDs can be narrowed to batteries in the stored phases before
	// the analyzer is created. It returns true only when a task was started.
	public static synchronized boolean analyzeNewMXDATA(String[] myIDs, DatabaseConnector dbConnector, String cProps, Configuration configuration, boolean filter,
			int maxOutItems, boolean requestGRank) {
		if (!dbConnector.isConnected()) {
			BattmanApplication.log2(Level.WARNING, ArrayUtils.getCallerName(false) + ": Connect to database first!");
			return false;
		}
		
		String connid = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID(null);
		
		boolean newMXDATA = true;
		String newcProps = cProps + "_" + connid;
		String key = newcProps + ":checkBoxNewMXDATA.selected";
		
		if (configuration.contains(key)) {
			try {
				newMXDATA = configuration.getBoolean(key);
			} catch (Exception e) {
				;
			}
		}
		
		if (!newMXDATA) return false;
		
		boolean allLifecycles = false;
		String key2 = newcProps + ":radioButtonAllLifecycles.selected";
		
		if (configuration.contains(key2)) {
			try {
				allLifecycles = configuration.getBoolean(key2);
			} catch (Exception e) {
				;
			}
		}
		
		String[] currentPhases = { "DEPLOYED" };
		String key3 = newcProps + ":currentPhases";
		if (configuration.contains(key3)) {
			try {
				currentPhases = (String[])configuration.getObject(key3, String[].class, null);
			} catch (Exception e) {
				;
			}
		}
		
		// Filtering happens only when the caller asks for it, the all-lifecycles option is off and
		// at least one phase is stored. In every other case the given ids are passed on unchanged.
		if (filter && !allLifecycles && currentPhases != null && currentPhases.length >= 1) {
			Connection c = null;
			ResultSet rs = null;
			
			String[] allowed = new String[0];
			
			try {
				c = dbConnector.getConnectionFromPool();
				// The query returns the datasets among myIDs that lie in the stored phases. Their
				// MYID values form the allowed list; for example, given 5, 9 and 12 where only 9
				// is in a stored phase, the analyzer receives just 9.
				rs = BatteryUtils.getMyBatteryDatasets(dbConnector, c, myIDs, 
						7, 1007, currentPhases);
				while (rs.next()) {
					int myID = rs.getInt("MYID");
					allowed = (String[])ArrayUtils.append(allowed, String.valueOf(myID));
				}
			} catch (Exception e) {
				// A database error discards the partial list, so the method returns false instead
				// of analysing an incomplete set.
				BattmanApplication.logException(e);
				allowed = null;
			} finally {
				DBUtils.closeRSAndStatement(rs);
				DBUtils.releaseConnectionFromPool(dbConnector, c);
			}
			
			if (allowed == null || allowed.length < 1) {
				BattmanApplication.log2(Level.CONFIG, "No MYIDs left after lifecycle phase filtering!");
				return false;
			} else {
				myIDs = allowed;
				String oStr = StringUtils.join(myIDs, ",");
				BattmanApplication.log2(Level.CONFIG, "Filtered given MYIDs for lifecycle phases" +
						" [myids=" + oStr + "]");
			}
		}
		
		String oStr = StringUtils.join(myIDs, ",");
		BattmanApplication.log2(Level.CONFIG, "Analyzing new measurements" +
				" [myids=" + oStr + "]");
		
		// The analyzer is given the already filtered ids with the lifecycle options off, since the
		// phase selection has already been applied above.
		final BackgroundTask analyzer = ChargeAnalyzer3.createAnalyzer(null, null, dbConnector,
				false, null, myIDs, 
				true,
				maxOutItems,
				true, requestGRank);
		
		final DockingManager dm = BattmanApplication.getInstance().getMainWindow().getDockingManager();
		
		dm.getBackgroundTaskManager().addListener(new TaskListener() {
			public void taskStarted(BackgroundTask creator) {}
	
			public void taskStopped(BackgroundTask creator) {}
	
			public void taskRemoved(BackgroundTask creator) {
				if (analyzer != null) {
					int status = analyzer.getStatus();
					
					if (status == 2) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
						dm.getStatusBar().showMessage(msg, StatusLevel.INFO, 5 * 1000);
					} else if (status == 6) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
						dm.getStatusBar().showMessage(msg, StatusLevel.INFO, 5 * 1000);
					} else if (status == 4 || status == 5) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
						dm.getStatusBar().showMessage(msg, StatusLevel.ERROR, 10 * 1000);
					}
				}
				
				dm.getBackgroundTaskManager().removeListener(this);
			}
		});
		dm.startBackgroundTask(analyzer, analyzer.getName(), "PreventionTaskDialog", null);
		
		return true;
	}
	
	// Returns null when the user does not confirm (any answer but 0), otherwise whether the delete
	// succeeded. The dialog is registered as the unit "ResetPrognosis" only while it is shown.
	final Boolean resetPrevention() {
		ChoiceDialog cd = ChoiceDialog.createWarningDialog(this);
		
		JButton jb = cd.addButton(3);
		jb.setName("BUTTON_YES");
		jb.setText(BattmanApplication.getText(PrognosisCustom.class, "RESET_DATA"));
		
		jb = cd.addButton(2);
		jb.setName("BUTTON_CANCEL");
		
		String msg = BattmanApplication.getText(PrognosisCustom.class, "RESET_DATA_MESSAGE");
		cd.setDefaultButton(1);
		cd.setMessageText(msg);
		String UNIT = "ResetPrognosis";
		BattmanApplication.registerUnit(UNIT, cd);
		int answer = cd.execute();
		BattmanApplication.removeUnit(UNIT);
		
		if (answer != 0) return null;
		
		Connection conn = null;
		boolean success = false;
		
		try {
			conn = dbConnector.getConnectionFromPool();
			// Runs ChargeAnalyzer3's prevention delete statement with its %constraints%
			// placeholder replaced by nothing.
			success = DBUtils.executeUpdate(conn, BattmanApplication.getDatabaseValue(ChargeAnalyzer3.class, 
					"DELETE_QUERY_PREVENTION", dbConnector, true).replaceAll("(%constraints%)", ""));
			
			if (success) {
				// The sequence is reset only after a successful delete. A failed reset is only
				// logged and does not change the result.
				for (String t : new String[] { "PREVENTION" }) {
					if (dbConnector.checkSequenceExists(dbConnector.getTableSchema(t), t)
							&& !dbConnector.resetSequence(dbConnector.getTableSchema(t), t, 1)) {
						BattmanApplication.log2(Level.WARNING, "Sequence for " + t + " could not be reset to 1");
					}
				}
			}
			
			// If an exception happens after a successful delete, during the sequence reset, the
			// catch logs it and the final return still yields true.
			return success;
		} catch (Exception e1) {
			BattmanApplication.logException(e1);
		} finally {
			DBUtils.releaseConnectionFromPool(dbConnector, conn);
		}
		
		return success;
	}
	
	// Builds the fixed layout. The left panel holds the connection labels in column 0, the
	// settings panel sits in column 1 of row 1, and the table spans both columns in the last row,
	// which takes up all remaining height. The label texts set here are only initial content;
	// setConnector and updateLastRun overwrite them at run time.
	@SuppressWarnings("unchecked")
	private void initComponents() {
		panelLeft = new JPanel();
		labelLastRun_I18N = new JLabel();
		labelLastRun = new JLabel();
		labelConnection_I18N = new JLabel();
		labelConnection = new JLabel();
		labelDBHost_I18N = new JLabel();
		labelDBHost = new JLabel();
		labelDB_I18N = new JLabel();
		labelDB = new JLabel();
		panelRight = new JPanel();
		checkBoxFirstSession_I18N = new JCheckBox();
		checkBoxNewMXDATA_I18N = new JCheckBox();
		radioButtonAllLifecycles_I18N = new JRadioButton();
		radioButtonLifecycles_I18N = new JRadioButton();
		buttonLifecycles_I18N = new JButton();
		labelLifecycles = new JLabel();
		tablePanel = new TablePanel();

		//======== this ========
		{
			setBorder(BorderFactory.createEmptyBorder());
			setName("this");
			setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL, TableLayout.PREFERRED},
				{5, TableLayout.PREFERRED, TableLayout.FILL}}));

			//======== panelLeft ========
			{
				panelLeft.setBorder(new EmptyBorder(5, 10, 20, 10));
				panelLeft.setName("panelLeft");
				panelLeft.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, 20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)panelLeft.getLayout()).setHGap(15);
				((TableLayout)panelLeft.getLayout()).setVGap(5);

				//---- labelLastRun_I18N ----
				labelLastRun_I18N.setText("Last Run");
				labelLastRun_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelLastRun_I18N.setName("labelLastRun_I18N");
				panelLeft.add(labelLastRun_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelLastRun ----
				labelLastRun.setText("2014-12-03 8:45  (2 days ago)");
				labelLastRun.setHorizontalTextPosition(SwingConstants.LEADING);
				labelLastRun.setIconTextGap(10);
				labelLastRun.setName("labelLastRun");
				panelLeft.add(labelLastRun, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelConnection_I18N ----
				labelConnection_I18N.setText("Connection");
				labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelConnection_I18N.setName("labelConnection_I18N");
				panelLeft.add(labelConnection_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

				//---- labelConnection ----
				labelConnection.setText("Oracle");
				labelConnection.setHorizontalTextPosition(SwingConstants.LEADING);
				labelConnection.setIconTextGap(10);
				labelConnection.setName("labelConnection");
				panelLeft.add(labelConnection, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

				//---- labelDBHost_I18N ----
				labelDBHost_I18N.setText("Server");
				labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDBHost_I18N.setName("labelDBHost_I18N");
				panelLeft.add(labelDBHost_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

				//---- labelDBHost ----
				labelDBHost.setText("db-server.example");
				labelDBHost.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDBHost.setIconTextGap(10);
				labelDBHost.setName("labelDBHost");
				panelLeft.add(labelDBHost, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

				//---- labelDB_I18N ----
				labelDB_I18N.setText("Database");
				labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDB_I18N.setName("labelDB_I18N");
				panelLeft.add(labelDB_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

				//---- labelDB ----
				labelDB.setText("Oracle Database 11g");
				labelDB.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDB.setIconTextGap(10);
				labelDB.setName("labelDB");
				panelLeft.add(labelDB, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));
			}
			add(panelLeft, new TableLayoutConstraints(0, 0, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//======== panelRight ========
			{
				panelRight.setBorder(new TitledBorder("Settings for this database"));
				panelRight.setName("panelRight");
				panelRight.setLayout(new TableLayout(new double[][] {
					{10, TableLayout.FILL, TableLayout.PREFERRED},
					{5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
				((TableLayout)panelRight.getLayout()).setHGap(15);

				//---- checkBoxFirstSession_I18N ----
				checkBoxFirstSession_I18N.setText("Run analysis automatically for first session");
				checkBoxFirstSession_I18N.setToolTipText("Shall the battery analysis be started automatically if the first session is connected with this database?");
				checkBoxFirstSession_I18N.setName("checkBoxFirstSession_I18N");
				panelRight.add(checkBoxFirstSession_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

				//---- checkBoxNewMXDATA_I18N ----
				checkBoxNewMXDATA_I18N.setText("Run analysis automatically on measurement changes");
				checkBoxNewMXDATA_I18N.setToolTipText("<html>\nShall the battery analysis be started automatically if measurements are changed in the database?<br>\nOnly such batteries are processed here which apply to the lifecycle phases specified below.\n<html>");
				// Preselected, matching analyzeNewMXDATA, which treats a missing key as enabled.
				checkBoxNewMXDATA_I18N.setSelected(true);
				checkBoxNewMXDATA_I18N.setName("checkBoxNewMXDATA_I18N");
				panelRight.add(checkBoxNewMXDATA_I18N, new TableLayoutConstraints(0, 2, 2, 2, TableLayout.LEFT, TableLayout.FULL));

				//---- radioButtonAllLifecycles_I18N ----
				radioButtonAllLifecycles_I18N.setText("Include batteries in all lifecycle phases");
				radioButtonAllLifecycles_I18N.setToolTipText("Select this option to analyze the batteries with any lifecycle (ignore lifecycle, analyze all battery datasets)");
				radioButtonAllLifecycles_I18N.setSelected(true);
				radioButtonAllLifecycles_I18N.setName("radioButtonAllLifecycles_I18N");
				panelRight.add(radioButtonAllLifecycles_I18N, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.LEFT, TableLayout.FULL));

				//---- radioButtonLifecycles_I18N ----
				radioButtonLifecycles_I18N.setText("Only use batteries in the following phases:");
				radioButtonLifecycles_I18N.setToolTipText("Analyze only the batteries with the lifecycles defined by the list");
				radioButtonLifecycles_I18N.setName("radioButtonLifecycles_I18N");
				panelRight.add(radioButtonLifecycles_I18N, new TableLayoutConstraints(0, 5, 1, 5, TableLayout.LEFT, TableLayout.FULL));

				//---- buttonLifecycles_I18N ----
				buttonLifecycles_I18N.setText("Choose...");
				buttonLifecycles_I18N.setName("buttonLifecycles_I18N");
				panelRight.add(buttonLifecycles_I18N, new TableLayoutConstraints(2, 4, 2, 5, TableLayout.FULL, TableLayout.BOTTOM));

				//---- labelLifecycles ----
				labelLifecycles.setText("Deployed");
				labelLifecycles.setName("labelLifecycles");
				panelRight.add(labelLifecycles, new TableLayoutConstraints(1, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));
			}
			add(panelRight, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

			//---- tablePanel ----
			tablePanel.setName("tablePanel");
			add(tablePanel, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
		}

		// The group makes the two lifecycle options exclusive, with all lifecycles preselected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioButtonAllLifecycles_I18N);
		bg.add(radioButtonLifecycles_I18N);
	}
	
	// All work is deferred to the event thread, so this can be called from any thread. A null
	// event only re-evaluates the two buttons. They are enabled when the table is enabled or the
	// event came from Start, and never when read-only; for example, a disabled table with Start
	// pressed and write access leaves both buttons enabled.
	@Override
	public void actionPerformed(ActionEvent ae) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boolean shouldBeEnabled = false;
		
				shouldBeEnabled |= tablePanel.isEnabled();
				shouldBeEnabled |= ae != null && ae.getSource() == buttonStart;
				shouldBeEnabled &= !readOnly;
				
				if (buttonStart != null) buttonStart.setEnabled(shouldBeEnabled);
				if (buttonReset != null) buttonReset.setEnabled(shouldBeEnabled);
		
				if (ae == null) {
					return;
				}
		
				if (ae.getSource() == buttonLifecycles_I18N) {
					// Function not applicable!
				} else if (ae.getSource() instanceof ToolbarAction) {
					ToolbarAction cbd = (ToolbarAction) ae.getSource();
					String cmd = cbd.getCommand();
		
					// Both commands open the selected battery datasets the same way, with false
					// passed as the second argument.
					if (cmd.equals("Edit") || cmd.equals("View")) {
						BatteryUtils.editSelectedBatteryDatasets(tablePanel, false);
					} else if (cmd.equals("Refresh")) {
						refresh();
					} else if (cmd.equals("Print")) {
						print(cbd.getSelectedOption());
					}
				} else if (ae.getSource() == buttonStart) {
					// Starts an analysis over all lifecycles when that option is selected,
					// otherwise over currentPhases. Exceptions while creating or starting the task
					// are only logged.
					try {
						analyzer = ChargeAnalyzer3.createAnalyzer(null, null, 
								dbConnector, radioButtonAllLifecycles_I18N.isSelected(), currentPhases, null, true,
								0, false, false);
						
						DockingManager dm = BattmanApplication.getInstance().getMainWindow().getDockingManager();
						dm.getBackgroundTaskManager().addListener(new TaskListener() {
							public void taskStarted(BackgroundTask creator) {}
					
							// This listener reacts at task stop rather than at removal. It reports
							// the status, clears analyzer, unregisters itself and reloads the
							// table so new results appear.
							public void taskStopped(BackgroundTask creator) {
								if (analyzer != null) {
									int status = analyzer.getStatus();
									
									if (status == 2) {
										String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
										statusBar.showMessage(msg, StatusLevel.INFO, 5 * 1000);
									} else if (status == 6) {
										String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
										statusBar.showMessage(msg, StatusLevel.INFO, 5 * 1000);
									} else if (status == 4 || status == 5) {
										String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
										statusBar.showMessage(msg, StatusLevel.ERROR, 10 * 1000);
									}
								}
								
								analyzer = null;
								dm.getBackgroundTaskManager().removeListener(this);
								refresh();
							}
					
							public void taskRemoved(BackgroundTask creator) {}
						});
						dm.startBackgroundTask(analyzer, analyzer.getName(), "PreventionTaskDialog", null);
					} catch (Exception e1) {
						BattmanApplication.logException(e1);
					}
				} else if (ae.getSource() == buttonReset) {
					// The table is reloaded after any confirmed reset, successful or not. A
					// cancelled dialog returns null and leaves the table untouched.
					if (resetPrevention() != null)
						refresh();
				}
			}
		});
	}
}
