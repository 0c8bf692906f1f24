/*
 * Stand-in for the framework type com.lf.commons.wizard.db.DatabaseSetupPage, which is not available here.
 * The page of the database wizard where the database is chosen: the embedded database or one of the connections
 * already defined, and whether a session is opened on it when the wizard finishes. On Finish the embedded database
 * is started through the manager (which creates it with its schema the first time); the session connects to it.
 */
package com.lf.commons.wizard.db;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DatabaseSetupPage extends JPanel implements WizardPage {

	private final DatabaseManager manager;
	private final JRadioButton embedded = new JRadioButton("Use the embedded database (recommended)", true);
	private final JRadioButton existing = new JRadioButton("Use an existing database connection");
	private final JComboBox<DatabaseConnection> connections = new JComboBox<>();
	private final JCheckBox createSession = new JCheckBox("Open a session on the database when finished", true);
	private DatabaseConnection embeddedConnection;
	private WizardDialog wizard;
	private boolean success;

	public DatabaseSetupPage(DatabaseManager manager) {
		super(new GridLayout(0, 1, 4, 4));
		this.manager = manager;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		ButtonGroup group = new ButtonGroup();
		group.add(embedded);
		group.add(existing);
		connections.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
				String text = value instanceof DatabaseConnection ? ((DatabaseConnection) value).getName("?") : "";
				return super.getListCellRendererComponent(list, text, index, sel, focus);
			}
		});
		embedded.addActionListener(e -> update());
		existing.addActionListener(e -> update());
		connections.addActionListener(e -> update());
		add(embedded);
		add(existing);
		add(connections);
		add(createSession);
	}

	public void setEmbeddedConnection(DatabaseConnection connection) {
		embeddedConnection = connection;
		embedded.setText("Use the embedded database (" + connection.getName("?") + ")");
	}

	public void reset() {
		success = false;
		embedded.setSelected(true);
		createSession.setSelected(true);
	}

	/** The connection chosen, null if none. */
	public DatabaseConnection getDatabaseConnection() {
		return embedded.isSelected() ? embeddedConnection : (DatabaseConnection) connections.getSelectedItem();
	}

	/** True once the wizard was finished with a connection chosen (and the embedded database, if chosen, runs). */
	public boolean getSuccess() {
		return success && wizard != null && wizard.getExitButton() == 1;
	}

	/** Called on Finish: starts the embedded database when it is the one chosen. */
	public boolean finish() {
		DatabaseConnection connection = getDatabaseConnection();
		String type = connection != null ? connection.getConnectorType(null) : null;
		success = connection != null && (connection != embeddedConnection || manager.isEmbeddedRunning(type)
				|| manager.startEmbedded(type));
		return true;
	}

	public boolean getCreateSession() {
		return createSession.isSelected();
	}

	private void update() {
		connections.setEnabled(existing.isSelected());
		if (wizard != null)
			wizard.setEnabledFinish(getDatabaseConnection() != null);
	}

	public String getTitle() {
		return "Database";
	}

	public String getOverviewText() {
		return "Choose the database the program keeps its data in. The embedded database needs no server; it is created "
				+ "in the program's folder when the wizard finishes.";
	}

	public ImageIcon getIcon() {
		java.net.URL url = getClass().getResource("/com/lf/commons/resource/data_16.png");
		return url != null ? new ImageIcon(url) : null;
	}

	public Component getComponent() {
		return this;
	}

	public void pageAdded(WizardDialog wizard) {
		this.wizard = wizard;
	}

	public void pageIsShowing() {
		Object selected = connections.getSelectedItem();
		connections.removeAllItems();
		for (DatabaseConnection c : manager.getAllDatabaseConnection())
			if (c != embeddedConnection)
				connections.addItem(c);
		if (selected != null)
			connections.setSelectedItem(selected);
		existing.setEnabled(connections.getItemCount() > 0);
		if (!existing.isEnabled())
			embedded.setSelected(true);
	}

	public void pageBecomesShown() {
		update();
	}

	public void pageIsHiding() {
	}

	public void pageBecomesHidden() {
	}

	public WizardPage getNextPage() {
		return null;
	}

	public WizardPage[] getPossibleNextPages() {
		return null;
	}
}
