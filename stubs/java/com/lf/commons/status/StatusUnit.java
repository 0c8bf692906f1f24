/*
 * Stand-in for the framework type com.lf.commons.status.StatusUnit, which is not available here.
 */
package com.lf.commons.status;

public class StatusUnit {
}
