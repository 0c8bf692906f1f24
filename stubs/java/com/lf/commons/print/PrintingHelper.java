/*
 * Stand-in for the framework type com.lf.commons.print.PrintingHelper, which is not available here.
 */
package com.lf.commons.print;

public class PrintingHelper {
}
