/*
 * Shows a paged, searchable and filterable table of the user's own batteries for one database
 * connection, and runs row actions on the current selection. The constructor builds the toolbar
 * actions, the cell renderers and the default button, then setupFilters and setupSearch create the
 * option panels. refresh calls setupLoaders, which installs three loaders (plain, search, filter)
 * only once. Each loader fills the SQL templates from the class annotation and turns every result
 * row into display values through one shared row converter. Toolbar commands arrive in
 * actionPerformed and shared menu commands in processAction. Row-state changes, final deletes,
 * editor runs and lifecycle updates refresh the table after a successful change, and most database
 * paths return early when the connector is not connected.
 */
package com.lf.battman.docking.db;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.b.restore.RestoreBatteriesDialogs;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.dialog.ChargingHistoryCustom;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.docking.db.renderer.LifecyclePhaseRenderer;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsApplication;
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
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.DateUnit;
import com.lf.commons.docking.options.unit.EditableComboBoxUnit;
import com.lf.commons.docking.options.unit.NumericRangeUnit;
import com.lf.commons.docking.search.DBTableSearchOptionsPanel;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.FindDialog;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.button.DropDownButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.range.NumericRange;
import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.table.ConditionalCellRenderer;
import com.lf.commons.gui.table.LinkListener;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.table.ProgressCellRenderer;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Language;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.BarcodeSheetFactory;
import com.lf.commons.report.LabelTapeFactory;
import com.lf.commons.report.PrintDocument;
import com.lf.commons.task.TablePrintFactory;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.table.ActionDefinition;
import com.lf.commons.table.Activator;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.RowConverter;
import com.lf.commons.table.SelectableTable;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TableResources;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.loader.DBTableLoader;
import com.lf.commons.table.renderer.AlignedRenderer;
import com.lf.commons.table.renderer.BooleanIconRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DelimitedList;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ProductInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Tab that lists a user's custom batteries.
 */
@SQL({
		// Three SQL templates are fetched by id through BattmanApplication.getStatement.
		// COUNT_QUERY and DATA_QUERY keep %rowstates% and %constraints% for setupLoaders to fill,
		// so any constraint text must begin with "and" because it is appended after the row-state
		// IN clause. The 23 result columns of DATA_QUERY line up by position with COLUMN_DEFS and
		// the row converter, with MXCREATED feeding CREATED_DAYS, so a new column has to be added
		// at the same place in all three. coalesce prefers the battery's own value over its
		// type's, and the type joins only in row state A or I.
		@SQL.Statement(id = "COUNT_QUERY", //
				rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PROGNOSIS%,%rowstates%,%constraints%", //
				rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PROGNOSIS,\"('A')\", ", //
				replace = true, //
				value = "select count(*) " //
						+ "from %MYBATTERY% " //
						+ "left outer join %BATTERY% on BAID=MYBAID " //
						+ "left outer join %VWLICURRENTPHASE% on LIMYID=MYID " //
						+ "left outer join %PROGNOSIS% on PRMYID=MYID " //
						+ "where MYROWSTATE in %rowstates% %constraints% "),
		@SQL.Statement(id = "DATA_QUERY", //
				rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%PROGNOSIS%,%VWMXFIRSTLAST%,%MXDATA%,%rowstates%,%constraints%", //
				rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.PROGNOSIS,BATTMANDATA.VWMXFIRSTLAST,BATTMANDATA.MXDATA,\"('A','D')\",and (MYOGID=123 or BAOGID=123)", //
				replace = true, //
				value = "select " //
						+ "MYID,MYROWSTATE,MYNAME,LIPHASE,PRPERCENT,MXCREATED," //
						+ "BANAME," //
						+ "coalesce(MYSIZE,BASIZE) as MYSIZE," //
						+ "coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE," //
						+ "coalesce(MYRECHARGEABLE,BARECHARGEABLE) as MYRECHARGEABLE,"
						+ "coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE," //
						+ "coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY," //
						+ "MYCATEGORY,MYCOMMENT," //
						+ "MAXMXID,MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER," //
						+ "BAID," // hidden
						+ "coalesce(MYCAPAUNIT,BACAPAUNIT) as MYCAPAUNIT," //
						+ "BAROWSTATE," // hidden
						+ "PRCREATED " // hidden
						+ "from %MYBATTERY% MYBATT " //
						+ "left outer join %BATTERY% BATT on BATT.BAID=MYBATT.MYBAID and BATT.BAROWSTATE in ('A', 'I') " //
						+ "left outer join %VWLICURRENTPHASE% PHASE on PHASE.LIMYID=MYBATT.MYID " //
						+ "left outer join %PROGNOSIS% PROGN on PROGN.PRMYID=MYBATT.MYID " //
						+ "left outer join %VWMXFIRSTLAST% FIRSTLAST on FIRSTLAST.MXMYID=MYBATT.MYID "
						+ "left outer join %MXDATA% MXMAIN on MXMAIN.MXID=FIRSTLAST.MAXMXID " //
						+ "where MYBATT.MYROWSTATE in %rowstates% %constraints% " //
						+ "order by MYBATT.MYNAME asc"), //
		@SQL.Statement(id = "SELECT_FOR_DELETE", concurrency = "CONCUR_UPDATABLE", rpatterns = "%MYBATTERY%,%myids%", rvalues = "BATTMANDATA.MYBATTERY,\"42,56\"", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% where MYID in (%myids%)") })
public class MyBatteryTab extends BattManTablePanelSessionTab implements PropertyChangeListener {

    /**
     * Tab icon.
     */
    public static final URL ICON_TAB = MyBatteryTab.class.getResource("/com/lf/battman/resource/battery_16.png");
    /**
     * Panel icon.
     */
    public static final URL ICON_HEADER = MyBatteryTab.class.getResource("/com/lf/battman/resource/battery_24.png");
    /**
     * Panel icon Bar Code.
     */
    public static final URL ICON_BARCODE = TableResources.class.getResource("/com/lf/battman/resource/barcode_24.png");
    /**
     * Panel icon Prognosis.
     */
    public static final URL ICON_PROGNOSIS = TableResources.class.getResource("/com/lf/battman/resource/percent_24.png");
    /**
     * Panel icon Waste Prevention.
     */
    public static final URL ICON_WASTE = TableResources.class.getResource("/com/lf/battman/resource/recycle_24.png");
    /**
     * Panel icon Charging History
     */
    public static final URL ICON_HISTORY = TableResources.class.getResource("/com/lf/battman/resource/chart_renko_24.png");

    //@formatter:off
    /**
     * Definition of columns for table panel.
     */
    protected static final ColumnDef[] COLUMN_DEFS = new ColumnDef[] { //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYID"), "MYID", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYROWSTATE"), "MYROWSTATE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYNAME"), "MYNAME", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_LIPHASE"), "LIPHASE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_PRPERCENT"), "PRPERCENT", true),
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_CREATED_DAYS"), "CREATED_DAYS", true),//

                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_BANAME"), "BANAME", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYSIZE"), "MYSIZE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCELLTYPE"), "MYCELLTYPE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYRECHARGEABLE"), "MYRECHARGEABLE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYVOLTAGE"), "MYVOLTAGE", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCAPACITY"), "MYCAPACITY", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCATEGORY"), "MYCATEGORY", true), //
                    new ColumnDef(BattmanApplication.getText(MyBatteryTab.class, "COLUMN_MYCOMMENT"), "MYCOMMENT", true), //
                    // Hidden:
                    new ColumnDef("", "MAXMXID", false), //
                    new ColumnDef("", "MYCREATED", false), //
                    new ColumnDef("", "MYCRUSER", false), //
                    new ColumnDef("", "MYCHANGED", false), //
                    new ColumnDef("", "MYCHUSER", false), //
                    new ColumnDef("", "BAID", false), //
                    new ColumnDef("", "MYCAPAUNIT", false), //
                    new ColumnDef("", "BAROWSTATE", false), //
                    new ColumnDef("", "PRCREATED", false), //
    };
    //@formatter:on

    /**
     * Action 'Bar Code'.
     */
    public static final String BUTTON_BARCODE = "Barcode";

    /**
     * Action 'Prognosis'.
     */
    public static final String BUTTON_PROGNOSIS = "Prognosis";

    /**
     * Action 'Waste'.
     */
    public static final String BUTTON_WASTE = "Waste";

    /**
     * Action 'Measurements'.
     */
    public static final String BUTTON_MEASUREMENTS = "Measurements";

    /**
     * Action 'Lifecycle'.
     */
    public static final String BUTTON_LIFECYCLE = "Lifecycle";

    /**
     * Action 'Charging History'.
     */
    public static final String BUTTON_HISTORY = "History";

    //@formatter:off
    @Translations(value = {
	    @I18nEntryAnnotation(key = "COLUMN_MYID", value = "Id"),
	    @I18nEntryAnnotation(key = "COLUMN_MYROWSTATE", value = "St"),
	    @I18nEntryAnnotation(key = "COLUMN_MYNAME", value = "Name"),
	    @I18nEntryAnnotation(key = "COLUMN_LIPHASE", value = "Lifecycle"),
	    @I18nEntryAnnotation(key = "COLUMN_PRPERCENT", value = "%"),
	    @I18nEntryAnnotation(key = "COLUMN_CREATED_DAYS", value = "Charged"),
	    @I18nEntryAnnotation(key = "COLUMN_BANAME", value = "Battery Type"),
	    @I18nEntryAnnotation(key = "COLUMN_MYSIZE", value = "Size"),
	    @I18nEntryAnnotation(key = "COLUMN_MYCELLTYPE", value = "Cell Type"),
	    @I18nEntryAnnotation(key = "COLUMN_MYRECHARGEABLE", value = "Re"),
	    @I18nEntryAnnotation(key = "COLUMN_MYVOLTAGE", value = "Volts"),
	    @I18nEntryAnnotation(key = "COLUMN_MYCAPACITY", value = "Capacity"),
	    @I18nEntryAnnotation(key = "COLUMN_MYCATEGORY", value = "Category"),
	    @I18nEntryAnnotation(key = "COLUMN_MYCOMMENT", value = "Comment"),
	    @I18nEntryAnnotation(key = "TAB_TITLE", value = "My Batteries"),
	    @I18nEntryAnnotation(key = "TAB_TOOLTIP", value = "Please add your own batteries here, use a template from the battery types whenever possible"),
	    @I18nEntryAnnotation(key = "TABLE_TITLE", value = "My Batteries"),
	    @I18nEntryAnnotation(key = "SEARCH_HINT", value = "Enter name/value"),
	    @I18nEntryAnnotation(key = "TOOLTIP_ADD", value = "Create a new battery"),
	    @I18nEntryAnnotation(key = "TOOLTIP_PROGNOSIS", value = "Run state of charge analysis for the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_WASTE", value = "Run waste prevention analysis for the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_MEASUREMENTS", value = "Show the available measurements for the selected battery"),
	    @I18nEntryAnnotation(key = "TOOLTIP_LIFECYCLE", value = "Set a new lifecycle phase starting from today"),
	    @I18nEntryAnnotation(key = "TOOLTIP_EDIT", value = "Edit the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_VIEW", value = "View the selected batteries (read-only)"),
	    @I18nEntryAnnotation(key = "TOOLTIP_COPY", value = "Copy the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_ACTIVE", value = "Reactivate the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_INACTIVE", value = "Deactivate the selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_TRASH", value = "Delete the selected batteries (moved to trash)"),
	    @I18nEntryAnnotation(key = "TOOLTIP_DELETE", value = "Delete the selected batteries from trash (final delete)"),
	    @I18nEntryAnnotation(key = "TOOLTIP_REFRESH", value = "Refresh the battery types"),
	    @I18nEntryAnnotation(key = "TOOLTIP_PRINT", value = "Print the battery types, press arrow to choose orientation"),
	    @I18nEntryAnnotation(key = "TOOLTIP_BARCODE", value = "Print bar codes for selected batteries"),
	    @I18nEntryAnnotation(key = "TOOLTIP_HISTORY", value = "Display the charging history for the selected battery"),
	    @I18nEntryAnnotation(key = "POPUP_ADD", value = "New Battery..."),
	    @I18nEntryAnnotation(key = "POPUP_PROGNOSIS", value = "Analyze States of Charge..."),
	    @I18nEntryAnnotation(key = "POPUP_WASTE", value = "Analyze Waste Prevention..."),
	    @I18nEntryAnnotation(key = "POPUP_MEASUREMENTS", value = "Show Measurements..."),
	    @I18nEntryAnnotation(key = "POPUP_LIFECYCLE", value = "Set Lifecycle Phase"),
	    @I18nEntryAnnotation(key = "POPUP_EDIT", value = "Edit..."),
	    @I18nEntryAnnotation(key = "POPUP_VIEW", value = "View..."),
	    @I18nEntryAnnotation(key = "POPUP_COPY", value = "Copy..."),
	    @I18nEntryAnnotation(key = "POPUP_ACTIVE", value = "Reactivate"),
	    @I18nEntryAnnotation(key = "POPUP_INACTIVE", value = "Deactivate"),
	    @I18nEntryAnnotation(key = "POPUP_TRASH", value = "Move to Trash"),
	    @I18nEntryAnnotation(key = "POPUP_DELETE", value = "Delete..."),
	    @I18nEntryAnnotation(key = "POPUP_REFRESH", value = "Refresh List"),
	    @I18nEntryAnnotation(key = "POPUP_PRINT", value = "Print..."),
	    @I18nEntryAnnotation(key = "POPUP_BARCODE", value = "Print Bar Codes..."),
	    @I18nEntryAnnotation(key = "POPUP_HISTORY", value = "Charging History..."),
	    @I18nEntryAnnotation(key = "ERROR_CHANGE", value = "Error: The selected batteries could not be changed"),
	    @I18nEntryAnnotation(key = "SUCCESS_CHANGE", value = "Successfully changed %count% batteries"),
	    @I18nEntryAnnotation(key = "ERROR_DELETED", value = "Error: The selected datasets could not be deleted"),
	    @I18nEntryAnnotation(key = "SUCCESS_DELETED", value = "Successfully deleted %count% batteries"),
	    @I18nEntryAnnotation(key = "ASK_DELETE", value = "<html>Shall the battery dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Depending datasets will be also deleted:<br>&nbsp;<br>Lifecycle<br>Measurements</html>"),
	    @I18nEntryAnnotation(key = "BUTTON_DELETE", value = "Delete"),
	    @I18nEntryAnnotation(key = "BUTTON_DELETE_KEEP", value = "Keep"),
	    @I18nEntryAnnotation(key = "FILTER_VIEW", value = "My Battery Filters"),
	    @I18nEntryAnnotation(key = "FILTER_STATEOFCHARGE", value = "By State Of Charge"),
	    @I18nEntryAnnotation(key = "FILTER_LIFECYCLE", value = "By Lifecycle"),
	    @I18nEntryAnnotation(key = "FILTER_ORGANIZATION", value = "By Manufacturer"),
	    @I18nEntryAnnotation(key = "FILTER_CATEGORY", value = "By Category"),
	    @I18nEntryAnnotation(key = "FILTER_SIZE", value = "By Size"),
	    @I18nEntryAnnotation(key = "FILTER_IEC", value = "By IEC Name"),
	    @I18nEntryAnnotation(key = "FILTER_CELLTYPE", value = "By Cell Type"),
	    @I18nEntryAnnotation(key = "FILTER_CAPAUNIT", value = "By Capacity Unit"),
	    @I18nEntryAnnotation(key = "FILTER_RECHARGEABLE", value = "By Rechargeable Feature"),
	    @I18nEntryAnnotation(key = "FILTER_YEAR", value = "By Year"),
	    @I18nEntryAnnotation(key = "FILTER_CREATED", value = "By Creation Date"),
	    @I18nEntryAnnotation(key = "FILTER_CHANGED", value = "By Change Date"),
	    @I18nEntryAnnotation(key = "FILTER_PRESET_CHARGED", value = "Charged"),
	    @I18nEntryAnnotation(key = "SEARCH_VIEW", value = "My Battery Search"),
	    @I18nEntryAnnotation(key = "SEARCH_MYID", value = "Id"),
	    @I18nEntryAnnotation(key = "SEARCH_NAME", value = "Name"),
	    @I18nEntryAnnotation(key = "SEARCH_CATEGORY", value = "Category"),
	    @I18nEntryAnnotation(key = "SEARCH_SIZE", value = "Sizes"),
	    @I18nEntryAnnotation(key = "SEARCH_IEC", value = "IEC Name"),
	    @I18nEntryAnnotation(key = "SEARCH_CELLTYPE", value = "Cell Type"),
	    @I18nEntryAnnotation(key = "SEARCH_CAPAUNIT", value = "Capacity Unit"),
	    @I18nEntryAnnotation(key = "SEARCH_ID", value = "ID 1/2"),
	    @I18nEntryAnnotation(key = "SEARCH_YEAR", value = "Year"),
	    @I18nEntryAnnotation(key = "SEARCH_PHOTO_NAME", value = "Photo Name"),
	    @I18nEntryAnnotation(key = "SEARCH_URL", value = "Internet"),
	    @I18nEntryAnnotation(key = "SEARCH_COMMENT", value = "Comment"),
	    @I18nEntryAnnotation(key = "SEARCH_CRUSER", value = "Created By"),
	    @I18nEntryAnnotation(key = "SEARCH_CHUSER", value = "Modified By"),
	    @I18nEntryAnnotation(key = "PRINT_TITLE", value = "My Battery [%database%]"),
	    @I18nEntryAnnotation(key = "PRINT_SUBTITLE", value = "Bar Codes"),
	    @I18nEntryAnnotation(key = "PRINT_SEARCH", value = "searching for"),
	    @I18nEntryAnnotation(key = "PRINT_FILTER", value = "filtering"),
	    @I18nEntryAnnotation(key = "PRINT_ITEMS", value = "Items %from%...%to% of %total%"),
	    @I18nEntryAnnotation(key = "ENABLED_RENDERER_TIP", value = "This battery is rechargeable (secondary battery)"),
	    @I18nEntryAnnotation(key = "PROGRESS_TOOLTIP", value = "This battery currently has about %value% percent of its total capacity left (prognosis)"),
	    @I18nEntryAnnotation(key = "PROGRESS_OUTDATED_TOOLTIP", value = "The prognosis data is outdated, please run analysis")
    })
    //@formatter:on
    public MyBatteryTab() throws InstantiationException {
	// Class for designer only
	if (!Beans.isDesignTime()) {
	    // At run time the no-argument constructor always throws; it is only usable under a GUI
	    // designer, where Beans.isDesignTime is true. The tab needs the connector that the other
	    // constructor takes.
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    // Connection that every query, filter refresher, transaction and configuration key of this tab
    // goes through. Most actions check isConnected first and do nothing while it is false.
    protected DatabaseConnector connector = null;
    // Filter units are created in setupFilters, which returns early without a connection, so they
    // stay null until a connected setup has run. getFilterConstraints reads them whenever a filter
    // is applied.
    protected NumericRangeUnit filterStateOfCharge = null;
    protected ComboBoxUnit filterLifecycle = null;
    protected ComboBoxUnit filterOrganization = null;
    protected EditableComboBoxUnit filterCategory = null;
    protected ComboBoxUnit filterSize = null;
    protected ComboBoxUnit filterIEC = null;
    protected ComboBoxUnit filterCellType = null;
    protected ComboBoxUnit filterCapaUnit = null;
    protected ComboBoxUnit filterRechargeable = null;
    protected ComboBoxUnit filterYear = null;
    protected DateRangeUnit filterCreated = null;
    protected DateRangeUnit filterChanged = null;
    // Search check boxes are created in setupSearch. Each selected box adds its columns to the OR
    // condition that getSearchConstraints builds from the search text.
    protected JCheckBox searchMYID = null;
    protected JCheckBox searchName = null;
    protected JCheckBox searchCategory = null;
    protected JCheckBox searchSize = null;
    protected JCheckBox searchIEC = null;
    protected JCheckBox searchCellType = null;
    protected JCheckBox searchCapaUnit = null;
    protected JCheckBox searchID = null;
    protected JCheckBox searchYear = null;
    protected JCheckBox searchPhotoName = null;
    protected JCheckBox searchInternet = null;
    protected JCheckBox searchComment = null;
    protected JCheckBox searchCreatedBy = null;
    protected JCheckBox searchModifiedBy = null;

    //@formatter:off
    
    /**
     * Custom constructor to setup the panel for the given connector.
     */
    public MyBatteryTab(DatabaseConnector connector) {
	// Invoke
	super(//
		BattmanApplication.getText(MyBatteryTab.class, "TAB_TITLE"), //
		BattmanApplication.getText(MyBatteryTab.class, "TAB_TOOLTIP"), //
		false, //
		(ImageIcon)ResourceCache.getInstance().request(ICON_TAB.toString()), //
		BattmanApplication.getInstance().getMainWindow().getTableMenu(), //
		BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
	// Page size comes from the DatabaseSessionUnitListEntries property and is 25 when that
	// property is unset.
	super.tablePanel.getNavigator().setPageSize((Integer)CommonsApplication.getProperty("DatabaseSessionUnitListEntries", Integer.valueOf(25)));
	// Save connector
	this.connector = connector;
	// Table
	super.tablePanel.setTitle(BattmanApplication.getText(MyBatteryTab.class, "TABLE_TITLE"));
	ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(ICON_HEADER.toString());
	super.tablePanel.setIcon(icon);
	// Add actions
	super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Delete");
	super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Cut");
	super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Copy");
	super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Print");
	super.supportedActions = (String[])ArrayUtils.append(super.supportedActions, "Find");
	// Add custom local action
	super.tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") {
	    public void actionPerformed(ActionEvent e) {
		changeSelectionRowState('D');
	    }
	});
	// The table's own copy action opens the battery editor in copy mode, but only while the
	// connector is connected.
	super.tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") {
	    public void actionPerformed(ActionEvent e) {
		if (!connector.isConnected()) {
		    return;
		}
		startEditor("Copy");
	    }
	});
	Component com = null;
	// Cast to the application's manager so that the activators below can query the session access
	// level on every check.
	BattManDatabaseManager databaseManager = (BattManDatabaseManager)connector.getDatabaseManager();
	// Read-only sessions don't get Edit as the default button (the write actions ask for the level at each check).
	boolean noWriteAccess = "USER_RO".equals(databaseManager.getSessionAccessLevel(connector));
	// Enables the final Delete only when at least one row is selected and every selected row is in
	// state D, so only trashed rows can be deleted for good. For example, two rows in D give true,
	// D plus A gives false, and an empty selection gives false.
	Activator edit = (c) -> {
	    Object[][] selection = ((SelectableTable)c).getSelectedRows();
	    boolean noDelete = false;
	    noDelete = selection.length >= 1;
	    for (Object[] row : selection) {
		Hashtable<String, Object> data = TableUtils.toRowMap(row, COLUMN_DEFS);
		String rowstate = data.get("MYROWSTATE").toString();
		if (!rowstate.equals("D")) {
		    noDelete = false;
		    break;
		}
	    }
	    return noDelete;
	};
	// Enables Prognosis and Waste for exactly one selected row outside a USER_RO session. The
	// level is asked on every check, so a changed session level takes effect without rebuilding
	// the toolbar.
	Activator activator = c -> {
	    SelectableTable tablePanel = ((SelectableTable)c);
	    return (tablePanel.getSelectedRows().length == 1) && !"USER_RO".equals(databaseManager.getSessionAccessLevel(connector));
	};
	// Same rule as the activator above, but for one or more selected rows; the lifecycle menu
	// items use it.
	Activator deleter = c -> {
	    SelectableTable tablePanel = ((SelectableTable)c);
	    return (tablePanel.getSelectedRows().length >= 1) && !"USER_RO".equals(databaseManager.getSessionAccessLevel(connector));
	};
	// Each action name is also the command string that actionPerformed dispatches on. Print and
	// Barcode are drop-downs whose items come from TableUtils and whose commands (printLandscape,
	// printBarcodePortrait and the other print items) reach print and printBarcodes.
	super.tablePanel.getToolBar().setActions(new ActionDefinition[] { //
		new ActionDefinition("Add", BattmanApplication.getText(getClass(), "TOOLTIP_ADD"), BattmanApplication.getText(getClass(), "POPUP_ADD")), //
		new ActionDefinition("Separator"), //
		new ActionDefinition("History", BattmanApplication.getText(getClass(), "TOOLTIP_HISTORY"), BalloonTips.resizeIcon((ImageIcon)ResourceCache.getInstance().request(ICON_HISTORY.toString()), 24), "1", BattmanApplication.getText(getClass(), "POPUP_HISTORY") ), //
		new ActionDefinition("Prognosis", BattmanApplication.getText(getClass(), "TOOLTIP_PROGNOSIS"), (ImageIcon)ResourceCache.getInstance().request(ICON_PROGNOSIS.toString()), activator, BattmanApplication.getText(getClass(), "POPUP_PROGNOSIS")), //
		new ActionDefinition("Waste", BattmanApplication.getText(getClass(), "TOOLTIP_WASTE"), (ImageIcon)ResourceCache.getInstance().request(ICON_WASTE.toString()), activator, BattmanApplication.getText(getClass(), "POPUP_WASTE")), //
		new ActionDefinition("Measurements", BattmanApplication.getText(getClass(), "TOOLTIP_MEASUREMENTS"), BalloonTips.resizeIcon((ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_OSCILLOGRAPH.toString()), 24), "1", BattmanApplication.getText(getClass(), "POPUP_MEASUREMENTS") ), //
		new ActionDefinition("Lifecycle", BattmanApplication.getText(getClass(), "TOOLTIP_LIFECYCLE"), null, BattmanApplication.getText(getClass(), "POPUP_LIFECYCLE"), LifecycleUtils.createLifecycleItems(super.tablePanel, deleter), null), //
		new ActionDefinition("Separator"), //
		new ActionDefinition("Edit", BattmanApplication.getText(getClass(), "TOOLTIP_EDIT"), BattmanApplication.getText(getClass(), "POPUP_EDIT")).setActivation("+"), //
		new ActionDefinition("View", BattmanApplication.getText(getClass(), "TOOLTIP_VIEW"), BattmanApplication.getText(getClass(), "POPUP_VIEW")).setActivation("+"), //
		new ActionDefinition("Copy", BattmanApplication.getText(getClass(), "TOOLTIP_COPY"), BattmanApplication.getText(getClass(), "POPUP_COPY")).setActivation("+"), //
		new ActionDefinition("Separator"), //
		new ActionDefinition("Active", BattmanApplication.getText(getClass(), "TOOLTIP_ACTIVE"), BattmanApplication.getText(getClass(), "POPUP_ACTIVE")), //
		new ActionDefinition("Inactive", BattmanApplication.getText(getClass(), "TOOLTIP_INACTIVE"), BattmanApplication.getText(getClass(), "POPUP_INACTIVE")), //
		new ActionDefinition("Trash", BattmanApplication.getText(getClass(), "TOOLTIP_TRASH"), BattmanApplication.getText(getClass(), "POPUP_TRASH")).setActivation("+"), //
		new ActionDefinition("Delete", BattmanApplication.getText(getClass(), "TOOLTIP_DELETE"), BattmanApplication.getText(getClass(), "POPUP_DELETE")).setActivator(edit), //
		new ActionDefinition("Separator"), //
		new ActionDefinition("Refresh", BattmanApplication.getText(getClass(), "TOOLTIP_REFRESH"), BattmanApplication.getText(getClass(), "POPUP_REFRESH")), //
		new ActionDefinition("Print", BattmanApplication.getText(getClass(), "TOOLTIP_PRINT"), null, BattmanApplication.getText(getClass(), "POPUP_PRINT"), TableUtils.createPrintItems(super.tablePanel), "printLandscape", "always"), //
		new ActionDefinition("Barcode", BattmanApplication.getText(getClass(), "TOOLTIP_BARCODE"), (ImageIcon)ResourceCache.getInstance().request(ICON_BARCODE.toString()), BattmanApplication.getText(getClass(), "POPUP_BARCODE"), TableUtils.createBarcodeItems(super.tablePanel), "printBarcodePortrait", "+" ), //
	});
	// Add columns
	super.tablePanel.setColumns(COLUMN_DEFS);
	// State
	RowStateRenderer imageRenderer = new RowStateRenderer();
	// Renderers are bound by column key, so every key used here must exist in COLUMN_DEFS or the
	// renderer has no column to attach to.
	super.tablePanel.setRenderer("MYROWSTATE", imageRenderer);
	// Progress
	ProgressCellRenderer progressRenderer = new ProgressCellRenderer();
	// The empty right border keeps the progress bar a small gap away from the cell edge.
	progressRenderer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
	progressRenderer.setTooltipTemplate(BattmanApplication.getText(MyBatteryTab.class, "PROGRESS_TOOLTIP"));
	// Outdated check based on creation date
	progressRenderer.setRowCheck(cell -> {
	    try {
		int outdatedThreshold = 7;
		Color defaultBackground = UIManager.getDefaults().getColor("ProgressBar.foreground");
		progressRenderer.getProgressBar().setForeground(defaultBackground);
		// PRCREATED is a hidden column, so it is read from the table model by row rather than from
		// the painted cell.
		Object created = super.tablePanel.getCellValue(cell.row, "PRCREATED");
		if (created != null) {
		    long diff = DateUtils.daysBetween(new Date(((Timestamp)created).getTime()), new Date());
		    if (diff > outdatedThreshold) {
			progressRenderer.getProgressBar().setForeground(Color.LIGHT_GRAY);
			progressRenderer.setToolTipText(progressRenderer.getToolTipText() + ". " + BattmanApplication.getText(MyBatteryTab.class, "PROGRESS_OUTDATED_TOOLTIP"));
		    }
		}
		return true;
	    } catch (Exception e) {
		return false;
	    }
	});
	super.tablePanel.setRenderer("PRPERCENT", progressRenderer);
	// Type
	ConditionalCellRenderer cellRenderer = new ConditionalCellRenderer();
	// The type name is shown differently when the linked battery type's BAROWSTATE is I. A row
	// without a type reads as "null" through String.valueOf and is not marked.
	cellRenderer.setCondition((c, row, col) -> {
	    try {
		// Inactive battery type
		return String.valueOf(super.tablePanel.getCellValue(row, "BAROWSTATE")).equals("I");
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	    return false;
	});
	super.tablePanel.setRenderer("BANAME", cellRenderer);
	// Phase
	LifecyclePhaseRenderer phaseRenderer = new LifecyclePhaseRenderer(super.tablePanel);
	super.tablePanel.setRenderer("LIPHASE", phaseRenderer);
	// Align
	AlignedRenderer alignedRenderer = new AlignedRenderer();
	alignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
	super.tablePanel.setRenderer("MYCAPACITY", alignedRenderer);
	super.tablePanel.setRenderer("MYVOLTAGE", alignedRenderer);
	super.tablePanel.setRenderer("MYID", alignedRenderer);
	super.tablePanel.setRenderer("CREATED_DAYS", alignedRenderer);
	// Show rechargeable battery types
	BooleanIconRenderer jtableCellRenderer = new BooleanIconRenderer(BattmanApplication.getText(getClass(), "ENABLED_RENDERER_TIP"), null, null, null); 
	super.tablePanel.setRenderer("MYRECHARGEABLE", jtableCellRenderer);	
	// Default action
	com = super.tablePanel.getToolBar().getButton("Edit");
	if (noWriteAccess) {
	    com = super.tablePanel.getToolBar().getButton("View");
	}
	super.tablePanel.setDefaultButton((JButton)com);
	// Add Search, Filter
	setupFilters();
	setupSearch();
    }
    
    //@formatter:on

    @Override
    protected void setupFilters() {
	// Without a connection there are no lookup lists to fill, so no filter view is created and the
	// filter fields stay null.
	if (!connector.isConnected()) {
	    return;
	}
	super.filterview = new CollapsibleOptionsView(BattmanApplication.getText(getClass(), "FILTER_VIEW"));
	// getFilterConstraints lower-cases the chosen operator and joins the SQL conditions with it,
	// so only the operators that remain after this removal can reach the query.
	super.filterview.getOptionsPanel().removeLogicOperator("XOR");
	// Apply also notifies this tab's actionPerformed. The filter loader builds its SQL from
	// getFilterConstraints at load time.
	super.filterview.getOptionsPanel().getApplyButton().addActionListener(this);
	// The range 0 to 100 matches PRPERCENT, the prognosis percentage the filter is applied to.
	NumericRange chargeRange = NumericRange.of(Integer.valueOf(0), Integer.valueOf(100));
	filterStateOfCharge = new NumericRangeUnit(BattmanApplication.getText(getClass(), "FILTER_STATEOFCHARGE"), chargeRange);
	super.filterview.addUnit("filterStateOfCharge", filterStateOfCharge);
	filterLifecycle = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_LIFECYCLE"));
	// Rebuilds the phase list. It reads the old selection, clears the box, puts ITEM_NONE first
	// and passes the old value to populateWithPhases. It then selects ITEM_NONE and records that
	// as the reset state.
	Runnable lifecycleRefresher = new Runnable() {
	    final MyBatteryTab batteryTab = MyBatteryTab.this;

	    @Override
	    public void run() {
		try {
		    // Get the current selection of the lifecycle field (if any)
		    final BatteryItem currentSelectedBatteryItem =
			(BatteryItem) batteryTab.filterLifecycle.getComboBoxPanel().getComboBox().getSelectedItem();

		    // Clear contents
		    batteryTab.filterLifecycle.getComboBoxPanel().getComboBox().removeAllItems();
	
		    // Insert the ALL entry
		    batteryTab.filterLifecycle.getComboBoxPanel().addItem(
			ComboBoxPanel.ITEM_NONE);
	
		    // Insert the phases
		    LifecycleUtils.populateWithPhases(
			batteryTab.filterLifecycle.getComboBoxPanel().getComboBox(), 
			(currentSelectedBatteryItem != null) ? String.valueOf((Object) currentSelectedBatteryItem.getValue()) : null);
	
		    // Reset the selection
		    batteryTab.filterLifecycle.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    // ITEM_NONE is selected before setResetState, so the recorded reset state is the empty
		    // filter rather than the user's earlier choice.
		    batteryTab.filterLifecycle.getComboBoxPanel().setResetState();
		}
	
		catch (final Exception e) {
		    BattmanApplication.logException(e);
		}
	    }
	};
	// Runs once now to fill the list, then is handed to the unit so that the same rebuild can be
	// repeated later.
	lifecycleRefresher.run();
	filterLifecycle.setRefresher(lifecycleRefresher);
	super.filterview.addUnit("filterLifecycle", filterLifecycle);
	filterOrganization = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_ORGANIZATION"));
	// The query-backed refreshers share one pattern. Each remembers the selected item, clears the
	// box and adds ITEM_NONE, then fills from the query only while connected. It records ITEM_NONE
	// as the reset state and selects the old item again by key. Without a connection the list
	// holds ITEM_NONE only.
	Runnable organizationRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterOrganization.getComboBoxPanel().getComboBox().getSelectedItem();
		filterOrganization.getComboBoxPanel().getComboBox().removeAllItems();
		filterOrganization.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    // The regex "(%rowstates%)" matches the literal placeholder, which is replaced by the
		    // row-state mask constraint from DBUtils before the query runs.
		    String query = BattmanApplication.getStatement(OrganizationUtils.class, "QUERY_ORGANIZATION_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterOrganization.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterOrganization.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterOrganization.getComboBoxPanel().setResetState();
		    // Selecting by key after the reset state is recorded keeps the user's choice across a
		    // refresh while the reset still returns to ITEM_NONE.
		    if (selectedItem != null) {
			filterOrganization.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterOrganization.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	organizationRefresher.run();
	filterOrganization.setRefresher(organizationRefresher);
	super.filterview.addUnit("filterOrganization", filterOrganization);
	filterCategory = new EditableComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CATEGORY"));
	// Category is an editable combo box, so its state is the typed text rather than an item. The
	// trimmed text is saved before clearing and set again after the reset state is recorded.
	Runnable categoryRefresher = new Runnable() {
	    final MyBatteryTab batteryTab = MyBatteryTab.this;

	    @Override
	    public void run() {
		try {
		    String currentSelectedText =
			batteryTab.filterCategory.getEditableComboBoxPanel().getSelectedText().trim();
	
		    // Clear contents
		    batteryTab.filterCategory.getEditableComboBoxPanel().getComboBox().removeAllItems();
	
		    // Insert the ALL entry
		    batteryTab.filterCategory.getEditableComboBoxPanel().addItem(
			ComboBoxPanel.ITEM_NONE);
	
		    if (batteryTab.connector.isConnected()) {
			// Retrieve list of existing categories from database
			final String queryText = BattmanApplication.getDatabaseValue(
			    BatteryUtils.class, 
			    "QUERY_CATEGORY_ALL",
			    batteryTab.connector,
			    true).
			    replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
	
			// Insert the result list into the category filter combobox
			final Connection conn = batteryTab.connector.getConnectionFromPool();
			BatteryUtils.populateWithMyBatteryCategories(
			    batteryTab.filterCategory.getEditableComboBoxPanel().getComboBox(), 
			    batteryTab.connector,
			    conn,
			    queryText, 
			    null, 
			    false);
	
			// Re-set the selection
			batteryTab.filterCategory.getEditableComboBoxPanel().setSelectedText(ComboBoxPanel.ITEM_NONE.getValue());
			batteryTab.filterCategory.getEditableComboBoxPanel().setResetState();
			batteryTab.filterCategory.getEditableComboBoxPanel().setSelectedText(currentSelectedText);
				
			// The pooled connection is handed back once the list is filled and the selection
			// restored.
			DBUtils.releaseConnectionFromPool(batteryTab.connector, conn);
		    }
		}
	
		catch (final Exception e) {
		    BattmanApplication.logException(e);
		}
	    }
	};
	categoryRefresher.run();
	filterCategory.setRefresher(categoryRefresher);
	super.filterview.addUnit("filterCategory", filterCategory);
	filterSize = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_SIZE"));
	// Size list, filled from QUERY_SIZE_ALL with the same keep-selection pattern as the
	// organization filter.
	Runnable sizeRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterSize.getComboBoxPanel().getComboBox().getSelectedItem();
		filterSize.getComboBoxPanel().getComboBox().removeAllItems();
		filterSize.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    String query = BattmanApplication.getStatement(BatteryUtils.class, "QUERY_SIZE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterSize.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterSize.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterSize.getComboBoxPanel().setResetState();
		    if (selectedItem != null) {
			filterSize.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterSize.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	sizeRefresher.run();
	filterSize.setRefresher(sizeRefresher);
	super.filterview.addUnit("filterSize", filterSize);
	filterIEC = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_IEC"));
	// IEC name list, filled from QUERY_IEC_ALL with the same keep-selection pattern.
	Runnable iecRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterIEC.getComboBoxPanel().getComboBox().getSelectedItem();
		filterIEC.getComboBoxPanel().getComboBox().removeAllItems();
		filterIEC.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    String query = BattmanApplication.getStatement(BatteryUtils.class, "QUERY_IEC_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterIEC.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterIEC.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterIEC.getComboBoxPanel().setResetState();
		    if (selectedItem != null) {
			filterIEC.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterIEC.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	iecRefresher.run();
	filterIEC.setRefresher(iecRefresher);
	super.filterview.addUnit("filterIEC", filterIEC);
	filterCellType = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CELLTYPE"));
	// Cell type list, filled from QUERY_CELLTYPE_ALL with the same keep-selection pattern.
	Runnable cellTypeRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterCellType.getComboBoxPanel().getComboBox().getSelectedItem();
		filterCellType.getComboBoxPanel().getComboBox().removeAllItems();
		filterCellType.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    String query = BattmanApplication.getStatement(BatteryUtils.class, "QUERY_CELLTYPE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterCellType.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterCellType.getComboBoxPanel().setResetState();
		    if (selectedItem != null) {
			filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterCellType.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	cellTypeRefresher.run();
	filterCellType.setRefresher(cellTypeRefresher);
	super.filterview.addUnit("filterCellType", filterCellType);
	filterCapaUnit = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CAPAUNIT"));
	// Capacity unit list, filled from QUERY_CAPAUNIT_ALL with the same keep-selection pattern.
	Runnable capaUnitRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterCapaUnit.getComboBoxPanel().getComboBox().getSelectedItem();
		filterCapaUnit.getComboBoxPanel().getComboBox().removeAllItems();
		filterCapaUnit.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    String query = BattmanApplication.getStatement(BatteryUtils.class, "QUERY_CAPAUNIT_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterCapaUnit.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterCapaUnit.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterCapaUnit.getComboBoxPanel().setResetState();
		    if (selectedItem != null) {
			filterCapaUnit.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterCapaUnit.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	capaUnitRefresher.run();
	filterCapaUnit.setRefresher(capaUnitRefresher);
	super.filterview.addUnit("filterCapaUnit", filterCapaUnit);
	filterRechargeable = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_RECHARGEABLE"));
	// Rechargeable has fixed choices, ITEM_NONE plus the boolean items, and no refresher because
	// these choices do not come from the database.
	filterRechargeable.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
	ComboBoxUtils.addBooleanItems(filterRechargeable.getComboBoxPanel().getComboBox(), null, false);
	filterRechargeable.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
	filterRechargeable.getComboBoxPanel().setResetState();
	super.filterview.addUnit("filterRechargeable", filterRechargeable);
	filterYear = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_YEAR"));
	// Year list, filled from QUERY_YEAR_ALL with the same keep-selection pattern.
	Runnable yearRefresher = () -> {
	    try {
		BatteryItem selectedItem = (BatteryItem)filterYear.getComboBoxPanel().getComboBox().getSelectedItem();
		filterYear.getComboBoxPanel().getComboBox().removeAllItems();
		filterYear.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		    String query = BattmanApplication.getStatement(BatteryUtils.class, "QUERY_YEAR_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		    Connection connectionFromPool = connector.getConnectionFromPool();
		    ComboBoxUtils.fillFromQuery(filterYear.getComboBoxPanel().getComboBox(), connector, connectionFromPool, query, null, false, false, true);
		    filterYear.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		    filterYear.getComboBoxPanel().setResetState();
		    if (selectedItem != null) {
			filterYear.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterYear.getComboBoxPanel().getComboBox(), selectedItem.getKey()));
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	};
	yearRefresher.run();
	filterYear.setRefresher(yearRefresher);
	super.filterview.addUnit("filterYear", filterYear);
	// Date format, quick format and validation regex come from DateUnit's texts, so both
	// date-range filters parse input the same way.
	String dayFormat = CommonsApplication.getText(DateUnit.class, "DAY_FORMAT");
	String quickFormat = CommonsApplication.getText(DateUnit.class, "DAY_QUICK_FORMAT");
	String dayRegex = CommonsApplication.getText(DateUnit.class, "DAY_REGEX");
	filterCreated = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CREATED"), dayFormat, dayRegex);
	filterCreated.getDateRangePanel().setQuickFormat(quickFormat);
	super.filterview.addUnit("filterCreated", filterCreated);
	filterChanged = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CHANGED"), dayFormat, dayRegex);
	filterChanged.getDateRangePanel().setQuickFormat(quickFormat);
	super.filterview.addUnit("filterChanged", filterChanged);
	super.tablePanel.setFilterView(super.filterview);
	// Filter settings are kept per database: the key embeds the connection ID, with "?" passed as
	// the fallback.
	String configKey = "SessionTabMyBattery." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".filter";
	Configuration configuration = BattmanApplication.getInstance().getSettings().getConfiguration();
	// Preset filter templates, stored once per database
	if (!configuration.contains(configKey + ":templates")) {
	    String chargedLabel = BattmanApplication.getText(getClass(), "FILTER_PRESET_CHARGED");
	    // Each template_N value is stored exactly as given, and template_N.id holds the label
	    // shown for it. The labels of templates 2 to 6 combine the translated "Charged" text with
	    // a charge threshold.
	    configuration.setObject(configKey + ":template_1", "H4sIAAAAAAAAAI1RQQrCMBC8C/2D4tniUQJeDApCQdD24HGbbuNCTCTmYH29VUnaqgRvO8NMMrsznYxRC1ORlssi38wWySgZ1aQcWg4OpbENG8JUmHNpVuaWXlGhcGT00lsOrhXtan4CK5H94FKHN7chVNVrCsaMahSNUN4UcOw3jkrlzcV7PIxa4AKFJseGMLoT3cMq7RiT7qwETXd4kuybiln3KF4HgjLcoE/FrNs1Z2GKLn8CLbFiA9Q1stYfpXCLbXVB/0advi3WOu+QypSgmP89M5JEL8L8zwyDN/9K8ZX6iGBZN/4+yAP2gcEt9wIAAA==");
	    configuration.setObject(configKey + ":template_1.id", "<Default>");
	    configuration.setObject(configKey + ":template_2", "H4sIAAAAAAAAAJWRTwvCMAzF74N9B8WzQzxJYReLgiAI/jl4zLqsBmortQfnp3cq7TYcBW956fvRJC9NJuMRamFK0jI/HdfTRZqkSUXKoeXgUBpbs77MhLkWZmke2R0VCkdG5x45uMa0q/gFrEQ20MscPtyaUJWfKp9N5zMPb6lCUQvlwaBjP3JU6ljfPONlFIEbnDQ51pfRvegZ1mnKmHVnJWh6wrvJflsxdLPiLFQx4x7F55pQhGN1W8OoVKYAxfzb1kgSHUOIgVtsAitZT7W5NXFa9w0vEBfQsiW+qiVWuvzLP/DDGcGytoymGx+/M8wLnW7q3f0CAAA=");
	    configuration.setObject(configKey + ":template_2.id", chargedLabel + " <= 20%");
	    configuration.setObject(configKey + ":template_3", "H4sIAAAAAAAAAI1RywrCMBC8C/0HxbOl3iTQi0VBKAhqDx636TYuxKTEHKxfb30ktSjB284wk8zuTCdjVFxXpERaHNazRTSKRjVJiyYDi0Kblg1hzPW51Et9jS8okVvSKnWWve1E2zo7gRHIfnCxxatdE8rqOaXJbJ44c0418pZLZ/Q49GOGUh7axnkcDFqggUKRZUMY3Itufp1uDEm3RoCiGzxI9k2FrDvkzyNB6W/wSYWsm1XG/BRc/gRKYMUGqG9lpd7FeL3Brj6vf6Fe35VrrHMIqUuQzP2ea0H8I0LyZ4bBm3+l+Ep9RDCsH38f5A4lLJ1c+wIAAA==");
	    configuration.setObject(configKey + ":template_3.id", chargedLabel + " <= 10%");
	    configuration.setObject(configKey + ":template_4", "H4sIAAAAAAAAAI1RywrCMBC8C/0HxbOl4EUCvVgUhIKg9uBxm27jQkxKzMH69dZHUosSvO0MM8nsznQyRsV1RUqkxWE9W0SjaFSTtGgysCi0adkQxlyfS73U1/iCErklrVJn2dtOtK2zExiB7AcXW7zaNaGsnlOazOaJM+dUI2+5dEaPQz9mKOWhbZzHwaAFGigUWTaEwb3o5tfpxpB0awQousGDZN9UyLpD/jwSlP4Gn1TIulllzE/B5U+gBFZsgPpWVupdjNcb7Orz+hfq9V25xjqHkLoEydzvuRbEPyIkf2YYvPlXiq/URwTD+vH3Qe7x1VfK+wIAAA==");
	    configuration.setObject(configKey + ":template_4.id", chargedLabel + " <= 30%");
	    configuration.setObject(configKey + ":template_5", "H4sIAAAAAAAAAI1RywrCMBC8C/0HxbOlBw8S6MWiIBQEtQeP23QbF2JSYg7Wr7c+klqU4G1nmElmd6aTMSquK1IiLQ7r2SIaRaOapEWTgUWhTcuGMOb6XOqlvsYXlMgtaZU6y952om2dncAIZD+42OLVrgll9ZzSZDZPnDmnGnnLpTN6HPoxQykPbeM8DgYt0EChyLIhDO5FN79ON4akWyNA0Q0eJPumQtYd8ueRoPQ3+KRC1s0qY34KLn8CJbBiA9S3slLvYrzeYFef179Qr+/KNdY5hNQlSOZ+z7Ug/hEh+TPD4M2/UnylPiIY1o+/D3IHJqUc4fsCAAA=");
	    configuration.setObject(configKey + ":template_5.id", chargedLabel + " <= 40%");
	    configuration.setObject(configKey + ":template_6", "H4sIAAAAAAAAAI1RywrCMBC8C/0HxbOlF0ECvVgUhIKg9uBxm27jQkxKzMH69dZHUosSvO0MM8nsznQyRsV1RUqkxWE9W0SjaFSTtGgysCi0adkQxlyfS73U1/iCErklrVJn2dtOtK2zExiB7AcXW7zaNaGsnlOazOaJM+dUI2+5dEaPQz9mKOWhbZzHwaAFGigUWTaEwb3o5tfpxpB0awQousGDZN9UyLpD/jwSlP4Gn1TIulllzE/B5U+gBFZsgPpWVupdjNcb7Orz+hfq9V25xjqHkLoEydzvuRbEPyIkf2YYvPlXiq/URwTD+vH3Qe7M2Xmq+wIAAA==");
	    configuration.setObject(configKey + ":template_6.id", chargedLabel + " <= 50%");
	    // The count of 6 must equal the number of template entries written above. The selection
	    // names template_3 by its label, the 10% threshold.
	    configuration.setObject(configKey + ":templates", "6");
	    configuration.setObject(configKey + ":templates.selection", chargedLabel + " <= 10%");
	}
	// The panel is registered after the templates are seeded, so they are already in the
	// configuration under configKey when registration happens.
	BattmanApplication.registerUnit(configKey, super.filterview.getOptionsPanel());
    }

    protected void setupSearch() {
	// Unlike setupFilters this runs without a connection check, so the search check boxes always
	// exist once construction is done.
	super.searchview = new DBTableSearchOptionsView(BattmanApplication.getText(getClass(), "SEARCH_VIEW"));
	super.searchview.getSearchButton().addActionListener(this);
	DBTableSearchOptionsPanel dbTableSearchOptionsPanel = super.searchview.getDBTableSearchOptionsPanel();
	// Each addField call pairs a label with a column name. getSearchConstraints only reads whether
	// the box is selected and uses its own column lists, so the two places must be changed
	// together.
	searchMYID = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_MYID"), true, "MYID");
	searchName = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_NAME"), true, "MYNAME");
	searchCategory = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CATEGORY"), true, "MYCATEGORY");
	searchSize = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_SIZE"), true, "MYSIZE");
	searchIEC = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_IEC"), true, "MYIEC");
	searchCellType = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CELLTYPE"), true, "MYCELLTYPE");
	searchCapaUnit = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CAPAUNIT"), true, "MYCAPAUNIT");
	searchID = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_ID"), true, "MYID1");
	searchYear = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_YEAR"), true, "MYYEAR");
	searchPhotoName = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_PHOTO_NAME"), true, "MYPHOTONAME");
	searchInternet = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_URL"), true, "MYURL");
	searchComment = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_COMMENT"), true, "MYCOMMENT");
	searchCreatedBy = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CRUSER"), true, "MYCRUSER");
	searchModifiedBy = dbTableSearchOptionsPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CHUSER"), true, "MYCHUSER");
	BalloonTips.alignCheckBoxes(dbTableSearchOptionsPanel.getItemCheckBoxes());
	super.tablePanel.setSearchView(super.searchview);
	// Search options are registered per database under a ".search" key next to the ".filter" key
	// used in setupFilters.
	BattmanApplication.registerUnit("SessionTabMyBattery." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".search", super.searchview.getDBTableSearchOptionsPanel());
    }

    protected void changeSelectionRowState(char rowState) {
	if (!connector.isConnected()) {
	    return;
	}
	Connection connection = null;
	try {
	    connection = connector.getConnectionFromPool();
	} catch (Exception e) {}
	int position = 0;
	boolean success = false;
	int count = 0;
	boolean startTransaction;
	// If the transaction cannot start, the error is logged, the connection goes back to the pool
	// and no row is touched.
	try {
	    startTransaction = DBUtils.startTransaction(connection);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    DBUtils.releaseConnectionFromPool(connector, connection);
	    return;
	}
	BattManDatabaseManager databaseManager = BattmanApplication.getInstance().getDatabaseManager();
	// The update's changelog entries go through the database manager's logUpdate.
	ChangelogUpdateProcessor processor = databaseManager::logUpdate;
	try {
	    DelimitedList ids = new DelimitedList(",");
	    Object[][] selection = getTablePanel().getSelectedRows();
	    // count is the number of selected rows. The success message reports that number, not the
	    // number of rows the update changed.
	    count = selection.length;
	    for (Object[] row : selection) {
		ids.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("MYID")], -1)));
	    }
	    // The ids come from the table's own MYID column, shown with grouping separators and
	    // therefore parsed back.
	    String where = "where MYID in (" + ids + ")";
	    String tableSchema = connector.getTableSchema("MYBATTERY");
	    // The state, the change date and the session login are written in one call, and its
	    // boolean result becomes the success flag.
	    success = DBUtils.updateRowState(connection, connector, tableSchema, "MYBATTERY", "MYROWSTATE", rowState, where, "MYCHANGED", new Date(), "MYCHUSER", databaseManager.getSessionUserLogin(connector), processor);
	} catch (Exception e) {}
	try {
	    // finishTransaction gets both the outcome and the flag saying whether startTransaction
	    // began a transaction, so it can end the transaction to match.
	    DBUtils.finishTransaction(connection, success, startTransaction);
	} catch (Exception e) {
	    success = false;
	}
	DBUtils.releaseConnectionFromPool(connector, connection);
	if (success) {
	    BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showTimedMessage(BattmanApplication.formatText(getClass(), "SUCCESS_CHANGE", new String[] { "(%count%)" }, new String[] { String.valueOf(count) }), StatusLevel.INFO, 5000);
	    refresh();
	} else {
	    BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_CHANGE"), StatusLevel.ERROR);
	}
    }

    // Deletes the selected batteries for good after a warning dialog. Lifecycle, measurement and
    // analysis rows are deleted in the same transaction.
    protected void deleteSelection() {
	ChoiceDialog dialog = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
	dialog.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));
	dialog.allowEscapeOnKeyStroke(27);
	BattmanApplication.getInstance().attachMenu((JDialog)dialog);
	dialog.setSize(new Dimension(440, 350));
	dialog.setHelpID(CommonsApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
	// Buttons are indexed in the order they are added: Delete is 0, Keep is 1 and Cancel is last.
	// Keep, at index 1, is made the default.
	dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
	dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
	dialog.addButton(2).setName("BUTTON_CANCEL");
	dialog.setDefaultButton(1);
	String dialogKey = "AskDeleteBatteryDialog";
	// The dialog is registered under its key only while it is open and removed right after execute
	// returns.
	BattmanApplication.registerUnit(dialogKey, dialog);
	int execute = dialog.execute();
	BattmanApplication.removeUnit(dialogKey);
	// Only result 0, the Delete button, goes on. Any other result leaves all data as it was.
	if (execute != 0) {
	    return;
	}
	if (!connector.isConnected()) {
	    return;
	}
	Connection connection = null;
	try {
	    connection = connector.getConnectionFromPool();
	} catch (Exception e) {}
	Object result = null;
	int first = 0;
	int last = 0;
	int count = 0;
	boolean startTransaction;
	try {
	    startTransaction = DBUtils.startTransaction(connection);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    DBUtils.releaseConnectionFromPool(connector, connection);
	    return;
	}
	ChangelogDeleteProcessor processor = BattmanApplication.getInstance().getDatabaseManager()::logDelete;
	boolean success;
	try {
	    DelimitedList ids = new DelimitedList(",");
	    Object[][] selection = getTablePanel().getSelectedRows();
	    count = selection.length;
	    for (Object[] row : selection) {
		ids.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("MYID")], -1)));
	    }
	    // Lifecycle
	    ResultSet lifecycles = DBUtils.executeQuery(connection, BattmanApplication.getStatement(LifecycleUtils.class, "SELECT_FOR_DELETE_LIMYID", connector, true).replaceAll("(%myids%)", ids.toString()), 1008);
	    while (lifecycles.next()) {
		int lifecycleId = lifecycles.getInt("LIID");
		// The row's values are captured before deleteRow removes it, so the DELETE changelog entry
		// keeps the deleted data and its id.
		JDBCConfiguration configuration = ChangelogUtils.convertTupleDataNoLOBs(lifecycles, connector, null);
		lifecycles.deleteRow();
		processor.createDELETEChangelog(connector, "LIFECYCLE", configuration, lifecycleId);
	    }
	    DBUtils.closeRSAndStatement(lifecycles);
	    // Raw measurements
	    ResultSet rawData = DBUtils.executeQuery(connection, BattmanApplication.getStatement(MeasurementUtils.class, "SELECT_FOR_DELETE_MXRAWDATA_MRMYID", connector, true).replaceAll("(%myids%)", ids.toString()), 1008);
	    while (rawData.next()) {
		// MRDATA reaches convertTupleDataNoLOBs only as a column-name and checksum-placeholder
		// pair built from its bytes.
		List checksums = new ArrayList<>();
		byte[] bytes = connector.getBytes(rawData, "MRDATA");
		checksums.add(new ImmutablePair("MRDATA", ChangelogUtils.calculateChecksumPlaceholder(bytes)));
		int rawDataId = rawData.getInt("MRID");
		JDBCConfiguration configuration = ChangelogUtils.convertTupleDataNoLOBs(rawData, connector, checksums);
		rawData.deleteRow();
		processor.createDELETEChangelog(connector, "MXRAWDATA", configuration, rawDataId);
	    }
	    DBUtils.closeRSAndStatement(rawData);
	    // Measurements
	    ResultSet measurements = DBUtils.executeQuery(connection, BattmanApplication.getStatement(MeasurementUtils.class, "SELECT_FOR_DELETE_MXDATA_MXMYID", connector, true).replaceAll("(%myids%)", ids.toString()), 1008);
	    while (measurements.next()) {
		int measurementId = measurements.getInt("MXID");
		JDBCConfiguration configuration = ChangelogUtils.convertTupleDataNoLOBs(measurements, connector, null);
		measurements.deleteRow();
		processor.createDELETEChangelog(connector, "MXDATA", configuration, measurementId);
	    }
	    DBUtils.closeRSAndStatement(measurements);
	    // These three tables are cleared with plain updates and, unlike the rows deleted through
	    // result sets above, get no changelog entries.
	    DBUtils.executeUpdate(connection, BattmanApplication.getStatement(MeasurementUtils.class, "DELETE_QUERY_PROGNOSIS_PRMYID", connector, true).replaceAll("(%myids%)", ids.toString()));
	    DBUtils.executeUpdate(connection, BattmanApplication.getStatement(MeasurementUtils.class, "DELETE_QUERY_POSTCHARGE_POMYID", connector, true).replaceAll("(%myids%)", ids.toString()));
	    DBUtils.executeUpdate(connection, BattmanApplication.getStatement(MeasurementUtils.class, "DELETE_QUERY_PREVENTION_PVMYID", connector, true).replaceAll("(%myids%)", ids.toString()));
	    // Batteries
	    ResultSet batteries = DBUtils.executeQuery(connection, BattmanApplication.getStatement(MyBatteryTab.class, "SELECT_FOR_DELETE", connector, true).replaceAll("(%myids%)", ids.toString()), 1008);
	    while (batteries.next()) {
		List checksums = new ArrayList<>();
		// MYPHOTO is handled like MRDATA: its bytes give a checksum placeholder that is passed
		// with the column name.
		byte[] bytes = connector.getBytes(batteries, "MYPHOTO");
		checksums.add(new ImmutablePair("MYPHOTO", ChangelogUtils.calculateChecksumPlaceholder(bytes)));
		int batteryId = batteries.getInt("MYID");
		JDBCConfiguration configuration = ChangelogUtils.convertTupleDataNoLOBs(batteries, connector, checksums);
		batteries.deleteRow();
		processor.createDELETEChangelog(connector, "MYBATTERY", configuration, batteryId);
	    }
	    DBUtils.closeRSAndStatement(batteries);
	    // success becomes true only after every step has run. Any exception sets it false before
	    // finishTransaction, so the whole cascade ends together.
	    success = true;
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    success = false;
	}
	try {
	    DBUtils.finishTransaction(connection, success, startTransaction);
	} catch (Exception e) {
	    success = false;
	}
	DBUtils.releaseConnectionFromPool(connector, connection);
	if (success) {
	    BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showTimedMessage(BattmanApplication.formatText(getClass(), "SUCCESS_DELETED", new String[] { "(%count%)" }, new String[] { String.valueOf(count) }), StatusLevel.INFO, 5000);
	    refresh();
	} else {
	    BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_DELETED"), StatusLevel.ERROR);
	}
    }

    @Override
    public void configureUnit(String key, Configuration configuration) {
	// Base settings are restored first, then the data is loaded. The row-state selector is also
	// wired here, so changing it reaches actionPerformed and reloads the table.
	super.configureUnit(key, configuration);
	refresh();
	tablePanel.getRowStateSelector().addActionListener(this);
	// Restores the Print drop-down's state under the BUTTON_PRINT key that storeUnit writes.
	ConfigurationBinder.restore(key, configuration, (DropDownButton)super.tablePanel.getToolBar().getButton("Print"), "BUTTON_PRINT");
	String hint = BattmanApplication.getText(getClass(), "SEARCH_HINT");
	BalloonTips.setHint(super.tablePanel.getSearchField().getTextField(), hint);
    }

    @Override
    public void storeUnit(String key, Configuration configuration) {
	super.storeUnit(key, configuration);
	// Mirrors configureUnit, storing the Print drop-down's state under the same BUTTON_PRINT key.
	ConfigurationBinder.store(key, configuration, (DropDownButton)super.tablePanel.getToolBar().getButton("Print"), "BUTTON_PRINT");
    }

    // Creates the loaders only once: the null-loader check stops later refreshes from replacing
    // them. When disconnected nothing is built, and a refresh after connecting creates them.
    protected void setupLoaders() {
	if (!connector.isConnected()) {
	    return;
	}
	if (super.tablePanel.getLoader() == null) {
	    // Providers run at each load, so the current row-state choice, search text and filter
	    // state are read fresh every time.
	    SQLProvider dataProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
	    };
	    SQLProvider countProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", "");
	    };
	    // The plain loader passes empty constraints, so it lists every battery in the selected row
	    // states.
	    TableLoader loader = new DBTableLoader(connector, countProvider, dataProvider);
	    SQLProvider searchDataProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getSearchConstraints());
	    };
	    SQLProvider searchCountProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getSearchConstraints());
	    };
	    // The search loader fills %constraints% from getSearchConstraints and the filter loader
	    // from getFilterConstraints; otherwise they use the same templates as the plain loader.
	    TableLoader searchLoader = new DBTableLoader(connector, searchCountProvider, searchDataProvider);
	    SQLProvider filterDataProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getFilterConstraints());
	    };
	    SQLProvider filterCountProvider = () -> {
		String rowStates = tablePanel.getRowStateConstraint();
		return BattmanApplication.getStatement(MyBatteryTab.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates).replaceAll("(%constraints%)", getFilterConstraints());
	    };
	    TableLoader filterLoader = new DBTableLoader(connector, filterCountProvider, filterDataProvider);
	    // Opens the battery type behind the link
	    LinkListener linkListener = link -> {
		int batteryTypeId = (Integer)link.getUserObject();
		BatteryUtils.editBatteryDatasets(new String[] { String.valueOf(batteryTypeId) }, tablePanel.isReadOnly() ? 4 : 2, null);
		link.setVisited(false);
	    };
	    // Converts a database row into the displayed table row
	    RowConverter rowConverter = values -> {
		Language language = BattmanApplication.getInstance().getLocale();
		int column = 0;
		int index = 0;
		Object[] row = new Object[COLUMN_DEFS.length];
		Object id = values[index++];
		// MYID is shown with grouping, for example 1234567 as "1,234,567" in an English locale,
		// with the plain integer text as fallback. Other methods parse this text back with
		// NumberParser.toInt.
		row[column++] = NumberParser.format(id, Language.toLocale(language), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(id))));
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		// MXCREATED, from the measurement that MAXMXID points to, becomes the day count for the
		// Charged column. For example, a measurement 3 days old gives formatDays(3, true), and no
		// measurement gives an empty cell.
		Timestamp timestamp = (Timestamp)values[index++];
		if (timestamp != null) {
		    int days = DateUtils.daysBetween(new Date(timestamp.getTime()), new Date());
		    row[column++] = DateUtils.formatDays(days, true);
		} else {
		    row[column++] = null;
		}
		String typeName = (String)values[index++];
		// The battery type name becomes a link that opens the type. Its user object, the type id,
		// is set only after BAID has been read further down.
		LinkValue link = typeName != null ? new LinkValue(typeName, linkListener, typeName) : new LinkValue("", (String)null, "");
		row[column++] = link;
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		Object voltage = values[index++];
		String voltageText = NumberParser.format(voltage, Language.toLocale(language), "##########.##########", String.valueOf(voltage));
		String voltageValue;
		// A text of "null", as String.valueOf gives for a null voltage passed as fallback, is
		// shown as an empty cell. Otherwise the unit is appended, so 1.5 becomes "1.5 V".
		if (voltageText.equals("null")) {
		    voltageValue = "";
		} else {
		    voltageValue = voltageText + " V";
		}
		row[column++] = voltageValue;
		Object capacity = values[index++];
		// The capacity pattern has no grouping, so 2000 is formatted as "2000".
		String capacityText = NumberParser.format(capacity, Language.toLocale(language), "##########.##########", String.valueOf(capacity));
		// Capacity is completed once its unit has been read
		int capacityColumn = column;
		row[column++] = "";
		row[column++] = values[index++];
		String comment = Objects.toString(values[index++], "");
		// Line breaks are flattened so a multi-line comment stays in one table row. A null comment
		// is shown as an empty cell.
		row[column++] = comment.replaceAll("[\n\r]", " ");
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		row[column++] = values[index++];
		// BAID falls back to 0 when it cannot be parsed, such as for a battery without a type,
		// whose value prints as "null".
		int batteryTypeId = 0;
		row[column++] = values[index++];
		try {
		    batteryTypeId = Integer.parseInt(String.valueOf(values[index - 1]));
		} catch (Exception e) {}
		link.setUserObject(Integer.valueOf(batteryTypeId));
		row[column++] = values[index++];
		// index - 1 is MYCAPAUNIT, the value just stored in the hidden column. A capacity without
		// a unit is shown alone.
		String capaUnit = Objects.toString(values[index - 1], "");
		// For example, capacity 2000 with unit mAh gives "2000 mAh", a missing unit gives "2000"
		// after trim, and a null capacity gives an empty cell.
		row[capacityColumn] = capacityText.equals("null") ? "" : (capacityText + " " + capaUnit).trim();
		row[column++] = values[index++];
		row[column++] = values[index++];
		return row;
	    };
	    loader.setRowConverter(rowConverter);
	    searchLoader.setRowConverter(rowConverter);
	    filterLoader.setRowConverter(rowConverter);
	    // All three loaders share one converter, so the table layout is the same whichever loader
	    // is active.
	    super.tablePanel.setLoaders(loader, searchLoader, filterLoader, false);
	}
    }

    @Override
    public void refresh() {
	// Loaders must exist before the base refresh loads data, so setupLoaders always runs first.
	setupLoaders();
	super.refresh();
    }

    @Override
    public void startControl(SharedAction[] actions) {
	// The four toolbar buttons are watched so that changes to their enabled state are copied to
	// the shared menu actions. updateActions then sets the initial state.
	super.tablePanel.getToolBar().getButton("Delete").addPropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Trash").addPropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Copy").addPropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Print").addPropertyChangeListener(this);
	super.startControl(actions);
	updateActions();
    }

    @Override
    public void stopControl() {
	// Removes exactly the four listeners that startControl added.
	super.stopControl();
	super.tablePanel.getToolBar().getButton("Delete").removePropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Trash").removePropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Copy").removePropertyChangeListener(this);
	super.tablePanel.getToolBar().getButton("Print").removePropertyChangeListener(this);
    }

    // Handles the shared edit-menu commands and then always passes the action on to the base
    // class.
    @Override
    public void processAction(SharedAction action) {
	if (action.getCommand().equals("Delete")) {
	    deleteSelection();
	} else if (action.getCommand().equals("Cut")) {
	    changeSelectionRowState('D');
	} else if (action.getCommand().equals("Copy")) {
	    startEditor("Copy");
	} else if (action.getCommand().equals("Print")) {
	    // Print uses the drop-down's current command, so the menu prints with the orientation last
	    // chosen on the toolbar.
	    print(((DropDownButton)super.tablePanel.getToolBar().getButton("Print")).getActionCommand());
	} else if (action.getCommand().equals("Find")) {
	    SearchField searchField = super.tablePanel.getSearchField();
	    // With real search text, meaning not empty and not the hint, Find runs the search;
	    // otherwise it opens a FindDialog on the search field.
	    if (!searchField.getSearchText().isEmpty() && !BalloonTips.isHint(searchField.getSearchText())) {
		super.tablePanel.getSearchButton().doClick();
	    } else {
		new FindDialog(searchField);
	    }
	}
	super.processAction(action);
    }

    // Opens the battery editor for the selected ids and reloads the table when the editor returns
    // a non-empty result.
    final void startEditor(String command) {
	Object[][] selection = tablePanel.getSelectedRows();
	String[] ids = new String[selection.length];
	for (int i = 0; i < selection.length; i++) {
	    // Column 0 is MYID as formatted for display (grouping separators), parsed back.
	    ids[i] = String.valueOf(NumberParser.toInt(selection[i][0], -1));
	}
	// Mode is 1 for Add, which replaces the ids with the single "-1", 3 for Copy and 4 for View.
	// Edit and any other command use 2.
	int mode = 2;
	if (command.equals("Add")) {
	    ids = new String[] { "-1" };
	    mode = 1;
	} else if (command.equals("View")) {
	    mode = 4;
	} else if (command.equals("Copy")) {
	    mode = 3;
	}
	// With nothing selected, Edit, View and Copy stop here; Add always carries one id.
	if (ids.length == 0) {
	    return;
	}
	String searchText = null;
	// The active search text is passed to the editor only while a search is running; otherwise it
	// gets null.
	if (super.tablePanel.isSearchActive()) {
	    searchText = super.tablePanel.getSearchText();
	}
	Vector result = BatteryUtils.editMyBatteryDatasets(ids, mode, searchText);
	if (result != null && !result.isEmpty()) {
	    refresh();
	}
    }

    // Builds the %constraints% fragment from the filter units, joined with the operator chosen in
    // the options panel.
    private String getFilterConstraints() {
	StringBuilder builder = new StringBuilder(0);
	try {
	    String operator = super.filterview.getOptionsPanel().getLogicOperator().toLowerCase();
	    DBUtils.addFilterConstraint(filterLifecycle, builder, operator, true, new String[] { "LIPHASE" });
	    DBUtils.addFilterConstraint(filterStateOfCharge, builder, operator, "PRPERCENT");
	    // Organization matches either the battery's own MYOGID or its type's BAOGID. Most filters
	    // list both columns for the same reason, while lifecycle, state of charge, category and
	    // capacity unit use one column each.
	    DBUtils.addFilterConstraint(filterOrganization, builder, operator, false, new String[] { "MYOGID", "BAOGID" });
	    DBUtils.addFilterConstraint(filterCategory, builder, operator, new String[] { "MYCATEGORY" });
	    DBUtils.addFilterConstraint(filterSize, builder, operator, true, new String[] { "MYSIZE", "BASIZE" });
	    DBUtils.addFilterConstraint(filterIEC, builder, operator, true, new String[] { "MYIEC", "BAIEC" });
	    DBUtils.addFilterConstraint(filterCellType, builder, operator, true, new String[] { "MYCELLTYPE", "BACELLTYPE" });
	    DBUtils.addFilterConstraint(filterCapaUnit, builder, operator, true, new String[] { "MYCAPAUNIT" });
	    DBUtils.addFilterConstraint(filterRechargeable, builder, operator, true, new String[] { "MYRECHARGEABLE", "BARECHARGEABLE" });
	    DBUtils.addFilterConstraint(filterYear, builder, operator, false, new String[] { "MYYEAR", "BAYEAR" });
	    DBUtils.addFilterConstraint(filterCreated, builder, operator, new String[] { "MYCREATED", "BACREATED" });
	    DBUtils.addFilterConstraint(filterChanged, builder, operator, new String[] { "MYCHANGED", "BACHANGED" });
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    builder = null;
	}
	// Returns "and (...)" for the %constraints% slot. When nothing was added, or an exception
	// cleared the builder, it returns "and 0=1", which matches no row, so the table is shown empty
	// rather than listing all batteries.
	return builder != null && builder.length() >= 1 ? "and (" + builder + ")" : "and 0=1";
    }

    private String getSearchConstraints() {
	StringBuilder builder = new StringBuilder(0);
	// Single quotes are removed from the text before it goes into SQL, so "it's" is searched as
	// "its".
	String text = super.tablePanel.getSearchField().getSearchText().replaceAll("(['])", "");
	try {
	    // Conditions are joined with "or", so a row matches when any selected field matches.
	    String operator = "or";
	    int number = -1;
	    try {
		number = Integer.parseInt(text);
	    } catch (Exception e) {}
	    // -1 marks text that is not an integer, so searching for "-1" skips the numeric MYID and
	    // year conditions as well.
	    boolean numeric = number != -1;
	    if (searchMYID.isSelected() && numeric) {
		DBUtils.addSearchConstraint(builder, operator, number, new String[] { "MYID" });
	    }
	    if (searchName.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYNAME", "BANAME" });
	    }
	    if (searchCategory.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCATEGORY" });
	    }
	    if (searchSize.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYSIZE", "MYSIZEOTHER", "BASIZE", "BASIZEOTHER" });
	    }
	    if (searchIEC.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYIEC", "BAIEC" });
	    }
	    if (searchCellType.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCELLTYPE", "BACELLTYPE" });
	    }
	    if (searchCapaUnit.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCAPAUNIT" });
	    }
	    if (searchID.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYID1", "MYID2", "BAID1", "BAID2" });
	    }
	    if (searchYear.isSelected() && numeric) {
		DBUtils.addSearchConstraint(builder, operator, number, new String[] { "MYYEAR", "BAYEAR" });
	    }
	    if (searchPhotoName.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYPHOTONAME", "BAPHOTONAME" });
	    }
	    if (searchInternet.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYURL", "BAURL" });
	    }
	    if (searchComment.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCOMMENT", "BACOMMENT" });
	    }
	    if (searchCreatedBy.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCRUSER" });
	    }
	    if (searchModifiedBy.isSelected()) {
		DBUtils.addSearchConstraint(builder, operator, text, new String[] { "MYCHUSER" });
	    }
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    builder = null;
	}
	// Same fallback as the filter: for example, only the Id box selected and the text "AA" adds
	// nothing, and the result "and 0=1" shows no rows.
	return builder != null && builder.length() >= 1 ? "and (" + builder + ")" : "and 0=1";
    }

    @Override
    public void actionPerformed(ActionEvent event) {
	// Handling is queued on the Swing event thread, so it runs after the current event, such as
	// the button press, has finished.
	SwingUtilities.invokeLater(() -> {
	    String command = event.getActionCommand();
	    Object source = event.getSource();
	    if (command.equals("Add") || command.equals("Edit") || command.equals("View") || command.equals("Copy")) {
		startEditor(command);
	    } else if (command.equals("Active")) {
		changeSelectionRowState('A');
	    } else if (command.equals("Inactive")) {
		changeSelectionRowState('I');
	    } else if (command.equals("Trash")) {
		changeSelectionRowState('D');
	    } else if (command.equals("Delete")) {
		deleteSelection();
	    } else if (command.equals("Refresh")) {
		refresh();
	    } else if (command.equals("printPortrait") || command.equals("printLandscape")) {
		print(command);
	    } else if (command.startsWith("printBarcode") || command.startsWith("printNameOnly")) {
		printBarcodes(command);
	    } else if (command.equals("Prognosis")) {
		runPrognosis();
	    } else if (command.equals("Waste")) {
		runPrevention();
	    } else if (command.equals("Measurements")) {
		showMeasurements();
	    } else if (command.equals("History")) {
		showChargingHistory();
	    } else if (LifecycleUtils.checkLifecycleCommand(command)) {
		setLifecycle(command);
	    } else if (source == tablePanel.getRowStateSelector()) {
		refresh();
	    }
	});
    }

    private void print(String command) {
	BattmanApplication application = BattmanApplication.getInstance();
	ApplicationSettings settings = application.getSettings();
	PrintingManager manager = application.getPrintingManager();
	ProductInfo productInfo = application.getDeployInfo();
	BattManDatabaseManager databaseManager = BattmanApplication.getInstance().getDatabaseManager();
	DatabaseConnection databaseConnection = connector.getDatabaseManager().getDatabaseConnection(connector);
	// printPortrait gives orientation 1; printLandscape, and any other command, gives 2.
	int orientation = command.equals("printPortrait") ? 1 : 2;
	boolean showPreview = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true);
	boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
	float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100));
	String creator = productInfo.getName();
	int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
	String title = BattmanApplication.formatText(MyBatteryTab.class, "PRINT_TITLE", new String[] { "(%database%)" }, new String[] { databaseConnection.getName("?") });
	String total = String.valueOf(tablePanel.getNavigator().getTotalCount());
	// For example, rows 26 to 50 of 120 give "Items 26...50 of 120". An empty result shows 0 as
	// its first index.
	String from = String.valueOf(total.equals("0") ? 0 : tablePanel.getNavigator().getFirstIndex());
	String to = String.valueOf(tablePanel.getNavigator().getLastIndex());
	String items = BattmanApplication.formatText(MyBatteryTab.class, "PRINT_ITEMS", new String[] { "(%from%)", "(%to%)", "(%total%)" }, new String[] { from, to, total });
	// The search note takes priority, so a filter is not mentioned while a search is active.
	if (tablePanel.isSearchActive()) {
	    String prefix = items + " (" + BattmanApplication.getText(MyBatteryTab.class, "PRINT_SEARCH");
	    items = prefix + " \"" + tablePanel.getSearchText() + "\")";
	} else if (tablePanel.isFilterActive()) {
	    String prefix = items + " (" + BattmanApplication.getText(MyBatteryTab.class, "PRINT_FILTER");
	    items = prefix + " \"" + tablePanel.getFilterText() + "\")";
	}
	String sessionUserLogin = databaseManager.getSessionUserLogin(connector);
	String copyright = productInfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
	BufferedImage image = BalloonTips.toBufferedImage(ResourceCache.loadIcon(MainWindow.batteryIconUrl.toString()));
	String version = productInfo.getVersion();
	PrintDocument document = TablePrintFactory.createTableDocument(tablePanel, (byte)orientation, scale, creator, paperSize, title, items, sessionUserLogin, image, copyright, version, true, false, null, null, null, 3, null, null, true);
	String defaultPrinter = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
	// A printer is passed only when the configured name is non-blank and available; otherwise
	// processAuto receives null.
	boolean printerAvailable = defaultPrinter != null && !defaultPrinter.trim().isEmpty() && PrintingManager.isPrinterAvailable(defaultPrinter, true);
	manager.processAuto(false, defaultPrinter != null && printerAvailable ? PrintingManager.findPrinter(defaultPrinter) : null, application.getMainWindow(), application.getMainWindow().getDockingManager(), document, showPreview, openPDF);
    }

    // Prints barcodes for the selected batteries, either on a sheet for printBarcodePortrait or on
    // label tape for the other barcode and name-only commands.
    protected void printBarcodes(String command) {
	BattmanApplication application = BattmanApplication.getInstance();
	ApplicationSettings settings = application.getSettings();
	PrintingManager manager = application.getPrintingManager();
	ProductInfo productInfo = application.getDeployInfo();
	DatabaseConnection databaseConnection = connector.getDatabaseManager().getDatabaseConnection(connector);
	String[] names = new String[0];
	String[] codes = new String[0];
	String[] labels = new String[0];
	Locale locale = Language.toLocale(BattmanApplication.getInstance().getLocale());
	Object[][] selection = tablePanel.getSelectedRows();
	for (Object[] row : selection) {
	    Hashtable data = TableUtils.toRowMap(row, COLUMN_DEFS);
	    String name = String.valueOf(data.get("MYNAME"));
	    // Rows with a blank name are skipped, so names, codes and labels stay the same length and
	    // in step.
	    if (!name.trim().isEmpty()) {
		names = (String[])ArrayUtils.append(names, name);
		int id = NumberParser.toInt(data.get("MYID"), -1);
		// Each code is the text "MYID=" plus the id, for example "MYID=1234".
		codes = (String[])ArrayUtils.append(codes, "MYID=" + id);
		// Labels are zero-padded to six digits, so id 1234 becomes "001234".
		labels = (String[])ArrayUtils.append(labels, NumberParser.format(Integer.valueOf(id), locale, "000000", String.valueOf(id)));
	    }
	}
	if (names.length == 0) {
	    return;
	}
	boolean showPreview = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true);
	boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
	String creator = productInfo.getName();
	String title = BattmanApplication.formatText(MyBatteryTab.class, "PRINT_TITLE", new String[] { "(%database%)" }, new String[] { databaseConnection.getName("?") });
	String note = null;
	// The sheet goes to the default printer, while the tape goes to the default labeler chosen in
	// the printing options.
	if (command.equals("printBarcodePortrait")) {
	    int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
	    PrintDocument document = BarcodeSheetFactory.create(names, codes, PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100)), creator, paperSize, title, null, note, true);
	    String defaultPrinter = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
	    boolean printerAvailable = defaultPrinter != null && !defaultPrinter.trim().isEmpty() && PrintingManager.isPrinterAvailable(defaultPrinter, true);
	    manager.processAuto(false, defaultPrinter != null && printerAvailable ? PrintingManager.findPrinter(defaultPrinter) : null, application.getMainWindow(), application.getMainWindow().getDockingManager(), document, showPreview, openPDF);
	} else if (command.startsWith("printBarcode") || command.startsWith("printNameOnly")) {
	    // The 12, 18 and 24 mm commands give 23, 31 and 43; any other tape command leaves -1.
	    int tapeHeight = -1;
	    if (command.equals("printBarcodeTape12mm") || command.equals("printNameOnlyTape12mm")) {
		tapeHeight = 23;
	    } else if (command.equals("printBarcodeTape18mm") || command.equals("printNameOnlyTape18mm")) {
		tapeHeight = 31;
	    } else if (command.equals("printBarcodeTape24mm") || command.equals("printNameOnlyTape24mm")) {
		tapeHeight = 43;
	    }
	    // Name-only commands tell LabelTapeFactory to print just the names, using the same labels
	    // array.
	    boolean nameOnly = command.startsWith("printNameOnly");
	    PrintDocument document = LabelTapeFactory.create(names, labels, creator, tapeHeight, title, PrintingUnit.getDefaultBarcodeModuleWidth("OptionsPrinting", settings.getConfiguration(), 5), nameOnly, note, true);
	    String defaultLabeler = PrintingUnit.getDefaultLabeler("OptionsPrinting", settings.getConfiguration(), "");
	    boolean labelerAvailable = defaultLabeler != null && !defaultLabeler.trim().isEmpty() && PrintingManager.isPrinterAvailable(defaultLabeler, true);
	    manager.processAuto(false, defaultLabeler != null && labelerAvailable ? PrintingManager.findPrinter(defaultLabeler) : null, application.getMainWindow(), application.getMainWindow().getDockingManager(), document, showPreview, openPDF);
	}
    }

    // Collects the distinct valid ids of the selection and starts the state-of-charge analysis
    // dialog for them; -1 and repeated ids are skipped.
    protected void runPrognosis() {
	String[] ids = new String[0];
	Object[][] selection = tablePanel.getSelectedRows();
	for (Object[] row : selection) {
	    int id = NumberParser.toInt(TableUtils.toRowMap(row, COLUMN_DEFS).get("MYID"), -1);
	    if (id != -1 && !ArrayUtils.contains(String.valueOf(id), ids)) {
		ids = (String[])ArrayUtils.append(ids, String.valueOf(id));
	    }
	}
	if (ids.length >= 1) {
	    String dialogKey = "CustomDialogPrognosis";
	    Configuration configuration = BattmanApplication.getInstance().getSettings().getConfiguration();
	    PrognosisCustom.analyzeNewMXDATA(ids, connector, dialogKey, configuration, 0, true);
	}
    }

    // Same id collection as runPrognosis, but starts the waste prevention analysis instead.
    protected void runPrevention() {
	String[] ids = new String[0];
	Object[][] selection = tablePanel.getSelectedRows();
	for (Object[] row : selection) {
	    int id = NumberParser.toInt(TableUtils.toRowMap(row, COLUMN_DEFS).get("MYID"), -1);
	    if (id != -1 && !ArrayUtils.contains(String.valueOf(id), ids)) {
		ids = (String[])ArrayUtils.append(ids, String.valueOf(id));
	    }
	}
	if (ids.length >= 1) {
	    String dialogKey = "CustomDialogWaste";
	    Configuration configuration = BattmanApplication.getInstance().getSettings().getConfiguration();
	    WastePreventionCustom.analyzeNewMXDATA(ids, connector, dialogKey, configuration, false, 0, true);
	}
    }

    // Takes the first selected battery's name, switches the session to the measurement tab and
    // runs its search with that name. Measurements are found by name text, not by id.
    private void showMeasurements() {
	String name = Arrays.stream(tablePanel.getSelectedRows()).map(row -> (String)TableUtils.toRowMap(row, COLUMN_DEFS).get("MYNAME")).findFirst().orElse(null);
	if (name != null) {
	    MeasurementTab tab = (MeasurementTab)parentSession.findTab(MeasurementTab.class);
	    parentSession.setSelectedTab(parentSession.getTabId(MeasurementTab.class));
	    tab.getTablePanel().getSearchField().setSearchText(name);
	    tab.getTablePanel().getSearchButton().doClick();
	}
    }

    // Adds a new lifecycle phase, named by the command and dated now, to each distinct selected
    // battery on one pooled connection.
    private void setLifecycle(String command) {
	List ids = new ArrayList<>();
	Object[][] selection = tablePanel.getSelectedRows();
	for (Object[] row : selection) {
	    int id = NumberParser.toInt(TableUtils.toRowMap(row, COLUMN_DEFS).get("MYID"), -1);
	    // The int id is boxed for contains, so duplicates are found by Integer equality.
	    if (id != -1 && !ids.contains(id)) {
		ids.add(Integer.valueOf(id));
	    }
	}
	if (!ids.isEmpty()) {
	    int added = 0;
	    try {
		Connection connectionFromPool = connector.getConnectionFromPool();
		for (Integer id : (List<Integer>)ids) {
		    int batteryId = id;
		    // Sums the counts returned per battery, so the table reloads only when at least one
		    // phase was actually added.
		    added += LifecycleUtils.addNewLifecyclePhase(connector, connectionFromPool, batteryId, command, new Date());
		}
		DBUtils.releaseConnectionFromPool(connector, connectionFromPool);
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	    if (added >= 1) {
		refresh();
	    }
	}
    }

    // Opens the charging history dialog for the first selected battery.
    private void showChargingHistory() {
	// Uses the first selected row's MYID as shown in the table (with grouping separators), parsed back.
	String id = Arrays.stream(tablePanel.getSelectedRows()).map(row -> (String)TableUtils.toRowMap(row, COLUMN_DEFS).get("MYID")).findFirst().orElse(null);
	if (id != null) {
	    try {
		DialogFactory dialogFactory = DialogFactory.getInstance();
		// The connector selected in DatabaseSetup is used, not this tab's field, and a null
		// selection does nothing.
		DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
		if (connector != null) {
		    CustomDialog dialog = (CustomDialog)dialogFactory.request(DialogFactory.CHARGING_HISTORY_CUSTOM_KEY);
		    ChargingHistoryCustom mainComponent = (ChargingHistoryCustom)dialog.getMainComponent();
		    mainComponent.reset();
		    JDBCConfiguration configuration = null;
		    try {
			// If loading the battery fails, the configuration stays null and is passed on together
			// with the id.
			configuration = RestoreBatteriesDialogs.loadBatteryConfig(NumberParser.toInt(id, -1), connector);
		    } catch (Exception e) {}
		    mainComponent.setBattery(configuration, NumberParser.toInt(id, -1));
		    // The history table becomes read-only for USER_RO sessions, the same level check as
		    // the toolbar activators.
		    boolean readOnly = "USER_RO".equals(((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		    mainComponent.setConnector(connector);
		    mainComponent.getTablePanel().setReadOnly(readOnly);
		    String dialogKey = "ChargingHistoryCustom";
		    BattmanApplication.registerUnit("ChargingHistoryCustom", dialog);
		    // execute runs only when the dialog is not already showing; either way it is brought
		    // to the front.
		    if (!dialog.isVisible()) {
			dialog.execute();
		    }
		    dialog.toFront();
		    try {
			// The dialog's state is stored after execute returns, under the same key it was
			// registered with.
			mainComponent.storeUnit("ChargingHistoryCustom", BattmanApplication.getInstance().getSettings().getConfiguration());
		    } catch (Exception e) {
			BattmanApplication.logException(e);
		    }
		}
	    } catch (Exception e) {
		BattmanApplication.logException(e);
	    }
	}
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
	// Only changes to the enabled property are copied, and only while shared actions are present.
	if (super.getSharedActions() != null && event.getPropertyName().equals("enabled")) {
	    updateActions();
	    return;
	}
    }

    // Copies the toolbar state to the shared menu buttons: Delete follows Delete, Cut follows
    // Trash, Copy follows Copy and Print follows Print. Find is always enabled.
    protected void updateActions() {
	Component deleteButton = super.tablePanel.getToolBar().getButton("Delete");
	AbstractButton[] deleteButtons = SharedAction.findButtons(super.getSharedActions(), "Delete");
	if (deleteButtons != null) {
	    for (AbstractButton button : deleteButtons) {
		button.setEnabled(deleteButton.isEnabled());
	    }
	}
	Component trashButton = super.tablePanel.getToolBar().getButton("Trash");
	AbstractButton[] cutButtons = SharedAction.findButtons(super.getSharedActions(), "Cut");
	if (cutButtons != null) {
	    for (AbstractButton button : cutButtons) {
		button.setEnabled(trashButton.isEnabled());
	    }
	}
	Component copyButton = super.tablePanel.getToolBar().getButton("Copy");
	AbstractButton[] copyButtons = SharedAction.findButtons(super.getSharedActions(), "Copy");
	if (copyButtons != null) {
	    for (AbstractButton button : copyButtons) {
		button.setEnabled(copyButton.isEnabled());
	    }
	}
	Component printButton = super.tablePanel.getToolBar().getButton("Print");
	AbstractButton[] printButtons = SharedAction.findButtons(super.getSharedActions(), "Print");
	if (printButtons != null) {
	    for (AbstractButton button : printButtons) {
		button.setEnabled(printButton.isEnabled());
	    }
	}
	AbstractButton[] findButtons = SharedAction.findButtons(super.getSharedActions(), "Find");
	if (findButtons != null) {
	    for (AbstractButton button : findButtons) {
		button.setEnabled(true);
	    }
	}
    }
}
