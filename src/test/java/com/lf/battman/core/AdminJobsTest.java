/*
 * Ordered integration tests that drive the running program's administrator menus and then check
 * the database with SQL. Every test works on one shared database, so the order matters. The
 * service configuration test leaves three change-log keys in SYSCONFIG, and the switch test
 * rewrites those rows. The last test drops every schema and reconnects so that the program offers
 * its schema update. UI steps are clicked, and then `waitFor` is polled until a dialog, table row
 * or query result appears, because the dialogs open and fill asynchronously.
 */
package com.lf.battman.core;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.menuItem;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.core.Ui.*;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.battman.dialog.ServiceConfigCustom;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.update.DatabaseUpdate;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.WizardDialog;

/**
 * The administrator's jobs: Manage Tables and Manage Sequences, Service Configuration and the change-log switches
 * it holds, a backup round trip through File > Database Backup, Save Initial Datasets read back by the update's CSV
 * step, and the schema update offered for a database whose schema is older.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminJobsTest {

	/**
	 * Set once after the program starts and shared by all tests. It is used for the change-log
	 * checks and the backup schema and table filters.
	 */
	private static BattManDatabaseManager manager;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		manager = BattmanApplication.getInstance().getDatabaseManager();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	@Order(1)
	void manageTablesAndSequences() throws Exception {
		// Each entry holds the menu action, the name to look for in column 1, and the value
		// expected in column 2 of that row.
		for (String[] item : new String[][] { { "actionManageTables", "SYSSCHEMAPROP", "1" }, { "actionManageSequences", "SYSUSER", "1" } }) {
			click(menuItem(item[0]));
			CustomDialog dialog = waitFor(() -> showing(CustomDialog.class, d -> find(d, JTable.class, t -> true) != null));
			JTable table = onEdt(() -> find(dialog, JTable.class, t -> true));
			// the row of the table, with its row count / its sequence's next value
			waitFor(() -> onEdt(() -> {
				// Column 2 goes through `String.valueOf` because the model may hold a number
				// rather than text. If the row is missing, the method returns false and `waitFor`
				// tries again while the table is still filling.
				for (int row = 0; row < table.getRowCount(); row++)
					if (item[1].equals(table.getValueAt(row, 1)))
						return item[2].equals(String.valueOf(table.getValueAt(row, 2)));
				return false;
			}));
			click(dialog.getButtonOK());
			// Waits for the dialog to close, so the next pass's search for a showing
			// `CustomDialog` cannot find this one.
			waitFor(() -> onEdt(() -> !dialog.isShowing()));
		}
	}

	@Test
	@Order(2)
	void serviceConfiguration() throws Exception {
		click(menuItem("actionServiceConfig"));
		CustomDialog dialog = waitFor(() -> showing(CustomDialog.class, d -> find(d, ServiceConfigCustom.class, c -> true) != null));
		TablePanel table = onEdt(() -> find(dialog, ServiceConfigCustom.class, c -> true).getTablePanel());
		// Restore Defaults asks for a Yes before SYSCONFIG is rewritten. The expected string holds
		// the three keys in CFKEY order, all false.
		click(button(dialog, "Restore Defaults"));
		click(button(waitFor(() -> showing(ChoiceDialog.class, d -> true)), "BUTTON_YES"));
		waitFor(() -> query("select CFKEY || '=' || cast(CFVALUE as varchar(10)) from BATTMANSYS.SYSCONFIG order by CFKEY")
				.equals("changelog.delete.enabled=false,changelog.insert.enabled=false,changelog.update.enabled=false"));
		// a missing key comes back with Update
		update("delete from BATTMANSYS.SYSCONFIG where CFKEY = 'changelog.update.enabled'");
		// Update after deleting a key brings the row count back to 3, so Update fills in missing
		// keys.
		click(button(dialog, "Update"));
		click(button(waitFor(() -> showing(ChoiceDialog.class, d -> true)), "BUTTON_YES"));
		waitFor(() -> query("select count(*) from BATTMANSYS.SYSCONFIG").equals("3"));
		// Edit: inserts are logged from now on
		waitFor(() -> onEdt(() -> {
			// Selects the `changelog.insert.enabled` row. If it is not listed yet, the method
			// returns false and `waitFor` tries again.
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if ("changelog.insert.enabled".equals(table.getValueAt(row, "CFKEY"))) {
					table.getTable().setRowSelectionInterval(row, row);
					return true;
				}
			return false;
		}));
		click(onEdt(() -> table.getToolBar().getButton("Edit")));
		FormDialog form = waitFor(() -> showing(FormDialog.class, d -> true));
		// The value box is ticked only after Save is enabled on the form.
		waitFor(() -> onEdt(() -> button(form, "Save").isEnabled()));
		onEdt(() -> {
			// The box is found by its component name, not by its position.
			find(form, JCheckBox.class, b -> "checkBox_CFVALUE".equals(b.getName())).setSelected(true);
			return null;
		});
		click(button(form, "Save"));
		// CFVALUE is cast to varchar so it can be compared as text.
		waitFor(() -> query("select cast(CFVALUE as varchar(10)) from BATTMANSYS.SYSCONFIG where CFKEY = 'changelog.insert.enabled'").equals("true"));
		click(dialog.getButtonOK());
		// the session takes the switches over when the dialog is closed
		waitFor(() -> manager.isChangelogEnabled(TestApp.connector()));
	}

	@Test
	@Order(3)
	void changeLogSwitchesDecideWhatIsLogged() throws Exception {
		// In each round exactly one switch is on. For example, the "update" round sets only
		// `changelog.update.enabled` to true, so of the three log calls only `logUpdate` should
		// write a row. All three calls must still return true.
		DatabaseConnector connector = TestApp.connector();
		JDBCConfiguration row = new JDBCConfiguration();
		row.setObject("LONAME", "Cellar");
		for (String action : new String[] { "insert", "update", "delete" }) {
			// The CASE sets the matching key to 'true' and the other keys to 'false' in a single
			// statement.
			update("update BATTMANSYS.SYSCONFIG set CFVALUE = case when CFKEY = 'changelog." + action + ".enabled' then 'true' else 'false' end");
			((BattManSessionData) connector.getSessionData()).setChangelogConfig(ServiceConfigUtils.loadServiceConfig(connector));
			// SYSCONFIG alone is not read here: the session's change-log settings are reloaded
			// first so the manager sees the new switches.
			assertTrue(manager.logInsert(connector, "SWITCHTEST", row, 1));
			assertTrue(manager.logUpdate(connector, "SWITCHTEST", row, row, 1));
			assertTrue(manager.logDelete(connector, "SWITCHTEST", row, 1));
		}
		// One row per round, in CHID order, gives I, U, D: each action is logged only while its
		// own switch is on.
		assertEquals("I,U,D", query("select CHACTION from BATTMANSYS.SYSCHANGELOG where CHENTITY = 'SWITCHTEST' order by CHID"));
	}

	@Test
	@Order(4)
	void backupRoundTrip() throws Exception {
		// the backup covers both schemas, less the sequences, the schema properties and the update log
		assertArrayEquals(new String[] { "BATTMANSYS", "BATTMANDATA" }, manager.getBackupSchemas());
		// The filter must match exactly the tables left out of the backup. For example,
		// SYSUPDATELOGENTRY matches `SYS(UPDATELOG.*)`, so both sides are true, while SYSUSER,
		// SYSCONFIG and MYBATTERY match on neither side.
		for (String schema : manager.getBackupSchemas())
			for (String table : new String[] { "SEQ_SYSUSER", "SYSSCHEMAPROP", "SYSUPDATELOG", "SYSUPDATELOGENTRY", "SYSUSER", "SYSCONFIG", "MYBATTERY" })
				assertEquals(table.matches("SEQ_.*|SYS(SCHEMAPROP|UPDATELOG.*)"), table.matches(manager.getBackupTableFilter(schema)), table);
		// A known LOCATION row gives the backup a value to look for in its XML and after the
		// restore.
		update("insert into BATTMANDATA.LOCATION (LOID, LONAME, LOCREATED, LOCRUSER) values (next value for BATTMANDATA.SEQ_LOCATION, 'Cellar', current_timestamp, 'test')");
		File file = new File(TestApp.home(), "backup.zip");
		wizard("actionCreateBackup", BackupCreateWizard.class, file, false);
		String xml;
		try (ZipFile zip = new ZipFile(file)) {
			// The backup's tables are read from the `backup.xml` entry of the zip, as UTF-8.
			xml = new String(zip.getInputStream(zip.getEntry("backup.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(xml.contains("name=\"SYSUSER\"") && xml.contains("name=\"LOCATION\"") && xml.contains("Cellar"));
		assertFalse(xml.contains("name=\"SYSSCHEMAPROP\"") || xml.contains("name=\"SYSUPDATELOG"));
		// LOCATION is emptied before the restore, so the single 'Cellar' row found afterwards can
		// only come from the backup.
		update("delete from BATTMANDATA.LOCATION");
		wizard("actionRestoreBackup", BackupRestoreWizard.class, file, true);
		assertEquals("Cellar", query("select LONAME from BATTMANDATA.LOCATION"));
		// the sequence goes on after the restored keys
		update("insert into BATTMANDATA.LOCATION (LOID, LONAME, LOCREATED, LOCRUSER) values (next value for BATTMANDATA.SEQ_LOCATION, 'Attic', current_timestamp, 'test')");
	}

	@Test
	@Order(5)
	void initialDatasetsAreReadBackByTheUpdate() throws Exception {
		// The bytes include 0 and 0xff, a comma, a quote, a newline and 0x80, so the CSV round
		// trip has to escape delimiters and keep bytes that are not ASCII.
		byte[] photo = { 0, (byte) 0xff, 'a', ',', '"', '\n', (byte) 0x80 };
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		// The name also contains quotes and a comma, so the text column exercises CSV quoting as
		// well.
		try (PreparedStatement st = connection.prepareStatement("insert into BATTMANDATA.BATTERY (BAID, BANAME, BAPHOTO, BACREATED, BACRUSER)"
				+ " values (next value for BATTMANDATA.SEQ_BATTERY, 'AA \"Mignon\", NiMH', ?, current_timestamp, 'test')")) {
			st.setBytes(1, photo);
			st.executeUpdate();
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
		// [Support] Save Initial Datasets... into a folder on the class path, so the update can load it as a resource
		Path folder = Paths.get(AdminJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("initial-datasets");
		// The folder sits at the root of the test classes' code source, so the update can load the
		// file as the resource `/initial-datasets/BATTERY.csv`.
		Files.createDirectories(folder);
		try {
			click(menuItem("actionInitialDatasets"));
			JDialog chooser = waitFor(() -> showing(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null));
			onEdt(() -> {
				JFileChooser files = find(chooser, JFileChooser.class, c -> true);
				// The folder is chosen and approved in code, just as if the user had confirmed the
				// chooser.
				files.setSelectedFile(folder.toFile());
				files.approveSelection();
				return null;
			});
			waitFor(() -> onEdt(() -> TestApp.session().getTabbedWindow().getDockingManager().getStatusBar().getMessage().startsWith("Saved")));
			// BATTERY is emptied so that any row found after the update comes from the CSV step,
			// whose `delete="true"` is part of the script below.
			update("delete from BATTMANDATA.BATTERY");
			DatabaseUpdate script = new DatabaseUpdate();
			// A script with a single version whose only step is the CSV load of BATTERY through
			// the program's own CSV task class.
			script.read(new ByteArrayInputStream(("<database-update product=\"Apache Derby\"><version number=\"1\" description=\"Initial datasets\">"
					+ "<csv table=\"BATTMANDATA.BATTERY\" resource=\"/initial-datasets/BATTERY.csv\" delete=\"true\" class=\"com.lf.battman.db.update.BattManCSVTask\"/>"
					+ "</version></database-update>").getBytes(StandardCharsets.UTF_8)));
			BackgroundTask task = DatabaseUpdater.createBackgroundTask(null, null, connector, new SchemaProps(), script, null, null, null, "SYSSCHEMAPROP", null,
					BattManDatabaseManager.schemaNames, false, null, "SYSUPDATELOG", "SYSUPDATELOGENTRY", "UL", "UE", "BATTMANSYS", null, null);
			// Runs on the test thread. `getText` is shown as the assertion message when the status
			// is not the expected one.
			task.run();
			assertEquals(2, task.getStatus(), task.getText());
		} finally {
			// The cleanup runs even if the update fails. The files are deleted first because
			// `Files.delete` needs the folder to be empty.
			for (File f : folder.toFile().listFiles())
				f.delete();
			Files.delete(folder);
		}
		// Both the quoted, comma-holding name and every byte of the photo must come back
		// unchanged.
		assertEquals("AA \"Mignon\", NiMH", query("select BANAME from BATTMANDATA.BATTERY"));
		connection = connector.getConnectionFromPool();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("select BAPHOTO from BATTMANDATA.BATTERY")) {
			assertTrue(rs.next());
			assertArrayEquals(photo, rs.getBytes(1));
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}

	@Test
	@Order(6)
	void olderSchemaIsOfferedTheUpdate() throws Exception {
		// With the schemas gone, the database looks as if the program has never set it up.
		// Disconnecting and connecting again sends it through the connect path that checks the
		// schema.
		dropSchemas();
		activateSession();
		click(menuItem("actionDBDisconnect"));
		waitFor(() -> enabled("actionDBConnect"));
		click(menuItem("actionDBConnect"));
		// Waits for the choice dialog that has the update's continue button, and ignores any other
		// `ChoiceDialog`.
		ChoiceDialog offer = waitFor(() -> showing(ChoiceDialog.class, d -> button(d, "UPDATE_BUTTON_CONTINUE") != null));
		click(button(offer, "UPDATE_BUTTON_CONTINUE"));
		// the update's log window shows, the session keeps the actions
		waitFor(() -> TestApp.connector().isConnected() && enabled("actionDBDisconnect"));
		assertEquals(BattmanApplication.getInstance().getDeployInfo().getSchemaVersion(),
				query("select SPVALUE from BATTMANSYS.SYSSCHEMAPROP where SPKEY = 'SCHEMA_VERSION'"));
		assertEquals("SUCCESS", query("select ULSTATUS from BATTMANSYS.SYSUPDATELOG"));
		assertEquals("0", query("select count(*) from BATTMANDATA.MYBATTERY"));
	}

	/** Runs the backup wizard: the file, then (restore) the confirmation, Finish, and the wizard's closing message. */
	private static void wizard(String menu, Class<? extends WizardDialog> type, File file, boolean restore) throws Exception {
		click(menuItem(menu));
		WizardDialog wizard = waitFor(() -> showing(type, d -> true));
		// The create wizard shows its file field only after Next, while the restore wizard shows
		// the field on its first page.
		if (!restore)
			click(button(wizard, "Next >"));
		// Types the path into the first showing, editable text field. If no such field is present
		// yet, the method returns false so `waitFor` tries again.
		waitFor(() -> onEdt(() -> {
			JTextField field = find(wizard, JTextField.class, f -> f.isShowing() && f.isEditable());
			if (field != null)
				field.setText(file.getPath());
			return field != null;
		}));
		if (restore) {
			click(button(wizard, "Next >"));
			// On the restore's next page, the first showing check box is clicked before Finish.
			JCheckBox replace = waitFor(() -> onEdt(() -> find(wizard, JCheckBox.class, b -> b.isShowing())));
			onEdt(() -> {
				replace.doClick();
				return null;
			});
		}
		waitFor(() -> onEdt(() -> button(wizard, "Finish").isEnabled()));
		click(button(wizard, "Finish"));
		// The closing message is a dialog owned by the wizard that holds a `JOptionPane`. Its OK
		// button is found by the look and feel's own OK text.
		JDialog done = waitFor(() -> showing(JDialog.class, d -> d.getOwner() == wizard && find(d, JOptionPane.class, p -> true) != null));
		click(button(done, UIManager.getString("OptionPane.okButtonText")));
		waitFor(() -> onEdt(() -> !wizard.isShowing()));
	}

	/** Drops every object of the program's schemas: the database is as old as one the program has not set up yet. */
	private static void dropSchemas() throws Exception {
		DatabaseConnector connector = TestApp.connector();
		Connection c = connector.getConnectionFromPool();
		try (Statement st = c.createStatement();
				PreparedStatement sequences = c.prepareStatement("select SEQUENCENAME from SYS.SYSSEQUENCES q, SYS.SYSSCHEMAS s where q.SCHEMAID = s.SCHEMAID and s.SCHEMANAME = ?")) {
			// Views go first, then tables, then sequences, so each kind is dropped after the
			// objects that can refer to it. Each schema gets up to 10 passes, and every pass lists
			// the remaining names again.
			for (String type : new String[] { "VIEW", "TABLE", "SEQUENCE" })
				for (String schema : BattManDatabaseManager.schemaNames)
					for (int pass = 0; pass < 10; pass++) {
						List<String> names = new ArrayList<>();
						// The parameter is set on every pass, but it is only used when sequences
						// are listed.
						sequences.setString(1, schema);
						// Derby's catalog tables give the sequence names in column 1. For views
						// and tables, `getTables` puts the name in column 3 (TABLE_NAME).
						try (ResultSet rs = type.equals("SEQUENCE") ? sequences.executeQuery() : c.getMetaData().getTables(null, schema, "%", new String[] { type })) {
							while (rs.next())
								names.add(rs.getString(type.equals("SEQUENCE") ? 1 : 3));
						}
						for (String name : names)
							try {
								st.executeUpdate("drop " + type + " " + schema + "." + name + (type.equals("SEQUENCE") ? " restrict" : ""));
							} catch (SQLException referenced) {
								// dropped in a later pass, after the tables that refer to it
							}
					}
			// `drop schema ... restrict` fails while any object is left, so it succeeds only if
			// the passes above emptied every schema.
			for (String schema : BattManDatabaseManager.schemaNames)
				st.executeUpdate("drop schema " + schema + " restrict");
		} finally {
			// The pooled connection is released even when a drop throws.
			DBUtils.releaseConnectionFromPool(connector, c);
		}
	}
}
