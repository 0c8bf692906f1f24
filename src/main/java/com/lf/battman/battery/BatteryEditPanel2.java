package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.battman.db.util.LocationUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.docking.db.renderer.LifecyclePhaseRenderer;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CoreResources;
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
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentSelector;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.field.DateField;
import com.lf.commons.gui.field.HistoryField;
import com.lf.commons.gui.form.EditUnit;
import com.lf.commons.gui.form.FormDisplay;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.input.NumberFilter;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.table.CellEditHandler;
import com.lf.commons.gui.table.EditableCell;
import com.lf.commons.gui.table.HighlightRenderer;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleSettings;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ExtensionFileFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.table.ActionEnabler;
import com.lf.commons.table.ActionMenu;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.FieldFormatter;
import com.lf.commons.table.MenuAction;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.TableDataModel;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.model.DatabaseTableModel;
import com.lf.commons.table.renderer.DateRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.table.renderer.TextRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Each statement is fetched by id through BattmanApplication.getDatabaseValue and its placeholders
 * are filled in code: %rowstates% with the lifecycle table's row-state constraint, %limyid% with
 * batteryId, and %liids% with a comma-separated list of the selected LIIDs.
 */
@SQL({
	// Counts the phases of one battery under the current row-state filter; the DatabaseTableModel
	// pairs it with DATA_QUERY to size the table.
	@SQL.Statement(id="COUNT_QUERY"
			, value="select count(*) from %LIFECYCLE% " + 
					        "where LIMYID = %limyid% and LIROWSTATE in %rowstates%"
			, rpatterns="%LIFECYCLE%,%rowstates%,%limyid%"
			, rvalues="BATTMANDATA.LIFECYCLE,\"('A', 'I', 'D')\",42"
			, replace=true
			),
	@SQL.Statement(id="DATA_QUERY"
			, value="select LIID,LIROWSTATE,LIPHASE,LONAME,LIBEGIN,LICOMMENT, " +
					        "LICREATED,LICRUSER,LICHANGED,LICHUSER,LOID,LOROWSTATE " +
				    "from %LIFECYCLE% left outer join %LOCATION% " +
							"on LOID = LILOID and LOROWSTATE in ('A', 'I') " +
				    "where LIMYID = %limyid% and LIROWSTATE in %rowstates% order by LIBEGIN, LIID asc"
			, rpatterns="%LIFECYCLE%,%LOCATION%,%limyid%,%rowstates%"
			, rvalues="BATTMANDATA.LIFECYCLE,BATTMANDATA.LOCATION,42,\"('A', 'I', 'D')\""
			, replace=true
			),
	@SQL.Statement(id="SELECT_FOR_DELETE", value="select %LIFECYCLE%.* from %LIFECYCLE% where LIID in (%liids%)"
			, concurrency = "CONCUR_UPDATABLE"
			, rpatterns="%LIFECYCLE%,%liids%"
			, rvalues="BATTMANSYS.LIFECYCLE,101"
			, replace=true
			)
})
public class BatteryEditPanel2 extends JPanel
		implements EditUnit, ConfigurableUnit, ActionListener {

	// Both icons are requested from ResourceCache by the URL's string form, so repeated requests
	// share one cached image.
	protected static final URL batteryIconUrl = BatteryEditPanel2.class.getResource("/com/lf/battman/resource/battery_24.png");
	public static final URL recycleIconUrl = BatteryEditPanel2.class.getResource("/com/lf/battman/resource/recycle_24.png");

	/**
	 * Parameter MYID = primary key of a single battery to edit<br>
	 */
	protected static final String myIdParamKey = "PARAM_MYID";
	
	/**
	 * Parameter CONNECTOR = database connector to use for editing<br>
	 */
	protected static final String connectorParamKey = "PARAM_CONNECTOR";

    //photo attributes
    protected byte[] photoBytes = null;

    //lifecycle attributes
    protected static final ColumnDefinition[] lifecycleColumns = {
    	new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LIID"), "LIID", true)
		, new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LIROWSTATE"), "LIROWSTATE", true)
		, new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LIPHASE"), "LIPHASE", true)
		, new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LONAME"), "LONAME", true)
		, new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LIBEGIN"), "LIBEGIN", true)
		, new ColumnDefinition(BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LICOMMENT"), "LICOMMENT", true)
		
		//not shown
		, new ColumnDefinition("", "LICREATED", false)
		, new ColumnDefinition("", "LICRUSER", false)
		, new ColumnDefinition("", "LICHANGED", false)
		, new ColumnDefinition("", "LICHUSER", false)
		, new ColumnDefinition("", "LOID", false)
		, new ColumnDefinition("", "LOROWSTATE", false)
    };
    
    //framework attributes
    //edit mode: 1 = add, 2 = edit, 3 = copy, 4 = view only
    protected int editMode = -1;
    // Primary key of the edited battery as given in the parameters; it may be null only in add
    // mode (1). It is spliced into the lifecycle queries and parsed with Integer.parseInt when a
    // phase editor is opened.
    protected String batteryId = null;
    // Set on each activate; the lifecycle data model is rebuilt whenever the table's model was
    // created for a different connector.
    protected DatabaseConnector connector = null;
    // Pooled connection that carries batteryResults and is also used to insert the initial
    // lifecycle phase; it is returned to the pool in closeResources and finalize.
    protected Connection connection = null;
    // The single battery row, updatable unless the mode is view-only; the cursor is moved by
    // loadDataset and fillComponents and stays on that row for finishLoading and saveDataset.
    protected ResultSet batteryResults = null;
    // Its connection is not stored separately; code that closes it first recovers the connection
    // through getStatement().getConnection().
    protected ResultSet batteryTypeResults = null;  //parameters of the battery type, compared later to find what the user changed
    protected StatusBar statusListener = null;
    // Filled by setActionButton; activate binds okButton to the collected text fields when it is
    // set before the first activation.
    protected JButton okButton = null;
    protected JButton cancelButton = null;
    protected JButton helpButton = null;
    protected JButton resetButton = null;
    protected JButton closeButton = null;
    // Becomes true after the first activate has built and wired the components; later activations
    // skip that setup, and configureUnit does nothing but remember its arguments until it is true.
    protected boolean initialized = false;
    protected Vector componentList = null;  //temporary use: is set from countMatchingComponents() to releaseSelection()
    // Recreated on every loadDataset and bound to the four data panels; loading runs in two stages
    // (fillComponents, finishLoading) and saveDataset writes through it.
    protected ResultSetBinding resultSetBinding = null;
    // Remembered by configureUnit so that activate can apply the configuration after the
    // components exist.
    protected String unitName = null;
    protected Configuration configuration = null;

    //private resource data
    protected byte[] pendingPhotoBytes = null;  //NOT null -> photo is set
    protected String pendingPhotoName = null;   //NOT null -> photo is set
    protected boolean photoModified = false;    //false = unmodified = loaded from data

    //temporary runtime data
    protected int batteryTypeId = -1;
    
	// The tab order built in buildComponents is fixed: 0 battery, 1 data sheet, 2 purchase, 3
	// comment, 4 lifecycle; activate, buildDisplayFormatters and updateTabState address tabs by
	// these indexes.
	private JTabbedPane tabs;
	private JScrollPane myBatteryScrollPane;
	private JPanel myBatteryPanel;
	private JLabel labelMYID_I18N;
	private JLabel idValueLabel;
	private JLabel labelMYBAID_I18N;
	private JPanel batteryTypePanel;
	private JComboBox batteryTypeCombo;
	private JToolBar batteryTypeToolBar;
	private JButton buttonAddBatt_I18N;
	private JButton buttonEditBatt_I18N;
	private JButton buttonViewBatt_I18N;
	private JButton buttonCopyBatt_I18N;
	private JLabel labelBAOGID_I18N;
	private JPanel organizationPanel;
	private JComboBox organizationCombo;
	private JToolBar organizationToolBar;
	private JButton buttonAddOrg_I18N;
	private JButton buttonEditOrg_I18N;
	private JButton buttonViewOrg_I18N;
	private JButton buttonCopyOrg_I18N;
	private JLabel labelMYNAME_I18N;
	private JTextField nameField;
	private JLabel labelMYID1_I18N;
	private JTextField id1Field;
	private JLabel labelMYID2_I18N;
	private JTextField id2Field;
	private JLabel labelMYURL_I18N;
	private JTextField urlField;
	private JLabel labelMYYEAR_I18N;
	private JTextField yearField;
	private JLabel labelMYCATEGORY_I18N;
	private HistoryField categoryField;
	private JLabel labelMYROWSTATE_I18N;
	private JComboBox statusCombo;
	private JLabel labelMYCHANGED_I18N;
	private TimestampPanel changedPanel;
	private JLabel labelMYCREATED_I18N;
	private TimestampPanel createdPanel;
	private JScrollPane dataSheetScrollPane;
	private JPanel dataSheetPanel;
	private JPanel dataPanel;
	private JLabel labelSize_I18N;
	private HistoryField sizeField;
	private JLabel labelIEC_I18N;
	private HistoryField iecField;
	private JLabel labelSizeOther_I18N;
	private HistoryField otherSizesField;
	private JLabel labelMYCELLTYPE_I18N;
	private HistoryField cellTypeField;
	private JLabel labelMYRECHARGEABLE_I18N;
	private JComboBox rechargeableCombo;
	private JLabel labelMYVOLTAGE_I18N;
	private JTextField voltageField;
	private JLabel labelVoltageUnit_I18N;
	private JLabel labelMYCAPACITY_I18N;
	private JTextField capacityField;
	private JComboBox capacityUnitCombo;
	private JLabel labelStdCharging_I18N;
	private JTextField stdChargeField;
	private JComboBox stdChargeTimeUnitCombo;
	private JLabel labelStdChargeUnit_I18N;
	private JTextField stdChargeCurrentField;
	private JComboBox stdChargeUnitCombo;
	private JLabel labelFstCharging_I18N;
	private JTextField fstChargeField;
	private JComboBox fstChargeTimeUnitCombo;
	private JLabel labelFstChargeUnit_I18N;
	private JTextField fstChargeCurrentField;
	private JComboBox fstChargeUnitCombo;
	private JPanel photoPanel;
	private JLabel labelMYPHOTO_I18N;
	private JLabel labelPreview_I18N;
	private JToolBar photoToolBar;
	private JButton buttonOpenFile_I18N;
	private JButton buttonClearPreview_I18N;
	private JScrollPane purchaseScrollPane;
	private JPanel purchasePanel;
	private JLabel labelMYDEALOGID_I18N;
	private JPanel dealerPanel;
	private JComboBox dealerCombo;
	private JToolBar dealerToolBar;
	private JButton buttonAddDeal_I18N;
	private JButton buttonEditDeal_I18N;
	private JButton buttonViewDeal_I18N;
	private JButton buttonCopyDeal_I18N;
	private JLabel labelMYORDERID_I18N;
	private JTextField orderIdField;
	private JLabel labelMYORDERDATE_I18N;
	// Left with package access, unlike most components here.
	DateField orderDateField;
	private JLabel labelOrderDateRight_I18N;
	private JLabel labelMYPRICE_I18N;
	private JTextField priceField;
	private JComboBox currencyCombo;
	private JLabel labelMYWARRANTY_I18N;
	DateField warrantyDateField;
	JComboBox warrantyCombo;
	private JScrollPane commentScrollPane;
	private JPanel commentPanel;
	private JLabel labelMYCOMMENT_I18N;
	private JScrollPane commentTextScrollPane;
	private JTextArea commentArea;
	private JPanel lifecyclePanel;
	private JLabel lifecycleLabel;
	// Shows the phases of the current battery; its columns follow lifecycleColumns and its rows
	// come from the converter installed in initLifecycleData.
	private TablePanel lifecycleTable;

    /**
     * Create a new object
     */
	@Translations({
		// Each key is looked up with BattmanApplication.getText(class, key); texts with %count%,
		// %width%, %height% or %name% are filled through getTextReplaced.
		@I18nEntryAnnotation(key="TITLE", value="My Batteries"),
		@I18nEntryAnnotation(key="LOADING", value="Loading my batteries data..."),
		@I18nEntryAnnotation(key="SAVING", value="Saving my batteries data..."),
		@I18nEntryAnnotation(key="ERROR_SAVE", value="Error: The dataset could not be stored!"),

		@I18nEntryAnnotation(key="AUTO_INCREMENT", value="<Automatic>"),

		@I18nEntryAnnotation(key="OPEN_DIALOG_TITLE", value="Please choose photo file to open"),
		@I18nEntryAnnotation(key="OPEN_FAILED", value="Error: photo file cannot be imported"),
		@I18nEntryAnnotation(key="TOOLTIP_PREVIEW", value="Photo %name% (%width% x %height% pixels)"),
		@I18nEntryAnnotation(key="TRANSFER_FROM_BATTERY", value="Battery type data has been loaded"),

		@I18nEntryAnnotation(key="COLUMN_LIID", value="Id"),
		@I18nEntryAnnotation(key="COLUMN_LIROWSTATE", value="St"),
		@I18nEntryAnnotation(key="COLUMN_LIPHASE", value="Phase"),
		@I18nEntryAnnotation(key="COLUMN_LONAME", value="Location"),
		@I18nEntryAnnotation(key="COLUMN_LIBEGIN", value="Since"),
		@I18nEntryAnnotation(key="COLUMN_LICOMMENT", value="Comment"),
		@I18nEntryAnnotation(key="TABLE_TITLE", value="Lifecycle Phases"),
		@I18nEntryAnnotation(key="TOOLTIP_ADD", value="Create a new phase"),
		@I18nEntryAnnotation(key="TOOLTIP_EDIT", value="Edit the selected phases"),
		@I18nEntryAnnotation(key="TOOLTIP_VIEW", value="View the selected phases (read-only)"),
		@I18nEntryAnnotation(key="TOOLTIP_COPY", value="Copy the selected phases"),
		@I18nEntryAnnotation(key="TOOLTIP_ACTIVE", value="Reactivate the selected phases in list"),
		@I18nEntryAnnotation(key="TOOLTIP_INACTIVE", value="Deactivate the selected phases in list"),
		@I18nEntryAnnotation(key="TOOLTIP_TRASH", value="Delete the selected phases from list (moved to trash)"),
		@I18nEntryAnnotation(key="TOOLTIP_DELETE", value="Delete the selected phases from list"),
		@I18nEntryAnnotation(key="POPUP_ADD", value="New Phase..."),
		@I18nEntryAnnotation(key="POPUP_EDIT", value="Edit..."),
		@I18nEntryAnnotation(key="POPUP_VIEW", value="View..."),
		@I18nEntryAnnotation(key="POPUP_COPY", value="Copy..."),
		@I18nEntryAnnotation(key="POPUP_ACTIVE", value="Reactivate"),
		@I18nEntryAnnotation(key="POPUP_INACTIVE", value="Deactivate"),
		@I18nEntryAnnotation(key="POPUP_TRASH", value="Move to Trash"),
		@I18nEntryAnnotation(key="POPUP_DELETE", value="Delete..."),

		@I18nEntryAnnotation(key="MSG_COPY_DISABLE", value="Lifecycle list is disabled, you must store the new battery first"),
		
		@I18nEntryAnnotation(key="ERROR_CHANGE", value="Error: The selected phase(s) could not be changed"),
		@I18nEntryAnnotation(key="SUCCESS_CHANGE", value="Successfully changed %count% phase(s)"),

		@I18nEntryAnnotation(key="ERROR_DELETED", value="Error: The selected datasets could not be deleted"),
		@I18nEntryAnnotation(key="SUCCESS_DELETED", value="Successfully deleted %count% phase(s) from list"),
		@I18nEntryAnnotation(key="ASK_DELETE", value="<html>Shall the phase dataset(s) be deleted from list?<br>" +
				                           "You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
		@I18nEntryAnnotation(key="BUTTON_DELETE", value="Delete"),
		@I18nEntryAnnotation(key="BUTTON_DELETE_KEEP", value="Keep"),

		@I18nEntryAnnotation(key="NAME_EMPTY", value="The battery name cannot be empty"),
		@I18nEntryAnnotation(key="NAME_NOT_UNIQUE", value="The battery name already exists"),
		
		@I18nEntryAnnotation(key="TAB_BATTERY", value="My Battery"),
		@I18nEntryAnnotation(key="TAB_DATA", value="Data Sheet"),
		@I18nEntryAnnotation(key="TAB_PURCHASE", value="Purchase"),
		@I18nEntryAnnotation(key="TAB_COMMENT", value="Comment"),
		@I18nEntryAnnotation(key="TAB_PHASES", value="Lifecycle")
	})
    public BatteryEditPanel2()
    {
        // At runtime nothing is built here; activate builds the components on first use.
        super();
        // Beans.isDesignTime is true only inside a GUI builder, which needs the components to
        // render the form without parameters or a database.
        if (Beans.isDesignTime())
        {
            buildComponents();
        }
    }

    // Releases the same database resources as closeResources, as a fallback when the panel is
    // collected without that call.
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // componentList is non-null only between countMatchingComponents and releaseSelection.
        if (componentList != null) componentList.removeAllElements();
        DBUtils.closeRSAndStatement(batteryResults);
        DBUtils.releaseConnectionFromPool(connector, connection);
        Connection connectionX = null;
        // Any exception, including a NullPointerException when no battery type was ever loaded,
        // leaves connectionX null so the type result set is skipped.
        try { connectionX = batteryTypeResults.getStatement().getConnection(); } catch (Exception exx) { }
        if (connectionX != null)
        {
        	DBUtils.closeRSAndStatement(batteryTypeResults);
        	DBUtils.releaseConnectionFromPool(connector, connectionX);
        }
    }

	/**
	 * Get new parameter objects that can be passed to the activation methods,
	 * based on given data.<br>
	 * 
	 * @param myId the MYID values, one parameter object per value
	 * @param connector the database connector holding the data
	 * @return new parameter objects used for <code>activate()</code>
	 */
    public static Object[] createParams(String[] myId, DatabaseConnector connector)
    {
    	// One parameter object per key, so the caller can activate one form per battery; each is a
    	// Hashtable holding the key under myIdParamKey and the shared connector under
    	// connectorParamKey.
    	Object[] params = new Object[myId.length];
    	for (int i = 0; i < myId.length; i++)
    	{
        	Hashtable paramTable = new Hashtable(2);  //consists of Hashtable with MYID + DatabaseConnector
        	paramTable.put(BatteryEditPanel2.myIdParamKey, myId[i]);
        	paramTable.put(BatteryEditPanel2.connectorParamKey, connector);
        	params[i] = paramTable;
    	}
    	// Example: keys {"5", "9"} give two tables, both carrying the same connector.
    	return params;
    }

    /**
     * Get the localized title of this unit.<br>
     *
     * @return a localized name containing information about the connection
     */
    public String getTitle()
    {
        // When no connector is set yet, or the manager lookup fails, the title has no connection
        // suffix.
        String connectionName = null;
        if (connector != null)
        {
            try
            {
                connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
            }
            catch (Exception ex) { }
        }
        // Example: with connection name N the result is the TITLE text followed by " (N)".
        return (BattmanApplication.getText(BatteryEditPanel2.class, "TITLE") + (connectionName != null ? " (" + connectionName + ")" : ""));
    }

    /**
     * Get the icon that represents this unit.<br>
     *
     * @return the icon data that represents this unit
     */
    public ImageIcon getBatteryIcon()
    {
        // The cached object is cast to ImageIcon, so the cache must return an ImageIcon for this
        // URL.
        return ((ImageIcon)ResourceCache.getInstance().request(batteryIconUrl.toString()));
    }

    /**
     * Set the status listener object.<br>
     *
     * @param listener object (StatusBar) to use as status information listener
     */
    public void setStatusListener(StatusBar listener)
    {
        // The listener is used without null checks in validateInput, setPhoto,
        // loadBatteryTypeDefaults and the lifecycle actions, so it must be set before those run.
        statusListener = listener;
    }

    /**
     * Set one of the action buttons which is directly associated to this
     * editing unit.<br>
     *
     * @param buttonId one of the button's IDs known by this unit
     * @param comp the button to associate
     */
    public void setActionButton(int buttonId, JButton comp)
    {
        // Button ids other than the five listed are ignored without error.
        if (buttonId == 17)
            okButton = comp;
        else if (buttonId == 23)
            cancelButton = comp;
        else if (buttonId == 47)
            helpButton = comp;
        else if (buttonId == 103)
            resetButton = comp;
        else if (buttonId == 111)
            closeButton = comp;
    }

    /**
     * Set the enabled state of the sub-components of all tabs.<br>
     *
     * @param enabled true = set all components enabled, false = set all components disabled
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Any exception is swallowed, so calling this before the panels are built has no visible
        // effect and never fails the caller.
        try
        {
	        // Each panel is switched recursively, so nested toolbars and combos follow the panel
	        // state.
	        BalloonTips.setEnabledRecursive(myBatteryPanel, enabled);
	        BalloonTips.setEnabledRecursive(dataSheetPanel, enabled);
	        BalloonTips.setEnabledRecursive(photoPanel, enabled);
	        BalloonTips.setEnabledRecursive(purchasePanel, enabled);
	        BalloonTips.setEnabledRecursive(commentPanel, enabled);
	        
	        BalloonTips.setEnabledRecursive(lifecyclePanel, enabled);
	        // Enabling everything recursively would also enable the toolbar buttons; this
	        // reapplies the view-mode and selection rules so edit and copy stay disabled where
	        // they must be.
	        updateButtonStates();
        }
        catch (Exception ex) { }
    }

    /**
     * Return the number of components connected to the given database field.<br>
     * The selection found here has to be released by <code>releaseSelection()</code>.<br>
     *
     * @param fieldName the field name of the database
     * @return the number of components associated with the given field name
     */
    public int countMatchingComponents(String fieldName)
    {
        // A new list replaces any earlier selection, so releaseSelection must be called with the
        // same field name before the next count.
        componentList = new Vector(0);
        // The null type filter collects every component of the form, not only text fields.
        BalloonTips.collectComponents(this, componentList, null);
        ComponentSelector.select(componentList, fieldName);
        return componentList.size();
    }

    /**
     * Release the current selection of fields.<br>
     *
     * @param fieldName the name of the field where components shall be released
     */
    public void releaseSelection(String fieldName)
    {
        // Must follow countMatchingComponents; componentList is null otherwise and
        // removeAllElements would throw.
        ComponentSelector.release(componentList, fieldName);
        componentList.removeAllElements();
        componentList = null;
    }

    /**
     * Build display formatters for data conversion.<br>
     */
    public ParameterMap buildDisplayFormatters()
    {
    	//key = tab title, value = tab panel
        ParameterMap formatters = new ParameterMap(3);
        
        // Keys are the tab titles, which activate replaces with localized texts, so this must run
        // after activate for the keys to match what the user sees.
        formatters.put(tabs.getTitleAt(0), myBatteryPanel);
        formatters.put(tabs.getTitleAt(1), dataSheetPanel);
        formatters.put(tabs.getTitleAt(2), purchasePanel);
        formatters.put(tabs.getTitleAt(3), commentPanel);
        formatters.put(tabs.getTitleAt(4), lifecyclePanel);
        
        //field components are formatted differently
        Hashtable fieldFormatters = new Hashtable(1);
        // Each field formatter ignores its value arguments and reads the live components instead,
        // combining each number with its unit. Example: voltage text "3.7" gives "3.7 V"; blank
        // text gives "".
        fieldFormatters.put(voltageField, (FieldFormatter)(value, row, col, component) ->
        {
        	// Any exception, such as a null unit selection, leaves the result as the empty string.
        	String ret = "";
        	try
        	{
        		String sVoltage = voltageField.getText();
        		ret = sVoltage.trim().isEmpty() ? "" : sVoltage + " V";
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // Capacity is followed by the selected unit key. Example: "2000" with unit key K gives
        // "2000 K"; blank capacity gives "" whatever unit is chosen.
        fieldFormatters.put(capacityField, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		String sCapacity = capacityField.getText();
        		String sUnit = String.valueOf(((BatteryItem)capacityUnitCombo.getSelectedItem()).getKey());
        		ret = sCapacity.trim().isEmpty() ? "" : sCapacity + " " + sUnit;
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // Builds hours, time unit, the connecting label text and current with its unit. Example:
        // "14", time key T, label "at", blank current, unit key U gives "14 T at ? U"; blank hours
        // give "".
        fieldFormatters.put(stdChargeField, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		String sCharging = stdChargeField.getText();
        		String sCurrent = stdChargeCurrentField.getText();
        		String sTimeUnit = ((BatteryItem)stdChargeTimeUnitCombo.getSelectedItem()).getKey();
        		String sUnit = ((BatteryItem)stdChargeUnitCombo.getSelectedItem()).getKey();
        		StringBuilder chargingStore = new StringBuilder(0);
        		if (!sCharging.trim().isEmpty())
        		{
            		chargingStore.append(sCharging+ " " + sTimeUnit + " " + labelStdChargeUnit_I18N.getText());
            		// A blank current is shown as "?" so that an entered time is still reported.
            		chargingStore.append(" " + (sCurrent.trim().isEmpty() ? "?" : sCurrent) + " " + sUnit);
        		}
        		ret = chargingStore.toString();
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // Same rule as the standard charging formatter, applied to the fast-charging fields and
        // their own label.
        fieldFormatters.put(fstChargeField, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		String sCharging = fstChargeField.getText();
        		String sCurrent = fstChargeCurrentField.getText();
        		String sTimeUnit = ((BatteryItem)fstChargeTimeUnitCombo.getSelectedItem()).getKey();
        		String sUnit = ((BatteryItem)fstChargeUnitCombo.getSelectedItem()).getKey();
        		StringBuilder chargingStore = new StringBuilder(0);
        		if (!sCharging.trim().isEmpty())
        		{
            		chargingStore.append(sCharging+ " " + sTimeUnit + " " + labelFstChargeUnit_I18N.getText());
            		chargingStore.append(" " + (sCurrent.trim().isEmpty() ? "?" : sCurrent) + " " + sUnit);
        		}
        		ret = chargingStore.toString();
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // Price followed by the currency key; blank price gives "" even when a currency is
        // selected.
        fieldFormatters.put(priceField, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		String sPrice = priceField.getText();
        		String sCurrency = String.valueOf(((BatteryItem)currencyCombo.getSelectedItem()).getKey());
        		ret = sPrice.trim().isEmpty() ? "" : sPrice + " " + sCurrency;
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // The date text is taken as typed and followed by the selected warranty key in
        // parentheses. Example: text D with key W gives "D (W)".
        fieldFormatters.put(warrantyDateField, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		String sDate = warrantyDateField.getTextField().getText();
        		String sUnit = String.valueOf(((BatteryItem)warrantyCombo.getSelectedItem()).getKey());
        		ret = sDate.trim().isEmpty() ? "" : sDate + " (" + sUnit + ")";
        	}
        	catch (Exception ex) { }
        	return ret;
        });
        // Produces one text line per lifecycle row, in table order, for the whole table rather
        // than one cell.
        fieldFormatters.put(lifecycleTable, (FieldFormatter)(value, row, col, component) ->
        {
        	String ret = "";
        	try
        	{
        		// Uses all rows the table holds, not only the selected ones.
        		Object[][] dataArray = lifecycleTable.getAllRowData();
        		StringBuilder retBuilder = new StringBuilder(0);
        		for (int lpd = 0; lpd < dataArray.length; lpd++)
            	{
        			Object[] rowData = dataArray[lpd];
                    // Maps the row by lifecycleColumns field names, so hidden columns are also
                    // available by name.
                    Hashtable rowValues = RowMapper.toHashtable(rowData, lifecycleColumns);
            		// Phase and row state are shown with the same texts their column renderers
            		// use.
            		String phase = LifecyclePhaseRenderer.getPhaseDisplayText(String.valueOf(rowValues.get("LIPHASE")));
            		String state = RowStateRenderer.getStateText(String.valueOf(rowValues.get("LIROWSTATE")));
            		String location = String.valueOf(rowValues.get("LONAME"));
            		// The begin value is printed as stored, prefixed by the localized column
            		// title. Example: begin B gives "Since B" with the default texts.
            		String duration = BattmanApplication.getText(BatteryEditPanel2.class, "COLUMN_LIBEGIN")
            				+ " " + rowValues.get("LIBEGIN");
            		String comment = String.valueOf(rowValues.get("LICOMMENT"));
            		// A newline separates entries, so there is none before the first row or after
            		// the last.
            		if (retBuilder.length() >= 1)
            		{
            			retBuilder.append("\n");
            		}
            		// Example line: "New (Active) Garage (Since B) spare"; a missing value prints
            		// as "null" because String.valueOf is used.
            		retBuilder.append(phase + " (" + state + ") " + location + " (" + duration + ") " + comment);
            	}
        		ret = retBuilder.toString();
        	}
        	catch (Exception ex)
        	{
        		// Unlike the other formatters, a failure here is logged, and the text built so far
        		// is discarded.
        		BattmanApplication.logException(ex);
        	}
        	return ret;
        });
        
        // The photo label is the only entry passed to FormDisplay in this list.
        Vector numberedLabelList = new Vector(0);
        numberedLabelList.addElement(labelMYPHOTO_I18N);
        
        // Combines the tab panels, the field formatters and the label list into the framework's
        // formatter map.
        return FormDisplay.buildFormatters(formatters, fieldFormatters, numberedLabelList);
    }

    /**
     * Activate this object and initialize it's GUI state.<br>
     * This method shall be called directly after the unit has been created or recreated.<br>
     *
     * @param params the parameter object created by <code>createParams()</code>
     * @param mode the edit mode (1 = add, 2 = edit, 3 = copy, 4 = view only)
     * @return this component
     */
    public Component activate(Object params, int mode)
    {
        //VERIFY PARAMETERS
    	boolean ok = true;
        // Parameters must be a Hashtable from createParams; anything else ends in
        // IllegalArgumentException.
        if (params instanceof Hashtable)
        {
        	try
        	{
	            // The mode is stored before validation, so the rest of the lifecycle reads
	            // editMode from here.
	            editMode = mode;
	
	            //extract a single dataset with given primary key from standard parameter
	            Hashtable paramTable = (Hashtable)params;
	            // A missing key is allowed only in add mode, which loads no existing row.
	            batteryId = (String)paramTable.get(myIdParamKey);
	            ok = (batteryId != null || editMode == 1);
	            connector = (DatabaseConnector)paramTable.get(connectorParamKey);
	            // The connector must be present, available and connected; a disconnected connector
	            // is rejected as invalid parameters.
	            ok = ok && (connector != null && connector.isAvailable() && connector.isConnected());
        	}
        	catch (Exception ex)
        	{
        		BattmanApplication.logException(ex);
        		ok = false;
        	}
        }
        else
        {
        	ok = false;
        }
        // Any failed check, including a ClassCastException from a wrong value type, ends here.
        if (!ok)
        	throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");

        //initialize GUI
        if (!initialized)
        {
            // Builds the components and wires them once; the panel can then be activated again
            // with new parameters without rebuilding.
            buildComponents();

            // Replaces the builder's English tab titles with localized texts, keeping the fixed
            // tab order.
            tabs.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_BATTERY"));
            tabs.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_DATA"));
            tabs.setTitleAt(2, BattmanApplication.getText(getClass(), "TAB_PURCHASE"));
            tabs.setTitleAt(3, BattmanApplication.getText(getClass(), "TAB_COMMENT"));
            tabs.setTitleAt(4, BattmanApplication.getText(getClass(), "TAB_PHASES"));
            labelMYID_I18N.setLabelFor(idValueLabel);
            labelMYPHOTO_I18N.setLabelFor(labelPreview_I18N);
            // Shown until fillComponents writes the stored key; add and copy mode keep it.
            idValueLabel.setText(BattmanApplication.getText(BatteryEditPanel2.class, "AUTO_INCREMENT"));
            // Year accepts whole numbers from 1900 through 2050 only.
            BalloonTips.setFractionsAllowed(yearField, false);
            BalloonTips.setInputFilter(yearField, NumberFilter.integerRange(Integer.valueOf(1900), Integer.valueOf(2050)));
            LocaleSettings locale = BattmanApplication.getInstance().getLocale();
            // Voltage and capacity accept decimals from 0 to 100000 in the user's locale, with up
            // to ten digits on each side of the separator.
            BalloonTips.setInputFilter(voltageField, NumberFilter.decimalRange(Double.valueOf(0.0d)
        			, Double.valueOf(100000.0d), LocaleSettings.toLocale(locale), "##########.##########"));
            BalloonTips.setInputFilter(capacityField, NumberFilter.decimalRange(Double.valueOf(0.0d)
        			, Double.valueOf(100000.0d), LocaleSettings.toLocale(locale), "##########.##########"));
            // Charge times accept whole numbers 0 to 1000 and charge currents 0 to 10000.
            BalloonTips.setFractionsAllowed(stdChargeField, false);
            BalloonTips.setInputFilter(stdChargeField, NumberFilter.integerRange(Integer.valueOf(0), Integer.valueOf(1000)));
            BalloonTips.setFractionsAllowed(stdChargeCurrentField, false);
            BalloonTips.setInputFilter(stdChargeCurrentField, NumberFilter.integerRange(Integer.valueOf(0), Integer.valueOf(10000)));
            BalloonTips.setFractionsAllowed(fstChargeField, false);
            BalloonTips.setInputFilter(fstChargeField, NumberFilter.integerRange(Integer.valueOf(0), Integer.valueOf(1000)));
            BalloonTips.setFractionsAllowed(fstChargeCurrentField, false);
            BalloonTips.setInputFilter(fstChargeCurrentField, NumberFilter.integerRange(Integer.valueOf(0), Integer.valueOf(10000)));
            
            BattmanApplication.countTexts(this, BatteryEditPanel2.class);
            // Row states are filled once here, unlike the unit combos, which loadDataset refills
            // on every load.
            ComboBoxUtils.populateWithRowStates(statusCombo
        			, null
        			, 7
        			);
            ComboBoxUtils.populateWithWarranties(warrantyCombo
            		, null
            		, true
            		);
            ComboBoxUtils.populateWithCurrencies(currencyCombo
            		, null
            		, true
            		);
            
            // Collects text fields and history fields of every tab in a fixed order; the same
            // order is used for the OK-button binding below.
            Vector fields = new Vector(0);
            
            //gather fields to register shortcuts for
            BalloonTips.collectComponents(myBatteryPanel, fields, JTextField.class.getName());
            BalloonTips.collectComponents(myBatteryPanel, fields, HistoryField.class.getName());
            BalloonTips.collectComponents(dataSheetPanel, fields, JTextField.class.getName());
            BalloonTips.collectComponents(dataSheetPanel, fields, HistoryField.class.getName());
            BalloonTips.collectComponents(purchasePanel, fields, JTextField.class.getName());
            BalloonTips.collectComponents(commentPanel, fields, JTextField.class.getName());
            BalloonTips.collectComponents(lifecyclePanel, fields, JTextField.class.getName());

            // A HistoryField is not itself a JTextField, so its inner text field receives the
            // support.
            for (Component comp : (Vector<Component>)fields)
            	if (comp instanceof JTextField)
            		BalloonTips.installFieldSupport((JTextField)comp);
            	else  //HistoryField
            		BalloonTips.installFieldSupport(((HistoryField)comp).getTextField());

            //register OK button so that all fields contribute to its enabled state
            if (okButton != null)
            {
            	// textFields is parallel to fields: entry n is either the field itself or the
            	// inner field of a history field.
            	int numFields = fields.size();
            	JTextField[] textFields = new JTextField[numFields];
            	for (int lpf = 0; lpf < numFields; lpf++)
            		if (fields.elementAt(lpf) instanceof JTextField)
            			textFields[lpf] = (JTextField)fields.elementAt(lpf);
            		else  //HistoryField
            			textFields[lpf] = ((HistoryField)fields.elementAt(lpf)).getTextField();
                // Only done when the OK button was set before the first activation; a later
                // setActionButton call does not bind it.
                BalloonTips.bindToFields(okButton, textFields);
            }
            
            //labels excluded from the field handling
            BalloonTips.excludeComponents(new Component[] { labelMYBAID_I18N
            		, labelFstCharging_I18N
            		, labelMYCOMMENT_I18N
            });

            // All toolbar buttons route to actionPerformed, which tells them apart by event
            // source.
            buttonAddBatt_I18N.addActionListener(this);
            buttonEditBatt_I18N.addActionListener(this);
            buttonViewBatt_I18N.addActionListener(this);
            buttonCopyBatt_I18N.addActionListener(this);
            buttonAddOrg_I18N.addActionListener(this);
            buttonEditOrg_I18N.addActionListener(this);
            buttonViewOrg_I18N.addActionListener(this);
            buttonCopyOrg_I18N.addActionListener(this);
            buttonAddDeal_I18N.addActionListener(this);
            buttonEditDeal_I18N.addActionListener(this);
            buttonViewDeal_I18N.addActionListener(this);
            buttonCopyDeal_I18N.addActionListener(this);
            
            buttonOpenFile_I18N.addActionListener(this);
            buttonClearPreview_I18N.addActionListener(this);
            // Switching tabs moves focus to the first field of the new tab.
            tabs.addChangeListener(e -> focusCurrentTabField());
            
            // Selection changes in the three id combos re-evaluate the toolbar buttons.
            final ActionListener buttonStateUpdater = e -> updateButtonStates();
            batteryTypeCombo.addActionListener(buttonStateUpdater);
            organizationCombo.addActionListener(buttonStateUpdater);
            dealerCombo.addActionListener(buttonStateUpdater);
            
            // The order-date field gains an ExpiryDateUpdater bound to this panel as focus
            // listener.
            orderDateField.addFocusListener(new ExpiryDateUpdater(this));
            
            // The table must be configured before its data model is attached.
            initLifecycleTable();
            initLifecycleData();

            // Set before configureUnit, which returns early while this flag is false.
            initialized = true;
            
            if (configuration != null)
            {
                //unit has already been configured before it was initialized
            	configureUnit(unitName, configuration);
            }
        }
        else
        	// A form kept from an earlier session lists the phases through this session's connector.
        	initLifecycleData();

        // Set busy here; finishLoading clears the progress bar and message in its finally block.
        if (statusListener != null)
        {
            statusListener.getProgressPanel().getProgressBar().setIndeterminate(true);
            statusListener.showMessage(BattmanApplication.getText(BatteryEditPanel2.class, "LOADING")
                    , StatusLevel.BUSY
                    );
        }

        return (this);
    }

    /**
     * Load a dataset into the model/internal components.<br>
     *
     * @param params the parameter object determining operation data and mode
     * @param model the properties where the dataset data shall be stored into
     */
    public void loadDataset(Object params, Properties model)
    {
        // The selectable items are loaded before the row, so the binding can select matching
        // entries when filling the combos.
        try
        {
        	// -1 selects nothing; the binding picks the stored type later.
        	refreshBatteryTypes(-1);
        	refreshOrganizations(-1, -1);
        	refreshSizeOptions();
        	refreshIecOptions();
        	refreshOtherSizeOptions();
        	refreshCellTypeOptions();
        	// The constant-item combos are emptied first because this runs on every load and would
        	// otherwise add duplicate items.
        	rechargeableCombo.removeAllItems();  //static strings
        	ComboBoxUtils.populateWithBooleans(rechargeableCombo
        			, null
        			, true
        			);
        	
        	capacityUnitCombo.removeAllItems();  //static strings
        	BatteryUtils.populateWithCapacityUnits(capacityUnitCombo
        			, null
        			, true
        			);
        	
        	stdChargeTimeUnitCombo.removeAllItems();  //static strings
        	BatteryUtils.populateWithChargeTimeUnits(stdChargeTimeUnitCombo
        			, null
        			, true
        			);
        	stdChargeUnitCombo.removeAllItems();  //static strings
        	BatteryUtils.populateWithChargeUnits(stdChargeUnitCombo, null, true);
        	
        	fstChargeTimeUnitCombo.removeAllItems();  //static strings
        	BatteryUtils.populateWithChargeTimeUnits(fstChargeTimeUnitCombo
        			, null
        			, true
        			);
        	fstChargeUnitCombo.removeAllItems();  //static strings
        	BatteryUtils.populateWithChargeUnits(fstChargeUnitCombo, null, true);

        	// This connection stays checked out in the field until closeResources, because the
        	// updatable ResultSet needs it open.
        	connection = connector.getConnectionFromPool();
        	// In add mode the key "-1" returns no row but still gives an updatable result set that
        	// saveDataset can use through moveToInsertRow; view mode opens it read-only.
        	batteryResults = BatteryUtils.getMyBatteryDatasets(connector, connection
                    , (editMode == 1 ? new String[] { "-1" } : new String[] { batteryId })
                    , 7
                    , (editMode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE)
	        );
            // Rewind before and after copying so that fillComponents' own next() lands on the
            // first row.
            batteryResults.beforeFirst();
            // Only an existing row is copied into the model; add mode leaves the model untouched.
            if (batteryResults.next())
            {
                //copy tuple information
                DBUtils.convertTupleDataProperties(batteryResults, model, connector);
                batteryResults.beforeFirst();
            }
            
            // The lifecycle table is refreshed before the binding exists, using the batteryId set
            // in activate.
            refreshLifecycleView();
            resultSetBinding = new ResultSetBinding(getClass().getSimpleName());
            // The lifecycle panel is not bound; the photo panel is part of dataSheetPanel.
            resultSetBinding.addBinding(connector, batteryResults, new Container[] { myBatteryPanel, dataSheetPanel, purchasePanel, commentPanel });
        }
        catch (Exception ex)
        {
            // Errors are only logged; batteryResults or resultSetBinding may then be missing when
            // fillComponents runs.
            BattmanApplication.logException(ex);
        }
    }

    /**
     * Fill the fields from the loaded dataset.<br>
     *
     * @param params the parameter object determining operation data and mode
     * @return true = data set and transferred properly, false = error occured
     */
    public boolean fillComponents(Object params)
    {
        // Without this, selecting the stored type during loading would fire actionPerformed and
        // overwrite all fields with the type's defaults; finishLoading re-adds the listener.
        batteryTypeCombo.removeActionListener(this);  //avoid loading battery type defaults while filling
        boolean ok;
    	try
        {
            // Add mode has no row to read, so only edit, copy and view read data.
            if (editMode != 1)
            {
                // Moves onto the row and leaves the cursor there for finishLoading and
                // saveDataset.
                boolean hasRows = batteryResults.next();
                if (hasRows)
                {
		            // First stage of the binding; finishLoading runs loadComponentsEDT for the
		            // second.
		            ok = resultSetBinding.loadComponentsThr(batteryResults);
		            
		            // A copy gets a new key on save, so its key label keeps the automatic text.
		            if (editMode != 3)
		            {
			            //set original UID only to display, no editing allowed
			            idValueLabel.setText(batteryResults.getString("MYID").trim());
		            }
		            //initialize internal values which will not be mapped
		            if (batteryResults.getObject("MYCHANGED") != null && batteryResults.getString("MYCHUSER") != null)
		            {
		                // Both the change time and user must be present before the changed panel
		                // is filled.
		                changedPanel.setTimestamp(batteryResults.getTimestamp("MYCHANGED"));
		                changedPanel.setUser(batteryResults.getString("MYCHUSER").trim());
		            }
		            // The created time and user are expected on every stored row; a null user
		            // would throw and make the load fail.
		            createdPanel.setTimestamp(batteryResults.getTimestamp("MYCREATED"));
		            createdPanel.setUser(batteryResults.getString("MYCRUSER").trim());
                    
                    // getDouble returns 0 for SQL NULL, so a missing voltage shows as an empty
                    // field rather than "0".
                    double dVoltage = batteryResults.getDouble("MYVOLTAGE");
		            LocaleSettings locale = BattmanApplication.getInstance().getLocale();
                    String sVoltage = NumberParser.format(Double.valueOf(dVoltage)
		            				, LocaleSettings.toLocale(locale)
		            				, "##########.##########"
		            				, String.valueOf(dVoltage)); 
		            // Example: 3.7 is formatted with the locale and the pattern, with "3.7" as
		            // fallback text; 0 or below gives "".
		            voltageField.setText(dVoltage > 0.0d ? sVoltage : "");
                    double dCapacity = batteryResults.getDouble("MYCAPACITY");
                    String sCapacity = NumberParser.format(Double.valueOf(dCapacity)
        		            	, LocaleSettings.toLocale(locale)
        		            	, "##########.##########"
        		            	, String.valueOf(dCapacity)); 
                    capacityField.setText(dCapacity > 0.0d ? sCapacity : "");
		            
                    // A photo failure is logged without failing the load.
                    try
                    {
	                    // photoBytes keeps the stored photo even if setPhoto cannot display it;
	                    // saveDataset uses it for the old changelog values.
	                    photoBytes = connector.getBytes(batteryResults, "MYPHOTO");
	                    // An empty byte array counts as no photo.
	                    if (photoBytes != null && photoBytes.length >= 1)
	                    {
	                        String photoName = batteryResults.getString("MYPHOTONAME");
	                        setPhoto(new ByteArrayInputStream(photoBytes), photoName, false);
	                    }
                    }
                    catch (Exception ex) { BattmanApplication.logException(ex); }
		            
                    // Null dates leave the date fields as they are.
                    Date dateValue = batteryResults.getDate("MYORDERDATE");
                    if (dateValue != null)
                    	orderDateField.setDate(dateValue);
                    dateValue = batteryResults.getDate("MYWARRANTY");
                    if (dateValue != null)
	                    warrantyDateField.setDate(dateValue);

                    // Price follows the voltage rule: 0 or NULL shows as "".
                    double dPrice = batteryResults.getDouble("MYPRICE");
                    String sPrice = NumberParser.format(Double.valueOf(dPrice)
        		            	, LocaleSettings.toLocale(locale)
        		            	, "##########.##########"
        		            	, String.valueOf(dPrice)); 
                    priceField.setText(dPrice > 0.0d ? sPrice : "");
                    
                    // A NULL type reads as 0, which still passes the != -1 check in finishLoading;
                    // loadBatteryTypeDefaults then decides from the combo selection.
                    batteryTypeId = batteryResults.getInt("MYBAID");
                }
                else
                {
			        // A missing row is not an error; the form stays empty.
			        ok = true;
                }
            }
            else
            {
                //new dataset, no fields will be set here
            	ok = true;
            }
        }
        catch (Exception ex)
        {
            BattmanApplication.logException(ex);
            ok = false;
        }
    	
		return ok;
    }

    /**
     * Finish loading the data into the fields.<br>
     *
     * @param params the parameter object determining operation data and mode
     * @return true = data set transferred properly, false = error occurred
     */
    public boolean finishLoading(Object params)
    {
        boolean ok;
    	try
        {
            // Add mode has nothing to load and only clears the status in the finally block.
            if (editMode != 1)
            {
                //feed data into fields
	            ok = resultSetBinding.loadComponentsEDT(batteryResults);
	            resultSetBinding.debugPrintLoadLosers();
	            // Fills only the fields that are still empty. saveDataset blanks values equal to
	            // the type before storing them, so this brings them back on load.
	            if (batteryTypeId != -1)
	            	loadBatteryTypeDefaults(false);
            }
            else
            {
                //new dataset, no fields will be set here
            	ok = true;
            }
        }
        catch (Exception ex)
        {
            BattmanApplication.logException(ex);
            ok = false;
        }
        finally
        {
            // Runs on success and failure alike, ending the busy state set in activate.
            if (statusListener != null)
            {
                statusListener.showMessage("", StatusLevel.INFO);
                statusListener.getProgressPanel().getProgressBar().setIndeterminate(false);
            }
            // Reattaches the listener removed in fillComponents; from now on picking a type loads
            // its defaults with overwrite.
            batteryTypeCombo.addActionListener(this);
        }
        return ok;
    }

    /**
     * Change tab state to enabled or disabled.<br>
     * Lifecycle tab has to be disabled if a new dataset will be created.<br>
     */
    public void updateTabState(Object params)
    {
        // Add and copy create a row whose key does not exist yet, so its phases cannot be listed
        // or edited.
        boolean newDataset = editMode == 1 || editMode == 3;
        //4 here is lifecycle tab
        if (newDataset)
        	tabs.setSelectedComponent(myBatteryScrollPane);
        // The battery tab is selected first, so a disabled lifecycle tab is never left selected.
        tabs.setEnabledAt(4, newDataset == false);
        focusCurrentTabField();
    }
    
    /**
     * This method is called to validate all input.<br>
     *
     * @param params the parameter object determining operation data and mode
     * @return true = input has been validated successfully, false = invalid data
     */
    public boolean validateInput(Object params)
    {
    	// View mode (4) skips validation entirely.
    	if (editMode == 1 || editMode == 3 || editMode == 2)
    	{
	    	// A name made only of blanks counts as empty.
	    	if (nameField.getText().trim().isEmpty())
	    	{
	    		String msg = BattmanApplication.getText(getClass(), "NAME_EMPTY");
	            statusListener.showMessage(msg, StatusLevel.ERROR);
	    		return false;
	    	}
	    	// Uniqueness is checked against the database on each validation; see
	    	// isBatteryNameUnique for how the current row is treated.
	    	if (!isBatteryNameUnique(nameField.getText()))
	    	{
	    		String msg = BattmanApplication.getText(getClass(), "NAME_NOT_UNIQUE");
	            statusListener.showMessage(msg, StatusLevel.ERROR);
	    		return false;
	    	}
    	}
    	return true;
    }

    /**
     * Store the current dataset into the connected database.<br>
     * On failure the exception is logged and the model is cleared.<br>
     *
     * @param params the parameter object determining operation data and mode
     * @param model the properties containing the data that shall be stored, is empty on failure
     * @return true = dataset has been stored properly, false = error occured
     */
    public boolean saveDataset(Object params, Properties model)
    {
        // Busy status is shown for the whole save and reset in the finally block.
        if (statusListener != null)
        {
            statusListener.getProgressPanel().getProgressBar().setIndeterminate(true);
            statusListener.showMessage(BattmanApplication.getText(BatteryEditPanel2.class, "SAVING")
                    , StatusLevel.BUSY
                    );
        }
        
        // ok stays false unless the binding writes successfully, so an early exception reports the
        // error text.
        boolean ok = false;
        try
        {
            // Only set for updates; inserts log just the new values.
            JDBCConfiguration oldChangelogValues = null;
            Integer row_id = null;
            // Edit and view modes update the current row; add and copy modes insert a new one.
            if (editMode != 1 && editMode != 3)
            {
                //changelog: store old column values to compare later
                List changesOld = new ArrayList();
                // photoBytes holds the photo read from the row. It is written
                // back before the snapshot so that the photo column takes part in the checksum
                // comparison. When there is no photo, a null checksum placeholder is logged
                // instead.
                if (photoBytes != null)
                {
                	// The old photo enters the changelog as a checksum placeholder rather than raw
                	// bytes, since the snapshot below excludes LOBs.
                	changesOld.add(new ImmutablePair("MYPHOTO"
                			, ChangelogUtils.calculateChecksumPlaceholder(photoBytes)
                			));
                	// Writes the loaded photo back into the row before the snapshot so the photo
                	// column matches photoBytes.
                	connector.updateBytes(batteryResults, "MYPHOTO", photoBytes);
                }
                else
                {
                	//MYPHOTO was cleared
					changesOld.add(new ImmutablePair("MYPHOTO"
							, ChangelogUtils.calculateChecksumPlaceholder((byte[])null)
							));
                	batteryResults.updateObject("MYPHOTO", null);
                }
				// Takes the old values from the row before any form value is written, appending
				// the photo pair gathered above.
				oldChangelogValues = ChangelogUtils.convertTupleDataNoLOBs(batteryResults, connector, changesOld);
                // The key of the updated row, used when logging the update.
                row_id = Integer.valueOf(batteryResults.getInt("MYID"));
            }
            else
            {
                // Add and copy write into the insert row; the copied row itself is left unchanged.
                batteryResults.moveToInsertRow();
            }
            //clear values inherited from the battery type before saving
            clearInheritedValues();

            // clearInheritedValues runs just before this, so fields that still equal the battery
            // type are written as blanks. If the binding reports failure, nothing else is written
            // and the error message is shown.
            ok = resultSetBinding.writeComponentsThr(batteryResults);
            resultSetBinding.debugPrintWriteLosers();

            // All later updates, the row write and the changelog depend on a successful binding
            // write.
            if (ok)
            {
                //changelog: list of changes of columns not covered by the tuple data
                List changes = new ArrayList();
                
                // Stays null for updates, which is what limits the initial phase to new rows.
                Integer decodedMyId = null;
                // New rows take their key from the table's sequence.
                if (editMode == 1 || editMode == 3)
                {
                    //set primary keys if needed
                    decodedMyId = connector.getSequenceNextValue(connector.getTableSchema("MYBATTERY"), "MYBATTERY");
                    // -1 from the sequence leaves MYID as the binding wrote it.
                    if (decodedMyId.intValue() != -1)
                    {
                        batteryResults.updateInt("MYID", decodedMyId.intValue());
                    }
                }

    			//store the photo if it was modified or the dataset is new
    			if (photoModified || editMode == 1 || editMode == 3)
    			{
	                // Reached when the photo was changed or the row is new. Both pending values
	                // set means a photo is shown; a copy keeps the source photo because
	                // fillComponents put it in the pending fields.
	                if (pendingPhotoBytes != null && pendingPhotoName != null)
	                {
		                connector.updateBytes(batteryResults, "MYPHOTO", pendingPhotoBytes);
		                //changelog: MYPHOTO will be changed
		                changes.add(new ImmutablePair("MYPHOTO"
		                		, ChangelogUtils.calculateChecksumPlaceholder(pendingPhotoBytes)
		                		));
		                batteryResults.updateString("MYPHOTONAME", pendingPhotoName);
	                }
	                else
	                {
	                    // With no pending photo, the column is set to NULL and the name to "", and
	                    // the change is logged with a null checksum.
	                    batteryResults.updateObject("MYPHOTO", null);
	                    //changelog: MYPHOTO will be changed
	                    changes.add(new ImmutablePair("MYPHOTO"
	                    		, ChangelogUtils.calculateChecksumPlaceholder((byte[])null)
	                    		));
	                	batteryResults.updateString("MYPHOTONAME", "");
	                }
    			}
                
                //update change status/time info
                BattManDatabaseManager dbMgr = BattmanApplication.getInstance().getDatabaseManager();
                // Updates stamp the change time and user.
                if (editMode != 1 && editMode != 3)
                {
	                batteryResults.updateTimestamp("MYCHANGED", new Timestamp((new java.util.Date()).getTime()));
	                batteryResults.updateString("MYCHUSER", dbMgr.getSessionUserLogin(connector));
                }
                else
                {
	                // Inserts stamp the creation time and user with the session login.
	                batteryResults.updateTimestamp("MYCREATED", new Timestamp((new java.util.Date()).getTime()));
	                batteryResults.updateString("MYCRUSER", dbMgr.getSessionUserLogin(connector));
	                //the "changed" fields may carry data from the dataset this one has been copied from
	                batteryResults.updateObject("MYCHANGED", null);
	                batteryResults.updateObject("MYCHUSER", null);
                }
                
                //numeric fields are parsed with the current locale
                LocaleSettings locale = BattmanApplication.getInstance().getLocale();
                // The three numeric fields share one rule: parse with the locale, and store any
                // unparsable value or value of 0 or below as NULL.
                double newValue;
                double fallbackValue = -1.0d;
                // A plain Java parse provides the fallback. Example: "" throws, so the fallback
                // stays -1; if the locale parser also fails, newValue is -1, and the column
                // becomes NULL.
                try { fallbackValue = Double.parseDouble(voltageField.getText()); } catch (Exception ex) { }
                try { newValue = NumberParser.parse(voltageField.getText(), LocaleSettings.toLocale(locale), "##########.##########"
                        , fallbackValue);
                }
                catch (Exception ex) { newValue = -1.0d; }
                // Zero counts as missing, matching the load side, which shows 0 as an empty field.
                if (newValue <= 0.0d)
                	batteryResults.updateObject("MYVOLTAGE", null);
                else
                	batteryResults.updateDouble("MYVOLTAGE", newValue);
                fallbackValue = -1.0d;
                try { fallbackValue = Double.parseDouble(capacityField.getText()); } catch (Exception ex) { }
                try { newValue = NumberParser.parse(capacityField.getText(), LocaleSettings.toLocale(locale), "##########.##########"
                        , fallbackValue);
                }
                catch (Exception ex) { newValue = -1.0d; }
                if (newValue <= 0.0d)
                	batteryResults.updateObject("MYCAPACITY", null);
                else
                	batteryResults.updateDouble("MYCAPACITY", newValue);
                
                // A date field that throws or is empty stores NULL; otherwise the java.util.Date
                // is converted to java.sql.Date.
                java.util.Date dateValue;
                try { dateValue = orderDateField.getDate(); }
                catch (Exception ex) { dateValue = null; }
                if (dateValue == null)
    				batteryResults.updateObject("MYORDERDATE", null);
                else
    				batteryResults.updateDate("MYORDERDATE", new Date(dateValue.getTime()));
                try { dateValue = warrantyDateField.getDate(); }
                catch (Exception ex) { dateValue = null; }
                if (dateValue == null)
    				batteryResults.updateObject("MYWARRANTY", null);
                else
    				batteryResults.updateDate("MYWARRANTY", new Date(dateValue.getTime()));

                fallbackValue = -1.0d;
                try { fallbackValue = Double.parseDouble(priceField.getText()); } catch (Exception ex) { }
                try { newValue = NumberParser.parse(priceField.getText(), LocaleSettings.toLocale(locale), "##########.##########"
                        , fallbackValue);
                }
                catch (Exception ex) { newValue = -1.0d; }
                if (newValue <= 0.0d)
                	batteryResults.updateObject("MYPRICE", null);
                else
                	batteryResults.updateDouble("MYPRICE", newValue);
                
                //copy tuple data into the model
                DBUtils.convertTupleDataProperties(batteryResults, model, connector);

				//changelog: create or update/compare according to operation mode
                if (editMode != 1 && editMode != 3)
                {
                    // By now the model already holds the row's values. For updates the row is
                    // written first, then the new values are taken from it and logged against the
                    // old snapshot and row_id.
                    connector.updateRow(batteryResults);
	                JDBCConfiguration newChangelogValues = ChangelogUtils.convertTupleDataNoLOBs(batteryResults, connector, changes);
                	dbMgr.logUpdate(connector, "MYBATTERY"
                			, oldChangelogValues  
                			, newChangelogValues
                			, row_id
                			);
                }
                else
                {
	                // For inserts the new values are captured from the insert row before
	                // insertRow, then logged with the sequence key.
	                JDBCConfiguration newChangelogValues = ChangelogUtils.convertTupleDataNoLOBs(batteryResults, connector, changes);
                	connector.insertRow(batteryResults);
                	dbMgr.logInsert(connector, "MYBATTERY"
                			, newChangelogValues
                			, decodedMyId
                			);
                }
                
                //new batteries start with a NEW lifecycle phase
                if (decodedMyId != null && (editMode == 1 || editMode == 3))
                {
                	// Every new or copied battery gets an initial NEW phase dated now, written on
                	// the same pooled connection as the row.
                	LifecycleUtils.addNewLifecyclePhase(connector, connection, decodedMyId
                			, "NEW"
							, new java.util.Date()
                			);
                }
            }
        }
        catch (Exception ex)
        {
            // On any failure the model is emptied so the caller receives no partial data.
            BattmanApplication.logException(ex);
            model.clear();
            ok = false;
        }
        finally
        {
            // The progress bar is reset in every case; the message is cleared on success or
            // replaced by the save error.
            if (statusListener != null)
            {
                statusListener.getProgressPanel().getProgressBar().setIndeterminate(false);
                if (ok)
                    statusListener.showMessage("", StatusLevel.INFO);
                else
                {
                    String msg = BattmanApplication.getText(BatteryEditPanel2.class, "ERROR_SAVE");
                    statusListener.showMessage(msg, StatusLevel.ERROR);
                }
            }
        }
        return ok;
    }

    /**
     * Close the result set resources that have been allocated.<br>
     *
     * @param params the parameter object determining operation data and mode
     */
    public void closeResources(Object params)
    {
        // The status combo returns to its first entry before the resources are released.
        statusCombo.setSelectedIndex(0);

        // Closes the battery row and its statement, then returns the pooled connection.
        DBUtils.closeRSAndStatement(batteryResults);
        DBUtils.releaseConnectionFromPool(connector, connection);
        Connection connectionX = null;
        // The type result set keeps its connection only through its statement, so it is read
        // before closing; if no type was loaded the exception leaves it null.
        try { connectionX = batteryTypeResults.getStatement().getConnection(); } catch (Exception exx) { }
        if (connectionX != null)
        {
        	DBUtils.closeRSAndStatement(batteryTypeResults);
        	DBUtils.releaseConnectionFromPool(connector, connectionX);
        }
    }

    /**
     * Clear fields ready for the next usage.<br>
     *
     * @param params the parameter object determining operation data and mode
     */
    public void clearFields(Object params)
    {
        // Collects the same field set as activate; the comment area is a JTextArea and is cleared
        // separately.
        Vector fields = new Vector(0);
        BalloonTips.collectComponents(myBatteryPanel, fields, JTextField.class.getName());
        BalloonTips.collectComponents(myBatteryPanel, fields, HistoryField.class.getName());
        BalloonTips.collectComponents(dataSheetPanel, fields, JTextField.class.getName());
        BalloonTips.collectComponents(dataSheetPanel, fields, HistoryField.class.getName());
        BalloonTips.collectComponents(purchasePanel, fields, JTextField.class.getName());
        BalloonTips.collectComponents(commentPanel, fields, JTextField.class.getName());
        BalloonTips.collectComponents(lifecyclePanel, fields, JTextField.class.getName());
        
        for (Component comp : (Vector<Component>)fields)
        	if (comp instanceof JTextField)
        		((JTextField)comp).setText("");
        	else  //HistoryField
        		((HistoryField)comp).setText("");
        commentArea.setText("");
        // Resets the key label to the automatic text used for new rows.
        idValueLabel.setText(BattmanApplication.getText(BatteryEditPanel2.class, "AUTO_INCREMENT"));
        changedPanel.clear();
        createdPanel.clear();
        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);
        // Clears the pending photo state, so the next save only stores a photo after a new one is
        // chosen or loaded.
        pendingPhotoBytes = null;
        pendingPhotoName = null;
        photoModified = false;
        batteryTypeId = -1;
        // The lifecycle rows are cleared here; refreshLifecycleView reloads them on the next load.
        lifecycleTable.reset();
    }

    /**
     * Configure the editing unit and bind the configuration to given unit name.<br>
     * If the unit is not initialized yet, the configuration is applied on activation.<br>
     *
     * @param unitName the unique name of the configured object
     * @param configuration the configuration storage to read properties from
     */
    public void configureUnit(String unitName, Configuration configuration)
    {
    	// Stored even before initialization so that activate can call this again once the
    	// components exist.
    	this.unitName = unitName;
        this.configuration = configuration;
    	
        if (!initialized)
        	return;
        
        // Added on each call made after initialization.
        lifecycleTable.getRefreshButton().addActionListener(this);
        // The table's own settings are kept under a sub-name of this unit.
        lifecycleTable.configureUnit(unitName + ".tablePanelLifecycle", configuration);
        
        // These three keys must match those in storeUnit, or the restored history and selections
        // are lost.
        ConfigurationBinder.restoreHistory(unitName, configuration, categoryField, "historyField_MYCATEGORY");
        ConfigurationBinder.restoreSelection(unitName, configuration, warrantyCombo, "comboBoxWarranty");
        ConfigurationBinder.restoreSelection(unitName, configuration, currencyCombo, "comboBox_MYCURRENCY");
    }

    /**
     * Persist all saveable data of this unit.<br>
     *
     * @param unitName the unique name of the released object
     * @param configuration the configuration storage to write properties to
     */
    public void storeUnit(String unitName, Configuration configuration)
    {
        // Mirrors configureUnit with the same sub-name and keys.
        lifecycleTable.storeUnit(unitName + ".tablePanelLifecycle", configuration);
        
        ConfigurationBinder.storeHistory(unitName, configuration, categoryField, "historyField_MYCATEGORY");
        ConfigurationBinder.storeSelection(unitName, configuration, warrantyCombo, "comboBoxWarranty");
        ConfigurationBinder.storeSelection(unitName, configuration, currencyCombo, "comboBox_MYCURRENCY");
    }

    // Registry notifications need no action in this unit.
    public void unitRegistered(UnitRegistry registry, String registrationType)
    {
    }

    public void unitUnregistered(UnitRegistry registry, String unregistrationType)
    {
    }

    /**
     * Focus the first field of the selected tab
     */
	protected void focusCurrentTabField()
	{
        // Only the battery, data sheet and comment tabs move focus; the purchase and lifecycle
        // tabs leave it where it is.
        if (tabs.getSelectedComponent() == myBatteryScrollPane)
        {
        	new FocusRequester(nameField);
        }
        else
        if (tabs.getSelectedComponent() == dataSheetScrollPane)
        {
        	new FocusRequester(sizeField);
        }
        else
        if (tabs.getSelectedComponent() == commentScrollPane)
        {
        	new FocusRequester(commentArea);
        }
        else
        if (tabs.getSelectedComponent() == lifecyclePanel)
        {
        	//no focus for lifecycle table
        }
	}

	/**
	 * Refresh drop down box with battery types
	 * @param batteryTypeId the battery type ID to select, -1 = select none
	 */
    protected void refreshBatteryTypes(int batteryTypeId)
    {
    	// The combo is emptied before refilling so items are not duplicated on repeated loads or
    	// after a type was added.
    	batteryTypeCombo.removeAllItems();
    	// The row-state placeholder is replaced with the constraint for mask 3 before the query
    	// runs on the connector's default connection.
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_BATTERY_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	// The selection is passed as a string id, or null for none.
    	ComboBoxUtils.populateFromQuery(batteryTypeCombo
    			, connector
    			, connector.getDefaultConnection()
    			, dbSelectQuery
    			, (batteryTypeId != -1 ? String.valueOf(batteryTypeId) : null)
    			, true
    			, false
    			, false
    			);
    }

	/**
	 * Refresh drop down boxes with organizations (manufacturer and dealer)
	 * @param organizationId the manufacturer ID to select, -1 = select none
	 * @param dealerId the dealer ID to select, -1 = select none
	 */
    protected void refreshOrganizations(int organizationId, int dealerId)
    {
    	// Manufacturer and dealer combos are filled from the same organization query, so both
    	// offer the same list.
    	organizationCombo.removeAllItems();
    	dealerCombo.removeAllItems();
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(OrganizationUtils.class, "QUERY_ORGANIZATION_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	ComboBoxUtils.populateFromQuery(organizationCombo
    			, connector
    			, connector.getDefaultConnection()
    			, dbSelectQuery
    			, (organizationId != -1 ? String.valueOf(organizationId) : null)
    			, true
    			, false
    			, false
    			);
    	// Each combo keeps its own selection, so refreshing after editing one organization keeps
    	// the other choice.
    	ComboBoxUtils.populateFromQuery(dealerCombo
    			, connector
    			, connector.getDefaultConnection()
    			, dbSelectQuery
    			, (dealerId != -1 ? String.valueOf(dealerId) : null)
    			, true
    			, false
    			, false
    			);
    }
    
    // Clears the text and history, then fills the history with the known sizes; the binding sets
    // the actual value afterwards.
    protected void refreshSizeOptions()
    {
    	sizeField.setText((String)null);
    	sizeField.setHistory(new String[0]);
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_SIZE_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	ComboBoxUtils.populateHistoryFromQuery(sizeField, connector, connector.getDefaultConnection()
		, dbSelectQuery
		, true
		, false
		, false
		);
    }

    // Same procedure as the size field, using the IEC name query.
    protected void refreshIecOptions()
    {
    	iecField.setText((String)null);
    	iecField.setHistory(new String[0]);
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_IEC_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	ComboBoxUtils.populateHistoryFromQuery(iecField, connector, connector.getDefaultConnection()
		, dbSelectQuery
		, true
		, false
		, false
		);
    }
    
    // Same procedure, using the other-sizes query.
    protected void refreshOtherSizeOptions()
    {
    	otherSizesField.setText((String)null);
    	otherSizesField.setHistory(new String[0]);
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_SIZE_OTHER_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	ComboBoxUtils.populateHistoryFromQuery(otherSizesField, connector, connector.getDefaultConnection()
		, dbSelectQuery
		, true
		, false
		, false
		);
	}

    // Same procedure, using the cell-type query.
    protected void refreshCellTypeOptions()
    {
    	cellTypeField.setText((String)null);
    	cellTypeField.setHistory(new String[0]);
    	String dbSelectQuery = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_CELLTYPE_ALL", connector, true);
    	dbSelectQuery = dbSelectQuery.replaceAll("(%rowstates%)"
    			, DBUtils.getRowStateMaskConstraint(3));
    	ComboBoxUtils.populateHistoryFromQuery(cellTypeField, connector, connector.getDefaultConnection()
		, dbSelectQuery
		, true
		, false
		, false
		);
	}

    /**
     * Set photo
     * @param photoStream the stream to read photo data from, is closed here
     * @param photoName the optional file name for the photo file
     * @param modified true = mark as modified (user has opened a file), false = initial state
     */
    protected void setPhoto(InputStream photoStream, String photoName, boolean modified)
    {
        // Success returns inside the block; both the non-image case and an exception fall through
        // to the reset code below.
        try
        {
	        // try-with-resources closes the caller's stream once it has been read.
	        try (InputStream is1 = photoStream)
	        {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            byte[] photoBuffer = new byte[1024];
	            int len = -1;
	            // Copies the stream in 1024-byte chunks until read returns -1.
	            while ((len = photoStream.read(photoBuffer)) != -1)
	                baos.write(photoBuffer, 0, len);
	            baos.flush();
	            // The bytes are kept even if they do not decode, which the failure path below
	            // relies on.
	            pendingPhotoBytes = baos.toByteArray();
	            
		        ImageIcon photoIcon = BalloonTips.createIcon(pendingPhotoBytes);
		        // ImageIcon reports -1 as width or height when the data could not be decoded as an
		        // image.
		        if (photoIcon != null && photoIcon.getIconWidth() != -1 && photoIcon.getIconHeight() != -1)
		        {
		            Dimension previewSize = labelPreview_I18N.getSize();
		            // Scaled to the current label size minus 5 pixels. Example: a 200 by 150 label
		            // gets a 195 by 145 image.
		            Image scaledImage = BalloonTips.scaleImage(photoIcon.getImage(), this
		            		, previewSize.width-5, previewSize.height-5);
		            labelPreview_I18N.setIcon(new ImageIcon(scaledImage));
		            // Name and modified flag are only taken over for a decodable image.
		            pendingPhotoName = photoName;
		            photoModified = modified;
		            //set tool tip text
		            String msg = BattmanApplication.getTextReplaced(BatteryEditPanel2.class, "TOOLTIP_PREVIEW"
		            		, new String[] { "(%width%)", "(%height%)", "(%name%)" }
		            		, new String[] { String.valueOf(photoIcon.getIconWidth())
		            		, String.valueOf(photoIcon.getIconHeight())
		            		, String.valueOf(pendingPhotoName)
		            		});
		            // The tooltip shows the original pixel size, not the scaled one.
		            labelPreview_I18N.setToolTipText(msg);
		            //remove the tip text from label
		            labelPreview_I18N.setText(null);
		            // The reset code below runs only when the data was not decodable or reading
		            // failed.
		            return;
		        }
	        }
        }
        catch (Exception ex)
        {
            BattmanApplication.logException(ex);
        }
        //image could not be loaded: clear preview
        photoModified = pendingPhotoBytes != null;
        // photoModified was set true whenever bytes had been read. A file that is not an image
        // therefore counts as a change and saves as no photo.
        pendingPhotoBytes = null;
        pendingPhotoName = null;
        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);
        String msg = BattmanApplication.getText(BatteryEditPanel2.class, "OPEN_FAILED");
		// The error stays visible for 15 seconds.
		statusListener.showTimedMessage(msg, StatusLevel.ERROR, 15000);
    }

    /**
     * Update the tool button states depending on the selected items
     */
	protected void updateButtonStates()
	{
    	// The selected item's key is parsed as an int; an empty selection or a non-numeric key
    	// gives -1.
    	int batteryTypeId = -1;
    	try { batteryTypeId = Integer.parseInt(String.valueOf(((BatteryItem)batteryTypeCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
    	// View mode still allows viewing the selected type, but never adding, editing or copying.
    	boolean viewMode = editMode == 4;
    	buttonAddBatt_I18N.setEnabled(!viewMode);
    	buttonEditBatt_I18N.setEnabled(batteryTypeId != -1 && !viewMode);
    	buttonViewBatt_I18N.setEnabled(batteryTypeId != -1);
    	buttonCopyBatt_I18N.setEnabled(batteryTypeId != -1 && !viewMode);

    	// The manufacturer buttons also follow the combo's own enabled state.
    	int organizationId = -1;
    	try { organizationId = Integer.parseInt(String.valueOf(((BatteryItem)organizationCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
    	boolean organizationEnabled = organizationCombo.isEnabled();
    	buttonAddOrg_I18N.setEnabled(organizationEnabled && !viewMode);
    	buttonEditOrg_I18N.setEnabled(organizationId != -1 && organizationEnabled && !viewMode);
    	buttonViewOrg_I18N.setEnabled(organizationId != -1 && organizationEnabled);
    	buttonCopyOrg_I18N.setEnabled(organizationId != -1 && organizationEnabled && !viewMode);
    	
    	// The dealer buttons follow the same rules as the battery-type buttons.
    	int dealerId = -1;
    	try { dealerId = Integer.parseInt(String.valueOf(((BatteryItem)dealerCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
    	buttonAddDeal_I18N.setEnabled(!viewMode);
    	buttonEditDeal_I18N.setEnabled(dealerId != -1 && !viewMode);
    	buttonViewDeal_I18N.setEnabled(dealerId != -1);
    	buttonCopyDeal_I18N.setEnabled(dealerId != -1 && !viewMode);
	}

    /**
     * Load default values for fields from the selected battery type
     * @param overwrite if true, fields will always be updated, even if other values have been set already
     */
	protected void loadBatteryTypeDefaults(boolean overwrite)
	{
    	// View mode never fills fields and keeps the previous batteryTypeId.
    	if (editMode == 4)
    		return;
    	
    	int batteryTypeId = -1;
    	try { batteryTypeId = Integer.parseInt(String.valueOf(((BatteryItem)batteryTypeCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
    	// With no selected type the fields stay unchanged, but batteryTypeId still becomes -1 at
    	// the end.
    	if (batteryTypeId != -1)
    	{
    		Connection previousConnection = null;
    		// The old connection is read from the statement before closing, then both go back to
    		// the pool so each type load holds one connection only.
    		try { previousConnection = batteryTypeResults.getStatement().getConnection(); } catch (Exception exx) { }
    		DBUtils.closeRSAndStatement(batteryTypeResults);
    		if (previousConnection != null)
    			DBUtils.releaseConnectionFromPool(connector, previousConnection);
    		batteryTypeResults = null;
        	try
        	{
            	// This connection is not stored in a field; it is recovered from the result set's
            	// statement when closed.
            	Connection connectionX = connector.getConnectionFromPool();
		    	// Opened read-only and kept open after this method, because clearInheritedValues
		    	// later compares against it.
		    	batteryTypeResults = BatteryUtils.getBatteryDatasets(connector, connectionX
		                                    , new String[] { String.valueOf(batteryTypeId) }
		                                    , 7
		                                    , ResultSet.CONCUR_READ_ONLY
			        );
		    	if (batteryTypeResults.next())
		    	{
		    		// Each value is applied when overwrite is set or the field is still empty; a
		    		// combo counts as empty when its first entry is selected.
		    		if (overwrite || organizationCombo.getSelectedIndex() == 0)
		    			organizationCombo.setSelectedItem(ComboBoxUtils.findItem(organizationCombo, (Object)String.valueOf(batteryTypeResults.getInt("BAOGID"))));
		    		if (overwrite || id1Field.getText().trim().isEmpty())
		    			id1Field.setText(batteryTypeResults.getString("BAID1"));
		    		if (overwrite || id2Field.getText().trim().isEmpty())
		    			id2Field.setText(batteryTypeResults.getString("BAID2"));
		    		if (overwrite || urlField.getText().trim().isEmpty())
		    			urlField.setText(batteryTypeResults.getString("BAURL"));
		    		// getInt gives 0 for NULL, so a year below 1 shows as "".
		    		int year = batteryTypeResults.getInt("BAYEAR");
		    		if (overwrite || yearField.getText().trim().isEmpty())
		    			yearField.setText(year >= 1 ? String.valueOf(year) : "");
		    		if (overwrite || sizeField.getText().trim().isEmpty())
		    			sizeField.setText(batteryTypeResults.getString("BASIZE"));
		    		if (overwrite || iecField.getText().trim().isEmpty())
		    			iecField.setText(batteryTypeResults.getString("BAIEC"));
		    		if (overwrite || otherSizesField.getText().trim().isEmpty())
		    			otherSizesField.setText(batteryTypeResults.getString("BASIZEOTHER"));
		    		if (overwrite || cellTypeField.getText().trim().isEmpty())
		    			cellTypeField.setText(batteryTypeResults.getString("BACELLTYPE"));
		    		if (overwrite || rechargeableCombo.getSelectedIndex() == 0)
		    			rechargeableCombo.setSelectedItem(ComboBoxUtils.findItem(rechargeableCombo
		    					, (Object)batteryTypeResults.getString("BARECHARGEABLE")));
		            // Voltage and capacity below or equal to 0 show as "", matching
		            // fillComponents.
		            double dValue = batteryTypeResults.getDouble("BAVOLTAGE");
		    		if (overwrite || voltageField.getText().trim().isEmpty())
		    		{
		    			LocaleSettings locale = BattmanApplication.getInstance().getLocale();
			            String sValue = NumberParser.format(Double.valueOf(dValue)
	    		            	, LocaleSettings.toLocale(locale)
	    		            	, "##########.##########"
	    		            	, String.valueOf(dValue)); 
		    			voltageField.setText(dValue > 0.0d ? sValue : "");
		    		}
		            dValue = batteryTypeResults.getDouble("BACAPACITY");
		    		if (overwrite || capacityField.getText().trim().isEmpty())
		    		{
		    			LocaleSettings locale = BattmanApplication.getInstance().getLocale();
			            String sValue = NumberParser.format(Double.valueOf(dValue)
	    		            	, LocaleSettings.toLocale(locale)
	    		            	, "##########.##########"
	    		            	, String.valueOf(dValue)); 
		    			capacityField.setText(dValue > 0.0d ? sValue : "");
		    		}
		    		// The stored unit is trimmed before lookup so padded values still match a
		    		// combo key.
		    		if (overwrite || capacityUnitCombo.getSelectedIndex() == 0)
		    			capacityUnitCombo.setSelectedItem(ComboBoxUtils.findItem(capacityUnitCombo
		    					, (Object)batteryTypeResults.getString("BACAPAUNIT").trim()));
		    		// Charge hours and currents below 1 show as "".
		    		int iValue = batteryTypeResults.getInt("BASTDCHARGEH");
		    		if (overwrite || stdChargeField.getText().trim().isEmpty())
		    			stdChargeField.setText(iValue >= 1 ? String.valueOf(iValue) : "");
		    		iValue = batteryTypeResults.getInt("BASTDCHARGEMA");
		    		if (overwrite || stdChargeCurrentField.getText().trim().isEmpty())
		    			stdChargeCurrentField.setText(iValue >= 1 ? String.valueOf(iValue) : "");
		    		if (overwrite || stdChargeTimeUnitCombo.getSelectedIndex() == 0)
		    			stdChargeTimeUnitCombo.setSelectedItem(ComboBoxUtils.findItem(stdChargeTimeUnitCombo
		    					, (Object)batteryTypeResults.getString("BASTDTIMEUNIT")));
		    		if (overwrite || stdChargeUnitCombo.getSelectedIndex() == 0)
		    			stdChargeUnitCombo.setSelectedItem(ComboBoxUtils.findItem(stdChargeUnitCombo
		    					, (Object)batteryTypeResults.getString("BASTDCHRGUNIT")));
		    		iValue = batteryTypeResults.getInt("BAFSTCHARGEH");
		    		if (overwrite || fstChargeField.getText().trim().isEmpty())
		    			fstChargeField.setText(iValue >= 1 ? String.valueOf(iValue) : "");
		    		iValue = batteryTypeResults.getInt("BAFSTCHARGEMA");
		    		if (overwrite || fstChargeCurrentField.getText().trim().isEmpty())
		    			fstChargeCurrentField.setText(iValue >= 1 ? String.valueOf(iValue) : "");
		    		if (overwrite || fstChargeTimeUnitCombo.getSelectedIndex() == 0)
		    			fstChargeTimeUnitCombo.setSelectedItem(ComboBoxUtils.findItem(fstChargeTimeUnitCombo
		    					, (Object)batteryTypeResults.getString("BAFSTTIMEUNIT")));
		    		if (overwrite || fstChargeUnitCombo.getSelectedIndex() == 0)
		    			fstChargeUnitCombo.setSelectedItem(ComboBoxUtils.findItem(fstChargeUnitCombo
		    					, (Object)batteryTypeResults.getString("BAFSTCHRGUNIT")));
		            // The type's photo is used when forced or when no photo is pending; setPhoto
		            // marks it unmodified.
		            if (overwrite || pendingPhotoBytes == null)
		            {
		                byte[] batteryTypePhotoBytes = connector.getBytes(batteryTypeResults, "BAPHOTO");
		                if (batteryTypePhotoBytes != null && batteryTypePhotoBytes.length >= 1)
		                {
		                    String photoName = batteryTypeResults.getString("BAPHOTONAME");
		                    setPhoto(new ByteArrayInputStream(batteryTypePhotoBytes), photoName, false);
		                }
		                else
		                {
		                	//battery type has no photo, but an old one might have been set already
		                	photoModified = pendingPhotoBytes != null;
		                	// photoModified was just set true when a pending photo existed, so
		                	// clearing it counts as a change on save.
		                	pendingPhotoBytes = null;
		                	pendingPhotoName = null;
		    	            labelPreview_I18N.setIcon(null);
		    	            labelPreview_I18N.setToolTipText(null);
		                }
		            }
		            // Shown for 15 seconds whenever a type row was found, whether or not any field
		            // changed.
		            String msg = BattmanApplication.getText(BatteryEditPanel2.class, "TRANSFER_FROM_BATTERY");
		    		statusListener.showTimedMessage(msg, StatusLevel.INFO, 15000);
		    	}
        	}
        	catch (Exception ex)
        	{
        		BattmanApplication.logException(ex);
        	}
    	}

    	// Stores the selected id, or -1 when nothing is selected.
    	this.batteryTypeId = batteryTypeId;
    	updateButtonStates();
	}

    /**
     * Clear fields of values that are inherited from the battery type, so they
     * are not stored twice
     */
	protected void clearInheritedValues()
	{
    	// Uses the type row that loadBatteryTypeDefaults left open; without one, or without a
    	// selected type, all fields keep their values.
    	int batteryTypeId = -1;
    	try { batteryTypeId = Integer.parseInt(String.valueOf(((BatteryItem)batteryTypeCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
        if (batteryTypeId != -1 && batteryTypeResults != null)
        {
        	try
        	{
        		// Each check has its own try so one failing column does not stop the others.
        		int orgId = batteryTypeResults.getInt("BAOGID");
        		BatteryItem org = (BatteryItem)organizationCombo.getSelectedItem();
        		int orgIdBattery = -1;
        		// A null selection counts as 0 and an unparsable key as -1, which keeps them from
        		// matching a real organization id.
        		try { orgIdBattery = org != null ? Integer.parseInt(String.valueOf(org.getKey())) : 0; } catch (Exception ex) { }
        		// Selecting the first entry makes the binding store no manufacturer when it equals
        		// the type's.
        		if (orgId == orgIdBattery)
        			organizationCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		// Only an exact text match is blanked. Example: type value "ABC" and field "ABC"
        		// gives ""; "ABC-2" is kept.
        		if (id1Field.getText().equals(batteryTypeResults.getString("BAID1")))
        			id1Field.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (id2Field.getText().equals(batteryTypeResults.getString("BAID2")))
        			id2Field.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (urlField.getText().equals(batteryTypeResults.getString("BAURL")))
        			urlField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		int year = batteryTypeResults.getInt("BAYEAR");
        		// The year is compared with the text loadBatteryTypeDefaults would have shown for
        		// it.
        		if (yearField.getText().equals(year != -1 ? String.valueOf(year) : ""))
        			yearField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (sizeField.getText().equals(batteryTypeResults.getString("BASIZE")))
        			sizeField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (iecField.getText().equals(batteryTypeResults.getString("BAIEC")))
        			iecField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (otherSizesField.getText().equals(batteryTypeResults.getString("BASIZEOTHER")))
        			otherSizesField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		if (cellTypeField.getText().equals(batteryTypeResults.getString("BACELLTYPE")))
        			cellTypeField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		String rechargeable = batteryTypeResults.getString("BARECHARGEABLE");
        		Object selected = rechargeableCombo.getSelectedItem();
        		// A combo selection may be a BatteryItem or a plain String; anything else compares
        		// as "".
        		String rechargeableBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()) : (selected instanceof String) ? (String)selected : "";
        		if (rechargeable.equals(rechargeableBattery))
        			rechargeableCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
            try
            {
                // The type's voltage is formatted as on load, so "3.7" entered from the type
                // matches its formatted text and is blanked.
                double dVoltage = batteryTypeResults.getDouble("BAVOLTAGE");
                LocaleSettings locale = BattmanApplication.getInstance().getLocale();
                String sVoltage = NumberParser.format(Double.valueOf(dVoltage)
		            				, LocaleSettings.toLocale(locale)
		            				, "##########.##########"
		            				, String.valueOf(dVoltage)); 
        		if (voltageField.getText().equals(dVoltage != -1.0d ? sVoltage : ""))
        			voltageField.setText("");
            }
        	catch (Exception ex) { BattmanApplication.logException(ex); }
            try
            {
                double dCapacity = batteryTypeResults.getDouble("BACAPACITY");
                LocaleSettings locale = BattmanApplication.getInstance().getLocale();
                String sCapacity = NumberParser.format(Double.valueOf(dCapacity)
		            				, LocaleSettings.toLocale(locale)
		            				, "##########.##########"
		            				, String.valueOf(dCapacity)); 
        		if (capacityField.getText().equals(dCapacity != -1.0d ? sCapacity : ""))
        			capacityField.setText("");
            }
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		// Both sides are trimmed, as when the unit was selected on load.
        		String value = batteryTypeResults.getString("BACAPAUNIT").trim();
        		Object selected = capacityUnitCombo.getSelectedItem();
        		String capacityUnitBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()).trim() : (selected instanceof String) ? (String)selected : "";
        		if (value.equals(capacityUnitBattery))
        			capacityUnitCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		// Charge values are compared with their plain integer text.
        		int hours = batteryTypeResults.getInt("BASTDCHARGEH");
        		if (stdChargeField.getText().equals(hours != -1 ? String.valueOf(hours) : ""))
        			stdChargeField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		int mAmps = batteryTypeResults.getInt("BASTDCHARGEMA");
        		if (stdChargeCurrentField.getText().equals(mAmps != -1 ? String.valueOf(mAmps) : ""))
        			stdChargeCurrentField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		String value = batteryTypeResults.getString("BASTDTIMEUNIT");
        		Object selected = stdChargeTimeUnitCombo.getSelectedItem();
        		String stdChargeTimeUnitBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()) : (selected instanceof String) ? (String)selected : "";
        		if (value.equals(stdChargeTimeUnitBattery))
        			stdChargeTimeUnitCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		String value = batteryTypeResults.getString("BASTDCHRGUNIT");
        		Object selected = stdChargeUnitCombo.getSelectedItem();
        		String stdChargeUnitBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()) : (selected instanceof String) ? (String)selected : "";
        		if (value.equals(stdChargeUnitBattery))
        			stdChargeUnitCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		int hours = batteryTypeResults.getInt("BAFSTCHARGEH");
        		if (fstChargeField.getText().equals(hours != -1 ? String.valueOf(hours) : ""))
        			fstChargeField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		int mAmps = batteryTypeResults.getInt("BAFSTCHARGEMA");
        		if (fstChargeCurrentField.getText().equals(mAmps != -1 ? String.valueOf(mAmps) : ""))
        			fstChargeCurrentField.setText("");
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		String value = batteryTypeResults.getString("BAFSTTIMEUNIT");
        		Object selected = fstChargeTimeUnitCombo.getSelectedItem();
        		String fstChargeTimeUnitBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()) : (selected instanceof String) ? (String)selected : "";
        		if (value.equals(fstChargeTimeUnitBattery))
        			fstChargeTimeUnitCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		String value = batteryTypeResults.getString("BAFSTCHRGUNIT");
        		Object selected = fstChargeUnitCombo.getSelectedItem();
        		String fstChargeUnitBattery = selected instanceof BatteryItem
        				? String.valueOf(((BatteryItem)selected).getKey()) : (selected instanceof String) ? (String)selected : "";
        		if (value.equals(fstChargeUnitBattery))
        			fstChargeUnitCombo.setSelectedIndex(0);
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        	try
        	{
        		// The photo is compared by name only; a pending photo named like the type's photo
        		// is dropped so the row stores none.
        		if (pendingPhotoName != null && pendingPhotoName.equals(batteryTypeResults.getString("BAPHOTONAME")))
        		{
                	// Counts as a change, so saveDataset writes NULL to the photo columns; a later
                	// load shows the type's photo again through loadBatteryTypeDefaults.
                	photoModified = pendingPhotoBytes != null;
                	pendingPhotoBytes = null;
                	pendingPhotoName = null;
    	            labelPreview_I18N.setIcon(null);
    	            labelPreview_I18N.setToolTipText(null);
        		}
        	}
        	catch (Exception ex) { BattmanApplication.logException(ex); }
        }
	}

    protected void initLifecycleTable()
    {
        lifecycleTable.setTitle(BattmanApplication.getText(BatteryEditPanel2.class, "TABLE_TITLE"));

        // The icon comes from the resource cache under the recycle icon URL.
        ImageIcon lifecycleIcon = (ImageIcon)ResourceCache.getInstance().request(recycleIconUrl.toString());
        lifecycleTable.setTitleIcon(lifecycleIcon);
        lifecycleTable.setSelectAllEnabled(true);
        lifecycleTable.getTable().setVisibleRowCount(-1);
        lifecycleTable.setFilterVisible(true);
        // The table's "cut" key binding is replaced by an ItemShortcutAction bound to this panel.
        lifecycleTable.getTable().getActionMap().put("cut",
                new ItemShortcutAction(this, "cut"));

        //"Delete" is only enabled if all selected phases are in trash
        ActionEnabler deleteEnabler = component ->
        {
        	// Example: selected states D and D enable Delete, D and A disable it, and an empty
        	// selection disables it.
        	boolean ok = false;
        	Object[][] dataArray = ((TablePanel)component).getSelectedRowData();
        	ok = dataArray.length >= 1;
        	for (int lpd = 0; lpd < dataArray.length; lpd++)
        	{
        		Object[] rowData = dataArray[lpd];
                Hashtable rowValues = RowMapper.toHashtable(rowData, lifecycleColumns);
                // Looks up the row state by field name, so hidden column order does not matter
                // here.
                if (!rowValues.get("LIROWSTATE").equals("D"))
                {
                	ok = false;
                	break;
                }
        	}
        	return ok;
        };

        //add popup menu commands
        ActionMenu pum = lifecycleTable.getActionMenu();
        // The command names passed here ("Add", "Edit", "Active", "Delete" and so on) are the
        // action commands actionPerformed matches.
        pum.setActions(new MenuAction[] {new MenuAction("Add"
        		, BattmanApplication.getText(getClass(), "TOOLTIP_ADD")
        		, BattmanApplication.getText(getClass(), "POPUP_ADD"))
			, new MenuAction("Separator")
	        , new MenuAction("Edit"
	        		, BattmanApplication.getText(getClass(), "TOOLTIP_EDIT")
	        		, BattmanApplication.getText(getClass(), "POPUP_EDIT")
	        		).withSelectionRule("+")
    		, new MenuAction("View"
    				, BattmanApplication.getText(getClass(), "TOOLTIP_VIEW")
	        		, BattmanApplication.getText(getClass(), "POPUP_VIEW")
    				).withSelectionRule("+")
    		, new MenuAction("Copy"
    				, BattmanApplication.getText(getClass(), "TOOLTIP_COPY")
	        		, BattmanApplication.getText(getClass(), "POPUP_COPY")
    				).withSelectionRule("+")
	        , new MenuAction("Separator")
	        , new MenuAction("Active"
	        		, BattmanApplication.getText(getClass(), "TOOLTIP_ACTIVE")
	        		, BattmanApplication.getText(getClass(), "POPUP_ACTIVE"))
	        , new MenuAction("Inactive"
	        		, BattmanApplication.getText(getClass(), "TOOLTIP_INACTIVE")
	        		, BattmanApplication.getText(getClass(), "POPUP_INACTIVE"))
	        , new MenuAction("Trash"
	        		, BattmanApplication.getText(getClass(), "TOOLTIP_TRASH")
	        		, BattmanApplication.getText(getClass(), "POPUP_TRASH")
	        		).withSelectionRule("+")
	        , new MenuAction("Delete"
	        		, BattmanApplication.getText(getClass(), "TOOLTIP_DELETE")
	        		, null
	        		, "+"
	        		, BattmanApplication.getText(getClass(), "POPUP_DELETE")
	        		).withEnabler(deleteEnabler)
        	});
        // Menu commands arrive in actionPerformed as action commands, not as sources.
        pum.addActionListener(this);

        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // The Delete key sends the Delete item's command when the table has focus;
        // confirmAndDeleteLifecycles checks the item's enabled state, so the key obeys the
        // enabler.
        lifecycleTable.getTable().registerKeyboardAction(this,
        		((AbstractButton)pum.getItem("Delete")).getActionCommand(),
        		keyStroke,
                JComponent.WHEN_FOCUSED);

        // Column identifiers come from lifecycleColumns; renderers below are attached by these
        // identifiers.
        lifecycleTable.setColumns(lifecycleColumns);
        RowStateRenderer statusRenderer = new RowStateRenderer();
        lifecycleTable.setColumnRenderer("LIROWSTATE", statusRenderer);
        // The display locale is built from a text resource rather than from the application
        // settings.
        Locale locale = new Locale(CoreResources.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		// Begin dates are read in the yyyy-MM-dd form and shown with the FULL date style of that
		// locale.
		SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
        lifecycleTable.setColumnRenderer("LIBEGIN"
        		, new DateRenderer(dbDateFormat, displayDateFormat));
        
        // A double click presses the Edit menu item.
        lifecycleTable.setDoubleClickButton((JButton)lifecycleTable.getActionMenu().getItem("Edit"));
        //highlight locations that are inactive
        HighlightRenderer removeHighlighter = new HighlightRenderer();
        // Location names are highlighted when the joined location's row state is I.
        removeHighlighter.setHighlightCondition((component, row, column) ->
        {
        	boolean ok = false;
        	try
        	{
        		String sid = String.valueOf(lifecycleTable.getCellValue(row, "LOROWSTATE"));
        		ok = sid.equals("I");
        	}
        	catch (Exception ex)
        	{
        		BattmanApplication.logException(ex);
        	}
        	return ok;
        });
        lifecycleTable.setColumnRenderer("LONAME", removeHighlighter);
        // The phase column uses LifecyclePhaseRenderer, whose display text the formatter in
        // buildDisplayFormatters also uses.
        lifecycleTable.setColumnRenderer("LIPHASE", new LifecyclePhaseRenderer(lifecycleTable));
        
        TextRenderer idRenderer = new TextRenderer();
        idRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        lifecycleTable.setColumnRenderer("LIID", idRenderer);
        
        // Uses the status listener known at first activation.
        lifecycleTable.setStatusListener(statusListener);

        // Selection changes are passed to a SelectionRefreshListener bound to this panel.
        lifecycleTable.getTable().getSelectionModel().addListSelectionListener(
        		new SelectionRefreshListener(this));
    }
    
    protected void initLifecycleData()
    {
    	// Without a connection the current model is kept and no queries are prepared.
    	if (!connector.isConnected()) return;
    	// The model is created once per connector. Its query providers read batteryId and the
    	// row-state filter each time they run, so they follow later activations.
    	if (lifecycleTable.getDataModel() == null || lifecycleTable.getDataModel().getConnector() != connector)
        {
	        // The provider fills both placeholders from live fields. Example: batteryId "7" turns
	        // "LIMYID = %limyid%" into "LIMYID = 7".
	        SQLProvider newDataQueryProvider = () -> StringUtils.replacePattern(
	        		BattmanApplication.getDatabaseValue(BatteryEditPanel2.class, "DATA_QUERY", connector, true)
	        				.replaceAll("(%rowstates%)", lifecycleTable.getRowStateConstraint())
	        		, "(%limyid%)", batteryId);
	        SQLProvider countQueryProvider = () -> StringUtils.replacePattern(
	        		BattmanApplication.getDatabaseValue(BatteryEditPanel2.class, "COUNT_QUERY", connector, true)
	        				.replaceAll("(%rowstates%)", lifecycleTable.getRowStateConstraint())
	        		, "(%limyid%)", batteryId);
	        // The count and data providers are called by the model, not here.
	        TableDataModel tm = new DatabaseTableModel(connector, countQueryProvider, newDataQueryProvider);
	        //opens the location of a lifecycle phase for editing
	        CellEditHandler locationEditor = cellData ->
	        {
	        	// The cell's user object holds LOID, set by the row converter below.
	        	int locationId = Integer.parseInt(String.valueOf(cellData.getUserObject()));
	        	LocationUtils.editLocationDatasets(new String[] { String.valueOf(locationId) }
	    		    , 2
	    		    , null
	    		    );
	        	// Editing ends right after the location editor returns, so the cell never stays in
	        	// edit mode.
	        	cellData.setEditing(false);
	        };
	    	
	    	//convert the database row into the display row
	    	tm.setRowConverter(item ->
	    	{
	    		// Reads the database columns in DATA_QUERY order and writes display columns in
	    		// lifecycleColumns order; the two walks must stay in step for all 12 columns.
	    		LocaleSettings locale = BattmanApplication.getInstance().getLocale();
	    		int writePos = 0;
	    		int readPos = 0;
	    		
	    		Object[] displayRow = new Object[lifecycleColumns.length];
	            
        		// The key is formatted with digit grouping for the locale, with the plain integer
        		// text as fallback.
        		Object idObj = item[readPos++];
                displayRow[writePos++] = NumberParser.format(idObj, LocaleSettings.toLocale(locale)
                				, "#,###,###,###"
                				, String.valueOf(Integer.parseInt(String.valueOf(idObj))));
                displayRow[writePos++] = item[readPos++];  //LIROWSTATE
                displayRow[writePos++] = item[readPos++];  //LIPHASE
                // A null location means no active or inactive location was joined; such a row gets
                // an empty cell without an editor.
                String location = (String)item[readPos++];
                EditableCell edittableCell = location != null
                		? new EditableCell(location, locationEditor, location)
                		: new EditableCell("", (String)null, "");
                displayRow[writePos++] = edittableCell;
                displayRow[writePos++] = item[readPos++];  //LIBEGIN
                displayRow[writePos++] = item[readPos++];  //LICOMMENT
                displayRow[writePos++] = item[readPos++];  //LICREATED
                displayRow[writePos++] = item[readPos++];  //LICRUSER
                displayRow[writePos++] = item[readPos++];  //LICHANGED
                displayRow[writePos++] = item[readPos++];  //LICHUSER
                displayRow[writePos++] = item[readPos++];  //LOID
	            // readPos has already moved past LOID, so item[readPos - 1] is the location key
	            // handed to the editor.
	            edittableCell.setUserObject(item[readPos - 1]);  //location ID for the editor
	            displayRow[writePos++] = item[readPos++];  //LOROWSTATE

	    		return displayRow;
	    	});
	        
	        // The model is kept until the connector changes; later activations only change
	        // batteryId, which the providers read when they run.
	        lifecycleTable.setDataModel(tm, null, null, false);
        }
    }

    /**
     * Change row states of selected lifecycle datasets
     * @param rowState the changed row state character
     */
    protected void changeLifecycleState(char rowState)
    {
    	Connection connectionChanges = null;
    	// A failure to get a connection leaves it null, and the transaction start below then fails
    	// and returns.
    	try { connectionChanges = connector.getConnectionFromPool(); } catch (Exception ex) {}

        boolean ok = false;
        boolean transactionOpen = false;
        int changedRows = 0;

        try
        {
            // transactionOpen records whether a transaction was opened here, so finishTransaction
            // can restore the previous state.
            transactionOpen = DBUtils.startTransaction(connectionChanges);
        }
        catch (Exception ex)
        {
			BattmanApplication.logException(ex);
	        DBUtils.releaseConnectionFromPool(connector, connectionChanges);
	        return;
        }
        
        //changelog: create interface object that will process simple changes
        BattManDatabaseManager dbMgr = BattmanApplication.getInstance().getDatabaseManager();
        // The database manager's logUpdate writes one changelog entry per changed row.
        ChangelogUpdateProcessor changelogProcessor = dbMgr::logUpdate;
        try
        {
            //only rows selected by user
            DelimitedBuilder sb = new DelimitedBuilder(",");
        	Object[][] dataArray = lifecycleTable.getSelectedRowData();
        	// The success message reports the number of selected rows, not a count returned by the
        	// database.
        	changedRows = dataArray.length;
            for (int lpd = 0; lpd < dataArray.length; lpd++)
            	sb.append(String.valueOf(NumberParser.toInt(dataArray[lpd][lifecycleTable.getColumnIndex("LIID")], -1)));
            // Unparsable keys become -1. Example: selected keys 5 and 9 give "where LIID in
            // (5,9)".
            String whereClause = "where LIID in (" + sb.toString() + ")";

            String schema = connector.getTableSchema("LIFECYCLE");
            
            // Sets the row state, change time and session user in one update on the transaction's
            // connection.
            ok = DBUtils.updateRowState(connectionChanges, connector, schema
            		, "LIFECYCLE"
    		        , "LIROWSTATE"
			        , rowState
		            , whereClause
            		, "LICHANGED", (new java.util.Date())
            		, "LICHUSER", dbMgr.getSessionUserLogin(connector)
            		, changelogProcessor
                    );
        }
        catch (Exception ex)
        {
            ok = false;
        }

        //end transaction or leave the defined transaction state as it was before
        try
        {
            // A failed commit or rollback also counts as failure.
            DBUtils.finishTransaction(connectionChanges, ok, transactionOpen);
        }
        catch (Exception ex) { ok = false; }
        // The connection is returned before any message or refresh.
        DBUtils.releaseConnectionFromPool(connector, connectionChanges);

        if (ok)
        {
            String msg = BattmanApplication.getTextReplaced(getClass(), "SUCCESS_CHANGE"
            		, new String[] { "(%count%)" }
			        , new String[] { String.valueOf(changedRows) }
            		);
            // On success the list is reloaded so the new states are shown.
            statusListener.showTimedMessage(msg, StatusLevel.INFO, 5000);
            refreshLifecycleView();
        }
        else
        {
            String msg = BattmanApplication.getText(getClass(), "ERROR_CHANGE");
            statusListener.showMessage(msg, StatusLevel.ERROR);
        }
    }

    /**
     * Refresh the lifecycle list view
     */
    protected void refreshLifecycleView()
    {
        // With a connection the table is attached and reloaded; without one it is detached and
        // emptied.
        if (connector.isConnected())
        {
            if (lifecycleTable.isAttached() == false)
            	lifecycleTable.attach();
            
            // Resetting before refresh drops the old rows even if the reload fails.
            lifecycleTable.reset();
            
            // Whether the selection and scroll position are kept follows the GUIUnitScrollRestore
            // setting, true by default.
            boolean keepSelection = ((Boolean)CoreResources.getSetting("GUIUnitScrollRestore", Boolean.valueOf(true))).booleanValue();
            BackgroundWorker scrollRestorer = lifecycleTable.refresh(keepSelection);
            if (scrollRestorer != null)
            {
            	// View and copy modes disable the table only after loading, because disabling it
            	// before the worker ends would be followed by rows arriving in a disabled table.
            	if (editMode == 4 || editMode == 3)
            	{
                    //disable the table once the data has been loaded
	            	new Thread(() ->
	            	{
	                    // A separate thread waits for the worker so the event thread is not
	                    // blocked.
	                    scrollRestorer.join();
	                    SwingUtilities.invokeLater(() ->
	                    {
	                    	// Component changes go back to the event thread through invokeLater.
	                    	lifecycleTable.setEnabled(false);
	                    	if (editMode == 3)
	                    	{
	                			String msg = BattmanApplication.getText(BatteryEditPanel2.class, "MSG_COPY_DISABLE");
	                			statusListener.showMessage(msg, StatusLevel.INFO);
	                    	}
	                    });
	            	}, "[battman] Lifecycle Refresher"
	            	).start();
            	}
            }
        }
        else
        {
            if (lifecycleTable.isAttached())
            	lifecycleTable.detach();
            lifecycleTable.reset();
        }
    }
    
    /**
     * Get the selected LIIDs as integer array
     * @return the selected LIIDs as int
     */
    protected int[] getSelectedLifecycleIds()
    {
    	// Each key is parsed from its display text; a grouped display value would not parse, and
    	// the exception reaches the caller.
    	Object[][] dataArray = lifecycleTable.getSelectedRowData();
        int[] selectedLifecycleIds = {};
    	for (int lpd = 0; lpd < dataArray.length; lpd++)
    	{
    		Object[] rowData = dataArray[lpd];
            Hashtable rowValues = RowMapper.toHashtable(rowData, lifecycleColumns);
            // The array grows by one element per selected row.
            selectedLifecycleIds = (int[])ArrayUtils.append(selectedLifecycleIds
            		, Integer.valueOf(Integer.parseInt(String.valueOf(rowValues.get("LIID")))));
    	}
    	return selectedLifecycleIds;
    }
    
	/**
	 * Edit selected battery lifecycle datasets
	 */
    private void editLifecycle(String command)
    {
    	// Add ignores the selection and passes "-1" instead.
    	int[] liids = getSelectedLifecycleIds();
		String[] liidsString = new String[liids.length];
		for (int lpi = 0; lpi < liids.length; lpi++)
			liidsString[lpi] = String.valueOf(liids[lpi]);
		BattmanApplication.log2(Level.CONFIG, "liids=" + StringUtils.join(liidsString, ","));
		
		// Any command other than View, Add or Copy opens the editor in edit mode.
		int editMode = 2;
		if (command.equals("View"))
			editMode = 4;
		else
		if (command.equals("Add"))
		{
			editMode = 1;
			liidsString = new String[] { "-1" };
		}
		else
		if (command.equals("Copy"))
			editMode = 3;
		
		// A reusable table passes its unit name to the editor; otherwise null is passed.
		String cascadeId = null;
		if (lifecycleTable.isReusable())
			cascadeId = lifecycleTable.getUnitName();
		// batteryId must be numeric here; the lifecycle tab is disabled for unsaved batteries, so
		// only stored rows reach this.
		Vector result = LifecycleUtils.editLifecycleDatasets(liidsString
		    		, Integer.parseInt(batteryId)
					, editMode
					, cascadeId
					);
        // The list is reloaded only when the editor reports at least one result.
        if (result != null && !result.isEmpty())
        	refreshLifecycleView();
    }

    /**
     * Delete selected datasets from database after positive user confirmation
     */
    protected void confirmAndDeleteLifecycles()
    {
    	// Guards the keyboard path, which bypasses the menu's enabled state.
    	if (!lifecycleTable.getActionMenu().getItem("Delete").isEnabled())
    		return;
    	
        // Offers Delete, Keep and Cancel; only a result equal to JOptionPane.OK_OPTION continues.
        ChoiceDialog dialog = ChoiceDialog.createWarningDialog(this);
        dialog.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        BattmanApplication.getInstance().attachMenu((JDialog)dialog);
        dialog.setSize(new Dimension(440, 220));
        dialog.setHelpID(CoreResources.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
        dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
        dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
        dialog.addButton(JOptionPane.CANCEL_OPTION).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);
        String unitName = "DeleteLifecycleDialog";
        // The dialog is registered as a unit only while it is open.
        BattmanApplication.registerUnit(unitName, dialog);
        int result = dialog.execute();
        BattmanApplication.removeUnit(unitName);
        if (result != JOptionPane.OK_OPTION)
            return;
    	
    	Connection connectionChanges = null;
    	// As in changeLifecycleState, a missing connection makes the transaction start fail and
    	// return.
    	try { connectionChanges = connector.getConnectionFromPool(); } catch (Exception ex) {}

        boolean ok = false;
        boolean transactionOpen = false;
        int changedRows = 0;

        try
        {
            transactionOpen = DBUtils.startTransaction(connectionChanges);
        }
        catch (Exception ex)
        {
			BattmanApplication.logException(ex);
	        DBUtils.releaseConnectionFromPool(connector, connectionChanges);
	        return;  //nothing has been done yet, we can quit right here
        }
        
        //changelog: create interface object that will process deletions
        BattManDatabaseManager dbMgr = BattmanApplication.getInstance().getDatabaseManager();
        // The database manager's logDelete writes one changelog entry per deleted row.
        ChangelogDeleteProcessor changelogProcessor = dbMgr::logDelete;
        try
        {
            //only rows selected by user
            DelimitedBuilder sb = new DelimitedBuilder(",");
        	Object[][] dataArray = lifecycleTable.getSelectedRowData();
        	changedRows = dataArray.length;
            for (int rowIndex = 0; rowIndex < dataArray.length; rowIndex++)
            	sb.append(String.valueOf(NumberParser.toInt(dataArray[rowIndex][lifecycleTable.getColumnIndex("LIID")], -1)));
            
            // The selected keys replace %liids%, and the query opens an updatable result set so
            // rows can be deleted through it.
            ResultSet resultSet = DBUtils.executeQuery(connectionChanges
            		, BattmanApplication.getDatabaseValue(getClass(), "SELECT_FOR_DELETE", connector, true)
    				.replaceAll("(%liids%)", sb.toString())
            		, ResultSet.CONCUR_UPDATABLE);
            while (resultSet.next())
            {
        		int id = resultSet.getInt("LIID");
        		// The values are taken before deleteRow, since the row cannot be read afterwards.
        		JDBCConfiguration resultValues = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
        		resultSet.deleteRow();
        		// Each deletion is logged with the row's key inside the same transaction.
        		changelogProcessor.createDELETEChangelog(connector, "LIFECYCLE", resultValues, Integer.valueOf(id));
            }
            // ok is set only when every selected row has been processed.
            DBUtils.closeRSAndStatement(resultSet);
            ok = true;
        }
        catch (Exception ex)
        {
            ok = false;
        }

        //end transaction or leave the defined transaction state as it was before
        try
        {
            DBUtils.finishTransaction(connectionChanges, ok, transactionOpen);
        }
        catch (Exception ex) { ok = false; }
        DBUtils.releaseConnectionFromPool(connector, connectionChanges);

        if (ok)
        {
            String msg = BattmanApplication.getTextReplaced(getClass(), "SUCCESS_DELETED"
            		, new String[] { "(%count%)" }
			        , new String[] { String.valueOf(changedRows) }
            		);
            statusListener.showTimedMessage(msg, StatusLevel.INFO, 5000);
            refreshLifecycleView();
        }
        else
        {
            String msg = BattmanApplication.getText(getClass(), "ERROR_DELETED");
            statusListener.showMessage(msg, StatusLevel.ERROR);
        }
	}

    private boolean isBatteryNameUnique(String name)
    {
        // ok starts true, so a failed lookup does not block saving.
        boolean ok = true;
        Connection connectionUnique = null;
        try
        {
    		connectionUnique = connector.getConnectionFromPool();
			// Returns the key of a battery with this name, or null when none exists.
			Integer batteryId = BatteryUtils.checkMyBatteryDatasetExists(connector
					, connectionUnique
					, name
					);
			// Add and copy accept only names not yet used; edit also accepts the name of the
			// battery being edited; view mode is never validated.
			if (editMode == 1 || editMode == 3)
				//new row: can't exist already
				ok = batteryId == null;
			else
			if (editMode == 2)
				//existing row: must not exist, unless it's the same as before
				ok = batteryId == null || !ArrayUtils.differs(batteryId, this.batteryId);
        }
        catch (Exception ex) { BattmanApplication.logException(ex); }
        finally
        {
        	// The connection is returned whether or not the lookup succeeded.
        	DBUtils.releaseConnectionFromPool(connector, connectionUnique);
        }
        return ok;
    }

	private void buildComponents()
	{
		// All components are created first, then laid out and added to their panels.
		tabs = new JTabbedPane();
		myBatteryScrollPane = new JScrollPane();
		myBatteryPanel = new JPanel();
		labelMYID_I18N = new JLabel();
		idValueLabel = new JLabel();
		labelMYBAID_I18N = new JLabel();
		batteryTypePanel = new JPanel();
		batteryTypeCombo = new JComboBox<>();
		batteryTypeToolBar = new JToolBar();
		buttonAddBatt_I18N = new JButton();
		buttonEditBatt_I18N = new JButton();
		buttonViewBatt_I18N = new JButton();
		buttonCopyBatt_I18N = new JButton();
		labelBAOGID_I18N = new JLabel();
		organizationPanel = new JPanel();
		organizationCombo = new JComboBox<>();
		organizationToolBar = new JToolBar();
		buttonAddOrg_I18N = new JButton();
		buttonEditOrg_I18N = new JButton();
		buttonViewOrg_I18N = new JButton();
		buttonCopyOrg_I18N = new JButton();
		labelMYNAME_I18N = new JLabel();
		nameField = new JTextField();
		labelMYID1_I18N = new JLabel();
		id1Field = new JTextField();
		labelMYID2_I18N = new JLabel();
		id2Field = new JTextField();
		labelMYURL_I18N = new JLabel();
		urlField = new JTextField();
		labelMYYEAR_I18N = new JLabel();
		yearField = new JTextField();
		labelMYCATEGORY_I18N = new JLabel();
		categoryField = new HistoryField();
		labelMYROWSTATE_I18N = new JLabel();
		statusCombo = new JComboBox<>();
		labelMYCHANGED_I18N = new JLabel();
		changedPanel = new TimestampPanel();
		labelMYCREATED_I18N = new JLabel();
		createdPanel = new TimestampPanel();
		dataSheetScrollPane = new JScrollPane();
		dataSheetPanel = new JPanel();
		dataPanel = new JPanel();
		labelSize_I18N = new JLabel();
		sizeField = new HistoryField();
		labelIEC_I18N = new JLabel();
		iecField = new HistoryField();
		labelSizeOther_I18N = new JLabel();
		otherSizesField = new HistoryField();
		labelMYCELLTYPE_I18N = new JLabel();
		cellTypeField = new HistoryField();
		labelMYRECHARGEABLE_I18N = new JLabel();
		rechargeableCombo = new JComboBox<>();
		labelMYVOLTAGE_I18N = new JLabel();
		JPanel panel1 = new JPanel();
		voltageField = new JTextField();
		labelVoltageUnit_I18N = new JLabel();
		labelMYCAPACITY_I18N = new JLabel();
		JPanel panel3 = new JPanel();
		capacityField = new JTextField();
		capacityUnitCombo = new JComboBox<>();
		labelStdCharging_I18N = new JLabel();
		JPanel panel4 = new JPanel();
		stdChargeField = new JTextField();
		stdChargeTimeUnitCombo = new JComboBox<>();
		labelStdChargeUnit_I18N = new JLabel();
		stdChargeCurrentField = new JTextField();
		stdChargeUnitCombo = new JComboBox<>();
		labelFstCharging_I18N = new JLabel();
		JPanel panel5 = new JPanel();
		fstChargeField = new JTextField();
		fstChargeTimeUnitCombo = new JComboBox<>();
		labelFstChargeUnit_I18N = new JLabel();
		fstChargeCurrentField = new JTextField();
		fstChargeUnitCombo = new JComboBox<>();
		photoPanel = new JPanel();
		labelMYPHOTO_I18N = new JLabel();
		labelPreview_I18N = new JLabel();
		photoToolBar = new JToolBar();
		buttonOpenFile_I18N = new JButton();
		buttonClearPreview_I18N = new JButton();
		purchaseScrollPane = new JScrollPane();
		purchasePanel = new JPanel();
		labelMYDEALOGID_I18N = new JLabel();
		dealerPanel = new JPanel();
		dealerCombo = new JComboBox<>();
		dealerToolBar = new JToolBar();
		buttonAddDeal_I18N = new JButton();
		buttonEditDeal_I18N = new JButton();
		buttonViewDeal_I18N = new JButton();
		buttonCopyDeal_I18N = new JButton();
		labelMYORDERID_I18N = new JLabel();
		orderIdField = new JTextField();
		labelMYORDERDATE_I18N = new JLabel();
		JPanel panel10 = new JPanel();
		orderDateField = new DateField();
		labelOrderDateRight_I18N = new JLabel();
		labelMYPRICE_I18N = new JLabel();
		JPanel panel7 = new JPanel();
		priceField = new JTextField();
		currencyCombo = new JComboBox<>();
		labelMYWARRANTY_I18N = new JLabel();
		JPanel panel9 = new JPanel();
		warrantyDateField = new DateField();
		warrantyCombo = new JComboBox<>();
		commentScrollPane = new JScrollPane();
		commentPanel = new JPanel();
		labelMYCOMMENT_I18N = new JLabel();
		commentTextScrollPane = new JScrollPane();
		commentArea = new JTextArea();
		lifecyclePanel = new JPanel();
		lifecycleLabel = new JLabel();
		lifecycleTable = new TablePanel();

		//======== this ========
		setBorder(null);
		setName("this");
		// The tabbed pane is the only child of this panel.
		setLayout(new BorderLayout());

		//======== tabbedPane ========
		{
			tabs.setName("tabbedPane");

			//======== scrollPaneMyBattery ========
			{
				myBatteryScrollPane.setViewportBorder(null);
				myBatteryScrollPane.setBorder(null);
				myBatteryScrollPane.setName("scrollPaneMyBattery");

				//======== panelMyBattery ========
				{
					myBatteryPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					myBatteryPanel.setAutoscrolls(true);
					myBatteryPanel.setName("panelMyBattery");
					// Two columns (labels, fields) and 13 rows; the two timestamp rows are fixed
					// at 20 pixels.
					myBatteryPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20.0, 20.0, TableLayout.PREFERRED}}));
					((TableLayout)myBatteryPanel.getLayout()).setHGap(5);
					((TableLayout)myBatteryPanel.getLayout()).setVGap(5);

					//---- labelMYID_I18N ----
					labelMYID_I18N.setText("My Battery:");
					labelMYID_I18N.setName("labelMYID_I18N");
					myBatteryPanel.add(labelMYID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- idValueLabel ----
					idValueLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
					idValueLabel.setName("labelMYID");
					myBatteryPanel.add(idValueLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelMYBAID_I18N ----
					labelMYBAID_I18N.setText("Battery Type:");
					labelMYBAID_I18N.setLabelFor(batteryTypeCombo);
					labelMYBAID_I18N.setName("labelMYBAID_I18N");
					myBatteryPanel.add(labelMYBAID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel2 ========
					{
						batteryTypePanel.setName("panel2");
						batteryTypePanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED}}));
						((TableLayout)batteryTypePanel.getLayout()).setHGap(5);
						((TableLayout)batteryTypePanel.getLayout()).setVGap(5);

						//---- comboBox_MYBAID ----
						batteryTypeCombo.setName("comboBox_MYBAID");
						batteryTypePanel.add(batteryTypeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

						//======== toolBar2 ========
						{
							batteryTypeToolBar.setFloatable(false);
							batteryTypeToolBar.setName("toolBar2");

							//---- buttonAddBatt_I18N ----
							buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
							buttonAddBatt_I18N.setToolTipText("Add new battery type");
							buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
							batteryTypeToolBar.add(buttonAddBatt_I18N);

							//---- buttonEditBatt_I18N ----
							buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
							buttonEditBatt_I18N.setToolTipText("Edit the selected battery type");
							buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
							batteryTypeToolBar.add(buttonEditBatt_I18N);

							//---- buttonViewBatt_I18N ----
							buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
							buttonViewBatt_I18N.setToolTipText("View the selected battery type (read-only)");
							buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
							batteryTypeToolBar.add(buttonViewBatt_I18N);

							//---- buttonCopyBatt_I18N ----
							buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
							buttonCopyBatt_I18N.setToolTipText("Copy the selected battery type");
							buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
							batteryTypeToolBar.add(buttonCopyBatt_I18N);
						}
						batteryTypePanel.add(batteryTypeToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					myBatteryPanel.add(batteryTypePanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelBAOGID_I18N ----
					labelBAOGID_I18N.setText("Manufacturer:");
					labelBAOGID_I18N.setLabelFor(organizationCombo);
					labelBAOGID_I18N.setName("labelBAOGID_I18N");
					myBatteryPanel.add(labelBAOGID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel6 ========
					{
						organizationPanel.setName("panel6");
						organizationPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED}}));
						((TableLayout)organizationPanel.getLayout()).setHGap(5);
						((TableLayout)organizationPanel.getLayout()).setVGap(5);

						//---- comboBox_MYOGID ----
						organizationCombo.setName("comboBox_MYOGID");
						organizationPanel.add(organizationCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

						//======== toolBar4 ========
						{
							organizationToolBar.setFloatable(false);
							organizationToolBar.setName("toolBar4");

							//---- buttonAddOrg_I18N ----
							buttonAddOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
							buttonAddOrg_I18N.setToolTipText("Add new manufacturer");
							buttonAddOrg_I18N.setName("buttonAddOrg_I18N");
							organizationToolBar.add(buttonAddOrg_I18N);

							//---- buttonEditOrg_I18N ----
							buttonEditOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
							buttonEditOrg_I18N.setToolTipText("Edit the selected manufacturer");
							buttonEditOrg_I18N.setName("buttonEditOrg_I18N");
							organizationToolBar.add(buttonEditOrg_I18N);

							//---- buttonViewOrg_I18N ----
							buttonViewOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
							buttonViewOrg_I18N.setToolTipText("View the selected manufacturer (read-only)");
							buttonViewOrg_I18N.setName("buttonViewOrg_I18N");
							organizationToolBar.add(buttonViewOrg_I18N);

							//---- buttonCopyOrg_I18N ----
							buttonCopyOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
							buttonCopyOrg_I18N.setToolTipText("Copy the selected manufacturer");
							buttonCopyOrg_I18N.setName("buttonCopyOrg_I18N");
							organizationToolBar.add(buttonCopyOrg_I18N);
						}
						organizationPanel.add(organizationToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					myBatteryPanel.add(organizationPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYNAME_I18N ----
					labelMYNAME_I18N.setText("Name:");
					labelMYNAME_I18N.setLabelFor(nameField);
					labelMYNAME_I18N.setName("labelMYNAME_I18N");
					myBatteryPanel.add(labelMYNAME_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYNAME ----
					nameField.setColumns(50);
					nameField.setName("textField_MYNAME");
					myBatteryPanel.add(nameField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYID1_I18N ----
					labelMYID1_I18N.setText("ID 1");
					labelMYID1_I18N.setLabelFor(id1Field);
					labelMYID1_I18N.setName("labelMYID1_I18N");
					myBatteryPanel.add(labelMYID1_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYID1 ----
					id1Field.setColumns(50);
					id1Field.setName("textField_MYID1");
					myBatteryPanel.add(id1Field, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYID2_I18N ----
					labelMYID2_I18N.setText("ID 2");
					labelMYID2_I18N.setLabelFor(id2Field);
					labelMYID2_I18N.setName("labelMYID2_I18N");
					myBatteryPanel.add(labelMYID2_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYID2 ----
					id2Field.setColumns(50);
					id2Field.setName("textField_MYID2");
					myBatteryPanel.add(id2Field, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYURL_I18N ----
					labelMYURL_I18N.setText("Internet:");
					labelMYURL_I18N.setLabelFor(urlField);
					labelMYURL_I18N.setName("labelMYURL_I18N");
					myBatteryPanel.add(labelMYURL_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYURL ----
					urlField.setColumns(50);
					urlField.setName("textField_MYURL");
					myBatteryPanel.add(urlField, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYYEAR_I18N ----
					labelMYYEAR_I18N.setText("Year:");
					labelMYYEAR_I18N.setLabelFor(yearField);
					labelMYYEAR_I18N.setName("labelMYYEAR_I18N");
					myBatteryPanel.add(labelMYYEAR_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYYEAR ----
					yearField.setColumns(4);
					yearField.setName("textField_MYYEAR");
					myBatteryPanel.add(yearField, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelMYCATEGORY_I18N ----
					labelMYCATEGORY_I18N.setText("Category:");
					labelMYCATEGORY_I18N.setLabelFor(categoryField);
					labelMYCATEGORY_I18N.setName("labelMYCATEGORY_I18N");
					myBatteryPanel.add(labelMYCATEGORY_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- historyField_MYCATEGORY ----
					categoryField.setName("historyField_MYCATEGORY");
					myBatteryPanel.add(categoryField, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYROWSTATE_I18N ----
					labelMYROWSTATE_I18N.setText("Status:");
					labelMYROWSTATE_I18N.setLabelFor(statusCombo);
					labelMYROWSTATE_I18N.setName("labelMYROWSTATE_I18N");
					myBatteryPanel.add(labelMYROWSTATE_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBox_MYROWSTATE ----
					statusCombo.setEnabled(false);
					// The row state is shown but cannot be chosen by the user in this form.
					statusCombo.setName("comboBox_MYROWSTATE");
					myBatteryPanel.add(statusCombo, new TableLayoutConstraints(1, 9, 1, 9, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- labelMYCHANGED_I18N ----
					labelMYCHANGED_I18N.setText("Changed:");
					labelMYCHANGED_I18N.setLabelFor(changedPanel);
					labelMYCHANGED_I18N.setName("labelMYCHANGED_I18N");
					myBatteryPanel.add(labelMYCHANGED_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- timestampPanelChanged ----
					changedPanel.setName("timestampPanelChanged");
					myBatteryPanel.add(changedPanel, new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

					//---- labelMYCREATED_I18N ----
					labelMYCREATED_I18N.setText("Created:");
					labelMYCREATED_I18N.setLabelFor(createdPanel);
					labelMYCREATED_I18N.setName("labelMYCREATED_I18N");
					myBatteryPanel.add(labelMYCREATED_I18N, new TableLayoutConstraints(0, 11, 0, 11, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- timestampPanelCreated ----
					createdPanel.setName("timestampPanelCreated");
					myBatteryPanel.add(createdPanel, new TableLayoutConstraints(1, 11, 1, 11, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));
				}
				myBatteryScrollPane.setViewportView(myBatteryPanel);
			}
			tabs.addTab("My Battery", myBatteryScrollPane);

			//======== scrollPaneDataSheet ========
			{
				dataSheetScrollPane.setViewportBorder(null);
				dataSheetScrollPane.setBorder(null);
				dataSheetScrollPane.setName("scrollPaneDataSheet");

				//======== panelDataSheet ========
				{
					dataSheetPanel.setName("panelDataSheet");
					// The data sheet has a fixed 350-pixel column of fields and a filling column
					// for the photo.
					dataSheetPanel.setLayout(new TableLayout(new double[][] {
						{350.0, TableLayout.FILL},
						{TableLayout.FILL}}));

					//======== panelData ========
					{
						dataPanel.setBorder(new EmptyBorder(10, 10, 10, 0));
						dataPanel.setAutoscrolls(true);
						dataPanel.setName("panelData");
						dataPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
						((TableLayout)dataPanel.getLayout()).setHGap(5);
						((TableLayout)dataPanel.getLayout()).setVGap(5);

						//---- labelSize_I18N ----
						labelSize_I18N.setText("Size:");
						labelSize_I18N.setLabelFor(sizeField);
						labelSize_I18N.setName("labelSize_I18N");
						dataPanel.add(labelSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- historyField_MYSIZE ----
						sizeField.setName("historyField_MYSIZE");
						dataPanel.add(sizeField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

						//---- labelIEC_I18N ----
						labelIEC_I18N.setText("IEC Name:");
						labelIEC_I18N.setLabelFor(iecField);
						labelIEC_I18N.setName("labelIEC_I18N");
						dataPanel.add(labelIEC_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- historyField_MYIEC ----
						iecField.setName("historyField_MYIEC");
						dataPanel.add(iecField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

						//---- labelSizeOther_I18N ----
						labelSizeOther_I18N.setText("Other Sizes:");
						labelSizeOther_I18N.setLabelFor(otherSizesField);
						labelSizeOther_I18N.setName("labelSizeOther_I18N");
						dataPanel.add(labelSizeOther_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- historyField_MYSIZEOTHER ----
						otherSizesField.setName("historyField_MYSIZEOTHER");
						dataPanel.add(otherSizesField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelMYCELLTYPE_I18N ----
						labelMYCELLTYPE_I18N.setText("Cell Type:");
						labelMYCELLTYPE_I18N.setLabelFor(cellTypeField);
						labelMYCELLTYPE_I18N.setName("labelMYCELLTYPE_I18N");
						dataPanel.add(labelMYCELLTYPE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- historyField_MYCELLTYPE ----
						cellTypeField.setName("historyField_MYCELLTYPE");
						dataPanel.add(cellTypeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

						//---- labelMYRECHARGEABLE_I18N ----
						labelMYRECHARGEABLE_I18N.setText("Rechargeable:");
						labelMYRECHARGEABLE_I18N.setLabelFor(rechargeableCombo);
						labelMYRECHARGEABLE_I18N.setName("labelMYRECHARGEABLE_I18N");
						dataPanel.add(labelMYRECHARGEABLE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- comboBox_MYRECHARGEABLE ----
						rechargeableCombo.setName("comboBox_MYRECHARGEABLE");
						dataPanel.add(rechargeableCombo, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

						//---- labelMYVOLTAGE_I18N ----
						labelMYVOLTAGE_I18N.setText("Voltage:");
						labelMYVOLTAGE_I18N.setLabelFor(voltageField);
						labelMYVOLTAGE_I18N.setName("labelMYVOLTAGE_I18N");
						dataPanel.add(labelMYVOLTAGE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== panel1 ========
						{
							panel1.setName("panel1");
							panel1.setLayout(new TableLayout(new double[][] {
								{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
								{TableLayout.PREFERRED}}));
							((TableLayout)panel1.getLayout()).setVGap(5);

							//---- textFieldMYVOLTAGE ----
							voltageField.setColumns(5);
							voltageField.setName("textFieldMYVOLTAGE");
							panel1.add(voltageField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- labelVoltageUnit_I18N ----
							labelVoltageUnit_I18N.setText("V");
							labelVoltageUnit_I18N.setName("labelVoltageUnit_I18N");
							panel1.add(labelVoltageUnit_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
						}
						dataPanel.add(panel1, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelMYCAPACITY_I18N ----
						labelMYCAPACITY_I18N.setText("Capacity:");
						labelMYCAPACITY_I18N.setLabelFor(capacityField);
						labelMYCAPACITY_I18N.setName("labelMYCAPACITY_I18N");
						dataPanel.add(labelMYCAPACITY_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== panel3 ========
						{
							panel3.setName("panel3");
							panel3.setLayout(new TableLayout(new double[][] {
								{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
								{TableLayout.PREFERRED}}));
							((TableLayout)panel3.getLayout()).setVGap(5);

							//---- textFieldMYCAPACITY ----
							capacityField.setColumns(5);
							capacityField.setName("textFieldMYCAPACITY");
							panel3.add(capacityField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- comboBox_MYCAPAUNIT ----
							capacityUnitCombo.setName("comboBox_MYCAPAUNIT");
							panel3.add(capacityUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
						}
						dataPanel.add(panel3, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelStdCharging_I18N ----
						labelStdCharging_I18N.setText("Charging (Normal):");
						labelStdCharging_I18N.setLabelFor(stdChargeField);
						labelStdCharging_I18N.setName("labelStdCharging_I18N");
						dataPanel.add(labelStdCharging_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== panel4 ========
						{
							panel4.setName("panel4");
							panel4.setLayout(new TableLayout(new double[][] {
								{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
								{TableLayout.PREFERRED}}));
							((TableLayout)panel4.getLayout()).setVGap(5);

							//---- textField_MYSTDCHARGEH ----
							stdChargeField.setColumns(5);
							stdChargeField.setName("textField_MYSTDCHARGEH");
							panel4.add(stdChargeField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- comboBox_MYSTDTIMEUNIT ----
							stdChargeTimeUnitCombo.setName("comboBox_MYSTDTIMEUNIT");
							panel4.add(stdChargeTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- labelStdChargeUnit_I18N ----
							labelStdChargeUnit_I18N.setText("at");
							labelStdChargeUnit_I18N.setName("labelStdChargeUnit_I18N");
							panel4.add(labelStdChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- textField_MYSTDCHARGEMA ----
							stdChargeCurrentField.setColumns(5);
							stdChargeCurrentField.setName("textField_MYSTDCHARGEMA");
							panel4.add(stdChargeCurrentField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- comboBox_MYSTDCHRGUNIT ----
							stdChargeUnitCombo.setName("comboBox_MYSTDCHRGUNIT");
							panel4.add(stdChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
						}
						dataPanel.add(panel4, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelFstCharging_I18N ----
						labelFstCharging_I18N.setText("Charging (Fast):");
						labelFstCharging_I18N.setLabelFor(fstChargeField);
						labelFstCharging_I18N.setName("labelFstCharging_I18N");
						dataPanel.add(labelFstCharging_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== panel5 ========
						{
							panel5.setName("panel5");
							panel5.setLayout(new TableLayout(new double[][] {
								{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
								{TableLayout.PREFERRED}}));
							((TableLayout)panel5.getLayout()).setVGap(5);

							//---- textField_MYFSTCHARGEH ----
							fstChargeField.setColumns(5);
							fstChargeField.setName("textField_MYFSTCHARGEH");
							panel5.add(fstChargeField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- comboBox_MYFSTTIMEUNIT ----
							fstChargeTimeUnitCombo.setName("comboBox_MYFSTTIMEUNIT");
							panel5.add(fstChargeTimeUnitCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- labelFstChargeUnit_I18N ----
							labelFstChargeUnit_I18N.setText("at");
							labelFstChargeUnit_I18N.setName("labelFstChargeUnit_I18N");
							panel5.add(labelFstChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- textField_MYFSTCHARGEMA ----
							fstChargeCurrentField.setColumns(5);
							fstChargeCurrentField.setName("textField_MYFSTCHARGEMA");
							panel5.add(fstChargeCurrentField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							//---- comboBox_MYFSTCHRGUNIT ----
							fstChargeUnitCombo.setName("comboBox_MYFSTCHRGUNIT");
							panel5.add(fstChargeUnitCombo, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
						}
						dataPanel.add(panel5, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					dataSheetPanel.add(dataPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panelPhoto ========
					{
						photoPanel.setBorder(new EmptyBorder(10, 0, 10, 20));
						photoPanel.setName("panelPhoto");
						photoPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.FILL, TableLayout.PREFERRED}}));
						((TableLayout)photoPanel.getLayout()).setHGap(5);
						((TableLayout)photoPanel.getLayout()).setVGap(5);

						//---- labelMYPHOTO_I18N ----
						labelMYPHOTO_I18N.setText("Photo:");
						labelMYPHOTO_I18N.setName("labelMYPHOTO_I18N");
						photoPanel.add(labelMYPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

						//---- labelPreview_I18N ----
						labelPreview_I18N.setBorder(new EtchedBorder());
						// This tip is shown until setPhoto removes the label text for a decoded
						// photo.
						labelPreview_I18N.setText("<html>\n<b>Tip:</b><br>\nShould have at least 100x100 pixels (no borders).<br>\nPlease use a transparent background to display<br>\nrechargeables nicely on device figure.<br>\n</html>");
						labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
						labelPreview_I18N.setName("labelPreview_I18N");
						photoPanel.add(labelPreview_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//======== toolBar3 ========
						{
							photoToolBar.setFloatable(false);
							photoToolBar.setName("toolBar3");

							//---- buttonOpenFile_I18N ----
							buttonOpenFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
							buttonOpenFile_I18N.setToolTipText("Open photo file...");
							buttonOpenFile_I18N.setName("buttonOpenFile_I18N");
							photoToolBar.add(buttonOpenFile_I18N);

							//---- buttonClearPreview_I18N ----
							buttonClearPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
							buttonClearPreview_I18N.setToolTipText("Clear preview");
							buttonClearPreview_I18N.setName("buttonClearPreview_I18N");
							photoToolBar.add(buttonClearPreview_I18N);
						}
						// The photo buttons sit in the right-aligned toolbar below the preview.
						photoPanel.add(photoToolBar, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));
					}
					dataSheetPanel.add(photoPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				dataSheetScrollPane.setViewportView(dataSheetPanel);
			}
			tabs.addTab("Data Sheet", dataSheetScrollPane);

			//======== scrollPanePurchase ========
			{
				purchaseScrollPane.setViewportBorder(null);
				purchaseScrollPane.setBorder(null);
				purchaseScrollPane.setName("scrollPanePurchase");

				//======== panelPurchase ========
				{
					purchasePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					purchasePanel.setAutoscrolls(true);
					purchasePanel.setName("panelPurchase");
					purchasePanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)purchasePanel.getLayout()).setHGap(5);
					((TableLayout)purchasePanel.getLayout()).setVGap(5);

					//---- labelMYDEALOGID_I18N ----
					labelMYDEALOGID_I18N.setText("Dealer:");
					labelMYDEALOGID_I18N.setLabelFor(dealerCombo);
					labelMYDEALOGID_I18N.setName("labelMYDEALOGID_I18N");
					purchasePanel.add(labelMYDEALOGID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel8 ========
					{
						dealerPanel.setName("panel8");
						dealerPanel.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED}}));
						((TableLayout)dealerPanel.getLayout()).setHGap(5);
						((TableLayout)dealerPanel.getLayout()).setVGap(5);

						//---- comboBox_MYDEALOGID ----
						dealerCombo.setName("comboBox_MYDEALOGID");
						dealerPanel.add(dealerCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

						//======== toolBar6 ========
						{
							dealerToolBar.setFloatable(false);
							dealerToolBar.setName("toolBar6");

							//---- buttonAddDeal_I18N ----
							buttonAddDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
							buttonAddDeal_I18N.setToolTipText("Add new manufacturer");
							buttonAddDeal_I18N.setName("buttonAddDeal_I18N");
							dealerToolBar.add(buttonAddDeal_I18N);

							//---- buttonEditDeal_I18N ----
							buttonEditDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
							buttonEditDeal_I18N.setToolTipText("Edit the selected manufacturer");
							buttonEditDeal_I18N.setName("buttonEditDeal_I18N");
							dealerToolBar.add(buttonEditDeal_I18N);

							//---- buttonViewDeal_I18N ----
							buttonViewDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
							buttonViewDeal_I18N.setToolTipText("View the selected manufacturer (read-only)");
							buttonViewDeal_I18N.setName("buttonViewDeal_I18N");
							dealerToolBar.add(buttonViewDeal_I18N);

							//---- buttonCopyDeal_I18N ----
							buttonCopyDeal_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
							buttonCopyDeal_I18N.setToolTipText("Copy the selected manufacturer");
							buttonCopyDeal_I18N.setName("buttonCopyDeal_I18N");
							dealerToolBar.add(buttonCopyDeal_I18N);
						}
						dealerPanel.add(dealerToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					purchasePanel.add(dealerPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYORDERID_I18N ----
					labelMYORDERID_I18N.setText("Order ID:");
					labelMYORDERID_I18N.setLabelFor(orderIdField);
					labelMYORDERID_I18N.setName("labelMYORDERID_I18N");
					purchasePanel.add(labelMYORDERID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textField_MYORDERID ----
					orderIdField.setColumns(50);
					orderIdField.setName("textField_MYORDERID");
					purchasePanel.add(orderIdField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYORDERDATE_I18N ----
					labelMYORDERDATE_I18N.setText("Order Date:");
					labelMYORDERDATE_I18N.setLabelFor(orderDateField);
					labelMYORDERDATE_I18N.setName("labelMYORDERDATE_I18N");
					purchasePanel.add(labelMYORDERDATE_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel10 ========
					{
						panel10.setName("panel10");
						panel10.setLayout(new TableLayout(new double[][] {
							{100.0, 5.0, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel10.getLayout()).setVGap(5);

						//---- dateFieldMYORDERDATE ----
						orderDateField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
						// Not opaque, so the panel background shows through the date field.
						orderDateField.setOpaque(false);
						orderDateField.setName("dateFieldMYORDERDATE");
						panel10.add(orderDateField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- labelOrderDateRight_I18N ----
						labelOrderDateRight_I18N.setText("Format: yyyy-MM-dd");
						labelOrderDateRight_I18N.setName("labelOrderDateRight_I18N");
						panel10.add(labelOrderDateRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					purchasePanel.add(panel10, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYPRICE_I18N ----
					labelMYPRICE_I18N.setText("Price:");
					labelMYPRICE_I18N.setLabelFor(priceField);
					labelMYPRICE_I18N.setName("labelMYPRICE_I18N");
					purchasePanel.add(labelMYPRICE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel7 ========
					{
						panel7.setName("panel7");
						panel7.setLayout(new TableLayout(new double[][] {
							{100.0, 5.0, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel7.getLayout()).setVGap(5);

						//---- textFieldMYPRICE ----
						priceField.setColumns(5);
						priceField.setName("textFieldMYPRICE");
						panel7.add(priceField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- comboBox_MYCURRENCY ----
						currencyCombo.setName("comboBox_MYCURRENCY");
						panel7.add(currencyCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
					}
					purchasePanel.add(panel7, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelMYWARRANTY_I18N ----
					labelMYWARRANTY_I18N.setText("Warranty:");
					labelMYWARRANTY_I18N.setLabelFor(warrantyDateField);
					labelMYWARRANTY_I18N.setName("labelMYWARRANTY_I18N");
					purchasePanel.add(labelMYWARRANTY_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//======== panel9 ========
					{
						panel9.setName("panel9");
						panel9.setLayout(new TableLayout(new double[][] {
							{100.0, 5.0, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel9.getLayout()).setVGap(5);

						//---- dateFieldMYWARRANTY ----
						warrantyDateField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
						warrantyDateField.setOpaque(false);
						warrantyDateField.setName("dateFieldMYWARRANTY");
						panel9.add(warrantyDateField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						//---- comboBoxWarranty ----
						warrantyCombo.setName("comboBoxWarranty");
						panel9.add(warrantyCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
					}
					purchasePanel.add(panel9, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				purchaseScrollPane.setViewportView(purchasePanel);
			}
			tabs.addTab("Purchase", purchaseScrollPane);

			//======== scrollPaneComment ========
			{
				commentScrollPane.setViewportBorder(null);
				commentScrollPane.setBorder(null);
				commentScrollPane.setName("scrollPaneComment");

				//======== panelComment ========
				{
					commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
					commentPanel.setAutoscrolls(true);
					commentPanel.setName("panelComment");
					commentPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED}}));
					((TableLayout)commentPanel.getLayout()).setHGap(5);
					((TableLayout)commentPanel.getLayout()).setVGap(5);

					//---- labelMYCOMMENT_I18N ----
					labelMYCOMMENT_I18N.setText("Comment:");
					labelMYCOMMENT_I18N.setLabelFor(commentArea);
					labelMYCOMMENT_I18N.setName("labelMYCOMMENT_I18N");
					commentPanel.add(labelMYCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

					//======== scrollPane ========
					{
						commentTextScrollPane.setName("scrollPane");

						//---- textArea_MYCOMMENT ----
						commentArea.setRows(20);
						commentArea.setColumns(50);
						commentArea.setName("textArea_MYCOMMENT");
						commentTextScrollPane.setViewportView(commentArea);
					}
					commentPanel.add(commentTextScrollPane, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				commentScrollPane.setViewportView(commentPanel);
			}
			tabs.addTab("Comment", commentScrollPane);

			//======== panelLifecycle ========
			{
				lifecyclePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
				lifecyclePanel.setAutoscrolls(true);
				lifecyclePanel.setName("panelLifecycle");
				// The first column is 0 pixels wide, so the label is kept only as a label for the
				// table; the table gets a 350-pixel row.
				lifecyclePanel.setLayout(new TableLayout(new double[][] {
					{0.0, TableLayout.FILL},
					{350.0}}));

				//---- labelTablePanelLifecycle ----
				lifecycleLabel.setLabelFor(lifecycleTable);
				lifecycleLabel.setName("labelTablePanelLifecycle");
				lifecyclePanel.add(lifecycleLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- tablePanelLifecycle ----
				lifecycleTable.setName("tablePanelLifecycle");
				lifecyclePanel.add(lifecycleTable, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			// Added last, which puts it at index 4.
			tabs.addTab("Lifecycle", lifecyclePanel);
		}
		add(tabs, BorderLayout.NORTH);
	}

	// Work is deferred with invokeLater; the event returns first, and the combo ids are read when
	// the deferred task runs.
	@Override
	public void actionPerformed(ActionEvent eventObject)
	{
		SwingUtilities.invokeLater(() ->
		{
	        Object source = eventObject.getSource();
	        String alc = eventObject.getActionCommand();
	        // Each selected id is read the same way as in updateButtonStates, with -1 when nothing
	        // is selected.
	        int batteryId = -1;
	        try { batteryId = Integer.parseInt(String.valueOf(((BatteryItem)batteryTypeCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
	    	int organizationId = -1;
	    	try { organizationId = Integer.parseInt(String.valueOf(((BatteryItem)organizationCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
	    	int dealerId = -1;
	    	try { dealerId = Integer.parseInt(String.valueOf(((BatteryItem)dealerCombo.getSelectedItem()).getKey())); } catch (Exception ex) { }
	    	
			// Event sources are compared first; menu commands are matched by their action command
			// after that.
			if (source == buttonAddBatt_I18N)
			{
		        Vector result = BatteryUtils.editBatteryDatasets(new String[] { "-1" }
	    		    , 1
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
			        try
			        {
						// The last returned dataset is selected after the refresh.
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						int batteryTypeId = Integer.parseInt(lastNewDataset.getProperty("BAID"));
			        	refreshBatteryTypes(batteryTypeId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonEditBatt_I18N)
			{
		        Vector result = BatteryUtils.editBatteryDatasets(new String[] { String.valueOf(batteryId) }
	    		    , 2
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
			        try
			        {
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						int batteryTypeId = Integer.parseInt(lastNewDataset.getProperty("BAID"));
			        	refreshBatteryTypes(batteryTypeId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonViewBatt_I18N)
			{
				// Viewing cannot change data, so the combo is not refreshed.
				BatteryUtils.editBatteryDatasets(new String[] { String.valueOf(batteryId) }
	    		    , 4
	    		    , null
	    		    );
			}
			else
			if (source == buttonCopyBatt_I18N)
			{
		        Vector result = BatteryUtils.editBatteryDatasets(new String[] { String.valueOf(batteryId) }
	    		    , 3
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
			        try
			        {
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						int batteryTypeId = Integer.parseInt(lastNewDataset.getProperty("BAID"));
			        	refreshBatteryTypes(batteryTypeId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonAddOrg_I18N || source == buttonAddDeal_I18N)
			{
		        // Manufacturer and dealer share the organization editor; the source decides which
		        // combo receives the new id, and both combos are refreshed.
		        Vector result = OrganizationUtils.editOrganizationDatasets(new String[] { "-1" }
	    		    , 1
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
				    try
				    {
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						// Only the combo that started the action receives the new id; the other
						// keeps its current selection.
						if (source == buttonAddOrg_I18N)
							organizationId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	else
			        		dealerId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	refreshOrganizations(organizationId, dealerId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonEditOrg_I18N || source == buttonEditDeal_I18N)
			{
				// The id of the combo whose button was pressed is sent to the editor.
				String id = source == buttonEditOrg_I18N ? String.valueOf(organizationId) : String.valueOf(dealerId);
		        Vector result = OrganizationUtils.editOrganizationDatasets(new String[] { id }
	    		    , 2
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
				    try
				    {
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						if (source == buttonEditOrg_I18N)
							organizationId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	else
			        		dealerId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	refreshOrganizations(organizationId, dealerId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonViewOrg_I18N || source == buttonViewDeal_I18N)
			{
				// View mode needs no refresh.
				String id = source == buttonViewOrg_I18N ? String.valueOf(organizationId) : String.valueOf(dealerId);
				OrganizationUtils.editOrganizationDatasets(new String[] { id }
	    		    , 4
	    		    , null
	    		    );
			}
			else
			if (source == buttonCopyOrg_I18N || source == buttonCopyDeal_I18N)
			{
				String id = source == buttonCopyOrg_I18N ? String.valueOf(organizationId) : String.valueOf(dealerId);
		        Vector result = OrganizationUtils.editOrganizationDatasets(new String[] { id }
	    		    , 3
	    		    , null
	    		    );
		        if (result != null && !result.isEmpty())
				{
			        try
			        {
						Properties lastNewDataset = (Properties)result.elementAt(result.size()-1);
						if (source == buttonCopyOrg_I18N)
							organizationId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	else
			        		dealerId = Integer.parseInt(lastNewDataset.getProperty("OGID"));
			        	refreshOrganizations(organizationId, dealerId);
			        }
	        		catch (Exception ex) { }
				}
			}
			else
			if (source == buttonOpenFile_I18N)
			{
                // The status message is cleared before the dialog opens.
                statusListener.setMessage((String)null);
                // The dialog offers the image file filters known to BalloonTips.
                Vector filters = BalloonTips.getImageFileFilters();
                ExtensionFileFilter[] selectedFilters = new ExtensionFileFilter[filters.size()];
                ArrayUtils.copyInto(filters, selectedFilters);
                File[] files = FileSystemDialog.showDefaultDialog(this
                        , BattmanApplication.getText(BatteryEditPanel2.class, "OPEN_DIALOG_TITLE")
                        , CoreResources.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE")
                        , selectedFilters
                        , true
                        , null
                        , 0
                        , false
                        , null
                        , BattmanApplication.getInstance().getSettings()
                        , "FileDialogBatteryPhoto"
                        , FileSystemDialog.SHOW_OPEN
                        , null
                        , null
                        , null
                        , null
                        );
                // A cancelled dialog returns null and changes nothing.
                if (files != null)
                {
                    try
                    {
                        // Only the first chosen file is used. photoBytes keeps the stored photo
                        // for the changelog's old values.
                        byte[] fileBytes = FileUtils.readBytes(files[0]);
                        // Only the first chosen file is used, and the photo is marked as modified
                        // so saveDataset stores it.
                        setPhoto(new ByteArrayInputStream(fileBytes), files[0].getName(), true);
                    }
                    catch (Exception ex)
                    {
                        BattmanApplication.logException(ex);
                    }
                }
			}
			else
			if (source == buttonClearPreview_I18N)
			{
	            // The status message is cleared before the preview is reset.
	            statusListener.setMessage((String)null);
	            // The clear counts as a change if a photo was showing or a change is already pending.
	            photoModified = photoModified || pendingPhotoBytes != null;
	            pendingPhotoBytes = null;
	            pendingPhotoName = null;
	            labelPreview_I18N.setIcon(null);
	            labelPreview_I18N.setToolTipText(null);
			}
			else
			if (source == batteryTypeCombo)
			{
				// Picking a type by hand overwrites every field with the type's values, unlike
				// loading, which fills only empty fields.
				loadBatteryTypeDefaults(true);
			}
			else
			if (alc.equals("Add") || alc.equals("Edit")
					|| alc.equals("View")
					|| alc.equals("Copy")
					)
			{
				editLifecycle(alc);
			}
			else
	        if (alc.equals("Active"))
	        	changeLifecycleState('A');
	        else
	        if (alc.equals("Inactive"))
	        	changeLifecycleState('I');
	        else
	        if (alc.equals("Trash"))
	        	changeLifecycleState('D');
	        else
	        if (alc.equals("Delete"))
	        	confirmAndDeleteLifecycles();
			else
			if (source == lifecycleTable.getRefreshButton())
				refreshLifecycleView();
		});
	}
	
}
