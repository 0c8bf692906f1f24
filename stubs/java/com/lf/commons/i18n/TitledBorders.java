/*
 * Stand-in for the framework type com.lf.commons.i18n.TitledBorders, which is not available here.
 */
package com.lf.commons.i18n;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class TitledBorders {

	private TitledBorders() {
	}

	/** Sets the title of the component's titled border, giving it one if it has none. */
	public static void setTitle(JComponent component, String title) {
		Border border = component.getBorder();
		while (border instanceof CompoundBorder && !(border instanceof TitledBorder)) {
			Border outer = ((CompoundBorder) border).getOutsideBorder();
			border = outer instanceof TitledBorder ? outer : ((CompoundBorder) border).getInsideBorder();
		}
		if (border instanceof TitledBorder) {
			((TitledBorder) border).setTitle(title);
			component.repaint();
		} else {
			component.setBorder(BorderFactory.createTitledBorder(title));
		}
	}
}
