/*
 * Stand-in for the framework type com.lf.commons.gui.panel.CollapsiblePanelListener, which is not available here.
 * Told when a CollapsiblePanel opens or closes its content.
 */
package com.lf.commons.gui.panel;

public interface CollapsiblePanelListener {

	void panelExpanded(CollapsiblePanel panel);

	void panelCollapsed(CollapsiblePanel panel);

	/** The panel was removed by its owner. */
	void panelClosed(CollapsiblePanel panel);
}
