/*
 * Stand-in for the framework type com.lf.commons.core.CoreResources, which is not available here.
 */
package com.lf.commons.core;

public class CoreResources {
}
