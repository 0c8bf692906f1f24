/*
 * Stand-in for the framework type com.lf.commons.gui.image.ImagePanel, which is not available here.
 */
package com.lf.commons.gui.image;

public class ImagePanel {
}
