/*
 * Stand-in for the framework type com.lf.commons.gui.field.DateField, which is not available here.
 */
package com.lf.commons.gui.field;

public class DateField {
}
