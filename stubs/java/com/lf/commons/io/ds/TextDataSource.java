/*
 * Stand-in for the framework type com.lf.commons.io.ds.TextDataSource, which is not available here.
 * A report entry whose content is a text file (a log); it goes into the report as the file's bytes.
 */
package com.lf.commons.io.ds;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class TextDataSource extends FileDataSource {

	/**
	 * @param name the title
	 * @param path, date, description, charsetName, locale, localeInfo what the program knows of the log (the
	 *            content is stored as it is, so they are not needed)
	 */
	public TextDataSource(String name, String path, Date date, String description, File file, String charsetName, Locale locale,
			Object localeInfo, int type) {
		super(name, file, type);
	}
}
