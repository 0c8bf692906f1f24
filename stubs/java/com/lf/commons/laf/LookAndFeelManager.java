/*
 * Stand-in for the framework type com.lf.commons.laf.LookAndFeelManager, which is not available here.
 */
package com.lf.commons.laf;

public class LookAndFeelManager {
}
