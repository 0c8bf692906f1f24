/*
 * Stand-in for the framework type com.lf.commons.db.mariadb.MariaDBConnector, which is not available here.
 * Only builds the JDBC URL of a MariaDB server; its driver is not on the class path here, so such a
 * connection is never available (and the Community Edition licence does not cover it).
 */
package com.lf.commons.db.mariadb;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SupportedDatabaseType;

public class MariaDBConnector extends DatabaseConnector {

	public static SupportedDatabaseType getDatabaseDriverDef() {
		return SupportedDatabaseType.MARIADB;
	}

	@Override
	public SupportedDatabaseType getDatabaseType() {
		return SupportedDatabaseType.MARIADB;
	}

	@Override
	public String getDefaultConnectionURL() {
		String options = params.getProperty(PARAM_DB_OPTIONS, "");
		return "jdbc:mariadb://" + getParamDatabaseHost() + ":" + params.getProperty(PARAM_DB_PORT, "3306") + "/" + getDatabaseName() + (options.isEmpty() ? "" : "?" + options);
	}
}
