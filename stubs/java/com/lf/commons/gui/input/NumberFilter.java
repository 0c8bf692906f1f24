/*
 * Stand-in for the framework type com.lf.commons.gui.input.NumberFilter, which is not available here.
 */
package com.lf.commons.gui.input;

public class NumberFilter {
}
