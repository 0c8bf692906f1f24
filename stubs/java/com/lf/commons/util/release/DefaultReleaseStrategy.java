/*
 * Stand-in for the framework type com.lf.commons.util.release.DefaultReleaseStrategy, which is not available here.
 */
package com.lf.commons.util.release;

public class DefaultReleaseStrategy {
}
