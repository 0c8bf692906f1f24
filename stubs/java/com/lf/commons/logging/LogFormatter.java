/*
 * Stand-in for the framework type com.lf.commons.logging.LogFormatter, which is not available here.
 * One line per record: "yyyy-MM-dd HH:mm:ss.SSS LEVEL message", the message last, followed by the
 * stack trace of a thrown exception.
 */
package com.lf.commons.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder b = new StringBuilder();
		b.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		b.append(' ').append(record.getLevel().getName()).append(' ').append(formatMessage(record));
		b.append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(trace));
			b.append(trace);
		}
		return b.toString();
	}
}
