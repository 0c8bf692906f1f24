/*
 * Part of the device stand-ins (standin.chargemanager, standin.usb); stands in for the battery in a
 * charger slot: a simulated rechargeable cell with the charge it holds, an open-circuit voltage by
 * chemistry, an internal resistance and a temperature. A defective cell has a very high resistance.
 */
package standin;

public class Cell {

	public static final double AMBIENT = 22.0;

	public final String chemistry;
	/** mAh the cell really holds */
	public final double capacity;
	/** mOhm */
	public final double resistance;
	/** open-circuit volts when empty and when full */
	public final double emptyVoltage, fullVoltage;
	private final double efficiency;
	/** mAh held */
	public double charge;
	/** degrees Celsius */
	public double temperature = AMBIENT;

	public Cell(String chemistry, double capacity, double stateOfCharge, double resistance) {
		this.chemistry = chemistry;
		this.capacity = capacity;
		this.resistance = resistance;
		this.charge = capacity * stateOfCharge;
		switch (chemistry) {
			case "LiIon":
				emptyVoltage = 3.0;
				fullVoltage = 4.2;
				break;
			case "LiHV":
				emptyVoltage = 3.0;
				fullVoltage = 4.35;
				break;
			case "LiFePO4":
				emptyVoltage = 2.5;
				fullVoltage = 3.6;
				break;
			case "NiZn":
				emptyVoltage = 1.1;
				fullVoltage = 1.85;
				break;
			case "RAM":
				emptyVoltage = 1.0;
				fullVoltage = 1.65;
				break;
			default: // NiMH, NiCd, Eneloop
				emptyVoltage = 1.0;
				fullVoltage = 1.45;
		}
		efficiency = isLithium() ? 0.99 : 0.9;
	}

	public boolean isLithium() {
		return chemistry.startsWith("Li");
	}

	public double getStateOfCharge() {
		return Math.max(0, Math.min(1, charge / capacity));
	}

	/**
	 * Steep when nearly empty, flat in the middle, rising again when nearly full.
	 */
	public double getOpenVoltage() {
		double s = getStateOfCharge();
		return emptyVoltage + (fullVoltage - emptyVoltage) * (0.35 * Math.sqrt(s) + 0.45 * s + 0.2 * Math.pow(s, 8));
	}

	/**
	 * Terminal voltage while the current (mA; positive charges, negative discharges) flows.
	 */
	public double getVoltage(double current) {
		return getOpenVoltage() + current * resistance / 1e6;
	}

	/**
	 * Lets the current (mA, signed as above) flow for the given seconds. Charging is not fully
	 * efficient; a full cell takes no more charge and warms up, as any current warms it.
	 */
	public void flow(double current, double seconds) {
		boolean overcharged = current > 0 && charge >= capacity;
		double mAh = current * seconds / 3600.0;
		charge = Math.max(0, Math.min(capacity, charge + (current > 0 ? mAh * efficiency : mAh)));
		double target = AMBIENT + Math.abs(current) / 1000.0 * resistance / 10.0 + (overcharged ? 8 : 0);
		temperature += (Math.min(target, 80) - temperature) * Math.min(1, seconds / 600.0);
	}
}
