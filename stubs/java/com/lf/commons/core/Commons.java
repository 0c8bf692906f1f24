/*
 * Stand-in for the framework type com.lf.commons.core.Commons, which is not available here.
 */
package com.lf.commons.core;

public class Commons {
}
