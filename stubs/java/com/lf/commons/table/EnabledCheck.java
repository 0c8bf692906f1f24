/*
 * Stand-in for the framework type com.lf.commons.table.EnabledCheck, which is not available here.
 */
package com.lf.commons.table;

public class EnabledCheck {
}
