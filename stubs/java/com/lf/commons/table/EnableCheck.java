/*
 * Stand-in for the framework type com.lf.commons.table.EnableCheck, which is not available here.
 */
package com.lf.commons.table;

public interface EnableCheck {
}
