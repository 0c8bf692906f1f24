/*
 * Stand-in for the framework type com.lf.commons.db.sqlserver.SQLServerConnector, which is not available here.
 * Only builds the JDBC URL of a Microsoft SQL Server server; its driver is not on the class path here, so such a
 * connection is never available (and the Community Edition licence does not cover it).
 */
package com.lf.commons.db.sqlserver;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SupportedDatabaseType;

public class SQLServerConnector extends DatabaseConnector {

	public static SupportedDatabaseType getDatabaseDriverDef() {
		return SupportedDatabaseType.SQLSERVER;
	}

	@Override
	public SupportedDatabaseType getDatabaseType() {
		return SupportedDatabaseType.SQLSERVER;
	}

	@Override
	public String getDefaultConnectionURL() {
		String options = params.getProperty(PARAM_DB_OPTIONS, "");
		return "jdbc:sqlserver://" + getParamDatabaseHost() + ":" + params.getProperty(PARAM_DB_PORT, "1433") + ";databaseName=" + getDatabaseName() + (options.isEmpty() ? "" : ";" + options);
	}
}
