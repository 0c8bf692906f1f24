/*
 * Turns one raw slot record from the charger into named fields. The record's last byte must match
 * a checksum of the preceding bytes, or the constructor logs a warning and throws. Single-byte
 * settings are stored as they are. Two-byte settings are kept as two-element arrays, high byte
 * first, and toString combines them through toWord. A version of 112 or higher adds the
 * trickleTime and dischargeResting bytes, and also switches toString to the longer format that
 * prints them.
 */
package com.lf.battman.b.restore;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;
import java.util.logging.Level;

public class Mc300Slot {
	
	/**
	 * Version given to the constructor; 112 or higher selects the layout with the two extra
	 * trailing bytes.
	 */
	public int version;
	public byte slot;
	public byte busy;
	public byte batteryType;
	public byte mode;
	/**
	 * Each two-byte array holds the high byte at index 0 and the low byte at index 1, as toString
	 * reads them.
	 */
	public byte[] capacity;
	public byte[] chargeCurrent;
	public byte[] dischargeCurrent;
	public byte[] cutVoltage;
	public byte[] targetVoltage;
	public byte[] dischargeReduce;
	public byte[] termination;
	public byte cycleCount;
	public byte chargeResting;
	public byte cycleMode;
	public byte deltaPeak;
	public byte trickleCurrent;
	public byte[] restartVoltage;
	
	public byte cutTemp;
	public byte[] cutTime;
	public byte temperatureUnit;
	
	public byte dischargeResting;
	public byte trickleTime;
	
	/**
	 * Full record as received, including the checksum byte; the reference is stored, not copied.
	 */
	public byte[] rawData;
	
	/**
	 * Only usable at design time; at runtime it throws, so real instances must come from raw data.
	 */
	public Mc300Slot() throws InstantiationException {
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Needs at least 30 bytes, or 32 when version is 112 or more, or indexing throws
	 * ArrayIndexOutOfBoundsException; index 0 is not read into any field.
	 */
	public Mc300Slot(byte[] rawData, int version) {
		this.rawData = rawData;
		
		//verify checksum first
		byte checksum = checksum(rawData);
		if(checksum != rawData[rawData.length - 1]) {
			BattmanApplication.log2(Level.WARNING, "Checksum for data from MC300 could not be verified");
			throw new IllegalArgumentException("Invalid slot data");
		}
		
		this.version = version;
		this.slot = rawData[1];
		this.busy = rawData[2];
		this.batteryType = rawData[3];
		this.mode = rawData[4];
		this.capacity = new byte[]{rawData[5], rawData[6]};
		this.chargeCurrent = new byte[]{rawData[7], rawData[8]};
		this.dischargeCurrent = new byte[]{rawData[9], rawData[10]};
		this.cutVoltage = new byte[]{rawData[11], rawData[12]};
		this.targetVoltage = new byte[]{rawData[13], rawData[14]};
		this.termination = new byte[]{rawData[15], rawData[16]};
		this.dischargeReduce = new byte[]{rawData[17], rawData[18]};
		this.cycleCount = rawData[19];
		this.chargeResting = rawData[20];
		this.cycleMode = rawData[21];
		this.deltaPeak = rawData[22];
		this.trickleCurrent = rawData[23];
		this.restartVoltage = new byte[]{rawData[24], rawData[25]};
		this.cutTemp = rawData[26];
		this.cutTime = new byte[]{rawData[27], rawData[28]};
		this.temperatureUnit = rawData[29];
		
		if(this.version >= 112) {
			this.trickleTime = rawData[30];
			this.dischargeResting = rawData[31];
		}
	}
	
	protected static byte checksum(byte[] data) {
		// Adds the unsigned values of every byte except the last and keeps the low eight bits,
		// e.g. 0x0F + 0xF0 + 0x02 = 257, giving 1; the cast to byte matches how rawData stores the
		// checksum.
		return (byte)(sumBytes(data, 0, data.length - 2) % 256);
	}
	
	private static int sumBytes(byte[] b, int start, int end) {
		int sum = b[start] & 0xFF;
		for(int i = start + 1; i <= end; i++) {
			sum += b[i] & 0xFF;
		}
		return sum;
	}
	
	private static int toWord(byte a, byte b) {
		// Second argument is the high byte: toWord(0x34, 0x12) gives 0x1234, which is 4660.
		return (b & 0xFF) << 8 | (a & 0xFF);
	}
	
	public boolean isBusy() {
		// Only the value 1 counts as busy.
		return busy == 0x01;
	}
	
	public String toString() {
		if(version >= 112) {
			// trickleTime 0 prints OFF, 1 prints END, and any other value prints Rest; the resting
			// times are masked to print as 0 to 255.
			return String.format("slot#=%02d busy=%b BATT TYPE=%02d MODE=%02d CAPACITY=%04d C.CURRENT=%04d D.CURRENT=%04d CUT VOLT=%04d TARGET VOLT=%04d D.REDUCE=%04d TERMINATION=%04d CYCLE COUNT=%02d C.RESTING=%02d D.RESTING=%02d CYCLE MODE=%d DELTA PEAK=%02d TRICKLE C=%02d TRICKLE TIME=%s RESTART VOLT=%03d CUT TEMP=%02d CUT TIME=%03d temperatureUnit=%d",
					slot, busy == 0x01, batteryType, mode, toWord(capacity[1], capacity[0]), toWord(chargeCurrent[1], chargeCurrent[0]), toWord(dischargeCurrent[1], dischargeCurrent[0]), toWord(cutVoltage[1], cutVoltage[0]), toWord(targetVoltage[1], targetVoltage[0]), 
					toWord(dischargeReduce[1], dischargeReduce[0]), toWord(termination[1], termination[0]), cycleCount, chargeResting & 0xFF, dischargeResting & 0xFF, cycleMode, deltaPeak, trickleCurrent, trickleTime == 0 ? "OFF" : (trickleTime == 1 ? "END" : "Rest"), toWord(restartVoltage[1], restartVoltage[0]), cutTemp, toWord(cutTime[1], cutTime[0]), temperatureUnit);
		} else {
			return String.format("slot#=%02d busy=%b BATT TYPE=%02d MODE=%02d CAPACITY=%04d C.CURRENT=%04d D.CURRENT=%04d CUT VOLT=%04d TARGET VOLT=%04d D.REDUCE=%04d TERMINATION=%04d CYCLE COUNT=%02d C.RESTING=%02d CYCLE MODE=%d DELTA PEAK=%02d TRICKLE C=%02d RESTART VOLT=%03d CUT TEMP=%02d CUT TIME=%03d temperatureUnit=%d",
					slot, busy == 0x01, batteryType, mode, toWord(capacity[1], capacity[0]), toWord(chargeCurrent[1], chargeCurrent[0]), toWord(dischargeCurrent[1], dischargeCurrent[0]), toWord(cutVoltage[1], cutVoltage[0]), toWord(targetVoltage[1], targetVoltage[0]), 
					toWord(dischargeReduce[1], dischargeReduce[0]), toWord(termination[1], termination[0]), cycleCount, chargeResting & 0xFF, cycleMode, deltaPeak, trickleCurrent, toWord(restartVoltage[1], restartVoltage[0]), cutTemp, toWord(cutTime[1], cutTime[0]), temperatureUnit); 
		}
	}
	
	public boolean sameAs(Mc300Slot o) {
		// Delegates the whole comparison to ObjectUtils2.areEqual.
		return ObjectUtils2.areEqual(this, o);
	}
}
