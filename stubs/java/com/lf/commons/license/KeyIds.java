/*
 * Stand-in for the framework type com.lf.commons.license.KeyIds, which is not available here.
 */
package com.lf.commons.license;

public class KeyIds {

	private KeyIds() {
	}

	/** The id in upper case, in groups of four characters joined by '-' ("1a2b3c4d" gives "1A2B-3C4D"). */
	public static String format(String keyId) {
		String plain = keyId.replace("-", "").toUpperCase();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < plain.length(); i++) {
			if (i > 0 && i % 4 == 0) b.append('-');
			b.append(plain.charAt(i));
		}
		return b.toString();
	}
}
