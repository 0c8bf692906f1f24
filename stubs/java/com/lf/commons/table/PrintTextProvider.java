/*
 * Stand-in for the framework type com.lf.commons.table.PrintTextProvider, which is not available here.
 */
package com.lf.commons.table;

public interface PrintTextProvider {
}
