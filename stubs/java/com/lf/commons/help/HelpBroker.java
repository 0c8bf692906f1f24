/*
 * Stand-in for the framework type com.lf.commons.help.HelpBroker, which is not available here.
 */
package com.lf.commons.help;

public class HelpBroker {
}
