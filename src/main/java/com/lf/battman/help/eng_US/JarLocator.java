package com.lf.battman.help.eng_US;

/**
 * Anchor of the American English help set: help.hs and its pages are loaded relative to this
 * class. Its presence tells that help is available in this locale.
 */
public final class JarLocator {

	/**
	 * No instances: the class serves only as a location anchor.
	 */
	private JarLocator() {
	}

}
