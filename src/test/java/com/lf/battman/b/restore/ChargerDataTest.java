package com.lf.battman.b.restore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The rules the chargers' data rest on: a Charge Manager frame set is four 34-byte frames 0x01..0x04 back to back,
 * found after noise only once a byte follows it, with the bytes after it kept for the next set; an MC3000 answer is
 * taken only with its checksum, and the firmware in the settings answer decides which slot fields are read.
 */
class ChargerDataTest {

	@Test
	void chargeManagerFrameSetsAreFoundAfterNoiseAndTheRestIsKept() throws Exception {
		ChargeManagerSerial charger = new ChargeManagerSerial();
		charger.frames = new Vector<>();
		byte[] set = new byte[4 * 34];
		for (int i = 0; i < 4; i++) {
			// Byte 0 is the frame's number 1 to 4; byte 16 gets a marker to tell the parsed frames
			// apart.
			set[i * 34] = (byte) (i + 1);
			set[i * 34 + 16] = (byte) (0x10 + i);
		}
		// Noise that holds frame numbers itself, so the set must be found by its full layout, not
		// by the first 0x01.
		charger.rawBuffer.write(new byte[] { 0x03, 0x01, 0x02 });
		charger.rawBuffer.write(set);
		assertFalse(charger.parseFrames(), "a set that ends with the buffer waits for one more byte");
		// This byte ends the set's wait and must stay in the buffer as the start of the next set.
		charger.rawBuffer.write(0x01);
		assertTrue(charger.parseFrames());
		assertEquals(4, charger.frames.size());
		for (int i = 0; i < 4; i++)
			assertEquals(0x10 + i, ((byte[]) charger.frames.get(i))[16]);
		assertArrayEquals(new byte[] { 0x01 }, charger.rawBuffer.toByteArray());
	}

	@Test
	void mc3000SlotDataNeedsItsChecksumAndTheFirmwareSelectsTheFields() {
		byte[] data = new byte[64];
		data[0] = 0x5F;
		data[1] = 2;
		data[2] = 1;
		data[3] = 3;
		data[19] = 7;
		data[30] = 9;
		// Byte 63 is the wrapping byte sum of bytes 0 to 62: 0x5F + 2 + 1 + 3 + 7 + 9 = 117.
		for (int i = 0; i < 63; i++)
			data[63] += data[i];
		// 112 is firmware 1.12; 111 below is 1.11.
		Mc300Slot slot = new Mc300Slot(data, 112);
		assertEquals("2|true|3|7|9", slot.slot + "|" + slot.isBusy() + "|" + slot.batteryType + "|" + slot.cycleCount + "|" + slot.trickleTime);
		assertEquals(0, new Mc300Slot(data, 111).trickleTime, "firmware before 1.12 has no trickle time");
		// Any changed byte no longer matches byte 63.
		data[5]++;
		assertThrows(IllegalArgumentException.class, () -> new Mc300Slot(data, 112));

		byte[] settings = new byte[64];
		// Bytes 27 and 28 give firmware 1.15, code 115; byte 29 gives hardware 2.1.
		settings[27] = 1;
		settings[28] = 15;
		settings[29] = 21;
		BatteryRawInfo info = new BatteryRawInfo(settings);
		assertEquals("1.15|2.1|115", info.firmwareVersion + "|" + info.hardwareVersion + "|" + info.getFirmwareCode());
	}
}
