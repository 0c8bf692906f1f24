/*
 * Stand-in for the SkyRC MC3000 charger on USB (the device is not available here). Run as its own
 * process, it is the charger behind the stand-in USB host (standin.usb.StandInUsbServices): it listens
 * on a loopback port for the host's connection (the USB cable) and answers each 64-byte request
 * 0F 04 CMD 00 SLOT (CMD+SLOT) FF FF, as SkyRCMC3000Device sends them, with one 64-byte packet laid
 * out as BatteryRawInfo, Mc300Slot and SkyRCMC3000Device read it:
 *   0x5A settings: 7 UI mode, 8 temperature unit, 9 key beep, 10..13 hide LiFe / LiIon4.35 / Eneloop /
 *        NiZn, 14 display, firmware 1.15 in 27-28, hardware 2.1 in 29;
 *   0x5F slot data: 1 slot, 2 battery present, 3 type, 4 mode, then the program's settings (capacity,
 *        charge / discharge current, discharge end and charge end voltage, termination current, run,
 *        charge rest, cycle mode by the first and last step, cut temperature, temperature unit,
 *        discharge rest) and in 63 the sum of bytes 0..62;
 *   0x55 live data: 3 discharge flag, 5 status (0 standby, 1 charging, 2 discharging, 3 resting,
 *        4 finished, 0x80 error), elapsed s 6-7, mV 8-9, mA 10-11, mAh 12-13, temperature 1/10
 *        degree 14-15, internal resistance mOhm 16-17, mWh 20-21, mW 22-23;
 * all big-endian, computed from four simulated slots (standin.ChargerSimulation). A request it does
 * not know gets no answer. Killing the process pulls the cable; starting it again plugs it back in.
 *
 *   java -cp target/classes standin.usb.SkyRCMC3000 [-port 47300] [-speed 60] [-seed 1] [-pause FILE]
 */
package standin.usb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import standin.Cell;
import standin.ChargerSimulation;
import standin.Slot;

public class SkyRCMC3000 extends ChargerSimulation {

	static final String[] TYPES = { "LiIon", "LiFePO4", "LiHV", "NiMH", "NiCd", "NiZn", "Eneloop", "RAM" };
	/** programs in turn, as type:mode */
	static final String[] PROGRAMS = { "NiMH:Charge", "LiIon:Cycle", "Eneloop:Discharge", "LiIon:Storage", "NiMH:Refresh",
			"NiCd:Break_in", "LiFePO4:Charge", "NiZn:Cycle", "RAM:Charge", "LiHV:Discharge" };
	static final double REST_MINUTES = 5;
	static final byte[] SETTINGS = new byte[64];

	static {
		SETTINGS[7] = 0; // Advanced
		SETTINGS[8] = 0; // Celsius
		SETTINGS[9] = 3; // key beep
		SETTINGS[14] = 1; // display: auto
		SETTINGS[27] = 1; // firmware 1.15
		SETTINGS[28] = 15;
		SETTINGS[29] = 21; // hardware 2.1
	}

	public static void main(String[] args) throws Exception {
		SkyRCMC3000 charger = new SkyRCMC3000();
		String[] rest = charger.parseOptions(args);
		int port = rest.length == 2 && "-port".equals(rest[0]) ? Integer.parseInt(rest[1]) : 47300;
		if (rest.length != 0 && rest.length != 2) {
			System.err.println("usage: SkyRCMC3000 [-port N] [-speed N] [-seed N] [-pause FILE]");
			System.exit(2);
		}
		charger.insert(0, "NiMH:Charge");
		charger.insert(1, "LiIon:Cycle");
		charger.insert(2, "Eneloop:Discharge");
		charger.readCommands();
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		System.out.println("SkyRC MC3000 stand-in on 127.0.0.1:" + server.getLocalPort()
			+ (charger.pauseFile != null ? " (pause file " + charger.pauseFile + ")" : ""));
		Thread host = new Thread(() -> charger.serve(server), "host");
		host.setDaemon(true);
		host.start();
		charger.runEverySecond(() -> {
		});
	}

	/**
	 * One host at a time; a new connection takes over, as when the cable is plugged elsewhere.
	 */
	void serve(ServerSocket server) {
		Socket current = null;
		while (true) {
			try {
				Socket socket = server.accept();
				if (current != null)
					current.close();
				current = socket;
				socket.setTcpNoDelay(true);
				Thread connection = new Thread(() -> answer(socket), "connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	void answer(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] request = new byte[64];
			while (true) {
				in.readFully(request);
				byte[] reply = reply(request);
				if (reply != null && !isPaused()) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException ex) {
			// host gone
		}
	}

	synchronized byte[] reply(byte[] request) {
		int command = request[2] & 0xFF, slot = request[4] & 0xFF;
		if (request[0] != 0x0F || request[1] != 0x04 || (request[5] & 0xFF) != ((command + slot) & 0xFF))
			return null;
		if (command == 0x5A)
			return SETTINGS.clone();
		if (slot > 3 || (command != 0x5F && command != 0x55))
			return null;
		return command == 0x5F ? slotData(slot) : liveData(slot);
	}

	byte[] slotData(int index) {
		byte[] b = new byte[64];
		b[0] = 0x0F;
		b[1] = (byte) index;
		Slot s = slots[index];
		if (s.cell != null) {
			String[] program = s.program.split(":");
			b[2] = 1;
			b[3] = (byte) Arrays.asList(TYPES).indexOf(program[0]);
			b[4] = (byte) getModes(program[0]).indexOf(program[1]);
			put(b, 5, Math.round(s.cell.capacity / 100) * 100);
			put(b, 7, Math.round(s.chargeCurrent));
			put(b, 9, Math.round(s.dischargeCurrent));
			put(b, 11, Math.round(s.cutVoltage * 1000));
			put(b, 13, Math.round(s.targetVoltage * 1000));
			put(b, 15, Math.round(s.terminationCurrent));
			// the run: discharges done so far plus one, at most the number of discharges
			int runs = s.steps.replaceAll("[^D]", "").length();
			b[19] = (byte) Math.max(1, Math.min(runs, 1 + s.steps.substring(0, Math.min(s.step, s.steps.length())).replaceAll("[^D]", "").length()));
			b[20] = (byte) REST_MINUTES;
			// cycle mode by first and last step: 0 C..D, 1 C..C, 2 D..C, 3 D..D
			b[21] = (byte) ((s.steps.startsWith("D") ? 2 : 0) + (s.steps.startsWith("D") == s.steps.endsWith("D") ? 1 : 0));
			b[26] = 45; // cut temperature
			b[29] = SETTINGS[8];
			b[31] = (byte) REST_MINUTES;
		}
		int sum = 0;
		for (int i = 0; i < 63; i++)
			sum += b[i] & 0xFF;
		b[63] = (byte) sum;
		return b;
	}

	byte[] liveData(int index) {
		byte[] b = new byte[64];
		b[0] = 0x0F;
		b[1] = 0x55;
		Slot s = slots[index];
		if (s.cell == null)
			return b;
		char kind = s.getStepKind();
		b[3] = (byte) (kind == 'D' ? 1 : 0);
		b[5] = (byte) (s.error ? 0x80 : s.isDone() ? 4 : kind == 'C' ? 1 : kind == 'D' ? 2 : 3);
		put(b, 6, Math.round(s.elapsed));
		put(b, 8, Math.round(s.getVoltage() * 1000));
		put(b, 10, Math.round(s.current));
		// the capacity of the running or else the last charge or discharge step
		String done = s.steps.substring(0, Math.min(s.step + 1, s.steps.length())).replace("R", "");
		put(b, 12, Math.round(done.endsWith("D") ? s.discharged : s.charged));
		put(b, 14, Math.round(s.cell.temperature * 10));
		put(b, 16, Math.round(s.cell.resistance));
		put(b, 20, Math.round(s.energy));
		put(b, 22, Math.round(s.getVoltage() * s.current));
		return b;
	}

	/** Big-endian 16 bits, capped at 0xFFFF. */
	static void put(byte[] b, int offset, long value) {
		value = Math.max(0, Math.min(0xFFFF, value));
		b[offset] = (byte) (value >> 8);
		b[offset + 1] = (byte) value;
	}

	/** Mode codes per type, as SkyRCMC3000Device decodes them. */
	static java.util.List<String> getModes(String type) {
		if (type.startsWith("Li"))
			return Arrays.asList("Charge", "Refresh", "Storage", "Discharge", "Cycle");
		if (type.equals("NiZn") || type.equals("RAM"))
			return Arrays.asList("Charge", "Refresh", "Discharge", "Cycle");
		return Arrays.asList("Charge", "Refresh", "Break_in", "Discharge", "Cycle");
	}

	@Override
	protected String[] getPrograms() {
		return PROGRAMS;
	}

	/**
	 * Program "type:mode" (e.g. LiIon:Storage); AA / 18650 sized cells charged at C/2, discharged at
	 * C/4, lithium cells to 4.2 V (LiHV 4.35, LiFePO4 3.6) until the current falls to C/10; Refresh
	 * and Break_in run C-D-C (a nearly full nickel cell D-C-D), Cycle two C-D runs and a final charge,
	 * Storage to 3.8 V (LiFePO4 3.3 V), with rests between the steps.
	 */
	@Override
	protected void insert(int index, String program) {
		String name = program != null ? program : nextProgram();
		String[] parts = name.split(":");
		if (parts.length != 2 || !Arrays.asList(TYPES).contains(parts[0]) || !getModes(parts[0]).contains(parts[1]))
			throw new IllegalArgumentException(name);
		String type = parts[0], mode = parts[1];
		boolean lithium = type.startsWith("Li");
		boolean discharging = mode.equals("Discharge");
		Cell cell = newCell(type, lithium ? new int[] { 2500, 3000, 3500 } : new int[] { 1900, 2000, 2500 },
			discharging ? 0.7 + random.nextDouble() * 0.3 : random.nextDouble() * 0.9);
		Slot slot = slots[index];
		slot.insert(cell);
		slot.chargeCurrent = roundCurrent(cell.capacity / 2);
		slot.dischargeCurrent = roundCurrent(cell.capacity / 4);
		slot.terminationCurrent = lithium ? roundCurrent(cell.capacity / 10) : 0;
		slot.targetVoltage = cell.fullVoltage;
		slot.cutVoltage = type.equals("LiFePO4") ? 2.5 : lithium ? 3.0 : type.equals("NiZn") ? 1.2 : 1.0;
		slot.restTime = REST_MINUTES * 60;
		String steps;
		switch (mode) {
			case "Charge":
				steps = "C";
				break;
			case "Discharge":
				steps = "D";
				break;
			case "Storage":
				double storage = type.equals("LiFePO4") ? 3.3 : 3.8;
				slot.targetVoltage = slot.cutVoltage = storage;
				steps = cell.getOpenVoltage() < storage ? "C" : "D";
				break;
			case "Cycle":
				steps = "CRDRCRDRC";
				break;
			default: // Refresh, Break_in
				steps = !lithium && cell.getStateOfCharge() > 0.8 ? "DRCRD" : "CRDRC";
		}
		slot.start(name, steps);
	}
}
