/*
 * Decodes a raw device status frame into readable fields: flags and codes come from bytes 7 to 14,
 * and bytes 16 to 30 are copied into serialBytes, from which firmware and hardware versions are
 * formatted.
 */
package com.lf.battman.b.restore;

import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;

public class BatteryRawInfo {
	public byte[] rawData;
	public byte[] serialBytes = new byte[16];
	public String mode;
	public String tempUnit;
	public int statusCode;
	public boolean enabled;
	public boolean charging;
	public boolean connected;
	public boolean locked;
	public int level;
	public String firmwareVersion;
	public String hardwareVersion;
	
	public BatteryRawInfo() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * data needs at least 31 bytes; a mode byte other than 0, 1 or 2 leaves mode null, and a flag
	 * counts as set only when its byte is exactly 1.
	 */
	public BatteryRawInfo(byte[] data) {
		this.rawData = data;
		if (data[7] == 0)
			this.mode = "Advanced";
		else if (data[7] == 1)
			this.mode = "Simple";
		else if (data[7] == 2)
			this.mode = "Dummy";
		
		this.tempUnit = data[8] == 0 ? "\u00b0C" : "\u00b0F";
		this.statusCode = (int) data[9];
		this.enabled = data[10] == 1;
		this.charging = data[11] == 1;
		this.connected = data[12] == 1;
		this.locked = data[13] == 1;
		this.level = (int) data[14];
		
		// serial bytes
		for (int j = 0; j < 15; j++) {
			this.serialBytes[j] = data[j + 16];
		}
		
		// Frame bytes 27 and 28 give the firmware, so 1 and 5 become "1.05" and firmware code 105;
		// frame byte 29 valued 23 gives hardware "2.3".
		String s13 = String.format("%d.%02d", this.serialBytes[11], this.serialBytes[12]);
		this.firmwareVersion = s13;
		this.hardwareVersion = String.format("%d.%d", this.serialBytes[13] / 10, this.serialBytes[13] % 10);
	}
	
	public int getFirmwareCode() {
		return Integer.parseInt(String.format("%d%02d", this.serialBytes[11], this.serialBytes[12]));
	}
	
	public int getRevision() {
		return (int) this.serialBytes[13];
	}
	
	@Override
	public String toString() {
		return "rawdata=" + ArrayUtils.bytesToString(this.rawData, false);
	}
	
	public boolean isSameAs(BatteryRawInfo other) {
		return ObjectUtils2.isEqual(this, other);
	}
}
