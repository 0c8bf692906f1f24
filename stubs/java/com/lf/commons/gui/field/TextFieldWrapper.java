/*
 * Stand-in for the framework type com.lf.commons.gui.field.TextFieldWrapper, which is not available here.
 */
package com.lf.commons.gui.field;

public class TextFieldWrapper {
}
