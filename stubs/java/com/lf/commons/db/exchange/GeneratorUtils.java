/*
 * Stand-in for the framework type com.lf.commons.db.exchange.GeneratorUtils, which is not available here.
 */
package com.lf.commons.db.exchange;

public class GeneratorUtils {
}
