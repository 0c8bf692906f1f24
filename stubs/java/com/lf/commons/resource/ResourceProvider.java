/*
 * Stand-in for the framework type com.lf.commons.resource.ResourceProvider, which is not available here.
 */
package com.lf.commons.resource;

public class ResourceProvider {
}
