/*
 * Stand-in for the framework type com.lf.commons.util.DelimitedString, which is not available here.
 */
package com.lf.commons.util;

public class DelimitedString {
}
