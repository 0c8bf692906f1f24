/*
 * Stand-in for the framework type com.lf.commons.gui.table.EditableCell, which is not available here.
 */
package com.lf.commons.gui.table;

public class EditableCell {
}
