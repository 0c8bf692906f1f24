/*
 * Stand-in for the framework type com.lf.commons.wizard.BackupCreateWizard, which is not available here.
 * The wizard that backs up a database: choose one of the given (connected) connectors and a backup file; Finish
 * writes every table of the database manager's backup schemas (less the tables its filter leaves out) to the file, as
 * XML, or as that XML in a ZIP archive when the file name ends in ".zip". Format:
 *   <database-backup><table schema="APPSCHEMA" name="TABLE"><column name="C" type="java.sql.Types value"/>...
 *     <row><v>text</v><v null="true"/>...</row>...</table>...</database-backup>
 * with binary values in Base64. BackupRestoreWizard reads it back.
 */
package com.lf.commons.wizard;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

@Translations(entries = {
		@I18nEntryAnnotation(key = "BACKUP_XML_SUFFIX", text = "Database Backup (XML)"),
		@I18nEntryAnnotation(key = "BACKUP_ZIP_SUFFIX", text = "Database Backup (ZIP)") })
public class BackupCreateWizard extends WizardDialog {

	/** The name of the XML entry in a ZIP backup. */
	static final String ZIP_ENTRY = "backup.xml";

	private final DatabaseManager manager;
	private final ConnectorPage connectorPage;
	private final FilePage filePage;
	private volatile boolean running;

	public BackupCreateWizard(java.awt.Frame owner, DatabaseManager manager, DatabaseConnector[] connectors) {
		super(owner);
		setTitle("Create Database Backup");
		this.manager = manager;
		connectorPage = new ConnectorPage(manager, connectors, "Database", "Choose the database to back up.");
		filePage = new FilePage("Backup File", "Choose the file the backup is written to (.xml or .zip).", true);
		connectorPage.next = filePage;
		setStartingPage(connectorPage);
	}

	@Override
	protected boolean finish() {
		if (running)
			return false;
		DatabaseConnector connector = connectorPage.getConnector();
		File file = filePage.getFile();
		if (file.exists() && JOptionPane.showConfirmDialog(this, "Replace " + file + "?", getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		running = true;
		setEnabledFinish(false);
		getStatusBar().showMessage("Writing " + file.getName() + "...", (javax.swing.Icon) null, 0);
		Thread t = new Thread(() -> {
			String error = null;
			int tables = 0;
			try {
				tables = backup(manager, connector, file);
			} catch (Exception e) {
				error = e.getMessage() != null ? e.getMessage() : e.toString();
				file.delete();
			}
			String err = error;
			int n = tables;
			SwingUtilities.invokeLater(() -> {
				running = false;
				setEnabledFinish(true);
				getStatusBar().showMessage("", (javax.swing.Icon) null, 0);
				if (err != null) {
					JOptionPane.showMessageDialog(this, "The backup failed: " + err, getTitle(), JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this, n + " tables were written to " + file, getTitle(), JOptionPane.INFORMATION_MESSAGE);
					close(1);
				}
			});
		}, "[wizard] backup");
		t.setDaemon(true);
		t.start();
		return false;
	}

	/** Writes the backup of the connector's database to the file; returns the number of tables written. */
	static int backup(DatabaseManager manager, DatabaseConnector connector, File file) throws Exception {
		Connection c = connector.getConnectionFromPool();
		if (c == null)
			throw new IllegalStateException("The database is not connected");
		boolean zip = file.getName().toLowerCase().endsWith(".zip");
		int count = 0;
		try (OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
				ZipOutputStream zipOut = zip ? new ZipOutputStream(fileOut) : null) {
			if (zipOut != null)
				zipOut.putNextEntry(new ZipEntry(ZIP_ENTRY));
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(zipOut != null ? zipOut : fileOut, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeStartElement("database-backup");
			w.writeAttribute("created", new java.sql.Timestamp(System.currentTimeMillis()).toString());
			DatabaseMetaData meta = c.getMetaData();
			for (String schema : manager.getBackupSchemas()) {
				String filter = manager.getBackupTableFilter(schema);
				for (String table : tables(meta, connector.getUsedSchema(schema))) {
					if (filter != null && table.matches(filter))
						continue;
					writeTable(w, c, schema, connector.getUsedSchema(schema), table);
					count++;
				}
			}
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
			if (zipOut != null)
				zipOut.closeEntry();
		} finally {
			connector.releaseConnectionToPool(c);
		}
		return count;
	}

	/** The tables of the schema, by name. */
	static List<String> tables(DatabaseMetaData meta, String schema) throws Exception {
		List<String> list = new ArrayList<>();
		try (ResultSet rs = meta.getTables(null, schema, "%", new String[] { "TABLE" })) {
			while (rs.next())
				list.add(rs.getString("TABLE_NAME"));
		}
		java.util.Collections.sort(list);
		return list;
	}

	private static void writeTable(XMLStreamWriter w, Connection c, String schema, String usedSchema, String table) throws Exception {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + usedSchema + "." + table)) {
			ResultSetMetaData md = rs.getMetaData();
			w.writeStartElement("table");
			w.writeAttribute("schema", schema);
			w.writeAttribute("name", table);
			for (int i = 1; i <= md.getColumnCount(); i++) {
				w.writeEmptyElement("column");
				w.writeAttribute("name", md.getColumnName(i));
				w.writeAttribute("type", String.valueOf(md.getColumnType(i)));
			}
			while (rs.next()) {
				w.writeStartElement("row");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					int type = md.getColumnType(i);
					boolean binary = type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
					Object value = binary ? rs.getBytes(i) : rs.getString(i);
					if (value == null) {
						w.writeEmptyElement("v");
						w.writeAttribute("null", "true");
					} else {
						w.writeStartElement("v");
						w.writeCharacters(binary ? Base64.getEncoder().encodeToString((byte[]) value) : (String) value);
						w.writeEndElement();
					}
				}
				w.writeEndElement();
			}
			w.writeEndElement();
		}
	}

	/** A wizard page: a panel with title, text, the next page, and an action run whenever its state changes. */
	abstract static class SimplePage extends JPanel implements WizardPage {
		private final String title, text;
		WizardPage next;
		WizardDialog wizard;

		SimplePage(String title, String text) {
			super(new GridLayout(0, 1, 4, 4));
			setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			this.title = title;
			this.text = text;
		}

		/** Whether the page is filled in so that the wizard may go on. */
		abstract boolean isComplete();

		void update() {
			if (wizard != null) {
				wizard.setEnabledNext(next != null && isComplete());
				wizard.setEnabledFinish(next == null && isComplete());
			}
		}

		public String getTitle() {
			return title;
		}

		public String getOverviewText() {
			return text;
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
		}

		public void pageBecomesShown() {
			update();
		}

		public void pageIsHiding() {
		}

		public void pageBecomesHidden() {
		}

		public WizardPage getNextPage() {
			return next;
		}

		public WizardPage[] getPossibleNextPages() {
			return next != null ? new WizardPage[] { next } : null;
		}
	}

	/** Chooses one of the connectors; only connected ones can be chosen. */
	static class ConnectorPage extends SimplePage {
		private final JComboBox<DatabaseConnector> combo;

		ConnectorPage(DatabaseManager manager, DatabaseConnector[] connectors, String title, String text) {
			super(title, text);
			combo = new JComboBox<>(connectors != null ? connectors : new DatabaseConnector[0]);
			combo.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
					DatabaseConnector c = (DatabaseConnector) value;
					String name = c == null ? "" : manager.getDatabaseConnectionName(c) + (c.isConnected() ? "" : " (not connected)");
					return super.getListCellRendererComponent(list, name, index, sel, focus);
				}
			});
			combo.addActionListener(e -> update());
			add(new JLabel(combo.getItemCount() == 0 ? "No database session with administrator rights is open." : "Database session"));
			add(combo);
		}

		DatabaseConnector getConnector() {
			return (DatabaseConnector) combo.getSelectedItem();
		}

		@Override
		boolean isComplete() {
			return getConnector() != null && getConnector().isConnected();
		}
	}

	/** Chooses the backup file. */
	static class FilePage extends SimplePage {
		private final JTextField field = new JTextField();
		private final boolean save;

		FilePage(String title, String text, boolean save) {
			super(title, text);
			JButton browse = new JButton("Browse...");
			browse.addActionListener(e -> {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("Database Backup (*.xml, *.zip)", "xml", "zip"));
				if (!field.getText().trim().isEmpty())
					chooser.setSelectedFile(new File(field.getText().trim()));
				if ((save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this)) == JFileChooser.APPROVE_OPTION)
					field.setText(chooser.getSelectedFile().getAbsolutePath());
			});
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					update();
				}

				public void removeUpdate(DocumentEvent e) {
					update();
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
			JPanel row = new JPanel(new BorderLayout(4, 0));
			row.add(field, BorderLayout.CENTER);
			row.add(browse, BorderLayout.EAST);
			add(new JLabel("File"));
			add(row);
			this.save = save;
		}

		File getFile() {
			return new File(field.getText().trim());
		}

		@Override
		boolean isComplete() {
			String name = field.getText().trim().toLowerCase();
			return (name.endsWith(".xml") || name.endsWith(".zip")) && (save || getFile().isFile());
		}
	}
}
