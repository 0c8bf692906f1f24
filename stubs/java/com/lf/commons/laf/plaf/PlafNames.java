/*
 * Stand-in for the framework type com.lf.commons.laf.plaf.PlafNames, which is not available here.
 */
package com.lf.commons.laf.plaf;

public class PlafNames {
}
