/*
 * Stand-in for the framework type com.lf.commons.db.oracle.OracleConnector, which is not available here.
 */
package com.lf.commons.db.oracle;

public class OracleConnector {
}
