/*
 * Stand-in for the framework type com.lf.commons.table.renderer.StateRenderer, which is not available here.
 * The row state renderer (see RowStateRenderer) under the name DeviceCustom uses.
 */
package com.lf.commons.table.renderer;

public class StateRenderer extends RowStateRenderer {
}
