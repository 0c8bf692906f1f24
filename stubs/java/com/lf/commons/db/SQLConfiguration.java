/*
 * Stand-in for the framework type com.lf.commons.db.SQLConfiguration, which is not available here.
 * A configuration (sql.conf, sql_<product>.conf) whose keys are "<class>:<statement id>" and whose
 * values are SQL statements; reading and lookup are those of Configuration.
 */
package com.lf.commons.db;

import com.lf.commons.config.Configuration;

public class SQLConfiguration extends Configuration {
}
