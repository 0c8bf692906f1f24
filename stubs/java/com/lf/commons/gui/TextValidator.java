/*
 * Stand-in for the framework type com.lf.commons.gui.TextValidator, which is not available here.
 */
package com.lf.commons.gui;

public interface TextValidator {
}
