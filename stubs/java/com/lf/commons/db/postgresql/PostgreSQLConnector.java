/*
 * Stand-in for the framework type com.lf.commons.db.postgresql.PostgreSQLConnector, which is not available here.
 * Only builds the JDBC URL of a PostgreSQL server; its driver is not on the class path here, so such a
 * connection is never available (and the Community Edition licence does not cover it).
 */
package com.lf.commons.db.postgresql;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SupportedDatabaseType;

public class PostgreSQLConnector extends DatabaseConnector {

	public static SupportedDatabaseType getDatabaseDriverDef() {
		return SupportedDatabaseType.POSTGRESQL;
	}

	@Override
	public SupportedDatabaseType getDatabaseType() {
		return SupportedDatabaseType.POSTGRESQL;
	}

	@Override
	public String getDefaultConnectionURL() {
		String options = params.getProperty(PARAM_DB_OPTIONS, "");
		return "jdbc:postgresql://" + getParamDatabaseHost() + ":" + params.getProperty(PARAM_DB_PORT, "5432") + "/" + getDatabaseName() + (options.isEmpty() ? "" : "?" + options);
	}
}
