/*
 * Stand-in for the framework type com.lf.commons.table.renderer.YesNoRenderer, which is not available here.
 * The yes/no renderer (see BooleanIconRenderer) under the name BatteryTab uses.
 */
package com.lf.commons.table.renderer;

public class YesNoRenderer extends BooleanIconRenderer {

	public YesNoRenderer(String yesTooltip, String yesPrint, String noTooltip, String noPrint) {
		super(yesTooltip, yesPrint, noTooltip, noPrint);
	}
}
