/*
 * Every action is a static method that asks for a file or folder on the calling thread, does its
 * work and reports the result in the main window's status bar through showMessage. Preferences
 * travel as a zip that holds the settings file under its own file name: export saves the settings
 * and copies the file in, and import stages it next to the current file and moves it in place only
 * after confirmation. The initial datasets are written on a separate thread with a pooled
 * connection. The backup actions and the device data import hand over to a wizard and to
 * LogImporter.
 */
package com.lf.battman.gui;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.wizard.WizardDialog;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The tool actions of the main menu: preferences import and export (a configuration archive,
 * i.e. a zip file holding the settings file), initial datasets (the data tables of the selected
 * database as CSV files), database backup and restore (the backup wizards) and the import of
 * device data files.
 */
public class ToolActions {

	/**
	 * The same suffix sets the chooser filter and is appended to an export name that lacks it.
	 */
	private static final String ARCHIVE_SUFFIX = "zip";

	@Translations(entries = {
		@I18nEntryAnnotation(key = "EXPORT_DONE", text = "Preferences exported to %file%"),
		@I18nEntryAnnotation(key = "EXPORT_FAILED", text = "Error: The preferences could not be exported to %file%"),
		@I18nEntryAnnotation(key = "IMPORT_ASK", text = "<html>The preferences of %file% replace the current ones when the program starts next.<br>Do you want to import them and exit now?</html>"),
		@I18nEntryAnnotation(key = "IMPORT_NOW", text = "Import and Exit"),
		@I18nEntryAnnotation(key = "IMPORT_FAILED", text = "Error: %file% holds no preferences of this program"),
		@I18nEntryAnnotation(key = "LOGS_TITLE", text = "Import Measurements"),
		@I18nEntryAnnotation(key = "INITIAL_TITLE", text = "Folder for the initial datasets"),
		@I18nEntryAnnotation(key = "INITIAL_NO_CONNECTOR", text = "Please connect to a database first"),
		@I18nEntryAnnotation(key = "INITIAL_DONE", text = "Saved %count% tables to %folder%"),
		@I18nEntryAnnotation(key = "INITIAL_FAILED", text = "Error: The initial datasets could not be saved to %folder%")
	})
	public ToolActions() throws InstantiationException {
		// Outside design time the constructor always throws, so the class is used only through its
		// static methods.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * The texts are looked up for this class by key, with each pattern replaced by its value; an
	 * error stays on the status bar for 15000 against 5000 for any other level.
	 */
	private static void showMessage(String key, String[] patterns, String[] values, StatusLevel level) {
		String text = BattmanApplication.getTextReplaced(ToolActions.class, key, patterns, values);
		BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(text, level,
			level == StatusLevel.ERROR ? 15000 : 5000);
	}

	private static JFileChooser createArchiveChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(
			BattmanApplication.getText(ApplicationSettings.class, "CONFIG_ARCHIVE_SUFFIX"), ARCHIVE_SUFFIX));
		return chooser;
	}

	/**
	 * Saves the settings, then writes the settings file into the chosen archive.
	 */
	public static void exportPreferences() {
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		JFileChooser chooser = createArchiveChooser();
		if (chooser.showSaveDialog(app.getMainWindow()) != JFileChooser.APPROVE_OPTION)
			return;
		File archive = chooser.getSelectedFile();
		// The check ignores case, so "prefs.ZIP" is kept as it is, while "prefs" becomes
		// "prefs.zip".
		if (!archive.getName().toLowerCase().endsWith("." + ARCHIVE_SUFFIX))
			archive = new File(archive.getPath() + "." + ARCHIVE_SUFFIX);
		String[] patterns = new String[] { "(%file%)" };
		String[] values = new String[] { archive.getPath() };
		File configFile = settings.getConfigFile();
		// The archive is opened before the settings are saved, so a failed save still reaches the
		// catch and reports EXPORT_FAILED for that path.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			// Saving first makes the copied file hold the current settings rather than those last
			// written to disk.
			if (!settings.save())
				throw new IllegalStateException("Settings not saved");
			// The entry takes the settings file's bare name, which is the name importPreferences
			// looks for.
			out.putNextEntry(new ZipEntry(configFile.getName()));
			Files.copy(configFile.toPath(), out);
			out.closeEntry();
			showMessage("EXPORT_DONE", patterns, values, StatusLevel.INFO);
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
			showMessage("EXPORT_FAILED", patterns, values, StatusLevel.ERROR);
		}
	}

	/**
	 * Takes the settings file out of the chosen archive and, once confirmed, puts it in place of
	 * the current one and exits without saving, so the next start uses it.
	 */
	public static void importPreferences() {
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		JFileChooser chooser = createArchiveChooser();
		if (chooser.showOpenDialog(app.getMainWindow()) != JFileChooser.APPROVE_OPTION)
			return;
		File archive = chooser.getSelectedFile();
		String[] patterns = new String[] { "(%file%)" };
		String[] values = new String[] { archive.getPath() };
		File configFile = settings.getConfigFile();
		// The archive's copy is staged beside the settings file, so the current file stays
		// untouched until the user confirms.
		File imported = new File(configFile.getPath() + ".import");
		boolean found = false;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
			// The loop stops at the first entry named like the settings file and skips all others;
			// a read error is logged and leaves found false.
			for (ZipEntry entry = in.getNextEntry(); entry != null && !found; entry = in.getNextEntry()) {
				if (entry.getName().equals(configFile.getName())) {
					Files.copy(in, imported.toPath(), StandardCopyOption.REPLACE_EXISTING);
					found = true;
				}
			}
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}
		// An archive that cannot be read or has no matching entry ends here with an error, and no
		// dialog is shown.
		if (!found) {
			showMessage("IMPORT_FAILED", patterns, values, StatusLevel.ERROR);
			return;
		}
		ChoiceDialog dialog = ChoiceDialog.createAskingDialog(app.getMainWindow());
		dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_IMPORT"));
		dialog.setMessageText(BattmanApplication.getTextReplaced(ToolActions.class, "IMPORT_ASK", patterns, values));
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		JButton buttonImport = dialog.addButton(BattmanApplication.getText(ToolActions.class, "IMPORT_NOW"));
		buttonImport.setName("BUTTON_IMPORT");
		dialog.addButton(2).setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);
		// The dialog is registered under this name only while it is executing.
		BattmanApplication.registerUnit("ImportPreferences", dialog);
		int answer = dialog.execute();
		BattmanApplication.removeUnit("ImportPreferences");
		try {
			// Only answer 0 moves the staged file over the settings file and exits; any other
			// answer leaves the settings as they were.
			if (answer == 0) {
				Files.move(imported.toPath(), configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				app.getUiSupport().exit(true, false);
			}
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
			showMessage("IMPORT_FAILED", patterns, values, StatusLevel.ERROR);
		} finally {
			// The staged file is deleted in every case: after a move it no longer exists, and
			// after a cancel or failure this removes the copy.
			imported.delete();
		}
	}

	/**
	 * Writes every table of the data schema of the selected database to &lt;TABLE&gt;.csv in the
	 * chosen folder: a header line of column names, then one line per row, values quoted and
	 * separated by commas, NULL as an empty field, binary values in Base64 (as CSVTask reads them back).
	 */
	public static void createInitialDatasets() {
		DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
		// Without a connected selected connector nothing is asked, and only an error is shown.
		if (connector == null || !connector.isConnected()) {
			showMessage("INITIAL_NO_CONNECTOR", new String[0], new String[0], StatusLevel.ERROR);
			return;
		}
		BattmanApplication app = BattmanApplication.getInstance();
		File[] folders = FileSystemDialog.showDefaultDialog(app.getMainWindow(),
			BattmanApplication.getText(ToolActions.class, "INITIAL_TITLE"), null, null, true, null,
			JFileChooser.DIRECTORIES_ONLY, false, null, app.getSettings(), "FileDialogInitialDatasets",
			FileSystemDialog.SHOW_OPEN, null, null, null, null);
		if (folders == null || folders.length == 0)
			return;
		File folder = folders[0];
		// The tables are read and written off the calling thread, so the status message is also
		// shown from this thread.
		new Thread(() -> {
			String[] patterns = new String[] { "(%count%)", "(%folder%)" };
			Connection connection = null;
			try {
				connection = connector.getConnectionFromPool();
				List<String> tables = new ArrayList<>();
				// The table names are collected and the metadata result set closed before the same
				// connection runs one query per table.
				try (ResultSet rs = connection.getMetaData().getTables(null, BattManDatabaseManager.DATA_SCHEMA, "%", new String[] { "TABLE" })) {
					while (rs.next())
						tables.add(rs.getString("TABLE_NAME"));
				}
				for (String table : tables)
					writeTable(connection, table, new File(folder, table + ".csv"));
				// The count is the number of tables found, each written to one file, so three
				// tables give "Saved 3 tables to" the folder.
				showMessage("INITIAL_DONE", patterns, new String[] { String.valueOf(tables.size()), folder.getPath() }, StatusLevel.INFO);
			} catch (Exception ex) {
				BattmanApplication.logException(ex);
				// Any failure reports "0" tables, even when files for earlier tables were already
				// written and are left in the folder.
				showMessage("INITIAL_FAILED", patterns, new String[] { "0", folder.getPath() }, StatusLevel.ERROR);
			} finally {
				// The pooled connection is handed back whether the export succeeded or failed.
				DBUtils.releaseConnectionFromPool(connector, connection);
			}
		}, "[battman] Initial Datasets").start();
	}

	/**
	 * The table name is joined to the data schema into a plain query that reads every row and
	 * column.
	 */
	private static void writeTable(Connection connection, String table, File file) throws Exception {
		BattmanApplication.log2(Level.CONFIG, "Saving table " + table + " to " + file);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select * from " + BattManDatabaseManager.DATA_SCHEMA + "." + table);
				Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			ResultSetMetaData meta = rs.getMetaData();
			int columns = meta.getColumnCount();
			// JDBC columns count from 1; header names are written without quotes, with a comma
			// before each but the first.
			for (int i = 1; i <= columns; i++)
				out.write((i > 1 ? "," : "") + meta.getColumnName(i));
			// Lines end with CR LF, both after the header and after each row.
			out.write("\r\n");
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					Object value = rs.getObject(i);
					// Blob and Clob values are read whole into memory from offset 1, their length
					// cast to int, and then handled like bytes or text.
					if (value instanceof java.sql.Blob)
						value = ((java.sql.Blob) value).getBytes(1, (int) ((java.sql.Blob) value).length());
					else if (value instanceof java.sql.Clob)
						value = ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length());
					String text = null;
					if (value instanceof byte[])
						text = Base64.getEncoder().encodeToString((byte[]) value);
					else if (value != null)
						text = String.valueOf(value);
					// Quotes inside a value are doubled, so ab"c becomes "ab""c"; NULL stays an
					// empty field, while an empty string becomes "" and stays distinct from it.
					out.write((i > 1 ? "," : "") + (text == null ? "" : "\"" + text.replace("\"", "\"\"") + "\""));
				}
				out.write("\r\n");
			}
		}
	}

	public static void createBackup() {
		runWizard(DialogFactory.BACKUP_CREATE_WIZARD_CLASS);
	}

	public static void restoreBackup() {
		runWizard(DialogFactory.BACKUP_RESTORE_WIZARD_CLASS);
	}

	/**
	 * The wizard is made anew each time, so it offers the connections open now.
	 */
	private static void runWizard(String key) {
		DialogFactory factory = DialogFactory.getInstance();
		// A new wizard is requested by its key each time and released under the same key once
		// execute returns.
		WizardDialog wizard = (WizardDialog) factory.request(key);
		wizard.execute();
		factory.release(key);
	}

	/**
	 * Lets the user pick device data files (from the device data folder unless another is given)
	 * and imports them.
	 */
	public static void showFileLogs(Component parent, File directory) {
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		FileTypeFilter[] filters = new FileTypeFilter[] { settings.getFileTypeFilter("FILTER_FILE_LOGS") };
		// Without a parent the main window owns the dialog, and without a directory it opens in
		// the device data folder.
		File[] files = FileSystemDialog.showDefaultDialog(parent != null ? parent : app.getMainWindow(),
			BattmanApplication.getText(ToolActions.class, "LOGS_TITLE"),
			BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVDATA_IMPORT"), filters, true, null,
			JFileChooser.FILES_ONLY, true, directory != null ? directory : settings.getDevDataDir(), settings,
			"FileDialogFileLogs", FileSystemDialog.SHOW_OPEN, null, null, null, null);
		// A cancelled dialog or an empty selection imports nothing; the import is started without
		// a file system window.
		if (files != null && files.length > 0)
			LogImporter.importLogs(files, null);
	}

}
