/*
 * Stand-in for the Conrad Charge Manager 2010 charger on its RS-232 line (the device is not available
 * here). It writes what the charger sends: every second four 34-byte frames, one per slot, with the
 * fields ChargeManagerSerial decodes (slot marker 0x01..0x04 at 0; program or end state in the low
 * nibble of 1: 0x08 CHA, 0x09 DIS, 0x0A CHK, 0x0B CYC, 0x0C ALV, 0x0D RDY, 0x0E ERR, 0x0F TRI; step
 * in the low nibble of 2, odd while charging, even while discharging; elapsed hours and minutes at
 * 5 and 6; current mA at 13-14, voltage mV at 15-16, charged and discharged 1/100 mAh at 17-19 and
 * 20-22, all big-endian; FF FF at 32-33 for an empty slot; the other bytes 0), computed from four
 * simulated NiMH slots (standin.ChargerSimulation). Started as its own process on the far end of a
 * pty pair whose near end the program opens:
 *
 *   socat pty,raw,echo=0,link=/dev/ttyUSB7 pty,raw,echo=0,link=/tmp/cm-far &
 *   java -cp target/classes standin.chargemanager.ChargeManager2010 /tmp/cm-far [-speed 60] [-seed 1] [-pause FILE]
 *
 * While the pause file (default: the far end's path + ".pause") exists it stays silent, so the program
 * shows the device as blocked; kill -STOP / -CONT on its process does the same.
 */
package standin.chargemanager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import standin.Cell;
import standin.ChargerSimulation;
import standin.Slot;

public class ChargeManager2010 extends ChargerSimulation {

	static final String[] PROGRAMS = { "CHA", "DIS", "CHK", "CYC", "ALV" };
	static final String[] STEPS = { "C", "D", "DC", "CDC", "CDCDC" };
	/** sim seconds a finished charge shows RDY before it trickles (TRI) */
	static final double READY_TIME = 600;

	public static void main(String[] args) throws Exception {
		ChargeManager2010 charger = new ChargeManager2010();
		String[] rest = charger.parseOptions(args);
		if (rest.length != 1) {
			System.err.println("usage: ChargeManager2010 FAR_END_OF_PTY_PAIR [-speed N] [-seed N] [-pause FILE]");
			System.exit(2);
		}
		if (charger.pauseFile == null)
			charger.pauseFile = Path.of(rest[0] + ".pause");
		charger.insert(0, "CHA");
		charger.insert(1, "DIS");
		charger.insert(2, "CHK");
		charger.readCommands();
		if (!new java.io.File(rest[0]).exists() || new java.io.File(rest[0]).isFile()) {
			System.err.println(rest[0] + " is no pty: start the socat pair first");
			System.exit(2);
		}
		try (OutputStream line = new FileOutputStream(rest[0])) {
			System.out.println("Charge Manager 2010 stand-in writing to " + rest[0] + " (pause file " + charger.pauseFile + ")");
			charger.runEverySecond(() -> {
				if (!charger.isPaused()) {
					try {
						line.write(charger.frames());
						line.flush();
					} catch (Exception ex) {
						throw new IllegalStateException(ex);
					}
				}
			});
		}
	}

	@Override
	protected String[] getPrograms() {
		return PROGRAMS;
	}

	/**
	 * NiMH cells (AAA 800 / 1000 mAh, AA 2000 / 2400 / 2700 mAh), charged at C/2, discharged at C/4 to
	 * 1.0 V, trickled at C/50 after RDY.
	 */
	@Override
	protected void insert(int index, String program) {
		String name = program != null ? program.toUpperCase() : nextProgram();
		int mode = java.util.Arrays.asList(PROGRAMS).indexOf(name);
		if (mode < 0)
			throw new IllegalArgumentException(program);
		Cell cell = newCell("NiMH", new int[] { 800, 1000, 2000, 2400, 2700 },
			STEPS[mode].startsWith("D") ? 0.7 + random.nextDouble() * 0.3 : random.nextDouble() * 0.6);
		Slot slot = slots[index];
		slot.insert(cell);
		slot.chargeCurrent = roundCurrent(cell.capacity / 2);
		slot.dischargeCurrent = roundCurrent(cell.capacity / 4);
		slot.cutVoltage = 1.0;
		slot.trickleCurrent = Math.max(10, Math.round(cell.capacity / 50 / 10) * 10.0);
		slot.trickleDelay = READY_TIME;
		slot.start(name, STEPS[mode]);
	}

	synchronized byte[] frames() {
		byte[] set = new byte[4 * 34];
		for (int i = 0; i < 4; i++)
			System.arraycopy(frame(i), 0, set, i * 34, 34);
		return set;
	}

	byte[] frame(int index) {
		byte[] f = new byte[34];
		f[0] = (byte) (index + 1);
		Slot slot = slots[index];
		if (slot.cell == null) {
			f[32] = f[33] = (byte) 0xFF;
			return f;
		}
		if (slot.error)
			f[1] = 0x0E;
		else if (slot.isDone())
			f[1] = (byte) (slot.isTrickling() ? 0x0F : 0x0D);
		else {
			f[1] = (byte) (0x08 + java.util.Arrays.asList(PROGRAMS).indexOf(slot.program));
			// steps count C, D, C, D, C from 1, so a program that starts discharging starts at 2
			f[2] = (byte) (slot.step + (slot.steps.charAt(0) == 'D' ? 2 : 1));
		}
		int minutes = (int) (slot.elapsed / 60);
		f[5] = (byte) Math.min(255, minutes / 60);
		f[6] = (byte) (minutes % 60);
		put(f, 13, 2, Math.round(slot.current));
		put(f, 15, 2, Math.round(slot.getVoltage() * 1000));
		put(f, 17, 3, Math.round(slot.charged * 100));
		put(f, 20, 3, Math.round(slot.discharged * 100));
		return f;
	}

	/** Big-endian unsigned value of the given byte count, capped at its maximum. */
	static void put(byte[] b, int offset, int count, long value) {
		value = Math.min(value, (1L << (8 * count)) - 1);
		for (int i = count - 1; i >= 0; i--, value >>= 8)
			b[offset + i] = (byte) value;
	}
}
