/*
 * Stand-in for the framework type com.lf.commons.tasks.dispatch.Dispatchers, which is not available here.
 */
package com.lf.commons.tasks.dispatch;

public class Dispatchers {
}
