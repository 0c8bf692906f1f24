/*
 * Stand-in for the install4j launcher API (com.install4j.api.launcher.Variables). Compiler variables only
 * exist inside an install4j launcher; the program is not started by one here, so every lookup fails.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class Variables {

	public static String getCompilerVariable(String name) throws IOException {
		throw new IOException("not started by an install4j launcher: no compiler variable " + name);
	}
}
