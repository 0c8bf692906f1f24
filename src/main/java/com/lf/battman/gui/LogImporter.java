package com.lf.battman.gui;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.dialog.LogImportCustom;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.handler.JDBCConfigurationHandler;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.util.ParameterMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Front end of the measurement import: reads the device data files to find, for each, the
 * database its datasets belong to and how many there are, then shows the import dialog, which
 * starts the import task (charge.LogImporter).
 */
public final class LogImporter {

	private LogImporter() {
	}

	/**
	 * A file whose lines cannot all be read as datasets is listed as invalid and is not imported.
	 */
	public static void importLogs(File[] files, FileSystemWindow fileSystemWindow) {
		BattmanApplication app = BattmanApplication.getInstance();
		Configuration configuration = new Configuration();
		// Only the JDBC handler stays, so each line's dataset is resolved against the program's
		// database manager.
		configuration.removeAllHandlers();
		configuration.setHandler(new JDBCConfigurationHandler(app.getDatabaseManager()));
		ParameterMap fileMap = new ParameterMap();
		Hashtable information = new Hashtable();
		for (File file : files) {
			JDBCConfiguration first = null;
			int count = 0;
			// A file that throws while being read goes into neither map, though the dialog still
			// receives it in files.
			try (LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(file)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					JDBCConfiguration tuple = DBUtils.readTupleData(line, configuration);
					// Only the first dataset decides the database of the whole file.
					if (first == null)
						first = tuple;
					count++;
				}
				information.put(file, Integer.valueOf(count));
				// An empty file is counted as 0 but gets no database entry.
				if (first != null)
					fileMap.put(file, first);
			} catch (Exception ex) {
				BattmanApplication.log2(Level.WARNING, "Device data file " + file + " not readable: " + ex);
			}
		}
		Runnable dialog = () -> LogImportCustom.showImportDialog(app.getMainWindow(), files, fileMap, information, fileSystemWindow);
		// The dialog must run on the event thread; when called from there it opens at once.
		if (SwingUtilities.isEventDispatchThread())
			dialog.run();
		else
			SwingUtilities.invokeLater(dialog);
	}

}
