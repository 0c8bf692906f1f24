/*
 * Stand-in for the framework type com.lf.commons.dialog.DatabaseConnectionDialog, which is not available here.
 * Edits the list of database connections: add (of a supported database type, initialized by the database
 * manager), copy, delete, and edit the settings (PARAM_* and VAR_* values, the name among them) of the
 * selected one; read-only connections (the embedded database) can only be looked at. A connection that the licence
 * does not cover is marked; "Connect" hands it to the program, which refuses it. execute() returns 0 (Cancel), 1 (Save) or
 * 2 (Save and connect the selected connection).
 */
package com.lf.commons.dialog;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SupportedDatabaseType;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@Translations({ @I18nEntryAnnotation(key = "DBCONN_XML_SUFFIX", text = "Database Connections (XML)") })
public class DatabaseConnectionDialog extends CustomDialog {

	public static final int EXIT_CONNECT = 2;

	private static final String PASSWORD = DatabaseConnector.PARAM_DB_USER_PWD;

	private final DefaultListModel<DatabaseConnection> list = new DefaultListModel<>();
	private final JList<DatabaseConnection> connectionList = new JList<>(list);
	private final DefaultTableModel settings = new DefaultTableModel(new Object[] { "Setting", "Value" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			DatabaseConnection c = connectionList.getSelectedValue();
			return column == 1 && c != null && !c.isReadOnly();
		}
	};
	private final JTable table = new JTable(settings) {
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			return column == 1 && PASSWORD.equals(getValueAt(row, 0)) ? maskRenderer : super.getCellRenderer(row, column);
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			return column == 1 && PASSWORD.equals(getValueAt(row, 0)) ? passwordEditor : super.getCellEditor(row, column);
		}
	};
	private final TableCellRenderer maskRenderer = new DefaultTableCellRenderer() {
		@Override
		protected void setValue(Object value) {
			super.setValue(value == null ? "" : String.valueOf(value).replaceAll(".", "*"));
		}
	};
	private final TableCellEditor passwordEditor = new DefaultCellEditor(new JPasswordField());
	private final JLabel validity = new JLabel();
	private final JButton delete = new JButton("Delete");
	private final JButton copy = new JButton("Copy");
	private DatabaseManager manager;
	private DatabaseManager licenseChecker;
	private boolean updating;
	private List<DatabaseConnection> originals = new ArrayList<>();
	private final List<Configuration> saved = new ArrayList<>();

	public DatabaseConnectionDialog(Frame owner) {
		this((Window) owner);
	}

	public DatabaseConnectionDialog(Dialog owner) {
		this((Window) owner);
	}

	private DatabaseConnectionDialog(Window owner) {
		super(owner, "Database Connections");
		connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		connectionList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				showSettings();
		});
		settings.addTableModelListener(e -> {
			if (!updating && e.getFirstRow() >= 0 && e.getColumn() == 1)
				storeSetting(e.getFirstRow());
		});
		JButton add = new JButton("Add...");
		add.addActionListener(e -> addConnection());
		copy.addActionListener(e -> copyConnection());
		delete.addActionListener(e -> deleteConnection());
		JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		listButtons.add(add);
		listButtons.add(copy);
		listButtons.add(delete);
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(connectionList), BorderLayout.CENTER);
		left.add(listButtons, BorderLayout.SOUTH);
		JPanel right = new JPanel(new BorderLayout());
		right.add(new JScrollPane(table), BorderLayout.CENTER);
		right.add(validity, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		setMainComponent(split);
		getButtonOK().setText("Save");
		AbstractButton connect = addCustomButton("Connect", "Saves and connects the selected connection", SwingConstants.RIGHT, 0);
		connect.removeActionListener(this);
		connect.addActionListener(e -> {
			if (confirm() && checkConnect())
				close(EXIT_CONNECT);
		});
		setSize(700, 520);
	}

	public void setDatabaseManager(DatabaseManager manager) {
		this.manager = manager;
	}

	/** The manager deciding which connections the licence covers. */
	public void setLicenseChecker(DatabaseManager checker) {
		licenseChecker = checker;
	}

	/** Empties the dialog before it is used again. */
	public void reset() {
		list.clear();
		originals.clear();
		saved.clear();
		settings.setRowCount(0);
		validity.setText(" ");
	}

	/**
	 * The connections to edit (DatabaseConnection elements). They are edited in place; Cancel puts their
	 * settings back as they were.
	 */
	public void setConnections(Vector<?> connections) {
		list.clear();
		saved.clear();
		for (Object o : connections) {
			DatabaseConnection c = (DatabaseConnection) o;
			Configuration copy = new Configuration();
			ConfigUtils.copyVariables(c.getCache(), copy);
			saved.add(copy);
			list.addElement(c);
		}
		originals = new ArrayList<>(getConnections());
		if (!list.isEmpty())
			connectionList.setSelectedIndex(0);
	}

	@Override
	public int execute() {
		int result = super.execute();
		if (result == EXIT_CANCEL)
			for (int i = 0; i < originals.size(); i++) {
				originals.get(i).getCache().clear();
				ConfigUtils.copyVariables(saved.get(i), originals.get(i).getCache());
			}
		return result;
	}

	/** The connections as edited. */
	public Vector<DatabaseConnection> getConnections() {
		Vector<DatabaseConnection> v = new Vector<>();
		for (int i = 0; i < list.size(); i++)
			v.addElement(list.get(i));
		return v;
	}

	public void setSelectedConnection(String name) {
		for (int i = 0; i < list.size(); i++)
			if (name.equals(list.get(i).getName(null)))
				connectionList.setSelectedIndex(i);
	}

	public DatabaseConnection[] getSelectedConnections() {
		DatabaseConnection c = connectionList.getSelectedValue();
		return c != null ? new DatabaseConnection[] { c } : new DatabaseConnection[0];
	}

	/** Starts editing the password of the selected connection. */
	public void setPasswordFocus() {
		for (int row = 0; row < settings.getRowCount(); row++)
			if (PASSWORD.equals(settings.getValueAt(row, 0)) && settings.isCellEditable(row, 1)) {
				table.changeSelection(row, 1, false, false);
				table.editCellAt(row, 1);
				Component c = table.getEditorComponent();
				if (c != null)
					c.requestFocusInWindow();
			}
	}

	private void showSettings() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		updating = true;
		settings.setRowCount(0);
		DatabaseConnection c = connectionList.getSelectedValue();
		if (c != null) {
			List<String> keys = new ArrayList<>(c.getCache().getCache().keySet());
			keys.sort(null);
			for (String key : keys) {
				Object value = c.getCache().getObject(key, Object.class, null);
				if (value instanceof Configuration || !(key.startsWith("PARAM_") || key.startsWith("VAR_")))
					continue;
				settings.addRow(new Object[] { key, c.getCache().getObject(key, String.class, "") });
			}
		}
		updating = false;
		delete.setEnabled(c != null && !c.isReadOnly());
		copy.setEnabled(c != null);
		showValidity(c);
	}

	private void showValidity(DatabaseConnection c) {
		String error = c == null ? null : c.isValid(getConnections(), licenseChecker);
		validity.setText(c == null ? " " : error == null ? "This connection can be used." : "Not usable: " + error);
	}

	private void storeSetting(int row) {
		DatabaseConnection c = connectionList.getSelectedValue();
		if (c == null)
			return;
		c.getCache().setObject((String) settings.getValueAt(row, 0), String.valueOf(settings.getValueAt(row, 1)));
		connectionList.repaint();
		showValidity(c);
	}

	private void addConnection() {
		if (manager == null)
			return;
		SupportedDatabaseType type = (SupportedDatabaseType) JOptionPane.showInputDialog(this, "Database type:", getTitle(),
				JOptionPane.QUESTION_MESSAGE, null, manager.getDatabaseDriverDefs(), null);
		if (type == null)
			return;
		Configuration cfg = new Configuration();
		cfg.setObject(DatabaseConnection.VAR_CONNECTION_NAME, uniqueName("New " + type.name));
		cfg.setObject(DatabaseConnection.VAR_CONNECTOR_TYPE, type.connectorClassName);
		for (String key : new String[] { DatabaseConnector.PARAM_DB_HOST, DatabaseConnector.PARAM_DB_PORT,
				DatabaseConnector.PARAM_DB_NAME, DatabaseConnector.PARAM_DB_USER, PASSWORD })
			cfg.setObject(key, key.equals(DatabaseConnector.PARAM_DB_HOST) ? "localhost" : "");
		DatabaseConnection c = new DatabaseConnection(manager.getUniqueDatabaseConnectionID(), cfg, manager);
		manager.initializeConnection(c);
		list.addElement(c);
		connectionList.setSelectedValue(c, true);
	}

	private void copyConnection() {
		DatabaseConnection src = connectionList.getSelectedValue();
		if (src == null || manager == null)
			return;
		Configuration cfg = new Configuration();
		ConfigUtils.copyVariables(src.getCache(), cfg);
		cfg.remove("VAR_READONLY");
		cfg.setObject(DatabaseConnection.VAR_CONNECTION_NAME, uniqueName("Copy of " + src.getName("")));
		DatabaseConnection c = new DatabaseConnection(manager.getUniqueDatabaseConnectionID(), cfg, manager);
		list.addElement(c);
		connectionList.setSelectedValue(c, true);
	}

	private void deleteConnection() {
		DatabaseConnection c = connectionList.getSelectedValue();
		if (c == null || c.isReadOnly())
			return;
		if (JOptionPane.showConfirmDialog(this, "Delete the connection \"" + c.getName("") + "\"?", getTitle(),
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			list.removeElement(c);
	}

	private String uniqueName(String base) {
		String name = base;
		for (int n = 2; nameUsed(name); n++)
			name = base + " (" + n + ")";
		return name;
	}

	private boolean nameUsed(String name) {
		for (int i = 0; i < list.size(); i++)
			if (name.equals(list.get(i).getName(null)))
				return true;
		return false;
	}

	/** Every connection needs a name of its own and a connector type. */
	@Override
	protected boolean confirm() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getName("").trim();
			String error = name.isEmpty() ? "A connection has no name" : list.get(i).getConnectorType(null) == null
					? name + " has no connector type" : null;
			for (int j = 0; j < i && error == null; j++)
				if (name.equals(list.get(j).getName("").trim()))
					error = "Two connections are named " + name;
			if (error != null) {
				connectionList.setSelectedIndex(i);
				JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** The selected connection must be usable (covered by the licence) to connect. */
	/** Connect needs a selected connection; whether it may be used is the program's check (it refuses it with its message). */
	private boolean checkConnect() {
		if (connectionList.getSelectedValue() != null)
			return true;
		JOptionPane.showMessageDialog(this, "No connection is selected", getTitle(), JOptionPane.WARNING_MESSAGE);
		return false;
	}
}
