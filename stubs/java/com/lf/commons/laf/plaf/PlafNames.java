/*
 * Stand-in for the framework type com.lf.commons.laf.plaf.PlafNames, which is not available here.
 * Class names of look and feels.
 */
package com.lf.commons.laf.plaf;

public class PlafNames {

	/** The look and feel used when the system one is only Metal or Motif and GTK is missing. */
	public static final String FALLBACK = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

	private PlafNames() {
	}
}
