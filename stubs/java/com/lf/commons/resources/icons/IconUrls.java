/*
 * Stand-in for the framework type com.lf.commons.resources.icons.IconUrls, which is not available here.
 * URLs of framework icons for HTML texts.
 */
package com.lf.commons.resources.icons;

import java.net.URL;

public class IconUrls {

	/** The mark shown before a marked entry. */
	public static final URL MARKED_ICON = IconUrls.class.getResource("/com/lf/commons/resource/check_16.png");
}
