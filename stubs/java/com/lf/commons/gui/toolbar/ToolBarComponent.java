/*
 * Stand-in for the framework type com.lf.commons.gui.toolbar.ToolBarComponent, which is not available here.
 */
package com.lf.commons.gui.toolbar;

public class ToolBarComponent {
}
