/*
 * Stand-in for the framework type com.lf.commons.table.FieldFormatter, which is not available here.
 * Gives the printed text of a form field (FormDisplay.buildFormatters); the same shape as a
 * PrintTextProvider: (value, row, column, component) -> text.
 */
package com.lf.commons.table;

@FunctionalInterface
public interface FieldFormatter extends PrintTextProvider {
}
