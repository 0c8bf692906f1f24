/*
 * Stand-in for the framework type com.lf.commons.table.renderer.DateRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class DateRenderer {
}
