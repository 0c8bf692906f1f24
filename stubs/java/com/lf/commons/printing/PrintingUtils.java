/*
 * Stand-in for the framework type com.lf.commons.printing.PrintingUtils, which is not available here.
 */
package com.lf.commons.printing;

public class PrintingUtils {
}
