/*
 * Stand-in for the framework type com.lf.commons.table.loader.QueryLoader, which is not available here.
 */
package com.lf.commons.table.loader;

public class QueryLoader {
}
