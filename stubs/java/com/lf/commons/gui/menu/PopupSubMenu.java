/*
 * Stand-in for the framework type com.lf.commons.gui.menu.PopupSubMenu, which is not available here.
 */
package com.lf.commons.gui.menu;

public class PopupSubMenu {
}
