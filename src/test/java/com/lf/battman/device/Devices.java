package com.lf.battman.device;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.dialog.DeviceCustom;
import com.lf.battman.wizard.device.DeviceWizard;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.table.TablePanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;

/**
 * What the device job tests share: the database rows they start from, the stand-ins they start (socat pairs,
 * stand-in processes) and the Device Wizard run as the user runs it.
 */
public final class Devices {

	/**
	 * Shared by all tests; every access synchronizes on the list itself.
	 */
	private static final List<Process> started = new ArrayList<>();

	private Devices() {
	}

	/** Waits until the condition holds (at most 30 s). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms; a null or false result counts as not yet, and an exception from the
		// condition ends the wait.
		long end = System.currentTimeMillis() + 30000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** The rows of the query, columns joined by '|', rows by ','. */
	public static String query(String sql, Object... values) throws Exception {
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			StringBuilder rows = new StringBuilder();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Two rows of two columns give "1|a,2|b"; a null column gives "null", no rows
					// give "".
					rows.append(rows.length() > 0 ? "," : "");
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
						rows.append(c > 1 ? "|" : "").append(rs.getString(c));
				}
			}
			return rows.toString();
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}

	/** Inserts a DEVICE row of the type with the parameters (null: none) and returns its id. */
	public static int insertDevice(String name, String type, Properties params) throws Exception {
		byte[] blob = null;
		if (params != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The parameters are stored in Properties text form as the DVPARAMS blob; with null
			// the column stays null.
			params.store(out, null);
			blob = out.toByteArray();
		}
		return insert("BATTMANDATA.DEVICE", "DV", "DVNAME, DVTYPE, DVPARAMS", name, type, blob);
	}

	/** Inserts an active rechargeable NiMH battery (MYBATTERY row) and returns its id. */
	public static int insertBattery(String name) throws Exception {
		return insert("BATTMANDATA.MYBATTERY", "MY", "MYNAME, MYCELLTYPE, MYRECHARGEABLE, MYCAPACITY, MYCAPAUNIT", name, "NiMH", "Y", 2000.0, "mAh");
	}

	private static int insert(String table, String prefix, String columns, Object... values) throws Exception {
		// The id comes from the table's sequence: BATTMANDATA.DEVICE uses BATTMANDATA.SEQ_DEVICE.
		int id = Integer.parseInt(query("values next value for BATTMANDATA.SEQ_" + table.substring(table.indexOf('.') + 1)));
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		// One placeholder for the id plus one per value (3 values: "?, ?, ?, ?"), so the values
		// must match the columns in number and order.
		try (PreparedStatement statement = connection.prepareStatement("insert into " + table + " (" + prefix + "ID, " + columns + ", "
				+ prefix + "ROWSTATE, " + prefix + "CREATED, " + prefix + "CRUSER) values (?" + ", ?".repeat(values.length) + ", 'A', current_timestamp, 'test')")) {
			statement.setInt(1, id);
			// Values start at index 2, index 1 being the id.
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 2, values[i]);
			statement.executeUpdate();
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
		return id;
	}

	/**
	 * A new socat pty pair (a fresh one per test: a pty keeps what was written to it) whose near end is the link
	 * /dev/ttyUSB&lt;n&gt; that jSerialComm lists; returns the link, the far end is link + ".far" under the temp dir.
	 */
	public static String socat(File dir, int n) throws Exception {
		File link = new File("/dev/ttyUSB" + n);
		File far = new File(dir, "ttyUSB" + n + ".far");
		start(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + far), new File(dir, "socat" + n + ".out"));
		// The links exist only once socat has made them, so both are awaited before the port is
		// used.
		await(link + " from socat", () -> link.exists() && far.exists());
		return link.getPath();
	}

	/** Starts a stand-in's main class in its own JVM with the test class path; its output goes to out. */
	public static Process standIn(File out, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		return start(new ProcessBuilder(command), out);
	}

	private static Process start(ProcessBuilder builder, File out) throws Exception {
		// Standard error goes into the same output file.
		Process process = builder.redirectErrorStream(true).redirectOutput(out).start();
		synchronized (started) {
			started.add(process);
		}
		return process;
	}

	/** Ends the processes the tests started. */
	public static void stopAll() {
		synchronized (started) {
			// destroy() only asks each process to end; it does not wait for it.
			for (Process p : started)
				p.destroy();
			started.clear();
		}
	}

	/**
	 * Devices &gt; Device Wizard: chooses the port (radio button name: the port, "USB 1" or "CUSTOM_DEVICE"), then
	 * the DEVICE row, then Finish; returns the device window the program opens for it.
	 */
	public static <T extends DockingWindow> T runWizard(String port, int deviceId, Class<T> windowType) throws Exception {
		click(TestApp.menuItem("actionDeviceWizard"));
		DeviceWizard wizard = TestApp.waitForDialog(DeviceWizard.class);
		// The port buttons can appear after the dialog, so they are awaited before the click.
		await("port " + port + " in the wizard", () -> onEdt(() -> button(wizard, port) != null));
		onEdt(() -> {
			button(wizard, port).doClick();
			return null;
		});
		await("Next", () -> onEdt(() -> button(wizard, "Next >").isEnabled()));
		click(button(wizard, "Next >"));
		await("device " + deviceId + " in the wizard", () -> onEdt(() -> {
			JTabbedPane tabs = find(wizard, JTabbedPane.class);
			if (tabs == null || tabs.getTabCount() == 0)
				return false;
			TablePanel table = ((DeviceCustom) tabs.getComponentAt(0)).getTablePanel();
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if (String.valueOf(deviceId).equals(String.valueOf(table.getValueAt(row, "DVID")))) {
					// a click on the row, as the page checks the row on clicks
					table.getTable().setRowSelectionInterval(row, row);
					java.awt.Rectangle cell = table.getTable().getCellRect(row, 0, true);
					table.getTable().dispatchEvent(new java.awt.event.MouseEvent(table.getTable(), java.awt.event.MouseEvent.MOUSE_CLICKED,
							System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 1, false));
					// True only once Finish is enabled; otherwise the next poll selects and clicks
					// the row again.
					return button(wizard, "Finish").isEnabled();
				}
			return false;
		}));
		click(button(wizard, "Finish"));
		// A one-element array lets the lambda hand the window out; with several windows of the
		// type the last one found is kept.
		T[] window = (T[]) java.lang.reflect.Array.newInstance(windowType, 1);
		await(windowType.getSimpleName(), () -> onEdt(() -> {
			for (DockingWindow w : BattmanApplication.getInstance().getMainWindow().getDockingManager().getAllWindows())
				if (windowType.isInstance(w))
					window[0] = windowType.cast(w);
			return window[0] != null;
		}));
		return window[0];
	}

	/** The first component of the type in the container (any depth), null if none. */
	public static <T> T find(java.awt.Container container, Class<T> type) {
		for (java.awt.Component c : container.getComponents()) {
			// Depth-first: a container of the type is returned before its children are searched.
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof java.awt.Container) {
				T found = find((java.awt.Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The component of that name in the container (any depth), null if none. */
	public static java.awt.Component named(java.awt.Container container, String name) {
		for (java.awt.Component c : container.getComponents()) {
			if (name.equals(c.getName()))
				return c;
			if (c instanceof java.awt.Container) {
				java.awt.Component found = named((java.awt.Container) c, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
