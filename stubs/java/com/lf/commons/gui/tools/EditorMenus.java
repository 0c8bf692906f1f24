/*
 * Stand-in for the framework type com.lf.commons.gui.tools.EditorMenus, which is not available here.
 */
package com.lf.commons.gui.tools;

public class EditorMenus {
}
