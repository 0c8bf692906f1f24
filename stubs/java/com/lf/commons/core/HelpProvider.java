/*
 * Stand-in for the framework type com.lf.commons.core.HelpProvider, which is not available here.
 * Maps help ids ("COMMONS_HELP_ID_...") to help URLs and shows them; the application provides one.
 */
package com.lf.commons.core;

import java.util.Hashtable;

public abstract class HelpProvider {

	/** The help URL of the id, or null. */
	public abstract String getHelpUrl(String helpId);

	/** Shows the help page of a help URL. */
	public abstract void showHelp(String helpUrl);

	/** Every help id with its URL. */
	public abstract Hashtable getHelpUrls();
}
