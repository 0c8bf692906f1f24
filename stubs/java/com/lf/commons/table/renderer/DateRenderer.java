/*
 * Stand-in for the framework type com.lf.commons.table.renderer.DateRenderer, which is not available here.
 * Shows a date column in a display format: a text value is read with the source format first (for
 * example a yyyy-MM-dd column shown as a full date); a value that does not parse is shown as it is.
 */
package com.lf.commons.table.renderer;

import java.text.DateFormat;
import java.util.Date;

public class DateRenderer extends BaseTableCellRenderer {

	private final DateFormat sourceFormat;
	private final DateFormat displayFormat;

	public DateRenderer(DateFormat sourceFormat, DateFormat displayFormat) {
		this.sourceFormat = sourceFormat;
		this.displayFormat = displayFormat;
	}

	@Override
	protected void setValue(Object value) {
		setText(format(value));
	}

	private String format(Object value) {
		try {
			if (value instanceof Date)
				return displayFormat.format((Date) value);
			if (value != null)
				return displayFormat.format(sourceFormat.parse(String.valueOf(value)));
		} catch (Exception ex) {
			// shown as it is
		}
		return toText(value);
	}

	@Override
	public String getPrintText(Object value, int row, int column, java.awt.Component rendererComponent) {
		return format(value);
	}
}
