/*
 * Stand-in for the framework type com.lf.commons.util.cache.CachePolicy, which is not available here.
 */
package com.lf.commons.util.cache;

public class CachePolicy {
}
