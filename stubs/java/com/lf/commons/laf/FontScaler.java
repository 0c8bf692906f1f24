/*
 * Stand-in for the framework type com.lf.commons.laf.FontScaler, which is not available here.
 * Scales the fonts of the look and feel.
 */
package com.lf.commons.laf;

public interface FontScaler {

	/**
	 * @param percent size of the fonts in percent of the look and feel's own (100: unchanged)
	 * @param updateWindows update the open windows now
	 */
	void setScale(int percent, boolean updateWindows);
}
