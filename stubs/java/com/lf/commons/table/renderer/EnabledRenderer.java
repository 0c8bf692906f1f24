/*
 * Stand-in for the framework type com.lf.commons.table.renderer.EnabledRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class EnabledRenderer {
}
