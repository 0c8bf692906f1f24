/*
 * Stand-in for the framework type com.lf.commons.value.ValueProvider, which is not available here.
 */
package com.lf.commons.value;

public interface ValueProvider {
}
