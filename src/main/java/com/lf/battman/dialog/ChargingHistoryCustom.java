/*
 * Shows the charging measurements of one battery in two tabs. One tab is a read-only, sortable
 * table of datasets with the stored capacity prognosis below it. The other is a scatter chart of
 * capacity percent over time, built from the loaded table rows. setConnector must run before
 * refresh or configureUnit, because setupLoaders uses dbConnector. setupLoaders builds a database
 * loader once, and its SQL providers read myid on every query. refresh reloads the table on a
 * worker, then on the event thread reads the first prognosis dataset, fills the progress bar and
 * text, and rebuilds the chart; the start button's analysis task calls refresh again when it
 * stops.
 */
package com.lf.battman.dialog;

import com.lf.battman.charge.ChargeAnalyzer2;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.AnalysisUtils;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.charts.ChartUtils;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.renderer.CellPredicate;
import com.lf.commons.gui.renderer.CountRenderer;
import com.lf.commons.gui.renderer.PredicateRenderer;
import com.lf.commons.gui.renderer.ProgressRenderer;
import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.table.AbstractTableLoader;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.ActionFactory;
import com.lf.commons.table.TableAction;
import com.lf.commons.table.loader.DatabaseTableLoader;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.table.renderer.SourceRenderer;
import com.lf.commons.table.renderer.NumberRenderer;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.PrintTasks;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.style.Styler;

/**
 * Shows all the charging cycles for one battery as a list
 * of items in a TablePanel and a scatter chart of capacity %.
 */
@SQL({@SQL.Statement(id = "COUNT_QUERY", rpatterns = "%POSTCHARGE%,%myid%", rvalues = "BATTMANDATA.POSTCHARGE,42", replace = true, value = "select count(*) from %POSTCHARGE% where POMYID = %myid% "),
        @SQL.Statement(id = "DATA_QUERY", rpatterns = "%POSTCHARGE%,%MXDATA%,%VWMXLASTROW%,%VWMXROWCOUNT%,%myid%", rvalues = "BATTMANDATA.POSTCHARGE,BATTMANDATA.MXDATA,BATTMANDATA.VWMXLASTROW,BATTMANDATA.VWMXROWCOUNT,1", replace = true, value = "select POID,POROWSTATE,MXMAIN.MXCREATED,ROWCOUNT.COUNT,PODISCHARGED,POCHARGED,POSOURCE,MXMAIN.MXDVTYPE,MXMAIN.MXPROGRAM,POSEQUENCE,MXMAIN.MXSTATUS,POPERCENT,POCREATED,POCRUSER,POCHANGED,POCHUSER,POMXSERIES from %POSTCHARGE% PCHARGE inner join %MXDATA% MXMAIN on MXMAIN.MXSERIES=POMXSERIES inner join %VWMXLASTROW% LASTROW on MXMAIN.MXID = LASTROW.MXID left outer join %VWMXROWCOUNT% ROWCOUNT on ROWCOUNT.MXSERIES=POMXSERIES where POMYID = %myid% order by LASTROW.MXID desc")})
public class ChargingHistoryCustom extends JPanel implements ConfigurableUnit, ActionListener {
	// The column order must match the row mapper in setupLoaders exactly, because the mapper fills
	// each row by position. The first twelve columns are visible and the last six are hidden but
	// kept in every row. DATA_QUERY returns seventeen columns, and the mapper appends the
	// eighteenth, MXCREATED, as the raw timestamp that the chart reads.
	protected static final ColumnDef[] COLUMN_DEFS = new ColumnDef[]{ // POSTCHARGE
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POID"), "POID", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POROWSTATE"), "POROWSTATE", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_CREATED"), "CREATED", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_COUNT"), "COUNT", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_PODISCHARGED"), "PODISCHARGED", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POCHARGED"), "POCHARGED", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POSOURCE"), "POSOURCE", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_MXDVTYPE"), "MXDVTYPE", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_MXPROGRAM"), "MXPROGRAM", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POSEQUENCE"), "POSEQUENCE", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_MXSTATUS"), "MXSTATUS", true),
            new ColumnDef(BattmanApplication.getText(ChargingHistoryCustom.class, "COLUMN_POPERCENT"), "POPERCENT", true),
            new ColumnDef("", "POCREATED", false),
            new ColumnDef("", "POCRUSER", false),
            new ColumnDef("", "POCHANGED", false),
            new ColumnDef("", "POCHUSER", false),
			new ColumnDef("", "POMXSERIES", false),
            new ColumnDef("", "MXCREATED", false)
	};
	// Battery id substituted for %myid% in both queries and passed to the analyzer and the
	// prognosis lookup; it is -1 until setBattery is called.
	protected int myid = -1;
	// Battery record used for the titles and, in refresh, for the LIPHASE value that selects the
	// IDLE wording.
	protected JDBCConfiguration batteryData = null;
	// Both are supplied by setComponents; refresh checks each for null before use.
	protected StatusBar statusBar = null;
	protected AbstractButton buttonStart = null;
	protected DatabaseConnector dbConnector = null;
	protected Vector types = null;
	// Set from the session access level in setConnector. When true, refresh disables the table and
	// the start button, and the View button replaces Edit.
	protected boolean readOnly = false;
	// Non-null while an analysis runs, which blocks a second start in actionPerformed;
	// ChargingHistoryTaskListener sets it back to null when the task stops.
	protected BackgroundTask analyzer = null;
	// Chart component currently in panelHistory, kept so refreshChart can remove it before adding
	// the replacement.
	protected JPanel chartPanel = null;
	// Null until refreshChart first runs; printChart does nothing while it is null.
	protected XYChart currentChart = null;
	// First prognosis dataset for this battery, or null. refresh clears it before reading, and the
	// CREATED-column highlight reads its POIDFROM and POIDTO.
	protected JDBCConfiguration prognosisData = null;
	
	/** Create the panel. */
	@Translations(entries = {
		@I18nEntryAnnotation(key = "COLUMN_POID", text = "Id"),
		@I18nEntryAnnotation(key = "COLUMN_POROWSTATE", text = "St"),
		@I18nEntryAnnotation(key = "COLUMN_CREATED", text = "Created"),
		@I18nEntryAnnotation(key = "COLUMN_COUNT", text = "Values"),
		@I18nEntryAnnotation(key = "COLUMN_PODISCHARGED", text = "Discharged"),
		@I18nEntryAnnotation(key = "COLUMN_POCHARGED", text = "Charged"),
		@I18nEntryAnnotation(key = "COLUMN_POSOURCE", text = "Src"),
		@I18nEntryAnnotation(key = "COLUMN_MXDVTYPE", text = "Device / Type"),
		@I18nEntryAnnotation(key = "COLUMN_MXPROGRAM", text = "Program"),
		@I18nEntryAnnotation(key = "COLUMN_POSEQUENCE", text = "Sequence"),
		@I18nEntryAnnotation(key = "COLUMN_MXSTATUS", text = "Status"),
		@I18nEntryAnnotation(key = "COLUMN_POPERCENT", text = "%"),
		// this dialog
        @I18nEntryAnnotation(key = "DIALOG_TITLE", text = "Charging History"),
        @I18nEntryAnnotation(key = "BUTTON_CLOSE", text = "Close"),
        @I18nEntryAnnotation(key = "BUTTON_START", text = "Update"),
        @I18nEntryAnnotation(key = "TOOLTIP_START", text = "Click here to analyze the measurements for this battery"),
        @I18nEntryAnnotation(key = "TABLE_TITLE", text = "Measurements for %battery%"),
        @I18nEntryAnnotation(key = "INITIAL_EMPTY", text = "No measurements currently available for this battery"),
        @I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_RUNNING", text = "Charging history is being updated, please wait"),
        @I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_OK", text = "Charging history for this battery is up-to-date"),
        @I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_CANCELLED", text = "Update has been cancelled"),
        @I18nEntryAnnotation(key = "MESSAGE_ANALYSIS_FAILED", text = "Sorry, the update could not be completed"),
        @I18nEntryAnnotation(key = "TOOLTIP_PRINT", text = "Print the measurement list, press arrow to choose orientation"),
        @I18nEntryAnnotation(key = "POPUP_PRINT", text = "Print..."),
        @I18nEntryAnnotation(key = "PRINT_TITLE", text = "Measurements for %battery% [%database%]"),
        @I18nEntryAnnotation(key = "PRINT_SEARCH", text = "searching for"),
        @I18nEntryAnnotation(key = "PRINT_FILTER", text = "filtering"),
        @I18nEntryAnnotation(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
        @I18nEntryAnnotation(key = "PROGRESS_TOOLTIP", text = "This battery had about %value% percent of its nominal capacity left after this measurement"),
        @I18nEntryAnnotation(key = "TITLE_XAXIS", text = "Date"),
        @I18nEntryAnnotation(key = "TITLE_YAXIS", text = "Percent of nominal capacity"),
        @I18nEntryAnnotation(key = "TITLE_CAPA_SERIES", text = "Capacity %"),
        @I18nEntryAnnotation(key = "PROGNOSIS_SERIES_TOOLTIP", text = "<html>This battery has about %value% percent of its total capacity left (calculated %days%).<br>The two highlighted measurements were used to calculate the prognosis.<html>"),
        @I18nEntryAnnotation(key = "PROGNOSIS_SELFDISCHARGE_TOOLTIP", text = "<html>This battery has about %value% percent of its total capacity left (calculated %days%).<br>The typical self-discharge of this cell type has been used to calculate the prognosis%reason%.<html>"),
        @I18nEntryAnnotation(key = "TAB_HISTORY", text = "History"),
        @I18nEntryAnnotation(key = "TAB_DATASETS", text = "Datasets"),
	})
	public ChargingHistoryCustom() {
		// Components must exist before the design-time return, so a GUI builder can show the
		// layout without the application texts and resources set up below.
		this.initComponents();
		if (Beans.isDesignTime()) {
			return;
		}
		BattmanApplication.countTexts(this, this.getClass());
		
		// lang - strings
		this.tabbedPane.setTitleAt(0, BattmanApplication.getText(this.getClass(), "TAB_HISTORY"));
		this.tabbedPane.setTitleAt(1, BattmanApplication.getText(this.getClass(), "TAB_DATASETS"));
		// Until setBattery supplies the battery description, the title shows a dash in place of
		// %battery%.
		this.tablePanel.setTitle(BattmanApplication.getTextReplaced(ChargingHistoryCustom.class, "TABLE_TITLE",
        		new String[]{"(%battery%)"}, new String[]{"-"}));
		
		// icon
		final ImageIcon ACT_ICON = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_CHART_RENKO.toString());
    	this.tablePanel.setIcon(BalloonTips.scaleIcon(ACT_ICON, 24));
    	
	    // actions
		this.tablePanel.getToolBar().addActions(new TableAction[]{
				// print
	            new TableAction("Print",
	                    BattmanApplication.getText(this.getClass(), "TOOLTIP_PRINT"),
	                    null,
	                    BattmanApplication.getText(this.getClass(), "POPUP_PRINT"),
						ActionFactory.createPrintPopup(this.tablePanel),
	                    "printLandscape",
	                    "always"),
		
        });
		
		// columns
	    this.tablePanel.setColumns(COLUMN_DEFS);
	    this.tablePanel.setSortable(true);
	    this.tablePanel.setEditable(false);
    	
		// row state
		RowStateRenderer stRenderer = new RowStateRenderer();
		this.tablePanel.setRenderer("POROWSTATE", stRenderer);
		
		// highlight the two measurements used for the prognosis
		CellPredicate pred = (component, row, column) -> {
			if (this.prognosisData == null) {
				return false;
			}
			int front = NumberParser.toInt(this.prognosisData.getObject("POIDFROM", String.class, null), -1);
			int back = NumberParser.toInt(this.prognosisData.getObject("POIDTO", String.class, null), -1);
			if (front == -1 || back == -1) {
				return false;
			}
			AppLocale loc = BattmanApplication.getInstance().getLocale();
			// The POID cell holds the grouped text written by the row mapper, so it is parsed back
			// with the same locale separator and pattern. For example, the displayed form of 1234
			// parses back to 1234 before the comparison.
			int mid = NumberParser.parseInt(String.valueOf(this.tablePanel.getValueAt(row, "POID")),
		    		AppLocale.getDecimalSeparator(loc), "#,###,###,###", -1);
		    return mid == front || mid == back;
		};
		PredicateRenderer prend = new PredicateRenderer(pred, BalloonTips.HIGHLIGHT, Color.BLACK);
		prend.setHorizontalAlignment(SwingConstants.LEFT);
		this.tablePanel.setRenderer("CREATED", prend);
		
		// progress bar
		ProgressRenderer per = new ProgressRenderer();
		per.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		per.setToolTipPattern(BattmanApplication.getText(this.getClass(), "PROGRESS_TOOLTIP"));
		this.tablePanel.setRenderer("POPERCENT", per);
					
		// counter
		CountRenderer cr = new CountRenderer();
		this.tablePanel.setRenderer("COUNT", cr);
		
		// source (manual / device)
		SourceRenderer parend = new SourceRenderer(
        		BattmanApplication.getText(MeasurementTab.class, "ENABLED_RENDERER_TIP_MAN"),
        		BattmanApplication.getText(MeasurementTab.class, "ENABLED_RENDERER_PRINT_MAN"),
        		BattmanApplication.getText(MeasurementTab.class, "ENABLED_RENDERER_TIP_DEV"),
        		BattmanApplication.getText(MeasurementTab.class, "ENABLED_RENDERER_PRINT_DEV"));
        // Rows from manual entry and from a device get different icons and tooltips, with the
        // texts taken from MeasurementTab.
        parend.setManualIcon(CoreConstants.loadIcon(CoreConstants.ICON_PENCIL));
        parend.setDeviceIcon(CoreConstants.loadIcon(CoreConstants.ICON_MDA));
        parend.setManualText("(MAN)");
		this.tablePanel.setRenderer("POSOURCE", parend);
		
	    // number renderers
	    NumberRenderer number = new NumberRenderer();
	    number.setHorizontalAlignment(SwingConstants.RIGHT);
	    this.tablePanel.setRenderer("COUNT", number);
	    this.tablePanel.setRenderer("PODISCHARGED", number);
	    this.tablePanel.setRenderer("POCHARGED", number);
	    
		this.tablePanel.getToolBar().setLimit(-1);
	    this.tablePanel.setMultiSelect(false);
		
	    // The chart's own print button is handled in actionPerformed, which sends it to
	    // printChart.
	    this.buttonPrint_I18N.addActionListener(this);
	}
	
	/** Sets the battery. */
	public void setBattery(JDBCConfiguration batteryData, int myid) {
		this.batteryData = batteryData;
		this.myid = myid;
		// Only stores the ids and updates the title; nothing is reloaded. A later refresh shows
		// the new battery, because the SQL providers read myid each time they build a query.
		String tn = BatteryUtils.assembleBasicBatteryData(this.batteryData, myid);
		this.tablePanel.setTitle(BattmanApplication.getTextReplaced(ChargingHistoryCustom.class, "TABLE_TITLE",
        		new String[]{"(%battery%)"}, new String[]{tn}));
	}
	
	/** Resets the prognosis display. */
	public void reset() {
		// Clears only the prognosis widgets and leaves the table and chart as they are; refresh
		// does not clear them when no prognosis exists.
		this.progressBar.setValue(0);
		this.progressBar.setStringPainted(false);
		this.labelPrognosisText.setText(null);
	}
			
	/** Sets the status bar and the button to start the analysis. */
	public void setComponents(final StatusBar statusBar, final AbstractButton buttonStart) {
		this.statusBar = statusBar;
		this.buttonStart = buttonStart;
		// Call this once: each call adds another listener, so one click would be handled several
		// times.
		this.buttonStart.addActionListener(this);
	}
	
	/** Set the connector. */
	public void setConnector(final DatabaseConnector dbConnector) {
		this.dbConnector = dbConnector;
		// The toolbar button that opens a row is Edit, or View for a read-only session whose
		// access level is USER_RO.
		JButton view = (JButton)this.tablePanel.getToolBar().getButton("Edit");
		final String sal = ((BattManDatabaseManager)dbConnector.getDatabaseManager()).getSessionAccessLevel(dbConnector);
		this.readOnly = "USER_RO".equals(sal);
		if (this.readOnly) {
			view = (JButton)this.tablePanel.getToolBar().getButton("View");
		}
		this.tablePanel.setEditButton(view);
		// Builds the loader now if the connection is up; otherwise refresh tries again on each
		// call.
		this.setupLoaders();
	}
	
	/** Get the connector. */
	public DatabaseConnector getConnector() {
	    return this.dbConnector;
	}
	
	/** Setup the loaders. */
	protected void setupLoaders() {
		// Nothing is built while disconnected, so the loader is created on the first refresh after
		// the connection is up.
		if (!this.dbConnector.isConnected()) {
			return;
		}
		
		// table panel - array reader
    	if (this.tablePanel.getLoader() == null) {
    		// provider for the measurement data
    		SQLProvider dataProvider = () -> {
    			// The SQL is fetched for each load and %myid% is replaced with the current id. For
    			// example, myid 17 turns "where POMYID = %myid%" into "where POMYID = 17".
    			return BattmanApplication.getSQL(ChargingHistoryCustom.class, "DATA_QUERY", this.dbConnector, true)
    					.replaceAll("(%myid%)", String.valueOf(this.myid));
    		};
    		SQLProvider countProvider = () -> {
    			// Same substitution for the count query, so the total and the rows use the same
    			// battery id.
    			return BattmanApplication.getSQL(ChargingHistoryCustom.class, "COUNT_QUERY", this.dbConnector, true)
    					.replaceAll("(%myid%)", String.valueOf(this.myid));
    		};
	        AbstractTableLoader loader = new DatabaseTableLoader(
	                this.dbConnector,
	                countProvider,
	                dataProvider);
	        // Maps one record in DATA_QUERY column order to a row in COLUMN_DEFS order: idx walks
	        // the record and oidx walks the row. Every slot but the last copies or formats the
	        // record value at the same position.
	        loader.setRowMapper( (record) -> {
	        	AppLocale loc = BattmanApplication.getInstance().getLocale();
	        	int idx = 0;
	        	int oidx = 0;
	        	Object[] data = new Object[ChargingHistoryCustom.COLUMN_DEFS.length];
				// POID is shown with grouping; the last argument supplies the plain integer text
				// of the same value as the alternative form.
				data[oidx++] = NumberParser.format(record[idx++], AppLocale.getDecimalSeparator(loc), "#,###,###,###",
						String.valueOf(Integer.parseInt(String.valueOf(record[idx-1]))));
	            data[oidx++] = record[idx++]; // rowstate
	        	// The creation timestamp is kept in t so it can be formatted for display here and
	        	// stored raw in the final slot.
	        	java.sql.Timestamp t = (java.sql.Timestamp)record[idx++];
	            data[oidx++] = MeasurementTab.FORMAT_CREATED.format(t.getTime());
	            // The row count comes from an outer join and can be null, which then shows as an
	            // empty cell.
	            data[oidx++] = NumberParser.format(record[idx++], AppLocale.getDecimalSeparator(loc), "#,###,###,###",
	            		record[idx-1] == null ? "" : String.valueOf(Integer.parseInt(String.valueOf(record[idx-1]))));
	            // Discharged and charged capacities become text with up to ten decimals and an mAh
	            // suffix. When the formatted text is "null", the check stops before
	            // Double.parseDouble. A zero capacity also gives an empty cell, so 0 shows nothing
	            // and 1500 shows 1500 followed by mAh.
	            Object o = record[idx++];
	            String s = NumberParser.format(o, AppLocale.getDecimalSeparator(loc), "##########.##########", String.valueOf(o));
                data[oidx++] = s.equals("null") || Double.parseDouble(String.valueOf(o)) == 0.0 ? "" : s + " mAh";
	            o = record[idx++];
	            s = NumberParser.format(o, AppLocale.getDecimalSeparator(loc), "##########.##########", String.valueOf(o));
                data[oidx++] = s.equals("null") || Double.parseDouble(String.valueOf(o)) == 0.0 ? "" : s + " mAh";
	            data[oidx++] = record[idx++]; // POSOURCE
	            data[oidx++] = record[idx++]; // MXDVTYPE
	            data[oidx++] = record[idx++]; // MXPROGRAM
	            data[oidx++] = record[idx++]; // POSEQUENCE
	            data[oidx++] = record[idx++]; // MXSTATUS
	            data[oidx++] = record[idx++]; // POPERCENT
	            data[oidx++] = record[idx++]; // POCREATED
	            data[oidx++] = record[idx++]; // POCRUSER
	            data[oidx++] = record[idx++]; // POCHANGED
	            data[oidx++] = record[idx++]; // POCHUSER
	            data[oidx++] = record[idx++]; // POMXSERIES
	            // This fills the hidden MXCREATED column, which createSingleSeries casts to
	            // Timestamp. It must stay the last slot to match COLUMN_DEFS.
	            data[oidx++] = t; // raw created date
				return data;
		    });
	 
	        this.tablePanel.setLoader(loader, null, null, false);
    	}
	}
	
	public void configureUnit(String unitName, Configuration config) {
		// Restores the table's stored layout before the first load, then registers for toolbar
		// actions so the print commands reach actionPerformed.
		this.tablePanel.configureUnit(unitName, config);
		this.refresh();
		this.tablePanel.getToolBar().addActionListener(this);
		this.tablePanel.getToolBar().setUnit(this);
	}
	
	public void storeUnit(String unitName, Configuration config) {
		// Only the table state is persisted; the chart and the prognosis are rebuilt on every
		// refresh.
		this.tablePanel.storeUnit(unitName, config);
	}
	
	public void unitRegistered(UnitRegistry registry, String unitName) {
	}
	
	public void unitUnregistered(UnitRegistry registry, String unitName) {
	}
	
	/**
	 * Refreshes the whole dialog.
	 */
	public void refresh() {
		// Creates the loader if it is still missing, for example when the connection came up after
		// setConnector.
		setupLoaders();
		this.tablePanel.resetView();
		// The GUIUnitScrollRestore setting, true by default, selects a soft reload. When reload
		// returns no worker, the prognosis and chart are not updated in this call.
		boolean softReset = (Boolean)CommonsCore.getValue("GUIUnitScrollRestore", Boolean.valueOf(true));
    	BackgroundWorker worker = this.tablePanel.reload(softReset);
		if (worker != null) {
			// must wait to run on EDT after to fetch the row count, etc
			Runnable r = () -> {
				worker.join();
				SwingUtilities.invokeLater(() -> {
					try {
						// reset
						this.prognosisData = null;
						this.tablePanel.setEnabled(!this.readOnly);
						if (this.buttonStart != null) {
							this.buttonStart.setEnabled(!this.readOnly);
						}
						
						// initial informal text
						if (this.statusBar != null) {
							// Counts the rows currently displayed; the empty notice appears only
							// when there are none, and it stays for 15000 ms.
							int totalCount = this.tablePanel.getDisplayedRows().length;
							if (totalCount == 0) {
								String message = BattmanApplication.getText(ChargingHistoryCustom.class, "INITIAL_EMPTY");
								this.statusBar.showMessage(message, StatusLevel.INFO, 15000);
							}
						}
						
						// read out the cached data
						Connection conn = this.dbConnector.getConnectionFromPool();
						List<JDBCConfiguration> pcData = AnalysisUtils.getPrognosisDatasets(
								this.dbConnector, conn, new String[]{String.valueOf(this.myid)});
						this.dbConnector.releaseConnectionToPool(conn);
						// With no dataset, the progress bar and text keep their earlier content.
						if (!pcData.isEmpty()) {
							// use the first dataset
							this.prognosisData = pcData.get(0);
							Object sid = this.prognosisData.getObject("POIDFROM",
							    		String.class, null);
					    	Object eid = this.prognosisData.getObject("POIDTO",
					    			String.class, null);
					    	// Both source measurement ids present means the prognosis came from
					    	// two measurements of this battery; otherwise the self-discharge
					    	// wording replaces the default text.
					    	boolean calculatedWithBattery = sid != null && eid != null; 
							int percent = this.prognosisData.getInt("PRPERCENT");
							this.progressBar.setValue(percent);
							this.progressBar.setStringPainted(true);
	
							// compile the message
							Timestamp created = (Timestamp)this.prognosisData.getObject("PRCREATED",
									Timestamp.class);
							// The age is the period from PRCREATED to now, formatted for the
							// %days% placeholder.
							String cstring = DateUtils.formatPeriod(DateUtils.getPeriod(new Date(created.getTime()), new Date()), false);
					    	String text = BattmanApplication.getText(ChargingHistoryCustom.class, "PROGNOSIS_SERIES_TOOLTIP");
							if (!calculatedWithBattery) {
							    // For a battery whose LIPHASE is IDLE, %reason% becomes " (IDLE)";
							    // otherwise it is removed.
							    final boolean idle = "IDLE".equals(
							    		(String)this.batteryData.getObject("LIPHASE", String.class, ""));
								text = BattmanApplication.getTextReplaced(ChargingHistoryCustom.class,
										"PROGNOSIS_SELFDISCHARGE_TOOLTIP",
										new String[]{"(%reason%)"},
										new String[]{idle ? " (IDLE)" : ""});
							}
			        		// fill in the value and the age
			        		text = StringUtils.replacePatterns(text,
			        			new String[]{"(%value%)", "(%days%)"},
			        			new String[]{String.valueOf(percent), cstring});
							this.labelPrognosisText.setText(text);
						}
					} catch (Exception exc) {
						BattmanApplication.logException(exc);
					}
					// Called outside the try, so the chart is rebuilt from the new rows even when
					// the prognosis lookup threw.
					this.refreshChart();
				});
			};
		    (new Thread(r, "[battman] Charging History Refresher")).start();
		}
	}

	/**
	 * Refreshes the chart using the data from the table. 
	 */
	private void refreshChart() {
		// transform the single series
		AtomicReference<String[]> names = new AtomicReference<String[]>();
		AtomicReference<Color[]> colors = new AtomicReference<Color[]>();
		AtomicReference<List[]> xSeries = new AtomicReference<List[]>();
		AtomicReference<List[]> ySeries = new AtomicReference<List[]>();
		createSingleSeries(names, colors, xSeries, ySeries);
		
		// show now
		this.currentChart = ChartUtils.createChart(
				BatteryUtils.assembleBasicBatteryData(this.batteryData, this.myid),
				BattmanApplication.getText(this.getClass(), "TITLE_XAXIS"),
				BattmanApplication.getText(this.getClass(), "TITLE_YAXIS"));
		// Scatter markers with tooltips, and the legend placed outside on the east side.
		this.currentChart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
		this.currentChart.getStyler().setToolTipsEnabled(true);
		this.currentChart.getStyler().setDefaultSeriesRenderStyle(XYSeries.XYSeriesRenderStyle.Scatter);
		this.currentChart.getStyler().setMarkerSize(25);
		// Series are added by index, so the four arrays must have the same length.
		for (int i = 0; i < names.get().length; i++) {
			ChartUtils.addSeries(this.currentChart, names.get()[i], colors.get()[i],
		        	xSeries.get()[i], ySeries.get()[i]);
		}
		// The previous chart is removed first, so the CENTER area of panelHistory holds only the
		// new one.
		if (this.chartPanel != null) {
			this.panelHistory.remove(this.chartPanel);
		}
		this.chartPanel = new XChartPanel(this.currentChart);
		this.panelHistory.add(this.chartPanel, BorderLayout.CENTER);
		doLayout();
		invalidate();
		repaint();
	}
	
	// Builds one capacity series from the loaded rows: x is each row's hidden MXCREATED timestamp
	// and y is its POPERCENT as a double.
	private void createSingleSeries(AtomicReference<String[]> names,
			AtomicReference<Color[]> colors, AtomicReference<List[]> xSeries,
			AtomicReference<List[]> ySeries) {
    	// only one series
    	names.set(new String[]{BattmanApplication.getText(this.getClass(), "TITLE_CAPA_SERIES")});
    	colors.set(new Color[]{CoreConstants.COLOR_GREEN});
    	// x = created/date, y = percent
		List<Date> dates = new ArrayList<Date>();
		List<Double> percents = new ArrayList<Double>();
		// select all currently loaded items...
    	Arrays.stream(this.tablePanel.getLoadedRows()).forEach(o -> {
			try {
	        	Object po = o[this.tablePanel.getColumnIndex("POPERCENT")];
	        	Object mx = o[this.tablePanel.getColumnIndex("MXCREATED")];
	        	// Rows without a percent or a date are skipped. A value of another type throws at
	        	// its cast, which is logged and skips only that row.
	        	if (po == null || mx == null) {
	        		return;
	        	}
	        	int p = (Integer)po;
	        	Timestamp x = (Timestamp)mx;
				dates.add(new Date(x.getTime()));
				percents.add((double)p);
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
	        }
	    });
		if (percents.isEmpty()) {
			// placeholder point so the chart is not empty
			dates.add(new Date());
			percents.add(0.0);
		}
		// Array.newInstance with the ArrayList class yields a one-element List array that holds
		// the only series.
		List[] d = (List[])Array.newInstance(dates.getClass(), 1);
		d[0] = dates;
		xSeries.set(d);
    	List[] p = (List[])Array.newInstance(percents.getClass(), 1);
		p[0] = percents;
    	ySeries.set(p);
	}
	
	/**
	 * Prints the current list into PDF / printer.
	 */
	private void print(String imageKey) {
		final BattmanApplication app = BattmanApplication.getInstance();
		final ApplicationSettings settings = app.getSettings();
		final PrintingManager pmgr = app.getPrintingManager();
		final DeployInfo di = app.getDeployInfo();
		final BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
		final DatabaseConnection dc = this.dbConnector.getDatabaseManager().getDatabaseConnection(this.dbConnector); 
		// set the parameters for this printing
    	final byte orientation = imageKey.equals("printPortrait") ? (byte) 1 : (byte) 2;
        // Preview, PDF opening, scale, paper size and the default printer come from the
        // OptionsPrinting user settings, using the given defaults when unset.
        final boolean preview = PrintingUnit.getShowPreview("OptionsPrinting",
        		settings.getUserConfiguration(), true);
        final boolean openpdf = PrintingUnit.getOpenPDF("OptionsPrinting",
        		settings.getUserConfiguration(), true);
        final float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting",
        		settings.getUserConfiguration(), 100));
        final String logoText = di.getLogoText();
        final int size = PrintingUnit.getPaperSize("OptionsPrinting",
        		settings.getUserConfiguration(), 6);
        final String bat = BatteryUtils.assembleBasicBatteryData(this.batteryData, this.myid);
		final String title = BattmanApplication.getTextReplaced(this.getClass(),
				"PRINT_TITLE", new String[]{"(%battery%)", "(%database%)"},
				new String[]{bat, dc.getName("?")});
		final String total = String.valueOf(this.tablePanel.getLoader().getTotalCount());
		// The first index is forced to 0 when the total is 0, so an empty list prints as items
		// 0...last of 0.
		final String d = String.valueOf(total.equals("0") ? 0 : this.tablePanel.getLoader().getFirstIndex());
		final String t = String.valueOf(this.tablePanel.getLoader().getLastIndex());
		String chunk = BattmanApplication.getTextReplaced(this.getClass(), "PRINT_ITEMS",
				new String[]{"(%from%)", "(%to%)", "(%total%)"},
				new String[]{d, t, total});
		// A search takes precedence over a filter; only one of them is appended, with its text in
		// quotes.
		if (this.tablePanel.isSearching()) {
			chunk += " ("+BattmanApplication.getText(this.getClass(), "PRINT_SEARCH")+" \""+this.tablePanel.getSearchText()+"\")";
		} else if (this.tablePanel.isFiltering()) {
			chunk += " ("+BattmanApplication.getText(this.getClass(), "PRINT_FILTER")+" \""+this.tablePanel.getFilterText()+"\")";
		}
        final String user = dbm.getSessionUserLogin(this.dbConnector);
		final String found = di.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		// battery icon
        BufferedImage bimg = BalloonTips.toImage(ResourceCache.load(MainWindow.batteryIconUrl.toString()));
		final String lic = di.getLicense();
		final BackgroundTask task = PrintTasks.createTablePrintTask(
			this.tablePanel, orientation, scale, logoText, size, title, chunk,
			user, bimg, found, lic,
			true, false, null, null, null, 3, null, null, true
		);
		final String pn = PrintingUnit.getDefaultPrinter(
				"OptionsPrinting", settings.getUserConfiguration(), "");
		// A blank, unset or unavailable configured printer name yields null instead of a
		// PrintService.
		final boolean rnil = pn == null || pn.trim().isEmpty() || !PrintingManager.isPrinterAvailable(pn, true);
		pmgr.processAuto(false,
				rnil ? null : PrintingManager.findPrinter(pn),
					app.getMainWindow(), app.getMainWindow().getDockingManager(),
                    task, preview, openpdf);
	}
	
	/**
	 * Prints the current chart into PDF / printer.
	 */
	final void printChart() {
		// Nothing is printed before refresh has built a chart.
		if (this.currentChart == null) {
			return;
		}
		final DatabaseConnection dc = this.dbConnector.getDatabaseManager().getDatabaseConnection(this.dbConnector); 
		final String bat = BatteryUtils.assembleBasicBatteryData(this.batteryData, this.myid);
		final String title = BattmanApplication.getTextReplaced(this.getClass(),
				"PRINT_TITLE", new String[]{"(%battery%)", "(%database%)"},
				new String[]{bat, dc.getName("?")});
		final BufferedImage img = ChartUtils.toImage(this.currentChart);
		// Uses the application-wide DefaultPrinter value, not the OptionsPrinting setting that
		// print uses; an unavailable printer becomes null.
		PrintService ps = (PrintService)CommonsCore.getValue("DefaultPrinter", null);
		final boolean rnil = ps == null || !PrintingManager.isPrinterAvailable(ps.getName(), true);
		DialogUtils.printScreenShot(img, title, rnil ? null : ps);
	}

	/**
	 * Get the anchored table panel.
	 */
	public TablePanel getTablePanel() {
		return this.tablePanel;
	}

	@SuppressWarnings("unused")
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		tabbedPane = new JTabbedPane();
		panelHistory = new JPanel();
		panelBottom = new JPanel();
		panelChooser = new JPanel();
		panelPrint = new JPanel();
		buttonPrint_I18N = new JButton();
		panelDatasets = new JPanel();
		tablePanel = new TablePanel();
		JPanel panelPrognosis = new JPanel();
		labelPrognosisIcon = new JLabel();
		labelPrognosisText = new JLabel();
		progressBar = new JProgressBar();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new BorderLayout());

		//======== tabbedPane ========
		{
			tabbedPane.setName("tabbedPane");

			//======== panelHistory ========
			{
				panelHistory.setName("panelHistory");
				panelHistory.setLayout(new BorderLayout());

				//======== panelBottom ========
				{
					panelBottom.setName("panelBottom");
					panelBottom.setLayout(new BorderLayout());

					//======== panelChooser ========
					{
						panelChooser.setName("panelChooser");
						panelChooser.setLayout(new FlowLayout(FlowLayout.LEFT));
					}
					panelBottom.add(panelChooser, BorderLayout.CENTER);

					//======== panelPrint ========
					{
						panelPrint.setName("panelPrint");
						panelPrint.setLayout(new FlowLayout(FlowLayout.RIGHT));

						//---- buttonPrint_I18N ----
						buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_16.png")));
						buttonPrint_I18N.setToolTipText("Print the selected chart...");
						buttonPrint_I18N.setName("buttonPrint_I18N");
						panelPrint.add(buttonPrint_I18N);
					}
					panelBottom.add(panelPrint, BorderLayout.EAST);
				}
				panelHistory.add(panelBottom,  BorderLayout.SOUTH);
			}
			tabbedPane.addTab("History", panelHistory);

			//======== panelDatasets ========
			{
				panelDatasets.setBorder(new EmptyBorder(10, 10, 10, 20));
				panelDatasets.setAutoscrolls(true);
				panelDatasets.setName("panelDatasets");
				// Two rows: the table fills the space and the prognosis strip keeps its preferred
				// height.
				panelDatasets.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.FILL, TableLayout.PREFERRED}}));
				((TableLayout)panelDatasets.getLayout()).setVGap(10);

				//---- tablePanel ----
				tablePanel.setPreferredSize(new Dimension(1340, 350));
				tablePanel.setName("tablePanel");
				panelDatasets.add(tablePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//======== panelPrognosis ========
				{
					panelPrognosis.setBorder(new EtchedBorder());
					panelPrognosis.setBackground(Color.white);
					panelPrognosis.setName("panelPrognosis");
					// Icon, text and bar sit in three columns; the middle text column takes the
					// remaining width.
					panelPrognosis.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
						{TableLayout.FILL}}));
					((TableLayout)panelPrognosis.getLayout()).setHGap(10);

					//---- labelPrognosisIcon ----
					labelPrognosisIcon.setBorder(new EmptyBorder(3, 3, 3, 3));
					labelPrognosisIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/percent_24.png")));
					labelPrognosisIcon.setName("labelPrognosisIcon");
					panelPrognosis.add(labelPrognosisIcon, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

					//---- labelPrognosisText ----
					labelPrognosisText.setText("Explanation...");
					labelPrognosisText.setFont(new Font("Tahoma", Font.PLAIN, 14));
					labelPrognosisText.setBorder(new EmptyBorder(3, 3, 3, 3));
					labelPrognosisText.setName("labelPrognosisText");
					panelPrognosis.add(labelPrognosisText, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

					//---- progressBar ----
					progressBar.setOpaque(false);
					progressBar.setStringPainted(true);
					progressBar.setName("progressBar");
					panelPrognosis.add(progressBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
				}
				panelDatasets.add(panelPrognosis, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
			}
			tabbedPane.addTab("Datasets", panelDatasets);
		}
		add(tabbedPane, BorderLayout.CENTER);
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}
	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JTabbedPane tabbedPane;
	private JPanel panelHistory;
	private JPanel panelBottom;
	private JPanel panelChooser;
	private JPanel panelPrint;
	JButton buttonPrint_I18N;
	private JPanel panelDatasets;
	private TablePanel tablePanel;
	private JLabel labelPrognosisIcon;
	private JLabel labelPrognosisText;
	private JProgressBar progressBar;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

    /**
     * Handles the start button and the print actions.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // All handling is posted to the event queue; the event source and command are read inside
        // the runnable.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                // The chart print button, the table print commands and the start button are told
                // apart by source or by command.
                if (buttonPrint_I18N == event.getSource()) {
                    printChart();
                } else if ("printPortrait".equals(event.getActionCommand())
                        || "printLandscape".equals(event.getActionCommand())) {
                    print(event.getActionCommand());
                } else if (buttonStart == event.getSource() && analyzer == null) {
                    DockingManager dm = BattmanApplication.getInstance().getMainWindow().getDockingManager();
                	try {
						// The analysis is restricted to this battery's id; an exception while
						// creating or starting it is logged.
						analyzer = ChargeAnalyzer2.createAnalyzer(null, BatteryUtils.assembleBasicBatteryData(batteryData, myid), dbConnector, new String[] { String.valueOf(myid) }, true, 0, false, false);
	                    dm.getBackgroundTaskManager().addTaskListener(new ChargingHistoryTaskListener(ChargingHistoryCustom.this, dm));
						dm.startBackgroundTask(analyzer, analyzer.getTitle(), "PrognosisTaskDialog", null);
                	} catch (Exception exc) {
                		BattmanApplication.logException(exc);
                	}
                }
            }
        } );
    }
}
