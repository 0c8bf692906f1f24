/*
 * Stand-in for the framework type com.lf.commons.table.RowTransformer, which is not available here.
 */
package com.lf.commons.table;

public interface RowTransformer {
}
