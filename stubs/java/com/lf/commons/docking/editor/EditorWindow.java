/*
 * Stand-in for the framework type com.lf.commons.docking.editor.EditorWindow, which is not available here.
 */
package com.lf.commons.docking.editor;

public class EditorWindow {
}
