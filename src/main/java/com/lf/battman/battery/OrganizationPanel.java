/*
 * Provides a Swing form that shows, validates and saves one organization record from the
 * ORGANIZATION table, with its fields spread over Address, Contact and Comment tabs. The host
 * calls the methods in order: prepare checks the parameters and builds the UI once, openDataset
 * borrows a connection and opens the result set, loadRow and finishLoad copy the row into the
 * components through a ResultSetBinding, checkInput checks the name, saveData writes the row back,
 * and releaseResources closes the result set and returns the connection. The mode, key, connector,
 * connection, result set and binding are shared fields that hold state between these calls. The
 * value of mode decides whether the form reads an existing row or inserts a new one. A toolbar
 * button parses clipboard text into any fields that are still empty.
 */
package com.lf.battman.battery;

import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxFiller;
import com.lf.commons.gui.field.HistoryField;
import com.lf.commons.gui.form.DatasetForm;
import com.lf.commons.gui.form.FormViewFactory;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.mail.EmailExtractor;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.ConfigurationUnit;
import com.lf.commons.unit.UnitManager;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.value.ValueProvider;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Serves as a dataset form for the host, a configuration unit that persists the history fields,
 * and the action listener for the clipboard-recognition button.
 */
@SuppressWarnings("serial")
public class OrganizationPanel extends JPanel implements DatasetForm, ConfigurationUnit, ActionListener {
	/**
	 * Resolved once when the class loads; getIcon uses its string form as the key into the shared
	 * ResourceCache.
	 */
	protected static final URL documentIconUrl = OrganizationPanel.class.getResource("/com/lf/battman/resource/office-building_24.png");
	
	/**
	 * createParams7 writes these keys into each parameter Hashtable and prepare reads them back,
	 * so both sides must use the same constants.
	 */
	protected static final String OGID_PARAM_KEY = "PARAM_OGID";
	protected static final String CONNECTOR_PARAM_KEY = "PARAM_CONNECTOR";
	
	/**
	 * Stays -1 until prepare stores the caller's value. Modes 1 and 3 take the insert path in
	 * saveData, mode 1 also skips row loading and queries with the key "-1", and mode 4 opens the
	 * result set read-only.
	 */
	protected int mode = -1;
	/**
	 * The record key as a string; prepare rejects a null key unless mode is 1.
	 */
	protected String ogid = null;
	protected DatabaseConnector connector = null;
	/**
	 * Borrowed from the pool in openDataset and handed back in releaseResources, where the result
	 * set is also closed.
	 */
	protected Connection connection = null;
	protected ResultSet resultSet = null;

	/**
	 * Set by the host through setProgressHandler; prepare, finishLoad and saveData check it for
	 * null before use.
	 */
	protected StatusBar progressHandler = null;
	/**
	 * Filled by setButton; prepare uses buttonSave to tie the form's text fields to it through
	 * BalloonTips, so the host must call setButton before the first prepare.
	 */
	protected JButton buttonSave = null;
	protected JButton buttonReload = null;
	protected JButton buttonNew = null;
	protected JButton buttonDelete = null;
	protected JButton buttonClose = null;
	
	/**
	 * Becomes true once prepare has built the UI; configureUnit checks it to decide whether to
	 * apply settings now or later.
	 */
	protected boolean initialized = false;
	/**
	 * Replaced on each countMatchingComponents call and emptied and nulled by releaseComponents,
	 * so the two calls must come in pairs, count first.
	 */
	protected Vector componentList = null;
	/**
	 * A new binding is created on each openDataset, tying the current result set to the three
	 * content panels.
	 */
	protected ResultSetBinding binding = null;
	
	/**
	 * Kept so that settings passed to configureUnit before the UI exists can be replayed by
	 * prepare once initialization is done.
	 */
	protected String unitId = null;
	protected Configuration configuration = null;
	
	/**
	 * Supplies the default texts for the keys that BattmanApplication.getText looks up with this
	 * class. The constructor builds components only at design time so a GUI builder can render the
	 * panel; at runtime the build waits for the first prepare.
	 */
	@Translations(entries = {
			@I18nEntryAnnotation(key = "TITLE", text = "Manufacturers"),
			@I18nEntryAnnotation(key = "LOADING", text = "Loading manufacturer data..."),
			@I18nEntryAnnotation(key = "SAVING", text = "Saving manufacturer data..."),
			@I18nEntryAnnotation(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
			@I18nEntryAnnotation(key = "AUTO_INCREMENT", text = "<Automatic>"),
			@I18nEntryAnnotation(key = "NO_RECOG_DATA", text = "Clipboard contains no data to recognize"),
			@I18nEntryAnnotation(key = "NAME_EMPTY", text = "The organization name cannot be empty"),
			@I18nEntryAnnotation(key = "NAME_NOT_UNIQUE", text = "The organization name already exists"),
			@I18nEntryAnnotation(key = "TAB_ADDRESS", text = "Address"),
			@I18nEntryAnnotation(key = "TAB_CONTACT", text = "Contact"),
			@I18nEntryAnnotation(key = "TAB_COMMENT", text = "Comment")
	})
	public OrganizationPanel() {
		super();
		
		if (Beans.isDesignTime()) {
			c();
		}
	}

	/**
	 * Closes the result set and returns the connection if they are still held when the panel is
	 * garbage-collected, and empties the registered component list.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if (componentList != null)
			componentList.removeAllElements();
		
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
	}
	
	/**
	 * Builds one two-entry Hashtable per key, each holding that key and the same shared connector.
	 * For example, the keys {"5", "9"} give an array of two maps for prepare. An empty key array
	 * gives an empty result.
	 */
	public static Object[] createParams7(String[] ogidList, DatabaseConnector connector) {
		Object[] result = new Object[ogidList.length];
		
		for (int i = 0; i < ogidList.length; i++) {
			Hashtable params = new Hashtable(2);
			
			params.put(OGID_PARAM_KEY, ogidList[i]);
			params.put(CONNECTOR_PARAM_KEY, connector);
			result[i] = params;
		}
		
		return result;
	}
	
	/**
	 * Appends the connector's connection name in parentheses when one can be found, as in
	 * "Manufacturers (name)". Any exception from the lookup is swallowed, so the plain title is
	 * returned instead.
	 */
	@Override
	public String getTitle() {
		String connectionName = null;
		
		if (connector != null) {
			try { connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector); } catch (Exception e) {}
		}
		
		return BattmanApplication.getText(OrganizationPanel.class, "TITLE") + ((connectionName != null) ? " (" + connectionName + ")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		// Returns the icon cached under the string form of documentIconUrl.
		return (ImageIcon)ResourceCache.getInstance().request(documentIconUrl.toString());
	}

	@Override
	public void setProgressHandler(StatusBar progressHandler) {
		this.progressHandler = progressHandler;
	}
	
	@Override
	public void setButton(int button, JButton buttonObject) {
		// Maps the host's numeric button identifiers to fields; any identifier not listed here is
		// ignored.
		if (button == 17) {
			buttonSave = buttonObject;
		} else if (button == 23) {
			buttonReload = buttonObject;
		} else if (button == 47) {
			buttonNew = buttonObject;
		} else if (button == 103) {
			buttonDelete = buttonObject;
		} else if (button == 111) {
			buttonClose = buttonObject;
		}
	}
	
	/**
	 * Enables or disables only the three content panels, recursively; the tab pane itself is left
	 * alone and any exception is ignored.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		try {
			BalloonTips.setEnabledRecursively(panelAddress, enabled);
			BalloonTips.setEnabledRecursively(panelContact, enabled);
			BalloonTips.setEnabledRecursively(panelComment, enabled);
		} catch (Exception e) {}
	}
	
	@Override
	public int countMatchingComponents(String name) {
		// Collects every descendant component, since the class filter is null, and registers the
		// whole list under the given name; the returned count is the list size.
		componentList = new Vector(0);
		BalloonTips.collectComponents(this, componentList, null);
		ComponentRegistry.register(componentList, name);
		return componentList.size();
	}

	/**
	 * Must follow countMatchingComponents, because it unregisters and clears the list that call
	 * created and then drops the reference.
	 */
	@Override
	public void releaseComponents(String name) {
		ComponentRegistry.unregister(componentList, name);
		componentList.removeAllElements();
		componentList = null;
	}
	
	@Override
	public ParameterMap createTabbedView() {
		ParameterMap paramMap = new ParameterMap(3);
		paramMap.put(tabbedPane.getTitleAt(0), panelAddress);
		paramMap.put(tabbedPane.getTitleAt(1), panelContact);
		paramMap.put(tabbedPane.getTitleAt(2), panelComment);
		
		//Provide the value of the country code field through a custom value provider:
		Hashtable customInfrastructure = new Hashtable(1);
		// Reports the combo box value as the key of the selected BatteryItem. If nothing is
		// selected or the item is not a BatteryItem, the exception is caught and an empty string
		// is returned.
		customInfrastructure.put(countryCodeComboBox, (ValueProvider) (node, recordCount, recordIndex, component) -> {
			try {
				return String.valueOf((Object)((BatteryItem)countryCodeComboBox.getSelectedItem()).getKey());
			} catch (Exception e) {
				return "";
			}
		});
		
		return FormViewFactory.create(paramMap, customInfrastructure, null);
	}

	@Override
	public Component prepare(Object params, int mode) {
		boolean validParameters = true;
		
		if (params instanceof Hashtable) {
			try {
				this.mode = mode;
				Hashtable param = (Hashtable)params;
				
				this.ogid = (String)param.get(OGID_PARAM_KEY);
				
				// Only mode 1 may run without a key, because openDataset queries "-1" in that mode
				// instead of ogid.
				if ((this.ogid == null) && (this.mode != 1)) validParameters = false;
				
				this.connector = (DatabaseConnector)param.get(CONNECTOR_PARAM_KEY);
				
				// The connector must be non-null, available and connected; otherwise the
				// parameters are rejected before any UI work starts.
				if ((this.connector == null) || !this.connector.isAvailable() || !this.connector.isConnected()) {
					validParameters = false;
				}
			} catch (Exception e) {
				// A wrong value type in the map, such as a non-String key, raises
				// ClassCastException, which lands here and rejects the parameters.
				BattmanApplication.logException(e);
				validParameters = false;
			}
		} else {
			validParameters = false;
		}
		
		if (!validParameters) throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		
		// The one-time setup below must run only once; repeating it would add a second set of
		// listeners and register the fields again.
		if (!initialized) {
			c();
			
			//Set all tab titles and labels of the form:
			tabbedPane.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_ADDRESS"));
			tabbedPane.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_CONTACT"));
			tabbedPane.setTitleAt(2, BattmanApplication.getText(getClass(), "TAB_COMMENT"));
			
			// labelOGID shows the automatic-key placeholder until loadRow replaces it with the
			// stored key.
			labelOGID_I18N.setLabelFor(labelOGID);
			labelOGID.setText(BattmanApplication.getText(OrganizationPanel.class, "AUTO_INCREMENT"));
			BattmanApplication.countTexts(this, OrganizationPanel.class);
			
			// Both combo boxes are filled once here, before any dataset is opened by openDataset.
			ComboBoxFiller.fillCountryCodes(countryCodeComboBox, null, true);
			ComboBoxFiller.fillRowStates(statusComboBox, null, 7);
			
			//Collect all text fields of the form:
			Vector formList = new Vector(0);
			
			// Only components whose class name is JTextField are collected, so the comment text
			// area and the combo boxes are not included.
			BalloonTips.collectComponents(panelAddress, formList, JTextField.class.getName());
			BalloonTips.collectComponents(panelContact, formList, JTextField.class.getName());
			BalloonTips.collectComponents(panelComment, formList, JTextField.class.getName());
			
			for (Iterator i = formList.iterator(); i.hasNext();) {
				JTextField current = (JTextField)i.next();
				BalloonTips.registerField(current);
			}
			
			// The save-button registration happens only if setButton supplied buttonSave before
			// this first prepare call.
			if (buttonSave != null) {
				JTextField[] formArray = new JTextField[formList.size()];
				
				for (int i = 0; i < formArray.length; i++) {
					formArray[i] = (JTextField)formList.elementAt(i);
				}
				
				BalloonTips.registerFields(buttonSave, formArray);
			}
			
			BalloonTips.registerComponents(new Component[] {
				labelOGID_I18N, labelOGISO3166_I18N, labelOGURL_I18N, labelOGCOMMENT_I18N
			});
			
			//Attach a focus handler to the country code combo box:
			countryCodeComboBox.addFocusListener(new OrganizationCountryFocusAdapter(this));
			// The recognize button goes through actionPerformed, and each tab switch calls
			// attachFocusHandler to move focus to that tab's first field.
			buttonRecognize_I18N.addActionListener(this);
			tabbedPane.addChangeListener((changeEvent) -> { attachFocusHandler(); });
			
			// Set before the configuration replay below, because configureUnit returns early while
			// this flag is still false.
			initialized = true;
			
			//Can we assign previously received persistent settings?
			if (configuration != null) {
				configureUnit(unitId, configuration);
			}
		}
		
		// The progress bar stays busy until finishLoad resets it, even when loading fails.
		if (progressHandler != null) {
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(BattmanApplication.getText(OrganizationPanel.class, "LOADING"), StatusLevel.LEVEL_PROGRESS);
		}

		return this;
	}

	@Override
	public void openDataset(Object params, Properties customResults) {
		try {
			connection = connector.getConnectionFromPool();
			resultSet = OrganizationUtils.getOrganizationDatasets(connector, connection, (mode == 1) ? new String[] { "-1" } : new String[] { ogid }, 7,
					(mode == 4) ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			
			// The first row is read once to copy its data properties into customResults, then the
			// cursor is rewound so that loadRow's next() lands on that same row again.
			resultSet.beforeFirst();
			
			if (resultSet.next()) {
				//Store all data properties of this dataset:
				DBUtils.convertTupleDataProperties(resultSet, customResults, connector);
				//Rewind for the actual data load operation:
				resultSet.beforeFirst();
			}
			
			//Bind this result set to the form components displaying the data:
			binding = new ResultSetBinding(this.getClass().getSimpleName());
			
			// One binding covers all three panels, so each panel's components are read and written
			// from the same row.
			binding.addBinding(connector, resultSet, new Container[] {
				panelAddress, panelContact, panelComment
			});
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
	}
	
	@Override
	public boolean loadRow(Object params) {
		boolean result = true;
		
		try {
			if ((mode != 1) && resultSet.next()) {
				result = binding.loadComponentsThr(resultSet);
				
				if (mode != 3) {
					// In mode 3 the key label keeps the automatic-key placeholder, because
					// saveData will insert a new row with a new key.
					labelOGID.setText(resultSet.getString("OGID").trim());
				}
				
				//Set all timestamps:
				if ((resultSet.getObject("OGCHANGED") != null) && (resultSet.getString("OGCHUSER") != null)) {
					changedPanel.setTimestamp(resultSet.getTimestamp("OGCHANGED"));
					changedPanel.setUser(resultSet.getString("OGCHUSER").trim());
				}
				
				createdPanel.setTimestamp(resultSet.getTimestamp("OGCREATED"));
				createdPanel.setUser(resultSet.getString("OGCRUSER").trim());
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
			result = false;
		}
		
		return result;
	}

	@Override
	public boolean finishLoad(Object params) {
		boolean result = true;
		
		try {
			if (mode != 1) {
				result = binding.loadComponentsEDT(resultSet);
				binding.debugPrintLoadLosers();
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
			result = false;
		} finally {
			if (progressHandler != null) {
				progressHandler.setStatus("", StatusLevel.LEVEL_IDLE);
				progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
			}
		}
		
		return result;
	}
	
	@Override
	public void selectDefaultTab(Object params) {
		// Modes 1 and 3 always open on the Address tab; other modes keep the current tab. Focus
		// then moves to the first field of whichever tab is selected.
		if ((mode == 1) || (mode == 3)) {
			tabbedPane.setSelectedComponent(scrollPaneAddress);
		}
		
		attachFocusHandler();
	}
	
	@Override
	public boolean checkInput(Object params) {
		if ((mode == 1) || (mode == 3) || (mode == 2)) {
			if (nameField.getText().trim().isEmpty()) {
				String statusText = BattmanApplication.getText(getClass(), "NAME_EMPTY");

				progressHandler.setStatus(statusText, StatusLevel.LEVEL_ERROR);
				
				return false;
			} else {
				if (!isNameUnique(nameField.getText())) {
					String statusText = BattmanApplication.getText(getClass(), "NAME_NOT_UNIQUE");
					
					progressHandler.setStatus(statusText, StatusLevel.LEVEL_ERROR);
					
					return false;
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean saveData(Object params, Properties results) {
		if (progressHandler != null) {
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(BattmanApplication.getText(OrganizationPanel.class, "SAVING"), StatusLevel.LEVEL_PROGRESS);
		}

		boolean result = false;
		
		try {
			JDBCConfiguration oldDataPreview = null;
			// A local Integer, separate from the String field ogid, used as the changelog key for
			// an update.
			Integer ogid = null;
			
			// For an update, the old values and the key are captured before writeComponentsThr
			// overwrites the row, so the changelog can show both states.
			if ((mode != 1) && (mode != 3)) {
				//Get a copy of the old data before it is modified:
				oldDataPreview = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
				ogid = Integer.valueOf(resultSet.getInt("OGID"));
			} else {
				// The insert modes write into the result set's insert row instead of the current
				// row.
				resultSet.moveToInsertRow();
			}
			
			result = binding.writeComponentsThr(resultSet);
			binding.debugPrintWriteLosers();
			
			if (result) {
				int ogidNextVal = -1;
				
				if ((mode == 1) || (mode == 3)) {
					// The new key comes from the table's sequence. If the sequence returns -1,
					// OGID is left as written by the binding, and the changelog entry is logged
					// with -1.
					ogidNextVal = connector.getSequenceNextValue(connector.getTableSchema("ORGANIZATION"), "ORGANIZATION");
					
					if (ogidNextVal != -1) {
						//Insert next primary key to result set:
						resultSet.updateInt("OGID", ogidNextVal);
					}
				}
				
				BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
				
				if ((mode == 1) || (mode == 3)) {
					//Set all timestamps:
					resultSet.updateTimestamp("OGCREATED", new Timestamp(new Date().getTime()));
					resultSet.updateString("OGCRUSER", dbm.getSessionUserLogin(connector));
					resultSet.updateObject("OGCHANGED", null);
					resultSet.updateObject("OGCHUSER", null);
				} else {
					//Set all timestamps:
					resultSet.updateTimestamp("OGCHANGED", new Timestamp(new Date().getTime()));
					resultSet.updateString("OGCHUSER", dbm.getSessionUserLogin(connector));
				}
				
				//Before update/insert: Store auto-generated ID and other DB data in results hash table:
				DBUtils.convertTupleDataProperties(resultSet, results, connector);
				
				if ((mode == 1) || (mode == 3)) {
					// For an insert, the new values are captured before insertRow, while the
					// cursor is still on the insert row; for an update they are captured after
					// updateRow.
					JDBCConfiguration newData = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
					
					connector.insertRow(resultSet);

					//Insert entry with auto-generated ID to changelog database table:
					dbm.logInsert(connector, "ORGANIZATION", newData, Integer.valueOf(ogidNextVal));
				} else {
					connector.updateRow(resultSet);
					
					JDBCConfiguration newData = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, null);
					
					//Process update into changelog database table:
					dbm.logUpdate(connector, "ORGANIZATION", oldDataPreview, newData, ogid);
				}
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
			result = false;
			// Clearing the results on failure means the caller never sees a key or values from a
			// save that did not finish.
			results.clear();
		} finally {
			if (progressHandler != null) {
				progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
				
				// The final status follows the result: idle on success, ERROR_SAVE on failure,
				// including when writeComponentsThr returns false without throwing.
				if (result) {
					progressHandler.setStatus("", StatusLevel.LEVEL_IDLE);
				} else {
					String statusText = BattmanApplication.getText(OrganizationPanel.class, "ERROR_SAVE");

					progressHandler.setStatus(statusText, StatusLevel.LEVEL_ERROR);
				}
			}
		}
		
		return result;
	}

	@Override
	public void releaseResources(Object params) {
		countryCodeComboBox.setSelectedIndex(0);
		statusComboBox.setSelectedIndex(0);
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
	}
	
	@Override
	public void clearFields(Object params) {
		Vector list = new Vector(0);
		BalloonTips.collectComponents(panelAddress, list, JTextField.class.getName());
		BalloonTips.collectComponents(panelContact, list, JTextField.class.getName());
		BalloonTips.collectComponents(panelComment, list, JTextField.class.getName());
		
		for (Iterator i = list.iterator(); i.hasNext();) {
			JTextField current = (JTextField)i.next();
			current.setText("");
		}
		
		commentArea.setText("");
		labelOGID.setText(BattmanApplication.getText(OrganizationPanel.class, "AUTO_INCREMENT"));
		changedPanel.clear();
		createdPanel.clear();
		historyField_OGCOUNTRY_I18N.setCurrentText("");
		historyField_OGSTATE_I18N.setCurrentText("");
	}

	@Override
	public void configureUnit(String unitId, Configuration configuration) {
		this.unitId = unitId;
		this.configuration = configuration;

		if (!initialized) return;
		
		ConfigurationBinder.loadComponent(unitId, configuration, historyField_OGSTATE_I18N, "historyField_OGSTATE");
		ConfigurationBinder.loadComponent(unitId, configuration, historyField_OGCOUNTRY_I18N, "historyField_OGCOUNTRY");
	}

	@Override
	public void storeUnit(String unitId, Configuration configuration) {
		ConfigurationBinder.storeComponent(unitId, configuration, historyField_OGSTATE_I18N, "historyField_OGSTATE");
		ConfigurationBinder.storeComponent(unitId, configuration, historyField_OGCOUNTRY_I18N, "historyField_OGCOUNTRY");
	}

	//No-ops:
	public void unitRegistered(UnitManager parent, String unitId) {}
	public void unitUnregistered(UnitManager parent, String unitId) {}
	
	protected void recognizeClipboard() {
		// Fills each target field only if it is still empty after trimming, so text the user typed
		// is never overwritten. For each field, the first matching clipboard line wins. For
		// example, the lines "Example Batteries", "Hauptstrasse 12a" and "D-12345 Berlin" fill the
		// name, the street "Hauptstrasse 12a", the postal code "D-12345" and the town "Berlin".
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		// Runs when BalloonTips reports clipboard data or when a plain-text flavor is offered; any
		// failure while reading or parsing is only logged.
		if (BalloonTips.hasClipboardData(clipboard) || clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			try {
				String text = (String)clipboard.getData(DataFlavor.stringFlavor);
				
				// The raw clipboard text is logged at CONFIG level before parsing.
				BattmanApplication.log2(Level.CONFIG, "text=\n" + text);
				//Split text lines to string array without newline characters:
				String[] lines = StringUtils.splitLines(text, "UTF-8");
				
				//Take the first line if it consists of letters, digits and blanks only, as the likely organization name:
				if (nameField.getText().trim().isEmpty() && (lines.length >= 1)) {
					// The whole first line must consist of ASCII letters, German umlauts, ß,
					// digits and blanks. Any other character, such as a comma or a dash, makes it
					// fail to match.
					String name = StringUtils.findMatch(lines[0], "(^[a-zäöüßA-ZÄÖÜ0-9 ]+$)");
					nameField.setText(name);
				}
				
				//Get any line consisting of letters followed by a house number and an optional letter to receive a likely full address street:
				if (streetField.getText().trim().isEmpty()) {
					for (String line: lines) {
						// Needs letters, blanks, dots or slashes, then digits, then at most one
						// lowercase letter at the end of the line. For example, "Main St. 5b"
						// matches, but "5 Main St" does not.
						String street = StringUtils.findMatch(line, "(^[a-zäöüßA-ZÄÖÜ \\./]+[0-9]+([a-z])?$)");
						
						if (street != null) {
							streetField.setText(street.trim());
							break;
						}
					}
				}
				
				//Get any line starting with a five-digit number, optionally prefixed by "D-", followed by a space and the place, to separate the postal code and the place:
				if (postalCodeField.getText().trim().isEmpty()) {
					for (String line: lines) {
						// Matches five digits followed by a blank at the start of the line,
						// optionally preceded by "D-". The match includes the trailing blank,
						// which is why trim is applied before the postal code is stored.
						String postalCode = StringUtils.findMatch(line, "(^([D][\\-])?[0-9]{5}[ ])");
						
						if (postalCode != null) {
							postalCodeField.setText(postalCode.trim());
							
							//Skip the postal code to get the place:
							line = line.substring(postalCode.length());
							
							if (townField.getText().trim().isEmpty()) {
								townField.setText(line.trim());
							}
							
							break;
						}
					}
				}
				
				//Get any line starting with "Tel" or containing "Fon" for the phone number:
				if (phoneField.getText().trim().isEmpty()) {
					for (String line: lines) {
						// A line counts if it starts with "Tel" (capital T, the rest in any case)
						// or contains "fon" in any case anywhere, such as "Telefon" or "Mobilfon".
						String phone = StringUtils.findMatch(line, "(^[T][Ee][Ll]|[Ff][Oo][Nn])");

						if (phone != null) {
							// Looks for a run of digits, blanks, dashes, slashes and parentheses,
							// each optionally preceded by "+"; the surrounding blanks are trimmed
							// away before storing.
							phone = StringUtils.findMatch(line, "(([\\+]?[0-9 \\-/()])+)");
							phoneField.setText((phone != null) ? phone.trim() : null);
							break;
						}
					}
				}

				//Get any line having a "Fax" string anywhere in the line followed by anything for the fax number:
				if (faxField.getText().trim().isEmpty()) {
					for (String line: lines) {
						// "fax" in any case anywhere in the line qualifies, and the phone loop
						// runs separately, so a line such as "Telefon/Telefax 123" can feed both
						// the phone and the fax field.
						String fax = StringUtils.findMatch(line, "([Ff][Aa][Xx])");

						if (fax != null) {
							fax = StringUtils.findMatch(line, "(([\\+]?[0-9 \\-/()])+)");
							faxField.setText((fax != null) ? fax.trim() : null);
							break;
						}
					}
				}
				
				//Get any line having an e-mail address, with "(at)" in any case replaced by "@":
				if (emailField.getText().trim().isEmpty()) {
					for (String line: lines) {
						// "(at)" in any case becomes "@" before extraction, so "info(at)host.de"
						// can be found as an address; only the first address found on the first
						// matching line is used.
						String[] emailParts = EmailExtractor.extractAddresses(line.replaceAll("([(][Aa][Tt][)])", "@"), false);
						if (emailParts.length >= 1) {
							emailField.setText((emailParts[0] != null) ? emailParts[0].trim() : null);
							break;
						}
					}
				}
				
				//Get any line having "http://" or "www" with anything for the Internet URL:
				if (urlField.getText().trim().isEmpty()) {
					for (String line: lines) {
						String url = StringUtils.findMatch(line, "((http://|www).*$)");
						
						if (url != null) {
							if (url.trim().startsWith("www.")) url = "http://" + url.trim();
							urlField.setText(url.trim());
							break;
						}
					}
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
		} else {
			// Without usable clipboard text, an idle-level hint is shown for 5000 milliseconds.
			progressHandler.setTimedStatus(BattmanApplication.getText(getClass(), "NO_RECOG_DATA"), StatusLevel.LEVEL_IDLE, 5000);
		}
	}
	
	protected void attachFocusHandler() {
		// Picks the first input field of the selected tab, by comparing the tab's scroll pane with
		// the three scroll panes that c() created, and hands it to a FocusRequester.
		if (tabbedPane.getSelectedComponent() == scrollPaneAddress) {
			new FocusRequester(nameField);
		} else if (tabbedPane.getSelectedComponent() == scrollPaneContact) {
			new FocusRequester(phoneField);
		} else if (tabbedPane.getSelectedComponent() == scrollPaneComment) {
			new FocusRequester(commentArea);
		}
	}

	private boolean isNameUnique(String name) {
		// Uses its own pooled connection, which is always returned in the finally block. The
		// result defaults to true, which also covers modes other than 1, 2 and 3 and any
		// exception. In mode 2, finding the record currently being edited still counts as unique.
		boolean result = true;
		Connection connection = null;
		
		try {
			connection = connector.getConnectionFromPool();
			Integer existingOgid = OrganizationUtils.checkOrganizationDatasetExists(connector, connection, name);
			if ((mode == 1) || (mode == 3)) {
				//Any existing dataset with the same name prevents us from saving:
				result = existingOgid == null;
			} else if (mode == 2) {
				//Compare the existing dataset with the currently edited one:
				result = (existingOgid == null) || !ArrayUtils.differs(existingOgid, ogid);
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
		
		return result;
	}
	
	//Design time UI components:
	private JTabbedPane tabbedPane;
	private JScrollPane scrollPaneAddress;
	private JPanel panelAddress;

	private JLabel labelOGID_I18N;
	private JPanel panelOgid;
	private JLabel labelOGID;
	private JToolBar toolBar;
	private JButton buttonRecognize_I18N;
	
	private JLabel labelOGNAME_I18N;
	private JTextField nameField;

	private JLabel labelOGSTREET_I18N;
	private JTextField streetField;

	private JLabel labelOGPOSTALCODE_I18N;
	private JTextField postalCodeField;

	private JLabel labelOGTOWN_I18N;
	private JTextField townField;

	private JLabel labelOGSTATE_I18N;
	private HistoryField historyField_OGSTATE_I18N;

	private JLabel labelOGISO3166_I18N;
	JComboBox countryCodeComboBox;

	private JLabel labelOGCOUNTRY_I18N;
	HistoryField historyField_OGCOUNTRY_I18N;

	private JLabel labelOGROWSTATE_I18N;
	private JComboBox statusComboBox;

	private JLabel labelOGCHANGED_I18N;
	private TimestampPanel changedPanel;

	private JLabel labelOGCREATED_I18N;
	private TimestampPanel createdPanel;

	private JScrollPane scrollPaneContact;
	private JPanel panelContact;

	private JLabel labelOGPHONE_I18N;
	private JTextField phoneField;

	private JLabel labelOGFAX_I18N;
	private JTextField faxField;

	private JLabel labelOGEMAIL_I18N;
	private JTextField emailField;

	private JLabel labelOGURL_I18N;
	private JTextField urlField;

	private JScrollPane scrollPaneComment;
	private JPanel panelComment;

	private JLabel labelOGCOMMENT_I18N;
	private JScrollPane commentScrollPane;
	private JTextArea commentArea;

	/**
	 * Builds the component tree: a tab pane holding three borderless scroll panes, each wrapping a
	 * padded two-column TableLayout panel with labels on the left and editors on the right. The
	 * tabs are added as Address, Contact and Comment, an order that prepare and createTabbedView
	 * rely on when they address tabs by index.
	 */
	private void c() {
		tabbedPane = new JTabbedPane();
		scrollPaneAddress = new JScrollPane();
		panelAddress = new JPanel();
		labelOGID_I18N = new JLabel();
		panelOgid = new JPanel();
		labelOGID = new JLabel();
		toolBar = new JToolBar();
		buttonRecognize_I18N = new JButton();
		labelOGNAME_I18N = new JLabel();
		nameField = new JTextField();
		labelOGSTREET_I18N = new JLabel();
		streetField = new JTextField();
		labelOGPOSTALCODE_I18N = new JLabel();
		postalCodeField = new JTextField();
		labelOGTOWN_I18N = new JLabel();
		townField = new JTextField();
		labelOGSTATE_I18N = new JLabel();
		historyField_OGSTATE_I18N = new HistoryField();
		labelOGISO3166_I18N = new JLabel();
		countryCodeComboBox = new JComboBox();
		labelOGCOUNTRY_I18N = new JLabel();
		historyField_OGCOUNTRY_I18N = new HistoryField();
		labelOGROWSTATE_I18N = new JLabel();
		statusComboBox = new JComboBox();
		labelOGCHANGED_I18N = new JLabel();
		changedPanel = new TimestampPanel();
		labelOGCREATED_I18N = new JLabel();
		createdPanel = new TimestampPanel();
		scrollPaneContact = new JScrollPane();
		panelContact = new JPanel();
		labelOGPHONE_I18N = new JLabel();
		phoneField = new JTextField();
		labelOGFAX_I18N = new JLabel();
		faxField = new JTextField();
		labelOGEMAIL_I18N = new JLabel();
		emailField = new JTextField();
		labelOGURL_I18N = new JLabel();
		urlField = new JTextField();
		scrollPaneComment = new JScrollPane();
		panelComment = new JPanel();
		labelOGCOMMENT_I18N = new JLabel();
		commentScrollPane = new JScrollPane();
		commentArea = new JTextArea();

		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		tabbedPane.setName("tabbedPane");

		scrollPaneAddress.setViewportBorder(null);
		scrollPaneAddress.setBorder(null);
		scrollPaneAddress.setName("scrollPaneAddress");

		panelAddress.setBorder(new EmptyBorder(10, 10, 10, 20));
		panelAddress.setAutoscrolls(true);
		panelAddress.setName("panelAddress");
		// The address panel has 11 rows: a 20-pixel row for the key line, eight rows at their
		// preferred height for name to status, and two 20-pixel rows for the changed and created
		// timestamps.
		panelAddress.setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, TableLayout.FILL}, {20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20, 20}}));
		((TableLayout)panelAddress.getLayout()).setHGap(5);
		((TableLayout)panelAddress.getLayout()).setVGap(5);

		labelOGID_I18N.setText("Manufacturer:");
		labelOGID_I18N.setName("labelOGID_I18N");
		panelAddress.add(labelOGID_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));

		panelOgid.setName("panel1");
		// The key line has three columns: the key label on the left, a filling spacer in the
		// middle, and the recognize toolbar on the right.
		panelOgid.setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		((TableLayout)panelOgid.getLayout()).setHGap(5);
		((TableLayout)panelOgid.getLayout()).setVGap(5);

		labelOGID.setFont(new Font("Tahoma", Font.BOLD, 13));
		labelOGID.setName("labelOGID");
		panelOgid.add(labelOGID, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		toolBar.setFloatable(false);
		toolBar.setName("toolBar");

		buttonRecognize_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/clipboard_next_16.png")));
		buttonRecognize_I18N.setToolTipText("Recognize fields from clipboard content");
		buttonRecognize_I18N.setName("buttonRecognize_I18N");
		toolBar.add(buttonRecognize_I18N);

		panelOgid.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelAddress.add(panelOgid, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGNAME_I18N.setText("Name:");
		labelOGNAME_I18N.setLabelFor(nameField);
		labelOGNAME_I18N.setName("labelOGNAME_I18N");
		panelAddress.add(labelOGNAME_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		nameField.setName("textField_OGNAME");
		panelAddress.add(nameField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGSTREET_I18N.setText("Street:");
		labelOGSTREET_I18N.setLabelFor(streetField);
		labelOGSTREET_I18N.setName("labelOGSTREET_I18N");
		panelAddress.add(labelOGSTREET_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		streetField.setName("textField_OGSTREET");
		panelAddress.add(streetField, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGPOSTALCODE_I18N.setText("Postal Code:");
		labelOGPOSTALCODE_I18N.setLabelFor(postalCodeField);
		labelOGPOSTALCODE_I18N.setName("labelOGPOSTALCODE_I18N");
		panelAddress.add(labelOGPOSTALCODE_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		postalCodeField.setName("textField_OGPOSTALCODE");
		panelAddress.add(postalCodeField, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGTOWN_I18N.setText("Town:");
		labelOGTOWN_I18N.setLabelFor(townField);
		labelOGTOWN_I18N.setName("labelOGTOWN_I18N");
		panelAddress.add(labelOGTOWN_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		townField.setName("textField_OGTOWN");
		panelAddress.add(townField, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGSTATE_I18N.setText("State:");
		labelOGSTATE_I18N.setLabelFor(historyField_OGSTATE_I18N);
		labelOGSTATE_I18N.setName("labelOGSTATE_I18N");
		panelAddress.add(labelOGSTATE_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		historyField_OGSTATE_I18N.setName("historyField_OGSTATE_I18N");
		panelAddress.add(historyField_OGSTATE_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGISO3166_I18N.setText("Country Code:");
		labelOGISO3166_I18N.setLabelFor(countryCodeComboBox);
		labelOGISO3166_I18N.setName("labelOGISO3166_I18N");
		panelAddress.add(labelOGISO3166_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		countryCodeComboBox.setName("comboBox_OGISO3166");
		panelAddress.add(countryCodeComboBox, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelOGCOUNTRY_I18N.setText("Country:");
		labelOGCOUNTRY_I18N.setLabelFor(historyField_OGCOUNTRY_I18N);
		labelOGCOUNTRY_I18N.setName("labelOGCOUNTRY_I18N");
		panelAddress.add(labelOGCOUNTRY_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		historyField_OGCOUNTRY_I18N.setName("historyField_OGCOUNTRY_I18N");
		panelAddress.add(historyField_OGCOUNTRY_I18N, new TableLayoutConstraints(1, 7, 1, 7, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelOGROWSTATE_I18N.setText("Status:");
		labelOGROWSTATE_I18N.setLabelFor(statusComboBox);
		labelOGROWSTATE_I18N.setName("labelOGROWSTATE_I18N");
		panelAddress.add(labelOGROWSTATE_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// The status combo box is always disabled, so the row state can only be shown here, not
		// edited.
		statusComboBox.setEnabled(false);
		statusComboBox.setName("comboBox_OGROWSTATE");
		panelAddress.add(statusComboBox, new TableLayoutConstraints(1, 8, 1, 8, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelOGCHANGED_I18N.setText("Changed:");
		labelOGCHANGED_I18N.setLabelFor(changedPanel);
		labelOGCHANGED_I18N.setName("labelOGCHANGED_I18N");
		panelAddress.add(labelOGCHANGED_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		changedPanel.setName("timestampPanelChanged");
		panelAddress.add(changedPanel, new TableLayoutConstraints(1, 9, 1, 9, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		labelOGCREATED_I18N.setText("Created:");
		labelOGCREATED_I18N.setLabelFor(createdPanel);
		labelOGCREATED_I18N.setName("labelOGCREATED_I18N");
		panelAddress.add(labelOGCREATED_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		createdPanel.setName("timestampPanelCreated");
		panelAddress.add(createdPanel, new TableLayoutConstraints(1, 10, 1, 10, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		scrollPaneAddress.setViewportView(panelAddress);

		tabbedPane.addTab("Address", scrollPaneAddress);

		scrollPaneContact.setViewportBorder(null);
		scrollPaneContact.setBorder(null);
		scrollPaneContact.setName("scrollPaneContact");

		panelContact.setBorder(new EmptyBorder(10, 10, 10, 20));
		panelContact.setAutoscrolls(true);
		panelContact.setName("panelContact");
		// The contact panel has four rows at their preferred height: phone, fax, e-mail and
		// internet address.
		panelContact.setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelContact.getLayout()).setHGap(5);
		((TableLayout)panelContact.getLayout()).setVGap(5);

		labelOGPHONE_I18N.setText("Phone:");
		labelOGPHONE_I18N.setLabelFor(phoneField);
		labelOGPHONE_I18N.setName("labelOGPHONE_I18N");
		panelContact.add(labelOGPHONE_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		phoneField.setName("textField_OGPHONE");
		panelContact.add(phoneField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		labelOGFAX_I18N.setText("Fax:");
		labelOGFAX_I18N.setLabelFor(faxField);
		labelOGFAX_I18N.setName("labelOGFAX_I18N");
		panelContact.add(labelOGFAX_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		faxField.setName("textField_OGFAX");
		panelContact.add(faxField, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

		labelOGEMAIL_I18N.setText("E-Mail:");
		labelOGEMAIL_I18N.setLabelFor(emailField);
		labelOGEMAIL_I18N.setName("labelOGEMAIL_I18N");
		panelContact.add(labelOGEMAIL_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		emailField.setName("textField_OGEMAIL");
		panelContact.add(emailField, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

		labelOGURL_I18N.setText("Internet:");
		labelOGURL_I18N.setLabelFor(urlField);
		labelOGURL_I18N.setName("labelOGURL_I18N");
		panelContact.add(labelOGURL_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		urlField.setName("textField_OGURL");
		panelContact.add(urlField, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

		scrollPaneContact.setViewportView(panelContact);

		tabbedPane.addTab("Contact", scrollPaneContact);

		scrollPaneComment.setViewportBorder(null);
		scrollPaneComment.setBorder(null);
		scrollPaneComment.setName("scrollPaneComment");

		panelComment.setBorder(new EmptyBorder(10, 10, 10, 20));
		panelComment.setAutoscrolls(true);
		panelComment.setName("panelComment");
		panelComment.setLayout(new TableLayout(new double[][] { {TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		((TableLayout)panelComment.getLayout()).setHGap(5);
		((TableLayout)panelComment.getLayout()).setVGap(5);

		labelOGCOMMENT_I18N.setText("Comment:");
		labelOGCOMMENT_I18N.setLabelFor(commentArea);
		labelOGCOMMENT_I18N.setName("labelOGCOMMENT_I18N");
		panelComment.add(labelOGCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

		commentScrollPane.setName("scrollPane");

		// Twenty rows by fifty columns set the preferred size of the comment area inside its own
		// scroll pane.
		commentArea.setRows(20);
		commentArea.setColumns(50);
		commentArea.setName("textArea_OGCOMMENT");
		commentScrollPane.setViewportView(commentArea);

		panelComment.add(commentScrollPane, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		scrollPaneComment.setViewportView(panelComment);

		tabbedPane.addTab("Comment", scrollPaneComment);

		// In the NORTH position the tab pane gets its preferred height and the full width, so it
		// does not stretch vertically with the panel.
		add(tabbedPane, BorderLayout.NORTH);
	}
	
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Recognition is deferred with invokeLater so it runs after the current event is done;
		// only the recognize button is handled, and any other source is ignored.
		SwingUtilities.invokeLater(() -> {
			if (e.getSource() == buttonRecognize_I18N) {
				recognizeClipboard();
			}
		});
	}
}
