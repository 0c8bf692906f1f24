/*
 * Stand-in for the framework type com.lf.commons.table.loader.QueryLoader, which is not available here.
 * A table loader over the connector (see com.lf.commons.table.AbstractTableLoader).
 */
package com.lf.commons.table.loader;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.table.TableLoader;

public class QueryLoader extends TableLoader {

	public QueryLoader(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
		super(connector, countProvider, dataProvider);
	}
}
