/*
 * Stand-in for the framework type com.lf.commons.util.UniqueIdentifier, which is not available here.
 * A new random identifier per instance (the program logs one as its JVM-ID).
 */
package com.lf.commons.util;

import java.util.UUID;

public class UniqueIdentifier {

	private final UUID id = UUID.randomUUID();

	@Override
	public String toString() {
		return id.toString();
	}
}
