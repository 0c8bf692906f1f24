/*
 * Shows one device-generated measurement series as a dockable panel with three tabs: a form for
 * the series' battery, device, type and row state, a paged table of its datasets, and charts drawn
 * from the table rows. The docking host calls activate, then loadData, loadCurrentRow,
 * applyRowToComponents and selectTab, and later saveData and release; activate builds the
 * components once, and the other calls assume that has happened. loadData keeps a pooled
 * connection and an open result set in fields, shared by the form binding and saveData, until
 * release returns them. Table actions, chart toggles and battery buttons all go through
 * actionPerformed, which runs each action later on the event thread.
 */
package com.lf.battman.battery;

import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.ui.table.ChargeStateRenderer;
import com.lf.battman.b.restore.RestoreBatteriesDialogs;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.GlobalProperties;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.charts.ChartUtils;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.docking.DockablePanel;
import com.lf.commons.gui.docking.DockingStates;
import com.lf.commons.gui.fields.TextFieldPanel;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleSetting;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.ReportData;
import com.lf.commons.report.TableReports;
import com.lf.commons.table.ActionEnabler;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.RowTransformer;
import com.lf.commons.table.TableAction;
import com.lf.commons.table.TableActionBar;
import com.lf.commons.table.TableDataSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.provider.SQLTableDataSource;
import com.lf.commons.table.renderer.AlignedRenderer;
import com.lf.commons.table.renderer.MappingRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.Unit;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.SeparatedList;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.style.Styler;

/**
 * Panel displaying the battery assignment, the datasets and the charts of a device-generated measurement series. <br>
 * This panel implements {@link DockablePanel} to provide connection with the dockable frames (expecting a
 * {@link DatabaseConnector} and a measurement series).
 *
 */
@SQL({
	// Each statement is a template whose %...% placeholders are replaced at runtime; rvalues only
	// hold sample substitutions. COUNT_QUERY and DATA_QUERY share the same where clause, so the
	// row count matches the rows the data query can page through. %constraints% is either empty or
	// begins with "and".
	@SQL.Statement(
	    id = "COUNT_QUERY",
	    rpatterns = "%MXDATA%,%mxseries%,%rowstates%,%constraints%",
	    rvalues = "BATTMANDATA.MXDATA,'014eedc0-e27d-491c-8307-922c77b0e970',\"('A', 'I', 'D')\", ",
	    replace = true,
	    value = "select count(*) from %MXDATA% where MXSERIES=%mxseries% and MXROWSTATE "
		    + "in %rowstates% %constraints%"),
	@SQL.Statement(
	    id = "DATA_QUERY",
	    rpatterns = "%MXDATA%,%mxseries%,%rowstates%,%constraints%",
	    rvalues = "BATTMANDATA.MXDATA,'014eedc0-e27d-491c-8307-922c77b0e970',\"('A', 'I', 'D')\",and MXTYPE='VOLTAGE'",
	    replace = true,
	    value = "select MXID,MXROWSTATE,MXCREATED as CREATED,MXTYPE,MXDATA,MXUNIT,MXVALUE1,MXVALUE2,MXDVBAY,"
		    + "MXPROGRAM,MXSTEP,MXSTATUS, MXCREATED,MXCRUSER,MXCHANGED,MXCHUSER "
		    + "from %MXDATA% where MXSERIES=%mxseries% and MXROWSTATE in %rowstates% %constraints% order by MXID desc"),
	@SQL.Statement(
	    id = "SELECT_FOR_DELETE",
	    concurrency = "CONCUR_UPDATABLE",
	    rpatterns = "%MXDATA%,%mxids%",
	    rvalues = "BATTMANDATA.MXDATA,123",
	    replace = true,
	    value = "select %MXDATA%.* from %MXDATA% where MXID in (%mxids%)"),
	@SQL.Statement(
	    id = "SELECT_FOR_UPDATE",
	    concurrency = "CONCUR_UPDATABLE",
	    rpatterns = "%MXDATA%,%mxseries%",
	    rvalues = "BATTMANDATA.MXDATA,'014eedc0-e27d-491c-8307-922c77b0e970'",
	    replace = true,
	    value = "select %MXDATA%.* from %MXDATA% where MXSERIES=%mxseries%") })
public class MeasurementPanel extends JPanel implements DockablePanel, ConfigurableUnit, ActionListener {
    
    // These keys serve twice: as translation keys for the tab titles in activate, and as the
    // PARAM_SELECT_TAB values that selectTab switches on.
    public static final String TAB_MEASUREMENT = "TAB_MEASUREMENT";
    public static final String TAB_DATASETS = "TAB_DATASETS";
    public static final String TAB_CHARTS = "TAB_CHARTS";
    // The URL string is the ResourceCache key for both the docking icon and the table title icon.
    protected static final URL OSZILLOGRAPH_ICON = MeasurementPanel.class.getResource("/com/lf/battman/resource/oszillograph_24.png");
    // Keys of the HashMap that createParams builds and that activate and selectTab read back.
    protected static final String PARAM_SERIES = "PARAM_MXSERIES";
    protected static final String PARAM_CONNECTOR = "PARAM_CONNECTOR";
    protected static final String PARAM_SELECT_TAB = "PARAM_SELECTTAB";
    
    // chartPanel is the chart currently placed in chartsPanel; showChart replaces it and
    // clearFields removes it. chart is kept so printChart can render it.
    protected JPanel chartPanel = null;
    protected XYChart chart = null;
    
    // The order must match the DATA_QUERY select list, because the row transformer maps query
    // values to columns by position (16 values, 16 columns). The last four have empty titles and a
    // false flag, but their raw values stay in each row; the chart code reads MXCREATED there as a
    // Timestamp, since only CREATED at index 2 is turned into text.
    protected static final ColumnDefinition[] COLUMNS = {
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXID"), "MXID", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXROWSTATE"), "MXROWSTATE", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_CREATED"), "CREATED", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXTYPE"), "MXTYPE", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXDATA"), "MXDATA", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXUNIT"), "MXUNIT", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXVALUE1"), "MXVALUE1", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXVALUE2"), "MXVALUE2", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXDVBAY"), "MXDVBAY", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXPROGRAM"), "MXPROGRAM", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXSTEP"), "MXSTEP", true),
	new ColumnDefinition(BattmanApplication.getText(MeasurementPanel.class, "COLUMN_MXSTATUS"), "MXSTATUS", true),
	new ColumnDefinition("", "MXCREATED", false),
	new ColumnDefinition("", "MXCRUSER", false),
	new ColumnDefinition("", "MXCHANGED", false),
	new ColumnDefinition("", "MXCHUSER", false) };
    
    // Set from applyMode in activate and -1 before that. Mode 1 accepts a null series and queries
    // series "-1", mode 3 leaves seriesField untouched, and mode 4 makes updateButtons read-only
    // and disables the table after each reload.
    protected int mode = -1;
    // Quoted directly into every query of this panel, so it scopes the table, the form data and
    // saveData to one series.
    protected String measurementSeries = null;
    protected DatabaseConnector connector = null;
    // Opened in loadData and kept until release (or finalize). The result set holds the series'
    // datasets bound to the form; saveData reads its first row and rewinds it.
    protected Connection connection = null;
    protected ResultSet resultSet = null;
    protected StatusBar progressListener = null;
    protected JButton saveButton = null;
    protected JButton cancelButton = null;
    protected JButton refreshButton = null;
    protected JButton exportButton = null;
    protected JButton closeButton = null;
    protected boolean initialized = false;
    // Filled by countItems and emptied by clearItems; null outside that pair.
    protected Vector listeners = null;
    protected ResultSetBinding resultSetBinding = null;
    protected String unitName = null;
    protected Configuration configuration = null;
    // SQL condition taken from the selected filter item, e.g. "MXTYPE='IR'", or null for no
    // filter. The filtered providers read it on every query, so a new value takes effect on the
    // next reload.
    protected String filterConstraints = null;
    // Besides rendering the MXTYPE column, its mapping supplies the localized labels for chart
    // toggles, series names and the chart print title.
    protected MappingRenderer typeRenderer = null;
    // Battery record for the MXMYID of the series' first dataset, loaded in loadData; stays null
    // if that load fails. showChart builds the chart title from it.
    protected JDBCConfiguration batteryConfiguration = null;
    private JTabbedPane tabbedPane;
    private JScrollPane measurementScrollPane;
    private JPanel measurementPanel;
    private JLabel labelMXSERIES_I18N;
    private JTextField seriesField;
    private JLabel labelMXMYID_I18N;
    private JPanel batteryPanel;
    private JComboBox batteryComboBox;
    private JToolBar batteryToolBar;
    private JButton buttonAddBatt_I18N;
    private JButton buttonEditBatt_I18N;
    private JButton buttonViewBatt_I18N;
    private JButton buttonCopyBatt_I18N;
    private JLabel labelDevice_I18N;
    private JComboBox deviceComboBox;
    private JLabel labelMXDVTYPE_I18N;
    private JPanel typePanel;
    private JComboBox typeComboBox;
    private JLabel labelMXROWSTATE_I18N;
    private JComboBox rowStateComboBox;
    private JLabel labelMXCHANGED_I18N;
    private TimestampPanel changedTimestamp;
    private JLabel labelMXCREATED_I18N;
    private TimestampPanel createdTimestamp;
    private JPanel datasetsPanel;
    private TablePanel tablePanel;
    private JPanel chartsPanel;
    private JPanel bottomPanel;
    private JPanel chooserPanel;
    private JToggleButton chooserToggle;
    private JPanel printPanel;
    private JButton buttonPrint_I18N;
    // Keeps the chart toggles mutually exclusive; the selected toggle's action command
    // ("toggleButton_" plus an MXTYPE) names the chart on display.
    private ButtonGroup chartButtonGroup;

    /**
     * Creates a new MeasurementPanel. The components are built in design mode only, otherwise on activation.
     */
    @Translations(entries = { @I18nEntryAnnotation(key = "TITLE", text = "Measurement (device generated)"),
	@I18nEntryAnnotation(key = "LOADING", text = "Loading measurement data..."),
	@I18nEntryAnnotation(key = "SAVING", text = "Saving measurement data..."),
	@I18nEntryAnnotation(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
	@I18nEntryAnnotation(key = "AUTO_INCREMENT", text = "<Automatic>"),
	@I18nEntryAnnotation(key = "TITLE_XAXIS", text = "t (Minutes)"),
	@I18nEntryAnnotation(key = "COLUMN_MXID", text = "Id"),
	@I18nEntryAnnotation(key = "COLUMN_MXROWSTATE", text = "St"),
	@I18nEntryAnnotation(key = "COLUMN_CREATED", text = "Created"),
	@I18nEntryAnnotation(key = "COLUMN_MXTYPE", text = "Type"),
	@I18nEntryAnnotation(key = "COLUMN_MXDATA", text = "Data"),
	@I18nEntryAnnotation(key = "COLUMN_MXUNIT", text = "Unit"),
	@I18nEntryAnnotation(key = "COLUMN_MXVALUE1", text = "Value 1"),
	@I18nEntryAnnotation(key = "COLUMN_MXVALUE2", text = "Value 2"),
	@I18nEntryAnnotation(key = "COLUMN_MXDVBAY", text = "Slot"),
	@I18nEntryAnnotation(key = "COLUMN_MXPROGRAM", text = "Program"),
	@I18nEntryAnnotation(key = "COLUMN_MXSTEP", text = "Step"),
	@I18nEntryAnnotation(key = "COLUMN_MXSTATUS", text = "Status"),
	@I18nEntryAnnotation(key = "TABLE_TITLE", text = "Datasets"),
	@I18nEntryAnnotation(key = "TOOLTIP_ACTIVE", text = "Reactivate the selected datasets in list"),
	@I18nEntryAnnotation(key = "TOOLTIP_INACTIVE", text = "Deactivate the selected datasets in list"),
	@I18nEntryAnnotation(key = "TOOLTIP_TRASH", text = "Delete the selected datasets (moved to trash)"),
	@I18nEntryAnnotation(key = "TOOLTIP_DELETE", text = "Delete the selected datasets from trash"),
	@I18nEntryAnnotation(key = "TOOLTIP_PRINT", text = "Print the measurement list, press arrow to choose orientation"),
	@I18nEntryAnnotation(key = "POPUP_ACTIVE", text = "Reactivate"),
	@I18nEntryAnnotation(key = "POPUP_INACTIVE", text = "Deactivate"),
	@I18nEntryAnnotation(key = "POPUP_TRASH", text = "Move to Trash"),
	@I18nEntryAnnotation(key = "POPUP_DELETE", text = "Delete..."),
	@I18nEntryAnnotation(key = "POPUP_PRINT", text = "Print..."),
	@I18nEntryAnnotation(key = "ERROR_CHANGE", text = "Error: The selected dataset(s) could not be changed"),
	@I18nEntryAnnotation(key = "SUCCESS_CHANGE", text = "Successfully changed %count% dataset(s)"),
	@I18nEntryAnnotation(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
	@I18nEntryAnnotation(key = "SUCCESS_DELETED", text = "Successfully deleted %count% dataset(s) from list"),
	@I18nEntryAnnotation(key = "ASK_DELETE", text = "<html>Shall the dataset(s) be deleted from list?<br>You will not be able "
		+ "to restore it, the data will be lost!<br>&nbsp;<br></html>"),
	@I18nEntryAnnotation(key = "BUTTON_DELETE", text = "Delete"),
	@I18nEntryAnnotation(key = "BUTTON_DELETE_KEEP", text = "Keep"),
	@I18nEntryAnnotation(key = "FILTER_VOLTAGE", text = "Voltage only"),
	@I18nEntryAnnotation(key = "FILTER_CURRENT", text = "Current only"),
	@I18nEntryAnnotation(key = "FILTER_CCAP", text = "Charge/CCAP only"),
	@I18nEntryAnnotation(key = "FILTER_DCAP", text = "Discharge/DCAP only"),
	@I18nEntryAnnotation(key = "FILTER_POWER", text = "Power only"),
	@I18nEntryAnnotation(key = "FILTER_ENERGY", text = "Energy only"),
	@I18nEntryAnnotation(key = "FILTER_TEMP", text = "Temperature only"),
	@I18nEntryAnnotation(key = "FILTER_IR", text = "IR only"),
	@I18nEntryAnnotation(key = "TAB_MEASUREMENT", text = "Measurement"),
	@I18nEntryAnnotation(key = "TAB_CHARTS", text = "Charts"),
	@I18nEntryAnnotation(key = "TAB_DATASETS", text = "Datasets"),
	@I18nEntryAnnotation(key = "HINT_DATASETS", text = "Please use the table print function to print all datasets in detail."),
	@I18nEntryAnnotation(key = "PRINT_TITLE", text = "Measurement Series %mxseries%"),
	@I18nEntryAnnotation(key = "PRINT_SEARCH", text = "searching for"),
	@I18nEntryAnnotation(key = "PRINT_FILTER", text = "filtering"),
	@I18nEntryAnnotation(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
	@I18nEntryAnnotation(key = "TYPE_VOLTAGE", text = "Voltage"),
	@I18nEntryAnnotation(key = "TYPE_CURRENT", text = "Current"),
	@I18nEntryAnnotation(key = "TYPE_CCAP", text = "Charge"),
	@I18nEntryAnnotation(key = "TYPE_DCAP", text = "Discharge"),
	@I18nEntryAnnotation(key = "TYPE_CCAP_DCAP", text = "Charge/Discharge"),
	@I18nEntryAnnotation(key = "TYPE_POWER", text = "Power"),
	@I18nEntryAnnotation(key = "TYPE_ENERGY", text = "Energy"),
	@I18nEntryAnnotation(key = "TYPE_TEMP", text = "Temperature"),
	@I18nEntryAnnotation(key = "TYPE_IR", text = "IR") })
    public MeasurementPanel() {
	// At runtime the components are left unbuilt here; activate builds them on first use, so every
	// other method assumes activate has run.
	super();
	if (Beans.isDesignTime())
	    initComponents();
    }
    
    @Override
    protected void finalize() throws Throwable {
	// Falls back to the same cleanup as release in case the panel is collected without it; closing
	// and releasing are called even if they were already done.
	super.finalize();
	if (listeners != null)
	    listeners.removeAllElements();
	DBUtils.closeRSAndStatement(resultSet);
	DBUtils.releaseConnectionFromPool(connector, connection);
    }
    
    /**
     * Creates a set of parameters to create a MeasurementPanel for, one for each measurement series.
     * @param series the measurement series
     * @param connector the connector or null
     * @param selectTab the tab to be selected initially, see {@link MeasurementPanel#TAB_MEASUREMENT},
     *              {@link MeasurementPanel#TAB_DATASETS}, {@link MeasurementPanel#TAB_CHARTS}
     * @return the parameters required to open each measurement panels with
     * activate()
     */
    public static Object[] createParams(String[] series, DatabaseConnector connector, String selectTab) {
	// One map per series, all sharing the same connector and tab choice; two series give two maps,
	// an empty array gives an empty result. activate rejects anything that is not such a HashMap.
	Object[] params = new Object[series.length];
	for (int i = 0; i < series.length; i++) {
	    HashMap param = new HashMap(3);
	    param.put(PARAM_SERIES, series[i]);
	    param.put(PARAM_CONNECTOR, connector);
	    param.put(PARAM_SELECT_TAB, selectTab);
	    params[i] = param;
	}
	return params;
    }
    
    
    /*************************************************************************************************************************/
    /********** IF Docking Panel ***********/
    /*************************************************************************************************************************/
    @Override
    public String getTitle() {
	// The connection name is appended in parentheses only when the lookup succeeds; any failure
	// leaves the plain localized title.
	String connectionName = null;
	if (connector != null)
	    try {
		connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
	    } catch (Exception x) {
		// Ignored
	    }
	return BattmanApplication.getText(MeasurementPanel.class, "TITLE") + (connectionName != null ? " (" + connectionName + ")" : "");
    }
    
    @Override
    public ImageIcon getIcon() {
	return (ImageIcon) ResourceCache.getInstance().request(OSZILLOGRAPH_ICON.toString());
    }
    
    @Override
    public void setProgressListener(StatusBar progressListener) {
	this.progressListener = progressListener;
    }
    
    @Override
    public void setButton(int key, JButton button) {
	// Only these five keys are kept, any other key is ignored. updateButtons calls
	// saveButton.setEnabled, and activate binds text fields to saveButton only when it is present,
	// so the host assigns it before activation.
	if (key == 17)
	    saveButton = button;
	else if (key == 23)
	    cancelButton = button;
	else if (key == 47)
	    refreshButton = button;
	else if (key == 103)
	    exportButton = button;
	else if (key == 111)
	    closeButton = button;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
	// After the recursive enable, the three combo boxes are switched off again whatever the
	// argument, so they never become editable through this call. Any exception, such as components
	// not yet built, is swallowed.
	try {
	    BalloonTips.setEnabledRecursive(measurementPanel, enabled);
	    BalloonTips.setEnabledRecursive(tablePanel, enabled);
	    updateButtons();
	    tablePanel.refreshActionStates();
	    batteryComboBox.setEnabled(false);
	    deviceComboBox.setEnabled(false);
	    typeComboBox.setEnabled(false);
	} catch (Exception x) {
	    // Ignored
	}
    }
    
    /*************************************************************************************************************************/
    /********** IF Dockable ***********/
    /*************************************************************************************************************************/
    
    @Override
    public int countItems(String connectionID) {
	// Starts a fresh list each time, collects every component of the panel, and registers them
	// under the connection ID; the returned count is the list size. clearItems must later receive
	// the same ID.
	listeners = new Vector(0);
	BalloonTips.collectComponents(this, listeners, null);
	ComponentRegistry.register(listeners, connectionID);
	return listeners.size();
    }
    
    @Override
    public void clearItems(String connectionID) {
	// Requires a prior countItems, because listeners is used directly here.
	ComponentRegistry.unregister(listeners, connectionID);
	listeners.removeAllElements();
	listeners = null;
    }
    
    
    /*************************************************************************************************************************/
    /********** IF Deskable Panel ***********/
    /*************************************************************************************************************************/
    
    @Override
    public ParameterMap createState() {
	// Only the first tab's form panel is stored, under its current (localized) tab title.
	ParameterMap panels = new ParameterMap(2);
	panels.put(tabbedPane.getTitleAt(0), measurementPanel);
	return DockingStates.create(panels, new Hashtable(1), null);
    }
    
    @Override
    public Component activate(Object params, int applyMode) {
	// The params are valid only if they are a HashMap holding a series (or mode is 1) and a
	// connector that is both available and connected. A wrong value type throws
	// ClassCastException, which is logged and treated as invalid, so every bad case ends in the
	// IllegalArgumentException below.
	boolean valid = true;
	if (params instanceof HashMap)
	    try {
		mode = applyMode;
		HashMap param = (HashMap) params;
		measurementSeries = (String) param.get(PARAM_SERIES);
		valid = measurementSeries != null || mode == 1;
		
		connector = (DatabaseConnector) param.get(PARAM_CONNECTOR);
		valid = valid && connector != null && connector.isAvailable() && connector.isConnected();
	    } catch (Exception ex) {
		BattmanApplication.logException(ex);
		valid = false;
	    }
	else
	    valid = false;
	
	if (!valid)
	    throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
	
	// First activation builds and wires the UI once; later activations only refresh the data
	// provider, which matters when the connector changed.
	if (!initialized) {
	    initComponents();
	    
	    // Indices 0, 1 and 2 follow the addTab order in initComponents.
	    tabbedPane.setTitleAt(0, BattmanApplication.getText(this.getClass(), TAB_MEASUREMENT));
	    tabbedPane.setTitleAt(1, BattmanApplication.getText(this.getClass(), TAB_DATASETS));
	    tabbedPane.setTitleAt(2, BattmanApplication.getText(this.getClass(), TAB_CHARTS));
	    
	    labelMXSERIES_I18N.setLabelFor(seriesField);
	    seriesField.setText(BattmanApplication.getText(MeasurementPanel.class, "AUTO_INCREMENT"));
	    
	    BattmanApplication.countTexts(this, MeasurementPanel.class);
	    
	    // Filled once here; clearFields does not empty this combo.
	    ComboBoxUtils.populateWithRowStates(rowStateComboBox, null, 7);
	    
	    // Collect text fields of the measurement pane
	    Vector parentList = new Vector(0);
	    // Gathers the JTextFields and TextFieldPanels of the form, then the JTextFields of the
	    // table panel, so each entry is one of those two types.
	    BalloonTips.collectComponents(measurementPanel, parentList, JTextField.class.getName());
	    BalloonTips.collectComponents(measurementPanel, parentList, TextFieldPanel.class.getName());
	    
	    // Collect text fields of the table panel
	    BalloonTips.collectComponents(tablePanel, parentList, JTextField.class.getName());
	    
	    for (Component component : (Vector< Component >) parentList)
		if (component instanceof JTextField)
		    BalloonTips.install((JTextField) component);
		else
		    BalloonTips.install(((TextFieldPanel) component).getTextField());
	    
	    // Assign update listeners to save button
	    if (saveButton != null) {
		// textFields is built index by index from parentList, so both have the same order and
		// length.
		int count = parentList.size();
		JTextField[] textFields = new JTextField[count];
		for (int i = 0; i < count; i++)
		    if (parentList.elementAt(i) instanceof JTextField)
			textFields[i] = (JTextField) parentList.elementAt(i);
		    else
			textFields[i] = ((TextFieldPanel) parentList.elementAt(i)).getTextField();
		BalloonTips.bindSaveButton(saveButton, textFields);
	    }
	    
	    // Register Listeners
	    buttonAddBatt_I18N.addActionListener(this);
	    buttonEditBatt_I18N.addActionListener(this);
	    buttonViewBatt_I18N.addActionListener(this);
	    buttonCopyBatt_I18N.addActionListener(this);
	    buttonPrint_I18N.addActionListener(this);
	    
	    // Changing the battery re-evaluates which battery buttons and the save button are enabled.
	    batteryComboBox.addActionListener(e -> updateButtons());
	    tabbedPane.addChangeListener(e -> onTabChanged());
	    
	    // Init table panel
	    initTable();
	    
	    // Load data provider
	    initDataProvider();
	    
	    initialized = true;
	    // configureUnit called before initialization only stored its arguments; they are applied
	    // now that tablePanel exists.
	    if (configuration != null)
		configureUnit(unitName, configuration);
	} else
	    // A form kept from an earlier session reads the series through this session's connector.
	    initDataProvider();
	
	// Switches the status bar to busy; applyRowToComponents switches it back in its finally block.
	if (progressListener != null) {
	    progressListener.getStatusPanel().getProgressBar().setIndeterminate(true);
	    progressListener.showMessage(BattmanApplication.getText(MeasurementPanel.class, "LOADING"), StatusLevel.BUSY);
	}
	return this;
    }
    
    @Override
    public void loadData(Object params, Properties preset) {
	try {
	    // PREPARE COMBOBOXES
	    deviceComboBox.removeActionListener(this);
	    typeComboBox.removeActionListener(this);
	    BatteryUtils.populateWithMyBatteries(connector, batteryComboBox, null, false);
	    DeviceUtils.populateWithDevices(connector, deviceComboBox, null);
	    DeviceUtils.populateWithTypes(typeComboBox, null, true, true, true, true);
	    deviceComboBox.addActionListener(this);
	    typeComboBox.addActionListener(this);
	    
	    // This connection and the result set below stay open in fields until release returns them.
	    connection = connector.getConnectionFromPool();
	    // Mode 1 queries series "-1" instead of measurementSeries.
	    resultSet = MeasurementUtils.getMeasurementDatasets(connector, connection, mode == 1 ? new String[] {
		    "-1" } : new String[] { measurementSeries }, 7, 1007);
	    resultSet.beforeFirst();
	    // Peeks at the first row to load the battery and copy the row into preset, then rewinds so
	    // that the first next() in loadCurrentRow lands on that same row.
	    if (resultSet.next()) {
		// Load battery
		batteryConfiguration = null;
		try {
		    // A failing load leaves batteryConfiguration null; the chart title is then built
		    // without battery data.
		    batteryConfiguration = RestoreBatteriesDialogs.loadBatteryConfig(resultSet.getInt("MXMYID"), connector);
		} catch (Exception x) {
		    // Ignored
		}
		// Convert
		DBUtils.convertTupleDataProperties(resultSet, preset, connector);
		resultSet.beforeFirst();
	    }
	    
	    // GENERATE list content
	    BackgroundWorker refreshWorker = refreshData();
	    
	    // PREPARE DATA BINDING
	    resultSetBinding = new ResultSetBinding(this.getClass().getSimpleName());
	    resultSetBinding.addBinding(connector, resultSet, new Container[] { measurementPanel, tablePanel });
	    // Any exception in this method is logged and not passed on, so the docking host cannot
	    // tell from this call that loading failed.
	    refreshCharts(refreshWorker);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	}
    }
    
    @Override
    public boolean loadCurrentRow(Object params) {
	// Advances the shared result set by one row and returns false only if binding or reading
	// fails. In mode 1, or when no row is left, nothing is loaded and true is returned.
	boolean worked = true;
	try {
	    if (mode != 1 && resultSet.next()) {
		String mxseries = resultSet.getString("MXSERIES").trim();
		worked = resultSetBinding.loadComponentsThr(resultSet);
		// In mode 3 seriesField keeps its previous text.
		if (mode != 3)
		    seriesField.setText(mxseries);
		// The changed stamp is set only when both the time and the user are present; otherwise the
		// panel keeps what it showed before.
		if (resultSet.getObject("MXCHANGED") != null && resultSet.getString("MXCHUSER") != null) {
		    changedTimestamp.setTimestamp(resultSet.getTimestamp("MXCHANGED"));
		    changedTimestamp.setUser(resultSet.getString("MXCHUSER").trim());
		}
		// Unlike the changed stamp, MXCREATED and MXCRUSER are read without a null check; an
		// exception here is caught below and makes the result false.
		createdTimestamp.setTimestamp(resultSet.getTimestamp("MXCREATED"));
		createdTimestamp.setUser(resultSet.getString("MXCRUSER").trim());
	    }
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    worked = false;
	}
	return worked;
    }
    
    @Override
    public boolean applyRowToComponents(Object params) {
	// Loads the current row into the components on the event thread, then selects the device whose
	// configuration DVID equals MXDVID. For example, MXDVID 5 matches an item whose DVID is "5".
	// Items that are not BatteryItems, have no JDBCConfiguration, or have a non-numeric DVID are
	// skipped, and with no match the device selection stays as it was.
	boolean worked = true;
	try {
	    if (mode != 1) {
		// Apply current resultset dataset
		worked = resultSetBinding.loadComponentsEDT(resultSet);
		resultSetBinding.debugPrintLoadLosers();
		int MXDVID = resultSet.getInt("MXDVID");
		int count = deviceComboBox.getItemCount();
		for (int i = 0; i < count; i++)
		    if (deviceComboBox.getItemAt(i) instanceof BatteryItem) {
			BatteryItem item = (BatteryItem) deviceComboBox.getItemAt(i);
			if (item.getValue() != null && item.getValue() instanceof JDBCConfiguration) {
			    JDBCConfiguration configuration = (JDBCConfiguration) item.getValue();
			    try {
				if (MXDVID == Integer.parseInt((String) configuration.getObject("DVID", String.class, ""))) {
				    deviceComboBox.setSelectedIndex(i);
				    break;
				}
			    } catch (Exception x) {
				// Ignored
			    }
			}
		    }
	    }
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    worked = false;
	} finally {
	    // Runs on every path, so the busy state started in activate always ends here.
	    if (progressListener != null) {
		progressListener.showMessage("", StatusLevel.NORMAL);
		progressListener.getStatusPanel().getProgressBar().setIndeterminate(false);
	    }
	}
	return worked;
    }
    
    @Override
    public void selectTab(Object params) {
	// An explicit tab key wins; without one, modes 1 and 3 open the measurement form and other
	// modes keep the current tab. An unknown key matches no case and changes nothing. onTabChanged
	// runs at the end in every case, and once more for the measurement case.
	String selectTab = null;
	if (params instanceof HashMap)
	    try {
		HashMap param = (HashMap) params;
		selectTab = (String) param.get(PARAM_SELECT_TAB);
	    } catch (Exception ex) {
		BattmanApplication.logException(ex);
	    }
	if (selectTab != null)
	    switch (selectTab) {
		case TAB_MEASUREMENT:
		    tabbedPane.setSelectedComponent(measurementScrollPane);
		    onTabChanged();
		    break;
		case TAB_DATASETS:
		    tabbedPane.setSelectedComponent(tablePanel);
		    break;
		case TAB_CHARTS:
		    tabbedPane.setSelectedComponent(chartsPanel);
		    break;
	    }
	else {
	    if (mode == 1 || mode == 3)
		tabbedPane.setSelectedComponent(measurementScrollPane);
	}
	onTabChanged();
    }
    
    @Override
    public boolean canClose(Object params) {
	// The panel never vetoes closing; unsaved form changes are not checked here.
	return true;
    }
    
    @Override
    public boolean saveData(Object params, Properties preset) {
	// Writes the selected battery and row state into every MXDATA row of the series in one
	// transaction, logging each change, and then copies the updated first row into preset for the
	// host.
	if (progressListener != null) {
	    progressListener.getStatusPanel().getProgressBar().setIndeterminate(true);
	    progressListener.showMessage(BattmanApplication.getText(MeasurementPanel.class, "SAVING"), StatusLevel.BUSY);
	}
	Connection connection = null;
	try {
	    // A failed pool request leaves connection null, and startTransaction below then fails,
	    // which aborts the save.
	    connection = connector.getConnectionFromPool();
	} catch (Exception x) {
	    // Ignored
	}
	ResultSet resultSet = null;
	boolean isInTransaction = false, worked = true;
	
	// START TRANSACTION
	try {
	    // If starting the transaction fails, the connection is released right away and the update
	    // block is skipped, so it is never released twice.
	    isInTransaction = DBUtils.startTransaction(connection);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    DBUtils.releaseConnectionFromPool(connector, connection);
	    worked = false;
	}
	
	if (worked) {
	    // Get log processor
	    ChangelogUpdateProcessor logProcessor = BattmanApplication.getInstance().getDatabaseManager()::logUpdate;
	    try {
		// With no battery selected, or a non-numeric value, -1 is what gets written to MXMYID. The
		// save button is disabled in that state, but this method does not check again.
		int MXMYID = -1;
		try {
		    MXMYID = Integer.parseInt(String.valueOf(((BatteryItem) batteryComboBox.getSelectedItem()).getValue()));
		} catch (Exception x) {
		    // Ignored
		}
		// Stays null when no row state is selected, and null is then written.
		String MXROWSTATE = null;
		try {
		    MXROWSTATE = (String) ((BatteryItem) rowStateComboBox.getSelectedItem()).getValue();
		} catch (Exception x) {
		    // Ignored
		}
		
		// Update all dataset records of the series
		resultSet = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(MeasurementPanel.class, "SELECT_FOR_UPDATE",
			connector, true).replaceAll("(%mxseries%)", "'" + measurementSeries + "'"), ResultSet.CONCUR_UPDATABLE);
		while (resultSet.next()) {
		    int MXID = resultSet.getInt("MXID");
		    // Each row is captured before and after updateRow, so the changelog entry holds both
		    // versions of that dataset.
		    JDBCConfiguration oldDataset = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
		    resultSet.updateInt("MXMYID", MXMYID);
		    resultSet.updateString("MXROWSTATE", MXROWSTATE);
		    resultSet.updateRow();
		    JDBCConfiguration newDataset = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
		    logProcessor.createUPDATEChangelog(connector, "MXDATA", oldDataset, newDataset, MXID);
		}
		DBUtils.closeRSAndStatement(resultSet);
		
		// Convert the current record into the preset
		this.resultSet.beforeFirst();
		if (this.resultSet.next()) {
		    DBUtils.convertTupleDataProperties(this.resultSet, preset, connector);
		    // The two values just written are put into preset explicitly, because the panel's
		    // result set still holds the values read before the save.
		    preset.setProperty("MXMYID", String.valueOf(MXMYID));
		    preset.setProperty("MXROWSTATE", MXROWSTATE);
		    this.resultSet.beforeFirst();
		}
	    } catch (Exception e) {
		// Any failure makes finishTransaction roll back every row updated so far, leaving the
		// series unchanged.
		worked = false;
	    }
	    
	    // FINISH/ABORT TRANSACTION
	    try {
		DBUtils.finishTransaction(connection, worked, isInTransaction);
	    } catch (Exception e) {
		worked = false;
	    }
	    
	    // RELEASE CONNECTION
	    DBUtils.releaseConnectionFromPool(connector, connection);
	}
	
	// The status bar is cleared on success, or shows ERROR_SAVE when the save was rolled back or
	// the connection could not be used.
	if (progressListener != null) {
	    progressListener.getStatusPanel().getProgressBar().setIndeterminate(false);
	    if (worked)
		progressListener.showMessage("", StatusLevel.NORMAL);
	    else {
		String message = BattmanApplication.getText(MeasurementPanel.class, "ERROR_SAVE");
		progressListener.showMessage(message, StatusLevel.ERROR);
	    }
	}
	return worked;
    }
    
    @Override
    public void release(Object params) {
	// Remove chooser
	chooserPanel.removeAll();
	
	DBUtils.closeRSAndStatement(resultSet);
	DBUtils.releaseConnectionFromPool(connector, connection);
    }
    
    @Override
    public void clearFields(Object params) {
	// Empties the form's text fields, the three data combos (loadData fills them again), both
	// timestamps and the table, and removes the chart. The chart field itself keeps the last
	// chart.
	Vector parentList = new Vector(0);
	BalloonTips.collectComponents(measurementPanel, parentList, JTextField.class.getName());
	BalloonTips.collectComponents(measurementPanel, parentList, TextFieldPanel.class.getName());
	for (Component component : (Vector< Component >) parentList)
	    if (component instanceof JTextField)
		((JTextField) component).setText("");
	    else
		((TextFieldPanel) component).setText("");
	seriesField.setText(BattmanApplication.getText(MeasurementPanel.class, "AUTO_INCREMENT"));
	batteryComboBox.removeAllItems();
	deviceComboBox.removeAllItems();
	typeComboBox.removeAllItems();
	changedTimestamp.clear();
	createdTimestamp.clear();
	tablePanel.clearData();
	
	if (chartPanel != null)
	    chartsPanel.remove(chartPanel);
    }
    
    @Override
    public void configureUnit(String unitName, Configuration configuration) {
	// Before initialization the arguments are only stored; activate calls this again once the
	// table exists. The table's settings use the key unitName + ".tablePanelDatasets", e.g. "X"
	// gives "X.tablePanelDatasets", the same key storeUnit writes. Each call made after
	// initialization adds one more listener to the refresh button.
	this.unitName = unitName;
	this.configuration = configuration;
	if (!initialized)
	    return;
	tablePanel.getRefreshButton().addActionListener(this);
	tablePanel.configureUnit(unitName + ".tablePanelDatasets", configuration);
    }
    
    @Override
    public void storeUnit(String unitName, Configuration configuration) {
	// Must use the same suffix as configureUnit so that stored settings are found again.
	tablePanel.storeUnit(unitName + ".tablePanelDatasets", configuration);
    }
    
    @Override
    public void unitRegistered(Unit registered, String unitName) {
	// Ignored
    }
    
    @Override
    public void unitUnregistered(Unit unregistered, String unitName) {
	// Ignored
    }
    
    protected void onTabChanged() {
	// Moves focus to the battery combo only while the measurement form tab is visible.
	if (tabbedPane.getSelectedComponent() == measurementScrollPane)
	    new FocusRequester(batteryComboBox);
    }
    
    protected void updateButtons() {
	// MXMYID stays -1 when no battery is selected or its value is not numeric. Example: mode 2
	// with battery 12 enables all four battery buttons and save; mode 4 with battery 12 enables
	// only View; with no battery, Add is the only one enabled and only outside mode 4.
	int MXMYID = -1;
	try {
	    MXMYID = Integer.parseInt(String.valueOf(((BatteryItem) batteryComboBox.getSelectedItem()).getValue()));
	} catch (Exception x) {
	    // Ignored
	}
	boolean isReadOnly = mode == 4;
	buttonAddBatt_I18N.setEnabled(!isReadOnly);
	buttonEditBatt_I18N.setEnabled(MXMYID != -1 && !isReadOnly);
	buttonViewBatt_I18N.setEnabled(MXMYID != -1);
	buttonCopyBatt_I18N.setEnabled(MXMYID != -1 && !isReadOnly);
	saveButton.setEnabled(!isReadOnly && MXMYID != -1);
    }
    
    protected void initTable() {
	// Prepare tab panel
	tablePanel.setTitle(BattmanApplication.getText(MeasurementPanel.class, "TABLE_TITLE"));
	ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(OSZILLOGRAPH_ICON.toString());
	tablePanel.setIcon(icon);
	
	// Filter
	tablePanel.setFilterVisible(true);
	tablePanel.getFilterBar().setMode(-1);
	tablePanel.setSearchVisible(true);
	// Each item's value is the SQL condition and its label the localized text. When the filter
	// button is pressed, actionPerformed copies the value into filterConstraints for the filtered
	// queries.
	BatteryItem[] filterConstraints = new BatteryItem[] {
		new BatteryItem("MXTYPE='VOLTAGE'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_VOLTAGE")),
		new BatteryItem("MXTYPE='CURRENT'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_CURRENT")),
		new BatteryItem("MXTYPE='CCAP'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_CCAP")),
		new BatteryItem("MXTYPE='DCAP'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_DCAP")),
		new BatteryItem("MXTYPE='POWER'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_POWER")),
		new BatteryItem("MXTYPE='ENERGY'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_ENERGY")),
		new BatteryItem("MXTYPE='TEMP'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_TEMP")),
		new BatteryItem("MXTYPE='IR'", BattmanApplication.getText(MeasurementPanel.class, "FILTER_IR")) };
	tablePanel.setFilters(filterConstraints, this);
	
	// Replace the "cut" action of the table
	ActionMap actionMap = tablePanel.getTable().getActionMap();
	// The table's "cut" key binding is replaced by a GroupShortcutAction for this panel.
	actionMap.put("cut", new GroupShortcutAction(this, "cut"));
	
	// Enable Delete only if all selected datasets are in trash
	ActionEnabler deleteEnabled = tablePanel -> {
	    Object[][] selectedData = ((TablePanel) tablePanel).getSelectedRows();
	    boolean enabled = selectedData.length >= 1;
	    for (Object[] row : selectedData)
		if (!TableUtils.toRowMap(row, COLUMNS).get("MXROWSTATE").equals("D"))
		    return false;
	    return enabled;
	};
	
	// Table actions
	TableActionBar tableActions = tablePanel.getActionBar();
	
	// The command strings "Active", "Inactive", "Trash" and "Delete" are matched in
	// actionPerformed. The print action carries a print menu with "printPortrait" as its default
	// command, and the "+" passed to Trash and Delete is handed to the table library as is.
	TableAction[] actions = {
		// Active
		new TableAction("Active", BattmanApplication.getText(
			this.getClass(), "TOOLTIP_ACTIVE"), BattmanApplication.getText(this.getClass(), "POPUP_ACTIVE")),
		// Inactive
		new TableAction("Inactive", BattmanApplication.getText(
			this.getClass(), "TOOLTIP_INACTIVE"), BattmanApplication.getText(this.getClass(), "POPUP_INACTIVE")),
		// Trash
		new TableAction("Trash", BattmanApplication.getText(
			this.getClass(), "TOOLTIP_TRASH"), BattmanApplication.getText(this.getClass(), "POPUP_TRASH")).withModifier("+"),
		// Delete
		new TableAction("Delete", BattmanApplication.getText(this.getClass(),
			"TOOLTIP_DELETE"), null, "+", BattmanApplication.getText(this.getClass(), "POPUP_DELETE")).withEnabler(deleteEnabled),
		// Print
		new TableAction("Print", BattmanApplication.getText(
			this.getClass(), "TOOLTIP_PRINT"), null, BattmanApplication.getText(this.getClass(), "POPUP_PRINT"), TableUtils
			    .createPrintMenu(tablePanel), "printPortrait", "always") };
	tableActions.setActions(actions);
	
	// Install actions
	tableActions.setActionListener(this);

	// Assign keys
	KeyStroke deleting = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
	AbstractButton deleteButton = (AbstractButton) tableActions.getActionButton("Delete");
	tablePanel.getTable().registerKeyboardAction(this, deleteButton.getActionCommand(), deleting, JComponent.WHEN_FOCUSED);

	// Init column model
	tablePanel.setColumns(COLUMNS);
	
	// Apply renderers
	RowStateRenderer stateRenderer = new RowStateRenderer();
	tablePanel.setColumnRenderer("MXROWSTATE", stateRenderer);
	ChargeStateRenderer stepRenderer = new ChargeStateRenderer();
	tablePanel.setColumnRenderer("MXSTEP", stepRenderer);
	typeRenderer = new MappingRenderer();
	// Keys are raw MXTYPE values. CCAP_DCAP does not occur in the data; refreshCharts uses it for
	// the merged charge/discharge chart and needs its label here.
	Hashtable localizedMap = new Hashtable(0);
	localizedMap.put("VOLTAGE", BattmanApplication.getText(this.getClass(), "TYPE_VOLTAGE"));
	localizedMap.put("CURRENT", BattmanApplication.getText(this.getClass(), "TYPE_CURRENT"));
	localizedMap.put("CCAP", BattmanApplication.getText(this.getClass(), "TYPE_CCAP"));
	localizedMap.put("DCAP", BattmanApplication.getText(this.getClass(), "TYPE_DCAP"));
	localizedMap.put("CCAP_DCAP", BattmanApplication.getText(this.getClass(), "TYPE_CCAP_DCAP"));
	localizedMap.put("POWER", BattmanApplication.getText(this.getClass(), "TYPE_POWER"));
	localizedMap.put("ENERGY", BattmanApplication.getText(this.getClass(), "TYPE_ENERGY"));
	localizedMap.put("TEMP", BattmanApplication.getText(this.getClass(), "TYPE_TEMP"));
	localizedMap.put("IR", BattmanApplication.getText(this.getClass(), "TYPE_IR"));
	typeRenderer.setMapping(localizedMap);
	tablePanel.setColumnRenderer("MXTYPE", typeRenderer);

	// Right alignment for the two columns whose values are formatted numbers.
	AlignedRenderer rightAligner = new AlignedRenderer();
	rightAligner.setHorizontalAlignment(JLabel.RIGHT);
	tablePanel.setColumnRenderer("MXID", rightAligner);
	tablePanel.setColumnRenderer("MXDATA", rightAligner);
	
	// Assign the progress listener to the table panel
	tablePanel.setProgressListener(progressListener);
	
	// Add row selection listener to update buttons
	tablePanel.getTable().getSelectionModel().addListSelectionListener(e -> SwingUtilities.invokeLater(() -> updateButtons()));
    }
    
    protected void initDataProvider() {
	// Leaves the table's data sources as they are when the connector is not connected.
	if (!connector.isConnected())
	    return;
	
	// Generic endless scrolling
	if (tablePanel.getDataSource() == null || tablePanel.getDataSource().getConnector() != connector) {
	    // The unfiltered providers put an empty %constraints%. They build the SQL on each call, so
	    // current row states and series are used; e.g. row states ('A','I') and series ABC give
	    // "... where MXSERIES='ABC' and MXROWSTATE in ('A','I')  order by MXID desc".
	    SQLProvider dataP_noFilter = () -> StringUtils.replacePattern(BattmanApplication.getDatabaseValue(MeasurementPanel.class, "DATA_QUERY",
		    connector, true).replaceAll("(%rowstates%)", tablePanel.getRowStates()).replaceAll("(%constraints%)", ""), "(%mxseries%)", "'"
			+ measurementSeries + "'");
	    SQLProvider countP_noFilter = () -> StringUtils.replacePattern(BattmanApplication.getDatabaseValue(MeasurementPanel.class, "COUNT_QUERY",
		    connector, true).replaceAll("(%rowstates%)", tablePanel.getRowStates()).replaceAll("(%constraints%)", ""), "(%mxseries%)", "'"
			+ measurementSeries + "'");
	    TableDataSource data_noFilter = new SQLTableDataSource(connector, countP_noFilter, dataP_noFilter);
	    
	    // Same as the unfiltered query but with "and " plus filterConstraints, read at query time;
	    // e.g. "MXTYPE='IR'" adds "and MXTYPE='IR'" before the order clause.
	    SQLProvider dataP_filter = () -> {
		String rowStates = tablePanel.getRowStates();
		return StringUtils.replacePattern(BattmanApplication.getDatabaseValue(MeasurementPanel.class, "DATA_QUERY", connector, true).replaceAll(
		    "(%rowstates%)", rowStates).replaceAll("(%constraints%)",
			(filterConstraints != null ? "and " + filterConstraints : "")), "(%mxseries%)", "'" + measurementSeries + "'");
	    };
	    SQLProvider countP_filter = () -> {
		String rowStates = tablePanel.getRowStates();
		return StringUtils.replacePattern(BattmanApplication.getDatabaseValue(MeasurementPanel.class, "COUNT_QUERY", connector, true).replaceAll(
		    "(%rowstates%)", rowStates).replaceAll("(%constraints%)",
			(filterConstraints != null ? "and " + filterConstraints : "")), "(%mxseries%)", "'" + measurementSeries + "'");
	    };
	    TableDataSource data_filter = new SQLTableDataSource(connector, countP_filter, dataP_filter);
	    // Turns one query row into one table row by position. Index 0 (MXID) is formatted with a
	    // grouping pattern, falling back to the plain integer text; index 2 (CREATED) goes through
	    // MeasurementTab.FORMAT_CREATED; index 4 (MXDATA) is formatted with a decimal pattern,
	    // falling back to the raw text. All other values, including the hidden timestamps, pass
	    // through unchanged.
	    RowTransformer dataTransformer = values -> {
		LocaleSetting defaultLocale = BattmanApplication.getInstance().getLocale();
		Object[] row = new Object[COLUMNS.length];
		// Each case consumes exactly one value, so l always equals k and column k comes from
		// select-list position k.
		int l = 0;
		for (int k = 0; k < COLUMNS.length; k++) {
		    switch (k) {
			case 0: // Id
			    Object obj = values[l++];
			    row[k] = NumberParser.format(obj, LocaleSetting.toLocale(defaultLocale), "#,###,###,###",
				String.valueOf(Integer.parseInt(String.valueOf(obj))));
			    break;
			case 2: // Created
			    Timestamp timestamp = (Timestamp) values[l++];
			    row[k] = MeasurementTab.FORMAT_CREATED.format(timestamp.getTime());
			    break;
			case 4: // Data
			    obj = values[l++];
			    row[k] = NumberParser.format(obj, LocaleSetting.toLocale(defaultLocale),
				"##########.##########", String.valueOf(obj));
			    break;
			default:
			    row[k] = values[l++];
			    break;
		    }
		}
		return row;
	    };
	    data_noFilter.setRowTransformer(dataTransformer);
	    data_filter.setRowTransformer(dataTransformer);
	    // The same transformer is used by both sources, so rows look the same with or without a
	    // filter.
	    tablePanel.setDataSources(data_noFilter, null, data_filter, false);
	}
    }
    
    // Waits for the given reload worker (none when offline), then rebuilds one toggle per chart
    // type found in the table and clicks the one to show. A null worker means the current table
    // rows are used right away.
    protected void refreshCharts(BackgroundWorker worker) {
	if (worker != null) {
	    Thread chartRefreshThread = new Thread(() -> {
		worker.join();
	    }, "[battman] Chart Refresher");
	    chartRefreshThread.start();
	    // The charts are built from the rows the worker loads (loadData runs off the event thread).
	    try {
		chartRefreshThread.join();
	    } catch (InterruptedException x) {
		Thread.currentThread().interrupt();
	    }
	}
	
	// Find out previous selection
	ButtonModel previouslySelected = chartButtonGroup.getSelection();
	String previouslySelectedType = previouslySelected != null ? previouslySelected.getActionCommand().replace("toggleButton_", "")
		: null;
	
	// Clear all chooser toggles
	chooserPanel.removeAll();
	// Every button leaves the group, including the placeholder toggle from initComponents, so only
	// the new toggles remain.
	chartButtonGroup.getElements().asIterator().forEachRemaining(button -> chartButtonGroup.remove(button));
	
	// MXTYPE to chooserPanel
	List< Pair< String, String > > pairs = new ArrayList<>();
	// Collects one (type, unit) pair per chart type, taking the unit of the first row of that
	// type. Rows with VOLTAGE/V, CCAP/mAh, DCAP/mAh and VOLTAGE/V give [VOLTAGE,V] and
	// [CCAP_DCAP,mAh].
	Arrays.stream(tablePanel.getAllRows()).forEach(e -> {
	    String MXTYPE = (String) e[tablePanel.getColumnIndex("MXTYPE")];
	    String MXUNIT = (String) e[tablePanel.getColumnIndex("MXUNIT")];
	    // Charge and discharge rows share one chart, which fillCountSeries draws as separate
	    // series.
	    if ("CCAP".equals(MXTYPE) || "DCAP".equals(MXTYPE))
		MXTYPE = "CCAP_DCAP";
	    final String pairType = MXTYPE;
	    // Does the pair exist?
	    Pair< String, String > pair = pairs.stream().filter(x -> x.getLeft().equals(pairType)).findFirst().orElse(null);
	    if (pair == null)
		pairs.add(new ImmutablePair< String, String >(MXTYPE, MXUNIT));
	});
	
	// Create toggle button for each pair
	AtomicReference< JToggleButton > selectThisOne = new AtomicReference<>();
	// Toggles are added in reverse pair order. The previously shown type wins if it still exists;
	// otherwise the first toggle added is chosen. In the example above, CCAP_DCAP is added first
	// and becomes the default.
	for (int i = pairs.size() - 1; i >= 0; i--) {
	    Pair< String, String > pair = pairs.get(i);
	    JToggleButton toggle = new JToggleButton();
	    toggle.setText((String) typeRenderer.getMapping().get(pair.getLeft()));
	    // The component name holds the unit, which actionPerformed passes to showChart as the
	    // y-axis title.
	    toggle.setName(pair.getRight());
	    toggle.setActionCommand("toggleButton_" + pair.getLeft());
	    toggle.addActionListener(this);
	    chooserPanel.add(toggle);
	    chartButtonGroup.add(toggle);
	    if (pair.getLeft().equals(previouslySelectedType))
		selectThisOne.set(toggle);
	    else if (chooserPanel.getComponentCount() == 1)
		selectThisOne.set(toggle);
	}
	// doClick goes through actionPerformed and so draws the chart; with no rows there are no
	// toggles and no chart is drawn.
	if (selectThisOne.get() != null)
	    selectThisOne.get().doClick();
    }
    
    // Builds an XY chart for one type, with minutes on x and the unit from the toggle as y title.
    // CCAP_DCAP is split into charge and discharge runs; CURRENT, POWER and ENERGY values from
    // step "D" rows are negated; every other type is plotted as stored.
    protected void showChart(String typeTitle, String yTitle) {
	int MXMYID = -1;
	try {
	    MXMYID = Integer.parseInt(String.valueOf(((BatteryItem) batteryComboBox.getSelectedItem()).getValue()));
	} catch (Exception x) {
	    // Ignored
	}
	// Assemble data
	AtomicReference< String[] > seriesNames = new AtomicReference<>();
	AtomicReference< Color[] > seriesColors = new AtomicReference<>();
	AtomicReference< double[][] > xSeriesData = new AtomicReference<>();
	AtomicReference< double[][] > ySeriesData = new AtomicReference<>();
	if ("CCAP_DCAP".equals(typeTitle))
	    fillCountSeries(seriesNames, seriesColors, xSeriesData, ySeriesData, true);
	else
	    fillSeries(typeTitle, seriesNames, seriesColors, xSeriesData, ySeriesData, "CURRENT".equals(typeTitle)
		|| "POWER".equals(typeTitle) || "ENERGY".equals(typeTitle));
	// Create chart
	chart = ChartUtils.createChart(BatteryUtils.assembleBasicBatteryData(batteryConfiguration, MXMYID), BattmanApplication.getText(
	    MeasurementPanel.class, "TITLE_XAXIS"), yTitle);
	chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
	chart.getStyler().setToolTipsEnabled(true);
	// The four arrays are parallel, one entry per series. When fillCountSeries finds no rows, the
	// names array is empty and no series is added.
	for (int i = 0; i < seriesNames.get().length; i++)
	    ChartUtils.addSeries(chart, seriesNames.get()[i], xSeriesData.get()[i], ySeriesData.get()[i], seriesColors.get()[i]);
	// Update panel
	if (chartPanel != null)
	    chartsPanel.remove(chartPanel);
	chartPanel = new XChartPanel(chart);
	chartsPanel.add(chartPanel, BorderLayout.CENTER);
	// Lays out and repaints so the new chart panel is shown without waiting for a resize.
	doLayout();
	invalidate();
	repaint();
    }
    
    private void fillSeries(String mxtype, AtomicReference< String[] > seriesNames, AtomicReference< Color[] > seriesColors,
	AtomicReference< double[][] > xSeriesData, AtomicReference< double[][] > ySeriesData, boolean useDSign) {
	// One single series
	seriesNames.set(new String[] { (String) typeRenderer.getMapping().get(mxtype) });
	seriesColors.set(new Color[] { MeasurementUtils.mapMeasurementTypeToChartColor(mxtype, Color.BLACK) });
	AtomicReference< double[] > xData = new AtomicReference<>(new double[0]);
	AtomicReference< double[] > yData = new AtomicReference<>(new double[0]);
	Object[][] data = tablePanel.getAllRows();
	AtomicReference< Date > earliest = new AtomicReference<>(findEarliestDate());
	// Rows stay in table order, which is MXID descending, so points are appended newest first.
	Arrays.stream(data).filter(e -> mxtype.equals(e[tablePanel.getColumnIndex("MXTYPE")])).forEach(e -> {
	    try {
		// Extract data
		Object MXDATA = e[tablePanel.getColumnIndex("MXDATA")];
		Object MXCREATED = e[tablePanel.getColumnIndex("MXCREATED")];
		Object MXSTEP = e[tablePanel.getColumnIndex("MXSTEP")];
		// Rows lacking data, time or step are skipped; parse or cast failures are logged and
		// skipped too.
		if (MXDATA == null || MXCREATED == null || MXSTEP == null)
		    return; // continue
		// Add to x/y
		double dataValue = new BigDecimal(String.valueOf(MXDATA).replaceAll("([,])", ".")).doubleValue();
		Timestamp created = (Timestamp) MXCREATED;
		Date createdDate = new Date(created.getTime());
		if (useDSign && String.valueOf(MXSTEP).equals("D"))
		    dataValue *= -1;
		double minutes = DateUtils.minutesBetween(earliest.get(), createdDate);
		xData.set((double[]) ArrayUtils.append(xData.get(), minutes));
		yData.set((double[]) ArrayUtils.append(yData.get(), dataValue));
	    } catch (Exception x) {
		// Log and continue
		BattmanApplication.logException(x);
	    }
	});
	// Anything in there?
	if (yData.get().length == 0) {
	    xData.set(new double[] { 0.0D });
	    yData.set(new double[] { 0.0D });
	}
	xSeriesData.set(new double[][] { xData.get() });
	ySeriesData.set(new double[][] { yData.get() });
    }
    
    // Walks the rows in reverse table order (MXID ascending), keeps CCAP rows with step C and DCAP
    // rows with step D, and starts a new series each time the step changes. Steps C, C, D, D, C
    // give three series: Charge (1), Discharge (1), Charge (2), each numbered by its own counter.
    private void fillCountSeries(AtomicReference< String[] > seriesNames, AtomicReference< Color[] > seriesColors,
	AtomicReference< double[][] > xSeriesData, AtomicReference< double[][] > ySeriesData, boolean useDSign) {
	// Empty series
	seriesNames.set(new String[0]);
	seriesColors.set(new Color[0]);
	xSeriesData.set(new double[0][0]);
	ySeriesData.set(new double[0][0]);
	// Find CCAP/DCAP rows, but ...
	// ... rows for CCAP must have step C, same for DCAP with D, otherwise skip
	AtomicInteger countCAP = new AtomicInteger(0);
	AtomicInteger countDAP = new AtomicInteger(0);
	AtomicReference< String > gatheringType = new AtomicReference<>();
	Object[][] data = tablePanel.getAllRows();
	Predicate< Object[] > stepFilter = e -> {
	    Object MXTYPE = e[tablePanel.getColumnIndex("MXTYPE")];
	    Object MXSTEP = e[tablePanel.getColumnIndex("MXSTEP")];
	    if ("CCAP".equals(MXTYPE) && !"C".equals(MXSTEP))
		return false; // skipping
	    if ("DCAP".equals(MXTYPE) && !"D".equals(MXSTEP))
		return false; // skipping
	    return "CCAP".equals(MXTYPE) || "DCAP".equals(MXTYPE);
	};
	AtomicReference< Date > earliest = new AtomicReference<>(findEarliestDate());
	AtomicReference< double[] > xData = new AtomicReference<>(new double[0]);
	AtomicReference< double[] > yData = new AtomicReference<>(new double[0]);
	// Reverses the MXID-descending table order so each run is built in ascending MXID order.
	IntStream.range(0, data.length).mapToObj(i -> data[data.length - 1 - i]) // REVERSE
	    .filter(stepFilter).forEach(e -> {
		try {
		    // Extract data
		    Object MXDATA = e[tablePanel.getColumnIndex("MXDATA")];
		    Object MXCREATED = e[tablePanel.getColumnIndex("MXCREATED")];
		    Object MXSTEP = e[tablePanel.getColumnIndex("MXSTEP")];
		    if (MXDATA == null || MXCREATED == null || MXSTEP == null)
			return; // continue
		    // First series ever?
		    boolean started = false, finished = false;
		    // The first kept row opens the first series; nothing has to be closed yet.
		    if (gatheringType.get() == null) {
			gatheringType.set(String.valueOf(MXSTEP));
			if ("C".equals(MXSTEP))
			    countCAP.set(countCAP.get() + 1);
			else if ("D".equals(MXSTEP))
			    countDAP.set(countDAP.get() + 1);
			started = true;
		    } else if (!gatheringType.get().equals(String.valueOf(MXSTEP))) {
			gatheringType.set(String.valueOf(MXSTEP));
			if ("C".equals(MXSTEP))
			    countCAP.set(countCAP.get() + 1);
			else if ("D".equals(MXSTEP))
			    countDAP.set(countDAP.get() + 1);
			started = true;
			finished = true;
		    }
		    // Stores the points of the series just closed, or a single (0,0) point if it had none,
		    // before the buffers are reset below.
		    if (finished) {
			// Anything in there?
			if (yData.get().length == 0) {
			    xData.set(new double[] { 0.0D });
			    yData.set(new double[] { 0.0D });
			}
			xSeriesData.set((double[][]) ArrayUtils.append(xSeriesData.get(), xData.get()));
			ySeriesData.set((double[][]) ArrayUtils.append(ySeriesData.get(), yData.get()));
		    }
		    // Adds the name and color of the new series and clears the point buffers; the row
		    // itself is then added to this new series.
		    if (started) {
			String MXTYPE = "CCAP";
			int count = countCAP.get();
			if ("D".equals(gatheringType.get())) {
			    MXTYPE = "DCAP";
			    count = countDAP.get();
			}
			// Label plus counter, e.g. the second discharge run is labeled with the DCAP text
			// followed by " (2)".
			String seriesName = (String) typeRenderer.getMapping().get(MXTYPE) + " (" + count + ")";
			seriesNames.set((String[]) ArrayUtils.append(seriesNames.get(), seriesName));
			seriesColors.set((Color[]) ArrayUtils.append(seriesColors.get(), MeasurementUtils
			    .mapMeasurementTypeToChartColor(MXTYPE, Color.BLACK)));
			xData.set(new double[0]);
			yData.set(new double[0]);
		    }
		    // Add to x/y
		    double dataValue = new BigDecimal(String.valueOf(MXDATA).replaceAll("([,])", ".")).doubleValue();
		    Timestamp created = (Timestamp) MXCREATED;
		    Date createdDate = new Date(created.getTime());
		    if (useDSign && String.valueOf(MXSTEP).equals("D"))
			dataValue *= -1;
		    double minutes = DateUtils.minutesBetween(earliest.get(), createdDate);
		    xData.set((double[]) ArrayUtils.append(xData.get(), minutes));
		    yData.set((double[]) ArrayUtils.append(yData.get(), dataValue));
		} catch (Exception x) {
		    // Log and continue
		    BattmanApplication.logException(x);
		}
	    });
	// Anything in there?
	if (yData.get().length == 0) {
	    xData.set(new double[] { 0.0D });
	    yData.set(new double[] { 0.0D });
	}
	xSeriesData.set((double[][]) ArrayUtils.append(xSeriesData.get(), xData.get()));
	ySeriesData.set((double[][]) ArrayUtils.append(ySeriesData.get(), yData.get()));
    }
    
    // Returns the smallest MXCREATED over all table rows, or null when there are none; rows whose
    // value cannot be cast are skipped.
    private Date findEarliestDate() {
	Object[][] data = tablePanel.getAllRows();
	AtomicReference< Date > earliest = new AtomicReference<>();
	Arrays.stream(data).forEach(e -> {
	    try {
		Object MXCREATED = e[tablePanel.getColumnIndex("MXCREATED")];
		if (MXCREATED != null) {
		    Timestamp created = (Timestamp) MXCREATED;
		    Date createdDate = new Date(created.getTime());
		    if (earliest.get() == null)
			earliest.set(createdDate);
		    else if (createdDate.before(earliest.get()))
			earliest.set(createdDate);
		}
	    } catch (Exception x) {
		// Ignored, skip this
	    }
	});
	return earliest.get();
    }
    
    // Returns the rows whose MXCREATED is exactly fromDate, to the millisecond; an empty array
    // when none match.
    private Object[][] findRowsByDate(Date fromDate) {
	Object[][] data = tablePanel.getAllRows();
	AtomicReference< Date > date = new AtomicReference<>();
	return Arrays.stream(data).filter(e -> {
	    Object MXCREATED = e[tablePanel.getColumnIndex("MXCREATED")];
	    if (MXCREATED != null) {
		Timestamp created = (Timestamp) MXCREATED;
		Date createdDate = new Date(created.getTime());
		return createdDate.equals(fromDate);
	    }
	    return false;
	}).collect(Collectors.toList()).toArray(new Object[0][0]);
    }
    
    /**
     * Changes the row state of the selected dataset(s).
     */
    protected void changeRowState(char MXROWSTATE) {
	// Sets the row state of the selected datasets in one transaction, stamping MXCHANGED and
	// MXCHUSER and logging through logUpdate; on success the table reloads. Selected IDs 12 and 15
	// give "where MXID in (12,15)"; an ID that cannot be read as a number becomes -1.
	Connection connection = null;
	try {
	    connection = connector.getConnectionFromPool();
	} catch (Exception x) {
	    // Ignored
	}
	boolean worked = false;
	boolean isInTransaction = false;
	int rows = 0;
	
	// START TRANSACTION
	try {
	    // When the transaction cannot start, the error is logged and the method returns without
	    // any status message.
	    isInTransaction = DBUtils.startTransaction(connection);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    DBUtils.releaseConnectionFromPool(connector, connection);
	    return;
	}
	
	// Get log processor
	BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
	ChangelogUpdateProcessor logProcessor = dbManager::logUpdate;
	try {
	    // Get selected rows, find keys, assemble update
	    SeparatedList idList = new SeparatedList(",");
	    Object[][] selectedData = tablePanel.getSelectedRows();
	    rows = selectedData.length;
	    for (Object[] row : selectedData)
		idList.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("MXID")], -1)));
	    String constraints = "where MXID in (" + idList + ")";
	    String schema = connector.getTableSchema("MXDATA");
	    worked = DBUtils.updateRowState(connection, connector, schema, "MXDATA", "MXROWSTATE", MXROWSTATE, constraints,
		"MXCHANGED", new Date(), "MXCHUSER", dbManager.getSessionUserLogin(connector), logProcessor);
	} catch (Exception e) {
	    // Ignored
	}
	
	// FINISH/ABORT TRANSACTION
	try {
	    DBUtils.finishTransaction(connection, worked, isInTransaction);
	} catch (Exception e) {
	    worked = false;
	}
	
	// RELEASE CONNECTION
	DBUtils.releaseConnectionFromPool(connector, connection);
	
	if (worked) {
	    // %count% is the number of selected rows, not the number of rows the database changed.
	    String message = BattmanApplication.getTextReplaced(this.getClass(), "SUCCESS_CHANGE", new String[] { "(%count%)" }, new String[] { String
		.valueOf(rows) });
	    progressListener.showTimedMessage(message, StatusLevel.NORMAL, 5000);
	    refreshData();
	} else {
	    String message = BattmanApplication.getText(this.getClass(), "ERROR_CHANGE");
	    progressListener.showMessage(message, StatusLevel.ERROR);
	}
    }
    
    // When connected, brings the table online, clears it and starts a reload, returning its
    // worker; offline it clears the table and returns null. GUIUnitScrollRestore (true by default)
    // is passed to reload.
    protected BackgroundWorker refreshData() {
	BackgroundWorker backgroundWorker;
	if (connector.isConnected()) {
	    if (!tablePanel.isOnline())
		tablePanel.goOnline();
	    tablePanel.clearData();
	    boolean scrollDown = (Boolean) GlobalProperties.get("GUIUnitScrollRestore", true);
	    backgroundWorker = tablePanel.reload(scrollDown);
	    // In mode 4 a helper thread waits for the load and then disables the table on the event
	    // thread, because the reload would otherwise leave it enabled.
	    if (backgroundWorker != null && mode == 4)
		new Thread(() -> {
		    backgroundWorker.join();
		    SwingUtilities.invokeLater(() -> tablePanel.setEnabled(false));
		}, "[battman] Measurements Refresher").start();
	} else {
	    if (tablePanel.isOnline())
		tablePanel.goOffline();
	    tablePanel.clearData();
	    backgroundWorker = null;
	}
	return backgroundWorker;
    }
    
    // Reads MXID from each selected row through the COLUMNS names and collects the int values; an
    // empty selection gives an empty array.
    protected int[] getSelectedIds() {
	// Create array of selected IDs
	Object[][] selectedData = tablePanel.getSelectedRows();
	int[] MXIDs = new int[0];
	for (Object[] row : selectedData) {
	    HashMap mapRow = TableUtils.toRowMap(row, COLUMNS);
	    MXIDs = (int[]) ArrayUtils.append(MXIDs, ((BigDecimal) mapRow.get("MXID")).intValue());
	}
	return MXIDs;
    }
    
    // Deletes the selected trashed datasets for good after confirmation. The enabled check repeats
    // the rule for the Delete button, because the Delete key reaches this method even when that
    // button is disabled.
    protected void deleteSelected() {
	if (!tablePanel.getActionBar().getActionButton("Delete").isEnabled())
	    return;
	
	// Ask user if he wants to remove the dataset permanently
	ChoiceDialog choiceDialog = ChoiceDialog.createWarningDialog(this);
	choiceDialog.setMessageText(BattmanApplication.getText(this.getClass(), "ASK_DELETE"));
	choiceDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
	BattmanApplication.getInstance().attachMenu((JDialog) choiceDialog);
	choiceDialog.setSize(new Dimension(440, 220));
	choiceDialog.setHelpID(GlobalProperties.getString("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
	// Buttons in order: Delete (result 0), Keep (the default) and a cancel button; only result 0
	// goes on to delete.
	choiceDialog.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
	choiceDialog.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
	choiceDialog.addButton(2).setName("BUTTON_CANCEL");
	choiceDialog.setDefaultButton(1);
	String windowID = "DeleteMXDATADialog";
	// The dialog is registered as a unit only while it is open.
	BattmanApplication.registerUnit(windowID, choiceDialog);
	int result = choiceDialog.execute();
	BattmanApplication.removeUnit(windowID);
	if (result != 0)
	    return;
	
	Connection connection = null;
	try {
	    connection = connector.getConnectionFromPool();
	} catch (Exception x) {
	    // Ignored
	}
	ResultSet resultSet = null;
	boolean worked = true, isInTransaction = false;
	int selectedRows = 0;
	
	// START TRANSACTION
	try {
	    isInTransaction = DBUtils.startTransaction(connection);
	} catch (Exception e) {
	    BattmanApplication.logException(e);
	    DBUtils.releaseConnectionFromPool(connector, connection);
	    return;
	}
	
	// Get log processor
	ChangelogDeleteProcessor logProcessor = BattmanApplication.getInstance().getDatabaseManager()::logDelete;
	try {
	    SeparatedList idList = new SeparatedList(",");
	    
	    // Get selected rows, find keys, assemble update
	    Object[][] selectedData = tablePanel.getSelectedRows();
	    selectedRows = selectedData.length;
	    for (Object[] row : selectedData)
		idList.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("MXID")], -1)));
	    
	    // Create an updatable resultset for deleting
	    resultSet = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(this.getClass(), "SELECT_FOR_DELETE", connector,
		true).replaceAll("(%mxids%)", idList.toString()), ResultSet.CONCUR_UPDATABLE);
	    
	    // Get rows and delete them
	    while (resultSet.next()) {
		int MXID = resultSet.getInt("MXID");
		JDBCConfiguration oldDataset = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
		resultSet.deleteRow();
		logProcessor.createDELETEChangelog(connector, "MXDATA", oldDataset, MXID);
	    }
	    DBUtils.closeRSAndStatement(resultSet);
	} catch (Exception e) {
	    // Any failure rolls back every delete made in this call.
	    worked = false;
	}
	
	// FINISH/ABORT TRANSACTION
	try {
	    DBUtils.finishTransaction(connection, worked, isInTransaction);
	} catch (Exception e) {
	    worked = false;
	}
	
	// RELEASE CONNECTION
	DBUtils.releaseConnectionFromPool(connector, connection);
	
	if (worked) {
	    String message = BattmanApplication.getTextReplaced(this.getClass(), "SUCCESS_DELETED", new String[] { "(%count%)" }, new String[] { String
		.valueOf(selectedRows) });
	    progressListener.showTimedMessage(message, StatusLevel.NORMAL, 5000);
	    refreshData();
	} else {
	    String message = BattmanApplication.getText(this.getClass(), "ERROR_DELETED");
	    progressListener.showMessage(message, StatusLevel.ERROR);
	}
    }
    
    // Prints the datasets table with the saved printing options. The subtitle states the visible
    // range, e.g. "Items 1...100 of 250", with from forced to 0 when the total is 0, followed by
    // the search text or, when no search is active, the filter text.
    private void printReport(String actionCommand) {
	BattmanApplication app = BattmanApplication.getInstance();
	ApplicationSettings settings = app.getSettings();
	PrintingManager printingManager = app.getPrintingManager();
	DeployInfo deployInfo = app.getDeployInfo();
	BattManDatabaseManager databaseManager = BattmanApplication.getInstance().getDatabaseManager();

	// Apply settings
	int orientation = actionCommand.equals("printPortrait") ? 1 : 2;
	boolean previewRequired = PrintingUnit.getShowPreview("OptionsPrinting", settings.getPrintingSettings(), true);
	boolean pdfRequired = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getPrintingSettings(), true);
	float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getPrintingSettings(), 100));
	// Page size
	String pageItemName = deployInfo.getProductName();
	int pageSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getPrintingSettings(), 6);
	// Title
	String title = BattmanApplication.getTextReplaced(MeasurementPanel.class, "PRINT_TITLE", new String[] { "(%mxseries%)" },
	    new String[] { measurementSeries });
	// Subtitle
	String total = String.valueOf(this.tablePanel.getPager().getTotalCount());
	String from = String.valueOf(total.equals("0") ? 0 : this.tablePanel.getPager().getFirstIndex());
	String to = String.valueOf(this.tablePanel.getPager().getLastIndex());
	String subtitle = BattmanApplication.getTextReplaced(MeasurementPanel.class, "PRINT_ITEMS", new String[] { "(%from%)", "(%to%)",
	    "(%total%)" }, new String[] { from, to, total });
	if (this.tablePanel.isSearching()) {
	    subtitle += " (" + BattmanApplication.getText(MeasurementPanel.class, "PRINT_SEARCH");
	    subtitle += " \"" + this.tablePanel.getSearchText() + "\")";
	} else if (this.tablePanel.isFiltering())
	    // Filter?
	    subtitle += " (" + BattmanApplication.getText(MeasurementPanel.class, "PRINT_FILTER") + " \"" + this.tablePanel.getFilterText() + "\")";
	// User
	String user = databaseManager.getSessionUserLogin(this.connector);
	// Copyright
	String copyright = deployInfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
	// Logo
	BufferedImage logo = BalloonTips.toBufferedImage(ResourceCache.getIcon(MainWindow.batteryIconUrl.toString()));
	// Note
	String note = deployInfo.getPrintNote();
	ReportData printData = TableReports.createReport(this.tablePanel, (byte) orientation, scale, pageItemName, pageSize, title, subtitle, user, logo,
		copyright, note, true, false, null, null, null, 3, null, null, true);
	
	// Printer (as assigned in default options)
	boolean selectPrinter = false;
	PrintService service = null;
	String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getPrintingSettings(), "");
	// The named default printer is used only if it is found available; otherwise service stays
	// null and processAuto receives no preset printer.
	if (printerName != null && !printerName.trim().isEmpty())
	    selectPrinter = PrintingManager.isPrinterAvailable(printerName, true);
	if (printerName != null && selectPrinter)
	    service = PrintingManager.findPrinter(printerName);
    
	
	printingManager.processAuto(false, service, app.getMainWindow(), app.getMainWindow()
	    .getDockingManager(), printData, previewRequired, pdfRequired);
    }
    
    // Prints the current chart as an image titled with the localized name of the selected chart
    // type; with no chart drawn yet it does nothing. The printer from DefaultPrinter is passed
    // only when it is available.
    private void printChart() {
	// Image for printing
	if (chart == null)
	    return;
	String typeTitle = chartButtonGroup.getSelection().getActionCommand().replace("toggleButton_", "");
	String printTitle = (String) typeRenderer.getMapping().get(typeTitle);
	BufferedImage image = ChartUtils.toImage(chart);
	
	// Apply immediately to given printer?
	PrintService service = (PrintService) GlobalProperties.get("DefaultPrinter", null);
	boolean applyDefaultPrinter = false;
	if (service != null)
	    applyDefaultPrinter = PrintingManager.isPrinterAvailable(service.getName(), true);
	DialogUtils.printScreenShot(image, printTitle, applyDefaultPrinter ? service : null);
    }
    
    /**
     * Builds the components of the form.
     */
    private void initComponents() {
	// Creates and lays out all components; activate calls it once at runtime.
	tabbedPane = new JTabbedPane();
	measurementScrollPane = new JScrollPane();
	measurementPanel = new JPanel();
	labelMXSERIES_I18N = new JLabel();
	seriesField = new JTextField();
	labelMXMYID_I18N = new JLabel();
	batteryPanel = new JPanel();
	batteryComboBox = new JComboBox();
	batteryToolBar = new JToolBar();
	buttonAddBatt_I18N = new JButton();
	buttonEditBatt_I18N = new JButton();
	buttonViewBatt_I18N = new JButton();
	buttonCopyBatt_I18N = new JButton();
	labelDevice_I18N = new JLabel();
	JPanel deviceDummyPanel = new JPanel();
	deviceComboBox = new JComboBox();
	labelMXDVTYPE_I18N = new JLabel();
	typePanel = new JPanel();
	typeComboBox = new JComboBox();
	labelMXROWSTATE_I18N = new JLabel();
	rowStateComboBox = new JComboBox();
	labelMXCHANGED_I18N = new JLabel();
	changedTimestamp = new TimestampPanel();
	labelMXCREATED_I18N = new JLabel();
	createdTimestamp = new TimestampPanel();
	datasetsPanel = new JPanel();
	tablePanel = new TablePanel();
	chartsPanel = new JPanel();
	bottomPanel = new JPanel();
	chooserPanel = new JPanel();
	chooserToggle = new JToggleButton();
	printPanel = new JPanel();
	buttonPrint_I18N = new JButton();
	chartButtonGroup = new ButtonGroup();

	//======== this ========
	setBorder(null);
	setName("this");
	setLayout(new BorderLayout());

	//======== tabbedPane ========
	{
	    tabbedPane.setName("tabbedPane");

	    //======== measurementScrollPane ========
	    {
		measurementScrollPane.setViewportBorder(null);
		measurementScrollPane.setBorder(null);
		measurementScrollPane.setName("scrollPaneMeasurement");

		//======== measurementPanel ========
		{
		    measurementPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		    measurementPanel.setAutoscrolls(true);
		    measurementPanel.setName("panelMeasurement");
		    // Rows 0, 2, 3, 4, 6, 7 and 8 hold series, battery, device, type, status, changed and
		    // created; rows 1 and 5 are spacers of 5 and 10 pixels.
		    measurementPanel.setLayout(new TableLayout(new double[][] {
			//columns
			{ TableLayout.PREFERRED, TableLayout.FILL },
			//rows
			{ 20, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, 20 } }));
		    ((TableLayout) measurementPanel.getLayout()).setHGap(5);
		    ((TableLayout) measurementPanel.getLayout()).setVGap(5);

		    //---- labelMXSERIES_I18N ----
		    labelMXSERIES_I18N.setText("Series:");
		    labelMXSERIES_I18N.setName("labelMXSERIES_I18N");
		    measurementPanel.add(labelMXSERIES_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));

		    //---- seriesField ----
		    seriesField.setFont(new Font("Tahoma", Font.BOLD, 13));
		    seriesField.setColumns(28);
		    // The series field is display only; activate and loadCurrentRow set its text.
		    seriesField.setEditable(false);
		    seriesField.setEnabled(false);
		    seriesField.setName("fieldMXSERIES");
		    measurementPanel.add(seriesField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

		    //---- labelMXMYID_I18N ----
		    labelMXMYID_I18N.setText("My Battery:");
		    labelMXMYID_I18N.setLabelFor(batteryComboBox);
		    labelMXMYID_I18N.setName("labelMXMYID_I18N");
		    measurementPanel.add(labelMXMYID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		    //======== batteryPanel ========
		    {
			batteryPanel.setName("panel2");
			batteryPanel.setLayout(new TableLayout(new double[][] {
			    //columns
			    { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
			    //rows
			    { TableLayout.PREFERRED } }));
			((TableLayout) batteryPanel.getLayout()).setHGap(5);
			((TableLayout) batteryPanel.getLayout()).setVGap(5);

			//---- batteryComboBox ----
			batteryComboBox.setName("comboBox_MXMYID");
			batteryPanel.add(batteryComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

			//======== batteryToolBar ========
			{
			    batteryToolBar.setFloatable(false);
			    batteryToolBar.setName("toolBar");

			    //---- buttonAddBatt_I18N ----
			    buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
			    buttonAddBatt_I18N.setToolTipText("Add new battery");
			    buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
			    batteryToolBar.add(buttonAddBatt_I18N);

			    //---- buttonEditBatt_I18N ----
			    buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
			    buttonEditBatt_I18N.setToolTipText("Edit the selected battery");
			    buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
			    batteryToolBar.add(buttonEditBatt_I18N);

			    //---- buttonViewBatt_I18N ----
			    buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
			    buttonViewBatt_I18N.setToolTipText("View the selected battery (read-only)");
			    buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
			    batteryToolBar.add(buttonViewBatt_I18N);

			    //---- buttonCopyBatt_I18N ----
			    buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
			    buttonCopyBatt_I18N.setToolTipText("Copy the selected battery");
			    buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
			    batteryToolBar.add(buttonCopyBatt_I18N);
			}
			batteryPanel.add(batteryToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
		    }
		    measurementPanel.add(batteryPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

		    //---- labelDevice_I18N ----
		    labelDevice_I18N.setText("Device:");
		    labelDevice_I18N.setLabelFor(deviceComboBox);
		    labelDevice_I18N.setName("labelDevice_I18N");
		    measurementPanel.add(labelDevice_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		    //======== deviceDummyPanel ========
		    {
			deviceDummyPanel.setName("panel1");
			deviceDummyPanel.setLayout(new TableLayout(new double[][] {
			    //columns
			    { TableLayout.PREFERRED, TableLayout.PREFERRED },
			    //rows
			    { TableLayout.PREFERRED } }));
			((TableLayout) deviceDummyPanel.getLayout()).setHGap(10);
			((TableLayout) deviceDummyPanel.getLayout()).setVGap(5);

			//---- deviceComboBox ----
			deviceComboBox.setName("comboBoxMXDVID");
			deviceDummyPanel.add(deviceComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
		    }
		    measurementPanel.add(deviceDummyPanel, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

		    //---- labelMXDVTYPE_I18N ----
		    labelMXDVTYPE_I18N.setText("Type:");
		    labelMXDVTYPE_I18N.setLabelFor(typeComboBox);
		    labelMXDVTYPE_I18N.setName("labelMXDVTYPE_I18N");
		    measurementPanel.add(labelMXDVTYPE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		    //======== typePanel ========
		    {
			typePanel.setName("panel6");
			typePanel.setLayout(new TableLayout(new double[][] {
			    //columns
			    { TableLayout.PREFERRED, TableLayout.FILL },
			    //rows
			    { TableLayout.PREFERRED } }));
			((TableLayout) typePanel.getLayout()).setHGap(5);
			((TableLayout) typePanel.getLayout()).setVGap(5);

			//---- typeComboBox ----
			typeComboBox.setName("comboBox_MXDVTYPE");
			typePanel.add(typeComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
		    }
		    measurementPanel.add(typePanel, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

		    //---- labelMXROWSTATE_I18N ----
		    labelMXROWSTATE_I18N.setText("Status:");
		    labelMXROWSTATE_I18N.setLabelFor(rowStateComboBox);
		    labelMXROWSTATE_I18N.setName("labelMXROWSTATE_I18N");
		    measurementPanel.add(labelMXROWSTATE_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

		    //---- rowStateComboBox ----
		    rowStateComboBox.setEnabled(false);
		    rowStateComboBox.setName("comboBox_MXROWSTATE");
		    measurementPanel.add(rowStateComboBox, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.LEFT, TableLayout.FULL));

		    //---- labelMXCHANGED_I18N ----
		    labelMXCHANGED_I18N.setText("Changed:");
		    labelMXCHANGED_I18N.setLabelFor(changedTimestamp);
		    labelMXCHANGED_I18N.setName("labelMXCHANGED_I18N");
		    measurementPanel.add(labelMXCHANGED_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

		    //---- changedTimestamp ----
		    changedTimestamp.setName("timestampPanelChanged");
		    measurementPanel.add(changedTimestamp, new TableLayoutConstraints(1, 7, 1, 7, TableLayout.LEFT, TableLayout.CENTER));

		    //---- labelMXCREATED_I18N ----
		    labelMXCREATED_I18N.setText("Created:");
		    labelMXCREATED_I18N.setVerticalAlignment(SwingConstants.TOP);
		    labelMXCREATED_I18N.setLabelFor(createdTimestamp);
		    labelMXCREATED_I18N.setName("labelMXCREATED_I18N");
		    measurementPanel.add(labelMXCREATED_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayout.FULL, TableLayout.FULL));

		    //---- createdTimestamp ----
		    createdTimestamp.setName("timestampPanelCreated");
		    measurementPanel.add(createdTimestamp, new TableLayoutConstraints(1, 8, 1, 8, TableLayout.LEFT, TableLayout.CENTER));
		}
		measurementScrollPane.setViewportView(measurementPanel);
	    }
	    // The three tabs go in at indices 0, 1 and 2, which activate and createState address by
	    // number.
	    tabbedPane.addTab("Measurement", measurementScrollPane);

	    //======== datasetsPanel ========
	    {
		datasetsPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		datasetsPanel.setAutoscrolls(true);
		datasetsPanel.setName("panelDatasets");
		datasetsPanel.setLayout(new TableLayout(new double[][] {
		    //columns
		    { TableLayout.FILL },
		    //rows
		    { TableLayout.FILL } }));

		//======== tablePanel ========
		{
		    tablePanel.setPreferredSize(new Dimension(1340, 350));
		    tablePanel.setName("tablePanelDatasets");
		}
		datasetsPanel.add(tablePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
	    }
	    tabbedPane.addTab("Datasets", datasetsPanel);

	    //======== chartsPanel ========
	    {
		chartsPanel.setName("panelCharts");
		chartsPanel.setLayout(new BorderLayout());

		//======== bottomPanel ========
		{
		    bottomPanel.setName("panelBottom");
		    bottomPanel.setLayout(new BorderLayout());

		    //======== chooserPanel ========
		    {
			chooserPanel.setName("panelChooser");
			chooserPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

			//---- chooserToggle ----
			chooserToggle.setText("text");
			chooserToggle.setName("toggleButton");
			chooserPanel.add(chooserToggle);
		    }
		    bottomPanel.add(chooserPanel, BorderLayout.CENTER);

		    //======== printPanel ========
		    {
			printPanel.setName("panelPrint");
			printPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

			//---- buttonPrint_I18N ----
			buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_16.png")));
			buttonPrint_I18N.setToolTipText("Print the selected chart...");
			buttonPrint_I18N.setName("buttonPrint_I18N");
			printPanel.add(buttonPrint_I18N);
		    }
		    bottomPanel.add(printPanel, BorderLayout.EAST);
		}
		chartsPanel.add(bottomPanel, BorderLayout.SOUTH);
	    }
	    tabbedPane.addTab("Charts", chartsPanel);
	}
	add(tabbedPane, BorderLayout.CENTER);
	chartButtonGroup.add(chooserToggle);
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
	// Every event is handled later on the event thread. Sources are checked first (battery
	// buttons), then table commands, the chart print button, print commands, table buttons, and
	// last the "toggleButton_" prefix that selects a chart.
	SwingUtilities.invokeLater(() -> {
	    Object source = actionEvent.getSource();
	    String actionCommand = actionEvent.getActionCommand();
	    int mxmyid = -1;
	    try {
		mxmyid = Integer.parseInt(String.valueOf(((BatteryItem) batteryComboBox.getSelectedItem()).getValue()));
	    } catch (Exception x) {
		// Ignored
	    }
	    if (source == buttonAddBatt_I18N) {
		// After the battery dialog returns, the combo is refilled and the battery whose MYID is in
		// the last returned preset is selected; an empty result or a missing MYID leaves the combo
		// as it was.
		Vector presets = BatteryUtils.editMyBatteryDatasets(new String[] { "-1" }, 1, null);
		if (presets != null && !presets.isEmpty())
		    try {
			int MYID = Integer.parseInt(((Properties) presets.elementAt(presets.size() - 1)).getProperty("MYID"));
			BatteryUtils.populateWithMyBatteries(connector, batteryComboBox, String.valueOf(MYID), false);
		    } catch (Exception x) {
			// Ignored
		    }
	    } else if (source == buttonEditBatt_I18N) {
		Vector presets = BatteryUtils.editMyBatteryDatasets(new String[] { String.valueOf(mxmyid) }, 2, null);
		if (presets != null && !presets.isEmpty())
		    try {
			int MYID = Integer.parseInt(((Properties) presets.elementAt(presets.size() - 1)).getProperty("MYID"));
			BatteryUtils.populateWithMyBatteries(connector, batteryComboBox, String.valueOf(MYID), false);
		    } catch (Exception x) {
			// Ignored
		    }
	    } else if (source == buttonViewBatt_I18N)
		BatteryUtils.editMyBatteryDatasets(new String[] { String.valueOf(mxmyid) }, 4, null);
	    else if (source == buttonCopyBatt_I18N) {
		Vector presets = BatteryUtils.editMyBatteryDatasets(new String[] { String.valueOf(mxmyid) }, 3, null);
		if (presets != null && !presets.isEmpty())
		    try {
			int MYID = Integer.parseInt(((Properties) presets.elementAt(presets.size() - 1)).getProperty("MYID"));
			BatteryUtils.populateWithMyBatteries(connector, batteryComboBox, String.valueOf(MYID), false);
		    } catch (Exception x) {
			// Ignored
		    }
	    } else if (actionCommand.equals("Active"))
		changeRowState('A');
	    else if (actionCommand.equals("Inactive"))
		changeRowState('I');
	    else if (actionCommand.equals("Trash"))
		changeRowState('D');
	    else if (actionCommand.equals("Delete"))
		deleteSelected();
	    else if (source == buttonPrint_I18N)
		printChart();
	    else if (actionCommand.equals("printPortrait") || actionCommand.equals("printLandscape"))
		printReport(actionCommand);
	    else if (source == tablePanel.getRefreshButton())
		refreshData();
	    else if (source == tablePanel.getFilterButton())
		try {
		    this.filterConstraints = (String) ((BatteryItem) tablePanel.getFilterComboBox().getSelectedItem()).getValue();
		} catch (Exception x) {
		    // Ignored
		}
	    else if (source == tablePanel.getClearFilterButton())
		this.filterConstraints = null;
	    else if (actionCommand.startsWith("toggleButton_"))
		showChart(actionCommand.replace("toggleButton_", ""), ((JToggleButton) source).getName());
	});
    }
    
}
