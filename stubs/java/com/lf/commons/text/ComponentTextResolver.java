/*
 * Stand-in for the framework type com.lf.commons.text.ComponentTextResolver, which is not available here.
 * Another name the program uses for ValueFormatter.
 */
package com.lf.commons.text;

import com.lf.commons.format.ValueFormatter;

@FunctionalInterface
public interface ComponentTextResolver extends ValueFormatter {
}
