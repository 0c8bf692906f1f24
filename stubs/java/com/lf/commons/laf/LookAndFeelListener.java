/*
 * Stand-in for the framework type com.lf.commons.laf.LookAndFeelListener, which is not available here.
 */
package com.lf.commons.laf;

public interface LookAndFeelListener {
}
