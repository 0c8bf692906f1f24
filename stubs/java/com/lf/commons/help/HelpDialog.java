/*
 * Stand-in for the framework type com.lf.commons.help.HelpDialog, which is not available here.
 * The help window as a dialog of the application (see HelpBrowser).
 */
package com.lf.commons.help;

public interface HelpDialog extends HelpBrowser {
}
