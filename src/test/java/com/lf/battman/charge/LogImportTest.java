/*
 * Runs the measurement import two ways: through the running program's menu, file chooser and
 * import dialog, and by calling the importer task directly on the test thread. Both tests write
 * their input files into the program's device data directory with write, building each line from a
 * dataset that line serializes. count reads the results back through the shared connector. The
 * rows refer to battery id 1, which the test expects to be the battery inserted in start, so start
 * has to run before any test.
 */
package com.lf.battman.charge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.dialog.LogImportCustom;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.handler.JDBCConfigurationHandler;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.util.ParameterMap;

/**
 * Import Measurements from the program's start: File &gt; Import Measurements with a device data file in the form the
 * device logger writes when the database cannot be reached (one serialized row a line), the import dialog, the rows in
 * MXDATA/MXRAWDATA, the follow-up state of charge and the imported file deleted. Then the importer's rules: one
 * transaction per file, so a file with a malformed line, one whose insert fails half-way, or one with rows of two
 * databases, leaves none of its rows and stays, while the next file still goes in.
 */
class LogImportTest {

	/**
	 * Set once in start and shared by every test and helper; row, line and count all need it.
	 */
	static DatabaseConnector connector;

	/**
	 * Every file the tests write lands here, and the importer is expected to delete each file it
	 * takes in completely.
	 */
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		connector = TestApp.connector();
		dir = BattmanApplication.getInstance().getSettings().getDevDataDir();
		Connection c = connector.getConnectionFromPool();
		try {
			// This is the only battery the tests insert, so id 999 in the failing file refers to
			// no battery inserted here.
			c.createStatement().executeUpdate("insert into BATTMANDATA.MYBATTERY (MYID,MYNAME,MYSIZE,MYCELLTYPE,MYCAPACITY,MYCAPAUNIT,MYCREATED,MYCRUSER)"
					+ " values (next value for BATTMANDATA.SEQ_MYBATTERY,'AAA-1','AAA','NiMH',800,'mAh',current_timestamp,'test')");
		} finally {
			DBUtils.releaseConnectionFromPool(connector, c);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	void importMeasurementsFromTheFileMenu() throws Exception {
		// Two MXDATA rows and one MXRAWDATA row share one file, so a single import has to fill
		// both tables.
		File file = write("Embedded_Database_1.data", row("imp-1", 1, "C", 400., "CHG"), row("imp-1", 1, "C", 790., "RDY"),
				line(MeasurementUtils.createDatasetMXRAWDATA(connector, "imp-1", 1, 0, "SkyRC MC3000", "1", new byte[] { 1, 2 }, 'A', new Date(), "test")));
		TestApp.click(TestApp.menuItem("actionFileLogs"));
		// Only the direct children of a showing dialog's content pane are searched; returning null
		// keeps waitFor polling.
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (java.awt.Component c : w.isShowing() && w instanceof JDialog ? ((JDialog) w).getContentPane().getComponents() : new java.awt.Component[0])
					if (c instanceof JFileChooser)
						return (JFileChooser) c;
			return null;
		});
		// Selecting the file and approving it both run on the event thread, as Swing components
		// require.
		TestApp.onEdt(() -> {
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
			return null;
		});
		CustomDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof CustomDialog && ((CustomDialog) w).getMainComponent() instanceof LogImportCustom)
					return (CustomDialog) w;
			return null;
		});
		TestApp.click(dialog.getButtonOK());
		// Waiting for battery 1's prognosis row gives the background import time to end before the
		// counts are read; the empty string is just a non-null value that stops waitFor.
		waitFor(() -> count("select count(*) from %PROGNOSIS% where PRMYID = 1") == 1 ? "" : null);
		// MXID > 0 requires that both imported rows carry a positive id.
		assertEquals(2, count("select count(*) from %MXDATA% where MXSERIES = 'imp-1' and MXMYID = 1 and MXID > 0"));
		assertEquals(1, count("select count(*) from %MXRAWDATA% where MRSERIES = 'imp-1'"));
		assertFalse(file.exists());
	}

	@Test
	void aFileFailingHalfWayLeavesNoneOfItsRows() throws Exception {
		// The first row can go in, but the second refers to battery 999, so the insert fails
		// part-way through the file.
		File failing = write("failing.data", row("imp-2", 1, "C", 100., "CHG"), row("imp-2", 999, "C", 200., "RDY"));
		// The middle line is not a serialized row, and it sits between two lines that are.
		File malformed = write("malformed.data", row("imp-3", 1, "C", 100., "CHG"), "no measurement", row("imp-3", 1, "C", 200., "RDY"));
		File good = write("good.data", row("imp-4", 1, "C", 300., "RDY"));
		// a second connection (here to the same database): one file's rows go to one database
		DatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();
		// The copy of every cached setting of the main connection lets the new one reach the same
		// database under another name.
		Configuration settings = new Configuration();
		manager.getDatabaseConnection(connector).getCache().getCache().forEach(settings::setObject);
		manager.addDatabaseConnection("other", new DatabaseConnection("other", settings, manager));
		DatabaseConnector other = manager.createNewConnector(manager.getDatabaseConnection("other"), false);
		// connect is expected to return 0 here, and the schema tables are updated before a row is
		// built through this connector.
		assertEquals(0, other.connect());
		other.updateSchemaTables(manager.getApplicationSchemas());
		// The first row comes from the main connector and the second from the other one, so the
		// file holds rows of two databases.
		File mixed = write("mixed.data", row("imp-5", 1, "C", 100., "CHG"),
				line(MeasurementUtils.createDatasetMXDATA(other, "imp-5", 1, 0, "SkyRC MC3000", "1", "CCAP", 200., "mAh", "CHG", "C", "RDY", null, null, 'A', new Date(), "test")));
		File[] files = { failing, malformed, mixed, good };
		ParameterMap fileMap = new ParameterMap();
		// Each file gets its own empty configuration as its map value.
		for (File f : files)
			fileMap.put(f, new JDBCConfiguration());
		BackgroundTask task = LogImporter.createImporter(null, null, files, fileMap, null, true, false);
		// The task runs on the test thread, and the assertions below read its results as soon as
		// run returns.
		task.run();
		// The extra connector is removed before the assertions, so a failing assertion cannot
		// leave it registered for later tests.
		other.disconnect();
		manager.removeConnector(other);
		assertEquals(0, count("select count(*) from %MXDATA% where MXSERIES in ('imp-2', 'imp-3', 'imp-5')"));
		assertEquals(1, count("select count(*) from %MXDATA% where MXSERIES = 'imp-4'"));
		assertTrue(failing.exists() && malformed.exists() && mixed.exists() && !good.exists());
		assertEquals(BackgroundTask.STATUS_FAILED, task.getStatus());
		// A limit of -1 keeps trailing empty parts, so the number of parts minus one counts every
		// occurrence; for example "x failed due to errors" splits into 2 parts, a count of 1, and
		// three failed files give 3.
		assertEquals(3, task.getText().split("failed due to errors", -1).length - 1, task.getText());
	}

	/**
	 * Builds the serialized MXDATA row for the main connector that most test lines use: a CCAP
	 * charged value in mAh with the given step and status.
	 */
	static String row(String series, int myid, String step, double charged, String status) {
		return line(MeasurementUtils.createDatasetMXDATA(connector, series, myid, 0, "SkyRC MC3000", "1", "CCAP", charged, "mAh", "CHG", step, status,
				null, null, 'A', new Date(), "test"));
	}

	/** A row as the device logger writes it to its fail-safe file. */
	static String line(JDBCConfiguration row) {
		return new JDBCConfigurationHandler(BattmanApplication.getInstance().getDatabaseManager()).serialize(row);
	}

	/**
	 * Files.write with a list writes each line followed by a line separator, and creates or
	 * overwrites the file.
	 */
	static File write(String name, String... lines) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), java.util.Arrays.asList(lines));
		return file;
	}

	/**
	 * count(*) always yields exactly one row, so a single next is enough; replaceParams resolves
	 * the %TABLE% placeholders.
	 */
	static int count(String sql) throws Exception {
		Connection c = connector.getConnectionFromPool();
		try (ResultSet rs = c.createStatement().executeQuery(connector.replaceParams(sql))) {
			rs.next();
			return rs.getInt(1);
		} finally {
			DBUtils.releaseConnectionFromPool(connector, c);
		}
	}

	/**
	 * Calls found on the event thread every 100 ms until it gives non-null, failing after
	 * TestApp.TIMEOUT_SECONDS. The value returned comes from one more call to found, so found must
	 * still give a result at that point.
	 */
	static <T> T waitFor(Callable<T> found) throws Exception {
		long end = System.currentTimeMillis() + TestApp.TIMEOUT_SECONDS * 1000L;
		for (T t; (t = TestApp.onEdt(found)) == null; Thread.sleep(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not found in time");
		return TestApp.onEdt(found);
	}
}
