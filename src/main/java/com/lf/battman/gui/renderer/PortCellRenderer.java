/*
 * Renders a device-name cell as an icon with a tooltip and no text. It also acts as a cell filter
 * and a print-text source for the same column. The icon and tooltip come from the device kind that
 * Device derives from the cell value. A null or unrecognised value falls back to a generic icon
 * and the translated "UNKNOWN" label.
 */
package com.lf.battman.gui.renderer;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.device.Device;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.CellFilter;
import com.lf.commons.table.FilterConstraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.renderer.BasicCellRenderer;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PortCellRenderer extends BasicCellRenderer implements PrintTextProvider, CellFilter {
	
	@Translations({
		@I18nEntryAnnotation(key = "UNKNOWN", text = "Unknown device")
	})
	public PortCellRenderer() {
		super();
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The base renderer applies selection and focus colours first. The text is then cleared,
		// so only the icon shows.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The value must be a String or null; any other type throws ClassCastException here.
		String deviceName = (String) value, deviceKind = null;
		ImageIcon deviceIcon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_MDA);
		String imageToolTip = BattmanApplication.getText(getClass(), "UNKNOWN");
		// The assignment inside the condition leaves deviceKind null for a null name. A name with
		// no known kind therefore also keeps the default icon and "UNKNOWN".
		if (deviceName != null && (deviceKind = Device.getDeviceKind(deviceName)) != null) {
			deviceIcon = Device.getIcon(deviceKind);
			imageToolTip = Device.getDeviceLabel(deviceKind);
		}
		super.setText(null);
		super.setIcon(deviceIcon);
		super.setToolTipText(imageToolTip);
		return this;
	}
	
	/**
	 * Any exception, such as a non-String value or a null cell reaching equals, is swallowed and
	 * the row is rejected. Unsupported constraint types are logged at CONFIG and rejected too.
	 */
	public boolean accept(FilterConstraint constraint, Object value) {
		try {
			int constraintType = constraint.getType();
			// 1: single value
			if (constraintType == 1) {
				String constraintValue = (String) constraint.getValue();
				return ((String) value).equals(constraintValue);
			}
			// 2: list of values
			else if (constraintType == 2) {
				String[] constraintValues = (String[]) constraint.getValue();
				return ArrayUtils.contains(((String) value), constraintValues);
			}
			else {
				String typeName = FilterConstraint.getTypeName(constraintType);
				com.lf.commons.core.LogUtils.log(Level.CONFIG, "Unsupported constraint type " + typeName);
			}
		}
		catch (Exception e) {
			//do nothing
		}
		return false;
	}
	
	@Override
	public String getPrintText(Object value, int row, int column, Component givenRenderer) {
		String portName = (String) value;
		// A null value yields String.valueOf(null), which is the text "null".
		return (portName != null) ? PortCellRenderer.formatPrintText(portName) : String.valueOf(value);
	}
	
	public static String formatPrintText(String portName) {
		return "";
	}
	
}
