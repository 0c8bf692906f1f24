package com.lf.battman.device;

/**
 * What one charger slot held when its window was stored: the slot number (from 1), the slot's
 * mode or program, the battery (MYID, MYNAME) and the measurement session (MXSERIES). Stored in
 * the settings under "&lt;unit&gt;:slotstatus" through SlotStatusDefArrayHandler and offered for
 * restore on the next connect.
 */
public class SlotStatus {

	public final int slot;

	public final String key;

	/**
	 * Boxed, so it may be null; nothing here checks the other references for null either.
	 */
	public final Integer batteryId;

	public final String batteryName;

	public final String sessionId;

	public SlotStatus(int slot, String key, Integer batteryId, String batteryName, String sessionId) {
		this.slot = slot;
		this.key = key;
		this.batteryId = batteryId;
		this.batteryName = batteryName;
		this.sessionId = sessionId;
	}

}
