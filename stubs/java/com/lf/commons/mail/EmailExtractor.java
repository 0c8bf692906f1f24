/*
 * Stand-in for the framework type com.lf.commons.mail.EmailExtractor, which is not available here.
 * Finds e-mail addresses in free text. EmailParser is another name the program uses for it.
 */
package com.lf.commons.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailExtractor {

	private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

	/** The addresses in text, in order; each once if unique is set. */
	public static String[] extractAddresses(String text, boolean unique) {
		List<String> found = new ArrayList<>();
		if (text != null) {
			Matcher m = ADDRESS.matcher(text);
			while (m.find()) {
				if (!unique || !found.contains(m.group()))
					found.add(m.group());
			}
		}
		return found.toArray(new String[0]);
	}
}
