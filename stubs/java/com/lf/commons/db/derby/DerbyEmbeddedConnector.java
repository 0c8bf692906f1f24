/*
 * Stand-in for the framework type com.lf.commons.db.derby.DerbyEmbeddedConnector, which is not available here.
 * Connects to the embedded Apache Derby database <derby.system.home>/<PARAM_DB_NAME>. The database
 * must have been booted (DerbyEmbeddedHandler.startEmbedded) since it is encrypted: the boot password
 * is only given when booting, not with every connect.
 */
package com.lf.commons.db.derby;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SupportedDatabaseType;

import java.util.Properties;

public class DerbyEmbeddedConnector extends DatabaseConnector {

	public static final String PARAM_DB_ENCRYPTION_ALGORITHM = "PARAM_DB_ENCRYPTION_ALGORITHM";
	public static final String PARAM_DB_BOOT_PWD = "PARAM_DB_BOOT_PWD";

	public static Properties createParams(String databaseName, String user, String password, boolean savePassword, String encryptionAlgorithm, String bootPassword) {
		Properties props = new Properties();
		props.setProperty(PARAM_DB_NAME, databaseName);
		props.setProperty(PARAM_DB_USER, user);
		if (password != null) {
			props.setProperty(PARAM_DB_USER_PWD, password);
		}
		props.setProperty(PARAM_DB_SAVE_USER_PWD, String.valueOf(savePassword));
		if (encryptionAlgorithm != null) {
			props.setProperty(PARAM_DB_ENCRYPTION_ALGORITHM, encryptionAlgorithm);
		}
		if (bootPassword != null) {
			props.setProperty(PARAM_DB_BOOT_PWD, bootPassword);
		}
		return props;
	}

	public static SupportedDatabaseType getDatabaseDriverDef() {
		return SupportedDatabaseType.APACHE_DERBY;
	}

	@Override
	public SupportedDatabaseType getDatabaseType() {
		return SupportedDatabaseType.APACHE_DERBY;
	}

	@Override
	public String getDefaultConnectionURL() {
		return "jdbc:derby:" + getDatabaseName();
	}

	public String getEncryptionAlgorithm() {
		return params.getProperty(PARAM_DB_ENCRYPTION_ALGORITHM);
	}

	public String getBootPassword() {
		return params.getProperty(PARAM_DB_BOOT_PWD);
	}
}
