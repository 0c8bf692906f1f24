/*
 * Stand-in for the framework type com.lf.commons.gui.editor.EditorUtils, which is not available here.
 */
package com.lf.commons.gui.editor;

public class EditorUtils {
}
