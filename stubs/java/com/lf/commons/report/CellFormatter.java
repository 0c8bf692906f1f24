/*
 * Stand-in for the framework type com.lf.commons.report.CellFormatter, which is not available here.
 * Gives the printed text of a form field (FormDisplay.buildFormatters); the same shape as a
 * PrintTextProvider: (value, row, column, component) -> text.
 */
package com.lf.commons.report;

import com.lf.commons.table.PrintTextProvider;

@FunctionalInterface
public interface CellFormatter extends PrintTextProvider {
}
