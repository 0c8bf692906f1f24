/*
 * Stand-in for the framework type com.lf.commons.gui.action.ActionButton, which is not available here.
 */
package com.lf.commons.gui.action;

public class ActionButton {
}
