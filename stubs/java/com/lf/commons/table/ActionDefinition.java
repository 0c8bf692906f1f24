/*
 * Stand-in for the framework type com.lf.commons.table.ActionDefinition, which is not available here.
 */
package com.lf.commons.table;

public class ActionDefinition {
}
