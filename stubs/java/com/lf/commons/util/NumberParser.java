/*
 * Stand-in for the framework type com.lf.commons.util.NumberParser, which is not available here.
 */
package com.lf.commons.util;

public class NumberParser {
}
