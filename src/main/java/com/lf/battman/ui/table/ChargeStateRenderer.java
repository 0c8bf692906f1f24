package com.lf.battman.ui.table;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintAcceptor;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.renderer.BaseTableCellRenderer;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer that shows an arrow up/down or hour glass icon to indicate charging state
 *
 */
public class ChargeStateRenderer extends BaseTableCellRenderer implements PrintTextProvider, ConstraintAcceptor {

	public static final URL ARROW_UP_ICON = ChargeStateRenderer.class.getResource("/com/lf/battman/resource/arrow_up_16.png");
	public static final URL ARROW_DOWN_ICON = ChargeStateRenderer.class.getResource("/com/lf/battman/resource/arrow_down_16.png");
	public static final URL HOURGLASS_ICON = ChargeStateRenderer.class.getResource("/com/lf/battman/resource/hourglass_16.png");
	
	@Translations({
		@I18nEntryAnnotation(key="TOOLTIP_CHARGING", text="The device was charging"),
		@I18nEntryAnnotation(key="TOOLTIP_DISCHARGING", text="The device was discharging"),
		@I18nEntryAnnotation(key="TOOLTIP_IDLE", text="The device was idle"),
		@I18nEntryAnnotation(key="PRINT_CHARGING", text="Charging"),
		@I18nEntryAnnotation(key="PRINT_DISCHARGING", text="Discharging"),
		@I18nEntryAnnotation(key="PRINT_IDLE", text="Idle")
	})
	public ChargeStateRenderer() {
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Runs the base renderer first so its default cell setup is applied before the icon, text
		// and tooltip are replaced.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		String state = (String)value;
		ImageIcon icon = null;
		String tooltip = null;
		
		if(state != null) {
			switch(state) {
			case "C":
				icon = (ImageIcon)ResourceCache.getInstance().request(ARROW_UP_ICON.toString());
				tooltip = BattmanApplication.getText(this.getClass(), "TOOLTIP_CHARGING");
				break;
				
			case "D":
				icon = (ImageIcon)ResourceCache.getInstance().request(ARROW_DOWN_ICON.toString());
				tooltip = BattmanApplication.getText(this.getClass(), "TOOLTIP_DISCHARGING");
				break;
				
			case "I":
				icon = (ImageIcon)ResourceCache.getInstance().request(HOURGLASS_ICON.toString());
				tooltip = BattmanApplication.getText(this.getClass(), "TOOLTIP_IDLE");
				break;
			}
		}
		
		// Clears the text so only the icon shows; the state letter itself is never displayed.
		super.setText(null);
		super.setIcon(icon);
		super.setToolTipText(tooltip);
		
		return this;
	}

	/**
	 * Constraint type 1 matches one exact code and type 2 matches any code in an array. A null
	 * value, or a criteria object of the wrong type, throws and is caught, so the result is false.
	 */
	public boolean accept(Constraint constraint, Object value) {
		try {
			int type = constraint.getType();
			switch(type) {
			
			// exact match against a single value
			case 1: {
				String crit = (String)constraint.getCriteria();
				return ((String)value).equals(crit);
			}
			
			// match against any value of a list
			case 2: {
				String[] criteria = (String[])constraint.getCriteria();
				return ArrayUtils.contains((String)value, criteria);
			}
				
			default:
				// Other constraint types are logged at CONFIG level and reject every value.
				BattmanApplication.log2(Level.CONFIG, "Unsupported constraint type " + Constraint.typeName(type));
				return false;
			}
		} catch(Exception ex) {
			return false;
		}
	}
	
	@Override
	public String getPrintText(Object value, int viewRow, int viewColumn, Component rendererComp) {
		String currState = (String)value;
		if(currState != null) {
			return statusText(currState);
		} else {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Unknown codes come back unchanged, so X returns X, and null returns the text null.
	 */
	public static String statusText(String state) {
		if(state != null) {
			if(state.equals("C")) {
				return BattmanApplication.getText(ChargeStateRenderer.class, "PRINT_CHARGING");
			} else if(state.equals("D")) {
				return BattmanApplication.getText(ChargeStateRenderer.class, "PRINT_DISCHARGING");
			} else if(state.equals("I")) {
				return BattmanApplication.getText(ChargeStateRenderer.class, "PRINT_IDLE");
			}
		}
		return String.valueOf(state);
	}
}
