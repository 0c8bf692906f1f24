/*
 * Stand-in for the framework type com.lf.commons.db.mariadb.MariaDBConnector, which is not available here.
 */
package com.lf.commons.db.mariadb;

public class MariaDBConnector {
}
