/*
 * Stand-in for the framework type com.lf.commons.gui.field.TextFieldWrapper, which is not available here.
 * The same panel with a text field as com.lf.commons.gui.fields.TextFieldPanel (MeasurementEditPanel).
 */
package com.lf.commons.gui.field;

import com.lf.commons.gui.fields.TextFieldPanel;

public class TextFieldWrapper extends TextFieldPanel {

	public void setFieldText(String text) {
		setText(text);
	}
}
