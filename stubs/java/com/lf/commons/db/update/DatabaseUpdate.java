/*
 * Stand-in for the framework type com.lf.commons.db.update.DatabaseUpdate, which is not available here.
 */
package com.lf.commons.db.update;

public class DatabaseUpdate {
}
