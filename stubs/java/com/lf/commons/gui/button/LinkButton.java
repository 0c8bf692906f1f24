/*
 * Stand-in for the framework type com.lf.commons.gui.button.LinkButton, which is not available here.
 */
package com.lf.commons.gui.button;

public class LinkButton {
}
