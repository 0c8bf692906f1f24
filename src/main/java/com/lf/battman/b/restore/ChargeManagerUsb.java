package com.lf.battman.b.restore;

/**
 * Registration and representation of the Conrad Charge Manager 2016 (USB).
 * It talks to the charger as the 2010 model does (ChargeManagerSerial): same port settings,
 * frames, slots, modes and states.
 */
public class ChargeManagerUsb extends ChargeManagerSerial {

	public static final String DEVICE_NAME = "Charge Manager 2016 (USB)";

	public ChargeManagerUsb() {
		super(DEVICE_NAME);
	}

	@Override
	protected java.awt.event.ComponentListener createResizeListener() {
		return new ResizeRefreshListenerC(this);
	}

	/**
	 * Lays out the inherited slot buttons and adds nothing model-specific.
	 */
	void layoutSlotLabels() {
		layoutSlotButtons();
	}

}
