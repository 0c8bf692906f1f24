/*
 * Stand-in for the framework type com.lf.commons.laf.LookAndFeelFactory, which is not available here.
 * Gives the LookAndFeelManager.
 */
package com.lf.commons.laf;

public class LookAndFeelFactory {

	private LookAndFeelFactory() {
	}

	public static LookAndFeelManager getManager() {
		return LookAndFeelManager.getInstance();
	}
}
