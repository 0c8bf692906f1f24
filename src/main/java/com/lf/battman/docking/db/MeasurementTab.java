/*
 * Lists the measurement series of one database session in a paged Swing table and lets the user
 * filter, search, edit, copy, trash, delete, assemble, analyse and print them. setupLoaders builds
 * three DatabaseLoaders: a plain one, a search one and a filter one. Each fills the %rowstates%
 * and %constraints% placeholders of the DATA_QUERY and COUNT_QUERY statements, and all three share
 * one RowMapper that lays each result row out in COLUMN_DEFS order. Toolbar events arrive through
 * actionPerformed, and shared menu commands arrive through processAction. Each writing action runs
 * in one transaction on a pooled connection and writes changelog entries. It then starts prognosis
 * and waste analyses for the affected batteries, and it refreshes the table only when the
 * prognosis did not run. The connector, the filter units and the search checkboxes are shared
 * state. setupFilters and setupSearch create them, and the constraint builders read them on every
 * load.
 */
package com.lf.battman.docking.db;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.dialog.MxSeriesCustom;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.DateUnit;
import com.lf.commons.docking.options.unit.EditableComboBoxUnit;
import com.lf.commons.docking.search.DBTableSearchOptionsPanel;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SearchPopup;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.button.MenuButton;
import com.lf.commons.gui.cell.CellAction;
import com.lf.commons.gui.cell.CellButton;
import com.lf.commons.gui.cell.ConditionalRenderer;
import com.lf.commons.gui.renderer.ProgressRenderer;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.form.EditResult;
import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Localization;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.ReportBuilder;
import com.lf.commons.report.ReportPages;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.DataTablePanel;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.SelectionCondition;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.loader.DatabaseLoader;
import com.lf.commons.table.renderer.AlignedRenderer;
import com.lf.commons.table.renderer.EnabledRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DelimitedString;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Table tab to manage measurements in a database session window
 * <p>
 * Toolbar actions:
 * <ul>
 * <li>Add</li>
 * <li>Prognosis</li>
 * <li>Waste</li>
 * <li>Charts</li>
 * <li>Assemble</li>
 * <li>Edit</li>
 * <li>View</li>
 * <li>Copy</li>
 * <li>Active</li>
 * <li>Inactive</li>
 * <li>Trash</li>
 * <li>Delete</li>
 * <li>Refresh</li>
 * <li>Print</li>
 * </ul>
 */
@SQL({
	// DATA_QUERY takes one row per series from the last-row view and joins the battery, device,
	// value-count and post-charge tables; coalesce prefers the battery type's size and cell type
	// over the battery's own. Its 24 select columns line up one to one with COLUMN_DEFS and with
	// the RowMapper, so adding a column means changing all three in the same order. %constraints%
	// follows the IN clause directly, so any replacement must start with "and". COUNT_QUERY uses
	// the same joins and where clause, so paging counts match the data rows. SELECT_FOR_DELETE is
	// run as an updatable result set so that rows can be deleted through it.
	@SQL.Statement(
		id = "DATA_QUERY",
		replace = true,
		value = "select LASTROW.MXID,MXMAIN.MXROWSTATE,MXMAIN.MXCREATED as CREATED,ROWCOUNT.COUNT,MYNAME,coalesce(BASIZE,MYSIZE) as MYSIZE,coalesce(BACELLTYPE,MYCELLTYPE) as MYCELLTYPE,MYCATEGORY,MXSOURCE,DVNAME,MXMAIN.MXDVBAY,MXMAIN.MXPROGRAM,MXMAIN.MXSTATUS,CHARGE.POPERCENT,MXMAIN.MXDVTYPE,MXMAIN.MXSERIES,MYID,DVID,MXMAIN.MXCREATED,MXMAIN.MXCRUSER,MXMAIN.MXCHANGED,MXMAIN.MXCHUSER,MYBATT.MYROWSTATE,DEV.DVROWSTATE from %VWMXLASTROW% LASTROW "
				+ "inner join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID "
				+ "left outer join %MYBATTERY% MYBATT on MYBATT.MYID=MXMAIN.MXMYID "
				+ "left outer join %BATTERY% BATT on BATT.BAID=MYBATT.MYBAID "
				+ "left outer join %DEVICE% DEV on DEV.DVID=MXMAIN.MXDVID "
				+ "left outer join %VWMXROWCOUNT% ROWCOUNT on MXMAIN.MXSERIES=ROWCOUNT.MXSERIES "
				+ "left outer join %POSTCHARGE% CHARGE on POMXSERIES=MXMAIN.MXSERIES "
				+ "where MXROWSTATE in %rowstates% %constraints% order by MXCREATED desc, MXID desc",
				rpatterns = "%VWMXLASTROW%,%MXDATA%,%MYBATTERY%,%BATTERY%,%DEVICE%,%VWMXROWCOUNT%,%POSTCHARGE%,%rowstates%,%constraints%",
				rvalues = "BATTMANDATA.VWMXLASTROW,BATTMANDATA.MXDATA,BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.DEVICE,BATTMANDATA.VWMXROWCOUNT,BATTMANDATA.POSTCHARGE,\"('A', 'I', 'D')\",and MXDVBAY in ('A')"
	),
	@SQL.Statement(
		id = "COUNT_QUERY",
		replace = true,
		value = "select count(*) from %VWMXLASTROW% LASTROW "
				+ "inner join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID "
				+ "left outer join %MYBATTERY% MYBATT on MYBATT.MYID=MXMAIN.MXMYID "
				+ "left outer join %BATTERY% BATT on BATT.BAID=MYBATT.MYBAID "
				+ "left outer join %DEVICE% DEV on DEV.DVID=MXMAIN.MXDVID "
				+ "left outer join %VWMXROWCOUNT% ROWCOUNT on MXMAIN.MXSERIES=ROWCOUNT.MXSERIES "
				+ "left outer join %POSTCHARGE% CHARGE on POMXSERIES=MXMAIN.MXSERIES "
				+ "where MXROWSTATE in %rowstates% %constraints% ",
				rpatterns = "%VWMXLASTROW%,%MXDATA%,%MYBATTERY%,%BATTERY%,%DEVICE%,%VWMXROWCOUNT%,%POSTCHARGE%,%rowstates%,%constraints%",
				rvalues = "BATTMANDATA.VWMXLASTROW,BATTMANDATA.MXDATA,BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.DEVICE,BATTMANDATA.VWMXROWCOUNT,BATTMANDATA.POSTCHARGE,\"('A', 'I', 'D')\",and MXPROGRAM in ('CHK')"
	),
	@SQL.Statement(
		id = "SELECT_FOR_DELETE",
		replace = true,
		rpatterns = "%MXDATA%,%mxseries%",
		rvalues = "BATTMANDATA.MXDATA,\"'014eedc0-e27d-491c-8307-922c77b0e970'\"",
		concurrency = "CONCUR_UPDATABLE",
		value = "select %MXDATA%.* from %MXDATA% where MXSERIES in (%mxseries%)"
	)
})
public class MeasurementTab extends BattManTablePanelSessionTab implements PropertyChangeListener {

	// These command names must equal the toolbar action names given in the constructor, because
	// actionPerformed compares the event's action command against them.
	public static final String BUTTON_PROGNOSIS = "Prognosis";
	public static final String BUTTON_WASTE = "Waste";
	public static final String BUTTON_CHARTS = "Charts";
	public static final String BUTTON_ASSEMBLE = "Assemble";

	// Used by the RowMapper to turn the CREATED timestamp into display text; the pattern has two
	// spaces between the date and the time.
	public static final DateFormat FORMAT_CREATED = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

	// The order must match the DATA_QUERY select list, because the RowMapper fills the row array
	// by position. The first 14 entries are visible columns with translated headers. The last 10
	// are hidden and carry ids, series keys, audit data and row states, which the selection
	// conditions and actions read back by name through TableUtils.toRowMap or getColumnIndex.
	protected static final ColumnDef[] COLUMN_DEFS = {
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXID"), "MXID", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXROWSTATE"), "MXROWSTATE", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_CREATED"), "CREATED", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_COUNT"), "COUNT", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MYNAME"), "MYNAME", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MYSIZE"), "MYSIZE", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MYCELLTYPE"), "MYCELLTYPE", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MYCATEGORY"), "MYCATEGORY", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXSOURCE"), "MXSOURCE", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_DVNAME"), "DVNAME", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXDVBAY"), "MXDVBAY", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXPROGRAM"), "MXPROGRAM", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_MXSTATUS"), "MXSTATUS", true),
		new ColumnDef(BattmanApplication.getText(MeasurementTab.class, "COLUMN_POPERCENT"), "POPERCENT", true),
		new ColumnDef("", "MXDVTYPE", false),
		new ColumnDef("", "MXSERIES", false),
		new ColumnDef("", "MYID", false),
		new ColumnDef("", "DVID", false),
		new ColumnDef("", "MXCREATED", false),
		new ColumnDef("", "MXCRUSER", false),
		new ColumnDef("", "MXCHANGED", false),
		new ColumnDef("", "MXCHUSER", false),
		new ColumnDef("", "MYROWSTATE", false),
		new ColumnDef("", "DVROWSTATE", false),
	};

	// This is the session this tab belongs to. Every query, pooled connection, access-level check
	// and unit registration key goes through it, and setupFilters and setupSearch dereference it,
	// so it must be set before they run.
	protected DatabaseConnector connector = null;

	// These filter units are created by setupFilters and stay null if it returned early because
	// the connector was disconnected. getFilterConstraints reads them on every filtered load.
	protected ComboBoxUnit filterBattery = null;
	protected ComboBoxUnit filterSize = null;
	protected ComboBoxUnit filterCellType = null;
	protected EditableComboBoxUnit filterCategory = null;
	protected ComboBoxUnit filterSource = null;
	protected ComboBoxUnit filterDevice = null;
	protected ComboBoxUnit filterDevType = null;
	protected ComboBoxUnit filterDevSlot = null;
	protected ComboBoxUnit filterProgram = null;
	protected ComboBoxUnit filterStatus = null;
	protected DateRangeUnit filterCreated = null;
	protected DateRangeUnit filterChanged = null;

	// These search checkboxes are created by setupSearch. Each one switches one group of columns
	// in getSearchConstraints into the search.
	protected JCheckBox searchID = null;
	protected JCheckBox searchName = null;
	protected JCheckBox searchCategory = null;
	protected JCheckBox searchDevType = null;
	protected JCheckBox searchProgram = null;
	protected JCheckBox searchStatus = null;
	protected JCheckBox searchCreatedBy = null;
	protected JCheckBox searchModifiedBy = null;

	/**
	 * Constructor for design-time tools only.
	 * @throws InstantiationException - if not in design time
	 */
	@SuppressWarnings("unused")
	@Translations(entries={
			@I18nEntryAnnotation(key="COLUMN_MXID", text="Id"),
			@I18nEntryAnnotation(key="COLUMN_MXROWSTATE", text="St"),
			@I18nEntryAnnotation(key="COLUMN_CREATED", text="Created"),
			@I18nEntryAnnotation(key="COLUMN_COUNT", text="Values"),
			@I18nEntryAnnotation(key="COLUMN_MYNAME", text="My Battery"),
			@I18nEntryAnnotation(key="COLUMN_MYSIZE", text="Size"),
			@I18nEntryAnnotation(key="COLUMN_MYCELLTYPE", text="Cell Type"),
			@I18nEntryAnnotation(key="COLUMN_MYCATEGORY", text="Category"),
			@I18nEntryAnnotation(key="COLUMN_MXSOURCE", text="Src"),
			@I18nEntryAnnotation(key="COLUMN_DVNAME", text="Device / Type"),
			@I18nEntryAnnotation(key="COLUMN_MXDVBAY", text="Slot"),
			@I18nEntryAnnotation(key="COLUMN_MXPROGRAM", text="Program"),
			@I18nEntryAnnotation(key="COLUMN_MXSTATUS", text="Status"),
			@I18nEntryAnnotation(key="COLUMN_POPERCENT", text="%"),
			@I18nEntryAnnotation(key="TAB_TITLE", text="Measurements"),
			@I18nEntryAnnotation(key="TAB_TOOLTIP", text="Measurements may be generated by charging devices or edited manually"),
			@I18nEntryAnnotation(key="TABLE_TITLE", text="Measurements"),
			@I18nEntryAnnotation(key="SEARCH_HINT", text="Enter search pattern"),
			@I18nEntryAnnotation(key="TOOLTIP_ADD", text="Create a new measurement"),
			@I18nEntryAnnotation(key="TOOLTIP_PROGNOSIS", text="Run state of charge analysis for the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_WASTE", text="Run waste prevention analysis for the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_CHARTS", text="Display the charts available for the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_ASSEMBLE", text="Put multiple measurement series together (e.g. after an interruption)"),
			@I18nEntryAnnotation(key="TOOLTIP_EDIT", text="Edit the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_VIEW", text="View the selected measurements (read-only)"),
			@I18nEntryAnnotation(key="TOOLTIP_COPY", text="Copy the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_ACTIVE", text="Reactivate the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_INACTIVE", text="Deactivate the selected measurements"),
			@I18nEntryAnnotation(key="TOOLTIP_TRASH", text="Delete the selected measurements (moved to trash)"),
			@I18nEntryAnnotation(key="TOOLTIP_DELETE", text="Delete the selected measurement from trash (final delete)"),
			@I18nEntryAnnotation(key="TOOLTIP_REFRESH", text="Refresh the measurement list"),
			@I18nEntryAnnotation(key="TOOLTIP_PRINT", text="Print the measurement list, press arrow to choose orientation"),
			@I18nEntryAnnotation(key="POPUP_ADD", text="New Measurement..."),
			@I18nEntryAnnotation(key="POPUP_PROGNOSIS", text="Analyze States of Charge..."),
			@I18nEntryAnnotation(key="POPUP_WASTE", text="Analyze Waste Prevention..."),
			@I18nEntryAnnotation(key="POPUP_CHARTS", text="Display Charts..."),
			@I18nEntryAnnotation(key="POPUP_ASSEMBLE", text="Assemble Series..."),
			@I18nEntryAnnotation(key="POPUP_EDIT", text="Edit..."),
			@I18nEntryAnnotation(key="POPUP_VIEW", text="View..."),
			@I18nEntryAnnotation(key="POPUP_COPY", text="Copy..."),
			@I18nEntryAnnotation(key="POPUP_ACTIVE", text="Reactivate"),
			@I18nEntryAnnotation(key="POPUP_INACTIVE", text="Deactivate"),
			@I18nEntryAnnotation(key="POPUP_TRASH", text="Move to Trash"),
			@I18nEntryAnnotation(key="POPUP_DELETE", text="Delete..."),
			@I18nEntryAnnotation(key="POPUP_REFRESH", text="Refresh List"),
			@I18nEntryAnnotation(key="POPUP_PRINT", text="Print..."),
			@I18nEntryAnnotation(key="ERROR_CHANGE", text="Error: The selected measurement(s) could not be changed"),
			@I18nEntryAnnotation(key="SUCCESS_CHANGE", text="Successfully changed %count% measurement(s)"),
			@I18nEntryAnnotation(key="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),
			@I18nEntryAnnotation(key="SUCCESS_DELETED", text="Successfully deleted %count% measurement(s)"),
			@I18nEntryAnnotation(key="ASK_DELETE", text="<html>Shall the measurement dataset(s) be deleted?<br>" +
					"You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@I18nEntryAnnotation(key="BUTTON_DELETE", text="Delete"),
			@I18nEntryAnnotation(key="BUTTON_DELETE_KEEP", text="Keep"),
			@I18nEntryAnnotation(key="FILTER_VIEW", text="Measurement Filters"),
			@I18nEntryAnnotation(key="FILTER_BATTERY", text="By Battery"),
			@I18nEntryAnnotation(key="FILTER_SIZE", text="By Size"),
			@I18nEntryAnnotation(key="FILTER_CELLTYPE", text="By Cell Type"),
			@I18nEntryAnnotation(key="FILTER_CATEGORY", text="By Category"),
			@I18nEntryAnnotation(key="FILTER_SOURCE", text="By Source"),
			@I18nEntryAnnotation(key="FILTER_DEVICE", text="By Device"),
			@I18nEntryAnnotation(key="FILTER_DEVTYPE", text="By Device Type"),
			@I18nEntryAnnotation(key="FILTER_DEVBAY", text="By Slot"),
			@I18nEntryAnnotation(key="FILTER_PROGRAM", text="By Program"),
			@I18nEntryAnnotation(key="FILTER_STATUS", text="By Status"),
			@I18nEntryAnnotation(key="FILTER_CREATED", text="By Creation Date"),
			@I18nEntryAnnotation(key="FILTER_CHANGED", text="By Change Date"),
			@I18nEntryAnnotation(key="SEARCH_VIEW", text="Measurement Search"),
			@I18nEntryAnnotation(key="SEARCH_ID", text="Id"),
			@I18nEntryAnnotation(key="SEARCH_NAME", text="Battery Name"),
			@I18nEntryAnnotation(key="SEARCH_CATEGORY", text="Category"),
			@I18nEntryAnnotation(key="SEARCH_DEVTYPE", text="Device / Type"),
			@I18nEntryAnnotation(key="SEARCH_PROGRAM", text="Program"),
			@I18nEntryAnnotation(key="SEARCH_STATUS", text="Status"),
			@I18nEntryAnnotation(key="SEARCH_CRUSER", text="Created by"),
			@I18nEntryAnnotation(key="SEARCH_CHUSER", text="Modified by"),
			@I18nEntryAnnotation(key="PRINT_TITLE", text="Measurements [%database%]"),
			@I18nEntryAnnotation(key="PRINT_SEARCH", text="searching for"),
			@I18nEntryAnnotation(key="PRINT_FILTER", text="filtering"),
			@I18nEntryAnnotation(key="PRINT_ITEMS", text="Items %from%...%to% of %total%"),
			@I18nEntryAnnotation(key="ENABLED_RENDERER_TIP_MAN", text="Datasets have been edited manually"),
			@I18nEntryAnnotation(key="ENABLED_RENDERER_PRINT_MAN", text="Manual"),
			@I18nEntryAnnotation(key="ENABLED_RENDERER_TIP_DEV", text="Datasets have been generated by a device"),
			@I18nEntryAnnotation(key="ENABLED_RENDERER_PRINT_DEV", text="Device"),
			@I18nEntryAnnotation(key="ERROR_ASSEMBLED", text="Error: The selected measurement series could not be put together"),
			@I18nEntryAnnotation(key="SUCCESS_ASSEMBLED", text="Successfully assembled %count% measurement series"),
			@I18nEntryAnnotation(key="ASSEMBLY_CHOOSER_TITLE", text="Please choose measurement series to put together"),
			@I18nEntryAnnotation(key="ASSEMBLY_CHOOSER_BUTTON", text="Assemble"),
			@I18nEntryAnnotation(key="ASSEMBLY_CANCELLED", text="Measurement series assembly was cancelled, no changes"),
			@I18nEntryAnnotation(key="PROGRESS_TOOLTIP", text="This battery had about %value% percent of its total capacity left after charging (prediction)"),
	})
	public MeasurementTab() throws InstantiationException {
		// The @Translations entries on this constructor declare the default texts for every key
		// this class looks up through getText and getTextReplaced. Removing an entry leaves that
		// lookup without its default text.
		super();
		// Outside a design-time environment, Beans.isDesignTime returns false, so any runtime use
		// of the no-argument constructor throws.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Create a new table tab to manage measurements in a database session window
	 * @param connector - the {@link DatabaseConnector}
	 */
	public MeasurementTab(DatabaseConnector connector) {
		// The parent builds the table panel, so super.tablePanel is usable from here on. The page
		// size comes from the DatabaseSessionUnitListEntries setting and falls back to 25 entries
		// per page.
		super(
				BattmanApplication.getText(MeasurementTab.class, "TAB_TITLE"),
				BattmanApplication.getText(MeasurementTab.class, "TAB_TOOLTIP"),
				false,
				(ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_OSCILLOGRAPH.toString()),
				BattmanApplication.getInstance().getMainWindow().getTableMenu(),
				BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW")
		);
		// list entries
		super.tablePanel.getPager().setPageSize((Integer)CommonsCore.getSetting("DatabaseSessionUnitListEntries", 25));

		// The field must be assigned before setupFilters and setupSearch run at the end of this
		// constructor, because both read this.connector. The anonymous prognosis condition below
		// captures the constructor parameter of the same name instead.
		this.connector = connector;

		// setup panel
		super.tablePanel.setTitle(BattmanApplication.getText(MeasurementTab.class, "TABLE_TITLE"));
		// icon
		ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_OSCILLOGRAPH.toString());
		// The same oscillograph icon used for the tab is scaled to 24 pixels for the table header.
		super.tablePanel.setIcon(BalloonTips.scaleIcon(icon, 24));

		// These five commands are appended so the shared Delete, Cut, Copy, Print and Find menu
		// items reach this tab. processAction dispatches each one, so a new shared command needs
		// both an entry here and a branch there.
		super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Delete");
		super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Cut");
		super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Copy");
		super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Print");
		super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Find");

		// override actions
		super.tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") {

			@Override
			public void actionPerformed(ActionEvent event) {
				// The table's cut key binding is redirected so that cutting moves the selected
				// series to the trash (row state D). It uses the same path as the Trash toolbar
				// action and does not touch the clipboard.
				changeSelectionRowState('D');
			}

		});
		super.tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") {

			@Override
			public void actionPerformed(ActionEvent event) {
				// The copy key binding opens the editor in copy mode instead of copying cell text.
				startEditor("Copy");
			}

		});

		// setup sub actions
		SelectionCondition trashMenuFilter = new SelectionCondition() {

			@Override
			public boolean ok(Component component) {
				// Delete, the final removal, is allowed only when every selected row is already in
				// the trash.
				Object[][] sels = ((DataTablePanel)component).getSelectedRows();
				for (Object[] sel : sels) {
					Hashtable<String, Object> rowData = TableUtils.toRowMap(sel, COLUMN_DEFS);
					// A single row in any other state ends the check at once. For example, rows in
					// states D, D pass, while D, A fail at the second row.
					if (!rowData.get("MXROWSTATE").equals("D"))
						return false;
				}
				// An empty selection skips the loop, and this length test then keeps Delete
				// disabled.
				return (sels.length >= 1);
			}

		};
		SelectionCondition copyMenuFilter = new SelectionCondition() {

			@Override
			public boolean ok(Component component) {
				// Copy is offered only for measurements that were not generated by a device.
				// startEditor also runs copy mode through the manual editor only.
				Object[][] sels = ((DataTablePanel)component).getSelectedRows();
				for (Object[] sel : sels) {
					Hashtable<String, Object> rowData = TableUtils.toRowMap(sel, COLUMN_DEFS);
					// Any selected row whose source is DEV disables Copy.
					if (rowData.get("MXSOURCE").equals("DEV"))
						return false;
				}
				return (sels.length >= 1);
			}

		};
		SelectionCondition chartsFilter = new SelectionCondition() {

			@Override
			public boolean ok(Component component) {
				// Charts are the inverse of the copy condition: every selected row must come from
				// a device, and at least one row must be selected.
				Object[][] sels = ((DataTablePanel)component).getSelectedRows();
				for (Object[] sel : sels) {
					Hashtable<String, Object> rowData = TableUtils.toRowMap(sel, COLUMN_DEFS);
					if (!rowData.get("MXSOURCE").equals("DEV"))
						return false;
				}
				return (sels.length >= 1);
			}

		};
		SelectionCondition assembleMenuFilter = new SelectionCondition() {

			@Override
			public boolean ok(Component component) {
				// Assembling needs at least two device series that share the same battery, device
				// and slot. The first row seeds each expected value: -1 or null means no value has
				// been seen yet, and every later row is compared against that seed.
				Object[][] sels = ((DataTablePanel)component).getSelectedRows();
				// check battery
				int assembleMyID = -1;
				// check device
				int assembleDvID = -1;
				// check slot
				String assembleMXDvBay = null;
				// check program
				String assembleMXProgram = null;
				for (Object[] sel : sels) {
					Hashtable<String, Object> rowData = TableUtils.toRowMap(sel, COLUMN_DEFS);
					// check battery
					if (assembleMyID != -1) {
						// A row with a different battery id rejects the selection, so series of
						// different batteries are never merged.
						if (NumberParser.toInt(rowData.get("MYID"), -1) != assembleMyID)
							return false;
					} else
						assembleMyID = NumberParser.toInt(rowData.get("MYID"), -1);
					// check source
					if (!rowData.get("MXSOURCE").equals("DEV"))
						return false;
					// check device
					if (assembleDvID != -1) {
						if (NumberParser.toInt(rowData.get("DVID"), -1) != assembleDvID)
							return false;
					} else
						assembleDvID = NumberParser.toInt(rowData.get("DVID"), -1);
					// check slot
					if (assembleMXDvBay != null) {
						// The slot is compared as text. String.valueOf turns a null slot into
						// "null", which is then compared like any other value.
						if (!String.valueOf(rowData.get("MXDVBAY")).equals(assembleMXDvBay))
							return false;
					} else
						assembleMXDvBay = String.valueOf(rowData.get("MXDVBAY"));
					// check program
					if (assembleMXProgram != null) {
						String v = String.valueOf(rowData.get("MXPROGRAM"));
						// Programs may differ only when one side is null (the text "null"). For
						// example, "CHK" and "null" pass, while "CHK" and "CHG" fail. The seed
						// comes from the first row, so a first row without a program lets any
						// program through.
						if (!v.equals(assembleMXProgram) && !v.equals("null") && !assembleMXProgram.equals("null"))
							return false;
					} else
						assembleMXProgram = String.valueOf(rowData.get("MXPROGRAM"));
				}
				// The final check requires two or more rows and that a battery id, a device id, a
				// slot and a program were all seeded.
				return (sels.length >= 2 && assembleDvID != -1 && assembleMyID != -1 && assembleMXDvBay != null && assembleMXProgram != null);
			}

		};
		// Sessions with access level USER_RO get View instead of Edit as the default action and no
		// analysis actions (asked for at each check, as the user may connect anew).
		boolean isReadOnly = "USER_RO".equals(((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		// This condition is shared by the Prognosis and Waste actions. It needs exactly one
		// selected row and a session that is not USER_RO.
		SelectionCondition prognosisFilter = new SelectionCondition() {

			@Override
			public boolean ok(Component component) {
				Object[][] sels = ((DataTablePanel)component).getSelectedRows();
				// The connector captured here is the constructor parameter, which is the same
				// object as the field.
				return (sels.length == 1 && !"USER_RO".equals(((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector)));
			}

		};

		// Toolbar actions
		super.tablePanel.getToolbar().setActions(new ToolbarAction[] {
				new ToolbarAction(
						"Add",
						BattmanApplication.getText(getClass(), "TOOLTIP_ADD"),
						BattmanApplication.getText(getClass(), "POPUP_ADD")
				),
				new ToolbarAction("Separator"),
				new ToolbarAction(
						"Prognosis",
						BattmanApplication.getText(getClass(), "TOOLTIP_PROGNOSIS"),
						(ImageIcon)ResourceCache.getInstance().request(MyBatteryTab.ICON_PROGNOSIS.toString()),
						prognosisFilter,
						BattmanApplication.getText(getClass(), "POPUP_PROGNOSIS")
				),
				new ToolbarAction(
						"Waste",
						BattmanApplication.getText(getClass(), "TOOLTIP_WASTE"),
						(ImageIcon)ResourceCache.getInstance().request(MyBatteryTab.ICON_WASTE.toString()),
						prognosisFilter,
						BattmanApplication.getText(getClass(), "POPUP_WASTE")
				),
				new ToolbarAction(
						"Charts",
						BattmanApplication.getText(getClass(), "TOOLTIP_CHARTS"),
						BalloonTips.scaleIcon((ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_CHART_LINE.toString()), 24),
						"+",
						BattmanApplication.getText(getClass(), "POPUP_CHARTS")
				).withCondition(chartsFilter),
				new ToolbarAction(
						"Assemble",
						BattmanApplication.getText(getClass(), "TOOLTIP_ASSEMBLE"),
						null,
						assembleMenuFilter,
						BattmanApplication.getText(getClass(), "POPUP_ASSEMBLE")
				),
				new ToolbarAction("Separator"),
				new ToolbarAction(
								"Edit",
								BattmanApplication.getText(getClass(), "TOOLTIP_EDIT"),
								BattmanApplication.getText(getClass(), "POPUP_EDIT")
						).withSelection("+"),
				new ToolbarAction(
						"View",
						BattmanApplication.getText(getClass(), "TOOLTIP_VIEW"),
						BattmanApplication.getText(getClass(), "POPUP_VIEW")
				).withSelection("+"),
				new ToolbarAction(
						"Copy",
						BattmanApplication.getText(getClass(), "TOOLTIP_COPY"),
						BattmanApplication.getText(getClass(), "POPUP_COPY")
				).withCondition(copyMenuFilter),
				new ToolbarAction("Separator"),
				new ToolbarAction(
						"Active",
						BattmanApplication.getText(getClass(), "TOOLTIP_ACTIVE"),
						BattmanApplication.getText(getClass(), "POPUP_ACTIVE")
				),
				new ToolbarAction(
						"Inactive",
						BattmanApplication.getText(getClass(), "TOOLTIP_INACTIVE"),
						BattmanApplication.getText(getClass(), "POPUP_INACTIVE")
				),
				new ToolbarAction(
						"Trash",
						BattmanApplication.getText(getClass(), "TOOLTIP_TRASH"),
						BattmanApplication.getText(getClass(), "POPUP_TRASH")
				).withSelection("+"),
				new ToolbarAction(
						"Delete",
						BattmanApplication.getText(getClass(), "TOOLTIP_DELETE"),
						BattmanApplication.getText(getClass(), "POPUP_DELETE")
				).withCondition(trashMenuFilter),
				new ToolbarAction("Separator"),
				new ToolbarAction(
						"Refresh",
						BattmanApplication.getText(getClass(), "TOOLTIP_REFRESH"),
						BattmanApplication.getText(getClass(), "POPUP_REFRESH")
				),
				new ToolbarAction(
						"Print",
						BattmanApplication.getText(getClass(), "TOOLTIP_PRINT"),
						null,
						BattmanApplication.getText(getClass(), "POPUP_PRINT"),
						TableUtils.createPrintMenu(tablePanel),
						"printLandscape",
						"always"
				),
		});

		// The renderers below are registered by the column names defined in COLUMN_DEFS, so each
		// name must match an entry there.
		super.tablePanel.setColumns(COLUMN_DEFS);

		RowStateRenderer r = new RowStateRenderer();
		super.tablePanel.setRenderer("MXROWSTATE", r);
		// column POPERCENT
		ProgressRenderer pr = new ProgressRenderer();
		// The post-charge percentage is drawn as a progress bar. The tooltip pattern carries a
		// %value% placeholder for the renderer to fill.
		pr.setToolTipPattern(BattmanApplication.getText(getClass(), "PROGRESS_TOOLTIP"));
		tablePanel.setRenderer("POPERCENT", pr);
		final AlignedRenderer rAlign = new AlignedRenderer();
		// One right-aligned renderer is shared by three numeric columns.
		rAlign.setHorizontalAlignment(SwingConstants.RIGHT);
		// column MXSOURCE
		EnabledRenderer mxSourceRenderer = new EnabledRenderer(
				BattmanApplication.getText(getClass(), "ENABLED_RENDERER_TIP_MAN"),
				BattmanApplication.getText(getClass(), "ENABLED_RENDERER_PRINT_MAN"),
				BattmanApplication.getText(getClass(), "ENABLED_RENDERER_TIP_DEV"),
				BattmanApplication.getText(getClass(), "ENABLED_RENDERER_PRINT_DEV")
		);
		// Manual and device sources get different icons and texts. The manual pattern "(MAN)"
		// pairs with the MAN value that startEditor checks to send a series to the manual editor.
		mxSourceRenderer.setManualIcon(CoreConstants.loadIcon(CoreConstants.ICON_PENCIL));
		mxSourceRenderer.setDeviceIcon(CoreConstants.loadIcon(CoreConstants.ICON_MDA));
		mxSourceRenderer.setManualPattern("(MAN)");
		super.tablePanel.setRenderer("MXSOURCE", mxSourceRenderer);
		// column MXDVBAY, COUNT and MXID
		tablePanel.setRenderer("MXDVBAY", rAlign);
		tablePanel.setRenderer("COUNT", rAlign);
		tablePanel.setRenderer("MXID", rAlign);

		// renderers for battery/device inactive state
		ConditionalRenderer tRend1 = new ConditionalRenderer();
		// A battery name is drawn with the conditional style when the battery's hidden row state
		// in the same table row is I (inactive).
		tRend1.setCondition((component, row, column) -> {
			try {
				// The Object cast makes String.valueOf take the Object overload, so a null cell
				// becomes "null" and compares false instead of throwing. Any other failure is
				// logged and treated as not inactive.
				return String.valueOf((Object)tablePanel.getCellValue(row, "MYROWSTATE")).equals("I");
			} catch (Exception e) {
				BattmanApplication.logException(e);
				return false;
			}
		});
		super.tablePanel.setRenderer("MYNAME", tRend1);

		ConditionalRenderer tRend2 = new ConditionalRenderer();
		// This mirrors the battery condition for the device name, reading the hidden DVROWSTATE
		// column.
		tRend2.setCondition((component, row, column) -> {
			try {
				return String.valueOf((Object)tablePanel.getCellValue(row, "DVROWSTATE")).equals("I");
			} catch (Exception e) {
				BattmanApplication.logException(e);
				return false;
			}
		});
		super.tablePanel.setRenderer("DVNAME", tRend2);

		// set popup/toolbar
		JButton defEditAction = (JButton)super.tablePanel.getToolbar().getButton("Edit");
		// For USER_RO sessions the default action is swapped from Edit to View. isReadOnly was
		// read once when the tab was built.
		if (isReadOnly)
			defEditAction = (JButton)super.tablePanel.getToolbar().getButton("View");
		super.tablePanel.setDefaultAction(defEditAction);

		// set filterview
		setupFilters();
		// set searchview
		setupSearch();
	}

	// setupFilters builds the filter view with ten combo units and two date-range units. Each
	// database-backed combo gets a refresher Runnable that repopulates it while keeping the user's
	// current choice. Nothing is built while the connector is disconnected.
	@SuppressWarnings("unchecked")
	@Override
	protected void setupFilters() {
		// The early return leaves filterview and all filter fields null.
		if (!connector.isConnected())
			return;

		// view
		super.filterview = new CollapsibleOptionsView(
				BattmanApplication.getText(getClass(), "FILTER_VIEW")
		);
		// XOR is removed from the logic operators. getFilterConstraints lowercases the chosen
		// operator and joins the unit constraints with it in SQL.
		super.filterview.getOptionsPanel().removeLogicOperator("XOR");
		// Pressing Apply raises an event that reaches actionPerformed on this tab.
		super.filterview.getOptionsPanel().getApplyButton().addActionListener(this);

		// filter battery
		filterBattery = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_BATTERY"));
		// The battery refresher first saves the selected item, because removeAllItems discards it.
		// It then adds the NONE entry, and if the connector is connected it loads batteries
		// through QUERY_MYBATTERY_ALL, with %rowstates% replaced by the row-state mask constraint.
		// It marks NONE as the reset state and finally selects the saved item again by its value.
		// Exceptions are logged and leave the combo with whatever items it already holds.
		Runnable r1 = new Runnable() {

			@Override
			public void run() {
				try {
					// The saved item is read before the combo is cleared; after removeAllItems it
					// would be gone.
					BatteryItem selItem1 = (BatteryItem)filterBattery.getComboBoxPanel().getComboBox().getSelectedItem();
					filterBattery.getComboBoxPanel().getComboBox().removeAllItems();
					filterBattery.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						String queryW = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						Connection conn = connector.getConnectionFromPool();
						ComboBoxUtils.populate(filterBattery.getComboBoxPanel().getComboBox(), connector, conn, queryW, null, false, false, true);
						// Selecting NONE and then calling setResetState makes NONE, not the
						// restored choice, the state that a filter reset returns to.
						filterBattery.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
						filterBattery.getComboBoxPanel().setResetState();
						// The previous choice is looked up by value among the fresh items, because
						// the old item object is no longer in the combo.
						if (selItem1 != null)
							filterBattery.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterBattery.getComboBoxPanel().getComboBox(), selItem1.getValue()));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}

		};
		// The refresher runs once now to fill the combo and is then stored, so the filter view can
		// repopulate the combo later with the same logic.
		r1.run();
		filterBattery.setRefresher(r1);
		// The unit key passed here names the unit inside the options view; each unit gets its own
		// key.
		super.filterview.addUnit("filterBattery", filterBattery);

		// filter size
		filterSize = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_SIZE"));
		// The size refresher follows the battery one but loads sizes through QUERY_SIZE_ALL. Its
		// constraint in getFilterConstraints checks both MYSIZE and BASIZE, matching the coalesce
		// in DATA_QUERY.
		Runnable r2 = new Runnable() {

			@Override
			public void run() {
				try {
					BatteryItem selItem2 = (BatteryItem)filterSize.getComboBoxPanel().getComboBox().getSelectedItem();
					filterSize.getComboBoxPanel().getComboBox().removeAllItems();
					filterSize.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						String queryW = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_SIZE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						Connection conn = connector.getConnectionFromPool();
						ComboBoxUtils.populate(filterSize.getComboBoxPanel().getComboBox(), connector, conn, queryW, null, false, false, true);
						filterSize.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
						filterSize.getComboBoxPanel().setResetState();
						if (selItem2 != null)
							filterSize.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterSize.getComboBoxPanel().getComboBox(), selItem2.getValue()));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}

		};
		// The size combo is filled once now, and the refresher is stored for later updates.
		r2.run();
		filterSize.setRefresher(r2);
		super.filterview.addUnit("filterSize", filterSize);

		// filter cell type
		filterCellType = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CELLTYPE"));
		// The cell-type refresher follows the same pattern with QUERY_CELLTYPE_ALL and is matched
		// against MYCELLTYPE and BACELLTYPE.
		Runnable r3 = new Runnable() {

			@Override
			public void run() {
				try {
					BatteryItem selItem3 = (BatteryItem)filterCellType.getComboBoxPanel().getComboBox().getSelectedItem();
					filterCellType.getComboBoxPanel().getComboBox().removeAllItems();
					filterCellType.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						String queryW = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_CELLTYPE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						Connection conn = connector.getConnectionFromPool();
						ComboBoxUtils.populate(filterCellType.getComboBoxPanel().getComboBox(), connector, conn, queryW, null, false, false, true);
						filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
						filterCellType.getComboBoxPanel().setResetState();
						if (selItem3 != null)
							filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterCellType.getComboBoxPanel().getComboBox(), selItem3.getValue()));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}

		};
		// The cell-type combo is filled once now, and the refresher is stored for later updates.
		r3.run();
		filterCellType.setRefresher(r3);
		super.filterview.addUnit("filterCellType", filterCellType);

		// filter category
		filterCategory = new EditableComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CATEGORY"));
		// The category unit is editable and works on text rather than BatteryItem objects. Its
		// refresher keeps the trimmed typed text, fills the list through
		// BatteryUtils.populateWithMyBatteryCategories and writes the text back, so a typed
		// pattern that is not in the list survives a refresh.
		Runnable r4 = new Runnable() {

			@Override
			public void run() {
				try {
					String selItem4 = filterCategory.getEditableComboBoxPanel().getSelectedText().trim();
					filterCategory.getEditableComboBoxPanel().getComboBox().removeAllItems();
					filterCategory.getEditableComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						String queryW = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_CATEGORY_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						Connection conn = connector.getConnectionFromPool();
						BatteryUtils.populateWithMyBatteryCategories(filterCategory.getEditableComboBoxPanel().getComboBox(), connector, conn, queryW, null, false);
						// NONE's value is written as text and recorded as the reset state before
						// the user's text is restored.
						filterCategory.getEditableComboBoxPanel().setSelectedText(ComboBoxPanel.ITEM_NONE.getValue());
						filterCategory.getEditableComboBoxPanel().setResetState();
						if (selItem4 != null)
							filterCategory.getEditableComboBoxPanel().setSelectedText(selItem4);
						// The pooled connection taken above is handed back once the category list
						// is filled.
						DBUtils.releaseConnectionFromPool(connector, conn);
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}

		};
		// The category combo is filled once now, and the refresher is stored for later updates.
		r4.run();
		filterCategory.setRefresher(r4);
		super.filterview.addUnit("filterCategory", filterCategory);

		// filter source
		filterSource = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_SOURCE"));
		// The source list comes from MeasurementUtils rather than the database, so this unit gets
		// no refresher.
		filterSource.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		MeasurementUtils.populateWithSources(filterSource.getComboBoxPanel().getComboBox(), null);
		filterSource.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		filterSource.getComboBoxPanel().setResetState();
		super.filterview.addUnit("filterSource", filterSource);

		// filter device
		filterDevice = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_DEVICE"));
		// The device refresher loads devices through DeviceUtils' QUERY_DEVICE_ALL. The selected
		// device is matched against DVID, so the item values are device ids.
		Runnable r5 = new Runnable() {

			@Override
			public void run() {
				try {
					BatteryItem selItem5 = (BatteryItem)filterDevice.getComboBoxPanel().getComboBox().getSelectedItem();
					filterDevice.getComboBoxPanel().getComboBox().removeAllItems();
					filterDevice.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						String queryW = BattmanApplication.getDatabaseValue(DeviceUtils.class, "QUERY_DEVICE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						Connection conn = connector.getConnectionFromPool();
						ComboBoxUtils.populate(filterDevice.getComboBoxPanel().getComboBox(), connector, conn, queryW, null, false, false, true);
						filterDevice.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
						filterDevice.getComboBoxPanel().setResetState();
						if (selItem5 != null)
							filterDevice.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterDevice.getComboBoxPanel().getComboBox(), selItem5.getValue()));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}

		};
		// The device combo is filled once now, and the refresher is stored for later updates.
		r5.run();
		filterDevice.setRefresher(r5);
		super.filterview.addUnit("filterDevice", filterDevice);

		// filter device type
		filterDevType = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_DEVTYPE"));
		// Device types come from DeviceUtils without a database query, so this unit has no
		// refresher.
		filterDevType.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		DeviceUtils.populateWithTypes(filterDevType.getComboBoxPanel().getComboBox(), null, true, true, true, true);
		filterDevType.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		filterDevType.getComboBoxPanel().setResetState();
		super.filterview.addUnit("filterDevType", filterDevType);

		// filter device slots
		filterDevSlot = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_DEVBAY"));
		// Slots come from a fixed DeviceUtils list and are matched against MXDVBAY.
		filterDevSlot.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		DeviceUtils.populateWithSlots(filterDevSlot.getComboBoxPanel().getComboBox(), null);
		filterDevSlot.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		filterDevSlot.getComboBoxPanel().setResetState();
		super.filterview.addUnit("filterDevSlot", filterDevSlot);

		// filter program
		filterProgram = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_PROGRAM"));
		// Programs come from DeviceUtils and are matched against MXPROGRAM.
		filterProgram.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		DeviceUtils.populateWithPrograms(filterProgram.getComboBoxPanel().getComboBox(), null);
		filterProgram.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		filterProgram.getComboBoxPanel().setResetState();
		super.filterview.addUnit("filterProgram", filterProgram);

		// filter status
		filterStatus = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_STATUS"));
		// Status values come from DeviceUtils and are matched against MXSTATUS.
		filterStatus.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		DeviceUtils.populateWithStatus(filterStatus.getComboBoxPanel().getComboBox(), null);
		filterStatus.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		filterStatus.getComboBoxPanel().setResetState();
		super.filterview.addUnit("filterStatus", filterStatus);

		// get filter format config
		String dateFormat = CommonsCore.getText(DateUnit.class, "DAY_FORMAT");
		// The day format, quick format and validation regex come from DateUnit's texts and are
		// shared by both date-range units, so both parse input the same way.
		String quickFormat = CommonsCore.getText(DateUnit.class, "DAY_QUICK_FORMAT");
		String regEx = CommonsCore.getText(DateUnit.class, "DAY_REGEX");

		// filter created
		filterCreated = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CREATED"), dateFormat, regEx);
		// The quick format applies to the creation-date range; the change-date range below gets
		// the same setting.
		filterCreated.getDateRangePanel().setQuickFormat(quickFormat);
		super.filterview.addUnit("filterCreated", filterCreated);

		// filter changed
		filterChanged = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CHANGED"), dateFormat, regEx);
		filterChanged.getDateRangePanel().setQuickFormat(quickFormat);
		super.filterview.addUnit("filterChanged", filterChanged);

		// Attaching the view here lets the table panel switch to the filter loader. The view stays
		// unattached if the method returned early.
		super.tablePanel.setFilterView(super.filterview);

		// register at main window
		BattmanApplication.registerUnit("SessionTabMeasurement." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".filter", super.filterview.getOptionsPanel());
	}

	/**
	 * Setup search options
	 */
	@SuppressWarnings("unchecked")
	protected void setupSearch() {
		// view
		super.searchview = new DBTableSearchOptionsView(
				BattmanApplication.getText(getClass(), "SEARCH_VIEW")
		);
		// Pressing the search button raises an event that reaches actionPerformed.
		super.searchview.getSearchButton().addActionListener(this);

		// search options
		DBTableSearchOptionsPanel p = super.searchview.getDBTableSearchOptionsPanel();
		// Each field is added as checked. The column names passed here are not what builds the
		// SQL: getSearchConstraints chooses its own columns per checkbox. For example, the device
		// checkbox searches both MXDVTYPE and DVNAME, and the id checkbox matches LASTROW.MXID
		// exactly.
		searchID = p.addField(BattmanApplication.getText(getClass(), "SEARCH_ID"), true, "MXID");
		searchName = p.addField(BattmanApplication.getText(getClass(), "SEARCH_NAME"), true, "MYNAME");
		searchCategory = p.addField(BattmanApplication.getText(getClass(), "SEARCH_CATEGORY"), true, "MYCATEGORY");
		searchDevType = p.addField(BattmanApplication.getText(getClass(), "SEARCH_DEVTYPE"), true, "MXDVTYPE");
		searchProgram = p.addField(BattmanApplication.getText(getClass(), "SEARCH_PROGRAM"), true, "MXPROGRAM");
		searchStatus = p.addField(BattmanApplication.getText(getClass(), "SEARCH_STATUS"), true, "MXSTATUS");
		searchCreatedBy = p.addField(BattmanApplication.getText(getClass(), "SEARCH_CRUSER"), true, "MXCRUSER");
		searchModifiedBy = p.addField(BattmanApplication.getText(getClass(), "SEARCH_CHUSER"), true, "MXCHUSER");
		// The eight checkboxes are aligned as one group in the search panel.
		BalloonTips.alignCheckBoxes(p.getItemCheckBoxes());

		// Attaching the view lets the table panel use the search loader; the panel is also
		// registered under a key built from the connection id.
		super.tablePanel.setSearchView(super.searchview);

		// register at main window
		BattmanApplication.registerUnit("SessionTabMeasurement." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".search", p);
	}

	/**
	 * Change the row state of the selected measurement series
	 * @param rowState - the new row state to set, any of:<ul>
	 * <li>A: Active</li>
	 * <li>I: Inactive</li>
	 * <li>D: Deleted (moved to trash)</li>
	 * </ul>
	 */
	protected void changeSelectionRowState(char rowState) {
		// check connection
		if (!connector.isConnected())
			return;
		// get connection
		Connection conn = null;
		// If the pool request fails, conn stays null and is passed to startTransaction. An
		// exception there is logged and the method returns before any data is touched.
		try {
			conn = connector.getConnectionFromPool();
		} catch (Exception e) {
			conn = null;
		}
		// autoComm keeps the connection's previous auto-commit setting so finishTransaction can
		// restore it. success starts true and is cleared by any failure, which turns the commit
		// into a rollback.
		boolean autoComm = true, success = true;
		int rowCount = 0;
		// start transaction
		try {
			// The transaction must start before the update so that the row-state change and its
			// changelog entries are committed or rolled back together.
			autoComm = DBUtils.startTransaction(conn);
		} catch (Exception se) {
			// error
			BattmanApplication.logException(se);
			// cleanup
			DBUtils.releaseConnectionFromPool(connector, conn);
			return;
		}

		BattManDatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();
		// The manager's logUpdate serves as the changelog callback that DBUtils.updateRowState
		// calls for the changed rows.
		ChangelogUpdateProcessor p = manager::logUpdate;

		// This collects the distinct battery ids of the selection so each battery is analysed only
		// once.
		String[] myID_SET = new String[0];

		try {
			// get series list and update rowstate
			DelimitedString progSetX = new DelimitedString(",");
			// rowCount counts selected series, not MXDATA rows. The success message reports this
			// number even though each series may span many rows.
			Object[][] sel = getTablePanel().getSelectedRows();
			rowCount = sel.length;
			for (Object[] selRow: sel) {
				// series
				progSetX.append("'" + selRow[tablePanel.getColumnIndex("MXSERIES")] + "'");
				// get BatteryID
				int myID = NumberParser.toInt(String.valueOf(selRow[tablePanel.getColumnIndex("MYID")]), -1);
				// Rows without a parseable battery id give -1 and are left out of the analysis
				// set.
				if (myID != -1 && !ArrayUtils.contains(String.valueOf(myID), myID_SET))
					myID_SET = (String[])ArrayUtils.append(myID_SET, String.valueOf(myID));
			}
			// constraint
			String where = "where MXSERIES in (" + progSetX + ")";
			// update rows
			String schema = connector.getTableSchema("MXDATA");
			// The where clause covers every MXDATA row of the selected series, not only the last
			// row the table shows. For example, selecting series a and b updates all rows with
			// MXSERIES in ('a','b') and stamps each with MXCHANGED and the session's login as
			// MXCHUSER.
			success = DBUtils.updateRowState(conn, connector, schema, "MXDATA", "MXROWSTATE", rowState, where, "MXCHANGED", new Date(), "MXCHUSER", manager.getSessionUserLogin(connector), p);
		} catch (Exception e) {
			// Any exception clears success, so finishTransaction below rolls back.
			success = false;
		}
		// finish transaction
		try {
			// The transaction commits when success is true and rolls back otherwise. If finishing
			// fails, the change is reported as failed.
			DBUtils.finishTransaction(conn, success, autoComm);
		} catch (Exception se) {
			success = false;
		}
		// cleanup
		DBUtils.releaseConnectionFromPool(connector, conn);
		// status bar
		if (success) {
			// set state
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getTextReplaced(getClass(), "SUCCESS_CHANGE", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}),
					StatusLevel.INFO,
					5000
			);
			// analysis
			boolean refresh = true;
			// The prognosis starts first for the collected batteries. If it runs, the table
			// refresh is skipped here, and the waste analysis gets 0 instead of 5 as its numeric
			// argument.
			if (myID_SET.length >= 1) {
				String MY_ASYNCH = "CustomDialogPrognosis";
				Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
				boolean prognosisRun = PrognosisCustom.analyzeNewMXDATA(myID_SET, connector, MY_ASYNCH, config, 0, false);
				if (prognosisRun)
					refresh = false;
				String WA_ASYNCH = "CustomDialogWaste";
				WastePreventionCustom.analyzeNewMXDATA(myID_SET, connector, WA_ASYNCH, config, true, prognosisRun ? 0 : 5, false);
			}
			// refresh
			if (refresh)
				refresh();
		} else {
			// The error message is shown without the 5000 timeout that the success message passes.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getText(getClass(), "ERROR_CHANGE"),
					StatusLevel.ERROR
			);
		}
	}

	/**
	 * Delete the selection, fair warning to user
	 */
	protected void deleteSelection() {
		// ask fair warning
		ChoiceDialog cD = ChoiceDialog.createWarningDialog(
				BattmanApplication.getInstance().getMainWindow()
		);
		// The dialog warns that a final delete cannot be undone before anything is removed.
		cD.setMessageText(BattmanApplication.getText(this.getClass(), "ASK_DELETE"));
		cD.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().attachMenu((JDialog)cD);
		cD.setSize(new Dimension(440, 220));
		cD.setHelpID(CommonsCore.getValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		AbstractButton b = null;
		// Buttons are indexed in the order they are added: Delete is 0, Keep is 1 and the third is
		// 2. Only a result of 0 continues past the check below.
		b = cD.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE"));
		b.setName("BUTTON_DELETE");
		b = cD.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE_KEEP"));
		b.setName("BUTTON_DELETE_KEEP");
		b = cD.addButton(2);
		b.setName("BUTTON_CANCEL");
		// Index 1 makes Keep the default button, so confirming the dialog without choosing keeps
		// the data.
		cD.setDefaultButton(1);
		// register at main window
		final String AD_ASYNCH = "AskDeleteMeasurementDialog";
		// The dialog is registered under a fixed key for as long as it is open and is removed as
		// soon as execute returns.
		BattmanApplication.registerUnit(AD_ASYNCH, cD);
		// get result
		int result = cD.execute();
		// remove from main window
		BattmanApplication.removeUnit(AD_ASYNCH);

		// abort unless the delete button was chosen
		if (result != 0)
			return;

		// check connection
		if (!connector.isConnected())
			return;
		// get connection
		Connection conn = null;
		// As in changeSelectionRowState, a failed pool request leaves conn null; the transaction
		// start then fails, logs and returns.
		try {
			conn = connector.getConnectionFromPool();
		} catch (Exception e) {
			conn = null;
		}
		boolean autoComm = true, success = true;
		ResultSet rs = null;
		int rowCount = 0;
		// start transaction
		try {
			// The deletions and their changelog entries share this transaction.
			autoComm = DBUtils.startTransaction(conn);
		} catch (Exception se) {
			// error
			BattmanApplication.logException(se);
			// cleanup
			DBUtils.releaseConnectionFromPool(connector, conn);
			return;
		}
		// delete
		String[] myID_SET = new String[0];
		// The manager's logDelete records each removed MXDATA row in the changelog.
		ChangelogDeleteProcessor p = BattmanApplication.getInstance().getDatabaseManager()::logDelete;

		try {
			// get series list
			DelimitedString progSetX = new DelimitedString(",");
			// The series keys are quoted and joined with commas for the %mxseries% placeholder in
			// SELECT_FOR_DELETE. For example, two selected rows give 'a','b'.
			Object[][] sel = getTablePanel().getSelectedRows();
			rowCount = sel.length;
			for (Object[] selRow: sel) {
				// series
				progSetX.append("'" + selRow[tablePanel.getColumnIndex("MXSERIES")] + "'");
				// get BatteryID
				int myID = NumberParser.toInt(String.valueOf(selRow[tablePanel.getColumnIndex("MYID")]), -1);
				// Battery ids are collected so the affected batteries are analysed again after the
				// delete.
				if (myID != -1 && !ArrayUtils.contains(String.valueOf(myID), myID_SET))
					myID_SET = (String[])ArrayUtils.append(myID_SET, String.valueOf(myID));
			}
			// select selection
			String q = BattmanApplication.getDatabaseValue(MeasurementTab.class, "SELECT_FOR_DELETE", connector, true).replaceAll("(%mxseries%)", progSetX.toString());
			// The result set must be updatable (CONCUR_UPDATABLE) so rows can be removed through
			// deleteRow.
			rs = DBUtils.executeQuery(conn, q, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()) { //delete result set
				// The id and the tuple data are read before deleteRow, because the row's values
				// are no longer available once it is deleted.
				int rowId = rs.getInt("MXID");
				JDBCConfiguration config = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				rs.deleteRow();
				// log changes
				p.createDELETEChangelog(connector, "MXDATA", config, rowId);
			}
			// The result set and its statement are closed here on the success path.
			DBUtils.closeRSAndStatement(rs);
		} catch (Exception e) {
			// Unlike changeSelectionRowState, a failure here is logged before success is cleared.
			BattmanApplication.logException(e);
			success = false;
		}
		// finish transaction
		try {
			DBUtils.finishTransaction(conn, success, autoComm);
		} catch (Exception se) {
			success = false;
		}
		// cleanup
		DBUtils.releaseConnectionFromPool(connector, conn);
		// status bar
		if (success) {
			// set state
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getTextReplaced(getClass(), "SUCCESS_DELETED", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}),
					StatusLevel.INFO,
					5000
			);
			// analysis
			boolean refresh = true;
			// The analysis and refresh logic matches changeSelectionRowState: prognosis first, the
			// refresh skipped if it ran, and the waste analysis with 0 or 5 depending on it.
			if (myID_SET.length >= 1) {
				String MY_ASYNCH = "CustomDialogPrognosis";
				Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
				boolean prognosisRun = PrognosisCustom.analyzeNewMXDATA(myID_SET, connector, MY_ASYNCH, config, 0, false);
				if (prognosisRun)
					refresh = false;
				String WA_ASYNCH = "CustomDialogWaste";
				WastePreventionCustom.analyzeNewMXDATA(myID_SET, connector, WA_ASYNCH, config, true, prognosisRun ? 0 : 5, false);
			}
			// refresh
			if (refresh)
				refresh();
		} else {
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getText(getClass(), "ERROR_DELETED"),
					StatusLevel.ERROR
			);
		}
	}

	@Override
	public void configureUnit(String id, Configuration config) {
		// The parent is configured first. refresh then builds the loaders if needed and loads the
		// first page.
		super.configureUnit(id, config);
		refresh();
		// add toolbar listener
		tablePanel.getToolbar().addActionListener(this);
		// print
		ConfigurationBinder.configure(id, config, (MenuButton)super.tablePanel.getToolbar().getButton("Print"), "BUTTON_PRINT");
		// search hint
		String hint = BattmanApplication.getText(getClass(), "SEARCH_HINT");
		// A hint is placed in the empty search editor; processAction's Find branch checks for it
		// with BalloonTips.isHint.
		BalloonTips.setHint(super.tablePanel.getSearchField().getEditor(), hint);
	}

	@Override
	public void storeUnit(String id, Configuration config) {
		// The parent's state is stored first, then the Print menu button's state under the key
		// that configureUnit reads.
		super.storeUnit(id, config);
		// print
		ConfigurationBinder.store(id, config, (MenuButton)super.tablePanel.getToolbar().getButton("Print"), "BUTTON_PRINT");
	}

	// setupLoaders builds the three table loaders once per tab and only while connected. If the
	// first refresh happens while disconnected, a later refresh builds them.
	protected void setupLoaders() {
		if (!connector.isConnected())
			return;
		// A non-null query loader means the loaders already exist, so later refresh calls reuse
		// them.
		if (super.tablePanel.getQueryLoader() == null) {
			// raw query
			SQLProvider q = () -> {
				// Each provider is a lambda that is evaluated for every load, so it picks up the
				// panel's current row-state selection and the current search or filter values.
				String rowStates = tablePanel.getRowStateConstraint();
				// The plain query replaces %constraints% with an empty string, so only the row
				// states restrict the rows.
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
				return query;
			};
			// raw count
			SQLProvider qc = () -> {
				// The count query receives the same row-state and constraint values as its data
				// query, so the pager's total matches the rows that are loaded.
				String rowStates = tablePanel.getRowStateConstraint();
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
				return query;
			};
			// loader
			TableLoader queryLoader = new DatabaseLoader(connector, qc, q);

			// search query
			SQLProvider sq = () -> {
				String rowStates = tablePanel.getRowStateConstraint();
				// The search data query appends the current search constraint. That constraint is
				// "and 0=1" when no search column applies, which returns no rows.
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getSearchConstraints());
				return query;
			};
			// search count
			SQLProvider sc = () -> {
				String rowStates = tablePanel.getRowStateConstraint();
				// The search count uses the same search constraint as the search data query.
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getSearchConstraints());
				return query;
			};
			// loader
			TableLoader searchLoader = new DatabaseLoader(connector, sc, sq);

			// filter query
			SQLProvider fq = () -> {
				String rowStates = tablePanel.getRowStateConstraint();
				// The filter data query appends the combined filter constraint, which also falls
				// back to "and 0=1" when it is empty or fails.
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getFilterConstraints());
				return query;
			};
			// filter count
			SQLProvider fc = () -> {
				String rowStates = tablePanel.getRowStateConstraint();
				// The filter count uses the same filter constraint as the filter data query.
				String query = BattmanApplication.getDatabaseValue(MeasurementTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getFilterConstraints());
				return query;
			};
			// loader
			TableLoader filterLoader = new DatabaseLoader(connector, fc, fq);

			// cell actions: 2 = edit, 4 = view
			CellAction bActionW = cell -> {
				// edit battery
				final int ID = (Integer)cell.getData();
				// The cell's data is the MYID that the RowMapper attached. Read-only panels open
				// the battery editor in mode 4 (view), and all others in mode 2 (edit).
				BatteryUtils.editMyBatteryDatasets(new String[] {String.valueOf(ID)}, tablePanel.isReadOnly() ? 4 : 2, null);
				// deselect button
				cell.setSelected(false);
			};
			CellAction bActionD = cell -> {
				// edit device
				int ID = (Integer)cell.getData();
				// The device cell opens the device editor for the DVID that the RowMapper
				// attached, with the same view or edit choice.
				DeviceUtils.editDeviceDatasets(connector, new String[]{String.valueOf(ID)}, tablePanel.isReadOnly() ? 4 : 2, null);
				// deselect button
				cell.setSelected(false);
			};

			// The mapper copies result columns by position. i indexes the result row and j the
			// table row, and the two stay equal except at DVNAME: index 9 is reserved as tid and
			// filled only after MXDVTYPE at index 14 is read. After the last step both reach 24.
			RowMapper rm = (resultSet) -> {
				// I18n and L10n-replacements
				Localization l10n = BattmanApplication.getInstance().getLocale();
				int j = 0;
				int i = 0;
				Object[] row = new Object[COLUMN_DEFS.length];
				Object v1 = resultSet[i++];
				// The id is formatted with locale grouping; for example, 1234567 becomes
				// "1,234,567" with an English locale. The last argument is the plain integer text
				// that NumberParser.format is given as a fallback.
				row[j++] = NumberParser.format(v1, Localization.toLocale(l10n), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(v1))));
				row[j++] = resultSet[i++];
				Timestamp v2 = (Timestamp)resultSet[i++];
				// CREATED is expected to be a Timestamp and is shown as text in FORMAT_CREATED.
				row[j++] = FORMAT_CREATED.format(v2.getTime());
				Object v3 = resultSet[i++];
				// The value count is formatted with the same grouping pattern as the id.
				row[j++] = NumberParser.format(v3, Localization.toLocale(l10n), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(v3))));
				String v4 = String.valueOf(resultSet[i++]);
				// The battery name becomes a clickable cell. Its data (the MYID) is set later,
				// once that column has been read.
				CellButton c4 = new CellButton(
						v4,
						bActionW,
						v4
				);
				row[j++] = c4;
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				String v5 = (String)resultSet[i++];
				// DVNAME's slot is kept empty because its content depends on MXDVTYPE, which comes
				// later in the result row.
				int tid = j;
				row[j++] = null;
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				// A manual measurement has no MXDVTYPE; its device cell then stays empty.
				String v6 = (String)resultSet[i++];
				row[j++] = v6;
				CellButton c5 = null;
				// With a device name present, the cell becomes a device button built from the name
				// and from the device type when there is one. Without a name, the cell shows the
				// type or an empty string.
				if (v5 != null) {
					c5 = new CellButton(
							v5,
							bActionD,
							v6 != null ? v6 : v5
					);
					row[tid] = c5;
				} else {
					if (v6 != null)
						row[tid] = v6;
					else
						row[tid] = "";
				}
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				try {
					// resultSet[i - 1] is MYID, which has just been copied. If parsing fails, the
					// battery button is left without data.
					c4.setData(Integer.valueOf(Integer.parseInt(String.valueOf(resultSet[i - 1]))));
				} catch (Exception e) {/**/}
				row[j++] = resultSet[i++];
				try {
					if (c5 != null)
						c5.setData(Integer.valueOf(Integer.parseInt(String.valueOf(resultSet[i - 1]))));
				} catch (Exception e) {/**/}
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				row[j++] = resultSet[i++];
				return row;
			};

			// set
			queryLoader.setRowMapper(rm);
			// All three loaders share one mapper, so plain, search and filter results have the
			// same layout.
			searchLoader.setRowMapper(rm);
			filterLoader.setRowMapper(rm);

			// super
			super.tablePanel.setLoaders(queryLoader, searchLoader, filterLoader, false);
		}
	}

	@Override
	public void refresh() {
		// The loaders must exist before the parent's refresh loads through them.
		setupLoaders();
		super.refresh();
	}

	@Override
	public void startControl(SharedAction[] item) {
		// Listening to these four toolbar buttons lets propertyChange mirror their enabled state
		// onto the shared menu actions while the tab is active.
		super.tablePanel.getToolbar().getButton("Delete").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Trash").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Copy").addPropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Print").addPropertyChangeListener(this);
		// updateActions runs after the parent has activated the shared actions, so it has buttons
		// to update.
		super.startControl(item);
		updateActions();
	}

	@Override
	public void stopControl() {
		super.stopControl();
		// The listeners added in startControl are removed after the parent has released the shared
		// actions.
		super.tablePanel.getToolbar().getButton("Delete").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Trash").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Copy").removePropertyChangeListener(this);
		super.tablePanel.getToolbar().getButton("Print").removePropertyChangeListener(this);
	}

	@Override
	public void processAction(SharedAction item) {
		// Each shared command runs its tab-specific action first, and then super.processAction is
		// called for every command.
		if (item.getCommand().equals("Delete"))
			deleteSelection();
		else if (item.getCommand().equals("Cut"))
			changeSelectionRowState('D');
		else if (item.getCommand().equals("Copy"))
			startEditor("Copy");
		else if (item.getCommand().equals("Print"))
			print(((MenuButton)super.tablePanel.getToolbar().getButton("Print")).getActionCommand());
		else if (item.getCommand().equals("Find")) {
			// Find with an empty field, or one still showing the hint, opens the search popup;
			// otherwise it starts the search at once through the search button.
			SearchField panel = super.tablePanel.getSearchField();
			// search directly if a pattern was entered
			if (panel.getText().isEmpty() || BalloonTips.isHint(panel.getText()))
				new SearchPopup(panel);
			else
				super.tablePanel.getSearchButton().doClick();
		}

		// call super
		super.processAction(item);
	}

	/**
	 * Display Edit/View dialog
	 * @param actionCommand - the action command from toolbar or menu<ul>
	 * <li>Add</li>
	 * <li>Edit</li>
	 * <li>Copy</li>
	 * <li>View</li>
	 * <li>Charts</li>
	 * </ul>
	 */
	final void startEditor(String actionCommand) {
		// get entries
		Object[][] sels = super.tablePanel.getSelectedRows();
		// get entry ids
		String[] as = new String[0], ds = new String[0];
		// The selection is split by source: series marked MAN go to the manual editor, and all
		// others go to the device editor.
		for (Object[] sel : sels) {
			if (String.valueOf(sel[tablePanel.getColumnIndex("MXSOURCE")]).equals("MAN"))
				as = (String[])ArrayUtils.append(as, String.valueOf(sel[tablePanel.getColumnIndex("MXSERIES")]));
			else
				ds = (String[])ArrayUtils.append(ds, String.valueOf(sel[tablePanel.getColumnIndex("MXSERIES")]));
		}
		// convert command; modes: 1 add, 2 edit, 3 copy, 4 view
		String cmd = null;
		// Modes are 1 add, 2 edit, 3 copy and 4 view. Edit is the default for any command not
		// named below.
		int mode = 2;
		if (actionCommand.equals("Add")) {
			as = new String[] {"-1"};
			// Add ignores the selection for the manual editor and passes "-1" as the single id.
			// Mode 1 keeps the device editor from being called.
			mode = 1;
		} else if (actionCommand.equals("View"))
			mode = 4;
		else if (actionCommand.equals("Charts")) {
			mode = 4;
			// Charts opens the device editor read-only with the TAB_CHARTS command. Only the
			// device call receives cmd.
			cmd = "TAB_CHARTS";
		} else if (actionCommand.equals("Copy"))
			mode = 3;
		// open dialog
		String sessionID = null;
		// While a search is active, its text is passed to the editors in place of null.
		if (super.tablePanel.isSearching())
			sessionID = super.tablePanel.getSearchText();
		Vector<Properties> out = null;
		Vector<Properties> in = null;
		if (as.length >= 1) {
			// start edit
			EditResult resultW1 = MeasurementUtils.editMeasurementDatasets(as, mode, sessionID, false, null);
			// Only a result of type 1 counts as a change, and its new and old value sets drive the
			// analysis below.
			if (resultW1 != null && resultW1.getType() == 1) {
				out = resultW1.getNewValues();
				in = resultW1.getOldValues();
			}
		}
		// Device series are opened only in view or edit mode, so Add and Copy never reach the
		// device editor. If both editors return changes, the device result replaces the manual
		// one.
		if (ds.length >= 1 && (mode == 4 || mode == 2)) {
			// start edit
			EditResult resultD1 = MeasurementUtils.editMeasurementDatasets(ds, mode, sessionID, true, cmd);
			if (resultD1 != null && resultD1.getType() == 1) {
				out = resultD1.getNewValues();
				in = resultD1.getOldValues();
			}
		}
		// The table is reloaded only when an editor returned changed values.
		boolean refresh = (out != null && !out.isEmpty());
		// analyze
		if (out != null && !out.isEmpty()) {
			// myIDs to analyze
			String[] myID_SET = new String[0];
			// New battery ids are collected from the changed rows, and the old id is added when a
			// row moved to another battery. For example, a series moved from battery 3 to 7 adds
			// "7" and then "3", so both batteries are analysed again.
			for (int i = 0; i < out.size(); i++) {
				String database = out.elementAt(i).getProperty("MXMYID", null);
				if (database != null && !ArrayUtils.contains(database, myID_SET))
					myID_SET = (String[])ArrayUtils.append(myID_SET, database);
				// start/end battery change check (backup)
				if (in != null && i < in.size()) {
					String old = in.elementAt(i).getProperty("MXMYID", null);
					if (old != null && database != null && !old.equals(database) && !ArrayUtils.contains(old, myID_SET))
						myID_SET = (String[])ArrayUtils.append(myID_SET, old);
				}
			}
			if (myID_SET.length >= 1) {
				String MY_ASYNCH = "CustomDialogPrognosis";
				Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
				// The follow-up matches the other write actions: prognosis first, the refresh
				// skipped if it ran, and the waste analysis with 0 or 5.
				boolean prognosisRun = PrognosisCustom.analyzeNewMXDATA(myID_SET, connector, MY_ASYNCH, config, 0, false);
				if (prognosisRun)
					refresh = false;
				String WA_ASYNCH = "CustomDialogWaste";
				WastePreventionCustom.analyzeNewMXDATA(myID_SET, connector, WA_ASYNCH, config, true, prognosisRun ? 0 : 5, false);
			}
		}
		// check updates
		if (refresh)
			refresh();
	}

	// getFilterConstraints joins the active units with the panel's logic operator and wraps the
	// result as "and (...)", which is appended after the row-state clause of DATA_QUERY and
	// COUNT_QUERY.
	private String getFilterConstraints() {
		StringBuilder queryConstraint = new StringBuilder(0);
		try {
			// The operator is lowercased and inserted into SQL, which is why XOR was removed from
			// the choices in setupFilters.
			String op = super.filterview.getOptionsPanel().getLogicOperator().toLowerCase();
			// filter units
			DBUtils.addFilterConstraint(filterBattery, queryConstraint, op, false, new String[] {"MYID"});
			// Size and cell type are matched against both the battery and battery-type columns,
			// mirroring the coalesce in DATA_QUERY.
			DBUtils.addFilterConstraint(filterSize, queryConstraint, op, true, new String[] {"MYSIZE", "BASIZE"});
			DBUtils.addFilterConstraint(filterCellType, queryConstraint, op, true, new String[] {"MYCELLTYPE", "BACELLTYPE"});
			DBUtils.addFilterConstraint(filterCategory, queryConstraint, op, new String[] {"MYCATEGORY"});
			DBUtils.addFilterConstraint(filterSource, queryConstraint, op, true, new String[] {"MXSOURCE"});
			DBUtils.addFilterConstraint(filterDevice, queryConstraint, op, false, new String[] {"DVID"});
			DBUtils.addFilterConstraint(filterDevType, queryConstraint, op, true, new String[] {"MXDVTYPE"});
			DBUtils.addFilterConstraint(filterDevSlot, queryConstraint, op, true, new String[] {"MXDVBAY"});
			DBUtils.addFilterConstraint(filterProgram, queryConstraint, op, true, new String[] {"MXPROGRAM"});
			DBUtils.addFilterConstraint(filterStatus, queryConstraint, op, true, new String[] {"MXSTATUS"});
			// date units
			DBUtils.addFilterConstraint(filterCreated, queryConstraint, op, new String[] {"MXCREATED"});
			DBUtils.addFilterConstraint(filterChanged, queryConstraint, op, new String[] {"MXCHANGED"});
		} catch (Exception e) {
			BattmanApplication.logException(e);
			queryConstraint = null;
		}
		// Both an exception and an empty builder yield "and 0=1", so a filter with no active unit
		// lists no rows.
		return (queryConstraint == null || queryConstraint.length() < 1) ? "and 0=1" : "and (" + queryConstraint + ")";
	}

	// getSearchConstraints ORs one text match per checked group of columns. A numeric pattern also
	// adds an exact match on the last row's id.
	private String getSearchConstraints() {
		StringBuilder queryConstraint = new StringBuilder(0);
		// Single quotes are removed from the pattern before it is used in a constraint.
		String pattern = super.tablePanel.getSearchField().getText().replaceAll("([\'])", "");
		try {
			// search units
			String op = "or";
			int i = -1;
			try {
				// Only a whole integer enables the id match. For example, "42" matches id 42 plus
				// any text column containing "42", while "4a" searches the text columns only.
				i = Integer.parseInt(pattern);
			} catch (Exception id) {
				// no id
				i = -1;
			}
			// -1 serves as the marker for "not a number", so typing -1 itself never triggers an id
			// match.
			boolean success = (i != -1);
			if (searchID.isSelected() && success)
				// match exact ID
				DBUtils.addSearchConstraint(queryConstraint, op, i, new String[] {"LASTROW.MXID"});
			if (searchName.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MYNAME"});
			if (searchCategory.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MYCATEGORY"});
			if (searchDevType.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MXDVTYPE", "DVNAME"});
			if (searchProgram.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MXPROGRAM"});
			if (searchStatus.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MXSTATUS"});
			if (searchCreatedBy.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MXCRUSER"});
			if (searchModifiedBy.isSelected())
				DBUtils.addSearchConstraint(queryConstraint, op, pattern, new String[] {"MXCHUSER"});
		} catch (Exception e) {
			BattmanApplication.logException(e);
			queryConstraint = null;
		}
		// An empty builder, as happens when no checkbox is ticked, gives "and 0=1", so the search
		// returns nothing.
		return (queryConstraint == null || queryConstraint.length() < 1) ? "and 0=1" : "and (" + queryConstraint + ")";
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The handling is queued with invokeLater, so it runs after the current event has finished
		// on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			String actionCommand = event.getActionCommand();
			Object source = event.getSource();

			if (
					actionCommand.equals("Add")
					|| actionCommand.equals("Edit")
					|| actionCommand.equals("View")
					|| actionCommand.equals("Copy")
			) {
				// Add, Edit, View and Copy all go through startEditor, which chooses the mode from
				// the command.
				startEditor(actionCommand);
			} else if (actionCommand.equals(BUTTON_PROGNOSIS)) {
				runPrognosis();
			} else if (actionCommand.equals(BUTTON_WASTE)) {
				runPrevention();
			} else if (actionCommand.equals(BUTTON_CHARTS)) {
				startEditor(actionCommand);
			} else if (actionCommand.equals(BUTTON_ASSEMBLE)) {
				assembleSeries();
			} else if (actionCommand.equals("Active")) {
				changeSelectionRowState('A');
			} else if (actionCommand.equals("Inactive")) {
				changeSelectionRowState('I');
			} else if (actionCommand.equals("Trash")) {
				changeSelectionRowState('D');
			} else if (actionCommand.equals("Delete")) {
				deleteSelection();
			} else if (actionCommand.equals("Refresh")) {
				refresh();
			} else if (actionCommand.equals("printPortrait") || actionCommand.equals("printLandscape")) {
				// Both print commands from the Print menu button reach print, which reads the
				// orientation from the command.
				print(actionCommand);
			} else if (source == tablePanel.getToolbar()) {
				// Any other event coming from the toolbar reloads the table.
				refresh();
			}
		});
	}

	/**
	 * Print the table
	 * @param cmd - the command from button<ul>
	 * <li>printPortrait: portrait orientation</li>
	 * <li>otherwise: landscape orientation</li>
	 * </ul>
	 */
	private void print(String cmd) {
		// print builds a report of the current table page with a header, an item range and a
		// footer, then hands it to the printing manager with the printing options.
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		PrintingManager mgr = app.getPrintingManager();
		DeployInfo deployInfo = app.getDeployInfo();
		// get connection
		BattManDatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();
		DatabaseConnection con = connector.getDatabaseManager().getDatabaseConnection(connector);
		// orientation: 1 portrait, 2 landscape
		int front = cmd.equals("printPortrait") ? 1 : 2;
		// check preview
		boolean preview = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true);
		boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
		// get scale
		float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100));
		// get info
		String c = deployInfo.getName();
		int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
		// header 1
		String date = BattmanApplication.getTextReplaced(MeasurementTab.class, "PRINT_TITLE", new String[] {"(%database%)"}, new String[] {con.getName("?")});
		// header 2
		String count = String.valueOf(tablePanel.getPager().getTotalCount());
		// With an empty table, the start index is forced to 0, so the header reads from 0 to the
		// pager's last index.
		String from = String.valueOf(count.equals("0") ? 0 : tablePanel.getPager().getFirstIndex());
		String to = String.valueOf(tablePanel.getPager().getLastIndex());
		String items = BattmanApplication.getTextReplaced(MeasurementTab.class, "PRINT_ITEMS", new String[] {"(%from%)", "(%to%)", "(%total%)"}, new String[] {from, to, count});
		// An active search or filter is added to the header together with its text; search takes
		// precedence over filter.
		if (tablePanel.isSearching()) {
			items += " (" + BattmanApplication.getText(MeasurementTab.class, "PRINT_SEARCH");
			items += " \"" + tablePanel.getSearchText() + "\")";
		} else if (tablePanel.isFiltering()) {
			items += " (" + BattmanApplication.getText(MeasurementTab.class, "PRINT_FILTER");
			items += " \"" + tablePanel.getFilterText() + "\")";
		}
		// footer
		String user = manager.getSessionUserLogin(connector);
		String copy = deployInfo.getCopyright();
		copy = copy.replaceAll("(^Copyright[ ]*)", "");
		BufferedImage foot = BalloonTips.toImage(ResourceCache.getResource(MainWindow.batteryIconUrl.toString()));
		String Url = deployInfo.getUrl();

		// create pages
		ReportPages paper = ReportBuilder.createPages(
				this.tablePanel, (byte)front, scale, c, paperSize,
				date, items, user, foot, copy, Url,
				true, false, null, null, null, 3, null, null, true
		);

		// check default printer
		String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
		boolean defaultPrinter = false;
		// The stored default printer is used only when its name is not blank and PrintingManager
		// reports it available; otherwise processAuto receives null as the printer.
		if (printerName != null && !printerName.trim().isEmpty())
			defaultPrinter = PrintingManager.isPrinterAvailable(printerName, true);
		// auto
		mgr.processAuto(false, printerName != null && defaultPrinter ? PrintingManager.findPrinter(printerName) : null, app.getMainWindow(), app.getMainWindow().getDockingManager(), paper, preview, openPDF);
	}

	// runPrognosis starts the prognosis for the distinct battery ids of the selection. The
	// trailing argument is true here, while the write actions pass false.
	protected void runPrognosis() {
		String[] myID_SET = new String[0];
		Object[][] sels = tablePanel.getSelectedRows();
		for (Object[] sel : sels) {
			Hashtable<String, Object> row = TableUtils.toRowMap(sel, COLUMN_DEFS);
			int myID = NumberParser.toInt(row.get("MYID"), -1);
			if (myID != -1 && !ArrayUtils.contains(String.valueOf(myID), myID_SET))
				myID_SET = (String[])ArrayUtils.append(myID_SET, String.valueOf(myID));
		}
		// Nothing starts when no selected row has a battery id.
		if (myID_SET.length >= 1) {
			String MY_ASYNCH = "CustomDialogPrognosis";
			Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
			PrognosisCustom.analyzeNewMXDATA(myID_SET, connector, MY_ASYNCH, config, 0, true);
		}
	}

	// runPrevention starts the waste analysis directly with false, 0 and true, unlike the write
	// actions, which pass true, 0 or 5, and false.
	protected void runPrevention() {
		String[] myID_SET = new String[0];
		Object[][] sels = tablePanel.getSelectedRows();
		for (Object[] sel : sels) {
			Hashtable<String, Object> row = TableUtils.toRowMap(sel, COLUMN_DEFS);
			int myID = NumberParser.toInt(row.get("MYID"), -1);
			if (myID != -1 && !ArrayUtils.contains(String.valueOf(myID), myID_SET))
				myID_SET = (String[])ArrayUtils.append(myID_SET, String.valueOf(myID));
		}
		if (myID_SET.length >= 1) {
			String MY_ASYNCH = "CustomDialogWaste";
			Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
			WastePreventionCustom.analyzeNewMXDATA(myID_SET, connector, MY_ASYNCH, config, false, 0, true);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Only changes to enabled matter, and only while shared actions exist, that is between
		// startControl and stopControl.
		if (super.getSharedActions() != null && e.getPropertyName().equals("enabled")) {
			updateActions();
		}
	}

	// updateActions copies each toolbar button's enabled state to the shared menu buttons: Delete
	// to Delete, Trash to Cut, Copy to Copy and Print to Print. Find stays enabled at all times.
	protected void updateActions() {
		Component d = super.tablePanel.getToolbar().getButton("Delete");
		AbstractButton[] dels = SharedAction.findButtons(super.getSharedActions(), "Delete");
		if (dels != null) {
			for (AbstractButton bb : dels)
				bb.setEnabled(d.isEnabled());
		}
		Component c = super.tablePanel.getToolbar().getButton("Trash");
		AbstractButton[] cuts = SharedAction.findButtons(super.getSharedActions(), "Cut");
		if (cuts != null) {
			for (AbstractButton bb : cuts)
				bb.setEnabled(c.isEnabled());
		}
		Component c1 = super.tablePanel.getToolbar().getButton("Copy");
		AbstractButton[] copies = SharedAction.findButtons(super.getSharedActions(), "Copy");
		if (copies != null) {
			for (AbstractButton bb : copies)
				bb.setEnabled(c1.isEnabled());
		}
		Component c2 = super.tablePanel.getToolbar().getButton("Print");
		AbstractButton[] prints = SharedAction.findButtons(super.getSharedActions(), "Print");
		if (prints != null) {
			for (AbstractButton bb : prints)
				bb.setEnabled(c2.isEnabled());
		}
		AbstractButton[] finds = SharedAction.findButtons(super.getSharedActions(), "Find");
		if (finds != null) {
			for (AbstractButton f : finds)
				f.setEnabled(true);
		}
	}

	// assembleSeries merges the chosen device series into the one with the smallest MXID. It
	// rewrites MXRAWDATA and MXDATA rows inside one transaction and logs every row change.
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void assembleSeries() {
		// check connection
		if (!connector.isConnected())
			return;

		// let user select series
		Object[][] sels = chooseSeries();
		// A cancelled or empty choice shows an info message and changes nothing.
		if (sels == null || sels.length == 0) {
			// no changes
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getText(getClass(), "ASSEMBLY_CANCELLED"),
					StatusLevel.INFO,
					5000
			);
			return;
		}

		// get assembly info
		int minMXID = Integer.MAX_VALUE;
		String minMXSERIES = null;
		String[] allMXSERIES = new String[0];
		String[] myIDs = new String[0];
		for (Object[] row : sels) {
			Hashtable<String, Object> d = TableUtils.toRowMap(row, COLUMN_DEFS);
			// minimum MXID
			int mxID = NumberParser.parseFormatted(String.valueOf(d.get("MXID")), Localization.toLocale(BattmanApplication.getInstance().getLocale()), "#,###,###,###", -1);
			String mxSeries = (String)d.get("MXSERIES");
			if (mxID < minMXID) {
				minMXID = mxID;
				minMXSERIES = mxSeries;
			}
			// all MXSERIES
			if (!ArrayUtils.contains(mxSeries, allMXSERIES)) {
				// Each series key is recorded once, even when the chooser returns several rows of
				// one series.
				allMXSERIES = (String[])ArrayUtils.append(allMXSERIES, mxSeries);
			}
			// get BatteryID
			int myID = NumberParser.toInt(d.get("MYID"), -1);
			if (myID != -1 && !ArrayUtils.contains(String.valueOf(myID), myIDs))
				myIDs = (String[])ArrayUtils.append(myIDs, String.valueOf(myID));
		}
		// no series
		if (minMXSERIES == null)
			return;

		// series list without the target series
		DelimitedString progSetX = new DelimitedString(",");
		// The target series is left out, so only the other series are rewritten. In the example,
		// the list is 's1'.
		for (String mxSERIES : allMXSERIES) {
			if (!mxSERIES.equals(minMXSERIES))
				progSetX.append("'" + mxSERIES + "'");
		}

		// get connection
		Connection conn = null;
		try {
			conn = connector.getConnectionFromPool();
		} catch (Exception e) {
			conn = null;
		}
		boolean autoComm = true, success = true;
		// start transaction
		try {
			// The raw-data and data updates share this transaction, so a failure in either leaves
			// both tables unchanged.
			autoComm = DBUtils.startTransaction(conn);
		} catch (Exception se) {
			// error
			BattmanApplication.logException(se);
			// cleanup
			DBUtils.releaseConnectionFromPool(connector, conn);
			return;
		}
		// merge
		ChangelogUpdateProcessor p = BattmanApplication.getInstance().getDatabaseManager()::logUpdate;
		ResultSet rs = null;
		try {
			// MXRAWDATA: update all MrSeries
			String rawQ = BattmanApplication.getDatabaseValue(MeasurementUtils.class, "SELECT_FOR_UPDATE_MXRAWDATA_MRSERIES", connector, true).replaceAll("(%mrserieslist%)", progSetX.toString());
			rs = DBUtils.executeQuery(conn, rawQ, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()) {
				// checksum
				List placeHolders = new ArrayList();
				// The MRDATA bytes are represented in both the old and new changelog tuples by one
				// checksum placeholder, computed before the update.
				byte[] MRDATA = connector.getBytes(rs, "MRDATA");
				ImmutablePair p1 = new ImmutablePair("MRDATA", ChangelogUtils.calculateChecksumPlaceholder(MRDATA));
				placeHolders.add(p1);
				// MRID
				int rowId = rs.getInt("MRID");
				// old tuple data
				JDBCConfiguration oldVal = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, placeHolders);
				// update to new values
				rs.updateString("MRSERIES", minMXSERIES);
				// update
				rs.updateRow();
				// get new info
				JDBCConfiguration newVal = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, placeHolders);
				// log
				p.createUPDATEChangelog(connector, "MXRAWDATA", oldVal, newVal, rowId);
			}
			DBUtils.closeRSAndStatement(rs);
			// MXDATA: update all MXSeries
			rawQ = BattmanApplication.getDatabaseValue(MeasurementUtils.class, "SELECT_FOR_UPDATE_MXDATA_MXSERIES", connector, true).replaceAll("(%mxserieslist%)", progSetX.toString());
			// The same rewrite then runs for MXDATA, moving MXSERIES to the target and logging
			// every changed row.
			rs = DBUtils.executeQuery(conn, rawQ, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()) {
				// MXID
				int rowId = rs.getInt("MXID");
				// old tuple data
				JDBCConfiguration oldVal = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				// update to new values
				rs.updateString("MXSERIES", minMXSERIES);
				// update
				rs.updateRow();
				// get new info
				JDBCConfiguration newVal = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				// log
				p.createUPDATEChangelog(connector, "MXDATA", oldVal, newVal, rowId);
			}
			DBUtils.closeRSAndStatement(rs);
		} catch (Exception e) {
			// Any failure in either loop clears success, which rolls back both tables.
			success = false;
		}
		// finish transaction
		try {
			DBUtils.finishTransaction(conn, success, autoComm);
		} catch (Exception se) {
			success = false;
		}
		// cleanup
		DBUtils.releaseConnectionFromPool(connector, conn);

		// reload
		if (success) {
			// The success message counts the rows chosen in the dialog, not the database rows that
			// were rewritten.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getTextReplaced(getClass(), "SUCCESS_ASSEMBLED", new String[]{"(%count%)"}, new String[]{String.valueOf(sels.length)}),
					StatusLevel.INFO,
					5000
			);
			// analysis
			boolean refresh = true;
			if (myIDs.length >= 1) {
				String MY_ASYNCH = "CustomDialogPrognosis";
				Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
				// The follow-up analysis and refresh are the same as in the other write actions.
				boolean prognosisRun = PrognosisCustom.analyzeNewMXDATA(myIDs, connector, MY_ASYNCH, config, 0, false);
				if (prognosisRun)
					refresh = false;
				String WA_ASYNCH = "CustomDialogWaste";
				WastePreventionCustom.analyzeNewMXDATA(myIDs, connector, WA_ASYNCH, config, true, prognosisRun ? 0 : 5, false);
			}
			// refresh
			if (refresh)
				refresh();
		} else {
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(
					BattmanApplication.getText(getClass(), "ERROR_ASSEMBLED"),
					StatusLevel.ERROR
			);
		}
	}

	/**
	 * Let user select measurement series to put together
	 * @return the selected measurements or null
	 */
	protected Object[][] chooseSeries() {
		// get dialog
		ApplicationSettings A_CR = BattmanApplication.getInstance().getSettings();
		// chooseSeries opens a modal chooser that lists the tab's measurements. It returns the
		// rows picked when execute returns 1, and null otherwise.
		MxSeriesCustom w = new MxSeriesCustom();
		MainWindow main = BattmanApplication.getInstance().getMainWindow();
		CustomDialog c = CustomDialog.createDialog(
				main,
				BattmanApplication.getText(getClass(), "ASSEMBLY_CHOOSER_TITLE"),
				null,
				null,
				w
		);
		// The OK button is relabelled to the assemble text, and the footer is hidden.
		c.getButtonOK().setText(BattmanApplication.getText(getClass(), "ASSEMBLY_CHOOSER_BUTTON"));
		c.setVisibleFooter(false);

		// resize/center
		Dimension bounds = new Dimension(700, 450);
		c.setSize(bounds);
		// The dialog is centred on the main window when that window is a Window.
		if (main instanceof Window)
			c.setLocation(DialogUtils.centerForWindow((Window)main, bounds.width, bounds.height));

		// set status bar
		w.setStatusBar(c.getStatusBar());
		// pass table data
		w.setMeasurements(tablePanel, connector);

		// set help ID
		c.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_ASSEMBLY_CHOOSER"));
		// allow ESCAPE
		c.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		// attach menu
		BattmanApplication.getInstance().attachMenu((JDialog)c);
		// register dialog at settings
		A_CR.registerDialog("AssemblyChooserDialog", c);
		// open on top
		c.toFront();
		// get result
		if (c.execute() == 1)
			return w.getSelectedMeasurements();
		else
			return null;
	}

}
