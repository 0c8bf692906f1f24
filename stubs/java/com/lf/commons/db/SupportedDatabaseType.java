/*
 * Stand-in for the framework type com.lf.commons.db.SupportedDatabaseType, which is not available here.
 * A database system the framework can connect to: its JDBC product name (the key of the SQL and
 * update script resources), its connector class and its JDBC driver class. The connectors hand
 * these out as their driver definitions.
 */
package com.lf.commons.db;

public class SupportedDatabaseType {

	public static final SupportedDatabaseType APACHE_DERBY = new SupportedDatabaseType("Apache Derby",
			"com.lf.commons.db.derby.DerbyEmbeddedConnector", "org.apache.derby.iapi.jdbc.AutoloadedDriver", true);

	public static final SupportedDatabaseType MARIADB = new SupportedDatabaseType("MariaDB",
			"com.lf.commons.db.mariadb.MariaDBConnector", "org.mariadb.jdbc.Driver", false);

	public static final SupportedDatabaseType MYSQL = new SupportedDatabaseType("MySQL",
			"com.lf.commons.db.mysql.MySQLConnector", "com.mysql.cj.jdbc.Driver", false);

	public static final SupportedDatabaseType ORACLE = new SupportedDatabaseType("Oracle",
			"com.lf.commons.db.oracle.OracleConnector", "oracle.jdbc.OracleDriver", false);

	public static final SupportedDatabaseType POSTGRESQL = new SupportedDatabaseType("PostgreSQL",
			"com.lf.commons.db.postgresql.PostgreSQLConnector", "org.postgresql.Driver", false);

	public static final SupportedDatabaseType SQLSERVER = new SupportedDatabaseType("Microsoft SQL Server",
			"com.lf.commons.db.sqlserver.SQLServerConnector", "com.microsoft.sqlserver.jdbc.SQLServerDriver", false);

	/** The product name as the JDBC driver reports it */
	public final String name;

	public final String connectorClassName;

	public final String driverClassName;

	/** True for a database that runs inside this program */
	public final boolean embedded;

	public SupportedDatabaseType(String name, String connectorClassName, String driverClassName, boolean embedded) {
		this.name = name;
		this.connectorClassName = connectorClassName;
		this.driverClassName = driverClassName;
		this.embedded = embedded;
	}

	/** Returns true if the JDBC driver of this database system can be loaded. */
	public boolean isDriverAvailable() {
		try {
			Class.forName(driverClassName);
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
