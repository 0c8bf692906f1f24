/*
 * Stand-in for the framework type com.lf.commons.util.FactoryRegistry, which is not available here.
 * The object factories of the program, by their unique id.
 */
package com.lf.commons.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FactoryRegistry {

	private static final Map<String, ObjectFactory> FACTORIES = new LinkedHashMap<>();

	public static synchronized void register(ObjectFactory factory) {
		FACTORIES.put(factory.getUniqueFactoryId(), factory);
	}

	public static synchronized List<ObjectFactory> getFactories() {
		return new ArrayList<>(FACTORIES.values());
	}
}
