/*
 * Stand-in for the framework type com.lf.commons.task.TablePrintFactory, which is not available here.
 */
package com.lf.commons.task;

public class TablePrintFactory {
}
