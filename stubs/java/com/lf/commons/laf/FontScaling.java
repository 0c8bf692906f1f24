/*
 * Stand-in for the framework type com.lf.commons.laf.FontScaling, which is not available here.
 * Gives the font scaler, the LookAndFeelManager.
 */
package com.lf.commons.laf;

public class FontScaling {

	private FontScaling() {
	}

	public static FontScaler getInstance() {
		return LookAndFeelManager.getInstance();
	}
}
