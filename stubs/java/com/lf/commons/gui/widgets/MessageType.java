/*
 * Stand-in for the framework type com.lf.commons.gui.widgets.MessageType, which is not available here.
 * The kind of a status bar message, as the status bar's levels.
 */
package com.lf.commons.gui.widgets;

import com.lf.commons.gui.status.StatusLevel;

public enum MessageType {
	INFO(StatusLevel.INFO),
	WARNING(StatusLevel.WARNING),
	ERROR(StatusLevel.ERROR);

	private final StatusLevel level;

	MessageType(StatusLevel level) {
		this.level = level;
	}

	public StatusLevel getLevel() {
		return level;
	}
}
