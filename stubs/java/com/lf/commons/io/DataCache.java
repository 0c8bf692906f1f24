/*
 * Stand-in for the framework type com.lf.commons.io.DataCache, which is not available here.
 */
package com.lf.commons.io;

public class DataCache {
}
