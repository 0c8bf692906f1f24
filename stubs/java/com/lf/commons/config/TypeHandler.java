/*
 * Stand-in for the framework type com.lf.commons.config.TypeHandler, which is not available here.
 * Converts the values of one type to and from the text kept in a configuration file.
 */
package com.lf.commons.config;

public interface TypeHandler {

	/** The type name written next to each value, usually the class name. */
	String getType();

	Class getClassType();

	String serialize(Object value);

	Object deserialize(String serializedValue);
}
