/*
 * Stand-in for the framework type com.lf.commons.db.oracle.OracleConnector, which is not available here.
 * Only builds the JDBC URL of an Oracle server (by service name or SID); its driver is not on the
 * class path here, so such a connection is never available (and the Community Edition licence
 * does not cover it).
 */
package com.lf.commons.db.oracle;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SupportedDatabaseType;

import java.util.Properties;

public class OracleConnector extends DatabaseConnector {

	public static final String PARAM_DB_SERVICE_NAME = "PARAM_DB_SERVICE_NAME";
	public static final String PARAM_DB_SID = "PARAM_DB_SID";
	public static final String PARAM_DB_TNS_ALIAS = "PARAM_DB_TNS_ALIAS";
	public static final String PARAM_DB_USE_SERVICE_NAME = "PARAM_DB_USE_SERVICE_NAME";

	public static Properties createParams(String host, int port, String database, String options, String serviceName, String sid, String user, String password, String tnsAlias,
			boolean useServiceName) {
		Properties props = createParams(host, port, database, options, user, password);
		props.setProperty(PARAM_DB_SERVICE_NAME, serviceName != null ? serviceName : "");
		props.setProperty(PARAM_DB_SID, sid != null ? sid : "");
		props.setProperty(PARAM_DB_TNS_ALIAS, tnsAlias != null ? tnsAlias : "");
		props.setProperty(PARAM_DB_USE_SERVICE_NAME, String.valueOf(useServiceName));
		return props;
	}

	public static SupportedDatabaseType getDatabaseDriverDef() {
		return SupportedDatabaseType.ORACLE;
	}

	@Override
	public SupportedDatabaseType getDatabaseType() {
		return SupportedDatabaseType.ORACLE;
	}

	@Override
	public String getDefaultConnectionURL() {
		String tnsAlias = params.getProperty(PARAM_DB_TNS_ALIAS, "");
		if (!tnsAlias.isEmpty()) {
			return "jdbc:oracle:thin:@" + tnsAlias;
		}
		String address = getParamDatabaseHost() + ":" + params.getProperty(PARAM_DB_PORT, "1521");
		if (Boolean.parseBoolean(params.getProperty(PARAM_DB_USE_SERVICE_NAME))) {
			return "jdbc:oracle:thin:@//" + address + "/" + params.getProperty(PARAM_DB_SERVICE_NAME, "");
		}
		return "jdbc:oracle:thin:@" + address + ":" + params.getProperty(PARAM_DB_SID, "");
	}
}
