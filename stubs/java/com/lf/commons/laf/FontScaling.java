/*
 * Stand-in for the framework type com.lf.commons.laf.FontScaling, which is not available here.
 */
package com.lf.commons.laf;

public class FontScaling {
}
