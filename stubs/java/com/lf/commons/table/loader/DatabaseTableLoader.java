/*
 * Stand-in for the framework type com.lf.commons.table.loader.DatabaseTableLoader, which is not available here.
 */
package com.lf.commons.table.loader;

public class DatabaseTableLoader {
}
