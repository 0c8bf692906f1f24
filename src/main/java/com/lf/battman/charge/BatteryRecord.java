package com.lf.battman.charge;

import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;
import java.util.Date;

/**
 * A plain data holder for one post-charge dataset. rechargedMah is summed by the waste analysis
 * only when label is non-blank.
 */
public class BatteryRecord {
	public int batteryId;
	public String mxseries, label;
	public Integer countValue;
	public double amount, rechargedMah;
	public Date date;
	public String note, source;
		
	/**
	 * This no-arg form exists only for design-time tools. At runtime it always throws, so use the
	 * full constructor.
	 */
	public BatteryRecord() throws InstantiationException {
        super();
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	public BatteryRecord(int batteryId, String mxseries, String label, Integer countValue, double amount, double rechargedMah, Date date, String note, String source) {
		super();
		this.batteryId=batteryId;
		this.mxseries=mxseries;
		this.label=label;
		this.countValue=countValue;
		this.amount=amount;
		this.rechargedMah=rechargedMah;
		this.date=date;
		this.note=note;
		this.source=source;
	}
		
	public String toString() {
		return "mxseries="+mxseries;
	}
	
	/**
	 * Equality is delegated to a field-by-field comparison, not to equals().
	 */
	public boolean matches(BatteryRecord other) {
		return ObjectUtils2.fieldsEqual(this, other);
	}
}
