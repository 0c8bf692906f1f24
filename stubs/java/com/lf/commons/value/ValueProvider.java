/*
 * Stand-in for the framework type com.lf.commons.value.ValueProvider, which is not available here.
 * Another name the program uses for ValueFormatter.
 */
package com.lf.commons.value;

import com.lf.commons.format.ValueFormatter;

@FunctionalInterface
public interface ValueProvider extends ValueFormatter {
}
