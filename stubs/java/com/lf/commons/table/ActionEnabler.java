/*
 * Stand-in for the framework type com.lf.commons.table.ActionEnabler, which is not available here.
 */
package com.lf.commons.table;

public interface ActionEnabler {
}
