/*
 * Swing editor for one battery-type dataset, with Product, Data Sheet and Comment tabs. A caller
 * first passes a Hashtable from createParams2 to openWithParams, which checks it and builds the UI
 * once. loadData then fills the choice lists and opens a pooled connection with a result set.
 * loadInBackground and finishLoad copy that row into the fields. checkInput validates the name,
 * and saveData writes the row back as an insert or update and logs a changelog entry. release
 * closes the result set and returns the connection. The mode, the open cursor and the photo fields
 * are shared across these steps, so they must run in this order.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CoreHelp;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.format.ValueFormatter;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentLocalizer;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.content.ContentFormatter;
import com.lf.commons.gui.content.ContentPanel;
import com.lf.commons.gui.field.HistoryField;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.validation.Validators;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LanguageSetting;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileContents;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitConfigurable;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ParameterMap;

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
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Show a panel to edit a battery type that was previously selected.
 */
public class BatteryEditPanel
	extends JPanel
	implements ContentPanel,
	UnitConfigurable,
	ActionListener
{
	
	/*
	 **********************************************************************************************
	 * FIELDS
	 **********************************************************************************************
	 */
	
	/** The document icon to retrieve. */
	protected static final URL documentIconUrl = BatteryEditPanel.class.getResource(
        "/com/lf/battman/resource/document_text_24.png");

    /**
     * Hashtable key under which createParams2 stores one battery ID; openWithParams reads it back
     * as a String and copies it into batteryId.
     */
    protected static final String PARAM_BAID_KEY = "PARAM_BAID";
    /**
     * Hashtable key for the DatabaseConnector in the same parameter table; openWithParams rejects
     * the parameters unless the stored connector is non-null, available and connected.
     */
    protected static final String PARAM_CONNECTOR_KEY = "PARAM_CONNECTOR";
    
    /** The current panel mode (1 = new, 2 = update, 3 = copy, 4 = view only). */
    protected int mode = -1;
    /** The battery ID to edit. */
    protected String batteryId = null;
    /** The database connector for datasets retrieval. */
    protected DatabaseConnector connector = null;
    /** The reference to an open database connection from the connection pool. */
    protected Connection connection = null;
    /** The result set for datasets retrieval. */
    protected ResultSet resultSet = null;
    
    /**
     * Target for loading, saving and error messages, set by setStatusBar. The load and save paths
     * check it for null, but checkInput, the failure branch of loadPhoto and the photo buttons
     * call it directly, so it has to be set before those run.
     */
    protected StatusBar statusBar = null;
    
    /**
     * Buttons handed in through setButton. Of these, only autoFillButton is read in this class,
     * and only if it is set before the first openWithParams, because the auto-fill attachment
     * happens inside the one-time initialization block.
     */
    protected JButton autoFillButton = null;
    protected JButton refreshButton = null;
    protected JButton clearButton = null;
    protected JButton actionButton = null;
    protected JButton closeButton = null;
    
    /**
     * Becomes true once openWithParams has built the components and registered their listeners. It
     * stops a second build and tells configureUnit whether to defer its work.
     */
    protected boolean initialized = false;
    /**
     * Components gathered by countComponents for localization and emptied by releaseComponents; it
     * is null before the first count and after each release.
     */
    protected Vector collectedComponents = null;
    
    /**
     * Links the form containers to the columns of resultSet. It is created in loadData and then
     * used by loadInBackground, finishLoad and saveData to move values between fields and the row.
     */
    protected ResultSetBinding resultSetBinding = null;
    
    /**
     * Unit name and settings from the last configureUnit call, kept so that openWithParams can
     * replay them once the UI exists.
     */
    protected String unitName = null;
    protected Configuration unitConfiguration = null;
    
    /**
     * Current photo: loadPhoto sets bytes and name together on success, and the clear button and
     * clearFields reset both together. photoChanged tells saveData to write the photo columns in
     * update mode as well.
     */
    protected byte[] photoBytes = null;
    protected String photoName = null;
    protected boolean photoChanged = false;
    
    /**
     * BAPHOTO bytes exactly as read from the database. They are kept apart from photoBytes so
     * saveData can write the stored image back and describe the old row for the changelog, even
     * when the preview was replaced.
     */
    protected byte[] loadedPhotoData = null;
    
    private JTabbedPane tabbedPane;
    private JScrollPane productScrollPane;
    private JPanel productPanel;
    private JLabel labelBAID_I18N;
    private JLabel baidValueLabel;
    private JLabel labelBAOGID_I18N;
    private JPanel manufacturerPanel;
    private JComboBox organizationComboBox;
    private JToolBar organizationToolBar;
    private JButton buttonAddOrg_I18N;
    private JButton buttonEditOrg_I18N;
    private JButton buttonViewOrg_I18N;
    private JButton buttonCopyOrg_I18N;
    private JLabel labelBANAME_I18N;
    private JTextField nameField;
    private JLabel labelBAID1_I18N;
    private JTextField id1Field;
    private JLabel labelBAID2_I18N;
    private JTextField id2Field;
    private JLabel labelBAURL_I18N;
    private JTextField urlField;
    private JLabel labelBAYEAR_I18N;
    private JTextField yearField;
    private JLabel labelBAROWSTATE_I18N;
    private JComboBox statusComboBox;
    private JLabel labelBACHANGED_I18N;
    private TimestampPanel changedTimestampPanel;
    private JLabel labelBACREATED_I18N;
    private TimestampPanel createdTimestampPanel;
    private JScrollPane dataScrollPane;
    private JPanel dataPanel;
    private JPanel dataFieldsPanel;
    private JLabel labelSize_I18N;
    private HistoryField sizeField;
    private JLabel labelIEC_I18N;
    private HistoryField iecField;
    private JLabel labelSizeOther_I18N;
    private HistoryField otherSizesField;
    private JLabel labelBACELLTYPE_I18N;
    private HistoryField cellTypeField;
    private JLabel labelBARECHARGEABLE_I18N;
    private JComboBox rechargeableComboBox;
    private JLabel labelBAVOLTAGE_I18N;
    private JTextField voltageField;
    private JLabel labelVoltageUnit_I18N;
    private JLabel labelBACAPACITY_I18N;
    private JTextField capacityField;
    private JComboBox capacityUnitComboBox;
    private JLabel labelStdCharging_I18N;
    private JTextField stdChargeField;
    private JComboBox stdTimeUnitComboBox;
    private JLabel labelStdChargeUnit_I18N;
    private JTextField stdChargeCurrentField;
    private JComboBox stdChargeUnitComboBox;
    private JLabel labelFstCharging_I18N;
    private JTextField fstChargeField;
    private JComboBox fstTimeUnitComboBox;
    private JLabel labelFstChargeUnit_I18N;
    private JTextField fstChargeCurrentField;
    private JComboBox fstChargeUnitComboBox;
    private JPanel photoPanel;
    private JLabel labelBAPHOTO_I18N;
    private JLabel labelPreview_I18N;
    private JToolBar photoToolBar;
    private JButton buttonOpenFile_I18N;
    private JButton buttonClearPreview_I18N;
    private JScrollPane commentScrollPane;
    private JPanel commentPanel;
    private JLabel labelBACOMMENT_I18N;
    private JScrollPane commentTextScrollPane;
    private JTextArea commentArea;
    
	/*
	 **********************************************************************************************
	 * CONSTRUCTION & INITIALIZATION
	 **********************************************************************************************
	 */
    
    /**
     * Creates a new battery edit panel without content (design time only).
     */
    @Translations(entries=
	{
    	@I18nEntryAnnotation(key="TITLE", text="Battery Types"),
    	@I18nEntryAnnotation(key="LOADING", text="Loading battery types data..."),
    	@I18nEntryAnnotation(key="SAVING", text="Saving battery types data..."),
        @I18nEntryAnnotation(key="ERROR_SAVE", text="Error: The dataset could not be stored!"),
        @I18nEntryAnnotation(key="AUTO_INCREMENT", text="<Automatic>"),
        
        @I18nEntryAnnotation(key="OPEN_DIALOG_TITLE", text="Please choose photo file to open"),
        @I18nEntryAnnotation(key="OPEN_FAILED", text="Error: photo file cannot be imported"),
        @I18nEntryAnnotation(key="TOOLTIP_PREVIEW", text="Photo %name% (%width% x %height% pixels)"),
        
        @I18nEntryAnnotation(key="NAME_EMPTY", text="The battery name cannot be empty"),
    	@I18nEntryAnnotation(key="NAME_NOT_UNIQUE", text="The battery name already exists"),
        
        @I18nEntryAnnotation(key="TAB_PRODUCT", text="Product"),
        @I18nEntryAnnotation(key="TAB_DATA", text="Data Sheet"),
        @I18nEntryAnnotation(key="TAB_COMMENT", text="Comment")
	})
    public BatteryEditPanel()
	{
		super();
		
		// Outside a GUI builder the constructor leaves the panel empty. Components are created on
		// the first openWithParams, so every method that touches a field depends on that call
		// having run.
		if (Beans.isDesignTime())
		{
			//Initialize UI elements only for visual design!
			buildUi();
		}
	}
	
	/**
	 * Releases all resources.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		// Frees the same resources as release(): the result set with its statement, and the pooled
		// connection.
		if (collectedComponents != null)
		{
			collectedComponents.removeAllElements();
		}
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
	}
    
    /**
     * Creates a parameter array for openWithParams()
     * 
     * @param baid the battery IDs
     * @param connector the database connector for datasets retrieval
     * @see #openWithParams(Object, int)
     * @return an array with parameters for the {@code openWithParams} method
     */
    public static Object[] createParams2(String[] baid, DatabaseConnector connector)
    {
        // Builds one entry per ID, in input order, each a Hashtable holding that ID and the shared
        // connector. For example, {"4", "9"} gives two tables that both refer to the same
        // connector, and an empty array gives an empty result.
        Object[] params = new Object[baid.length];
        for (int i = 0; i < baid.length; i++)
        {
            Hashtable params2 = new Hashtable(2);
            params2.put(PARAM_BAID_KEY, baid[i]);
            params2.put(PARAM_CONNECTOR_KEY, connector);
            params[i] = params2;
        }
        return params;
    }

    public String getTitle()
    {
    	// The title is the localized TITLE text, followed by the connection name in parentheses
    	// when the connector's database manager reports one. Any exception while asking for the
    	// name leaves the plain title.
    	String connectionName = null;
    	if (connector != null)
    	{
    		try
    		{
	    		connectionName = connector.getDatabaseManager().getDatabaseConnectionName(
	    			connector);
    		}
    		catch (Exception thrown) {}
    	}
        return (BattmanApplication.getText(BatteryEditPanel.class, "TITLE")
    		+ ((connectionName != null) ? " (" + connectionName + ")" : ""));
    }

    public ImageIcon getDocumentIcon()
    {
        // The icon is fetched from the shared ResourceCache, keyed by the URL string of the
        // bundled document icon, and cast to ImageIcon.
        return (ImageIcon)ResourceCache.getInstance().request(documentIconUrl.toString());
    }

    public void setStatusBar(StatusBar statusBar)
    {
        this.statusBar = statusBar;
    }

    public void setButton(int id, JButton button)
    {
        // Maps fixed numeric IDs to the five button fields; any other ID is ignored.
        if (id == 17) autoFillButton = button;
        else if (id == 23) refreshButton = button;
        else if (id == 47) clearButton = button;
        else if (id == 103) actionButton = button;
        else if (id == 111) closeButton = button;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        try
        {
            // Recursively toggles all four content panels, then applies the manufacturer button
            // rules again. Without that step, enabling everything would also turn on add, edit and
            // copy in view mode, or edit and copy with no manufacturer selected. Exceptions here
            // are ignored.
            BalloonTips.setEnabledRecursive(productPanel, enabled);
            BalloonTips.setEnabledRecursive(dataPanel, enabled);
            BalloonTips.setEnabledRecursive(photoPanel, enabled);
            BalloonTips.setEnabledRecursive(commentPanel, enabled);
            
            updateOrgButtons();
        }
        catch (Exception thrown) {}
    }

    public int countComponents(String i18nKeyPrefix)
    {
    	// Replaces any earlier collection, localizes every component found under this panel with
    	// the given key prefix, and returns how many were found. releaseComponents must come after
    	// this call, because it dereferences collectedComponents without checking for null.
    	collectedComponents = new Vector(0);
        BalloonTips.collectComponents(this, collectedComponents, null);
        ComponentLocalizer.localize(collectedComponents, i18nKeyPrefix);
        
        return collectedComponents.size();
    }
    
    public void releaseComponents(String i18nKeyPrefix)
    {
    	// Puts back the texts saved during localization, then empties and drops the collection, so
    	// a second release without a new count fails.
    	ComponentLocalizer.restore(collectedComponents, i18nKeyPrefix);
        collectedComponents.removeAllElements();
        collectedComponents = null;
    }
    
    public ParameterMap buildFormState()
    {
        // Builds a printable snapshot keyed by the current tab titles at indexes 0 to 2, in the
        // order buildUi adds the tabs. Each key maps to the panel of that tab.
        ParameterMap state = new ParameterMap(3);
        state.put(tabbedPane.getTitleAt(0), productPanel);
        state.put(tabbedPane.getTitleAt(1), dataPanel);
        state.put(tabbedPane.getTitleAt(2), commentPanel);
        
        //Register customized value formatters...
        Hashtable formatters = new Hashtable(1);
        // Voltage is shown with a " V" suffix: "3.7" becomes "3.7 V". Blank text, or any
        // exception, gives an empty string.
        formatters.put(voltageField, (ValueFormatter)(source, row, column, component) ->
    	{
        	try
        	{
        		String value = voltageField.getText();
        		
        		return ((value.trim().isEmpty() == false) ? value + " V" : "");
        	}
        	catch (Exception thrown)
        	{
        		return "";
        	}
		});
        // Capacity text is followed by the key of the selected unit item. For example, "2500" with
        // unit key K gives "2500 K". A null selection throws inside the lambda and so gives "".
        formatters.put(capacityField, (ValueFormatter)(source, row, column, component) ->
    	{
        	try
        	{
        		String value = capacityField.getText();
        		String unit = String.valueOf(
    				((BatteryItem)capacityUnitComboBox.getSelectedItem()).getKey());
        		
        		return ((value.trim().isEmpty() == false) ? value + " " + unit : "");
        	}
        	catch (Exception thrown)
        	{
        		return "";
        	}
		});
        // The standard charging line is built from five controls: time, time-unit key, the "at"
        // label, current and charge-unit key. Time "14" with a blank current gives "14 <time key>
        // at ? <charge key>", where "?" marks the missing current. A blank time gives "" even when
        // a current is entered.
        formatters.put(stdChargeField, (ValueFormatter)(source, row, column, component) ->
    	{
        	try
        	{
        		String value = stdChargeField.getText();
        		String currentValue = stdChargeCurrentField.getText();
        		String timeUnit = ((BatteryItem)stdTimeUnitComboBox.getSelectedItem()).getKey();
        		String chargeUnit = ((BatteryItem)stdChargeUnitComboBox.getSelectedItem()).getKey();
        		
        		StringBuilder s = new StringBuilder(0);
        		if (value.trim().isEmpty() == false)
        		{
        			s.append(value + " " + timeUnit + " " + labelStdChargeUnit_I18N.getText());
        			s.append(" " + ((currentValue.trim().isEmpty() == false) ? currentValue : "?")
        				+ " " + chargeUnit);
        		}
        		return s.toString();
        	}
        	catch (Exception thrown)
        	{
        		return "";
        	}
		});
        // Uses the same composition as the standard charging formatter, but reads the
        // fast-charging fields, combos and label.
        formatters.put(fstChargeField, (ValueFormatter)(source, row, column, component) ->
    	{
        	try
        	{
        		String value = fstChargeField.getText();
        		String currentValue = fstChargeCurrentField.getText();
        		String timeUnit = ((BatteryItem)fstTimeUnitComboBox.getSelectedItem()).getKey();
        		String chargeUnit = ((BatteryItem)fstChargeUnitComboBox.getSelectedItem()).getKey();
        		StringBuilder s = new StringBuilder(0);
        		if (value.trim().isEmpty() == false)
        		{
        			s.append(value + " " + timeUnit + " " + labelFstChargeUnit_I18N.getText());
        			s.append(" " + ((currentValue.trim().isEmpty() == false) ? currentValue : "?")
        				+ " " + chargeUnit);
        		}
        		return s.toString();
        	}
        	catch (Exception thrown)
        	{
        		return "";
        	}
		});
        // The photo caption label is left out of the form state.
        Vector ignoreComponents = new Vector(0);
        ignoreComponents.addElement(labelBAPHOTO_I18N);
        
        return ContentFormatter.createFormState(state, formatters, ignoreComponents);
    }

    public Component openWithParams(Object params, int mode)
    {
        // The parameters must be a Hashtable with a connector that is non-null, available and
        // connected, and with a battery ID in every mode except new. Otherwise an
        // IllegalArgumentException is thrown. mode is assigned before these checks, so a rejected
        // call still changes it.
        boolean paramOk = true;
        if (params instanceof Hashtable == false) paramOk = false;
        else
        {
	        try
	        {
	        	this.mode = mode;
	        	
	        	Hashtable params2 = (Hashtable)params;
	        	batteryId = (String)params2.get(PARAM_BAID_KEY);
	        	if ((batteryId == null) && (this.mode != 1)) paramOk = false;
	        	
	        	connector = (DatabaseConnector)params2.get(PARAM_CONNECTOR_KEY);
	        	if ((connector == null) || (connector.isAvailable() == false)
	        		|| (connector.isConnected() == false))
	        	{
	        		paramOk = false;
	        	}
	        }
	        catch (Exception thrown)
	        {
	        	BattmanApplication.logException(thrown);
	        	paramOk = false;
	        }
        }
        if (paramOk == false)
        {
            throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
        }

        // Everything up to initialized = true runs once per panel instance. Later opens reuse the
        // components and their listeners, so moving a listener registration out of this block
        // would add a duplicate on every open.
        if (initialized == false)
    	{
	        //Build design user interface certainly only once...
	        buildUi();
	        
	        // Tab titles are set by index. These indexes follow the order in which buildUi adds
	        // the tabs, and buildFormState reads the same indexes.
	        tabbedPane.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_PRODUCT"));
	        tabbedPane.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_DATA"));
	        tabbedPane.setTitleAt(2, BattmanApplication.getText(getClass(), "TAB_COMMENT"));
	        
	        //Initialize field helpers...
	        labelBAID_I18N.setLabelFor(baidValueLabel);
	        labelBAPHOTO_I18N.setLabelFor(labelPreview_I18N);
	        
	        // A new dataset shows this placeholder until saveData takes a real ID from the
	        // sequence. Copy mode keeps it too, because loadInBackground skips the ID in that
	        // mode.
	        baidValueLabel.setText(BattmanApplication.getText(BatteryEditPanel.class, "AUTO_INCREMENT"));
	        // Year accepts whole numbers from 1900 to 2050.
	        BalloonTips.setDecimalInput(yearField, false);
	        BalloonTips.installValidator(yearField,
	    		Validators.createIntegerRange(1900, 2050));
	        
	        // Voltage and capacity accept decimals from 0 to 100000 in the application locale.
	        // They use the same pattern as loadInBackground's formatting and saveData's parsing,
	        // so what is shown and what is typed are read the same way.
	        LanguageSetting language = BattmanApplication.getInstance().getLocale();
	        BalloonTips.installValidator(voltageField,
        		Validators.createDecimalRange(0.0, 100000.0, LanguageSetting.getLocale(language),
    				"##########.##########"));
	        BalloonTips.installValidator(capacityField,
        		Validators.createDecimalRange(0.0, 100000.0, LanguageSetting.getLocale(language),
    				"##########.##########"));
	        
	        // Charge-time fields take whole numbers from 0 to 1000, and charge-current fields take
	        // 0 to 10000. The same limits apply to standard and fast charging.
	        BalloonTips.setDecimalInput(stdChargeField, false);
	        BalloonTips.installValidator(stdChargeField, Validators.createIntegerRange(0, 1000));
	        BalloonTips.setDecimalInput(stdChargeCurrentField, false);
	        BalloonTips.installValidator(stdChargeCurrentField, Validators.createIntegerRange(0, 10000));
	        
	        BalloonTips.setDecimalInput(fstChargeField, false);
	        BalloonTips.installValidator(fstChargeField, Validators.createIntegerRange(0, 1000));
	        BalloonTips.setDecimalInput(fstChargeCurrentField, false);
	        BalloonTips.installValidator(fstChargeCurrentField, Validators.createIntegerRange(0, 10000));
	        
	        BattmanApplication.countTexts(this, BatteryEditPanel.class);
	        
            //Init status combo box...
	        ComboBoxUtils.populateWithRowStates(statusComboBox, null, 7);

	        // Collects the text and history fields of the product and data tabs, plus the text
	        // fields of the comment tab, in that order. clearFields collects the same set to empty
	        // it.
	        Vector components = new Vector(0);
	        
	        //Install input validators...
	        BalloonTips.collectComponents(productPanel, components, JTextField.class.getName());
	        BalloonTips.collectComponents(productPanel, components, HistoryField.class.getName());
	        
	        BalloonTips.collectComponents(dataPanel, components, JTextField.class.getName());
	        BalloonTips.collectComponents(dataPanel, components, HistoryField.class.getName());

	        BalloonTips.collectComponents(commentPanel, components, JTextField.class.getName());

	        // A HistoryField is a wrapper, so edit support goes onto its inner text field.
	        for (Component component : (Vector<Component>)components)
	        {
	        	if (component instanceof JTextField)
	        	{
		            BalloonTips.installEditSupport((JTextField)component);
	        	}
	        	else
	        	{
		            BalloonTips.installEditSupport(((HistoryField)component).getTextField());
	        	}
	        }
	        if (autoFillButton != null)
	        {
	        	// textFields is filled index by index from components, so each slot holds a field.
	        	// The auto-fill button therefore acts on exactly the fields that just received
	        	// edit support.
	        	int numComponents = components.size();
	        	JTextField[] textFields = new JTextField[numComponents];
	        	
		        for (int i = 0; i < numComponents; i++)
		        {
		        	if (components.elementAt(i) instanceof JTextField)
		        	{
		        		textFields[i] = (JTextField)components.elementAt(i);
		        	}
		        	else
		        	{
		        		textFields[i] = ((HistoryField)components.elementAt(i)).getTextField();
		        	}
		        }
	        	BalloonTips.attachAutoFill(autoFillButton, textFields);
	        }

	        //Add descriptions to make optional these components...
	        BalloonTips.markOptional(new Component[]{labelBAOGID_I18N, labelFstCharging_I18N,
        		labelBACOMMENT_I18N});
	        
            // The four manufacturer buttons and the two photo buttons share actionPerformed, which
            // picks the action by event source.
            buttonAddOrg_I18N.addActionListener(this);
            buttonEditOrg_I18N.addActionListener(this);
            buttonViewOrg_I18N.addActionListener(this);
            buttonCopyOrg_I18N.addActionListener(this);
            
            buttonOpenFile_I18N.addActionListener(this);
            buttonClearPreview_I18N.addActionListener(this);
	        
	        // A tab switch moves focus to that tab's first input. A manufacturer change updates
	        // which organization buttons are enabled.
	        tabbedPane.addChangeListener((ChangeEvent event) -> focusCurrentTab());
	        organizationComboBox.addActionListener((ActionEvent e) -> updateOrgButtons());
            
            initialized = true;
            
            // Replays unit settings that arrived before initialization, when configureUnit
            // returned early.
            if (unitConfiguration != null)
            {
            	configureUnit(unitName, unitConfiguration);
            }
    	}
    	if (statusBar != null)
    	{
	        // Starts an indeterminate progress bar with the LOADING message; finishLoad resets
	        // both.
	        statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
	        statusBar.showMessage(BattmanApplication.getText(BatteryEditPanel.class, "LOADING"), StatusLevel.LOW);
    	}
        
        return this;
    }

    public void loadData(Object params, Properties bindings)
    {
        try
        {
            //Populate combo boxes etc...
            populateOrganizations(-1);
            populateSizes();
            populateIecNames();
            populateOtherSizes();
            populateCellTypes();
            
            rechargeableComboBox.removeAllItems();
            ComboBoxUtils.populateWithBooleans(rechargeableComboBox, null, true);

            capacityUnitComboBox.removeAllItems();
            BatteryUtils.populateWithCapacityUnits(capacityUnitComboBox, "mAh", true);

            stdTimeUnitComboBox.removeAllItems();
            BatteryUtils.populateWithChargeTimeUnits(stdTimeUnitComboBox, "HOURS", true);
            stdChargeUnitComboBox.removeAllItems();
            BatteryUtils.populateWithChargeUnits(stdChargeUnitComboBox, "mA", true);

            fstTimeUnitComboBox.removeAllItems();
            BatteryUtils.populateWithChargeTimeUnits(fstTimeUnitComboBox, "HOURS", true);
            fstChargeUnitComboBox.removeAllItems();
            BatteryUtils.populateWithChargeUnits(fstChargeUnitComboBox, "mA", true);
            
            //Retrieve the dataset to edit (read-only in view mode)...
            connection = connector.getConnectionFromPool();

            // New mode asks for ID "-1" instead of batteryId. View mode opens the rows read-only,
            // and every other mode opens them updatable so saveData can write through the cursor.
            resultSet = BatteryUtils.getBatteryDatasets(connector, connection,
                (mode == 1) ? new String[]{"-1"} : new String[]{batteryId}, 7,
                (mode == 4) ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
            // The first row, if there is one, is copied into bindings, and the cursor is then
            // rewound so that loadInBackground's next() lands on that same row again.
            resultSet.beforeFirst();
            if (resultSet.next())
            {
                DBUtils.convertTupleDataProperties(resultSet, bindings, connector);
                resultSet.beforeFirst();
            }
            // Binds the containers of all tabs to the result set. Any error in this method is only
            // logged, which leaves later steps with whatever state was reached.
            resultSetBinding = new ResultSetBinding(getClass().getSimpleName());
            resultSetBinding.addBinding(connector, resultSet, new Container[]
            {
           		productPanel,
           		dataPanel,
           		photoPanel,
           		commentPanel
            });
        }
        catch (Exception thrown)
        {
            BattmanApplication.logException(thrown);
        }
    }
    
    public boolean loadInBackground(Object params)
    {
    	boolean result = true;
    	try
        {
	        // New mode has no row to show and returns true without touching the fields. In other
	        // modes the cursor steps onto the row that loadData rewound to, and the binding fills
	        // only what its thread-safe loader handles here. The rest waits for finishLoad.
	        if ((mode != 1) && resultSet.next())
	        {
	        	//NOTE: Async. load by thread safe getter methods only!
	        	result = resultSetBinding.loadComponentsThr(resultSet);
	        	// Copy mode keeps the "<Automatic>" label, since the copy gets its own ID when
	        	// saved.
	        	if (mode != 3) baidValueLabel.setText(resultSet.getString("BAID").trim());
	        	// The change stamp is shown only when both its time and its user are present. The
	        	// creation stamp and user are read without such a check.
	        	if ((resultSet.getObject("BACHANGED") != null)
	        		&& (resultSet.getString("BACHUSER") != null))
	        	{
	        		changedTimestampPanel.setTimestamp(resultSet.getTimestamp("BACHANGED"));
	        		changedTimestampPanel.setUser(resultSet.getString("BACHUSER").trim());
	        	}
	        	createdTimestampPanel.setTimestamp(resultSet.getTimestamp("BACREATED"));
	        	createdTimestampPanel.setUser(resultSet.getString("BACRUSER").trim());

	        	// JDBC getDouble returns 0 for SQL NULL, so a missing, zero or negative voltage or
	        	// capacity shows an empty field. A positive value is formatted with the locale
	        	// pattern, with String.valueOf(dValue) passed as the fallback text.
	        	double dValue = resultSet.getDouble("BAVOLTAGE");
	        	LanguageSetting language = BattmanApplication.getInstance().getLocale();
	        	String str = NumberParser.format(dValue, LanguageSetting.getLocale(language),
	    			"##########.##########", String.valueOf(dValue));
	        	voltageField.setText((dValue > 0.0) ? str : "");
	        	dValue = resultSet.getDouble("BACAPACITY");
	        	str = NumberParser.format(dValue, LanguageSetting.getLocale(language),
	        		"##########.##########", String.valueOf(dValue));
	        	capacityField.setText((dValue > 0.0) ? str : "");

	        	try
	        	{
		            // Photo errors are caught separately, so an unreadable image does not fail the
		            // whole load. loadPhoto runs with modificationRequest false, so photoChanged
		            // stays false while photoBytes and photoName hold the stored image. In copy
		            // mode this means the stored photo is saved with the new dataset.
		            loadedPhotoData = connector.getBytes(resultSet, "BAPHOTO");
		        	if ((loadedPhotoData != null) && (loadedPhotoData.length >= 1))
		        	{
		        		String name = resultSet.getString("BAPHOTONAME");
		                loadPhoto(new ByteArrayInputStream(loadedPhotoData), name, false);
		        	}
	        	}
	        	catch (Exception thrown)
	        	{
	        		BattmanApplication.logException(thrown);
	        	}
	        }
        }
        catch (Exception thrown)
        {
            BattmanApplication.logException(thrown);
            result = false;
        }
        return result;
    }
    
    public boolean finishLoad(Object params)
    {
    	boolean result = true;
    	try
        {
	    	// On the event thread the binding loads the remaining components from the same row,
	    	// then prints its debug report. New mode skips both.
	    	if (mode != 1)
	    	{
	            result = resultSetBinding.loadComponentsEDT(resultSet);
	            resultSetBinding.debugPrintLoadLosers();
	    	}
        }
        catch (Exception thrown)
        {
            BattmanApplication.logException(thrown);
            result = false;
        }
    	finally
    	{
    		// Clears the status message and stops the progress bar even when loading failed.
    		if (statusBar != null)
    		{
		        statusBar.showMessage("", StatusLevel.IGNORE);
		        statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
    		}
    	}
        
    	return result;
    }
    
    public void onLoaded(Object params)
    {
    	// New and copy modes open on the product tab. Focus then goes to the first input of
    	// whichever tab is selected.
    	if ((mode == 1) || (mode == 3))
    	{
	    	//Show product tab at once...
	        tabbedPane.setSelectedComponent(productScrollPane);
    	}
    	focusCurrentTab();
    }
    
    public boolean checkInput(Object params)
    {
    	// In new, copy and update modes the name must be non-blank and unique, and each failure
    	// shows a HIGH status message and returns false. View mode passes without checks.
    	if ((mode == 1) || (mode == 3) || (mode == 2))
    	{
	        if (nameField.getText().trim().isEmpty())
	        {
	    		String errorMsg = BattmanApplication.getText(getClass(), "NAME_EMPTY");
	    		statusBar.showMessage(errorMsg, StatusLevel.HIGH);
	        	return false;
	        }
	        else if (isNameUnique(nameField.getText()) == false)
	        {
	    		String errorMsg = BattmanApplication.getText(getClass(), "NAME_NOT_UNIQUE");
	    		statusBar.showMessage(errorMsg, StatusLevel.HIGH);
	        	return false;
	        }
    	}
        return true;
    }

    public boolean saveData(Object params, Properties bindings)
    {
    	// Saving runs in this order: position the cursor, snapshot the old row for the changelog
    	// (update only), write the bound fields, then the ID, photo, audit stamps and numeric
    	// columns, and finally insert or update and log.
    	if (statusBar != null)
    	{
	        statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
	        statusBar.showMessage(BattmanApplication.getText(BatteryEditPanel.class, "SAVING"),
	    		StatusLevel.LOW);
    	}
        boolean result = false;
        JDBCConfiguration oldConfig = null;
        Integer activationId = null;
        try
        {
	        // New and copy modes fill a fresh row in the insert buffer, while update mode edits
	        // the current row in place.
	        if ((mode == 1) || (mode == 3))
	        {
	            resultSet.moveToInsertRow();
	        }
	        else
	        {
	            List nonModifiedColumns = new ArrayList(0);
	            // Before the snapshot, BAPHOTO is set back to the loaded bytes, or NULL. The
	            // column name is paired with a checksum placeholder of those bytes and given to
	            // convertTupleDataNoLOBs, so oldConfig describes the row as loaded.
	            if (loadedPhotoData != null)
	            {
	            	nonModifiedColumns.add(new ImmutablePair<>(
        				"BAPHOTO", ChangelogUtils.calculateChecksumPlaceholder(loadedPhotoData)));
	                connector.updateBytes(resultSet, "BAPHOTO", loadedPhotoData);
	            }
	            else
	            {
	            	nonModifiedColumns.add(new ImmutablePair<>(
        				"BAPHOTO", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
	                resultSet.updateObject("BAPHOTO", null);
	            }
	            
	            //Build database configuration to insert it as update log entry...
	            oldConfig = ChangelogUtils.convertTupleDataNoLOBs(
	        		resultSet, connector, nonModifiedColumns);
	            
	            //Remember ID for to be inserted update entry...
	            activationId = resultSet.getInt("BAID");
	        }
	        // Copies every bound field into the row. When this returns false, no further columns
	        // are set, nothing is stored, and finally reports ERROR_SAVE.
	        result = resultSetBinding.writeComponentsThr(resultSet);
	        resultSetBinding.debugPrintWriteLosers();
	        if (result)
	        {
        		List nonModifiedColumns = new ArrayList(0);
	            // This local batteryId hides the field. It stays -1 when the sequence gives no
	            // value; then BAID is not set here and logInsert receives -1.
	            int batteryId = -1;
	            if ((mode == 1) || (mode == 3))
	            {
	                batteryId = connector.getSequenceNextValue(
	                	connector.getTableSchema("BATTERY"), "BATTERY");
	                if (batteryId != -1)
	                {
	                    resultSet.updateInt("BAID", batteryId);
	                }
	            }
	            // The photo columns are written in new and copy modes, and in update mode only
	            // when photoChanged is set. Both bytes and name are needed; otherwise BAPHOTO
	            // becomes NULL and the name "". An unchanged photo in update mode keeps the bytes
	            // written before the snapshot.
	            if (this.photoChanged || (mode == 1) || (mode == 3))
	            {
	            	if ((photoBytes != null) && (photoName != null))
	            	{
		                connector.updateBytes(resultSet, "BAPHOTO", photoBytes);
	            		nonModifiedColumns.add(new ImmutablePair<>(
        					"BAPHOTO", ChangelogUtils.calculateChecksumPlaceholder(photoBytes)));
		                resultSet.updateString("BAPHOTONAME", photoName);
	            	}
	            	else
	            	{
		                resultSet.updateObject("BAPHOTO", null);
	            		nonModifiedColumns.add(new ImmutablePair<>(
            				"BAPHOTO", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
		                resultSet.updateString("BAPHOTONAME", "");
	            	}
	            }
	            BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
	            
	            // An insert sets the creation stamp with the session login and clears the change
	            // stamp. An update sets only the change stamp, so the original creation data
	            // stays.
	            if ((mode == 1) || (mode == 3))
	            {
	            	resultSet.updateTimestamp("BACREATED", new Timestamp(new Date().getTime()));
	            	resultSet.updateString("BACRUSER", dbManager.getSessionUserLogin(connector));
		            resultSet.updateObject("BACHANGED", null);
		            resultSet.updateObject("BACHUSER", null);
	            }
	            else
	            {
		            resultSet.updateTimestamp("BACHANGED", new Timestamp(new Date().getTime()));
		            resultSet.updateString("BACHUSER", dbManager.getSessionUserLogin(connector));
	            }
	            
	            // The result of Double.parseDouble is passed to NumberParser.parse as its fallback
	            // argument, and dValue becomes -1.0 if that call throws. Any value at or below
	            // zero, including this -1.0, stores NULL, which matches loadInBackground showing
	            // non-positive values as blank.
	            double dValue = -1.0;
	            LanguageSetting language = BattmanApplication.getInstance().getLocale();
	            try
	            {
		            try
		            {
		            	try { dValue = Double.parseDouble(voltageField.getText()); }
		            	catch (Exception thr) {}
		            	dValue = NumberParser.parse(voltageField.getText(),
		        			LanguageSetting.getLocale(language), "##########.##########", dValue);
		            }
		            catch (Exception thr) { dValue = -1.0; }
	            }
	            catch (Exception thr) {}
	            if (dValue <= 0.0) resultSet.updateObject("BAVOLTAGE", null);
	            else resultSet.updateDouble("BAVOLTAGE", dValue);

	            // Capacity is parsed the same way as voltage, so non-positive or unparseable input
	            // becomes NULL.
	            dValue = -1.0;
	            try
	            {
		            try
		            {
		            	try { dValue = Double.parseDouble(capacityField.getText()); }
		            	catch (Exception thr) {}
		            	dValue = NumberParser.parse(capacityField.getText(),
        					LanguageSetting.getLocale(language), "##########.##########", dValue);
		            }
		            catch (Exception thr) { dValue = -1.0; }
	            }
	            catch (Exception thr) {}
	            if (dValue <= 0.0) resultSet.updateObject("BACAPACITY", null);
	            else resultSet.updateDouble("BACAPACITY", dValue);

	            // bindings are refreshed from the row before it is stored, so the caller receives
	            // the values being saved. A failure clears them again.
	            DBUtils.convertTupleDataProperties(resultSet, bindings, connector);
	            // An insert takes its changelog snapshot before insertRow, and an update takes it
	            // after updateRow. Both use nonModifiedColumns to stand in for the photo.
	            if ((mode == 1) || (mode == 3))
	            {
	                JDBCConfiguration newConfig = ChangelogUtils.convertTupleDataNoLOBs(
	            		resultSet, connector, nonModifiedColumns);
	                
	                connector.insertRow(resultSet);
	                dbManager.logInsert(connector, "BATTERY", newConfig, Integer.valueOf(batteryId));
	            }
	            else
	            {
	                connector.updateRow(resultSet);
	                
	                JDBCConfiguration newConfig = ChangelogUtils.convertTupleDataNoLOBs(resultSet,
	                	connector, nonModifiedColumns);
	                dbManager.logUpdate(
	                	connector, "BATTERY", oldConfig, newConfig, activationId);
	            }
	        }
        }
        catch (Exception thrown)
        {
            // Any exception is logged and empties bindings, and the method returns false. The
            // finally block stops the progress bar and shows ERROR_SAVE or clears the message.
            BattmanApplication.logException(thrown);
            bindings.clear();
            result = false;
        }
        finally
        {
    		if (statusBar != null)
    		{
    	        statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
    	        if (result)
    	        {
    	            statusBar.showMessage("", StatusLevel.IGNORE);
    	        }
    	        else
    	        {
    	            String errorMsg = BattmanApplication.getText(BatteryEditPanel.class, "ERROR_SAVE");
    	            statusBar.showMessage(errorMsg, StatusLevel.HIGH);
    	        }
    		}
        }
        
        return result;
    }

    public void release(Object params)
    {
        // Resets the rechargeable choice to its first entry, closes the result set with its
        // statement, and returns the connection to the pool. The other field values stay as they
        // are.
        rechargeableComboBox.setSelectedIndex(0);
        
        DBUtils.closeRSAndStatement(resultSet);
        DBUtils.releaseConnectionFromPool(connector, connection);
    }
    
    public void clearFields(Object params)
    {
        // Empties the same text and history fields that openWithParams collected. commentArea is a
        // JTextArea, which the class filters do not match, so it is cleared separately. Combo
        // selections are left unchanged.
        Vector components = new Vector(0);

        BalloonTips.collectComponents(productPanel, components, JTextField.class.getName());
        BalloonTips.collectComponents(productPanel, components, HistoryField.class.getName());
        
        BalloonTips.collectComponents(dataPanel, components, JTextField.class.getName());
        BalloonTips.collectComponents(dataPanel, components, HistoryField.class.getName());
        
        BalloonTips.collectComponents(commentPanel, components, JTextField.class.getName());

        for (Component component : (Vector<Component>)components)
        {
        	if (component instanceof JTextField)
        	{
        		((JTextField)component).setText("");
        	}
        	else
        	{
        		((HistoryField)component).setText("");
        	}
        }
        commentArea.setText("");
        
        // Resets the ID label to the placeholder, clears both timestamp panels and drops the photo
        // with photoChanged false. After this, a new or copy save writes a NULL photo, and an
        // update save leaves the photo columns as loaded.
        baidValueLabel.setText(BattmanApplication.getText(BatteryEditPanel.class, "AUTO_INCREMENT"));
        changedTimestampPanel.clear();
        createdTimestampPanel.clear();
        
        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);
        photoBytes = null;
        photoName = null;
        photoChanged = false;
    }

    public void configureUnit(String unitName, Configuration unitConfiguration)
    {
        // Stores the settings. Before initialization it returns at once, and openWithParams calls
        // it again after building the UI.
        this.unitName = unitName;
        this.unitConfiguration = unitConfiguration;
        
        if (initialized == false) return;
        
    }
    
    public void storeUnit(String unitName, Configuration unitConfiguration) { }
    
	public void unitRegistered(Unit unit, String moduleId) { }
    
	public void unitUnregistered(Unit unit, String moduleId) { }
    
    protected void focusCurrentTab()
    {
    	//Initialize focus for input with each new content...
    	if (tabbedPane.getSelectedComponent() == productScrollPane)
    	{
			// Each tab has its own focus target: the name on Product, the size on Data Sheet, the
			// comment text on Comment. Any other selection requests no focus.
			new FocusRequester(nameField);
    	}
    	else if (tabbedPane.getSelectedComponent() == dataScrollPane)
    	{
			new FocusRequester(sizeField);
    	}
    	else if (tabbedPane.getSelectedComponent() == commentScrollPane)
    	{
			new FocusRequester(commentArea);
    	}
    }
    
    protected void populateOrganizations(int doId)
    {
    	organizationComboBox.removeAllItems();
        // The manufacturer query comes from a configured database value, with %rowstates% replaced
        // by a row-state constraint. It runs on the connector's default connection, not on the
        // panel's pooled connection.
        String query = BattmanApplication.getDatabaseValue(
    		OrganizationUtils.class, "QUERY_ORGANIZATION_ALL", connector, true)
			.replaceAll("(%rowstates%)",
				DBUtils.getRowStateMaskConstraint(3));
        // A doId other than -1 preselects that key; -1 passes null, so nothing is preselected. The
        // add, edit and copy actions use this to select the dataset just edited.
        ComboBoxUtils.populateFromQuery(organizationComboBox, connector, connector.getDefaultConnection(), query,
    		((doId != -1) ? String.valueOf(doId) : null), true, false, false);
    }
    
    protected void populateSizes()
    {
        // Clears both text and history before loading, so suggestions from an earlier open do not
        // pile up. The query results become the new history.
        sizeField.setText((String)null);
        sizeField.setHistory(new String[0]);
        String query = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_SIZE_ALL", connector, true)
			.replaceAll("(%rowstates%)",
				DBUtils.getRowStateMaskConstraint(3));
        ComboBoxUtils.populateHistoryFromQuery(sizeField, connector, connector.getDefaultConnection(), query, true,
            false, false);
    }
    
    protected void populateIecNames()
    {
        // Refills the IEC name suggestions the same way as the sizes.
        iecField.setText((String)null);
        iecField.setHistory(new String[0]);
        String query = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_IEC_ALL", connector, true)
			.replaceAll("(%rowstates%)",
				DBUtils.getRowStateMaskConstraint(3));
        ComboBoxUtils.populateHistoryFromQuery(iecField, connector, connector.getDefaultConnection(), query, true,
            false, false);
    }
    
    protected void populateOtherSizes()
    {
        // Refills the other-size suggestions the same way as the sizes.
        otherSizesField.setText((String)null);
        otherSizesField.setHistory(new String[0]);
        String query = BattmanApplication.getDatabaseValue(
    		BatteryUtils.class, "QUERY_SIZE_OTHER_ALL", connector, true)
			.replaceAll("(%rowstates%)",
				DBUtils.getRowStateMaskConstraint(3));
        ComboBoxUtils.populateHistoryFromQuery(otherSizesField, connector, connector.getDefaultConnection(), query, true,
            false, false);
    }
    
    protected void populateCellTypes()
    {
        // Refills the cell-type suggestions the same way as the sizes.
        cellTypeField.setText((String)null);
        cellTypeField.setHistory(new String[0]);
        String query = BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_CELLTYPE_ALL", connector, true)
			.replaceAll("(%rowstates%)",
				DBUtils.getRowStateMaskConstraint(3));
        ComboBoxUtils.populateHistoryFromQuery(cellTypeField, connector, connector.getDefaultConnection(), query, true,
            false, false);
    }
    
    protected void loadPhoto(InputStream inputStream, String name,
		boolean modificationRequest)
    {
        try
        {
            // Reads the whole stream into memory in 1024-byte chunks until read returns -1. A
            // 2500-byte file takes three reads: 1024, 1024 and 452 bytes.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;

            //Transfer the stream data into buffer by the java.io API...
            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            // photoBytes is replaced before it is known whether the data decodes, so the failure
            // branch below has to clear it again.
            photoBytes = outputStream.toByteArray();
            
            //Show picture only if it was decoded properly!
            ImageIcon imageIcon = BalloonTips.createImageIcon(photoBytes);
            // ImageIcon reports -1 for width or height when the image could not be loaded, and
            // such data counts as a failure here.
            if ((imageIcon != null) && (imageIcon.getIconWidth() != -1)
            	&& (imageIcon.getIconHeight() != -1))
            {
                // The image is scaled to the preview label's current size minus 5 pixels per side.
                // A 300 x 200 label gives a 295 x 195 target, so the label needs a laid-out size
                // for a useful result.
                Dimension size = labelPreview_I18N.getSize();
                Image image = BalloonTips.scaleImage(
            		imageIcon.getImage(), this, size.width - 5, size.height - 5);
                labelPreview_I18N.setIcon(new ImageIcon(image));
                
                photoName = name;
                photoChanged = modificationRequest;
                
                // Width, height and name are put into TOOLTIP_PREVIEW. The placeholders are passed
                // as regex patterns. The label's text is then removed so only the image shows.
                String tooltip = BattmanApplication.getTextReplaced(BatteryEditPanel.class, "TOOLTIP_PREVIEW",
            		new String[]{"(%width%)", "(%height%)", "(%name%)"},
            		new String[]{String.valueOf(imageIcon.getIconWidth()),
        				String.valueOf(imageIcon.getIconHeight()), String.valueOf(photoName)});
                labelPreview_I18N.setToolTipText(tooltip);
                labelPreview_I18N.setText(null);
                
                // Returning here skips the failure branch below; the finally block still closes
                // the stream.
                return;
            }
        }
        catch (Exception thrown)
        {
            BattmanApplication.logException(thrown);
        }
        finally
        {
        	// The input stream is closed on every path, and an error while closing is ignored.
        	try
        	{
            	inputStream.close();
        	}
        	catch (Exception thrown2) {}
        }
        
        //Otherwise clear the preview...
        photoChanged = (photoBytes != null);
        photoBytes = null;
        photoName = null;
        
        // Failure branch: photoChanged is set from whether photoBytes held data just before it was
        // cleared. Bytes, name, icon and tooltip are then dropped, but the tip text already
        // removed by an earlier success does not come back.
        labelPreview_I18N.setIcon(null);
        labelPreview_I18N.setToolTipText(null);
        
        String errorMsg = BattmanApplication.getText(BatteryEditPanel.class, "OPEN_FAILED");
        // The OPEN_FAILED message stays visible for 15000 ms.
        statusBar.showTimedMessage(errorMsg, StatusLevel.HIGH, 15000);
    }
    
    protected void updateOrgButtons()
    {
    	// orgId comes from the selected item's key, and stays -1 when nothing is selected or the
    	// key is not an integer.
    	int orgId = -1;
    	try
    	{
    		orgId = Integer.parseInt(String.valueOf(
				((BatteryItem)organizationComboBox.getSelectedItem()).getKey()));
    	}
    	catch (Exception thrown) {}

		// View mode disables add, edit and copy. View itself depends only on a selection, so a
		// manufacturer can be inspected in every mode.
		boolean info = mode == 4;
        buttonAddOrg_I18N.setEnabled(!info);
        buttonEditOrg_I18N.setEnabled((orgId != -1) && (!info));
        buttonViewOrg_I18N.setEnabled(orgId != -1);
        buttonCopyOrg_I18N.setEnabled((orgId != -1) && (!info));
    }
    
    /**
     * Checks whether the given battery name is not used by another dataset yet.
     * 
     * @param predicate the battery name to check
     * @return <code>true</code> if this database value is not present in the table yet
     */
    private boolean isNameUnique(String predicate)
    {
    	// Uses its own pooled connection, which the finally block releases, so the panel's open
    	// cursor is not disturbed.
    	boolean result = false;
        Connection connection = null;
        Integer baid = null;
        try
        {
            connection = connector.getConnectionFromPool();
            // baid is the ID of a dataset with this name, or null when there is none. New and copy
            // modes accept only null. Update mode also accepts a match when ArrayUtils.differs
            // finds no difference from batteryId, so a dataset may keep its own name. Other modes
            // and any exception accept the name.
            baid = BatteryUtils.checkBatteryDatasetExists(connector, connection, predicate);
            
            //Even this new dataset obviously already exists, it's possible in edit mode...
            if (mode == 1) result = baid == null;
            else if (mode == 3) result = baid == null;
            else if (mode == 2)
            {
            	//If this dataset is selected for update the from DB retrieved ID must match this... 
            	result = (baid == null) || !ArrayUtils.differs(baid, batteryId);
            }
            else result = true;
        }
        catch (Exception thrown)
        {
            BattmanApplication.logException(thrown);
            result = true;
        }
        finally
        {
            DBUtils.releaseConnectionFromPool(connector, connection);
        }
        return result;
    }
    
	/**
	 * Builds the user interface of this panel for visual design and composition
	 */
	private void buildUi()
	{
		// All components are created first, then configured and added tab by tab. At runtime this
		// runs only once, from the guarded block in openWithParams.
		this.tabbedPane = new JTabbedPane();
		this.productScrollPane = new JScrollPane();
		this.productPanel = new JPanel();
		this.labelBAID_I18N = new JLabel();
		this.baidValueLabel = new JLabel();
		this.labelBAOGID_I18N = new JLabel();
		this.manufacturerPanel = new JPanel();
		this.organizationComboBox = new JComboBox();
		this.organizationToolBar = new JToolBar();
		this.buttonAddOrg_I18N = new JButton();
		this.buttonEditOrg_I18N = new JButton();
		this.buttonViewOrg_I18N = new JButton();
		this.buttonCopyOrg_I18N = new JButton();
		this.labelBANAME_I18N = new JLabel();
		this.nameField = new JTextField();
		this.labelBAID1_I18N = new JLabel();
		this.id1Field = new JTextField();
		this.labelBAID2_I18N = new JLabel();
		this.id2Field = new JTextField();
		this.labelBAURL_I18N = new JLabel();
		this.urlField = new JTextField();
		this.labelBAYEAR_I18N = new JLabel();
		this.yearField = new JTextField();
		this.labelBAROWSTATE_I18N = new JLabel();
		this.statusComboBox = new JComboBox();
		this.labelBACHANGED_I18N = new JLabel();
		this.changedTimestampPanel = new TimestampPanel();
		this.labelBACREATED_I18N = new JLabel();
		this.createdTimestampPanel = new TimestampPanel();
		this.dataScrollPane = new JScrollPane();
		this.dataPanel = new JPanel();
		this.dataFieldsPanel = new JPanel();
		this.labelSize_I18N = new JLabel();
		this.sizeField = new HistoryField();
		this.labelIEC_I18N = new JLabel();
		this.iecField = new HistoryField();
		this.labelSizeOther_I18N = new JLabel();
		this.otherSizesField = new HistoryField();
		this.labelBACELLTYPE_I18N = new JLabel();
		this.cellTypeField = new HistoryField();
		this.labelBARECHARGEABLE_I18N = new JLabel();
		this.rechargeableComboBox = new JComboBox();
		this.labelBAVOLTAGE_I18N = new JLabel();
		final JPanel panel1 = new JPanel();
		this.voltageField = new JTextField();
		this.labelVoltageUnit_I18N = new JLabel();
		this.labelBACAPACITY_I18N = new JLabel();
		final JPanel panel3 = new JPanel();
		this.capacityField = new JTextField();
		this.capacityUnitComboBox = new JComboBox();
		this.labelStdCharging_I18N = new JLabel();
		final JPanel panel4 = new JPanel();
		this.stdChargeField = new JTextField();
		this.stdTimeUnitComboBox = new JComboBox();
		this.labelStdChargeUnit_I18N = new JLabel();
		this.stdChargeCurrentField = new JTextField();
		this.stdChargeUnitComboBox = new JComboBox();
		this.labelFstCharging_I18N = new JLabel();
		final JPanel panel5 = new JPanel();
		this.fstChargeField = new JTextField();
		this.fstTimeUnitComboBox = new JComboBox();
		this.labelFstChargeUnit_I18N = new JLabel();
		this.fstChargeCurrentField = new JTextField();
		this.fstChargeUnitComboBox = new JComboBox();
		this.photoPanel = new JPanel();
		this.labelBAPHOTO_I18N = new JLabel();
		this.labelPreview_I18N = new JLabel();
		this.photoToolBar = new JToolBar();
		this.buttonOpenFile_I18N = new JButton();
		this.buttonClearPreview_I18N = new JButton();
		this.commentScrollPane = new JScrollPane();
		this.commentPanel = new JPanel();
		this.labelBACOMMENT_I18N = new JLabel();
		this.commentTextScrollPane = new JScrollPane();
		this.commentArea = new JTextArea();
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		tabbedPane.setName("tabbedPane");

		productScrollPane.setViewportBorder(null);
		productScrollPane.setBorder(null);
		productScrollPane.setName("scrollPaneProduct");

		productPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		productPanel.setAutoscrolls(true);
		productPanel.setName("panelProduct");
		// Product grid: a label column and a filling value column with 5-pixel gaps. Row 0 (ID)
		// and rows 8 and 9 (changed, created) are 20 pixels high. Rows 1 to 7 hold manufacturer,
		// name, ID 1, ID 2, Internet, year and status at preferred height.
		productPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{20,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			20,
			20}}));
		((TableLayout)productPanel.getLayout()).setHGap(5);
		((TableLayout)productPanel.getLayout()).setVGap(5);

		labelBAID_I18N.setText("Battery:");
		labelBAID_I18N.setName("labelBAID_I18N");
		productPanel.add(labelBAID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM));

		baidValueLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
		baidValueLabel.setName("labelBAID");
		productPanel.add(baidValueLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelBAOGID_I18N.setText("Manufacturer:");
		labelBAOGID_I18N.setLabelFor(organizationComboBox);
		labelBAOGID_I18N.setName("labelBAOGID_I18N");
		productPanel.add(labelBAOGID_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		manufacturerPanel.setName("panel2");
		// The manufacturer row puts the combo and its toolbar at preferred width, and the third
		// column takes the leftover width.
		manufacturerPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)manufacturerPanel.getLayout()).setHGap(5);
		((TableLayout)manufacturerPanel.getLayout()).setVGap(5);

		organizationComboBox.setName("comboBox_BAOGID");
		manufacturerPanel.add(organizationComboBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		organizationToolBar.setFloatable(false);
		organizationToolBar.setName("toolBar2");

		buttonAddOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
		buttonAddOrg_I18N.setToolTipText("Add new manufacturer");
		buttonAddOrg_I18N.setName("buttonAddOrg_I18N");
		organizationToolBar.add(buttonAddOrg_I18N);

		buttonEditOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
		buttonEditOrg_I18N.setToolTipText("Edit the selected manufacturer");
		buttonEditOrg_I18N.setName("buttonEditOrg_I18N");
		organizationToolBar.add(buttonEditOrg_I18N);

		buttonViewOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
		buttonViewOrg_I18N.setToolTipText("View the selected manufacturer (read-only)");
		buttonViewOrg_I18N.setName("buttonViewOrg_I18N");
		organizationToolBar.add(buttonViewOrg_I18N);

		buttonCopyOrg_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
		buttonCopyOrg_I18N.setToolTipText("Copy the selected manufacturer");
		buttonCopyOrg_I18N.setName("buttonCopyOrg_I18N");
		organizationToolBar.add(buttonCopyOrg_I18N);

		manufacturerPanel.add(organizationToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		productPanel.add(manufacturerPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBANAME_I18N.setText("Name:");
		labelBANAME_I18N.setLabelFor(nameField);
		labelBANAME_I18N.setName("labelBANAME_I18N");
		productPanel.add(labelBANAME_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		nameField.setColumns(50);
		nameField.setName("textField_BANAME");
		productPanel.add(nameField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBAID1_I18N.setText("ID 1");
		labelBAID1_I18N.setLabelFor(id1Field);
		labelBAID1_I18N.setName("labelBAID1_I18N");
		productPanel.add(labelBAID1_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		id1Field.setColumns(50);
		id1Field.setName("textField_BAID1");
		productPanel.add(id1Field, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBAID2_I18N.setText("ID 2");
		labelBAID2_I18N.setLabelFor(id2Field);
		labelBAID2_I18N.setName("labelBAID2_I18N");
		productPanel.add(labelBAID2_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		id2Field.setColumns(50);
		id2Field.setName("textField_BAID2");
		productPanel.add(id2Field, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBAURL_I18N.setText("Internet:");
		labelBAURL_I18N.setLabelFor(urlField);
		labelBAURL_I18N.setName("labelBAURL_I18N");
		productPanel.add(labelBAURL_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		urlField.setColumns(50);
		urlField.setName("textField_BAURL");
		productPanel.add(urlField, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBAYEAR_I18N.setText("Year:");
		labelBAYEAR_I18N.setLabelFor(yearField);
		labelBAYEAR_I18N.setName("labelBAYEAR_I18N");
		productPanel.add(labelBAYEAR_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		yearField.setColumns(4);
		yearField.setName("textField_BAYEAR");
		productPanel.add(yearField, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelBAROWSTATE_I18N.setText("Status:");
		labelBAROWSTATE_I18N.setLabelFor(statusComboBox);
		labelBAROWSTATE_I18N.setName("labelBAROWSTATE_I18N");
		productPanel.add(labelBAROWSTATE_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// The status combo is disabled when built and is filled by openWithParams.
		statusComboBox.setEnabled(false);
		statusComboBox.setName("comboBox_BAROWSTATE");
		productPanel.add(statusComboBox, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelBACHANGED_I18N.setText("Changed:");
		labelBACHANGED_I18N.setLabelFor(changedTimestampPanel);
		labelBACHANGED_I18N.setName("labelBACHANGED_I18N");
		productPanel.add(labelBACHANGED_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		changedTimestampPanel.setName("timestampPanelChanged");
		productPanel.add(changedTimestampPanel, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		labelBACREATED_I18N.setText("Created:");
		labelBACREATED_I18N.setLabelFor(createdTimestampPanel);
		labelBACREATED_I18N.setName("labelBACREATED_I18N");
		productPanel.add(labelBACREATED_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		createdTimestampPanel.setName("timestampPanelCreated");
		productPanel.add(createdTimestampPanel, new TableLayoutConstraints(1, 9, 1, 9, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		productScrollPane.setViewportView(productPanel);

		// The order of the addTab calls fixes the tab indexes 0, 1 and 2 that openWithParams and
		// buildFormState use.
		tabbedPane.addTab("Product", productScrollPane);

		dataScrollPane.setViewportBorder(null);
		dataScrollPane.setBorder(null);
		dataScrollPane.setName("scrollPaneDataSheet");

		dataPanel.setName("panelDataSheet");
		// Data Sheet tab: a fixed 350-pixel column holds the fields, and the photo area gets all
		// remaining width.
		dataPanel.setLayout(new TableLayout(new double[][] {
			{350, TableLayout.FILL},
			{TableLayout.FILL}}));

		dataFieldsPanel.setBorder(new EmptyBorder(10, 10, 10, 0));
		dataFieldsPanel.setAutoscrolls(true);
		dataFieldsPanel.setName("panelData");
		// Nine preferred-height rows, one per data field: size, IEC name, other sizes, cell type,
		// rechargeable, voltage, capacity, standard charging and fast charging.
		dataFieldsPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED,
			TableLayout.PREFERRED}}));
		((TableLayout)dataFieldsPanel.getLayout()).setHGap(5);
		((TableLayout)dataFieldsPanel.getLayout()).setVGap(5);

		labelSize_I18N.setText("Size:");
		labelSize_I18N.setIcon(null);
		labelSize_I18N.setLabelFor(sizeField);
		labelSize_I18N.setName("labelSize_I18N");
		dataFieldsPanel.add(labelSize_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		sizeField.setName("historyField_BASIZE");
		dataFieldsPanel.add(sizeField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelIEC_I18N.setText("IEC Name:");
		labelIEC_I18N.setLabelFor(iecField);
		labelIEC_I18N.setName("labelIEC_I18N");
		dataFieldsPanel.add(labelIEC_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		iecField.setName("historyField_BAIEC");
		dataFieldsPanel.add(iecField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelSizeOther_I18N.setText("Other Sizes:");
		labelSizeOther_I18N.setLabelFor(otherSizesField);
		labelSizeOther_I18N.setName("labelSizeOther_I18N");
		dataFieldsPanel.add(labelSizeOther_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		otherSizesField.setName("historyField_BASIZEOTHER");
		dataFieldsPanel.add(otherSizesField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBACELLTYPE_I18N.setText("Cell Type:");
		labelBACELLTYPE_I18N.setLabelFor(cellTypeField);
		labelBACELLTYPE_I18N.setName("labelBACELLTYPE_I18N");
		dataFieldsPanel.add(labelBACELLTYPE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		cellTypeField.setName("historyField_BACELLTYPE");
		dataFieldsPanel.add(cellTypeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelBARECHARGEABLE_I18N.setText("Rechargeable:");
		labelBARECHARGEABLE_I18N.setLabelFor(rechargeableComboBox);
		labelBARECHARGEABLE_I18N.setName("labelBARECHARGEABLE_I18N");
		dataFieldsPanel.add(labelBARECHARGEABLE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		rechargeableComboBox.setName("comboBox_BARECHARGEABLE");
		dataFieldsPanel.add(rechargeableComboBox, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelBAVOLTAGE_I18N.setText("Voltage:");
		labelBAVOLTAGE_I18N.setLabelFor(voltageField);
		labelBAVOLTAGE_I18N.setName("labelBAVOLTAGE_I18N");
		dataFieldsPanel.add(labelBAVOLTAGE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panel1.setName("panel1");
		// Value field, a 5-pixel spacer column, then the unit label.
		panel1.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel1.getLayout()).setVGap(5);

		voltageField.setColumns(5);
		voltageField.setName("textFieldBAVOLTAGE");
		panel1.add(voltageField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelVoltageUnit_I18N.setText("V");
		labelVoltageUnit_I18N.setName("labelVoltageUnit_I18N");
		panel1.add(labelVoltageUnit_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataFieldsPanel.add(panel1, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelBACAPACITY_I18N.setText("Capacity:");
		labelBACAPACITY_I18N.setLabelFor(capacityField);
		labelBACAPACITY_I18N.setName("labelBACAPACITY_I18N");
		dataFieldsPanel.add(labelBACAPACITY_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panel3.setName("panel3");
		// Capacity field, a 5-pixel spacer column, then the unit combo.
		panel3.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel3.getLayout()).setVGap(5);

		capacityField.setColumns(5);
		capacityField.setName("textFieldBACAPACITY");
		panel3.add(capacityField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		capacityUnitComboBox.setName("comboBox_BACAPAUNIT");
		panel3.add(capacityUnitComboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		dataFieldsPanel.add(panel3, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelStdCharging_I18N.setText("Charging (Std.):");
		labelStdCharging_I18N.setLabelFor(stdChargeField);
		labelStdCharging_I18N.setName("labelStdCharging_I18N");
		dataFieldsPanel.add(labelStdCharging_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panel4.setName("panel4");
		// Five controls sit in the even columns 0, 2, 4, 6 and 8: time, time unit, "at", current
		// and current unit. The odd columns are 5-pixel spacers.
		panel4.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel4.getLayout()).setVGap(5);

		stdChargeField.setColumns(5);
		stdChargeField.setName("textField_BASTDCHARGEH");
		panel4.add(stdChargeField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		stdTimeUnitComboBox.setName("comboBox_BASTDTIMEUNIT");
		panel4.add(stdTimeUnitComboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelStdChargeUnit_I18N.setText("at");
		labelStdChargeUnit_I18N.setName("labelStdChargeUnit_I18N");
		panel4.add(labelStdChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		stdChargeCurrentField.setColumns(5);
		stdChargeCurrentField.setName("textField_BASTDCHARGEMA");
		panel4.add(stdChargeCurrentField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		stdChargeUnitComboBox.setName("comboBox_BASTDCHRGUNIT");
		panel4.add(stdChargeUnitComboBox, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataFieldsPanel.add(panel4, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelFstCharging_I18N.setText("Charging (Fast):");
		labelFstCharging_I18N.setLabelFor(fstChargeField);
		labelFstCharging_I18N.setName("labelFstCharging_I18N");
		dataFieldsPanel.add(labelFstCharging_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panel5.setName("panel5");
		// Same five-control layout as the standard charging row.
		panel5.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel5.getLayout()).setVGap(5);

		fstChargeField.setColumns(5);
		fstChargeField.setName("textField_BAFSTCHARGEH");
		panel5.add(fstChargeField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		fstTimeUnitComboBox.setName("comboBox_BAFSTTIMEUNIT");
		panel5.add(fstTimeUnitComboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelFstChargeUnit_I18N.setText("at");
		labelFstChargeUnit_I18N.setName("labelFstChargeUnit_I18N");
		panel5.add(labelFstChargeUnit_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		fstChargeCurrentField.setColumns(5);
		fstChargeCurrentField.setName("textField_BAFSTCHARGEMA");
		panel5.add(fstChargeCurrentField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		fstChargeUnitComboBox.setName("comboBox_BAFSTCHRGUNIT");
		panel5.add(fstChargeUnitComboBox, new TableLayoutConstraints(8, 0, 8, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataFieldsPanel.add(panel5, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataPanel.add(dataFieldsPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		photoPanel.setBorder(new EmptyBorder(10, 0, 10, 20));
		photoPanel.setName("panelPhoto");
		// The caption and the preview share the filling first row. The toolbar sits right-aligned
		// in the second row under the preview.
		photoPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)photoPanel.getLayout()).setHGap(5);
		((TableLayout)photoPanel.getLayout()).setVGap(5);

		labelBAPHOTO_I18N.setText("Photo:");
		labelBAPHOTO_I18N.setName("labelBAPHOTO_I18N");
		photoPanel.add(labelBAPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

		labelPreview_I18N.setBorder(new EtchedBorder());
		// The tip text shows until loadPhoto succeeds and sets the text to null. Clearing the
		// preview removes only the icon and tooltip, so the tip does not reappear during that
		// session.
		labelPreview_I18N.setText("<html>\n"
			+"<b>Tip:</b><br>\n"
			+"Should have at least 100x100 pixels (no borders).<br>\n"
			+"Please use a transparent background to display<br>\n"
			+"rechargeables nicely on device figure.<br>\n"
			+"</html>");
		labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
		labelPreview_I18N.setName("labelPreview_I18N");
		photoPanel.add(labelPreview_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		photoToolBar.setFloatable(false);
		photoToolBar.setName("toolBar3");

		buttonOpenFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
		buttonOpenFile_I18N.setToolTipText("Open photo file...");
		buttonOpenFile_I18N.setName("buttonOpenFile_I18N");
		photoToolBar.add(buttonOpenFile_I18N);

		buttonClearPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
		buttonClearPreview_I18N.setToolTipText("Clear preview");
		buttonClearPreview_I18N.setName("buttonClearPreview_I18N");
		photoToolBar.add(buttonClearPreview_I18N);

		photoPanel.add(photoToolBar, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));

		dataPanel.add(photoPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataScrollPane.setViewportView(dataPanel);

		tabbedPane.addTab("Data Sheet", dataScrollPane);

		commentScrollPane.setViewportBorder(null);
		commentScrollPane.setBorder(null);
		commentScrollPane.setName("scrollPaneComment");

		commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		commentPanel.setAutoscrolls(true);
		commentPanel.setName("panelComment");
		// Comment tab: a single row with the caption at the top left and the scrolling text area
		// filling the rest.
		commentPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}}));
		((TableLayout)commentPanel.getLayout()).setHGap(5);
		((TableLayout)commentPanel.getLayout()).setVGap(5);

		labelBACOMMENT_I18N.setText("Comment:");
		labelBACOMMENT_I18N.setLabelFor(commentArea);
		labelBACOMMENT_I18N.setName("labelBACOMMENT_I18N");
		commentPanel.add(labelBACOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

		commentTextScrollPane.setName("scrollPane");

		commentArea.setRows(20);
		commentArea.setColumns(50);
		commentArea.setName("textArea_BACOMMENT");
		commentTextScrollPane.setViewportView(commentArea);

		commentPanel.add(commentTextScrollPane, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		commentScrollPane.setViewportView(commentPanel);

		tabbedPane.addTab("Comment", commentScrollPane);

		// The tabs are placed at NORTH, so the tabbed pane keeps its preferred height instead of
		// stretching to the panel.
		add(tabbedPane, BorderLayout.NORTH);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		// Handling is queued with invokeLater, so it runs after the current event finishes. event
		// is final so the lambda can read its source.
		SwingUtilities.invokeLater(() -> {
		Object source = event.getSource();

    	//Determine the selected manufacturer...
    	int orgId = -1;
    	// The selected manufacturer ID is read for the edit, view and copy actions. It stays -1
    	// when there is no usable selection, and updateOrgButtons keeps those buttons disabled in
    	// that case.
    	try
    	{
    		orgId = Integer.parseInt(String.valueOf(
				((BatteryItem)organizationComboBox.getSelectedItem()).getKey()));
    	}
    	catch (Exception thrown) {}
		//Execute command...
		if (source == buttonAddOrg_I18N)
		{
            // Opens the organization editor in new mode with ID "-1". When it returns datasets,
            // the list is refilled and the OGID of the last returned dataset is selected. Parse
            // errors leave the list unselected.
            Vector orgs = OrganizationUtils.editOrganizationDatasets(new String[]{"-1"}, 1,
            	null);
            if ((orgs != null) && (orgs.isEmpty() == false))
            {
                try { populateOrganizations(Integer.parseInt(
                	((Properties)orgs.elementAt(orgs.size() - 1)).getProperty("OGID"))); }
				catch (Exception thrown) {}
            }
		}
		else if (source == buttonEditOrg_I18N)
		{
			// Opens the selected manufacturer in update mode and selects it again after refilling
			// the list.
			Vector orgs = OrganizationUtils.editOrganizationDatasets(
				new String[]{String.valueOf(orgId)}, 2, null);
            if ((orgs != null) && (orgs.isEmpty() == false))
            {
                try { populateOrganizations(Integer.parseInt(
                	((Properties)orgs.elementAt(orgs.size() - 1)).getProperty("OGID"))); }
				catch (Exception thrown) {}
            }
		}
    	else if (source == buttonViewOrg_I18N)
		{
            // View mode shows the manufacturer without refreshing the list, since nothing can
            // change.
            OrganizationUtils.editOrganizationDatasets(new String[]{String.valueOf(orgId)},
            	4, null);
		}
		else if (source == buttonCopyOrg_I18N)
		{
			// Copy mode refills the list and selects the OGID of the copy that was returned.
			Vector orgs = OrganizationUtils.editOrganizationDatasets(
				new String[]{String.valueOf(orgId)}, 3, null);
            if ((orgs != null) && (orgs.isEmpty() == false))
            {
                try { populateOrganizations(Integer.parseInt(
                	((Properties)orgs.elementAt(orgs.size() - 1)).getProperty("OGID"))); }
				catch (Exception thrown) {}
            }
		}
		else if (source == buttonOpenFile_I18N)
		{
			// Clears the status message, then copies the image filters into an array for the
			// dialog. The dialog's settings are kept under "FileDialogBatteryPhoto" in the
			// application settings.
			statusBar.setMessage((String)null);
            Vector filters = BalloonTips.getImageFileFilters();
            FileTypeFilter[] filters2 = new FileTypeFilter[filters.size()];
            ArrayUtils.copyInto(filters, filters2);
            File[] files = FileSystemDialog.showDefaultDialog(this,
                BattmanApplication.getText(BatteryEditPanel.class, "OPEN_DIALOG_TITLE"),
                CoreHelp.getTopicId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"),
                filters2, true, null, 0, false,
                null, BattmanApplication.getInstance().getSettings(), "FileDialogBatteryPhoto",
                FileSystemDialog.SHOW_OPEN, null, null, null, null);
            if (files != null)
            {
                try
                {
                	// Only the first chosen file is used, and loadPhoto decides whether its
                	// bytes form a valid image.
                	byte[] fileData = FileContents.readBytes(files[0]);
                    loadPhoto(new ByteArrayInputStream(fileData), files[0].getName(), true);
                }
                catch (Exception thrown)
                {
                	BattmanApplication.logException(thrown);
                }
            }
		}
		else if (source == buttonClearPreview_I18N)
		{
			statusBar.setMessage((String)null);
	        // Clearing counts as a change if there was a photo before or a change is pending.
	        // saveData then stores null for the image and an empty name.
	        photoChanged = photoChanged || (photoBytes != null);
	        photoBytes = null;
	        photoName = null;
	        
	        // Only the icon and tooltip are removed here, so the preview label stays blank until
	        // another photo loads.
	        labelPreview_I18N.setIcon(null);
	        labelPreview_I18N.setToolTipText(null);
		}
		
		});
	}

}
