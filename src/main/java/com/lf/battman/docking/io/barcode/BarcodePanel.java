package com.lf.battman.docking.io.barcode;

import com.lf.battman.b.barcode.SerialBarcodeScanner;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows the barcode last read by a scanner and the batteries whose name or id matches it. The
 * chosen battery becomes the application's recognized battery, which the chargers take for a
 * battery inserted next.
 */
public class BarcodePanel extends JPanel {

	private static final String HANDLER_KEY = "BARCODE_SCANNER";

	/**
	 * A weak set lets panels that are no longer referenced drop out by themselves; all access is
	 * synchronized because WeakHashMap is not thread-safe.
	 */
	private static final Set<BarcodePanel> panels = Collections.newSetFromMap(new WeakHashMap<>());

	protected final SerialBarcodeScanner scanner;

	protected final JTextField textFieldBarcode = new JTextField();

	protected final JComboBox<BatteryItem> comboBoxBattery = new JComboBox<>();

	@Translations(entries = {
		@I18nEntryAnnotation(key = "LABEL_BARCODE", text = "Barcode"),
		@I18nEntryAnnotation(key = "LABEL_BATTERY", text = "Battery"),
		@I18nEntryAnnotation(key = "NOT_FOUND", text = "No battery found for this barcode")
	})
	public BarcodePanel(SerialBarcodeScanner scanner) {
		this.scanner = scanner;
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		fields.add(new JLabel(BattmanApplication.getText(BarcodePanel.class, "LABEL_BARCODE")));
		textFieldBarcode.setEditable(false);
		fields.add(textFieldBarcode);
		fields.add(new JLabel(BattmanApplication.getText(BarcodePanel.class, "LABEL_BATTERY")));
		fields.add(comboBoxBattery);
		add(fields, BorderLayout.NORTH);
		// Selecting an entry, by hand or when the list is filled, makes it the recognized battery.
		comboBoxBattery.addActionListener(e -> publishSelection());
		synchronized (panels) {
			panels.add(this);
		}
	}

	/**
	 * Shows the code and looks up the batteries whose name is the code, or whose MYID it is; the
	 * first match becomes the recognized battery.
	 */
	public void setBarcode(String value, boolean beep, boolean clipboard) {
		// Everything runs later on the event thread, since it touches Swing components; the caller
		// returns before the lookup.
		SwingUtilities.invokeLater(() -> {
			textFieldBarcode.setText(value);
			if (beep)
				Toolkit.getDefaultToolkit().beep();
			if (clipboard)
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), null);
			// Both "42" and "MYID=42" give id 42; any other code leaves id -1.
			int id = -1;
			try {
				// labels encode MYID=<id>
				id = Integer.parseInt(value.trim().replaceFirst("^MYID=", ""));
			} catch (NumberFormatException ex) {
				// not a MYID
			}
			// The old list goes before the new lookup, so no entry from an earlier code survives.
			comboBoxBattery.removeAllItems();
			BatteryUtils.populateWithMyBatteriesByBarcode(
				BattmanApplication.getInstance().getMainWindow().getDockingManager(), comboBoxBattery, value, id);
			if (comboBoxBattery.getItemCount() == 0) {
				comboBoxBattery.setToolTipText(BattmanApplication.getText(BarcodePanel.class, "NOT_FOUND"));
				BattmanApplication app = BattmanApplication.getInstance();
				// Only a battery set by a scanner is dropped; one chosen elsewhere stays.
				if (HANDLER_KEY.equals(app.getRecognizedBatteryKey()))
					app.setRecognizedBattery(null, null);
			} else
				comboBoxBattery.setToolTipText(null);
		});
	}

	private void publishSelection() {
		BatteryItem item = (BatteryItem) comboBoxBattery.getSelectedItem();
		if (item != null)
			BattmanApplication.getInstance().setRecognizedBattery((JDBCConfiguration) item.getValue(), HANDLER_KEY);
	}

	/**
	 * Clears the panel; the recognized battery is dropped if it is the given one or, for null, if
	 * it came from a scanner.
	 */
	public void resetBarcode(JDBCConfiguration battery) {
		// The recognized battery is checked and dropped on the calling thread; only the fields are
		// cleared on the event thread.
		BattmanApplication app = BattmanApplication.getInstance();
		if (HANDLER_KEY.equals(app.getRecognizedBatteryKey())
			&& (battery == null || battery == app.getRecognizedBatteryConfig()))
			app.setRecognizedBattery(null, null);
		// Clearing the list leaves no selection, so publishSelection sets nothing.
		SwingUtilities.invokeLater(() -> {
			textFieldBarcode.setText("");
			comboBoxBattery.removeAllItems();
			comboBoxBattery.setToolTipText(null);
		});
	}

	/**
	 * Called once a charger took the recognized battery: it is dropped and every scanner panel
	 * that offers it is cleared.
	 */
	public static void resetGlobalBarcode(JDBCConfiguration battery) {
		BattmanApplication app = BattmanApplication.getInstance();
		// Dropped by identity, whichever handler set it.
		if (battery == app.getRecognizedBatteryConfig())
			app.setRecognizedBattery(null, null);
		// Copied under the lock, then reset outside it, so resetBarcode never runs while the
		// registry is locked.
		BarcodePanel[] all;
		synchronized (panels) {
			all = panels.toArray(new BarcodePanel[0]);
		}
		for (BarcodePanel panel : all) {
			// Identity comparison: only panels offering that very object are cleared.
			BatteryItem item = (BatteryItem) panel.comboBoxBattery.getSelectedItem();
			if (item != null && item.getValue() == battery)
				panel.resetBarcode(battery);
		}
	}

}
