/*
 * Stand-in for the framework type com.lf.commons.gui.editor.DatasetEditor, which is not available here.
 */
package com.lf.commons.gui.editor;

public interface DatasetEditor {
}
