/*
 * Drives the Edit Devices dialog against the running program: it adds a barcode scanner through
 * the device form, then edits its barcode format, and checks the DEVICE row after each save. Swing
 * work goes through onEdt, and each wait polls with await, so every assertion reads the database
 * only after the form has closed. The helpers read the stored parameters back from DVPARAMS as a
 * Properties blob.
 */
package com.lf.battman.device;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static com.lf.battman.device.Devices.find;
import static com.lf.battman.device.Devices.named;
import static com.lf.battman.device.Devices.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.dialog.DeviceCustom;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

import java.awt.Container;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Devices &gt; Edit Devices: a new barcode scanner in the device form keeps its type, name, serial
 * parameters and barcode format with the format's expression in the DEVICE row; editing it to another format
 * stores that format's expression and the change stamp.
 */
class EditDevicesTest {

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	void aNewScannerKeepsSerialAndBarcodeSettingsAndAnEditChangesThem() throws Exception {
		click(TestApp.menuItem("actionEditDevices"));
		CustomDialog dialog = TestApp.waitForDialog(CustomDialog.class);
		// The device list's table panel; its toolbar buttons open the forms and its rows are
		// selected for editing.
		TablePanel table = onEdt(() -> find(dialog, DeviceCustom.class).getTablePanel());

		FormDialog form = open(table, "Add");
		onEdt(() -> {
			select(form, "comboBox_DVTYPE", "Barcode Scanner (RS-232)");
			((JTextComponent) named(form, "textField_DVNAME")).setText("Scanner A");
			return null;
		});
		// the type's settings are laid out after the event
		await("the barcode settings", () -> onEdt(() -> named(form, "panelBarcodeSettings").isShowing()));
		onEdt(() -> select(form, "comboBoxFormat", "BARCODE_TEXTCRLF"));
		save(form);
		// A single row is joined as name|type|change stamp, and DVCHANGED is still null because
		// the row has only been created; a second DEVICE row would add a comma and fail the check.
		assertEquals("Scanner A|Barcode Scanner (RS-232)|null", query("select DVNAME, DVTYPE, DVCHANGED from BATTMANDATA.DEVICE"));
		Properties params = params();
		// The test never sets a baud rate, so 9600 is what the form stores by itself; the CRLF
		// format brings its expression with the code in group 1.
		assertEquals("9600|BARCODE_TEXTCRLF|^([^\\r\\n]+)([\\r][\\n])$|1", params.getProperty("BAUDRATE") + "|"
				+ params.getProperty("BARCODE_SCANNER_FORMAT") + "|" + params.getProperty("BARCODE_SCANNER_REGEX") + "|"
				+ params.getProperty("BARCODE_SCANNER_REGEX_GROUP"));

		// Edit acts on the selected row, so selection waits until the refreshed table lists the
		// new device.
		await("the new row", () -> onEdt(() -> table.getTable().getRowCount() == 1));
		onEdt(() -> {
			table.getTable().setRowSelectionInterval(0, 0);
			return null;
		});
		FormDialog edit = open(table, "Edit");
		onEdt(() -> select(edit, "comboBoxFormat", "BARCODE_TEXTLF"));
		save(edit);
		assertEquals("BARCODE_TEXTLF|^([^\\n]+)([\\n])$", params().getProperty("BARCODE_SCANNER_FORMAT") + "|"
				+ params().getProperty("BARCODE_SCANNER_REGEX"));
		// Editing fills DVCHANGED, whose string form starts with a four-digit year.
		assertTrue(query("select DVCHANGED from BATTMANDATA.DEVICE").matches("\\d{4}-.*"));
		click(button(dialog, "Close"));
	}

	private static Properties params() throws Exception {
		Properties params = new Properties();
		params.load(new java.io.ByteArrayInputStream(paramBytes()));
		return params;
	}

	/**
	 * Reads DVPARAMS of the first row returned; the earlier assertion proves the table holds one
	 * DEVICE row, so that row is the scanner.
	 */
	private static byte[] paramBytes() throws Exception {
		java.sql.Connection c = TestApp.connector().getConnectionFromPool();
		try (java.sql.ResultSet rs = c.createStatement().executeQuery("select DVPARAMS from BATTMANDATA.DEVICE")) {
			rs.next();
			return rs.getBytes(1);
		} finally {
			com.lf.commons.db.DBUtils.releaseConnectionFromPool(TestApp.connector(), c);
		}
	}

	private static FormDialog open(TablePanel table, String action) throws Exception {
		click(onEdt(() -> table.getToolBar().getButton(action)));
		FormDialog form = TestApp.waitForDialog(FormDialog.class);
		// An enabled Save button is taken as the sign that the form has finished loading.
		await("the form", () -> onEdt(() -> button(form, "Save").isEnabled()));
		return form;
	}

	private static void save(FormDialog form) throws Exception {
		click(button(form, "Save"));
		// The form hides once its save completes, so callers query the database only after this
		// returns.
		await("the form saved", () -> onEdt(() -> !form.isShowing()));
	}

	/** Selects the item whose value (the key of a BatteryItem) is the given one. */
	private static Object select(Container in, String comboName, String value) {
		JComboBox<?> combo = (JComboBox<?>) named(in, comboName);
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i) instanceof BatteryItem && value.equals(String.valueOf(((BatteryItem) combo.getItemAt(i)).getValue()))) {
				combo.setSelectedIndex(i);
				return null;
			}
		// An item missing from the combo fails the test here instead of leaving the old selection
		// in place.
		throw new AssertionError("no " + value + " in " + comboName);
	}
}
