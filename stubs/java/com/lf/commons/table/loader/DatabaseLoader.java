/*
 * Stand-in for the framework type com.lf.commons.table.loader.DatabaseLoader, which is not available here.
 */
package com.lf.commons.table.loader;

public class DatabaseLoader {
}
