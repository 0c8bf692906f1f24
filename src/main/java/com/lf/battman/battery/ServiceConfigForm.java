/*
 * Shows the key of one SYSCONFIG row and edits its value. createParams7 packs each entry and a
 * connector into a Hashtable that prepare reads; prepare fills the key labels and shows either the
 * check box or the text field. openDataset borrows a pooled connection and opens the row, loadRow
 * fills the value and stamps, saveData writes the value back and logs the change, and
 * releaseResources closes the result set and returns the connection. The methods share connector,
 * connection, resultSet, entry and mode, so each step depends on the ones before it.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.form.DatasetForm;
import com.lf.commons.gui.form.FormViewFactory;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ParameterMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Form for one SYSCONFIG row: its key (service id, qualifier, key) is shown, its value is
 * edited (a check box for a Boolean setting, a text field otherwise).
 */
@SuppressWarnings("serial")
public class ServiceConfigForm extends JPanel implements DatasetForm {

	/**
	 * createParams7 and prepare both use these keys, so a Hashtable built any other way must use
	 * them too or prepare rejects it.
	 */
	protected static final String ENTRY_PARAM_KEY = "PARAM_ENTRY";
	protected static final String CONNECTOR_PARAM_KEY = "PARAM_CONNECTOR";

	/**
	 * Stays -1 until prepare runs; openDataset opens the row read-only for mode 4 and updatable
	 * for any other mode.
	 */
	protected int mode = -1;
	protected ServiceConfigEntry entry = null;
	protected DatabaseConnector connector = null;
	/**
	 * Borrowed in openDataset and kept, with resultSet, through loadRow and saveData until
	 * releaseResources closes the result set and returns the connection.
	 */
	protected Connection connection = null;
	protected ResultSet resultSet = null;
	/**
	 * Optional; every status update checks it for null first.
	 */
	protected StatusBar progressHandler = null;
	protected JButton buttonSave = null;
	/**
	 * Filled by countMatchingComponents and emptied by releaseComponents, which expects it to have
	 * been filled.
	 */
	protected Vector componentList = null;

	private final JPanel panelConfig = new JPanel(new GridBagLayout());
	private final JLabel labelService = new JLabel();
	private final JLabel labelQualifier = new JLabel();
	private final JLabel labelKey = new JLabel();
	/**
	 * The text field and the check box both hold CFVALUE; prepare makes only one of them visible,
	 * chosen by the entry's type.
	 */
	private final JTextField textFieldValue = new JTextField(30);
	private final JCheckBox checkBoxValue = new JCheckBox();
	private final JLabel labelCreated = new JLabel();
	private final JLabel labelChanged = new JLabel();

	@Translations(entries = {
		@I18nEntryAnnotation(key = "TITLE", text = "Service Configuration"),
		@I18nEntryAnnotation(key = "TAB_SETTING", text = "Setting"),
		@I18nEntryAnnotation(key = "LOADING", text = "Loading service configuration..."),
		@I18nEntryAnnotation(key = "SAVING", text = "Saving service configuration..."),
		@I18nEntryAnnotation(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
		@I18nEntryAnnotation(key = "LABEL_SERVICE", text = "Service:"),
		@I18nEntryAnnotation(key = "LABEL_QUALIFIER", text = "Qualifier:"),
		@I18nEntryAnnotation(key = "LABEL_KEY", text = "Key:"),
		@I18nEntryAnnotation(key = "LABEL_VALUE", text = "Value:"),
		@I18nEntryAnnotation(key = "LABEL_ENABLED", text = "enabled"),
		@I18nEntryAnnotation(key = "LABEL_CREATED", text = "Created:"),
		@I18nEntryAnnotation(key = "LABEL_CHANGED", text = "Changed:")
	})
	public ServiceConfigForm() {
		super(new BorderLayout());
		panelConfig.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
		textFieldValue.setName("textField_CFVALUE");
		checkBoxValue.setName("checkBox_CFVALUE");
		checkBoxValue.setText(BattmanApplication.getText(ServiceConfigForm.class, "LABEL_ENABLED"));
		addRow(0, "LABEL_SERVICE", labelService);
		addRow(1, "LABEL_QUALIFIER", labelQualifier);
		addRow(2, "LABEL_KEY", labelKey);
		// The text field sits in the centre and the check box on the west side; since only one is
		// visible, the visible one takes the whole row.
		JPanel value = new JPanel(new BorderLayout());
		value.add(textFieldValue, BorderLayout.CENTER);
		value.add(checkBoxValue, BorderLayout.WEST);
		addRow(3, "LABEL_VALUE", value);
		addRow(4, "LABEL_CREATED", labelCreated);
		addRow(5, "LABEL_CHANGED", labelChanged);
		add(panelConfig, BorderLayout.NORTH);
	}

	/**
	 * Puts the label in column 0 with no extra width and the field in column 1 with weightx 1 and
	 * horizontal fill, so the fields take any width left over.
	 */
	private void addRow(int row, String labelKey, JComponent field) {
		Insets insets = new Insets(3, 0, 3, 5);
		panelConfig.add(new JLabel(BattmanApplication.getText(ServiceConfigForm.class, labelKey)),
			new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		panelConfig.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * One parameter table per entry, all with the same connector, for prepare.
	 */
	public static Object[] createParams7(ServiceConfigEntry[] entries, DatabaseConnector connector) {
		// Two entries give two Hashtables holding the same connector object, one for each prepare
		// call.
		Object[] result = new Object[entries.length];
		for (int i = 0; i < entries.length; i++) {
			Hashtable params = new Hashtable(2);
			params.put(ENTRY_PARAM_KEY, entries[i]);
			params.put(CONNECTOR_PARAM_KEY, connector);
			result[i] = params;
		}
		return result;
	}

	/**
	 * True only when the type equals "java.lang.Boolean"; with no entry the value is edited as
	 * text.
	 */
	private boolean isBoolean() {
		return entry != null && Boolean.class.getName().equals(entry.type);
	}

	@Override
	public String getTitle() {
		// If looking up the connection name fails, the exception is dropped and the title has no
		// suffix, e.g. "Service Configuration" rather than "Service Configuration (name)".
		String connectionName = null;
		if (connector != null) {
			try {
				connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
			} catch (Exception e) {
			}
		}
		return BattmanApplication.getText(ServiceConfigForm.class, "TITLE") + ((connectionName != null) ? " (" + connectionName + ")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		return (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_WINDOW_GEAR.toString());
	}

	@Override
	public void setProgressHandler(StatusBar progressHandler) {
		this.progressHandler = progressHandler;
	}

	/**
	 * Only the save button (code 17) is used.
	 */
	@Override
	public void setButton(int button, JButton buttonObject) {
		if (button == 17)
			buttonSave = buttonObject;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the two value widgets change; the key labels and stamps are read-only labels
		// anyway.
		textFieldValue.setEnabled(enabled);
		checkBoxValue.setEnabled(enabled);
	}

	@Override
	public int countMatchingComponents(String name) {
		// Builds a new list on each call, gathers this panel's components into it and registers
		// them under the given name; the count it returns is the size of that list.
		componentList = new Vector(0);
		BalloonTips.collectComponents(this, componentList, null);
		ComponentRegistry.register(componentList, name);
		return componentList.size();
	}

	@Override
	public void releaseComponents(String name) {
		// Must get the name used in countMatchingComponents so the same components are
		// unregistered.
		ComponentRegistry.unregister(componentList, name);
		componentList.removeAllElements();
		componentList = null;
	}

	@Override
	public ParameterMap createTabbedView() {
		// The whole form is one tab holding panelConfig.
		ParameterMap paramMap = new ParameterMap(1);
		paramMap.put(BattmanApplication.getText(ServiceConfigForm.class, "TAB_SETTING"), panelConfig);
		return FormViewFactory.create(paramMap, null, null);
	}

	/**
	 * Rows are edited (mode 2) or viewed (mode 4); the entry and a connected connector must be
	 * given.
	 */
	@Override
	public Component prepare(Object params, int mode) {
		// The fields are assigned before the check, so an invalid call still leaves mode, entry
		// and connector changed when the exception is thrown.
		boolean valid = false;
		if (params instanceof Hashtable) {
			this.mode = mode;
			this.entry = (ServiceConfigEntry) ((Hashtable) params).get(ENTRY_PARAM_KEY);
			this.connector = (DatabaseConnector) ((Hashtable) params).get(CONNECTOR_PARAM_KEY);
			valid = entry != null && connector != null && connector.isAvailable() && connector.isConnected();
		}
		if (!valid)
			throw new IllegalArgumentException("Parameter params is invalid, call createParams7() properly first");
		labelService.setText(entry.serviceId);
		labelQualifier.setText(entry.qualifier);
		labelKey.setText(entry.key);
		// isBoolean is checked twice, so exactly one of the two value widgets is visible.
		textFieldValue.setVisible(!isBoolean());
		checkBoxValue.setVisible(isBoolean());
		if (progressHandler != null) {
			// Loading starts with an indeterminate bar, and finishLoad stops it.
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(BattmanApplication.getText(ServiceConfigForm.class, "LOADING"), StatusLevel.LEVEL_PROGRESS);
		}
		return this;
	}

	@Override
	public void openDataset(Object params, Properties customResults) {
		try {
			// The query looks up a one-entry array. If it throws, the error is only logged,
			// resultSet stays null, and loadRow later returns false from its catch.
			connection = connector.getConnectionFromPool();
			resultSet = ServiceConfigUtils.getServiceConfigDatasets(connector, connection, new ServiceConfigEntry[] { entry },
				(mode == 4) ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			// The first row is copied into customResults, then beforeFirst rewinds, which needs a
			// scrollable result set, so loadRow's next() lands on the same row.
			if (resultSet.next()) {
				DBUtils.convertTupleDataProperties(resultSet, customResults, connector);
				resultSet.beforeFirst();
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
	}

	@Override
	public boolean loadRow(Object params) {
		try {
			// With no matching row the fields keep their contents and the method still returns
			// true.
			if (resultSet.next()) {
				char[] chars = connector.getCharacters(resultSet, "CFVALUE");
				// A null CFVALUE reads as "", which shows an empty text field and an unticked
				// check box.
				String value = chars != null ? new String(chars) : "";
				textFieldValue.setText(value);
				// parseBoolean ignores case: " TRUE " trimmed gives true, while "yes" or "1" gives
				// false.
				checkBoxValue.setSelected(Boolean.parseBoolean(value.trim()));
				labelCreated.setText(stamp(resultSet.getTimestamp("CFCREATED"), resultSet.getString("CFCRUSER")));
				labelChanged.setText(stamp(resultSet.getTimestamp("CFCHANGED"), resultSet.getString("CFCHUSER")));
			}
			return true;
		} catch (Exception e) {
			BattmanApplication.logException(e);
			return false;
		}
	}

	/**
	 * A null time gives "" even when a user is set; otherwise the user is trimmed and put in
	 * parentheses after the time.
	 */
	private static String stamp(Timestamp time, String user) {
		return time == null ? "" : time + (user != null ? " (" + user.trim() + ")" : "");
	}

	@Override
	public boolean finishLoad(Object params) {
		// Ends the loading state that prepare began.
		if (progressHandler != null) {
			progressHandler.setStatus("", StatusLevel.LEVEL_IDLE);
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
		}
		return true;
	}

	/**
	 * Focuses whichever value widget prepare made visible.
	 */
	@Override
	public void selectDefaultTab(Object params) {
		(isBoolean() ? checkBoxValue : textFieldValue).requestFocusInWindow();
	}

	@Override
	public boolean checkInput(Object params) {
		// No check is made: any text or check state is accepted.
		return true;
	}

	/**
	 * Writes the value and the change stamp and logs the update (no numeric key: null).
	 */
	@Override
	public boolean saveData(Object params, Properties results) {
		// Needs resultSet on the row that loadRow moved to, and updatable, which openDataset gives
		// for every mode but 4.
		if (progressHandler != null) {
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(BattmanApplication.getText(ServiceConfigForm.class, "SAVING"), StatusLevel.LEVEL_PROGRESS);
		}
		boolean result = false;
		try {
			// The old value and its checksum placeholder are captured before any update call, so
			// oldData holds the stored row rather than the edited one.
			char[] oldChars = connector.getCharacters(resultSet, "CFVALUE");
			String oldValue = oldChars != null ? new String(oldChars) : null;
			List<Pair<String, String>> oldChecksums = new ArrayList<>();
			oldChecksums.add(new ImmutablePair<>("CFVALUE", ChangelogUtils.calculateChecksumPlaceholder(oldValue)));
			JDBCConfiguration oldData = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, oldChecksums);
			// A Boolean setting is stored as "true" or "false"; any other setting is stored
			// exactly as typed, without trimming.
			String value = isBoolean() ? String.valueOf(checkBoxValue.isSelected()) : textFieldValue.getText();
			resultSet.updateString("CFVALUE", value);
			BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
			// The change stamp is the current time and CFCHUSER is the login of the current
			// session user.
			resultSet.updateTimestamp("CFCHANGED", new Timestamp(new Date().getTime()));
			resultSet.updateString("CFCHUSER", dbm.getSessionUserLogin(connector));
			// results is taken from the row after the updates are set but before it is written; on
			// failure the catch clears it again.
			DBUtils.convertTupleDataProperties(resultSet, results, connector);
			connector.updateRow(resultSet);
			List<Pair<String, String>> newChecksums = new ArrayList<>();
			newChecksums.add(new ImmutablePair<>("CFVALUE", ChangelogUtils.calculateChecksumPlaceholder(value)));
			// The new data is built after the write, with the checksum placeholder of the new
			// value in place of CFVALUE, so the log entry pairs old and new checksums.
			dbm.logUpdate(connector, "SYSCONFIG", oldData, ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, newChecksums), null);
			result = true;
		} catch (Exception e) {
			BattmanApplication.logException(e);
			results.clear();
		} finally {
			// The bar always stops; the status returns to idle on success and shows ERROR_SAVE
			// otherwise.
			if (progressHandler != null) {
				progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
				if (result)
					progressHandler.setStatus("", StatusLevel.LEVEL_IDLE);
				else
					progressHandler.setStatus(BattmanApplication.getText(ServiceConfigForm.class, "ERROR_SAVE"), StatusLevel.LEVEL_ERROR);
			}
		}
		return result;
	}

	@Override
	public void releaseResources(Object params) {
		// Both fields are nulled afterwards, so another loadRow or saveData needs a new
		// openDataset first.
		DBUtils.closeRSAndStatement(resultSet);
		DBUtils.releaseConnectionFromPool(connector, connection);
		resultSet = null;
		connection = null;
	}

	@Override
	public void clearFields(Object params) {
		// Only the value and the stamps are reset; the key labels keep what prepare set.
		textFieldValue.setText("");
		checkBoxValue.setSelected(false);
		labelCreated.setText("");
		labelChanged.setText("");
	}

}
