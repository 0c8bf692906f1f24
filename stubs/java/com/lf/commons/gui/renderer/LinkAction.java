/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.LinkAction, which is not available here.
 * What a link cell runs when it is clicked; it gets the clicked link.
 */
package com.lf.commons.gui.renderer;

import com.lf.commons.gui.link.LinkValue;

@FunctionalInterface
public interface LinkAction {

	void linkActivated(LinkValue link);
}
