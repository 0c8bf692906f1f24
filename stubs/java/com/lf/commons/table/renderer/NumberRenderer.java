/*
 * Stand-in for the framework type com.lf.commons.table.renderer.NumberRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class NumberRenderer {
}
