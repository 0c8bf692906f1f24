/*
 * Stand-in for the framework type com.lf.commons.runtime.RuntimeState, which is not available here.
 */
package com.lf.commons.runtime;

public class RuntimeState {
}
