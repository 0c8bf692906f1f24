/*
 * Stand-in for the framework type com.lf.commons.help.HelpBrowser, which is not available here.
 */
package com.lf.commons.help;

public class HelpBrowser {
}
