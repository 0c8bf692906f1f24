/*
 * Stand-in for the framework type com.lf.commons.gui.editor.DatasetEditor, which is not available here.
 * The same interface as com.lf.commons.gui.form.DatasetEditor under another name (DevicePanel).
 */
package com.lf.commons.gui.editor;

public interface DatasetEditor extends com.lf.commons.gui.form.DatasetEditor {
}
