/*
 * Stand-in for the framework type com.lf.commons.util.DelimitedBuilder, which is not available here.
 */
package com.lf.commons.util;

public class DelimitedBuilder {
}
