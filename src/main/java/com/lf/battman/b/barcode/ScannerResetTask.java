/*
 * Timer task that clears the scanner's barcode panel once its scheduled reset time arrives.
 */
package com.lf.battman.b.barcode;

import java.util.TimerTask;

class ScannerResetTask extends TimerTask {

	final SerialBarcodeScanner scanner;
	
	ScannerResetTask(SerialBarcodeScanner scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public void run() {
		this.scanner.barcodePanel.resetBarcode(null);
	}

}
