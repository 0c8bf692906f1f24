package com.lf.battman.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The barcode formats' expressions as the scanner applies them to what it has read so far (the whole text must
 * match, the format's group is the code): a code is taken once its suffix is complete, not before, and not with
 * another format's suffix; the generic format brings no expression of its own.
 */
class BarcodeFormatsTest {

	private static String captured(String format, String read) {
		String[] regex = Device.getBarcodeRegex(format);
		// regex[0] is the expression, regex[1] its group number; the whole read text must match,
		// otherwise null means no code yet.
		return read.matches(regex[0]) ? read.replaceFirst(regex[0], "$" + regex[1]) : null;
	}

	@Test
	void aCodeIsTakenOnceItsFormatsSuffixIsComplete() {
		assertEquals("MYID=7", captured(Device.BARCODE_TEXTCRLF_FORMAT, "MYID=7\r\n"));
		assertNull(captured(Device.BARCODE_TEXTCRLF_FORMAT, "MYID=7\r"));
		assertNull(captured(Device.BARCODE_TEXTCRLF_FORMAT, "MYID=7\n"));
		assertEquals("MYID=7", captured(Device.BARCODE_TEXTCR_FORMAT, "MYID=7\r"));
		assertNull(captured(Device.BARCODE_TEXTCR_FORMAT, "MYID=7"));
		assertEquals("MYID=7", captured(Device.BARCODE_TEXTLF_FORMAT, "MYID=7\n"));
		// A suffix with no text before it gives no code.
		assertNull(captured(Device.BARCODE_TEXTLF_FORMAT, "\n"));
		assertNull(Device.getBarcodeRegex(Device.BARCODE_GENERIC_FORMAT));
	}
}
