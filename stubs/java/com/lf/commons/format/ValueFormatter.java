/*
 * Stand-in for the framework type com.lf.commons.format.ValueFormatter, which is not available here.
 */
package com.lf.commons.format;

public interface ValueFormatter {
}
