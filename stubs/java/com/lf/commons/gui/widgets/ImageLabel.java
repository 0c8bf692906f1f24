/*
 * Stand-in for the framework type com.lf.commons.gui.widgets.ImageLabel, which is not available here.
 */
package com.lf.commons.gui.widgets;

public class ImageLabel {
}
