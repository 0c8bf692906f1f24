/*
 * Stand-in for the framework type com.lf.commons.logging.LoggingPrintStream, which is not available here.
 */
package com.lf.commons.logging;

public class LoggingPrintStream {
}
