/*
 * Stand-in for the framework type com.lf.commons.table.loader.SQLDataLoader, which is not available here.
 */
package com.lf.commons.table.loader;

public class SQLDataLoader {
}
