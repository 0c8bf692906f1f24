/*
 * Stand-in for the framework type com.lf.commons.resources.icons.IconUrls, which is not available here.
 */
package com.lf.commons.resources.icons;

public class IconUrls {
}
