/*
 * Stand-in for the framework type com.lf.commons.table.renderer.YesNoRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class YesNoRenderer {
}
