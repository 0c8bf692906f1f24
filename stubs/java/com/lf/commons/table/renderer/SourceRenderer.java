/*
 * Stand-in for the framework type com.lf.commons.table.renderer.SourceRenderer, which is not available here.
 * The measurement source renderer (see EnabledRenderer) under the name ChargingHistoryCustom uses.
 */
package com.lf.commons.table.renderer;

public class SourceRenderer extends EnabledRenderer {

	public SourceRenderer(String manualTooltip, String manualPrint, String deviceTooltip, String devicePrint) {
		super(manualTooltip, manualPrint, deviceTooltip, devicePrint);
	}
}
