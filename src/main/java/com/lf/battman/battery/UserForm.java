/*
 * Loads, checks and stores one SYSUSER row. createContent builds the Hashtables that prepare
 * reads; prepare fills the type and access combo boxes, clears the form and presets the password
 * option by mode. openDataset opens the row, loadRow fills the fields, with copy mode keeping out
 * the id, login and stamps. checkInput enforces a unique login and a repeated password, and
 * saveData inserts or updates the row and writes a change log entry. The photo lives in photoData
 * and photoName, set only through setPhoto, which openPhoto, loadRow, clearFields and the Clear
 * button all call, and saveData writes those fields rather than the label.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.UserUtils;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.form.DatasetForm;
import com.lf.commons.gui.form.FormViewFactory;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Form for one application user (SYSUSER): login, name, password, type, access level, photo and
 * comment. Modes: 1 new, 2 edit, 3 copy, 4 view.
 */
@SuppressWarnings("serial")
public class UserForm extends JPanel implements DatasetForm {

	/**
	 * createContent writes with these keys and prepare reads with them.
	 */
	protected static final String USID_PARAM_KEY = "PARAM_USID";
	protected static final String ACCESS_PARAM_KEY = "PARAM_ACCESS_LEVELS";
	protected static final String TYPES_PARAM_KEY = "PARAM_USER_TYPES";
	protected static final String CONNECTOR_PARAM_KEY = "PARAM_CONNECTOR";

	/**
	 * Stays -1 until prepare runs; saveData inserts for modes 1 and 3 and updates for the others.
	 */
	protected int mode = -1;
	/**
	 * Held as text; checkInput compares it with String.valueOf of the id found for a login.
	 */
	protected String usid = null;
	protected DatabaseConnector connector = null;
	protected Connection connection = null;
	protected ResultSet resultSet = null;
	protected StatusBar progressHandler = null;
	protected JButton buttonSave = null;
	protected Vector componentList = null;
	/**
	 * Both are null when no valid image is set; setPhoto always sets them as a pair.
	 */
	protected byte[] photoData = null;
	protected String photoName = null;

	private final JPanel panelUser = new JPanel(new GridBagLayout());
	private final JLabel labelUSID = new JLabel();
	private final JTextField textFieldLogin = new JTextField(25);
	private final JTextField textFieldName = new JTextField(25);
	private final JCheckBox checkBoxPassword = new JCheckBox();
	private final JPasswordField passwordField = new JPasswordField(25);
	private final JPasswordField passwordRepeatField = new JPasswordField(25);
	/**
	 * Both combo boxes hold BatteryItem key and text pairs; the row stores the key.
	 */
	private final JComboBox comboBoxType = new JComboBox();
	private final JComboBox comboBoxAccess = new JComboBox();
	private final JLabel labelPhoto = new JLabel();
	private final JButton buttonOpenPhoto = new JButton();
	private final JButton buttonClearPhoto = new JButton();
	private final JTextArea textAreaComment = new JTextArea(5, 25);
	private final JLabel labelCreated = new JLabel();
	private final JLabel labelChanged = new JLabel();

	@Translations(entries = {
		@I18nEntryAnnotation(key = "TITLE", text = "Users"),
		@I18nEntryAnnotation(key = "TAB_USER", text = "User"),
		@I18nEntryAnnotation(key = "LOADING", text = "Loading user data..."),
		@I18nEntryAnnotation(key = "SAVING", text = "Saving user data..."),
		@I18nEntryAnnotation(key = "ERROR_SAVE", text = "Error: The dataset could not be stored!"),
		@I18nEntryAnnotation(key = "AUTO_INCREMENT", text = "<Automatic>"),
		@I18nEntryAnnotation(key = "LABEL_USID", text = "ID:"),
		@I18nEntryAnnotation(key = "LABEL_LOGIN", text = "Login:"),
		@I18nEntryAnnotation(key = "LABEL_NAME", text = "Name:"),
		@I18nEntryAnnotation(key = "LABEL_PASSWORD", text = "Password:"),
		@I18nEntryAnnotation(key = "LABEL_REPEAT", text = "Repeat password:"),
		@I18nEntryAnnotation(key = "CHECKBOX_PASSWORD", text = "Set password (empty: no password)"),
		@I18nEntryAnnotation(key = "LABEL_TYPE", text = "Type:"),
		@I18nEntryAnnotation(key = "LABEL_ACCESS", text = "Access level:"),
		@I18nEntryAnnotation(key = "LABEL_PHOTO", text = "Photo:"),
		@I18nEntryAnnotation(key = "BUTTON_OPEN_PHOTO", text = "Open..."),
		@I18nEntryAnnotation(key = "BUTTON_CLEAR_PHOTO", text = "Clear"),
		@I18nEntryAnnotation(key = "OPEN_DIALOG_TITLE", text = "Please choose photo file to open"),
		@I18nEntryAnnotation(key = "OPEN_FAILED", text = "Error: photo file cannot be imported"),
		@I18nEntryAnnotation(key = "LABEL_COMMENT", text = "Comment:"),
		@I18nEntryAnnotation(key = "LABEL_CREATED", text = "Created:"),
		@I18nEntryAnnotation(key = "LABEL_CHANGED", text = "Changed:"),
		@I18nEntryAnnotation(key = "LOGIN_EMPTY", text = "The login cannot be empty"),
		@I18nEntryAnnotation(key = "LOGIN_NOT_UNIQUE", text = "The login already exists"),
		@I18nEntryAnnotation(key = "PASSWORD_MISMATCH", text = "The passwords do not match"),
		@I18nEntryAnnotation(key = "TOOLTIP_PWD_SET", text = "A password is set"),
		@I18nEntryAnnotation(key = "TOOLTIP_PWD_NOT_SET", text = "No password is set")
	})
	public UserForm() {
		super(new BorderLayout());
		panelUser.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
		textFieldLogin.setName("textField_USLOGIN");
		textFieldName.setName("textField_USNAME");
		comboBoxType.setName("comboBox_USTYPE");
		comboBoxAccess.setName("comboBox_USACCESS");
		textAreaComment.setName("textArea_USCOMMENT");
		checkBoxPassword.setText(getText("CHECKBOX_PASSWORD"));
		// Ticking or clearing the box turns both password fields on or off at once.
		checkBoxPassword.addActionListener(e -> updatePasswordFields());
		buttonOpenPhoto.setText(getText("BUTTON_OPEN_PHOTO"));
		buttonOpenPhoto.addActionListener(e -> openPhoto());
		buttonClearPhoto.setText(getText("BUTTON_CLEAR_PHOTO"));
		buttonClearPhoto.addActionListener(e -> setPhoto(null, null));
		labelPhoto.setHorizontalAlignment(JLabel.CENTER);
		labelPhoto.setBorder(BorderFactory.createEtchedBorder());
		// The label is 120 by 120, and setPhoto scales images into 115 by 115 so they fit inside
		// the border.
		labelPhoto.setPreferredSize(new java.awt.Dimension(120, 120));
		JPanel photo = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		photo.add(labelPhoto);
		photo.add(buttonOpenPhoto);
		photo.add(buttonClearPhoto);
		addRow(0, "LABEL_USID", labelUSID);
		addRow(1, "LABEL_LOGIN", textFieldLogin);
		addRow(2, "LABEL_NAME", textFieldName);
		// No label key, so the check box row gets an empty label and keeps the grid columns
		// aligned.
		addRow(3, null, checkBoxPassword);
		addRow(4, "LABEL_PASSWORD", passwordField);
		addRow(5, "LABEL_REPEAT", passwordRepeatField);
		addRow(6, "LABEL_TYPE", comboBoxType);
		addRow(7, "LABEL_ACCESS", comboBoxAccess);
		addRow(8, "LABEL_PHOTO", photo);
		addRow(9, "LABEL_COMMENT", new JScrollPane(textAreaComment));
		addRow(10, "LABEL_CREATED", labelCreated);
		addRow(11, "LABEL_CHANGED", labelChanged);
		add(panelUser, BorderLayout.NORTH);
	}

	private static String getText(String key) {
		return BattmanApplication.getText(UserForm.class, key);
	}

	/**
	 * Labels are anchored north-west so they stay at the top of tall rows such as the photo and
	 * the comment.
	 */
	private void addRow(int row, String labelKey, JComponent field) {
		Insets insets = new Insets(3, 0, 3, 5);
		panelUser.add(new JLabel(labelKey != null ? getText(labelKey) : ""),
			new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		panelUser.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * One parameter table per user id, all with the same choices and connector, for prepare.
	 */
	public static Object[] createContent(String[] usids, ParameterMap accessLevels, ParameterMap userTypes, DatabaseConnector connector) {
		// Three ids give three Hashtables that share the same two choice maps and the same
		// connector.
		Object[] result = new Object[usids.length];
		for (int i = 0; i < usids.length; i++) {
			Hashtable params = new Hashtable(4);
			params.put(USID_PARAM_KEY, usids[i]);
			params.put(ACCESS_PARAM_KEY, accessLevels);
			params.put(TYPES_PARAM_KEY, userTypes);
			params.put(CONNECTOR_PARAM_KEY, connector);
			result[i] = params;
		}
		return result;
	}

	@Override
	public String getTitle() {
		// A failed connection name lookup is dropped and the title is then just the translated
		// "Users".
		String connectionName = null;
		if (connector != null) {
			try {
				connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
			} catch (Exception e) {
			}
		}
		return getText("TITLE") + ((connectionName != null) ? " (" + connectionName + ")" : "");
	}

	@Override
	public ImageIcon getIcon() {
		return (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_USERS.toString());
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
		// Enabling the panel would also enable the password fields, so the password rule is
		// applied again afterwards. Disabling needs no extra step because the recursion already
		// disables them.
		BalloonTips.setEnabledRecursively(panelUser, enabled);
		if (enabled)
			updatePasswordFields();
	}

	private void updatePasswordFields() {
		// A ticked but disabled check box, as in a disabled form, still keeps the password fields
		// off.
		boolean set = checkBoxPassword.isSelected() && checkBoxPassword.isEnabled();
		passwordField.setEnabled(set);
		passwordRepeatField.setEnabled(set);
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
		ParameterMap paramMap = new ParameterMap(1);
		paramMap.put(getText("TAB_USER"), panelUser);
		return FormViewFactory.create(paramMap, null, null);
	}

	/**
	 * Adds items in the order keys() gives them; null choices leave the combo box empty. Each
	 * value is cast to String.
	 */
	private static void fill(JComboBox combo, ParameterMap choices) {
		combo.removeAllItems();
		if (choices != null)
			for (Enumeration<?> keys = choices.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				combo.addItem(new BatteryItem(key, (String) choices.get(key)));
			}
	}

	/**
	 * Compares keys as text, so an Integer key 2 matches "2". With no match the selection stays as
	 * it was; if several match, the last one is selected because the loop does not stop.
	 */
	private static void select(JComboBox combo, String key) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (String.valueOf(((BatteryItem) combo.getItemAt(i)).getKey()).equals(key))
				combo.setSelectedIndex(i);
	}

	/**
	 * Gives null when the combo box is empty, which is then written to the column.
	 */
	private static String selectedKey(JComboBox combo) {
		BatteryItem item = (BatteryItem) combo.getSelectedItem();
		return item != null ? String.valueOf(item.getKey()) : null;
	}

	/**
	 * USID may be missing only for a new user (mode 1); a connected connector must be given.
	 */
	@Override
	public Component prepare(Object params, int mode) {
		// The combo boxes are filled before the check and clearFields runs only after it, so each
		// starts on its first choice.
		boolean valid = false;
		if (params instanceof Hashtable) {
			Hashtable param = (Hashtable) params;
			this.mode = mode;
			this.usid = (String) param.get(USID_PARAM_KEY);
			this.connector = (DatabaseConnector) param.get(CONNECTOR_PARAM_KEY);
			valid = (usid != null || mode == 1) && connector != null && connector.isAvailable() && connector.isConnected();
			fill(comboBoxAccess, (ParameterMap) param.get(ACCESS_PARAM_KEY));
			fill(comboBoxType, (ParameterMap) param.get(TYPES_PARAM_KEY));
		}
		if (!valid)
			throw new IllegalArgumentException("Parameter params is invalid, call createContent() properly first");
		clearFields(params);
		// New and copied users start with the password option ticked; edit and view keep the
		// stored hash unless the user ticks it.
		checkBoxPassword.setSelected(mode == 1 || mode == 3);
		updatePasswordFields();
		if (progressHandler != null) {
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(getText("LOADING"), StatusLevel.LEVEL_PROGRESS);
		}
		return this;
	}

	/**
	 * Mode 1 asks for USID -1, which gives an empty result set whose insert row is used on save.
	 */
	@Override
	public void openDataset(Object params, Properties customResults) {
		try {
			// The connection stays with the form until releaseResources; mode 4 opens the row
			// read-only.
			connection = connector.getConnectionFromPool();
			resultSet = UserUtils.getUserDatasets(connector, connection, new String[] { (mode == 1) ? "-1" : usid }, 7,
				(mode == 4) ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
			// The first row is copied into customResults, then beforeFirst rewinds so loadRow's
			// next() reads it again.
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
			// Mode 1 reads nothing, so the cleared fields stay. Mode 3 copies the name, type,
			// access level, comment and photo, but leaves the id label showing its placeholder,
			// the login empty and the stamps blank.
			if (mode != 1 && resultSet.next()) {
				if (mode != 3)
					labelUSID.setText(String.valueOf(resultSet.getInt("USID")));
				textFieldLogin.setText(mode != 3 ? trim(resultSet.getString("USLOGIN")) : "");
				textFieldName.setText(trim(resultSet.getString("USNAME")));
				select(comboBoxType, trim(resultSet.getString("USTYPE")));
				select(comboBoxAccess, trim(resultSet.getString("USACCESS")));
				textAreaComment.setText(trim(resultSet.getString("USCOMMENT")));
				// Stored bytes that do not load as an image leave the form with no photo, so
				// saving writes a null photo.
				setPhoto(connector.getBytes(resultSet, "USPHOTO"), trim(resultSet.getString("USPHOTONAME")));
				if (mode != 3) {
					labelCreated.setText(stamp(resultSet.getTimestamp("USCREATED"), resultSet.getString("USCRUSER")));
					labelChanged.setText(stamp(resultSet.getTimestamp("USCHANGED"), resultSet.getString("USCHUSER")));
				}
			}
			return true;
		} catch (Exception e) {
			BattmanApplication.logException(e);
			return false;
		}
	}

	/**
	 * Turns null into "" so the text fields and select never get null.
	 */
	private static String trim(String text) {
		return text != null ? text.trim() : "";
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

	@Override
	public void selectDefaultTab(Object params) {
		textFieldLogin.requestFocusInWindow();
	}

	/**
	 * The login must be given and unique; a new password must be typed twice alike.
	 */
	@Override
	public boolean checkInput(Object params) {
		// View mode saves nothing, so nothing is checked.
		if (mode == 4)
			return true;
		String login = textFieldLogin.getText().trim();
		String error = null;
		if (login.isEmpty()) {
			error = "LOGIN_EMPTY";
		} else {
			Connection check = null;
			try {
				check = connector.getConnectionFromPool();
				// Any existing holder of the login blocks modes 1 and 3. In edit mode only another
				// user's id blocks: editing "5" and finding id 5 passes, while finding id 8 gives
				// LOGIN_NOT_UNIQUE.
				Integer existing = UserUtils.checkUserDatasetExists(connector, check, login);
				if (existing != null && (mode == 1 || mode == 3 || !String.valueOf(existing).equals(usid)))
					error = "LOGIN_NOT_UNIQUE";
			} catch (Exception e) {
				// A failed lookup blocks the save and shows ERROR_SAVE.
				BattmanApplication.logException(e);
				error = "ERROR_SAVE";
			} finally {
				// This short check uses its own pooled connection, returned here, apart from the
				// form's connection.
				DBUtils.releaseConnectionFromPool(connector, check);
			}
		}
		// Checked only when no earlier error and the box is ticked; two empty fields are equal and
		// pass, meaning no password.
		if (error == null && checkBoxPassword.isSelected()
			&& !Arrays.equals(passwordField.getPassword(), passwordRepeatField.getPassword()))
			error = "PASSWORD_MISMATCH";
		// Only the first error found is shown.
		if (error != null && progressHandler != null)
			progressHandler.setStatus(getText(error), StatusLevel.LEVEL_ERROR);
		return error == null;
	}

	/**
	 * Inserts (modes 1 and 3, key from the SYSUSER sequence) or updates the row, then logs the
	 * change with a checksum in place of the photo.
	 */
	@Override
	public boolean saveData(Object params, Properties results) {
		if (progressHandler != null) {
			progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			progressHandler.setStatus(getText("SAVING"), StatusLevel.LEVEL_PROGRESS);
		}
		// New and copied users both insert a new row; copy mode only started from another user's
		// values.
		boolean insert = (mode == 1 || mode == 3);
		boolean result = false;
		try {
			BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
			String user = dbm.getSessionUserLogin(connector);
			JDBCConfiguration oldData = null;
			int id;
			if (insert) {
				// In insert mode the result set moves to its insert row, which is empty for mode
				// 1. A sequence result of -1 leaves USID unset on that row, and -1 is then the id
				// passed to the log.
				resultSet.moveToInsertRow();
				id = connector.getSequenceNextValue(connector.getTableSchema("SYSUSER"), "SYSUSER");
				if (id != -1)
					resultSet.updateInt("USID", id);
				// A new row gets a created stamp, empty change fields and row state "A".
				resultSet.updateTimestamp("USCREATED", new Timestamp(new Date().getTime()));
				resultSet.updateString("USCRUSER", user);
				resultSet.updateObject("USCHANGED", null);
				resultSet.updateObject("USCHUSER", null);
				resultSet.updateString("USROWSTATE", "A");
			} else {
				// The old data, with a photo checksum in place of the photo, is captured before
				// any column is changed.
				List oldChecksums = new ArrayList();
				oldChecksums.add(new ImmutablePair("USPHOTO", ChangelogUtils.calculateChecksumPlaceholder(connector.getBytes(resultSet, "USPHOTO"))));
				oldData = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, oldChecksums);
				id = resultSet.getInt("USID");
				resultSet.updateTimestamp("USCHANGED", new Timestamp(new Date().getTime()));
				resultSet.updateString("USCHUSER", user);
			}
			resultSet.updateString("USLOGIN", textFieldLogin.getText().trim());
			resultSet.updateString("USNAME", textFieldName.getText().trim());
			resultSet.updateString("USTYPE", selectedKey(comboBoxType));
			resultSet.updateString("USACCESS", selectedKey(comboBoxAccess));
			resultSet.updateString("USCOMMENT", textAreaComment.getText());
			// An empty password stores a null hash, which means no password; afterwards the local
			// copy of the characters is overwritten with blanks.
			if (checkBoxPassword.isSelected()) {
				char[] password = passwordField.getPassword();
				if (password.length >= 1)
					resultSet.updateString("USPWDHASH", UserUtils.calculatePasswordHash(password));
				else
					resultSet.updateNull("USPWDHASH");
				Arrays.fill(password, ' ');
			}
			if (photoData != null)
				connector.updateBytes(resultSet, "USPHOTO", photoData);
			else
				resultSet.updateObject("USPHOTO", null);
			// The file name is stored only together with a photo.
			resultSet.updateString("USPHOTONAME", photoData != null ? photoName : null);
			List checksums = new ArrayList();
			checksums.add(new ImmutablePair("USPHOTO", ChangelogUtils.calculateChecksumPlaceholder(photoData)));
			// results is taken from the row before it is written; on failure the catch clears it.
			DBUtils.convertTupleDataProperties(resultSet, results, connector);
			if (insert) {
				// The insert's log data is taken from the insert row before insertRow writes it;
				// an update's log data is taken after updateRow.
				JDBCConfiguration newData = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksums);
				connector.insertRow(resultSet);
				dbm.logInsert(connector, "SYSUSER", newData, Integer.valueOf(id));
			} else {
				connector.updateRow(resultSet);
				dbm.logUpdate(connector, "SYSUSER", oldData, ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksums), Integer.valueOf(id));
			}
			result = true;
		} catch (Exception e) {
			BattmanApplication.logException(e);
			results.clear();
		} finally {
			if (progressHandler != null) {
				progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
				if (result)
					progressHandler.setStatus("", StatusLevel.LEVEL_IDLE);
				else
					progressHandler.setStatus(getText("ERROR_SAVE"), StatusLevel.LEVEL_ERROR);
			}
		}
		return result;
	}

	/**
	 * Only the first chosen file is used. If reading it fails, the current photo stays and
	 * OPEN_FAILED is shown.
	 */
	private void openPhoto() {
		Vector vec = BalloonTips.getImageFileFilters();
		FileTypeFilter[] filters = new FileTypeFilter[vec.size()];
		ArrayUtils.copyInto(vec, filters);
		File[] files = FileSystemDialog.showDefaultDialog(this, getText("OPEN_DIALOG_TITLE"), null, filters, true, null,
			JFileChooser.FILES_ONLY, false, null, BattmanApplication.getInstance().getSettings(), "FileDialogUserPhoto",
			FileSystemDialog.SHOW_OPEN, null, null, null, null);
		if (files != null && files.length >= 1) {
			try {
				setPhoto(Files.readAllBytes(files[0].toPath()), files[0].getName());
			} catch (Exception e) {
				BattmanApplication.logException(e);
				if (progressHandler != null)
					progressHandler.setStatus(getText("OPEN_FAILED"), StatusLevel.LEVEL_ERROR);
			}
		}
	}

	/**
	 * Shows the photo scaled into its label; data that is no image counts as no photo.
	 */
	private void setPhoto(byte[] data, String name) {
		ImageIcon icon = data != null && data.length >= 1 ? BalloonTips.createImageIcon(data) : null;
		// A zero or negative width means the data could not be decoded, and then the photo is
		// cleared; empty or null data clears it as well.
		if (icon != null && icon.getIconWidth() > 0) {
			photoData = data;
			photoName = name;
			labelPhoto.setIcon(new ImageIcon(BalloonTips.scaleImage(icon.getImage(), this, 115, 115)));
			labelPhoto.setToolTipText(name);
		} else {
			photoData = null;
			photoName = null;
			labelPhoto.setIcon(null);
			labelPhoto.setToolTipText(null);
		}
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
		// The id label shows the "<Automatic>" placeholder until loadRow puts in a real id. The
		// combo boxes go back to their first choice, and setPhoto resets photoData and photoName
		// too. The password check box is left for prepare to set.
		labelUSID.setText(getText("AUTO_INCREMENT"));
		textFieldLogin.setText("");
		textFieldName.setText("");
		passwordField.setText("");
		passwordRepeatField.setText("");
		if (comboBoxType.getItemCount() > 0)
			comboBoxType.setSelectedIndex(0);
		if (comboBoxAccess.getItemCount() > 0)
			comboBoxAccess.setSelectedIndex(0);
		textAreaComment.setText("");
		setPhoto(null, null);
		labelCreated.setText("");
		labelChanged.setText("");
	}

}
