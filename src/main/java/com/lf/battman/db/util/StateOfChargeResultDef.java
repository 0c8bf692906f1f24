package com.lf.battman.db.util;

import com.lf.commons.util.ObjectUtils2;

/**
 * Holds one state-of-charge result row.
 */
public class StateOfChargeResultDef
{

	/**
	 * Public fields are read and written directly, and there is no encapsulation.
	 */
	public int myid;
	
	/**
	 * the percentage 
	 */
	public int percent;
			
	/**
	 * The series bounds default to null when the no-arg constructor is used.
	 */
	public String fromSeries = null;
	public String toSeries = null;
	
	public StateOfChargeResultDef()
	{
	}
	
	public StateOfChargeResultDef(int myid, int percent, String fromSeries, String toSeries)
	{
		this.myid = myid;
		this.percent = percent;
		this.fromSeries = fromSeries;
		this.toSeries = toSeries;
	}
	
	@Override
	public String toString()
	{
		return "myid=" + myid + ", percent=" + percent + ", fromSeries=" + fromSeries + ", toSeries=" + toSeries;
	}
	
	/**
	 * 
	 * @return true if the two instances are the same 
	 */
	public boolean equals(StateOfChargeResultDef other)
	{
		return ObjectUtils2.areEqual(this, other);
	}
	
}
