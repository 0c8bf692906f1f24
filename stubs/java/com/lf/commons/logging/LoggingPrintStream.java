/*
 * Stand-in for the framework type com.lf.commons.logging.LoggingPrintStream, which is not available here.
 * A print stream that logs each line written to it, as "[name] line", at the given level.
 */
package com.lf.commons.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingPrintStream extends PrintStream {

	public LoggingPrintStream(Logger logger, Level level, String name) {
		super(new LineLogger(logger, level, name), true);
	}

	private static class LineLogger extends OutputStream {
		private final Logger logger;
		private final Level level;
		private final String name;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineLogger(Logger logger, Level level, String name) {
			this.logger = logger;
			this.level = level;
			this.name = name;
		}

		@Override
		public synchronized void write(int b) {
			if (b == '\n') {
				flushLine();
			} else if (b != '\r') {
				line.write(b);
			}
		}

		@Override
		public synchronized void flush() {
			if (line.size() > 0) {
				flushLine();
			}
		}

		private void flushLine() {
			String text = line.toString();
			line.reset();
			logger.log(level, "[" + name + "] " + text);
		}
	}
}
