/*
 * Edits one LOCATION database row in a four-tab Swing form (location, contact, photo, comment) and
 * writes it back either as an update or as a new row, with changelog entries in both cases. A
 * caller builds a Hashtable with createParams and passes it to openWithParams, which checks it,
 * builds and wires the UI once, and sets the status bar busy. loadData then fetches the row into a
 * result set and binds it to the panels. loadInBackground and finishLoad copy its values into the
 * components, and onLoaded chooses the focus. checkInput guards saveData, which writes the form
 * back into the same result set, and release closes it. The fields mode, connector, resultSet and
 * the photo byte arrays are state shared by all these steps.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.LocationUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsHelp;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.field.HistoryField;
import com.lf.commons.gui.form.FormContentBuilder;
import com.lf.commons.gui.form.IFormBaseComponent;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.verify.IntegerRangeFilter;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.mail.EmailParser;
import com.lf.commons.text.ComponentTextResolver;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.ISettingsConfigurable;
import com.lf.commons.unit.Unit;
import com.lf.commons.util.ArrayUtils;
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
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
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
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.event.ChangeListener;

/**
 * Behaviour depends on the numeric mode. Mode 1 starts from an empty row and inserts. Mode 3 loads
 * an existing row but saves it as a new one. Mode 4 opens the row read-only. Any other mode
 * updates the loaded row in place when saved.
 */
public class LocationEditor extends JPanel implements IFormBaseComponent, ISettingsConfigurable, ActionListener {		
	
	/**
	 * Class-path icon for the editor; getIcon looks it up in ResourceCache under the URL's string
	 * form.
	 */
	protected static final URL LOCATION_ICON_URL = LocationEditor.class.getResource("/com/lf/battman/resource/earth_location_24.png");
	/**
	 * Key under which createParams stores the location id and openWithParams reads it back.
	 */
	protected static final String PARAM_LOID = "PARAM_LOID";
	/**
	 * Key for the DatabaseConnector in the same parameter table.
	 */
	protected static final String PARAM_CONNECTOR = "PARAM_CONNECTOR";

	/**
	 * Stays -1 until openWithParams copies the requested mode here; loadData, saveData, checkInput
	 * and isNameUnique all branch on it.
	 */
	protected int mode = -1;
	/**
	 * Id of the row to edit. It may be null only in mode 1, where loadData queries "-1" instead.
	 */
	protected String locationId = null;
	protected DatabaseConnector connector = null;
	/**
	 * Pooled connection taken in loadData and handed back to the pool by release, or by finalize
	 * if release never ran.
	 */
	protected Connection connection = null;
	/**
	 * Holds at most the one edited row from loadData through saveData. Its cursor position is
	 * shared state: loadInBackground moves it onto the row and finishLoad and saveData rely on
	 * that position.
	 */
	protected ResultSet resultSet = null;
	protected StatusBar statusBar = null;
	protected JButton helpButton = null, okButton = null, cancelButton = null, resetButton = null, closeButton = null;
	/**
	 * Set at the end of the first openWithParams, so buildUi and the listener wiring run only once
	 * per instance.
	 */
	protected boolean initialized = false;
	/**
	 * Filled by countComponents and emptied by releaseComponents; null outside that pair of calls.
	 */
	protected Vector components = null;
	protected ResultSetBinding resultSetBinding = null;
	/**
	 * Remembered even before the UI exists, so openWithParams can replay configureUnit once the
	 * history fields have been built.
	 */
	protected String unitName = null;
	protected Configuration unitConfiguration = null;
	/**
	 * Bytes of the photo currently shown in the preview, whether they came from the database or a
	 * file. Null when the preview is empty.
	 */
	protected byte[] photoBytes = null;
	protected String photoName = null;
	/**
	 * True when the preview differs from the stored photo. saveData rewrites LOPHOTO only when
	 * this is set or when a new row is created.
	 */
	protected boolean photoChanged = false;
	/**
	 * LOPHOTO bytes exactly as loaded. The open and clear buttons never touch them, so saveData
	 * can rebuild the row's previous state for the changelog.
	 */
	protected byte[] loadedPhotoData = null;
	private JTabbedPane tabbedPane;
	private JScrollPane locationScrollPane;
	private JPanel addressPanel;
	private JLabel labelLOID_I18N;
	private JPanel idPanel;
	private JLabel idValueLabel;
	private JToolBar recognizeToolBar;
	private JButton buttonRecognize_I18N;
	private JLabel labelLONAME_I18N;
	private JTextField nameField;
	private JLabel labelLOSTREET_I18N;
	private JTextField streetField;
	private JLabel labelLOPOSTALCODE_I18N;
	private JTextField postalCodeField;
	private JLabel labelLOTOWN_I18N;
	private JTextField townField;
	private JLabel labelLOSTATE_I18N;
	private HistoryField historyField_LOSTATE_I18N;
	private JLabel labelLOISO3166_I18N;
	/**
	 * Package-private, unlike the other widgets, so classes in the same package can reach this
	 * combo and historyField_LOCOUNTRY_I18N.
	 */
	JComboBox countryCodeCombo;
	private JLabel labelLOCOUNTRY_I18N;
	HistoryField historyField_LOCOUNTRY_I18N;
	private JLabel labelTemp_I18N;
	private JTextField minTempField;
	private JLabel labelTempDeg1_I18N;
	private JTextField maxTempField;
	private JLabel labelTempDeg2_I18N;
	private HistoryField tempUnitField;
	private JLabel labelLOROWSTATE_I18N;
	private JComboBox statusCombo;
	private JLabel labelLOCHANGED_I18N;
	private TimestampPanel changedTimestampPanel;
	private JLabel labelLOCREATED_I18N;
	private TimestampPanel createdTimestampPanel;
	private JScrollPane contactScrollPane;
	private JPanel contactPanel;
	private JLabel labelLOPHONE_I18N;
	private JTextField phoneField;
	private JLabel labelLOFAX_I18N;
	private JTextField faxField;
	private JLabel labelLOEMAIL_I18N;
	private JTextField emailField;
	private JLabel labelLOURL_I18N;
	private JTextField urlField;
	private JScrollPane photoScrollPane;
	private JPanel photoPanel;
	private JLabel labelLOPHOTO_I18N;
	private JPanel photoInnerPanel;
	private JLabel labelPreview_I18N;
	private JToolBar photoToolBar;
	private JButton buttonOpenFile_I18N;
	private JButton buttonClearPreview_I18N;
	private JScrollPane commentScrollPane;
	private JPanel commentPanel;
	private JLabel labelLOCOMMENT_I18N;
	private JScrollPane commentTextScroll;
	private JTextArea commentArea;
	
	/**
	 * Creates a new empty database location viewer / editor.
	 */
	@Translations({
		@I18nEntryAnnotation(key = "TITLE",
		text = "Locations"),
		@I18nEntryAnnotation(key = "LOADING",
		text = "Loading location data..."),
		@I18nEntryAnnotation(key = "SAVING",
		text = "Saving location data..."),
		@I18nEntryAnnotation(key = "ERROR_SAVE",
		text = "Error: The dataset could not be stored!"),
		@I18nEntryAnnotation(key = "AUTO_INCREMENT",
		text = "<Automatic>"),
		@I18nEntryAnnotation(key = "NO_RECOG_DATA",
		text = "Clipboard contains no data to recognize"),
		@I18nEntryAnnotation(key = "OPEN_DIALOG_TITLE",
		text = "Please choose photo file to open"),
		@I18nEntryAnnotation(key = "OPEN_FAILED",
		text = "Error: photo file cannot be imported"),
		@I18nEntryAnnotation(key = "TOOLTIP_PREVIEW",
		text = "Photo %name% (%width% x %height% pixels)"),
		@I18nEntryAnnotation(key = "NAME_EMPTY",
		text = "The location name cannot be empty"),
		@I18nEntryAnnotation(key = "NAME_NOT_UNIQUE",
		text = "The location name already exists"),
		@I18nEntryAnnotation(key = "TAB_LOCATION", text = "Location"),
		@I18nEntryAnnotation(key = "TAB_CONTACT", text = "Contact"),
		@I18nEntryAnnotation(key = "TAB_PHOTO", text = "Photo"),
		@I18nEntryAnnotation(key = "TAB_COMMENT", text = "Comment")})
	public LocationEditor() {
		// Outside a GUI designer the components are built lazily by the first openWithParams. A
		// fresh instance therefore has null widgets until that call.
		if(Beans.isDesignTime())
			buildUi();
	}
		
	/**
	 * Fallback cleanup if release was never called: empties the component list, then closes the
	 * result set and returns the pooled connection.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(components != null) {
			components.removeAllElements();
		}
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
	}
		
	/**
	 * Builds one parameter table per id, each with the same connector. For example, two ids give a
	 * two-element array, and openWithParams takes one element at a time.
	 */
	public static Object[] createParams(final String[] loids, final DatabaseConnector connector) {
		final Object[] params = new Object[loids.length];
		for(int i=0; i < loids.length; ++i) {
			final Hashtable paramHashTable = new Hashtable(2);
			paramHashTable.put(PARAM_LOID, loids[i]);
			paramHashTable.put(PARAM_CONNECTOR, connector);
			params[i] = paramHashTable;
		}
		return params;			
	}

	@Override
	public String getTitle() {
		// Appends the connection name in parentheses when the connector can report it, e.g.
		// "Locations (Main)". Any exception leaves just the translated title.
		String dbName = null;
		if(connector != null) {
			try {
				dbName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
			} catch(Exception e) {}
		}
		return BattmanApplication.getText(LocationEditor.class, "TITLE") + (dbName != null ? " ("+dbName+")" : "");
	}
	
	@Override
	public ImageIcon getIcon() {
		// The cast relies on ResourceCache returning an ImageIcon for an image URL.
		return (ImageIcon)ResourceCache.getInstance().request(LOCATION_ICON_URL.toString());
	}
	
	@Override
	public void setStatusBar(final StatusBar statusBar) {
		this.statusBar = statusBar;
	}
	
	@Override
	public void setButton(final int type, final JButton button) {
		// Stores the host dialog's buttons by their numeric type code; codes not listed are
		// ignored. The help button has to arrive before the first openWithParams, because only
		// then is it bound to the text fields.
		switch(type) {
		case 17:
			this.helpButton = button;
			break;
			
		case 23:
			this.okButton = button;
			break;

		case 47:
			this.cancelButton = button;
			break;

		case 103:
			this.resetButton = button;
			break;

		case 111:
			this.closeButton = button;
			break;
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Toggles the four tab panels rather than calling super, so the panel itself keeps its
		// state. Exceptions, e.g. before buildUi created the panels, are swallowed.
		try {
			BalloonTips.setEnabledRecursive(addressPanel, enabled);
			BalloonTips.setEnabledRecursive(contactPanel, enabled);
			BalloonTips.setEnabledRecursive(photoPanel, enabled);
			BalloonTips.setEnabledRecursive(commentPanel, enabled);
		} catch(Exception e) {}
	}
	
	@Override
	public int countComponents(final String rows) {
		// Gathers every component below this panel into a fresh vector and registers it under the
		// given rows key. Returns how many were found.
		components = new Vector(0);
		BalloonTips.collectComponents(this, components, null);
		ComponentRegistry.register(components, rows);			
		return components.size();
	}

	@Override
	public void releaseComponents(final String rows) {
		// Must follow countComponents with the same rows key; otherwise components is null here.
		ComponentRegistry.unregister(components, rows);
		components.removeAllElements();
		components = null;
	}
	
	@Override
	public ParameterMap buildFormState() {
		// Maps the current tab titles, which are translated once openWithParams has run, to their
		// panels. The photo tab at index 2 is left out; its label is passed below as a blob
		// component instead.
		final ParameterMap tabPlacement = new ParameterMap(3);
		tabPlacement.put(tabbedPane.getTitleAt(0), addressPanel);
		tabPlacement.put(tabbedPane.getTitleAt(1), contactPanel);
		tabPlacement.put(tabbedPane.getTitleAt(3), commentPanel);
		// process the combo box that requires special handling:
		Hashtable modifiedComponents = new Hashtable(1);
		// Exports the country combo as the selected item's key rather than its display text. A
		// missing or non-BatteryItem selection yields "".
		modifiedComponents.put(countryCodeCombo, (ComponentTextResolver) (owner, componentName, resourceName, component) -> {
			try { 
				return String.valueOf(((BatteryItem)countryCodeCombo.getSelectedItem()).getKey());
			} catch(Exception ig) {}
			return "";
		});
		// Exports the three temperature widgets as one range string. For example, min "5", max
		// "30" and unit "C" give "5° ... 30° C".
		modifiedComponents.put(minTempField, (ComponentTextResolver) (owner, componentName, resourceName, component) -> {
			try { 
				String minStr = minTempField.getText();
				String maxStr = maxTempField.getText();
				String unit = tempUnitField.getValue();
				StringBuilder result = new StringBuilder(0);
				// With min empty and max "30" the result is "... 30° C". With max empty and min
				// "5" it is "5° ... ". With both empty it is "".
				if(!minStr.trim().isEmpty() || !maxStr.trim().isEmpty()) {
					if(!minStr.trim().isEmpty()) {
						result.append(minStr + "\u00b0 ... ");
					} else
						result.append(minStr + "... ");
					if(!maxStr.trim().isEmpty()) {
						result.append(maxStr + "\u00b0 " + unit);
					}						
				}
				return result.toString();
			} catch(Exception ig) {}
			return "";
		});
		// Components whose content is binary; the photo label is the only one listed.
		Vector blobComponents = new Vector(0);
		blobComponents.addElement(labelLOPHOTO_I18N);				
		return FormContentBuilder.build(tabPlacement, modifiedComponents, blobComponents);
	}
	
	@Override
	public Component openWithParams(final Object params, final int modeToSet) {
		// check the param passed
		boolean isOk = true;
		// Only a Hashtable from createParams is accepted. Anything else, or a failed cast inside,
		// makes the call throw below.
		if(params instanceof Hashtable) {
			try {
				// mode is assigned before the checks, so it keeps the new value even when the
				// parameters are rejected.
				mode = modeToSet;
				final Hashtable paramHashTable = (Hashtable)params;
				locationId  = (String)paramHashTable.get(PARAM_LOID);
				// A missing id is acceptable only for mode 1, which creates a new row.
				if(locationId == null && mode != 1) isOk = false;
				connector = (DatabaseConnector)paramHashTable.get(PARAM_CONNECTOR);
				// The connector must be present, available and connected, because loadData
				// immediately takes a connection from it.
				if(connector == null || !connector.isAvailable() || !connector.isConnected()) isOk = false;
			}
			catch(Exception e) {
				BattmanApplication.logException(e); 
				isOk = false;
			}
		} else 
			isOk = false;
		// Rejected parameters stop the open before any UI work is done.
		if(!isOk)
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		// adjust i18n
		if(!initialized) {
			// One-time setup: build the widgets, translate them, fill the combos, decorate the
			// fields and attach the listeners.
			buildUi();
			// Titles are set by index, so they depend on buildUi adding the tabs in the order
			// Location, Contact, Photo, Comment.
			tabbedPane.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_LOCATION"));
			tabbedPane.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_CONTACT"));
			tabbedPane.setTitleAt(2, BattmanApplication.getText(getClass(), "TAB_PHOTO"));
			tabbedPane.setTitleAt(3, BattmanApplication.getText(getClass(), "TAB_COMMENT"));			
			// Label associations that buildUi does not set itself.
			labelLOID_I18N.setLabelFor(idValueLabel);
			labelLOPHOTO_I18N.setLabelFor(labelPreview_I18N);
			// Shows the placeholder id until loadInBackground replaces it with the real LOID.
			idValueLabel.setText(BattmanApplication.getText(LocationEditor.class, "AUTO_INCREMENT"));
			BattmanApplication.countTexts(this, LocationEditor.class);			
			// setup special components
			ComboBoxUtils.fillCountryCodes(countryCodeCombo, null, true);
			ComboBoxUtils.fillRowStates(statusCombo, null, 7);
			Vector fields = new Vector(0);
			// Only JTextField instances from the four panels are collected. They are used both for
			// decoration and for the help-button binding.
			BalloonTips.collectComponents(addressPanel, fields, JTextField.class.getName());
			BalloonTips.collectComponents(contactPanel, fields, JTextField.class.getName());
			BalloonTips.collectComponents(photoPanel, fields, JTextField.class.getName());
			BalloonTips.collectComponents(commentPanel, fields, JTextField.class.getName());
			// The loop has no body; each iteration decorates the next field in its update clause.
			for(Iterator it = fields.iterator(); it.hasNext(); BalloonTips.decorateTextField((JTextField)it.next()));
			// Both temperature fields get an integer filter created with the bounds -100 and 1000.
			BalloonTips.installFilter(minTempField, IntegerRangeFilter.create(Integer.valueOf(-100), Integer.valueOf(1000)));
			BalloonTips.installFilter(maxTempField, IntegerRangeFilter.create(Integer.valueOf(-100), Integer.valueOf(1000)));
			// The help button is bound only if setButton delivered one before this first open.
			if(helpButton != null) {
				final int fieldCount = fields.size();
				JTextField[] helpFields = new JTextField[fieldCount];
				// Copies the collected fields into an array; the index increments inside the
				// update clause.
				for(int i=0; i < fieldCount; helpFields[i] = (JTextField)fields.elementAt(i++));
				BalloonTips.bindHelpButton(helpButton, helpFields);
			}
			BalloonTips.markComponents(new Component[] {labelLOID_I18N, labelLOISO3166_I18N, labelLOURL_I18N, labelLOPHOTO_I18N, labelLOCOMMENT_I18N});
			// Focus handling for the country-code combo is delegated to a separate adapter that
			// receives this editor.
			countryCodeCombo.addFocusListener(new LocationCountryFocusAdapter(this));
			// The three toolbar buttons all route to actionPerformed, which tells them apart by
			// event source.
			buttonRecognize_I18N.addActionListener(this);
			buttonOpenFile_I18N.addActionListener(this);
			buttonClearPreview_I18N.addActionListener(this);
			// Each tab switch moves focus to that tab's main field.
			tabbedPane.addChangeListener(new ChangeListener() {				
				@Override
				public void stateChanged(ChangeEvent e) {
					focusCurrentTab();
				}				
			});
			initialized = true;
			// apply the unit configuration received before initialization
			if(unitConfiguration != null) configureUnit(unitName, unitConfiguration);
		}
		// The progress bar stays indeterminate until finishLoad or saveData resets it.
		if(statusBar != null) {
			// initialize the progressbar
			statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
			statusBar.showMessage(BattmanApplication.getText(LocationEditor.class, "LOADING"), StatusLevel.BUSY);
		}
		return this;		
	}
	
	@Override
	public void loadData(final Object params, final Properties tupleProperties) {
		try {
			// Needs the connector that openWithParams stored, so loadData must not run before it.
			loadTemperatureUnits();
			connection = connector.getConnectionFromPool();
			// always load just one location record by loid
			String[] loids;
			// The query always asks for exactly one id. In insert mode "-1" matches no row but
			// still yields the column layout, which moveToInsertRow in saveData needs.
			if(mode == 1) // insert mode: use a non-existent loid (i.e. '-1') for creating the proper result set layout
				loids = new String[] {"-1"};
			else
				loids = new String[] {locationId};
			// Mode 4 asks for a read-only result set; every other mode asks for an updatable one
			// so saveData can write into it.
			resultSet = LocationUtils.getLocationDatasets(connector, connection, loids, 7, 
					mode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			// Peeks at the first row only to fill tupleProperties, then rewinds so that
			// loadInBackground's next() lands on the same row.
			resultSet.beforeFirst();
			if(resultSet.next()) {
				// load the tuple properties
				DBUtils.convertTupleDataProperties(resultSet, tupleProperties, connector);
				resultSet.beforeFirst();
			}
			// create a dataset binding that maps DB data to corresponding components and vice versa
			resultSetBinding = new ResultSetBinding(getClass().getSimpleName());
			resultSetBinding.addBinding(connector, resultSet, new Container[] {addressPanel, contactPanel, photoPanel, commentPanel});	
		} catch(Exception e) {
			BattmanApplication.logException(e);
		}
	}

	@Override
	public boolean loadInBackground(final Object params) {
		boolean isOk = false;
		// load/build the data depending on selected mode
		try {
			// can be long running!!!
			if(mode != 1 && resultSet.next()) {		
				// First binding pass, run as the possibly slow part of loading.
				isOk = resultSetBinding.loadComponentsThr(resultSet);
				// Mode 3 keeps the "<Automatic>" placeholder because the data will be saved under
				// a new id.
				if(mode != 3) 
					idValueLabel.setText(resultSet.getString("LOID").trim());
				// The change stamp is shown only when both time and user are present; a row that
				// was never changed has neither.
				if(resultSet.getObject("LOCHANGED") != null &&
						resultSet.getString("LOCHUSER") != null) {
					changedTimestampPanel.setTimestamp(resultSet.getTimestamp("LOCHANGED"));
					changedTimestampPanel.setUser(resultSet.getString("LOCHUSER").trim());
				}
				// The creation stamp and user are read without a null check.
				createdTimestampPanel.setTimestamp(resultSet.getTimestamp("LOCREATED"));
				createdTimestampPanel.setUser(resultSet.getString("LOCRUSER").trim());
			
				// Temperatures are copied by hand so that NULL becomes an empty field instead of a
				// number.
				final Object minTempDBValue = resultSet.getObject("LOTEMPMIN");
				minTempField.setText(minTempDBValue != null ? String.valueOf(minTempDBValue) : "");
				final Object maxTempDBValue = resultSet.getObject("LOTEMPMAX");
				maxTempField.setText(maxTempDBValue != null ? String.valueOf(maxTempDBValue) : "");					
				
				// load the photo, if any
				try {
					// Has its own try block, so an unreadable photo is logged without failing the
					// rest of the load.
					loadedPhotoData = connector.getBytes(resultSet, "LOPHOTO");
					// An empty array counts as no photo. isChanged is false because the preview
					// matches the stored column.
					if(loadedPhotoData != null && loadedPhotoData.length >= 1) {
						final String photoName = resultSet.getString("LOPHOTONAME");							
						loadPhoto(new ByteArrayInputStream(loadedPhotoData), photoName, false);
					}
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
			} else {
				isOk = true;
			}		
		} catch(Exception e) {
			BattmanApplication.logException(e);
			isOk = false;
		}
		return isOk;
	}
	
	@Override
	public boolean finishLoad(final Object params) {
		boolean isOk = false;
		// load/build the data depending on selected mode
		try {
			// Second binding pass over the row the cursor is still on from loadInBackground; mode
			// 1 has nothing to load.
			if(mode != 1) {				
				// load all data properly 
				isOk = resultSetBinding.loadComponentsEDT(resultSet);
				resultSetBinding.debugPrintLoadLosers();
			} else {
				isOk = true;
			}		
		} catch(Exception e) {
			BattmanApplication.logException(e);
			isOk = false;
		} finally {
			// Runs whether loading succeeded or failed, clearing the busy message that
			// openWithParams started.
			if(statusBar != null) {
				statusBar.showMessage("", StatusLevel.INFO);
				statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
			}
		}
		return isOk;
	}
	
	@Override
	public void onLoaded(final Object params) {		
		// The modes that save a new row always start on the Location tab, where the name field
		// takes focus.
		if(mode == 1 || mode == 3)
			tabbedPane.setSelectedComponent(locationScrollPane);
		focusCurrentTab();
	}
	
	@Override
	public boolean checkInput(final Object params) {
		// Name checks apply to modes 1, 2 and 3. Other modes, such as read-only mode 4, always
		// pass.
		if(mode == 1 || mode == 3 || mode == 2) {
			// check the name first
			if(nameField.getText().trim().isEmpty()) {
				final String texti18n = BattmanApplication.getText(getClass(), "NAME_EMPTY");
				statusBar.showMessage(texti18n, StatusLevel.ERROR);
				return false;
			}
			// Uniqueness is checked on the untrimmed text, after the trimmed emptiness check.
			if(!isNameUnique(nameField.getText())) {
				final String texti18n = BattmanApplication.getText(getClass(), "NAME_NOT_UNIQUE");
				statusBar.showMessage(texti18n, StatusLevel.ERROR);
				return false;
			}
		}		
		return true;
	}
	
	@Override
	public boolean saveData(final Object params, final Properties tupleProperties) {
		// The busy state set here is cleared in the finally block at the end.
		if(statusBar != null) { 
			statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
			statusBar.showMessage(BattmanApplication.getText(LocationEditor.class, "SAVING"), StatusLevel.BUSY);
		}
		boolean isOk = false;
		JDBCConfiguration tupleConfOld = null;
		Integer loidNew = null;
		try {
			// get the old tuple content for later cmp, only if we're not inserting a location
			if(mode != 1 && mode != 3) {
				List checksumReplacements = new ArrayList();
				// substitute the photo data by its checksum placeholder
				if(loadedPhotoData != null) {
					final String photoBytesDigestOld = ChangelogUtils.calculateChecksumPlaceholder(loadedPhotoData);
					checksumReplacements.add(new org.apache.commons.lang3.tuple.ImmutablePair("LOPHOTO", photoBytesDigestOld));
					// set the BLOB content for copying to conf hashtable
					connector.updateBytes(resultSet, "LOPHOTO", loadedPhotoData);
				} else { // explicitly clear BLOB if not loaded yet/empty
					// With no loaded photo, the placeholder is computed for null and the column is
					// explicitly nulled.
					final String photoBytesDigestOld = ChangelogUtils.calculateChecksumPlaceholder((byte[])null);
					checksumReplacements.add(new org.apache.commons.lang3.tuple.ImmutablePair("LOPHOTO", photoBytesDigestOld));
					resultSet.updateObject("LOPHOTO", null);
				}
				tupleConfOld = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksumReplacements);
				// The updated row's id is read before any change, for logUpdate later.
				loidNew = resultSet.getInt("LOID");
			} else 
				resultSet.moveToInsertRow();
			// Copies every bound component into the current or insert row. A false result skips
			// all further writes.
			isOk = resultSetBinding.writeComponentsThr(resultSet);
			resultSetBinding.debugPrintWriteLosers();
			if(isOk) {
				List checksumReplacements = new ArrayList();
				// determine next unique datasetId, if adding
				int loidNextValue = -1;
				// For a new row, the LOID comes from the LOCATION sequence when one exists. A
				// return value of -1 leaves LOID unset, and -1 is also what logInsert receives.
				if(mode == 1 || mode == 3) { // try to obtain an usable primary key using the sequence, if any				
					loidNextValue = connector.getSequenceNextValue(connector.getTableSchema("LOCATION"), "LOCATION");
					if(loidNextValue != -1) {
						resultSet.updateInt("LOID", loidNextValue);
					}									
				} 
				// if changed, write the photo data
				if(photoChanged || mode == 1 || mode == 3) {
					// Bytes and name are both required. Bytes without a name clear the column, and
					// LOPHOTONAME becomes "".
					if(photoBytes != null && photoName != null) {
						connector.updateBytes(resultSet, "LOPHOTO", photoBytes);
						final String photoBytesDigestNew = ChangelogUtils.calculateChecksumPlaceholder(photoBytes);
						checksumReplacements.add(new org.apache.commons.lang3.tuple.ImmutablePair("LOPHOTO", photoBytesDigestNew));
						resultSet.updateString("LOPHOTONAME", photoName);
					} else {
						resultSet.updateObject("LOPHOTO", null);
						final String photoBytesDigestNew = ChangelogUtils.calculateChecksumPlaceholder((byte[])null);
						checksumReplacements.add(new org.apache.commons.lang3.tuple.ImmutablePair("LOPHOTO", photoBytesDigestNew));
						resultSet.updateString("LOPHOTONAME", "");
					}
				}
				// update the timestamp and user
				BattManDatabaseManager databaseManager = BattmanApplication.getInstance().getDatabaseManager();
				// An update stamps LOCHANGED and LOCHUSER. A new row stamps LOCREATED and LOCRUSER
				// and explicitly clears the change stamp, which mode 3 could otherwise carry over
				// from the copied row.
				if(mode != 1 && mode != 3) {
					// update the modification time and user
					resultSet.updateTimestamp("LOCHANGED", new Timestamp(new Date().getTime()));
					resultSet.updateString("LOCHUSER", databaseManager.getSessionUserLogin(connector));					
				} else {
					// update the creation time and user
					resultSet.updateTimestamp("LOCREATED", new Timestamp(new Date().getTime()));
					resultSet.updateString("LOCRUSER", databaseManager.getSessionUserLogin(connector));					
					resultSet.updateObject("LOCHANGED", null);
					resultSet.updateObject("LOCHUSER", null);
				}
				
				// Blank text stores NULL. Non-blank text that Integer.parseInt rejects, for
				// example " 5" with a leading space, is stored as -1.
				int minTemp = -1, maxTemp = -1;
				try {minTemp = Integer.parseInt(minTempField.getText());}
				catch(Exception e) {} // also ok: minTemp = -1
				if(minTempField.getText().trim().isEmpty())
					resultSet.updateObject("LOTEMPMIN", null);
				else
					resultSet.updateInt("LOTEMPMIN", minTemp);
				try {maxTemp = Integer.parseInt(maxTempField.getText());}
				catch(Exception e) {} // also ok: maxTemp = -1
				if(maxTempField.getText().trim().isEmpty())
					resultSet.updateObject("LOTEMPMAX", null);
				else
					resultSet.updateInt("LOTEMPMAX", maxTemp);
				
				// store the tuple properties
				DBUtils.convertTupleDataProperties(resultSet, tupleProperties, connector);
				JDBCConfiguration tupleConf = null;
				// For an update, the row is written first, then snapshotted again, and the old and
				// new snapshots go to the changelog together with the id read earlier.
				if(mode != 1 && mode != 3) {
					connector.updateRow(resultSet);
					tupleConf = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksumReplacements);
					databaseManager.logUpdate(connector, "LOCATION", tupleConfOld, tupleConf, loidNew);
				} else {
					// For an insert, the snapshot is taken before insertRow, while the insert row
					// still holds the values.
					tupleConf = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksumReplacements);
					connector.insertRow(resultSet);
					// log the insert operation in the changelog
					databaseManager.logInsert(connector, "LOCATION", tupleConf, Integer.valueOf(loidNextValue));
				}
			}
		} catch(Exception e) {
			// Clears the tuple properties so the caller does not receive values from a partial
			// save.
			BattmanApplication.logException(e);
			tupleProperties.clear();			
			isOk = false;
		} finally {
			// The status bar reports either success or the translated save error.
			if(statusBar != null) { 
				statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
				if(isOk) statusBar.showMessage("", StatusLevel.INFO);
				else {
					final String texti18n = BattmanApplication.getText(LocationEditor.class, "ERROR_SAVE");
					statusBar.showMessage(texti18n, StatusLevel.ERROR);
				}
			}
		}
		return isOk;
	}
	
	@Override
	public void release(final Object params) {
		// Resets both combos to their first entry before closing the result set and returning the
		// connection; after this, loadData must run again before another save.
		countryCodeCombo.setSelectedIndex(0);
		statusCombo.setSelectedIndex(0);
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
	}
	
	@Override
	public void clearFields(final Object params) {
		// Blanks every JTextField in the four panels, plus the comment area, stamps, history
		// fields and preview. The temperature unit field and the two combos are not reset here.
		Vector components = new Vector(0);
		BalloonTips.collectComponents(addressPanel, components, JTextField.class.getName());
		BalloonTips.collectComponents(contactPanel, components, JTextField.class.getName());
		BalloonTips.collectComponents(photoPanel, components, JTextField.class.getName());
		BalloonTips.collectComponents(commentPanel, components, JTextField.class.getName());
		for(Iterator it = components.iterator(); it.hasNext(); ((JTextField)it.next()).setText(""));
		commentArea.setText("");
		idValueLabel.setText(BattmanApplication.getText(LocationEditor.class, "AUTO_INCREMENT"));
		changedTimestampPanel.clear();
		createdTimestampPanel.clear();
		historyField_LOCOUNTRY_I18N.setValue("");
		historyField_LOSTATE_I18N.setValue("");
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);
		// Dropping the photo state here prevents a later save from writing an earlier preview.
		photoBytes = null;
		photoName = null;
		photoChanged = false;
	}
	
	@Override
	public void configureUnit(final String unitName, final Configuration unitConfiguration) {
		// The configuration is stored first, so an early call before openWithParams still takes
		// effect when the UI is built.
		this.unitName = unitName;
		this.unitConfiguration = unitConfiguration;
		if(!initialized) return;
		// load the stored history field states
		ConfigurationBinder.loadState(unitName, unitConfiguration, historyField_LOSTATE_I18N, "historyField_LOSTATE");
		ConfigurationBinder.loadState(unitName, unitConfiguration, historyField_LOCOUNTRY_I18N, "historyField_LOCOUNTRY");
	} 
	
	@Override
	public void storeUnit(final String unitName, final Configuration unitConfiguration) {
		// store the current history field states
		ConfigurationBinder.storeState(unitName, unitConfiguration, historyField_LOSTATE_I18N, "historyField_LOSTATE");
		ConfigurationBinder.storeState(unitName, unitConfiguration, historyField_LOCOUNTRY_I18N, "historyField_LOCOUNTRY");
	}
	
	@Override
	public void unitRegistered(final Unit unit, final String unitName) {
	}
	
	@Override
	public void unitUnregistered(final Unit unit, final String unitName) {
	}

	protected void recognizeFromClipboard() {
		// try to recognize name, address and contact attributes from the clipboard text, if present:
		final Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Shows a five-second hint and stops when neither check finds usable clipboard data.
		if(!BalloonTips.hasData(sysClip) && !sysClip.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			final String texti18n = BattmanApplication.getText(getClass(), "NO_RECOG_DATA");
			statusBar.showMessageTimed(texti18n, StatusLevel.INFO, 5000);
			return;
		}
		try {
			// Reads the clipboard as plain text and logs it at CONFIG level before parsing.
			final String contents = (String)sysClip.getData(DataFlavor.stringFlavor);
			BattmanApplication.log2(Level.CONFIG, "text=\n" + contents);
			// Each block below fills only a field that is still empty, so values the user already
			// typed are kept.
			String[] lines = StringUtils.splitLines(contents, "UTF-8"); // try to recognize elements
			String textPattern, textLine;
			// The name comes only from the first line, and only when the whole line is letters,
			// German umlauts, ß, digits and spaces. Otherwise nameField receives findFirst's
			// no-match result.
			if(nameField.getText().trim().isEmpty() && lines.length >= 1) {
				textLine = lines[0]; // first line => name
				textPattern = "(^[a-zäöüßA-ZÄÖÜ0-9 ]+$)"; // name pattern
				textPattern = StringUtils.findFirst(textLine, textPattern);				 				
				nameField.setText(textPattern);
			}
			if(streetField.getText().trim().isEmpty()) {
				// row pattern = street
				for(String line : lines) {
					textLine = line; // use full line to extract street
					textPattern = "(^[a-zäöüßA-ZÄÖÜ \\./]+[0-9]+([a-z])?$)"; // street pattern
					textPattern = StringUtils.findFirst(textLine, textPattern);				 				
					if(textPattern != null) {
						streetField.setText(textPattern.trim());
						break;
					}							
				}
			}
			if(postalCodeField.getText().trim().isEmpty()) {
				// row pattern = postal code and town entry
				for(String line : lines) {
					textLine = line; // use full line to extract postal code
					textPattern = "(^([D][\\-])?[0-9]{5}[ ])"; // postal code pattern, assume 5 digits
					textPattern = StringUtils.findFirst(textLine, textPattern);				 				
					if(textPattern != null) {
						postalCodeField.setText(textPattern.trim());
						// The match is anchored at the line start, so cutting its length off
						// leaves exactly the text after the code.
						textLine = textLine.substring(textPattern.length());
						if(townField.getText().trim().isEmpty()) { // town is following...
							townField.setText(textLine.trim());
						}
						break;
					}							
				}
			}
			if(phoneField.getText().trim().isEmpty()) {			
				for(String line : lines) {					
					// A line counts as a phone line if it starts with "Tel" in any case, or
					// contains "fon" anywhere, since the anchor binds only to the first
					// alternative.
					textPattern = "(^[T][Ee][Ll]|[Ff][Oo][Nn])"; // tel or phone prefix => phone line found
					textLine = StringUtils.findFirst(line, textPattern);
					if(textLine != null) { // get the remainder as number to set
						// The first run of digits, spaces, "+", "-", "/" and parentheses in that
						// line becomes the number, e.g. "+49 (0)30 123-45" from "Tel: +49 (0)30
						// 123-45".
						textPattern = "(([\\+]?[0-9 \\-/()])+)"; // phone number pattern
						textLine = StringUtils.findFirst(line, textPattern);
						phoneField.setText(textLine != null ? textLine.trim() : null);
						break;
					}
				}
			}
			if(faxField.getText().trim().isEmpty()) {			
				for(String line : lines) {					
					// Any line containing "fax" in any case is the fax line; its number is
					// extracted with the same pattern as the phone.
					textPattern = "([Ff][Aa][Xx])"; // fax prefix => fax line found
					textLine = StringUtils.findFirst(line, textPattern);
					if(textLine != null) { // get the remainder as number to set
						textPattern = "(([\\+]?[0-9 \\-/()])+)"; // phone number pattern
						textLine = StringUtils.findFirst(line, textPattern);
						faxField.setText(textLine != null ? textLine.trim() : null);
						break;
					}
				}
			}
			if(emailField.getText().trim().isEmpty()) {			
				for(String line : lines) {					
					// "(at)" in any case is turned into "@" before parsing, so obscured addresses
					// are still found; the first address found wins.
					String[] items = EmailParser.extractAddresses(line.replaceAll("([(][Aa][Tt][)])", "@"), false);
					if(items.length >= 1) { // use the first address found
						emailField.setText(items[0] != null ? items[0].trim() : null);
						break;
					}
				}
			}
			if(urlField.getText().trim().isEmpty()) {			
				for(String line : lines) {					
					textPattern = "((http://|www).*$)"; // url prefix => addr line found
					textLine = StringUtils.findFirst(line, textPattern);
					if(textLine != null) { // construct the url
						if(textLine.trim().startsWith("www.")) textLine = "http://" + textLine.trim();
						urlField.setText(textLine.trim());
						break;
					}
				}
			}
		} catch(Exception e) {BattmanApplication.logException(e);}
	}
	
	/**
	 * Each tab gets its main input focused, except the photo tab; onLoaded and the tab change
	 * listener both call this.
	 */
	protected void focusCurrentTab() {
		if(tabbedPane.getSelectedComponent() == locationScrollPane) {					
			new FocusRequester(nameField);
		} else if(tabbedPane.getSelectedComponent() == contactScrollPane) {					
			new FocusRequester(phoneField);
		} else if(tabbedPane.getSelectedComponent() == photoScrollPane) {					
			// nothing to focus on the photo tab
		} else if(tabbedPane.getSelectedComponent() == commentScrollPane) {					
			new FocusRequester(commentArea);
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks into photoBytes. The try-with-resources closes the
	 * stream on every path.
	 */
	protected void loadPhoto(final InputStream is, final String photoName, final boolean isChanged) {
		try(final InputStream fis = is) { // close the streams properly...
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int bytesRead;
			while((bytesRead = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, bytesRead);
			}
			baos.flush();
			photoBytes = baos.toByteArray();
			// now load the image
			ImageIcon img = BalloonTips.createImageIcon(photoBytes);
			// A width or height of -1 means the bytes could not be decoded as an image, which
			// takes the failure path below.
			if(img != null && img.getIconWidth() != -1 && img.getIconHeight() != -1) {
				// scale the image to fit the preview
				final Dimension labelSize = labelPreview_I18N.getSize();
				// Scales the image to fit inside the label with 5 pixels of margin, e.g. 295 x 195
				// for a 300 x 200 label. The label therefore needs its real size, i.e. it must
				// already be laid out.
				Image scaledImage = BalloonTips.scaleImage(img.getImage(), this, labelSize.width - 5, labelSize.height - 5);
				// assign the new image
				labelPreview_I18N.setIcon(new ImageIcon(scaledImage));
				// Name and change flag are committed only after the image has decoded
				// successfully.
				this.photoName = photoName;
				this.photoChanged = isChanged;
				// The placeholders are regex patterns replaced by the original pixel size and the
				// file name, not by the scaled size.
				final String tooltip = BattmanApplication.getTextReplaced(LocationEditor.class, "TOOLTIP_PREVIEW", 
						new String[]{"(%width%)", "(%height%)", "(%name%)"}, 
						new String[]{String.valueOf(img.getIconWidth()), String.valueOf(img.getIconHeight()), String.valueOf(this.photoName)});
				labelPreview_I18N.setToolTipText(tooltip);
				labelPreview_I18N.setText(null);
				return;
			}
		} catch(final Exception e) {
			BattmanApplication.logException(e);
		}
		// On failure, any bytes held in photoBytes at this point mark the preview as changed,
		// because it is about to become empty. photoBytes is then cleared with the name and icon.
		this.photoChanged = photoBytes != null;
		photoBytes = null;
		this.photoName = null;
		labelPreview_I18N.setIcon(null);
		labelPreview_I18N.setToolTipText(null);
		final String textError = BattmanApplication.getText(LocationEditor.class, "OPEN_FAILED");
		// The error stays on the status bar for 15 seconds.
		statusBar.showMessageTimed(textError, StatusLevel.ERROR, 15000);
	}
	
	/**
	 * Empties the unit field and its history before refilling it, so units from an earlier
	 * connection do not remain.
	 */
	protected void loadTemperatureUnits() {
		tempUnitField.setValue((String)null);
		tempUnitField.setHistory(new String[] {});
		String query = "QUERY_TEMPUNIT_ALL";
		query = BattmanApplication.getDatabaseValue(LocationUtils.class, query, connector, true);
		// The stored query text contains a %rowstates% placeholder that is replaced by a row-state
		// constraint.
		query = query.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		ComboBoxUtils.fillFromQuery(tempUnitField, connector, connector.getDefaultConnection(), query, true, false, false);
	}
	
	/**
	 * Looks up the name on a separate pooled connection, so the editor's own result set and cursor
	 * are left alone.
	 */
	private boolean isNameUnique(final String name) {
		boolean isOk = false;
		Connection connectionLocal = null;
		try {
			connectionLocal = connector.getConnectionFromPool();
			Integer existingLoid = LocationUtils.checkLocationDatasetExists(connector, connectionLocal, name);
			switch(mode) {
				case 1:
				case 3:
					// New rows may use the name only if no row has it yet.
					isOk = (existingLoid == null);
					break;
				case 2:
					// An update may keep its own name. A match is accepted unless
					// ArrayUtils.isDifferent reports the found id and locationId as different.
					isOk = (existingLoid == null || !ArrayUtils.isDifferent(existingLoid, locationId));
					break;
				default:
					isOk = false;
			}
		} catch(Exception e) {
			BattmanApplication.logException(e);
			isOk = false;
		} finally {
			// The local connection goes back to the pool on every path, including exceptions.
			DBUtils.releaseConnectionFromPool(connector, connectionLocal);
		}
		return isOk;
	}
	
	/**
	 * Creates and lays out all widgets. The component names set here are likely what
	 * ResultSetBinding and the text lookups use to match columns and translations.
	 */
	private void buildUi() {
		this.tabbedPane = new JTabbedPane();
		this.locationScrollPane = new JScrollPane();
		this.addressPanel = new JPanel();
		this.labelLOID_I18N = new JLabel();
		this.idPanel = new JPanel();
		this.idValueLabel = new JLabel();
		this.recognizeToolBar = new JToolBar();
		this.buttonRecognize_I18N = new JButton();
		this.labelLONAME_I18N = new JLabel();
		this.nameField = new JTextField();
		this.labelLOSTREET_I18N = new JLabel();
		this.streetField = new JTextField();
		this.labelLOPOSTALCODE_I18N = new JLabel();
		this.postalCodeField = new JTextField();
		this.labelLOTOWN_I18N = new JLabel();
		this.townField = new JTextField();
		this.labelLOSTATE_I18N = new JLabel();
		this.historyField_LOSTATE_I18N = new HistoryField();
		this.labelLOISO3166_I18N = new JLabel();
		this.countryCodeCombo = new JComboBox();
		this.labelLOCOUNTRY_I18N = new JLabel();
		this.historyField_LOCOUNTRY_I18N = new HistoryField();
		this.labelTemp_I18N = new JLabel();
		JPanel panel3;
		panel3 = new JPanel();
		this.minTempField = new JTextField();
		this.labelTempDeg1_I18N = new JLabel();
		this.maxTempField = new JTextField();
		this.labelTempDeg2_I18N = new JLabel();
		this.tempUnitField = new HistoryField();
		this.labelLOROWSTATE_I18N = new JLabel();
		this.statusCombo = new JComboBox();
		this.labelLOCHANGED_I18N = new JLabel();
		this.changedTimestampPanel = new TimestampPanel();
		this.labelLOCREATED_I18N = new JLabel();
		this.createdTimestampPanel = new TimestampPanel();
		this.contactScrollPane = new JScrollPane();
		this.contactPanel = new JPanel();
		this.labelLOPHONE_I18N = new JLabel();
		this.phoneField = new JTextField();
		this.labelLOFAX_I18N = new JLabel();
		this.faxField = new JTextField();
		this.labelLOEMAIL_I18N = new JLabel();
		this.emailField = new JTextField();
		this.labelLOURL_I18N = new JLabel();
		this.urlField = new JTextField();
		this.photoScrollPane = new JScrollPane();
		this.photoPanel = new JPanel();
		this.labelLOPHOTO_I18N = new JLabel();
		this.photoInnerPanel = new JPanel();
		this.labelPreview_I18N = new JLabel();
		this.photoToolBar = new JToolBar();
		this.buttonOpenFile_I18N = new JButton();
		this.buttonClearPreview_I18N = new JButton();
		this.commentScrollPane = new JScrollPane();
		this.commentPanel = new JPanel();
		this.labelLOCOMMENT_I18N = new JLabel();
		this.commentTextScroll = new JScrollPane();
		this.commentArea = new JTextArea();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		//======== tabbedPane ========
		tabbedPane.setName("tabbedPane");

		//======== scrollPaneAddress ========
		locationScrollPane.setViewportBorder(null);
		locationScrollPane.setBorder(null);
		locationScrollPane.setName("scrollPaneAddress");

		//======== panelAddress ========
		addressPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		addressPanel.setAutoscrolls(true);
		addressPanel.setName("panelAddress");
		// Two columns, label and field. There are 13 rows: a 20-pixel id row, eight preferred
		// rows, a 10-pixel spacer at row 9, the status row, and two 20-pixel stamp rows.
		addressPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, 20}
		}));
		((TableLayout)addressPanel.getLayout()).setHGap(5);
		((TableLayout)addressPanel.getLayout()).setVGap(5);

		//---- labelLOID_I18N ----
		labelLOID_I18N.setText("Location:");
		labelLOID_I18N.setName("labelLOID_I18N");
		addressPanel.add(labelLOID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.BOTTOM));

		//======== panel1 ========
		idPanel.setName("panel1");
		// The id value sits left, the middle column absorbs the extra width, and the recognize
		// toolbar sits right.
		idPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}
		}));
		((TableLayout)idPanel.getLayout()).setHGap(5);
		((TableLayout)idPanel.getLayout()).setVGap(5);

		//---- labelLOID ----
		idValueLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
		idValueLabel.setName("labelLOID");
		idPanel.add(idValueLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== toolBar ========
		recognizeToolBar.setFloatable(false);
		recognizeToolBar.setName("toolBar");

		//---- buttonRecognize_I18N ----
		buttonRecognize_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/clipboard_next_16.png")));
		buttonRecognize_I18N.setToolTipText("Recognize fields from clipboard content");
		buttonRecognize_I18N.setName("buttonRecognize_I18N");
		recognizeToolBar.add(buttonRecognize_I18N);
		
		idPanel.add(recognizeToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		
		addressPanel.add(idPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLONAME_I18N ----
		labelLONAME_I18N.setText("Name:");
		labelLONAME_I18N.setLabelFor(nameField);
		labelLONAME_I18N.setName("labelLONAME_I18N");
		addressPanel.add(labelLONAME_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LONAME ----
		nameField.setName("textField_LONAME");
		addressPanel.add(nameField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOSTREET_I18N ----
		labelLOSTREET_I18N.setText("Street:");
		labelLOSTREET_I18N.setLabelFor(streetField);
		labelLOSTREET_I18N.setName("labelLOSTREET_I18N");
		addressPanel.add(labelLOSTREET_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOSTREET ----
		streetField.setName("textField_LOSTREET");
		addressPanel.add(streetField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOPOSTALCODE_I18N ----
		labelLOPOSTALCODE_I18N.setText("Postal Code:");
		labelLOPOSTALCODE_I18N.setLabelFor(postalCodeField);
		labelLOPOSTALCODE_I18N.setName("labelLOPOSTALCODE_I18N");
		addressPanel.add(labelLOPOSTALCODE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOPOSTALCODE ----
		postalCodeField.setName("textField_LOPOSTALCODE");
		addressPanel.add(postalCodeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOTOWN_I18N ----
		labelLOTOWN_I18N.setText("Town:");
		labelLOTOWN_I18N.setLabelFor(townField);
		labelLOTOWN_I18N.setName("labelLOTOWN_I18N");
		addressPanel.add(labelLOTOWN_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOTOWN ----
		townField.setName("textField_LOTOWN");
		addressPanel.add(townField, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOSTATE_I18N ----
		labelLOSTATE_I18N.setText("State:");
		labelLOSTATE_I18N.setLabelFor(historyField_LOSTATE_I18N);
		labelLOSTATE_I18N.setName("labelLOSTATE_I18N");
		addressPanel.add(labelLOSTATE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- historyField_LOSTATE_I18N ----
		historyField_LOSTATE_I18N.setName("historyField_LOSTATE_I18N");
		addressPanel.add(historyField_LOSTATE_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOISO3166_I18N ----
		labelLOISO3166_I18N.setText("Country Code:");
		labelLOISO3166_I18N.setLabelFor(countryCodeCombo);
		labelLOISO3166_I18N.setName("labelLOISO3166_I18N");
		addressPanel.add(labelLOISO3166_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- comboBox_LOISO3166 ----
		countryCodeCombo.setName("comboBox_LOISO3166");
		addressPanel.add(countryCodeCombo, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		//---- labelLOCOUNTRY_I18N ----
		labelLOCOUNTRY_I18N.setText("Country:");
		labelLOCOUNTRY_I18N.setLabelFor(historyField_LOCOUNTRY_I18N);
		labelLOCOUNTRY_I18N.setName("labelLOCOUNTRY_I18N");
		addressPanel.add(labelLOCOUNTRY_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- historyField_LOCOUNTRY_I18N ----
		historyField_LOCOUNTRY_I18N.setName("historyField_LOCOUNTRY_I18N");
		addressPanel.add(historyField_LOCOUNTRY_I18N, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelTemp_I18N ----
		labelTemp_I18N.setText("Temperature:");
		labelTemp_I18N.setLabelFor(minTempField);
		labelTemp_I18N.setName("labelTemp_I18N");
		addressPanel.add(labelTemp_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panel3 ========
		panel3.setName("panel3");
		// Seven columns: min field, its label, an empty gap column, max field, its label, another
		// empty gap column, then the unit field.
		panel3.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}
		}));
		((TableLayout)panel3.getLayout()).setHGap(5);
		((TableLayout)panel3.getLayout()).setVGap(5);

		//---- textFieldLOTEMPMIN ----
		minTempField.setColumns(5);
		minTempField.setName("textFieldLOTEMPMIN");
		panel3.add(minTempField, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelTempDeg1_I18N ----
		labelTempDeg1_I18N.setText("\u00b0 (Min.)");
		labelTempDeg1_I18N.setName("labelTempDeg1_I18N");
		panel3.add(labelTempDeg1_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textFieldLOTEMPMAX ----
		maxTempField.setColumns(5);
		maxTempField.setName("textFieldLOTEMPMAX");
		panel3.add(maxTempField, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelTempDeg2_I18N ----
		labelTempDeg2_I18N.setText("\u00b0 (Max.)");
		labelTempDeg2_I18N.setName("labelTempDeg2_I18N");
		panel3.add(labelTempDeg2_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- historyField_LOTEMPUNIT ----
		tempUnitField.setName("historyField_LOTEMPUNIT");
		panel3.add(tempUnitField, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
		
		addressPanel.add(panel3, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOROWSTATE_I18N ----
		labelLOROWSTATE_I18N.setText("Status:");
		labelLOROWSTATE_I18N.setLabelFor(statusCombo);
		labelLOROWSTATE_I18N.setName("labelLOROWSTATE_I18N");
		addressPanel.add(labelLOROWSTATE_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- comboBox_LOROWSTATE ----
		statusCombo.setEnabled(false);
		statusCombo.setName("comboBox_LOROWSTATE");
		addressPanel.add(statusCombo, new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		//---- labelLOCHANGED_I18N ----
		labelLOCHANGED_I18N.setText("Changed:");
		labelLOCHANGED_I18N.setLabelFor(changedTimestampPanel);
		labelLOCHANGED_I18N.setName("labelLOCHANGED_I18N");
		addressPanel.add(labelLOCHANGED_I18N, new TableLayoutConstraints(0, 11, 0, 11, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- timestampPanelChanged ----
		changedTimestampPanel.setName("timestampPanelChanged");
		addressPanel.add(changedTimestampPanel, new TableLayoutConstraints(1, 11, 1, 11, TableLayoutConstraints.LEFT, TableLayoutConstraints.TOP));

		//---- labelLOCREATED_I18N ----
		labelLOCREATED_I18N.setText("Created:");
		labelLOCREATED_I18N.setLabelFor(createdTimestampPanel);
		labelLOCREATED_I18N.setName("labelLOCREATED_I18N");
		addressPanel.add(labelLOCREATED_I18N, new TableLayoutConstraints(0, 12, 0, 12, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- timestampPanelCreated ----
		createdTimestampPanel.setName("timestampPanelCreated");
		addressPanel.add(createdTimestampPanel, new TableLayoutConstraints(1, 12, 1, 12, TableLayoutConstraints.LEFT, TableLayoutConstraints.TOP));
		
		locationScrollPane.setViewportView(addressPanel);
		
		// The order of addTab calls fixes the tab indices that openWithParams and buildFormState
		// use.
		tabbedPane.addTab("Location", locationScrollPane);

		//======== scrollPaneContact ========
		contactScrollPane.setViewportBorder(null);
		contactScrollPane.setBorder(null);
		contactScrollPane.setName("scrollPaneContact");

		//======== panelContact ========
		contactPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		contactPanel.setAutoscrolls(true);
		contactPanel.setName("panelContact");
		contactPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
		}));
		((TableLayout)contactPanel.getLayout()).setHGap(5);
		((TableLayout)contactPanel.getLayout()).setVGap(5);

		//---- labelLOPHONE_I18N ----
		labelLOPHONE_I18N.setText("Phone:");
		labelLOPHONE_I18N.setLabelFor(phoneField);
		labelLOPHONE_I18N.setName("labelLOPHONE_I18N");
		contactPanel.add(labelLOPHONE_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOPHONE ----
		phoneField.setName("textField_LOPHONE");
		contactPanel.add(phoneField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOFAX_I18N ----
		labelLOFAX_I18N.setText("Fax:");
		labelLOFAX_I18N.setLabelFor(faxField);
		labelLOFAX_I18N.setName("labelLOFAX_I18N");
		contactPanel.add(labelLOFAX_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOFAX ----
		faxField.setName("textField_LOFAX");
		contactPanel.add(faxField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOEMAIL_I18N ----
		labelLOEMAIL_I18N.setText("E-Mail:");
		labelLOEMAIL_I18N.setLabelFor(emailField);
		labelLOEMAIL_I18N.setName("labelLOEMAIL_I18N");
		contactPanel.add(labelLOEMAIL_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOEMAIL ----
		emailField.setName("textField_LOEMAIL");
		contactPanel.add(emailField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- labelLOURL_I18N ----
		labelLOURL_I18N.setText("Internet:");
		labelLOURL_I18N.setLabelFor(urlField);
		labelLOURL_I18N.setName("labelLOURL_I18N");
		contactPanel.add(labelLOURL_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- textField_LOURL ----
		urlField.setName("textField_LOURL");
		contactPanel.add(urlField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		
		contactScrollPane.setViewportView(contactPanel);
		
		tabbedPane.addTab("Contact", contactScrollPane);

		//======== scrollPanePhoto ========
		photoScrollPane.setViewportBorder(null);
		photoScrollPane.setBorder(null);
		photoScrollPane.setName("scrollPanePhoto");

		//======== panelPhoto ========
		photoPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		photoPanel.setAutoscrolls(true);
		photoPanel.setName("panelPhoto");
		photoPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.FILL}
		}));
		((TableLayout)photoPanel.getLayout()).setHGap(5);
		((TableLayout)photoPanel.getLayout()).setVGap(5);

		//---- labelLOPHOTO_I18N ----
		labelLOPHOTO_I18N.setText("Photo:");
		labelLOPHOTO_I18N.setName("labelLOPHOTO_I18N");
		photoPanel.add(labelLOPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

		//======== panelPhotoInner ========
		photoInnerPanel.setName("panelPhotoInner");
		photoInnerPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}
		}));
		((TableLayout)photoInnerPanel.getLayout()).setHGap(5);
		((TableLayout)photoInnerPanel.getLayout()).setVGap(5);

		//---- labelPreview_I18N ----
		labelPreview_I18N.setBorder(new EtchedBorder());
		labelPreview_I18N.setHorizontalAlignment(SwingConstants.CENTER);
		labelPreview_I18N.setName("labelPreview_I18N");
		photoInnerPanel.add(labelPreview_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== toolBar3 ========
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
		
		photoInnerPanel.add(photoToolBar, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));
		
		photoPanel.add(photoInnerPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		
		photoScrollPane.setViewportView(photoPanel);
		
		tabbedPane.addTab("Photo", photoScrollPane);

		//======== scrollPaneComment ========
		commentScrollPane.setViewportBorder(null);
		commentScrollPane.setBorder(null);
		commentScrollPane.setName("scrollPaneComment");

		//======== panelComment ========
		commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
		commentPanel.setAutoscrolls(true);
		commentPanel.setName("panelComment");
		commentPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}
		}));
		((TableLayout)commentPanel.getLayout()).setHGap(5);
		((TableLayout)commentPanel.getLayout()).setVGap(5);

		//---- labelLOCOMMENT_I18N ----
		labelLOCOMMENT_I18N.setText("Comment:");
		labelLOCOMMENT_I18N.setLabelFor(commentArea);
		labelLOCOMMENT_I18N.setName("labelLOCOMMENT_I18N");
		commentPanel.add(labelLOCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

		//======== scrollPane ========
		commentTextScroll.setName("scrollPane");

		//---- textArea_LOCOMMENT ----
		commentArea.setRows(20);
		commentArea.setColumns(50);
		commentArea.setName("textArea_LOCOMMENT");
		commentTextScroll.setViewportView(commentArea);
		commentPanel.add(commentTextScroll, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		
		commentScrollPane.setViewportView(commentPanel);
		
		tabbedPane.addTab("Comment", commentScrollPane);

		// NORTH keeps the tabbed pane at its preferred height instead of stretching it over the
		// whole panel.
		add(tabbedPane, BorderLayout.NORTH);

	}
	
	/**
	 * Handles the recognize, open-file and clear-preview buttons.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// handle the button actions later in the event queue
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(e.getSource() == buttonRecognize_I18N) {
					recognizeFromClipboard();
				} else if(e.getSource() == buttonOpenFile_I18N) {
					statusBar.setMessage((String)null);
					// Copies the image file filters into an array for the file dialog.
					final Vector v = BalloonTips.getImageFileFilters();
					FileTypeFilter[] filters = new FileTypeFilter[v.size()];
					ArrayUtils.copyInto(v, filters);
					// Opens a file dialog restricted to files. Its settings are kept under
					// "FileDialogLocationPhoto", and only the first selected file is used.
					final File[] fileSelected = FileSystemDialog.showDefaultDialog(LocationEditor.this, 
							BattmanApplication.getText(LocationEditor.class, "OPEN_DIALOG_TITLE"), CommonsHelp.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"), 
							filters, true,	null, JFileChooser.FILES_ONLY, false, null, 
							BattmanApplication.getInstance().getSettings(), "FileDialogLocationPhoto", 
							FileSystemDialog.SHOW_OPEN, null, null, null, null);
					if(fileSelected != null) {
						try {
							// The file bytes are kept apart from the loaded data, so saveData still
							// uses the stored photo when building the old tuple.
							final byte[] fileBytes = FileUtils.readBytes(fileSelected[0]);
							loadPhoto(new ByteArrayInputStream(fileBytes), fileSelected[0].getName(), true);
						} catch(Exception ex) {
							BattmanApplication.logException(ex);
						}
					}
				} else if(e.getSource() == buttonClearPreview_I18N) {
					// Clearing the preview also clears any message left on the status bar.
					statusBar.setMessage((String)null);
					// Clearing counts as a change if a photo was present or a change is already
					// pending, so clearing an untouched empty preview does not rewrite the photo column.
					photoChanged = photoChanged || photoBytes != null;
					photoBytes = null;
					photoName = null;
					labelPreview_I18N.setIcon(null);
					labelPreview_I18N.setToolTipText(null);
				}
			}
		});
	}
}
