/*
 * Part of the device stand-ins (standin.chargemanager, standin.usb); stands in for one slot of a
 * charger: it runs a program of charge ('C'), discharge ('D') and rest ('R') steps on the simulated
 * Cell in it. Lithium cells are charged at constant current, then at constant voltage until the
 * current falls to the termination current; other cells until they are full.
 */
package standin;

public class Slot {

	/** null: no battery */
	public Cell cell;
	/** the device's name or code of the running program */
	public String program;
	public String steps = "";
	/** index into steps; steps.length() once the program is done */
	public int step;
	/** mA */
	public double chargeCurrent, dischargeCurrent, terminationCurrent, trickleCurrent;
	/** V: charge end (constant voltage) and discharge end */
	public double targetVoltage, cutVoltage;
	/** seconds */
	public double restTime, trickleDelay;
	/** seconds since the program started (stops when it is done) */
	public double elapsed;
	/** seconds in the current step, and since the program ended or the slot became empty */
	public double stepTime, idle;
	/** mA flowing now, in either direction */
	public double current;
	/** mAh of the current or last charge step and discharge step */
	public double charged, discharged;
	/** mWh of the current or last step */
	public double energy;
	public boolean error;

	public void insert(Cell cell) {
		this.cell = cell;
		program = null;
		steps = "";
		step = 0;
		elapsed = stepTime = idle = current = charged = discharged = energy = 0;
		error = false;
	}

	public void remove() {
		insert(null);
	}

	public void start(String program, String steps) {
		this.program = program;
		this.steps = steps;
		step = 0;
		elapsed = stepTime = idle = charged = discharged = energy = 0;
		error = false;
	}

	public boolean isDone() {
		return cell != null && (error || step >= steps.length());
	}

	public char getStepKind() {
		return cell != null && !error && step < steps.length() ? steps.charAt(step) : 0;
	}

	/** True while a finished charge program keeps the cell topped up. */
	public boolean isTrickling() {
		return isDone() && !error && current > 0;
	}

	public void advance(double seconds) {
		for (double left = seconds; left > 0; left -= 10)
			run(Math.min(10, left));
	}

	private void run(double dt) {
		if (cell == null || isDone()) {
			idle += dt;
			current = 0;
			if (cell != null && !error && steps.endsWith("C") && trickleCurrent > 0 && idle >= trickleDelay)
				current = trickleCurrent;
			if (cell != null)
				cell.flow(current, dt);
			return;
		}
		elapsed += dt;
		stepTime += dt;
		switch (getStepKind()) {
			case 'C':
				double i = chargeCurrent;
				if (cell.isLithium() && cell.getVoltage(i) > targetVoltage)
					i = Math.max(0, (targetVoltage - cell.getOpenVoltage()) * 1e6 / cell.resistance);
				if (cell.getVoltage(i) > cell.fullVoltage + 0.3) {
					// no sane cell shows that much voltage: contact or cell fault
					error = true;
					current = 0;
					return;
				}
				if (cell.isLithium() ? i < terminationCurrent : cell.charge >= cell.capacity) {
					nextStep();
					return;
				}
				current = i;
				charged += i * dt / 3600.0;
				energy += cell.getVoltage(i) * i * dt / 3600.0;
				cell.flow(i, dt);
				break;
			case 'D':
				if (cell.getVoltage(-dischargeCurrent) <= cutVoltage || cell.charge <= 0) {
					nextStep();
					return;
				}
				current = dischargeCurrent;
				discharged += current * dt / 3600.0;
				energy += cell.getVoltage(-current) * current * dt / 3600.0;
				cell.flow(-current, dt);
				break;
			default: // 'R'
				current = 0;
				cell.flow(0, dt);
				if (stepTime >= restTime)
					nextStep();
		}
	}

	private void nextStep() {
		current = 0;
		step++;
		stepTime = 0;
		if (step < steps.length()) {
			if (steps.charAt(step) == 'C')
				charged = energy = 0;
			else if (steps.charAt(step) == 'D')
				discharged = energy = 0;
		}
	}

	/** Terminal voltage now, 0 without a battery. */
	public double getVoltage() {
		return cell == null ? 0 : cell.getVoltage(getStepKind() == 'D' ? -current : current);
	}
}
