package com.lf.battman.docking.db.renderer;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.table.renderer.BaseTableCellRenderer;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.SearchCriterion;
import com.lf.commons.table.CriterionFilter;
import com.lf.commons.table.FilterList;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * A table cell renderer for lifecycle phases.
 */
public class LifecyclePhaseRenderer extends BaseTableCellRenderer implements PrintTextProvider, CriterionFilter {
	/**
	 * The owning filter list.
	 */
	@SuppressWarnings("unused")
	private FilterList parent = null;
	
	/**
	 * Don't use this constructor, it is reserved for design time tools.
	 */
	public LifecyclePhaseRenderer() {
		super();
		// Outside design time this constructor always throws. rethrow lets the checked
		// InstantiationException escape without a throws clause.
		if(!java.beans.Beans.isDesignTime())
			throw rethrow(new InstantiationException("Do not use this constructor!"));
	}

	/**
	 * Create a new lifecycle phase renderer.
	 * 
	 * @param parent The owning filter list.
	 */
	public LifecyclePhaseRenderer(FilterList parent) {
		super();
		// Phase text is always left-aligned, whatever the base renderer's default is.
		super.setHorizontalAlignment(LEFT);
		this.parent = parent;
	}

	/**
	 * Gets the component that renders a specific table cell.
	 * 
	 * @param table The table.
	 * @param value The cell value.
	 * @param isSelected True if the cell is selected.
	 * @param hasFocus True if the cell has the focus.
	 * @param row The cell's row index.
	 * @param column The cell's column index.
	 * @return The cell's rendering component.
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, 
			final Object value, 
			final boolean isSelected, 
			final boolean hasFocus,
			final int row, 
			final int column) {
	    // Get renderer method from super classes (possibly marked as 'hasFocus'!)
	    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	    // Initialize texts
	    String text = value != null ? 
	    		(String) value : 
	    		(String) "";
	    
	    String tooltip = "";
	    
	    Icon icon = null;
	    
	    // This border is replaced further down; only the last setBorder call takes effect for the
	    // returned component.
	    super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
	    
	    // Get display values
	    final String displayText = getPhaseDisplayText(text);
	    // For a null or unrecognised phase, the text, tooltip and both colours are all null.
	    tooltip = getPhaseDisplayTooltip(text);
	    final Color bgColor = getPhaseDisplayBackground(text);
	    final Color fgColor = getPhaseDisplayForeground(text);
	    
	    super.setText(displayText);
	    super.setToolTipText(tooltip);
	    
	    if (isSelected) {
	    	// Nimbus uses its own UIManager keys for selected-cell colours, so the standard
	    	// Table.selection keys are used only for other look and feels.
	    	if(com.lf.commons.laf.LookAndFeelManager.getInstance().isNimbus()) {
		    	super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
	    		super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
	    	}
	    	else {
    		    super.setForeground(UIManager.getColor("Table.selectionForeground"));
	    		super.setBackground(UIManager.getColor("Table.selectionBackground"));
	    	}
	    } 
	    else {
    	    // In an unselected cell the phase colours apply. A null colour, for an unknown phase,
    	    // makes Swing fall back to the parent's colour.
    	    super.setForeground(fgColor);
    	    super.setBackground(bgColor);
	    }
	    
	    // The final border gives 3 pixels of left padding and no right padding.
	    super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

	    return this;
	}

	/**
	 * Create a display text for the phase identifier.
	 * 
	 * @param phase The phase identifier.
	 * @return The phase display text or null for a null or unknown phase identifier.
	 */
	public static String getPhaseDisplayText(final String phase) {
		// Matching is exact and case-sensitive: "new" or " NEW" falls through to null. Every phase
		// handled here should also be handled by the tooltip, background and foreground methods.
		if (phase == null)			
			return null;
			
		if (phase != null && phase.equals("NEW"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_NEW");
		
		if (phase != null && phase.equals("DEPLOYED"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEPLOYED");
		
		if (phase != null && phase.equals("IDLE"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_IDLE");
		
		if (phase != null && phase.equals("EXHAUSTED"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_EXHAUSTED");
		
		if (phase != null && phase.equals("DEFECT"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEFECT");

		if (phase != null && phase.equals("RETOUR"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_RETOUR");
		
		if (phase != null && phase.equals("DISPOSED"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_DISPOSED");
		
		if (phase != null && phase.equals("GIVENAWAY"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_GIVENAWAY");
	
		if (phase != null && phase.equals("CUST1"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST1");
		
		if (phase != null && phase.equals("CUST2"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST2");
		
		if (phase != null && phase.equals("CUST3"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST3");
		
		if (phase != null && phase.equals("UNKNOWN"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_UNKNOWN");
		
		if (phase != null && phase.equals("EOL"))
			return BattmanApplication.getText(LifecycleUtils.class, "PHASE_EOL");
		
		return null;
	}

	/**
	 * Create a tooltip text for the phase identifier.
	 * 
	 * @param phase The phase identifier.
	 * @return The tooltip text or null for a null or unknown phase identifier.
	 */
	public static String getPhaseDisplayTooltip(final String phase) {
		// This uses the same phase keys as getPhaseDisplayText, with the TOOLTIP_ text prefix
		// instead of PHASE_.
		if (phase == null)	
			return null;
		
		if (phase != null && phase.equals("NEW"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_NEW");
		
		if (phase != null && phase.equals("DEPLOYED"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_DEPLOYED");
	
		if (phase != null && phase.equals("IDLE"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_IDLE");
	
		if (phase != null && phase.equals("EXHAUSTED"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_EXHAUSTED");
	
		if (phase != null && phase.equals("DEFECT"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_DEFECT");
	
		if (phase != null && phase.equals("RETOUR"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_RETOUR");
	
		if (phase != null && phase.equals("DISPOSED"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_DISPOSED");
	
		if (phase != null && phase.equals("GIVENAWAY"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_GIVENAWAY");
	
		if (phase != null && phase.equals("CUST1"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_CUST1");
		
		if (phase != null && phase.equals("CUST2"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_CUST2");
	
		if (phase != null && phase.equals("CUST3"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_CUST3");
	
		if (phase != null && phase.equals("UNKNOWN"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_UNKNOWN");
	
		if (phase != null && phase.equals("EOL"))
			return BattmanApplication.getText(LifecycleUtils.class, "TOOLTIP_EOL");
	
		return null;
	}

	/**
	 * Create a display color for the phase identifier's back ground.
	 * 
	 * @param phase The phase identifier.
	 * @return The backgound color or null for a null or unknown phase identifier.
	 */
	public static Color getPhaseDisplayBackground(final String phase) {
		// The background and foreground are chosen as a pair. For example, GIVENAWAY is white on
		// magenta and EOL is white on black, while every other phase uses black text.
		if (phase == null)	
			return null;
		
		if (phase != null && phase.equals("NEW"))
			return Color.YELLOW;
		
		if (phase != null && phase.equals("DEPLOYED"))
			return BalloonTips.DEPLOYED_BACKGROUND;
	
		if (phase != null && phase.equals("IDLE"))
			return BalloonTips.IDLE_BACKGROUND;
	
		if (phase != null && phase.equals("EXHAUSTED"))
			return Color.ORANGE;
	
		if (phase != null && phase.equals("DEFECT"))
			return BalloonTips.DEFECT_BACKGROUND;
	
		if (phase != null && phase.equals("RETOUR"))
			return BalloonTips.RETOUR_BACKGROUND;
	
		if (phase != null && phase.equals("DISPOSED"))
			return BalloonTips.DISPOSED_BACKGROUND;
	
		if (phase != null && phase.equals("GIVENAWAY"))
			return Color.MAGENTA;
	
		if (phase != null && phase.equals("CUST1"))
			return Color.WHITE;
		
		if (phase != null && phase.equals("CUST2"))
			return Color.WHITE;
	
		if (phase != null && phase.equals("CUST3"))
			return Color.WHITE;
	
		if (phase != null && phase.equals("UNKNOWN"))
			return Color.WHITE;
	
		if (phase != null && phase.equals("EOL"))
			return Color.BLACK;
	
		return null;
	}

	/**
	 * Create a display color for the phase identifier's fore ground.
	 * 
	 * @param phase The phase identifier.
	 * @return The foregound color or null for a null or unknown phase identifier.
	 */
	public static Color getPhaseDisplayForeground(final String phase) {
		// Keep this in step with getPhaseDisplayBackground so that each phase's text stays
		// readable on its background.
		if (phase == null)	
			return null;
	
		if (phase != null && phase.equals("NEW"))
			return Color.BLACK;
		
		if (phase != null && phase.equals("DEPLOYED"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("IDLE"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("EXHAUSTED"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("DEFECT"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("RETOUR"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("DISPOSED"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("GIVENAWAY"))
			return Color.WHITE;
	
		if (phase != null && phase.equals("CUST1"))
			return Color.BLACK;
		
		if (phase != null && phase.equals("CUST2"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("CUST3"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("UNKNOWN"))
			return Color.BLACK;
	
		if (phase != null && phase.equals("EOL"))
			return Color.WHITE;
	
		return null;
	}

	/**
	 * Check if a table cell value is accepted by the search criterion.
	 * 
	 * @param criterion The search criterion.
	 * @param value The cell value.
	 * @return True if the search criterion accepts the value.
	 */
	public boolean accept(final SearchCriterion criterion, final Object value) {
		try {
			// A non-String value or criterion, or a null value with type 1, throws inside this
			// try, and the catch turns that into false.
			final int type = criterion.getType();

			// Exact match
			if (type == 1) {
				// Type 1 is an exact, case-sensitive match on the raw phase key, not on the
				// display text.
				final String searchString = (String) criterion.getValue();

				return ((String) value).equals(searchString);
			}

			// Contained in a list of values
			if (type == 2) {
				// Type 2 accepts the value when it appears in the criterion's String array.
				final String[] searchList = (String[]) criterion.getValue();

				return ArrayUtils.contains((String) value, searchList);
			}

			// Any other criterion type is logged at CONFIG level and rejected.
			BattmanApplication.logMessageKey("Unsupported constraint type " + SearchCriterion.getTypeName(type),
				Level.CONFIG);
		}

		catch (final Exception exc) {
			// Any failure means the value is not accepted
		}

		return false;
	}

	/**
	 * Gets the text to print for a cell value.
	 */
	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component comp) {
		// String.valueOf turns a null value into "null", which matches no phase, so the print text
		// is null.
		return getPhaseDisplayText(String.valueOf(value));
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast to T lets a checked exception be thrown without being declared. The
		// RuntimeException return type lets callers write "throw rethrow(...)", which the compiler
		// accepts as a throw statement.
		throw (T) thrown;
	}
}
