/*
 * Stand-in for the framework type com.lf.commons.help.HelpDialog, which is not available here.
 */
package com.lf.commons.help;

public class HelpDialog {
}
