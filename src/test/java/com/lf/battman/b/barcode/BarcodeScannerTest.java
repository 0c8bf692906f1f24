package com.lf.battman.b.barcode;

import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.Devices;
import com.lf.battman.docking.io.SerialPortWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The barcode scanner window on the scanner stand-in behind a fresh socat pty pair, opened through the
 * Device Wizard for a scanner row with the default format (text + CR LF): a scanned battery label (MYID=&lt;id&gt;)
 * selects the battery, which becomes the recognized battery, and with the clipboard option the code is copied;
 * with a reset time the recognized battery is dropped again after it.
 */
class BarcodeScannerTest {

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		Devices.stopAll();
		TestApp.stop();
	}

	@Test
	void aScannedLabelSelectsTheBatteryCopiesItAndIsResetLater() throws Exception {
		File dir = new File(TestApp.home(), "standins");
		dir.mkdirs();
		// Gives 10 to 49, e.g. pid 1234 gives 10 + 34 = 44; ChargeManagerTest takes 50 to 89, so
		// the two tests never pass the same number.
		String port = Devices.socat(dir, 10 + (int) (ProcessHandle.current().pid() % 40));
		// The scanner process writes its codes to the pair's far end, named after the port's file
		// name with ".far" added.
		Process scanner = Devices.standIn(new File(dir, "scanner.out"), "standin.scanner.BarcodeScanner", dir + "/" + new File(port).getName() + ".far");
		int cell = Devices.insertBattery("Cell A");
		Properties params = new Properties();
		params.setProperty("BARCODE_SCANNER_FORMAT", "BARCODE_TEXTCRLF");
		// Group 1 is the line without its trailing CR LF, which matches the default text + CR LF
		// format.
		params.setProperty("BARCODE_SCANNER_REGEX", "^([^\\r\\n]+)([\\r][\\n])$");
		params.setProperty("BARCODE_SCANNER_REGEX_GROUP", "1");
		int id = Devices.insertDevice("Scanner", "Barcode Scanner (RS-232)", params);
		SerialPortWindow window = Devices.runWizard(port, id, SerialPortWindow.class);
		await("the device", () -> window.getSerialDevice() instanceof SerialBarcodeScanner);
		SerialBarcodeScanner device = (SerialBarcodeScanner) window.getSerialDevice();
		await("the scanner's panel", () -> onEdt(() -> device.barcodePanel != null && device.barcodePanel.isShowing()));
		onEdt(() -> {
			device.optionsPanel.getCheckBoxClipboard().setSelected(true);
			// An empty reset time keeps the recognized battery set, so the checks below can still
			// see it.
			device.optionsPanel.getTextFieldReset().setText("");
			return null;
		});

		OutputStream codes = scanner.getOutputStream();
		codes.write(("MYID=" + cell + "\n").getBytes(StandardCharsets.US_ASCII));
		codes.flush();
		BattmanApplication app = BattmanApplication.getInstance();
		await("Cell A recognized", () -> app.getRecognizedBatteryConfig() != null && app.getRecognizedBatteryConfig().getInt("MYID") == cell);
		assertEquals("BARCODE_SCANNER", app.getRecognizedBatteryKey());
		await("the code in the clipboard", () -> onEdt(() -> ("MYID=" + cell).equals(
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor))));

		// with a reset time of 1 s the recognized battery is dropped after it
		onEdt(() -> {
			device.optionsPanel.getTextFieldReset().setText("1");
			// Cleared first, so "recognized again" can only be met by the second scan.
			app.setRecognizedBattery(null, null);
			return null;
		});
		codes.write(("MYID=" + cell + "\n").getBytes(StandardCharsets.US_ASCII));
		codes.flush();
		// The order matters: the scan must be seen before its reset drops it about 1 s later.
		await("Cell A recognized again", () -> app.getRecognizedBatteryConfig() != null);
		await("the reset", () -> app.getRecognizedBatteryConfig() == null);
	}
}
