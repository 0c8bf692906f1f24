/*
 * Part of the device stand-ins (standin.chargemanager, standin.usb); stands in for the inside of a
 * charger with four slots: simulated time runs 'speed' times faster than real time, a battery stays
 * in its slot for an hour after its program ended and then is taken out, and ten minutes later the
 * next one goes in. Options shared by the charger stand-ins: -speed N (default 60), -seed N (default
 * 1, the same seed gives the same batteries), -pause FILE (while FILE exists the device is silent).
 * Lines on standard input: "insert N [MODE]" puts a new battery into slot N (1..4) and starts MODE
 * (default: the next program in turn), "remove N" takes the battery out of slot N.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

public abstract class ChargerSimulation {

	public static final double HOLD_TIME = 3600, EMPTY_TIME = 600;

	protected final Slot[] slots = { new Slot(), new Slot(), new Slot(), new Slot() };
	protected double speed = 60;
	protected Random random = new Random(1);
	protected Path pauseFile;
	private int nextProgram = 0;

	/**
	 * Reads the shared options and returns the other arguments in order.
	 */
	protected String[] parseOptions(String[] args) {
		java.util.List<String> rest = new java.util.ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if ("-speed".equals(args[i]))
				speed = Double.parseDouble(args[++i]);
			else if ("-seed".equals(args[i]))
				random = new Random(Long.parseLong(args[++i]));
			else if ("-pause".equals(args[i]))
				pauseFile = Path.of(args[++i]);
			else
				rest.add(args[i]);
		}
		return rest.toArray(new String[0]);
	}

	public boolean isPaused() {
		return pauseFile != null && Files.exists(pauseFile);
	}

	/**
	 * Puts a new battery into the slot (0..3) and starts the program (the next in turn if null).
	 */
	protected abstract void insert(int slot, String program);

	/** The device's programs, in the order new batteries get them. */
	protected abstract String[] getPrograms();

	protected String nextProgram() {
		String[] programs = getPrograms();
		return programs[nextProgram++ % programs.length];
	}

	/**
	 * A cell of one of the given nominal capacities, really holding 92..104 % of it, 1 in 10 of them
	 * defective.
	 */
	protected Cell newCell(String chemistry, int[] capacities, double stateOfCharge) {
		int nominal = capacities[random.nextInt(capacities.length)];
		double resistance = random.nextInt(10) == 0 ? 1500 : 25 + random.nextInt(35);
		return new Cell(chemistry, nominal * (0.92 + random.nextDouble() * 0.12), stateOfCharge, resistance);
	}

	/** Rounds mA to the charger's 100 mA steps, at least 100 mA. */
	protected static double roundCurrent(double current) {
		return Math.max(100, Math.round(current / 100) * 100.0);
	}

	public synchronized void advance(double seconds) {
		for (int i = 0; i < slots.length; i++) {
			Slot slot = slots[i];
			slot.advance(seconds);
			if (slot.cell != null && slot.isDone() && slot.idle >= HOLD_TIME)
				slot.remove();
			else if (slot.cell == null && slot.idle >= EMPTY_TIME)
				insert(i, null);
		}
	}

	/**
	 * Advances the simulation once a second, then runs the given action.
	 */
	protected void runEverySecond(Runnable action) throws InterruptedException {
		long next = System.currentTimeMillis();
		while (true) {
			advance(speed);
			action.run();
			next += 1000;
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	/**
	 * Starts a thread that reads the insert/remove lines from standard input.
	 */
	protected void readCommands() {
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] words = line.trim().split("\\s+");
					try {
						int slot = Integer.parseInt(words[1]) - 1;
						synchronized (this) {
							if ("insert".equals(words[0]))
								insert(slot, words.length > 2 ? words[2] : null);
							else if ("remove".equals(words[0]))
								slots[slot].remove();
							else
								throw new IllegalArgumentException(words[0]);
						}
						System.out.println(describe(slot));
					} catch (RuntimeException ex) {
						System.out.println("usage: insert N [" + String.join("|", getPrograms()) + "] | remove N   (N = 1..4)");
					}
				}
			} catch (Exception ex) {
				// standard input closed
			}
		}, "commands");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized String describe(int slot) {
		Slot s = slots[slot];
		if (s.cell == null)
			return "slot " + (slot + 1) + ": empty";
		return String.format("slot %d: %s %.0f mAh (holds %.0f), %s %s, %.3f V %.0f mA", slot + 1, s.cell.chemistry,
			s.cell.capacity, s.cell.charge, s.program, s.error ? "error" : s.isDone() ? "done" : "step " + (s.step + 1) + "/" + s.steps.length(),
			s.getVoltage(), s.current);
	}
}
