/*
 * Stand-in for the framework type com.lf.commons.db.EmbeddedHandler, which is not available here.
 */
package com.lf.commons.db;

public class EmbeddedHandler {
}
