/*
 * Stand-in for the framework type com.lf.commons.mail.EmailParser, which is not available here.
 * Another name the program uses for EmailExtractor.
 */
package com.lf.commons.mail;

public class EmailParser {

	public static String[] extractAddresses(String text, boolean unique) {
		return EmailExtractor.extractAddresses(text, unique);
	}
}
