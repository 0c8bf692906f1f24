/*
 * Stand-in for the framework type com.lf.commons.gui.field.HistoryField, which is not available here.
 */
package com.lf.commons.gui.field;

public class HistoryField {
}
