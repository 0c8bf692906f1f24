package com.lf.battman.b.restore;

/**
 * Registration and representation of the Conrad Charge Manager 2024 (USB).
 * It talks to the charger as the 2010 model does (ChargeManagerSerial): same port settings,
 * frames, slots, modes and states.
 */
public class ChargeManager2024Usb extends ChargeManagerSerial {

	public static final String DEVICE_NAME = "Charge Manager 2024 (USB)";
	/**
	 * Alias the inherited slot, mode and status tables. These are the same array objects, so a
	 * change through either name shows in both.
	 */
	public static final String[] SLOT_LABELS = SLOT_NAMES;
	public static final String[] MODE_CODES = MODE_NAMES;
	public static final String[] STATUS_CODES = STATUS_NAMES;

	public ChargeManager2024Usb() {
		super(DEVICE_NAME);
	}

	@Override
	protected java.awt.event.ComponentListener createResizeListener() {
		// Only the resize listener differs from the inherited model. Port settings, frames and
		// tables are unchanged.
		return new ResizeRefreshListenerE(this);
	}

	void layoutSlots() {
		layoutSlotButtons();
	}

}
