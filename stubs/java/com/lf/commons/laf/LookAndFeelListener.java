/*
 * Stand-in for the framework type com.lf.commons.laf.LookAndFeelListener, which is not available here.
 * Told by the LookAndFeelManager when the look and feel has changed.
 */
package com.lf.commons.laf;

public interface LookAndFeelListener {

	void lookAndFeelChanged(String lookAndFeel, String theme);

	/** The listener updates the components it keeps that are not in a window now. */
	void updateComponentTreeUI();
}
