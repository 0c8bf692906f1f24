/*
 * Stand-in for the framework type com.lf.commons.text.ComponentTextResolver, which is not available here.
 */
package com.lf.commons.text;

public interface ComponentTextResolver {
}
