/*
 * Stand-in for the framework type com.lf.commons.db.update.SchemaProps, which is not available here.
 * The schema properties of a database (SYSSCHEMAPROP: SPKEY, SPVALUE); SCHEMA_VERSION holds the
 * installed schema version. No row or no table means version 0 (getSchemaVersion() is null).
 */
package com.lf.commons.db.update;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchemaProps {

	public static final String SCHEMA_VERSION = "SCHEMA_VERSION";

	protected final Properties props = new Properties();

	public Properties getProps() {
		return props;
	}

	public String getSchemaVersion() {
		return props.getProperty(SCHEMA_VERSION);
	}

	/** Reads the key/value rows the query returns (first and second column); a failing query leaves them empty. */
	public void readProps(Connection connection, String sql) {
		props.clear();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				String key = rs.getString(1);
				String value = rs.getString(2);
				if (key != null && value != null) {
					props.setProperty(key.trim(), value.trim());
				}
			}
		} catch (SQLException ex) {
			Logger.getLogger("com.lf.commons.db").log(Level.CONFIG, "No schema properties: " + ex.getMessage());
		}
	}
}
