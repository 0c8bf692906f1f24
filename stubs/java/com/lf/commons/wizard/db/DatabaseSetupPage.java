/*
 * Stand-in for the framework type com.lf.commons.wizard.db.DatabaseSetupPage, which is not available here.
 */
package com.lf.commons.wizard.db;

public class DatabaseSetupPage {
}
