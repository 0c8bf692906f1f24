/*
 * Stand-in for the framework type com.lf.commons.table.renderer.MappingRenderer, which is not available
 * here. Shows a coded column value by its text in a mapping (for example MXTYPE VOLTAGE as its localized
 * name); a value without a mapping is shown as it is.
 */
package com.lf.commons.table.renderer;

import java.util.Hashtable;

public class MappingRenderer extends BaseTableCellRenderer {

	private Hashtable mapping = new Hashtable();

	public void setMapping(Hashtable mapping) {
		this.mapping = mapping != null ? mapping : new Hashtable();
	}

	public Hashtable getMapping() {
		return mapping;
	}

	private String map(Object value) {
		Object text = value != null ? mapping.get(value) : null;
		return text != null ? String.valueOf(text) : toText(value);
	}

	@Override
	protected void setValue(Object value) {
		setText(map(value));
	}

	@Override
	public String getPrintText(Object value, int row, int column, java.awt.Component rendererComponent) {
		return map(value);
	}
}
