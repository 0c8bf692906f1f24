/*
 * Stand-in for the framework type com.lf.commons.table.renderer.AlignedRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class AlignedRenderer {
}
