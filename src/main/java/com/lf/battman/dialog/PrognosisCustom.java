/*
 * Lists the batteries of the connected database that already have a predicted state of charge,
 * next to settings kept per database that decide when the charge analysis starts by itself. A host
 * calls setComponents and setConnector first. configureUnit then loads the stored settings under a
 * key that includes the connection ID and calls refresh, which builds the table loader once and
 * reloads the rows in the background. Button and toolbar events are passed to
 * PrognosisCustomAction on the event thread. The static analyze methods read the same stored
 * settings to start analyses without a panel, and share the firstSessions cache under the class
 * lock.
 */
package com.lf.battman.dialog;

import com.lf.battman.b.restore.RestoreBatteriesDialogs;
import com.lf.battman.charge.ChargeAnalyzer;
import com.lf.battman.charge.ChargeAnalyzer2;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.AnalysisUtils;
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
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.renderer.LinkAction;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.renderer.ProgressRenderer;
import com.lf.commons.gui.renderer.StrikeProvider;
import com.lf.commons.gui.renderer.StrikeRenderer;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.TitledBorders;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.PrintPopup;
import com.lf.commons.table.TableAction;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.loader.DatabaseLoader;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.PrintTasks;
import com.lf.commons.task.TaskListener;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitCallback;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.wizard.page.CheckBoxPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * JPanel to display and process battery prognosis (states of charge).
 * 
 */
@SQL({
	// Both statements use left outer joins, so a battery with no type, phase or prognosis row
	// still joins; the constraint keeps only rows whose PRPERCENT is set. The data query's select
	// list must keep the exact order that the row mapper in setupLoaders reads by position, and
	// its 17 columns match the 17 entries of COLUMN_DEFS.
	@SQL.Statement(id = "COUNT_QUERY", rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PROGNOSIS%,%constraints%", replace = true, rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PROGNOSIS,PRPERCENT is not NULL", value = "select count(*) from %MYBATTERY% left outer join %BATTERY% on BAID=MYBAID left outer join %VWLICURRENTPHASE% on LIMYID=MYID left outer join %PROGNOSIS% on PRMYID=MYID where %constraints% "),
	@SQL.Statement(id = "DATA_QUERY", rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PROGNOSIS%,%constraints%", replace = true, rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PROGNOSIS,PRPERCENT is not NULL", value = 
		  "select MYID,MYROWSTATE,MYNAME,PRPERCENT,LIPHASE"
		+ ",BANAME,coalesce(BASIZE,MYSIZE) as MYSIZE,coalesce(BAVOLTAGE,MYVOLTAGE) as MYVOLTAGE,coalesce(BACAPACITY,MYCAPACITY) as MYCAPACITY"
		+ ",MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER,MYCAPAUNIT,BACAPAUNIT,BAROWSTATE,PRCREATED from %MYBATTERY%"
		+ " left outer join %BATTERY% on BAID=MYBAID and BAROWSTATE in ('A', 'I') left outer join %VWLICURRENTPHASE% on LIMYID=MYID"
		+ " left outer join %PROGNOSIS% on PRMYID=MYID where %constraints% order by MYNAME asc")
})
public class PrognosisCustom extends javax.swing.JPanel implements UnitCallback, ActionListener {

	
	/** Cache of connection IDs for which the first session has already been analyzed. */
	public static Vector firstSessions = null;
	
	/**
	 * Column definitions for prognosis data.
	 */
	protected static final ColumnDef[] COLUMN_DEFS = {
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYID"), "MYID", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYROWSTATE"), "MYROWSTATE", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYNAME"), "MYNAME", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_PRPERCENT"), "PRPERCENT", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_LIPHASE"), "LIPHASE", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_BANAME"), "BANAME", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYSIZE"), "MYSIZE", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYVOLTAGE"), "MYVOLTAGE", true),
		new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCAPACITY"), "MYCAPACITY", true),
		new ColumnDef("", "MYCREATED", false),
		new ColumnDef("", "MYCRUSER", false),
		new ColumnDef("", "MYCHANGED", false),
		new ColumnDef("", "MYCHUSER", false),
		new ColumnDef("", "MYCAPAUNIT", false),
		new ColumnDef("", "BACAPAUNIT", false),
		new ColumnDef("", "BAROWSTATE", false),
		new ColumnDef("", "PRCREATED", false),
	};
	
	/** Underlying status bar. */
	protected StatusBar statusBar = null;
	
	/** Underlying button to start analysis. */
	protected AbstractButton buttonStart = null;
	
	/** Underlying button to reset analysis. */
	protected AbstractButton buttonReset = null;
	
	/** Underlying database connector. */
	protected DatabaseConnector dbConnector = null;
	
	/** Underlying battery types. */
	protected Vector types = null;
	
	/** Is the database accessible with USER_RO only ? */
	protected boolean readOnly = false;
	
	/** Possible current lifecycle phases to select for analysis. */
	protected String[] currentPhases = {"NEW", "DEPLOYED", "IDLE"};
	
	/** Underlying analyzer. */
	protected BackgroundTask analyzer = null;
	
	// ------------------------------------------------------------------------
	// BEAN
	// ------------------------------------------------------------------------

	/**
	 * Default constructor.
	 */
	@Translations({
		// Keys are read back through getText with this class; the %database%, %from%, %to% and
		// %total% placeholders are filled in by print.
		@I18nEntryAnnotation(key = "DIALOG_TITLE", text = "Update States of Charge (Prediction)"),
		@I18nEntryAnnotation(key = "BUTTON_CLOSE", text = "Close"),
		@I18nEntryAnnotation(key = "BUTTON_START", text = "Run Analysis"),
		@I18nEntryAnnotation(key = "TOOLTIP_START", text = "Click here to start analyzing the database"),
		@I18nEntryAnnotation(key = "BUTTON_RESET", text = "Reset"),
		@I18nEntryAnnotation(key = "TOOLTIP_RESET", text = "Reset the current analysis results"),
		@I18nEntryAnnotation(key = "TABLE_TITLE", text = "My Batteries (States of Charge)"),
		@I18nEntryAnnotation(key = "INITIAL_EMPTY", text = "Please start analysis for this database first"),
		@I18nEntryAnnotation(key = "LIFECYCLE_TITLE", text = "Lifecycle Phase Selection Dialog"),
		@I18nEntryAnnotation(key = "LIFECYCLE_HINT", text = "Please select the lifecycle phase(s) to use for analysis"),
		@I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_OK", text = "Analysis successfully completed"),
		@I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_CANCELLED", text = "Analysis has been cancelled"),
		@I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_FAILED", text = "Sorry, the analysis could not be completed"),
		@I18nEntryAnnotation(key = "MESSAGE_RESET_OK", text = "Analysis results have been reset"),
		@I18nEntryAnnotation(key = "MESSAGE_RESET_FAILED", text = "Sorry, the reset could not be completed"),
		@I18nEntryAnnotation(key = "RESET_DATA", text = "Reset Now"),
		@I18nEntryAnnotation(key = "RESET_DATA_MESSAGE", text = "<html>All existing analysis results shall to be deleted.<br>Do you want to delete them now?</html>"),
		@I18nEntryAnnotation(key = "TOOLTIP_REFRESH", text = "Refresh the battery types"),
		@I18nEntryAnnotation(key = "TOOLTIP_PRINT", text = "Print the device list, press arrow to choose orientation"),
		@I18nEntryAnnotation(key = "POPUP_REFRESH", text = "Refresh List"),
		@I18nEntryAnnotation(key = "POPUP_PRINT", text = "Print..."),
		@I18nEntryAnnotation(key = "PRINT_TITLE", text = "My Batteries (States of Charge) [%database%]"),
		@I18nEntryAnnotation(key = "PRINT_SEARCH", text = "searching for"),
		@I18nEntryAnnotation(key = "PRINT_FILTER", text = "filtering"),
		@I18nEntryAnnotation(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
		@I18nEntryAnnotation(key = "BORDER_TITLE", text = "Settings for this database"),
	})
	public PrognosisCustom() {
		super();
		initComponents();
		
		// In a GUI builder only the bare layout from initComponents is built, because everything
		// below needs the running application for texts, icons and renderers.
		if (Beans.isDesignTime()) {
			return;
		}
		
		BattmanApplication.countTexts(this, this.getClass());
		
		TitledBorders.setTitle(this.panelRight, BattmanApplication.getText(this.getClass(), "BORDER_TITLE"));
		
		this.tablePanel.setTitle(BattmanApplication.getText(PrognosisCustom.class, "TABLE_TITLE"));
		ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_PERCENT.toString());
		this.tablePanel.setIcon(BalloonTips.scale(icon, 24));
		// The Refresh and Print actions reach actionPerformed only after configureUnit has added
		// this panel as a listener to the toolbar.
		this.tablePanel.getToolBar().setActions(new TableAction[] {
			new TableAction("Refresh", BattmanApplication.getText(this.getClass(), "TOOLTIP_REFRESH"), BattmanApplication.getText(this.getClass(), "POPUP_REFRESH")),
			new TableAction("Print", BattmanApplication.getText(this.getClass(), "TOOLTIP_PRINT"), null, BattmanApplication.getText(this.getClass(), "POPUP_PRINT"), PrintPopup.create(this.tablePanel), "printLandscape", "always"),
		});
		// Columns marked false stay in each row although hidden, so code can still read them by
		// name; the strike provider below reads BAROWSTATE this way.
		this.tablePanel.setColumns(COLUMN_DEFS);
		this.tablePanel.setSearchable(true);
		this.tablePanel.setFilterable(false);
		
		RowStateRenderer rowStateRenderer = new RowStateRenderer();
		this.tablePanel.setRenderer("MYROWSTATE", rowStateRenderer);
		
		ProgressRenderer progressRenderer = new ProgressRenderer();
		progressRenderer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		progressRenderer.setProgressToolTip(BattmanApplication.getText(MyBatteryTab.class, "PROGRESS_TOOLTIP"));
		this.tablePanel.setRenderer("PRPERCENT", progressRenderer);
		
		StrikeRenderer strikeRenderer = new StrikeRenderer();
		// BANAME is struck through only when the battery type's row state is exactly "I"; a null
		// state becomes "null" and is not struck. If the lookup throws, the cell is drawn normally
		// and the exception is logged.
		strikeRenderer.setStrikeProvider(new StrikeProvider() {
			public boolean displayStrike(Component comp, int row, int col) {
				try {
					Object baState = tablePanel.getValueAt(row, "BAROWSTATE");
					return String.valueOf(baState).equals("I");
				} catch (Exception ex) {
					BattmanApplication.logException(ex);
				}
				return false;
			}
		});
		this.tablePanel.setRenderer("BANAME", strikeRenderer);
		
		this.tablePanel.setRenderer("LIPHASE", new LifecyclePhaseRenderer(this.tablePanel));
		
		// One renderer instance is shared by three columns; MYVOLTAGE and MYCAPACITY reach it as
		// strings that the row mapper has already formatted with their units.
		NumberRenderer numberRenderer = new NumberRenderer();
		numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		this.tablePanel.setRenderer("MYCAPACITY", numberRenderer);
		this.tablePanel.setRenderer("MYVOLTAGE", numberRenderer);
		this.tablePanel.setRenderer("MYID", numberRenderer);
		
		this.tablePanel.getToolBar().setIconSize(15);
		this.tablePanel.setMultipleSelection(false);
		
		// Clicks on the Choose button go through actionPerformed like the other buttons.
		this.buttonLifecycles_I18N.addActionListener(this);
		BalloonTips.bindEnabled(this.radioButtonLifecycles_I18N, new Component[] {buttonLifecycles_I18N});
	}
	
	/**
	 * Sets the components.
	 * @param statusBar
	 * @param buttonStart
	 * @param buttonReset
	 */
	public void setComponents(StatusBar statusBar, AbstractButton buttonStart, AbstractButton buttonReset) {
		
		// The host's status bar and buttons are optional until this is called; refresh checks each
		// for null before using it.
		this.statusBar = statusBar;
		
		this.buttonStart = buttonStart;
		this.buttonStart.addActionListener(this);
		
		this.buttonReset = buttonReset;
		this.buttonReset.addActionListener(this);
		
	}
	
	/**
	 * Sets the database connector and sets up the table loaders.
	 * @param connector
	 */
	public void setConnector(DatabaseConnector connector) {
		
		this.dbConnector = connector;
		
		// Looked up before anything else because its name is shown in labelConnection below.
		DatabaseConnection conn = connector.getDatabaseManager().getDatabaseConnection(connector);
		
		AbstractButton button = (JButton)this.tablePanel.getToolBar().getButton("Edit");
		// A session whose access level is "USER_RO" makes the View toolbar button the default
		// button instead of Edit; refresh also disables the table and both host buttons for such a
		// session.
		this.readOnly = "USER_RO".equals(((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		if (this.readOnly) {
			button = (JButton)this.tablePanel.getToolBar().getButton("View");
		}
		this.tablePanel.setDefaultButton(button);
		
		this.labelLastRun.setText("");
		this.labelConnection.setText(conn.getName(""));
		
		this.labelDBHost.setText(connector.getParamDatabaseHost());
		
		String pname = connector.getDatabaseProductName();
		// A null product name or version becomes empty so the prefix test below cannot fail.
		if (pname == null) {
			pname = "";
		}
		String pversion = connector.getDatabaseProductVersion();
		if (pversion == null) {
			pversion = "";
		}
		String text = pname;
		// Avoids showing the product name twice: with name "DB" and version "DB 12.1" the label
		// shows "DB 12.1", while with version "12.1" it shows "DB 12.1" by joining the two. An
		// empty name always matches, so only the version is shown.
		if (pversion.toLowerCase().startsWith(pname.toLowerCase())) {
			text = pversion;
		} else {
			text = text + " " + pversion;
		}
		this.labelDB.setText(text);
		this.labelDB.setToolTipText(text);
		
		// Called here and again from every refresh; setupLoaders does nothing once a loader
		// exists.
		this.setupLoaders();
		
	}
	
	/**
	 * Returns the underlying connector.
	 */
	public DatabaseConnector getConnector() {
		return this.dbConnector;
	}
	
	/**
	 * Creates the loaders for the data tables.
	 */
	protected void setupLoaders() {
		
		// Without a connection no loader is made, and a later refresh tries again; an existing
		// loader is kept, so this runs its body at most once per panel.
		if (!this.dbConnector.isConnected()) {
			return;
		}
		if (this.tablePanel.getLoader() != null) {
			return;
		}
		
		// The providers are called each time the loader needs SQL, so each query is fetched in the
		// variant for the current database and any %constraints% left in it is replaced, which
		// limits the rows to batteries that have a prognosis.
		SQLProvider sqlData = () -> {
			
			String nsql = BattmanApplication.getDatabaseValue(PrognosisCustom.class, "DATA_QUERY", PrognosisCustom.this.dbConnector, true);
			
			// apply constraints
			nsql = nsql.replaceAll("(%constraints%)", "PRPERCENT is not NULL");
			
			return nsql;
			
		};
		SQLProvider sqlCount = () -> {
			
			// get count-query
			String cntSql = BattmanApplication.getDatabaseValue(PrognosisCustom.class, "COUNT_QUERY", PrognosisCustom.this.dbConnector, true);
			
			// apply constraints
			cntSql = cntSql.replaceAll("(%constraints%)", "PRPERCENT is not NULL");
			
			return cntSql;
			
		};
		
		// The count query gives the total for paging and for the item range that print shows.
		TableLoader loader = new DatabaseLoader(this.dbConnector, sqlCount, sqlData);
		// Opens the editor of the battery's type, not of the battery: the link carries the
		// battery's MYID, the battery's configuration supplies MYBAID, and the second argument
		// depends on whether the table is view-only. Resetting the visited flag keeps the link
		// looking unvisited after the editor returns.
		final LinkAction linkAction = (LinkValue link) -> {
			
			int myid = Integer.parseInt(String.valueOf(link.getUserObject()));
			// the battery type (MYBAID) of that battery
			JDBCConfiguration battery = RestoreBatteriesDialogs.loadBatteryConfig(myid, PrognosisCustom.this.dbConnector);
        	
			BatteryUtils.editBatteryDatasets(new String[] {String.valueOf(battery.getInt("MYBAID"))}, PrognosisCustom.this.tablePanel.isViewOnly() ? 4 : 2, null);
        	
			link.setVisited(false);
			
		};
		
		// Reads the query row by position with i and writes table cells with j; the two indices
		// move together, so a column added to DATA_QUERY needs a matching COLUMN_DEFS entry and a
		// matching step here. PRCREATED, the last query column, also feeds the last-run label.
		loader.setRowMapper((os) -> {

			final AppLocale locale = BattmanApplication.getInstance().getLocale();
			int j = 0;
			int i = 0;
			Object[] oss = new Object[PrognosisCustom.COLUMN_DEFS.length];

			// myid
			Object myId = os[i++];
			// MYID is shown with grouping separators for the user's locale, for example 12345 as
			// "12,345" in an English locale; the plain integer string is the fallback.
			oss[j++] = NumberParser.format(myId, AppLocale.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(myId))));

			// rowstate
			oss[j++] = os[i++];

			// myname
			oss[j++] = os[i++];

			// prpercent
			oss[j++] = os[i++];

			// liphase
			oss[j++] = os[i++];
			
			// baname
			String baname = (String) os[i++];
			// A battery without a type gets an empty link with no action, so clicking it opens
			// nothing. The link's user object is set to the battery's MYID at the end of this
			// mapper, and linkAction reads it from there.
			LinkValue link = baname != null ? new LinkValue(baname, linkAction, baname) : new LinkValue("", (String)null, "");
			oss[j++] = link;
			
			// mysize
			oss[j++] = os[i++];
			
			// myvoltage
			Object myvoltage = os[i++];
			String voltageStr = NumberParser.format(myvoltage, AppLocale.toLocale(locale), "##########.##########", String.valueOf(myvoltage));
			// A null voltage comes back from formatting as the text "null" and shows as an empty
			// cell; otherwise the unit is appended, for example 1.2 gives "1.2 V" with the
			// locale's decimal separator.
			String myvoltageStr = voltageStr.equals("null") ? "" : voltageStr + " V";
			oss[j++] = myvoltageStr;
			
			// mycapacity, filled in below once the capacity unit is known
			Object mycapacity = os[i++];
			String capacityStr = NumberParser.format(mycapacity, AppLocale.toLocale(locale), "##########.##########", String.valueOf(mycapacity));
			// The capacity cell is kept at this position and filled only after the two unit
			// columns further on have been read.
			int capacityIdx = j;
			oss[j++] = "";
			
			// mycreated
			oss[j++] = os[i++];
			// mycruser
			oss[j++] = os[i++];
			// mychanged
			oss[j++] = os[i++];
			// mychuser
			oss[j++] = os[i++];
			// mycapaunit
			oss[j++] = os[i++];
			String mycapaunit = String.valueOf(os[i - 1]);
			// bacapaunit
			oss[j++] = os[i++];
			String bacapaunit = String.valueOf(os[i - 1]);
			// A blank battery unit counts as missing, so the type's unit is used in its place.
			if (mycapaunit.equals("null") || mycapaunit.trim().isEmpty()) {
				mycapaunit = null;
			}
			// For capacity 2.5 with an empty MYCAPAUNIT and BACAPAUNIT "Ah", the cell becomes "2.5
			// Ah"; a null capacity leaves the cell empty.
			oss[capacityIdx] = capacityStr.equals("null") ? "" : capacityStr + " " + (mycapaunit != null ? mycapaunit : bacapaunit);
			
			// barowstate
			oss[j++] = os[i++];
			// prcreated
			oss[j++] = os[i++];
			
			// refresh clears the label, so the first row mapped after a reload sets it from its
			// PRCREATED; rows come sorted by MYNAME, so this is that row's date. A null date
			// leaves the label empty and the next row tries again.
			if (PrognosisCustom.this.labelLastRun.getText().isEmpty()) {
				PrognosisCustom.this.updateLastRun((Date)os[i - 1]);
			}
			// the link works on the battery's MYID
			link.setUserObject(myId);

			return oss;

		});
		// Setting the loader does not load rows; refresh starts the load with reload.
		this.tablePanel.setLoader(loader, null, null, false);

	}
	
	// ------------------------------------------------------------------------
	// UnitCallback
	// ------------------------------------------------------------------------
	
	/**
	 * @see com.lf.commons.unit.UnitCallback#configureUnit(java.lang.String, com.lf.commons.config.Configuration)
	 */
	public void configureUnit(String key, Configuration config) {
		
		// dbConnector is read right after, so setConnector must have been called first. The
		// settings key gets the connection ID, or "?" if there is none, so every database keeps
		// its own check boxes, radio buttons and phase list.
		this.tablePanel.configureUnit(key, config);
		
		String effKey = key + "_" + dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID("?");
		
		ConfigurationBinder.load(effKey, config, this.checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigurationBinder.load(effKey, config, this.checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		
		ConfigurationBinder.load(effKey, config, this.radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigurationBinder.load(effKey, config, this.radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		// If the stored phase list cannot be read, the exception is ignored and the previous list,
		// at first NEW, DEPLOYED and IDLE, stays in use.
		if (config.contains(effKey + ":currentPhases")) {
			try {
				this.currentPhases = (String[])config.getObject(effKey + ":currentPhases", String[].class, null);
			} catch (Exception ex) {}
		}
		this.updateCurrentPhases();
		
		// The table is loaded only after the settings are in place. The toolbar listener and
		// callback are added after that, so toolbar actions reach this panel only once it has been
		// configured.
		this.refresh();
		
		// table
		this.tablePanel.getToolBar().addActionListener(this);
		this.tablePanel.getToolBar().setCallback(this);
		
	}
	
	/**
	 * @see com.lf.commons.unit.UnitCallback#storeUnit(java.lang.String, com.lf.commons.config.Configuration)
	 */
	public void storeUnit(String key, Configuration config) {
		
		// Uses the same connection-specific key as configureUnit. Both radio buttons are stored
		// even though the button group lets only one be selected.
		this.tablePanel.storeUnit(key, config);
		
		String effKey = key + "_" + dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector).getID("?");
		
		ConfigurationBinder.store(effKey, config, this.checkBoxFirstSession_I18N, "checkBoxFirstSession");
		ConfigurationBinder.store(effKey, config, this.checkBoxNewMXDATA_I18N, "checkBoxNewMXDATA");
		
		ConfigurationBinder.store(effKey, config, this.radioButtonAllLifecycles_I18N, "radioButtonAllLifecycles");
		ConfigurationBinder.store(effKey, config, this.radioButtonLifecycles_I18N, "radioButtonLifecycles");
		
		// The phase list is stored as an array of phase keys. analyzeFirstSession reads it back
		// under the same key without a panel.
		config.setObject(effKey + ":currentPhases", this.currentPhases);
		
	}
	
	/**
	 * @see com.lf.commons.unit.UnitCallback#unitRegistered(com.lf.commons.unit.Unit, java.lang.String)
	 */
	public void unitRegistered(Unit unit, String key) {
	}
	
	/**
	 * @see com.lf.commons.unit.UnitCallback#unitUnregistered(com.lf.commons.unit.Unit, java.lang.String)
	 */
	public void unitUnregistered(Unit unit, String key) {
	}

	/**
	 * Refreshes the tables.
	 */
	public void refresh() {
		
		// Clearing the last-run label lets the row mapper fill it again from the reloaded data.
		this.labelLastRun.setText("");
		this.setupLoaders();
		this.tablePanel.clear();
		
		boolean restoreScroll = ((Boolean)CommonsCore.getSetting("GUIUnitScrollRestore", Boolean.valueOf(true))).booleanValue();
		// The returned worker may be null, in which case the buttons keep their current enabled
		// state and no empty-table message is shown.
		BackgroundWorker worker = this.tablePanel.reload(restoreScroll != false);
		if (worker != null) {

			// A plain thread waits for the load to finish so the event thread is not blocked. The
			// UI updates that follow are then posted back to the event thread with invokeLater.
			new Thread(() -> {	
				worker.join();
				SwingUtilities.invokeLater(() -> {
					try {

						PrognosisCustom.this.tablePanel.setEnabled(!PrognosisCustom.this.readOnly);
						if (PrognosisCustom.this.buttonStart != null) {
							PrognosisCustom.this.buttonStart.setEnabled(!PrognosisCustom.this.readOnly);
						}
						if (PrognosisCustom.this.buttonReset != null) {
							PrognosisCustom.this.buttonReset.setEnabled(!PrognosisCustom.this.readOnly);
						}
						// An empty result means no prognosis rows exist yet for this database, so
						// the status bar asks the user to run the analysis first, for 15 seconds.
						if (PrognosisCustom.this.statusBar != null && PrognosisCustom.this.tablePanel.getData().length == 0) {
							String msg = BattmanApplication.getText(PrognosisCustom.class, "INITIAL_EMPTY");
							PrognosisCustom.this.statusBar.showMessage(msg, StatusLevel.INFO, 15000);
						}

					} catch (Exception ex) {
						BattmanApplication.logException(ex);
					}
				});
			}, "[battman] Prognosis Refresher").start();
		}

	}

	/**
	 * Starts printing.
	 */
	void print(String mode) {

		// Prints the table rows as loaded, using the stored printing options; the title carries
		// the database name and the subtitle the shown row range.
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		PrintingManager manager = app.getPrintingManager();

		DeployInfo deployInfo = app.getDeployInfo();
   		DatabaseConnection dbConn = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		BattManDatabaseManager databaseManager = BattmanApplication.getInstance().getDatabaseManager();

		// Only "printPortrait" selects orientation 1; every other mode, including
		// "printLandscape", selects 2.
		int orientation = mode.equals("printPortrait") ? 1 : 2;
		boolean preview = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true);
		boolean fileprint = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
		float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100));
		String author = deployInfo.getAuthor();
		int paper_size = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
		String title = BattmanApplication.getTextReplaced(this.getClass(), "PRINT_TITLE", new String[] {"(%database%)"}, new String[] {dbConn.getName("?")});

		String cntString = String.valueOf(this.tablePanel.getLoader().getTotalCount());
		// With no rows the range starts at 0, so the subtitle reads "Items 0...0 of 0" when the
		// last row is also 0 (in the default English text).
		String fromRowStr = String.valueOf(cntString.equals("0") ? 0 : this.tablePanel.getLoader().getFirstRow());
		String toRowStr = String.valueOf(this.tablePanel.getLoader().getLastRow());
		String subtext = BattmanApplication.getTextReplaced(this.getClass(), "PRINT_ITEMS", new String[] {"(%from%)", "(%to%)", "(%total%)"}, new String[] {fromRowStr, toRowStr, cntString});
		// A search takes precedence over a filter, so only one of them is noted in the subtitle,
		// with its text in quotes.
		if (this.tablePanel.isSearchActive()) {
			subtext = subtext + " (" + BattmanApplication.getText(this.getClass(), "PRINT_SEARCH");
			subtext = subtext + " \"" + this.tablePanel.getSearchText() + "\")";
		} else if (this.tablePanel.isFilterActive()) {
			subtext = subtext + " (" + BattmanApplication.getText(this.getClass(), "PRINT_FILTER");
			subtext = subtext + " \"" + this.tablePanel.getFilterText() + "\")";
		}

		String user = databaseManager.getSessionUserLogin(dbConnector);
		String copyright = deployInfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		BufferedImage icon = BalloonTips.toBufferedImage(ResourceCache.getIcon(MainWindow.batteryIconUrl.toString()));
		String url = deployInfo.getUrl();

		BackgroundTask task = PrintTasks.createPrintTask(this.tablePanel, (byte) orientation, scale, author, paper_size, title, subtext, user, icon, copyright, url, true, false, null, null, null, 3, null, null, true);

		String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
		// The configured printer is used only when its name is not blank and it is reported
		// available. Otherwise null is passed, which leaves the choice of printer to processAuto.
		boolean isDefaultPrinter = printerName != null && !printerName.trim().isEmpty() && PrintingManager.isPrinterAvailable(printerName, true);

		manager.processAuto(false, printerName == null || !isDefaultPrinter ? null : PrintingManager.findPrinter(printerName), app.getMainWindow(), app.getMainWindow().getDockingManager(), task, preview, fileprint);

	}

	/**
	 * Returns the tablePanel.
	 */
	public TablePanel getTablePanel() {
		return this.tablePanel;
	}

	/**
	 * Shows a dialog to choose lifecycle phases.
	 * Returns the selected phases, or null if the dialog was not confirmed.
	 */
	public static String[] chooseLifecyclePhases(String[] selection) {

		// Static, so the caller passes in the current selection and stores the result itself. Null
		// means the dialog ended in some other way than confirmation.
		MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

		String msg = BattmanApplication.getText(PrognosisCustom.class, "LIFECYCLE_HINT");

		CustomDialog dialog = CustomDialog.createCheckBoxDialog(mainWindow, msg, msg, null);
		CheckBoxPage page = (CheckBoxPage) (Object) dialog.getMainComponent();
		page.setVerticalGap(3);
		// Laid out in 5 rows of 3 boxes with a 10 pixel vertical gap.
		page.setGridLayout(new GridLayout(5, 3, 0, 10));

		JCheckBox[] checkBoxes = new JCheckBox[0];
		ParameterMap phases = LifecycleUtils.getLifecyclePhases();
		for (Enumeration<?> keys = phases.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			JCheckBox cb = page.addItem(key, (String) phases.get(key));
			// Each phase from the lifecycle table is ticked if its key is in the given selection.
			cb.setSelected(ArrayUtils.contains(key, selection));
			checkBoxes = (JCheckBox[]) ArrayUtils.append(checkBoxes, cb);
		}

		dialog.setSize(500, 320);
		Dimension dim = dialog.getSize();
		Window frame = DialogUtils.getWindowParent(mainWindow);
		if (frame != null) {
			dialog.setLocation(DialogUtils.centerForWindow(frame, dim.width, dim.height));
		}

		dialog.setTitle(BattmanApplication.getText(PrognosisCustom.class, "LIFECYCLE_TITLE"));
		// The Cancel button is removed, so the dialog can be left without confirming only by
		// Escape or by closing the window.
		dialog.getButtonCancel().getParent().remove(dialog.getButtonCancel());
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().attachMenu((JDialog) dialog);
		int retCode = dialog.execute();
		// The unit is unregistered after the dialog closes, in every case.
		CommonsCore.unregisterUnit("PrognosisLifecycleChooser");

		// The checked boxes are collected in the order the phases were enumerated, by action
		// command. If every box is unchecked, an empty array is returned rather than null.
		if (retCode == 1) {

			String[] selected = new String[0];
			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].isSelected()) {
					selected = (String[]) ArrayUtils.append(selected, checkBoxes[i].getActionCommand());
				}
			}
			return selected;
		}

		return null;

	}

	/**
	 * Updates the display when lifecycle phases have changed.
	 */
	protected void updateCurrentPhases() {

		// Shows the display texts of the chosen phases, with the full list in the tooltip. A null
		// list clears the text but leaves the previous tooltip.
		if (this.currentPhases == null) {
			this.labelLifecycles.setText("");
		} else {
			String texts[] = LifecycleUtils.getLifecyclePhasesDisplayTexts(this.currentPhases);
			this.labelLifecycles.setToolTipText(StringUtils.join(texts, ", "));
			String str = StringUtils.join(texts, ", ");
			final int limit = 6;
			// Only the first 6 phases fit the label: with 8 phases it shows six texts followed by
			// ", ...", while the tooltip still lists all 8.
			if (this.currentPhases.length > limit) {
				String tmp[] = new String[0];
				for (int i = 0; i < limit; i++) {
					tmp = (String[])ArrayUtils.append(tmp, texts[i]);
				}
				str = StringUtils.join(tmp, ", ") + ", ...";
			}
			this.labelLifecycles.setText(str);
		}

	}

	/**
	 * Updates the display of last run.
	 */
	protected void updateLastRun(Date date) {
		
		// Shows the date and a relative age; the 0 and 1 day cases use the Today and Yesterday
		// texts.
		if (date == null) {
			this.labelLastRun.setText("");
		} else {
			int days = DateUtils.daysBetween(date, new Date());
			String daysAgo;
			if (days == 0) {
				daysAgo = CommonsCore.getText(UpdateTab.class, "TODAY");
			} else if (days == 1) {
				daysAgo = CommonsCore.getText(UpdateTab.class, "YESTERDAY");
			} else {
				// For 3 days this is a space followed by the DAYS_AGO text with %days% replaced by
				// 3; the extra space is absent in the other two cases.
				daysAgo = " " + CommonsCore.getText(UpdateTab.class, "DAYS_AGO").replaceAll("(%days%)", String.valueOf(days));
			}
			this.labelLastRun.setText(UpdateTab.DATE_FORMAT.format(date) + "   " + daysAgo);
		}
		
	}

	/**
	 * Returns true if the analysis is started.
	 * @param connector Underlying {@link DatabaseConnector}.
	 * @param confKey The config key to use.
	 * @param config Underlying {@link Configuration}.
	 */
	public static synchronized boolean analyzeFirstSession(DatabaseConnector connector, String confKey, Configuration config) {
		
		// Static and synchronized on the class, like analyzeNewMXDATA, so calls from several
		// threads check and update firstSessions one at a time. It returns false, starting
		// nothing, when there is no connection, when this connection was already handled, or when
		// the option is off.
		if (!connector.isConnected()) {
			BattmanApplication.log(Level.WARNING, ArrayUtils.callerName(false) + ": Connect to database first!");
			return false;
		}
		
		String connIDstr = connector.getDatabaseManager().getDatabaseConnection(connector).getID(null);
		// Once a connection ID is recorded, later calls for it return false for as long as the
		// class is loaded.
		if (PrognosisCustom.firstSessions != null && PrognosisCustom.firstSessions.contains(connIDstr)) {
			return false;
		}
		
		boolean checkBoxFirstSession = false;
		String effKey = confKey + "_" + connIDstr;
		String checkBoxFirstSessionKey = effKey + ":checkBoxFirstSession.selected";
		// Reads the keys that storeUnit writes under the same connection-specific prefix, with the
		// ".selected" suffix. A missing key is logged and counts as unchecked, so the analysis
		// does not start.
		if (config.contains(checkBoxFirstSessionKey)) {
			try {
	            checkBoxFirstSession = config.getBoolean(checkBoxFirstSessionKey);
            } catch (Exception ex) {}
		} else {
			BattmanApplication.log(Level.WARNING, "Missing config variable " + checkBoxFirstSessionKey);
		}
		
		// The ID is recorded only after a task starts, so turning the option on later still lets a
		// later call start the analysis for this connection.
		if (!checkBoxFirstSession) {
			return false;
		}
		
		if (PrognosisCustom.firstSessions == null) {
			PrognosisCustom.firstSessions = new Vector(0);
		}
		
		BattmanApplication.log(Level.CONFIG, "Analyzing measurements for first session [connid=" + connIDstr + "]");
		
		boolean allLifecycles = false;
		String allLifecyclesKey = effKey + ":radioButtonAllLifecycles.selected";
		if (config.contains(allLifecyclesKey)) {
			try {
	            allLifecycles = config.getBoolean(allLifecyclesKey);
            } catch (Exception ex) {}
		} else {
			BattmanApplication.log(Level.WARNING, "Missing config variable " + allLifecyclesKey);
		}
		
		String currentPhases[] = new String[0];
		String currentPhasesID = effKey + ":currentPhases";
		if (config.contains(currentPhasesID)) {
			try {
				// A missing or unreadable phase list leaves an empty array, which is passed to the
				// analyzer as it is.
				currentPhases = (String[])config.getObject(currentPhasesID, String[].class, null);
			} catch (Exception ex) {}
		} else {
			BattmanApplication.log(Level.WARNING, "Missing config variable " + currentPhasesID);
		}
		
		// The analysis is created and returns its task, which the docking manager then starts in
		// the background.
		BackgroundTask task = ChargeAnalyzer.startChargeAnalysis(null, null, connector, allLifecycles, currentPhases, true, 0, true);
		final DockingManager manager = BattmanApplication.getInstance().getMainWindow().getDockingManager();
		// The listener reacts when the task is removed from the task manager: statuses 2, 6, and 4
		// or 5 show the success, cancelled and failed texts, and it then unregisters itself so it
		// handles one task only.
		manager.getBackgroundTaskManager().addTaskListener(new TaskListener() {
			public void taskStarted(BackgroundTask source) {}
			public void taskStopped(BackgroundTask source) {}
			public void taskRemoved(BackgroundTask removedTask) {
				if (task != null) {
					int code = task.getStatus();
					if (code == 2) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
						manager.getStatusBar().showMessage(msg, StatusLevel.INFO, 5000);
					} else if (code == 6) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
						manager.getStatusBar().showMessage(msg, StatusLevel.INFO, 5000);
					} else if (code == 4 || code == 5) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
						manager.getStatusBar().showMessage(msg, StatusLevel.ERROR, 10000);
					}
				}
				manager.getBackgroundTaskManager().removeTaskListener(this);
			}
		});
		manager.startBackgroundTask(task, task.getTitle(), "PrognosisTaskDialog", null);
		
		// Recorded last, so an exception thrown while starting the task leaves the connection able
		// to try again.
		PrognosisCustom.firstSessions.addElement(connIDstr);
		
		return true;
		
	}
	
	/**
	 * Returns true if the analysis is started.
	 * @param dbIDs Battery dataset IDs to analyze.
	 * @param connector Underlying {@link DatabaseConnector}.
	 * @param confKey The config key to use.
	 * @param config Underlying {@link Configuration}.
	 */
	public static synchronized boolean analyzeNewMXDATA(final String[] dbIDs, DatabaseConnector connector, String confKey, Configuration config, int businessID, boolean initDB) {
		
		// Runs whenever measurements change for the given datasets, with no first-session cache.
		// businessID and initDB are passed on to the analyzer unchanged.
		if (!connector.isConnected()) {
			BattmanApplication.log(Level.WARNING, ArrayUtils.callerName(false) + ": Connect to database first!");
			return false;
		}
		
		String connIDstr = connector.getDatabaseManager().getDatabaseConnection(connector).getID(null);
		
		// Unlike the first-session option, a missing key counts as checked, matching the check
		// box's initial selection, so the analysis starts unless the user turned it off.
		boolean checkBoxNewMXDATA = true;
		String effKey = confKey + "_" + connIDstr;
		String checkBoxNewMXDATAKey = effKey + ":checkBoxNewMXDATA.selected";
		if (config.contains(checkBoxNewMXDATAKey)) {
			try {
	            checkBoxNewMXDATA = config.getBoolean(checkBoxNewMXDATAKey);
            } catch (Exception ex) {}
		}
		
		if (!checkBoxNewMXDATA) {
			return false;
		}
		
		String myIDs = StringUtils.join(dbIDs, ",");
		BattmanApplication.log(Level.CONFIG, "Analyzing new measurements [myids=" + myIDs + "]");
		
		// The lifecycle settings are not read here; only the dataset IDs passed in choose what is
		// analyzed.
		BackgroundTask task = ChargeAnalyzer2.createAnalyzer(null, null, connector, dbIDs, true, businessID, true, initDB);
		final DockingManager manager = BattmanApplication.getInstance().getMainWindow().getDockingManager();
		// Reports the result the same way as in analyzeFirstSession and unregisters itself once
		// the task is removed.
		manager.getBackgroundTaskManager().addTaskListener(new TaskListener() {
			public void taskStarted(BackgroundTask source) {}
			public void taskStopped(BackgroundTask source) {}
			public void taskRemoved(BackgroundTask removedTask) {
				if (task != null) {
					int code = task.getStatus();
					if (code == 2) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_OK");
						manager.getStatusBar().showMessage(msg, StatusLevel.INFO, 5000);
					} else if (code == 6) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_CANCELLED");
						manager.getStatusBar().showMessage(msg, StatusLevel.INFO, 5000);
					} else if (code == 4 || code == 5) {
						String msg = BattmanApplication.getText(PrognosisCustom.class, "MESSAGE_ANALYSIS_FAILED");
						manager.getStatusBar().showMessage(msg, StatusLevel.ERROR, 10000);
					}
				}
				manager.getBackgroundTaskManager().removeTaskListener(this);
			}
		});
		manager.startBackgroundTask(task, task.getTitle(), "PrognosisTaskDialog", null);
		
		return true;
		
	}
	
	/**
	 * Asks for confirmation and deletes all analysis results.
	 * Returns null if cancelled, otherwise whether the deletion succeeded.
	 */
	final Boolean resetPrognosis() {
		
		// Asks first; any dialog result other than 0 returns null without touching the database.
		ChoiceDialog dialog = ChoiceDialog.createWarningDialog(this);
		AbstractButton buttonYes = dialog.addButton(3);
		buttonYes.setText(BattmanApplication.getText(this.getClass(), "RESET_DATA"));
		buttonYes.setName("BUTTON_YES");
		
		AbstractButton buttonNo = dialog.addButton(2);
		buttonNo.setName("BUTTON_CANCEL");
		
		String text = BattmanApplication.getText(this.getClass(), "RESET_DATA_MESSAGE");
		dialog.setDefaultButton(1);
		dialog.setMessageText(text);
		
		String effKey = "ResetPrognosis";
		BattmanApplication.registerUnit(effKey, dialog);
		int result = dialog.execute();
		BattmanApplication.removeUnit(effKey);
		if (result != 0) {
			return null;
		}
		
		Connection conn = null;
		boolean b = false;
		try {
			
			// One pooled connection is used for both deletes and is given back in the finally
			// block, also after an exception.
			conn = this.dbConnector.getConnectionFromPool();
			
			String sql1 = BattmanApplication.getDatabaseValue(AnalysisUtils.class, "DELETE_QUERY_POSTCHARGE", this.dbConnector, true);
			// The placeholder is removed, so both statements run with no extra condition.
			sql1 = sql1.replaceAll("(%constraints%)", "");
			b = DBUtils.executeUpdate(conn, sql1);
			
			// The prognosis rows are deleted only if the postcharge delete succeeded, so a failure
			// stops the sequence before the second table.
			if (b) {
				String sql2 = BattmanApplication.getDatabaseValue(AnalysisUtils.class, "DELETE_QUERY_PROGNOSIS", this.dbConnector, true);
				sql2 = sql2.replaceAll("(%constraints%)", "");
				b = DBUtils.executeUpdate(conn, sql2);
				
			}
			
			// After both deletes, each sequence that exists is reset to 1. A failed reset is only
			// logged and does not change the returned result.
			if (b) {
				String seqName;
				for (String s : new String[] {"POSTCHARGE", "PROGNOSIS"}) {
					seqName = s;
					if (this.dbConnector.checkSequenceExists(this.dbConnector.getTableSchema(s), seqName) && !this.dbConnector.resetSequence(this.dbConnector.getTableSchema(s), seqName, 1)) {
						BattmanApplication.log(Level.WARNING, "Sequence for " + s + " could not be reset to 1");
					}
				}
			}
			
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		} finally {
			DBUtils.releaseConnectionFromPool(this.dbConnector, conn);
		}
		
		// An exception leaves b false, so the caller sees a failed reset rather than null.
		return b;
		
	}

	// The outer grid has two columns and three rows: a 5 pixel top gap, the two settings panels,
	// and the table filling the rest. The texts set here are shown in a GUI builder; setConnector
	// and updateCurrentPhases overwrite the value labels at run time.
	private void initComponents() {
		this.panelLeft = new JPanel();
		this.labelLastRun_I18N = new JLabel();
		this.labelLastRun = new JLabel();
		this.labelConnection_I18N = new JLabel();
		this.labelConnection = new JLabel();
		this.labelDBHost_I18N = new JLabel();
		this.labelDBHost = new JLabel();
		this.labelDB_I18N = new JLabel();
		this.labelDB = new JLabel();
		this.panelRight = new JPanel();
		this.checkBoxFirstSession_I18N = new JCheckBox();
		this.checkBoxNewMXDATA_I18N = new JCheckBox();
		this.radioButtonAllLifecycles_I18N = new JRadioButton();
		this.radioButtonLifecycles_I18N = new JRadioButton();
		this.buttonLifecycles_I18N = new JButton();
		this.labelLifecycles = new JLabel();
		this.tablePanel = new TablePanel();

		// ======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL, TableLayout.PREFERRED},
			{5, TableLayout.PREFERRED, TableLayout.FILL}}));

		// ======== panelLeft ========
		{
			this.panelLeft.setBorder(new EmptyBorder(5, 10, 20, 10));
			this.panelLeft.setName("panelLeft");
			this.panelLeft.setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)this.panelLeft.getLayout()).setHGap(15);
			((TableLayout)this.panelLeft.getLayout()).setVGap(5);

			//---- labelLastRun_I18N ----
			this.labelLastRun_I18N.setText("Last Run");
			this.labelLastRun_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelLastRun_I18N.setName("labelLastRun_I18N");
			this.panelLeft.add(this.labelLastRun_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

			//---- labelLastRun ----
			this.labelLastRun.setText("2014-12-03 8:45  (2 days ago)");
			this.labelLastRun.setHorizontalTextPosition(SwingConstants.LEADING);
			this.labelLastRun.setIconTextGap(10);
			this.labelLastRun.setName("labelLastRun");
			this.panelLeft.add(this.labelLastRun, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

			//---- labelConnection_I18N ----
			this.labelConnection_I18N.setText("Connection");
			this.labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelConnection_I18N.setName("labelConnection_I18N");
			this.panelLeft.add(this.labelConnection_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//---- labelConnection ----
			this.labelConnection.setText("Oracle");
			this.labelConnection.setHorizontalTextPosition(SwingConstants.LEADING);
			this.labelConnection.setIconTextGap(10);
			this.labelConnection.setName("labelConnection");
			this.panelLeft.add(this.labelConnection, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

			//---- labelDBHost_I18N ----
			this.labelDBHost_I18N.setText("Server");
			this.labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelDBHost_I18N.setName("labelDBHost_I18N");
			this.panelLeft.add(this.labelDBHost_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

			//---- labelDBHost ----
			this.labelDBHost.setText("dbserver.example");
			this.labelDBHost.setHorizontalTextPosition(SwingConstants.LEADING);
			this.labelDBHost.setIconTextGap(10);
			this.labelDBHost.setName("labelDBHost");
			this.panelLeft.add(this.labelDBHost, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

			//---- labelDB_I18N ----
			this.labelDB_I18N.setText("Database");
			this.labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
			this.labelDB_I18N.setName("labelDB_I18N");
			this.panelLeft.add(this.labelDB_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

			//---- labelDB ----
			this.labelDB.setText("Oracle Database 11g");
			this.labelDB.setHorizontalTextPosition(SwingConstants.LEADING);
			this.labelDB.setIconTextGap(10);
			this.labelDB.setName("labelDB");
			this.panelLeft.add(this.labelDB, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
		}
		// panelLeft spans the gap row and the settings row of the first column, so its top is
		// level with the panel's top edge.
		this.add(this.panelLeft, new TableLayoutConstraints(0, 0, 0, 1, TableLayout.FULL, TableLayout.FULL));

		// ======== panelRight ========
		{
			// The constructor replaces this title with the translated BORDER_TITLE.
			this.panelRight.setBorder(new TitledBorder("Settings for this database"));
			this.panelRight.setName("panelRight");
			this.panelRight.setLayout(new TableLayout(new double[][] {
				{10, TableLayout.FILL, TableLayout.PREFERRED},
				{5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
			((TableLayout)this.panelRight.getLayout()).setHGap(15);

			//---- checkBoxFirstSession_I18N ----
			this.checkBoxFirstSession_I18N.setText("Run analysis automatically for first session");
			this.checkBoxFirstSession_I18N.setToolTipText("Shall the battery analysis be started automatically if the first session is connected with this database?");
			this.checkBoxFirstSession_I18N.setName("checkBoxFirstSession_I18N");
			this.panelRight.add(this.checkBoxFirstSession_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

			//---- checkBoxNewMXDATA_I18N ----
			this.checkBoxNewMXDATA_I18N.setText("Run analysis automatically on measurement changes");
			this.checkBoxNewMXDATA_I18N.setToolTipText("<html>\nShall the battery analysis be started automatically if measurements are changed in the database?<br>\nOnly such batteries are processed here which apply to the lifecycle phases specified below.\n<html>");
			this.checkBoxNewMXDATA_I18N.setSelected(true);
			this.checkBoxNewMXDATA_I18N.setName("checkBoxNewMXDATA_I18N");
			this.panelRight.add(this.checkBoxNewMXDATA_I18N, new TableLayoutConstraints(0, 2, 2, 2, TableLayout.LEFT, TableLayout.FULL));

			//---- radioButtonAllLifecycles_I18N ----
			this.radioButtonAllLifecycles_I18N.setText("Include batteries in all lifecycle phases");
			this.radioButtonAllLifecycles_I18N.setToolTipText("Select this option to analyze the batteries with any lifecycle (ignore lifecycle, analyze all battery datasets)");
			this.radioButtonAllLifecycles_I18N.setName("radioButtonAllLifecycles_I18N");
			this.panelRight.add(this.radioButtonAllLifecycles_I18N, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.LEFT, TableLayout.FULL));

			//---- radioButtonLifecycles_I18N ----
			this.radioButtonLifecycles_I18N.setText("Only use batteries in the following phases:");
			this.radioButtonLifecycles_I18N.setSelected(true);
			this.radioButtonLifecycles_I18N.setToolTipText("Analyze only the batteries with the lifecycles defined by the list");
			this.radioButtonLifecycles_I18N.setName("radioButtonLifecycles_I18N");
			this.panelRight.add(this.radioButtonLifecycles_I18N, new TableLayoutConstraints(0, 5, 1, 5, TableLayout.LEFT, TableLayout.FULL));

			//---- buttonLifecycles_I18N ----
			this.buttonLifecycles_I18N.setText("Choose...");
			this.buttonLifecycles_I18N.setName("buttonLifecycles_I18N");
			this.panelRight.add(this.buttonLifecycles_I18N, new TableLayoutConstraints(2, 4, 2, 5, TableLayout.FULL, TableLayout.BOTTOM));

			//---- labelLifecycles ----
			this.labelLifecycles.setText("Deployed");
			this.labelLifecycles.setName("labelLifecycles");
			this.panelRight.add(this.labelLifecycles, new TableLayoutConstraints(1, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));
		}
		// panelRight takes only the settings row of the second column, below the 5 pixel gap.
		this.add(this.panelRight, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

		//---- tablePanel ----
		this.tablePanel.setName("tablePanel");
		// The table spans both columns of the last row, which takes all remaining height.
		this.add(this.tablePanel, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// The group makes the two radio buttons exclusive: analyze every lifecycle, or only the
		// chosen phases.
		buttonGroup1.add(this.radioButtonAllLifecycles_I18N);
		buttonGroup1.add(this.radioButtonLifecycles_I18N);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Every listened event is handled later on the event thread by a new
		// PrognosisCustomAction, including events from the host's buttons, the toolbar and the
		// Choose button.
		SwingUtilities.invokeLater(new PrognosisCustomAction(this, evt));
	}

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
	TablePanel tablePanel;

}
