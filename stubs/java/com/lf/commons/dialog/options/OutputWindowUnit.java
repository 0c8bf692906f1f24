/*
 * Stand-in for the framework type com.lf.commons.dialog.options.OutputWindowUnit, which is not available here.
 * Options page "Output": how many characters the output window keeps.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OutputWindowUnit extends AbstractOptionsUnit {

	private final JSpinner maxCharacters;

	public OutputWindowUnit() {
		super("Output", "The output window");
		maxCharacters = addSpinner("maxCharacters", "Characters kept:", 50000, 1000, 100000, 1000);
	}

	/** The largest number of characters the user may enter. */
	public void setMaxCharactersRangeRight(int max) {
		((SpinnerNumberModel) maxCharacters.getModel()).setMaximum(max);
	}

	public static void storeDefaultValues(String path, Configuration config, int maxCharacters) {
		setInt(path, config, "maxCharacters", maxCharacters);
	}
}
