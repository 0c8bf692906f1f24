/*
 * Stand-in for the framework type com.lf.commons.plaf.button.ColorButtonUI, which is not available here.
 */
package com.lf.commons.plaf.button;

public class ColorButtonUI {
}
