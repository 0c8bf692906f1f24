/*
 * Reports whether a source is ready and supplies its integer samples.
 */
package com.lf.battman.device;

public interface Measurable {

	public boolean isReady();
	
	public int[] getSamples();
	
}
