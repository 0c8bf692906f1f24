/*
 * Stand-in for the framework type com.lf.commons.gui.widgets.MessageType, which is not available here.
 */
package com.lf.commons.gui.widgets;

public class MessageType {
}
