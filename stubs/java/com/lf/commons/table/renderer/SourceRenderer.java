/*
 * Stand-in for the framework type com.lf.commons.table.renderer.SourceRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class SourceRenderer {
}
