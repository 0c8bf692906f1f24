/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkValue, which is not available here.
 */
package com.lf.commons.gui.link;

public class LinkValue {
}
