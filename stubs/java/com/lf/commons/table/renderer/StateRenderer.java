/*
 * Stand-in for the framework type com.lf.commons.table.renderer.StateRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class StateRenderer {
}
