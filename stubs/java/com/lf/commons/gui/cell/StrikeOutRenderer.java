/*
 * Stand-in for the framework type com.lf.commons.gui.cell.StrikeOutRenderer, which is not available here.
 * The ConditionalRenderer under the name and setter this caller uses.
 */
package com.lf.commons.gui.cell;

import com.lf.commons.gui.renderer.CellPredicate;

public class StrikeOutRenderer extends ConditionalRenderer {

	public void setStrikeOutCondition(CellPredicate condition) {
		setCondition(condition);
	}
}
