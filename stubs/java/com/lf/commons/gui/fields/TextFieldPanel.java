/*
 * Stand-in for the framework type com.lf.commons.gui.fields.TextFieldPanel, which is not available here.
 */
package com.lf.commons.gui.fields;

public class TextFieldPanel {
}
