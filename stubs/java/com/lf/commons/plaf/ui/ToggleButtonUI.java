/*
 * Stand-in for the framework type com.lf.commons.plaf.ui.ToggleButtonUI, which is not available here.
 */
package com.lf.commons.plaf.ui;

public class ToggleButtonUI {
}
