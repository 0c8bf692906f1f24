/*
 * Stand-in for the framework type com.lf.commons.laf.branding.Branding, which is not available here.
 * The product name the desktop shows for the program (set before the first window opens).
 */
package com.lf.commons.laf.branding;

public class Branding {

	private static volatile String productName;

	private Branding() {
	}

	public static void setProductName(String name) {
		productName = name;
		if (name != null) {
			System.setProperty("apple.awt.application.name", name);
		}
	}

	public static String getProductName() {
		return productName;
	}
}
