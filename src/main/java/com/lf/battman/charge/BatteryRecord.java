/*
 * Holds one post-charge dataset for a battery as public fields filled in one constructor call;
 * equality is a field-by-field comparison delegated to ObjectUtils2.
 */
package com.lf.battman.charge;

import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;
import java.util.Date;

/**
 * A plain data holder for one post-charge dataset. charged is summed by the waste analysis only
 * when program is non-blank.
 */
public class BatteryRecord {
	public int myid;
	public String series, program;
	public Integer percent;
	public double discharged, charged;
	public Date created;
	public String note, source;
		
	/**
	 * Only bean tools may use this constructor: outside design time it always throws, so code must
	 * pass every field through the full constructor.
	 */
	public BatteryRecord() throws InstantiationException {
        super();
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	public BatteryRecord(int batteryId, String mxseries, String label, Integer countValue, double amount, double rechargedMah, Date date, String note, String source) {
		super();
		this.myid=batteryId;
		this.series=mxseries;
		this.program=label;
		this.percent=countValue;
		this.discharged=amount;
		this.charged=rechargedMah;
		this.created=date;
		this.note=note;
		this.source=source;
	}
		
	/**
	 * Shows only the series value, so two records with the same series print the same.
	 */
	public String toString() {
		return "mxseries="+series;
	}
	
	public boolean matches(BatteryRecord other) {
		return ObjectUtils2.fieldsEqual(this, other);
	}
}
