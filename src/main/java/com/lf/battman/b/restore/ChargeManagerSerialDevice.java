package com.lf.battman.b.restore;

/**
 * Registration and representation of the Conrad Charge Manager 2020 (RS-232).
 * It talks to the charger as the 2010 model does (ChargeManagerSerial): same port settings,
 * frames, slots, modes and states.
 */
public class ChargeManagerSerialDevice extends ChargeManagerSerial {

	public static final String DEVICE_NAME = "Charge Manager 2020 (RS-232)";
	/**
	 * Same array objects as the inherited mode and status tables, not copies. Element writes
	 * affect all models.
	 */
	public static final String[] MODE_CODES = MODE_NAMES;
	public static final String[] RESULT_CODES = STATUS_NAMES;

	public ChargeManagerSerialDevice() {
		super(DEVICE_NAME);
	}

	@Override
	protected java.awt.event.ComponentListener createResizeListener() {
		return new ResizeRefreshListenerD(this);
	}

}
